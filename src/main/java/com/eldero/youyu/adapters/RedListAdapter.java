/*
 * Binds each RedData.RedBean to one row of a BaseQuickAdapter list. It loads the shop logo, whose
 * URL is built by HttpUrl.photo, as a circle image and shows shop_name as text.
 */
package com.eldero.youyu.adapters;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldero.youyu.R;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.RedData;
import com.eldero.youyu.glide.GlideUtil;
import com.eldero.youyu.views.gl.GlImageView;

import java.util.List;

public class RedListAdapter extends BaseQuickAdapter<RedData.RedBean, BaseViewHolder> {

    public RedListAdapter(int layoutResId, @Nullable List<RedData.RedBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RedData.RedBean item) {
        // The view is cast to GlImageView, so iv_photo in the row layout must be that type.
        GlideUtil.getInstance().loadCircleImage(mContext, HttpUrl.photo(item.logo), (GlImageView) helper.getView(R.id.iv_photo));
        helper.setText(R.id.tv_shop_name, item.shop_name);
    }
}
