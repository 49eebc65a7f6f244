/*
 * Shows the current shop's own ranking entries from SelfRankBean: name, click count, rank and a
 * circular logo. A top divider appears only on the first row.
 */
package com.eldero.youyu.adapters;

import android.content.Context;

import com.eldero.youyu.R;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.ShopShopBean;
import com.eldero.youyu.glide.GlideUtil;
import com.eldero.youyu.utils.viewholder.CommonAdapter;
import com.eldero.youyu.utils.viewholder.ViewHolder;
import com.eldero.youyu.views.gl.GlImageView;

import java.util.List;

/**
 * 商家排行榜适配器
 */
public class ShopTitleAdapter extends CommonAdapter<ShopShopBean.DataBean.SelfRankBean> {

    public ShopTitleAdapter(Context context, List<ShopShopBean.DataBean.SelfRankBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, ShopShopBean.DataBean.SelfRankBean bean) {
        holder.setText(R.id.tv_selfname, bean.getSelfname());
        // The labels are 点击量： (click count) and 排名 (rank), each followed by its value.
        holder.setText(R.id.tv_hit, "点击量：" + bean.getSelfclicknum());
        holder.setText(R.id.tv_number_index, "排名" + bean.getSelfranking() + "");

        // Both branches set view_blin_top, since a recycled row would otherwise keep it visible.
        if (holder.getPosition() == 0) {
            holder.setVisible(R.id.view_blin_top, true);
        } else {
            holder.setVisible(R.id.view_blin_top, false);
        }
        GlideUtil.getInstance().loadCircleImage(mContext, HttpUrl.photo(bean.getSelflogo()), (GlImageView) holder.getView(R.id.iv_photo));

    }
}
