/*
 * Lists FoodDatas.FoodD posts as a timeline with content, shop name, click and comment counts, a
 * review-status label, an optional first picture and a date column. Only the share area is
 * registered as a child click. Each date value is create_time_tmp multiplied by 1000 before
 * DataUtils is called, and a row's year label depends on the row before it in mData.
 */
package com.eldero.youyu.adapters;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldero.youyu.R;
import com.eldero.youyu.beans.FoodDatas;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.glide.GlideUtil;
import com.eldero.youyu.utils.newutils.DataUtils;

import java.util.List;

//我的美空日志
public class MyRizhiAdapter extends BaseQuickAdapter<FoodDatas.FoodD, BaseViewHolder> {
    public MyRizhiAdapter(int layoutResId, @Nullable List<FoodDatas.FoodD> data) {
        super(layoutResId, data);
    }

    /**
     * Redraws every row; call it after the backing list has been changed in place.
     */
    public void upData() {
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, FoodDatas.FoodD item) {
        helper.setText(R.id.tv_content, item.content)
                .setText(R.id.tv_shop_name, item.shop_name)
                .setText(R.id.tv_click_num, "" + item.click_num)
                .setText(R.id.tv_contentcount, "" + item.contentcount)
                .addOnClickListener(R.id.rlt_share);
        //审核通过
        LinearLayout llt_tongguo = helper.getView(R.id.llt_tongguo);
        TextView tv_code = helper.getView(R.id.tv_code);

        if (item.status == 1) {//1代表待审核
            llt_tongguo.setVisibility(View.GONE);
            tv_code.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_code, "待审核");
            helper.setTextColor(R.id.tv_code, mContext.getResources().getColor(R.color.main_youhui1));
        } else if (item.status == 3) {//已经驳回
            llt_tongguo.setVisibility(View.GONE);
            tv_code.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_code, "已驳回");
            helper.setTextColor(R.id.tv_code, mContext.getResources().getColor(R.color.main_youhui2));
        } else {
            // Any other status, for example 2, counts as passed: the llt_tongguo block shows and
            // the status label is hidden.
            llt_tongguo.setVisibility(View.VISIBLE);
            tv_code.setVisibility(View.GONE);
        }

        ImageView imageView = helper.getView(R.id.iv_picture);
        // A null or empty shop_pic hides the picture view, so such rows take no space for it;
        // otherwise only the first entry is loaded, through HttpUrl.photo.
        if (item.shop_pic != null && item.shop_pic.size() > 0) {
            imageView.setVisibility(View.VISIBLE);

            GlideUtil.getInstance().displayImage(mContext, HttpUrl.photo(item.shop_pic.get(0)), imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        TextView tv_year = helper.getView(R.id.tv_year);


        // Rows from the current year never show the year label.
        if (DataUtils.isCYear(item.create_time_tmp * 1000L)) {
            tv_year.setVisibility(View.GONE);
        } else {
            // Only the first row of each year before the current one shows its year label.
            int index = mData.indexOf(item);
            // With rows from years A, A, B (all before the current year), only the first and third
            // show a label; index 0 has no predecessor and always shows it. indexOf returns the
            // first equal item, so an item present twice is compared with the row before its first
            // copy.
            if (index > 0 && DataUtils.getYearByTimeStamp(mData.get(index - 1).create_time_tmp * 1000L) == DataUtils.getYearByTimeStamp(item.create_time_tmp * 1000L)) {
                tv_year.setVisibility(View.GONE);
            } else {
                tv_year.setVisibility(View.VISIBLE);

            }
            // The text is set even when the label is hidden, using the same conversion from
            // seconds to milliseconds.
            tv_year.setText(DataUtils.getYearByTimeStamp(item.create_time_tmp * 1000L) + "年");
        }


        // When changeDate's result contains 自定义, that result without the marker fills tv_date and
        // tv_month is emptied; otherwise tv_date gets the day number and tv_month the month number
        // followed by 月.
        if (DataUtils.changeDate((item.create_time_tmp * 1000L) + "").contains("自定义")) {
            //截取

            helper.setText(R.id.tv_date, DataUtils.changeDate((item.create_time_tmp * 1000L) + "").replaceAll("自定义", ""));
            helper.setText(R.id.tv_month, "");
        } else {
            helper.setText(R.id.tv_date, "" + DataUtils.getDayByTimeStamp((item.create_time_tmp * 1000L)));
            helper.setText(R.id.tv_month, DataUtils.getMonthByTimeStamp((item.create_time_tmp * 1000L)) + "月");
        }


    }
}
