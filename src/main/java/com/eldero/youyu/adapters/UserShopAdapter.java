/*
 * Fills a ranking list of shops with logo, name and total click count, and styles each row by its
 * adapter position. Positions 1 to 3 get colored backgrounds and number badge images. Later rows
 * get a white style, a divider and their position as the rank. Ranks start at adapter position 1,
 * one later than in ShopShopAdapter.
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
import com.eldero.youyu.beans.ShopUser;
import com.eldero.youyu.glide.GlideUtil;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.views.gl.GlImageView;

import java.util.List;

public class UserShopAdapter extends BaseQuickAdapter<ShopUser.DataBean.ListsBean, BaseViewHolder> {


    public UserShopAdapter(int layoutResId, @Nullable List<ShopUser.DataBean.ListsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopUser.DataBean.ListsBean item) {
        LinearLayout mLltAll = helper.getView(R.id.llt_all);
        TextView mTvNumber = helper.getView(R.id.tv_numbere);
        TextView mTvName = helper.getView(R.id.tv_name);
        TextView mTvNumberIndex = helper.getView(R.id.tv_number_index);
        View mViewLine = helper.getView(R.id.view_line);
        View mViewLineTop = helper.getView(R.id.view_line_top);
        // Defaults to the medal style with both dividers hidden, because recycled rows keep
        // whatever the else branch set.
        mTvName.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
        mTvNumberIndex.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
        mViewLine.setVisibility(View.GONE);
        mViewLineTop.setVisibility(View.GONE);

        CsUtil.e("position1111111111111111==" + helper.getPosition());
        CsUtil.e("getAdapterPosition11111111111111==" + helper.getAdapterPosition());
        // Cleared so medal rows keep only the badge image.
        mTvNumber.setText("");
        if (helper.getAdapterPosition() == 1) {
            mLltAll.setBackgroundResource(R.drawable.ic_bg_fen);
            mTvNumber.setBackgroundResource(R.drawable.ic_number_1);
        } else if (helper.getAdapterPosition() == 2) {
            mLltAll.setBackgroundResource(R.drawable.ic_bg_huang);
            mTvNumber.setBackgroundResource(R.drawable.ic_number_2);
        } else if (helper.getAdapterPosition() == 3) {
            mLltAll.setBackgroundResource(R.drawable.ic_bg_lan);
            mTvNumber.setBackgroundResource(R.drawable.ic_number_3);
        } else {
            // Position 4, the first plain row, also gets the divider above it.
            if (helper.getAdapterPosition() == 4) {
                mViewLineTop.setVisibility(View.VISIBLE);
            }
            mViewLine.setVisibility(View.VISIBLE);
            mLltAll.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
            mTvNumber.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
            mTvNumberIndex.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            mTvName.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
            // The position is shown as is, so position 5 shows "5". Position 0 also takes this
            // branch and shows "0".
            mTvNumber.setText("" + (helper.getAdapterPosition()));
        }
        GlideUtil.getInstance().loadCircleImage(mContext, HttpUrl.photo(item.getLogo()), (GlImageView) helper.getView(R.id.iv_photo));
        helper.setText(R.id.tv_name, item.getName());
        // Appending "" keeps setText on its CharSequence overload.
        helper.setText(R.id.tv_number_index, item.getTotal_click_num() + "");
    }
}
