/*
 * Fills a ranking list of shops; each row shows the logo, name and total click count. The first
 * three rows get colored backgrounds and number badge images. Later rows get a white style, a
 * divider and their rank as text. convert picks the style from the holder's adapter position.
 */
package com.eldero.youyu.adapters;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldero.youyu.R;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.ShopShopBean;
import com.eldero.youyu.glide.GlideUtil;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.views.gl.GlImageView;

import java.util.List;

/**
 * 商家排行榜适配器
 */
public class ShopShopAdapter extends BaseQuickAdapter<ShopShopBean.DataBean.ListsBean, BaseViewHolder> {

    public ShopShopAdapter(int layoutResId, @Nullable List<ShopShopBean.DataBean.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopShopBean.DataBean.ListsBean item) {
        LinearLayout mLltAll = helper.getView(R.id.llt_all);
        TextView mTvNumber = helper.getView(R.id.tv_numbere);
        TextView mTvName = helper.getView(R.id.tv_name);
        TextView mTvNumberIndex = helper.getView(R.id.tv_number_index);
        View mViewLine = helper.getView(R.id.view_line);
        // Colors and the divider are first reset to the top-three style, because rows are
        // recycled. The else branch below switches them back to black text on white.
        mTvName.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
        mTvNumberIndex.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
        mViewLine.setVisibility(View.GONE);

        CsUtil.e("position==" + helper.getPosition());
        CsUtil.e("getAdapterPosition==" + helper.getAdapterPosition());
        // Cleared so top-three rows show only the badge image, with no leftover rank number.
        mTvNumber.setText("");
        if (helper.getAdapterPosition() == 0) {
            mLltAll.setBackgroundResource(R.drawable.ic_bg_fen);
            mTvNumber.setBackgroundResource(R.drawable.ic_number_1);
        } else if (helper.getAdapterPosition() == 1) {
            mLltAll.setBackgroundResource(R.drawable.ic_bg_huang);
            mTvNumber.setBackgroundResource(R.drawable.ic_number_2);
        } else if (helper.getAdapterPosition() == 2) {
            mLltAll.setBackgroundResource(R.drawable.ic_bg_lan);
            mTvNumber.setBackgroundResource(R.drawable.ic_number_3);
        } else {
            mViewLine.setVisibility(View.VISIBLE);
            mLltAll.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
            mTvNumber.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
            mTvNumberIndex.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            mTvName.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            // The rank is the position plus one, so position 3 shows "4".
            mTvNumber.setText("" + (helper.getAdapterPosition() + 1));
        }
        GlideUtil.getInstance().loadCircleImage(mContext, HttpUrl.photo(item.getLogo()), (GlImageView) helper.getView(R.id.iv_photo));
        helper.setText(R.id.tv_name, item.getName());
        // Appending "" makes this a string. If the count is an int, a bare value would select
        // BaseViewHolder's string-resource overload of setText.
        helper.setText(R.id.tv_number_index, item.getTotal_click_num() + "");

    }
}
