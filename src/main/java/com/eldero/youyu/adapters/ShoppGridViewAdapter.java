/*
 * Shows media paths in a grid. Each path is turned into a URL by HttpUrl.photo and loaded into
 * item_marketd_image, and an item_marketd_video marker is shown for paths ending in .mp4.
 */
package com.eldero.youyu.adapters;

import android.content.Context;
import android.widget.ImageView;

import com.eldero.youyu.R;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.glide.GlideUtil;
import com.eldero.youyu.utils.viewholder.CommonAdapter;
import com.eldero.youyu.utils.viewholder.ViewHolder;

import java.util.List;

public class ShoppGridViewAdapter extends CommonAdapter<String> {
    private int wwhh;

    public ShoppGridViewAdapter(Context context, List<String> datas, int layoutId, int wwhh) {
        super(context, datas, layoutId);
        this.wwhh = wwhh;
    }

    @Override
    public void convert(ViewHolder holder, String path) {
        // The check is case-sensitive and runs on the raw path, so ".MP4" does not show the
        // marker.
        if (path.endsWith(".mp4")) {
            holder.setVisible(R.id.item_marketd_video, true);
        } else {
            holder.setVisible(R.id.item_marketd_video, false);
        }
        ImageView imageView = holder.getView(R.id.item_marketd_image);
        GlideUtil.getInstance().displayImage(mContext, HttpUrl.photo(path), imageView);
    }
}
