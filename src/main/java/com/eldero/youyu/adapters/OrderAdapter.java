package com.eldero.youyu.adapters;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldero.youyu.R;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.OrderBean;
import com.eldero.youyu.views.gl.GlUtils;

import java.util.List;

/**
 * One order per row: the shop's logo and name and the order's time, as the order list shows them.
 */
public class OrderAdapter extends BaseQuickAdapter<OrderBean, BaseViewHolder> {

    public OrderAdapter(int layoutResId, @Nullable List<OrderBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderBean item) {
        GlUtils.loadAvatarGlide(HttpUrl.photo(item.logo), R.drawable.default_image, helper.getView(R.id.theme_image));
        helper.setText(R.id.theme_name, item.shop_name);
        helper.setText(R.id.theme_des, item.update_time);
        helper.setText(R.id.theme_type, "评价获得200积分");
    }
}
