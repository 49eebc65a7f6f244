/*
 * Fills each row of a shop list from a ShopBean: logo, name, score, sales count, area, formatted
 * distance and a read-only star rating. Three pairs of views (nearby red packet, shop red packet,
 * discount) are shown only when the matching flag field equals "1". BaseQuickAdapter calls convert
 * for every bound row, and each view is set on every call, so a recycled row never keeps the
 * previous shop's badges. item.distance must hold a numeric string, since it goes through
 * Double.parseDouble.
 */
package com.eldero.youyu.adapters;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldero.youyu.R;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.utils.FileUtils;
import com.eldero.youyu.views.gl.GlUtils;

import java.util.List;

public class DPCollectionAdapter extends BaseQuickAdapter<ShopBean, BaseViewHolder> {

    public DPCollectionAdapter(int layoutResId, @Nullable List<ShopBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopBean item) {

        // The logo value is passed through HttpUrl.photo before loading, with default_image handed
        // to the loader as well.
        GlUtils.loadAvatarGlide(HttpUrl.photo(item.logo), R.drawable.default_image, helper.getView(R.id.shop_image));
        //店铺名字
        helper.setText(R.id.shop_name, item.name)
                .setText(R.id.shop_score, "" + item.score)
                //销量
                .setText(R.id.shop_sellnum, "销量" + item.order_num + "单")
                //商圈
                .setText(R.id.shop_quan, "" + item.circle)
                //距离
                .setText(R.id.shop_distance, FileUtils.formetDistance(Double.parseDouble(item.distance), 1));

        //星星
        RatingBar ratingBar = helper.getView(R.id.shop_stars);
        ratingBar.setIsIndicator(true);//设置为不可选
        // The same score fills both the shop_score text and the number of stars.
        ratingBar.setRating(item.score);

        //优惠的状态

        //附近红包  area_red
        TextView shop_nearbyredi = helper.getView(R.id.shop_nearbyredi);
        TextView shop_nearbyredt = helper.getView(R.id.shop_nearbyredt);
        // Any value other than the exact string "1", including null, hides both views; equals is
        // called on the literal, so a null flag does not throw.
        if ("1".equals(item.area_red)) {
            //显示当前控件
            shop_nearbyredi.setVisibility(View.VISIBLE);
            shop_nearbyredt.setVisibility(View.VISIBLE);
        } else {
            shop_nearbyredi.setVisibility(View.GONE);
            shop_nearbyredt.setVisibility(View.GONE);
        }

        //店铺红包  shop_red
        TextView shop_shopredi = helper.getView(R.id.shop_shopredi);
        TextView shop_shopredt = helper.getView(R.id.shop_shopredt);
        // Same rule as the nearby pair: only "1" shows the icon and its text.
        if ("1".equals(item.shop_red)) {
            //显示当前控件
            shop_shopredi.setVisibility(View.VISIBLE);
            shop_shopredt.setVisibility(View.VISIBLE);
        } else {
            shop_shopredi.setVisibility(View.GONE);
            shop_shopredt.setVisibility(View.GONE);
        }


        //店铺优惠 is_discount
        TextView shop_shopzhei = helper.getView(R.id.shop_shopzhei);
        TextView shop_shopzhet = helper.getView(R.id.shop_shopzhet);
        // The discount pair follows the same rule; GONE is used so hidden pairs take no space in
        // the row.
        if ("1".equals(item.is_discount)) {
            //显示当前控件
            shop_shopzhei.setVisibility(View.VISIBLE);
            shop_shopzhet.setVisibility(View.VISIBLE);
        } else {
            shop_shopzhei.setVisibility(View.GONE);
            shop_shopzhet.setVisibility(View.GONE);
        }

    }
}
