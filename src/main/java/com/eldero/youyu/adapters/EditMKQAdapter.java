/*
 * Shows a grid of local media files picked for a post, each cell sized from wwhh. A path ending in
 * ".mp4" also shows the video marker. The path "000000" is drawn with the jiahaohui mipmap and no
 * delete button, while any other path is loaded from disk with its delete button shown.
 */
package com.eldero.youyu.adapters;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eldero.youyu.R;
import com.eldero.youyu.utils.viewholder.CommonAdapter;
import com.eldero.youyu.utils.viewholder.ViewHolder;

import java.io.File;
import java.util.List;

/**
 * ================================================
 * 功能描述：美空圈发布图片的适配器
 * ================================================
 */
public class EditMKQAdapter extends CommonAdapter<String> {
    private int wwhh;

    public EditMKQAdapter(Context context, List<String> datas, int layoutId, int wwhh) {
        super(context, datas, layoutId);
        this.wwhh = wwhh;
    }


    @Override
    public void convert(ViewHolder holder, String path) {
        ImageView imageView = holder.getView(R.id.item_marketd_image);
        // Width is one pixel more than height, so a wwhh of 200 gives a 201 by 200 cell.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(wwhh + 1, wwhh));
        if (path.endsWith(".mp4")) {
            holder.setVisible(R.id.item_marketd_video, true);
        } else {
            holder.setVisible(R.id.item_marketd_video, false);
        }
        if (path.equals("000000")) {
            Glide.with(mContext).load(R.mipmap.jiahaohui).into(imageView);
            holder.setVisible(R.id.item_marketd_delete, false);
        } else {
            Glide.with(mContext).load(new File(path)).into(imageView);
            holder.setVisible(R.id.item_marketd_delete, true);
        }
    }
}
