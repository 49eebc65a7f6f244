/*
 * Binds one ReviewBean per row: reviewer name, content, time and avatar, plus the reviewed goods'
 * names joined by spaces. It also builds a nested grid of the review's images, using a fresh
 * ShoppGridViewAdapter on each bind.
 */
package com.eldero.youyu.adapters;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldero.youyu.R;
import com.eldero.youyu.beans.FoodBean;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.ReviewBean;
import com.eldero.youyu.views.MyGridView;
import com.eldero.youyu.views.gl.GlUtils;

import java.util.ArrayList;
import java.util.List;

public class ShoppLeftAdapter extends BaseQuickAdapter<ReviewBean, BaseViewHolder> {

    /**
     * Passed on to the ShoppGridViewAdapter built for each row's grid.
     */
    private int wwhh;
    public ShoppLeftAdapter(int layoutResId, @Nullable List<ReviewBean> data ,int wwhh) {
        super(layoutResId, data);
        this.wwhh=wwhh;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReviewBean item) {
        helper.setText(R.id.review_name1, item.nickname)
                .setText(R.id.review_content1, item.content)
                .setText(R.id.review_time1, item.create_time);
        ImageView review_image1 = helper.getView(R.id.review_image1);
        TextView review_names1 = helper.getView(R.id.review_names1);
        GlUtils.loadAvatarGlide(HttpUrl.photo(item.avatar), R.mipmap.defult_icon, review_image1);
        // A null or empty goods list, or names that join to nothing, hides the names view as
        // INVISIBLE so it keeps its space.
        if (item.goods != null) {
            String names = "";
            // A space goes only between names, so names A and B give "A B".
            for (int j = 0; j < item.goods.size(); j++) {
                FoodBean foodBean = item.goods.get(j);
                if (j == 0) {
                    names = foodBean.name;
                } else {
                    names += " " + foodBean.name;
                }
            }
            if (TextUtils.isEmpty(names)) {
                review_names1.setVisibility(View.INVISIBLE);
            } else {
                review_names1.setVisibility(View.VISIBLE);
                review_names1.setText(names);
            }
        } else {
            review_names1.setVisibility(View.INVISIBLE);
        }
        // Null or empty image paths are dropped before the grid is built. images itself is read
        // without a null check, so it must be a list.
        ArrayList<String> list = new ArrayList<>();
        for (int j = 0; j < item.images.size(); j++) {
            if(!TextUtils.isEmpty(item.images.get(j))){
                list.add(item.images.get(j));
            }
        }
        MyGridView gridView = helper.getView(R.id.review_photos1);
        // A new adapter is set on every bind, because the holder's grid may still be showing
        // another review's images.
        ShoppGridViewAdapter adapter = new ShoppGridViewAdapter(mContext, list, R.layout.item_marketd_photo2,wwhh);
        gridView.setAdapter(adapter);
    }
}
