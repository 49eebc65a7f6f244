/*
 * Shows each comment of a post as one line "nickname：content", with the nickname part coloured
 * main_youhui1. The text is assembled in a SpannableStringBuilder, and the colour span covers
 * characters 0 up to the nickname's length.
 */
package com.eldero.youyu.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.beans.ListBean;
import com.eldero.youyu.utils.viewholder.CommonAdapter;
import com.eldero.youyu.utils.viewholder.ViewHolder;

import java.util.List;

public class MainPlAdapter extends CommonAdapter<ListBean.CommentLisBean> {
    public MainPlAdapter(Context context, List<ListBean.CommentLisBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, ListBean.CommentLisBean commentLisBean) {
        // For nickname "ab" and content "hi" the text is "ab：hi" and the span covers indexes 0 to
        // 2; an empty nickname gets no span, and nickname must be non-null because its length is
        // read.
        SpannableStringBuilder style = new SpannableStringBuilder(commentLisBean.nickname + "：" + commentLisBean.beautcontent);
        //设置颜色，下标从0开始
        if (commentLisBean.nickname.length() > 0)
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_youhui1)), 0, commentLisBean.nickname.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        TextView text = holder.getView(R.id.tv_content);
        text.setText(style);
    }
}
