/*
 * Lays out picked LocalMedia items as square grid cells sized from the screen width. Each cell has
 * a delete button, and its taps go to the listener given to setOnItemDeleteClickListener. convert
 * first sizes the cell, then uses Glide to load either the add image or the media, preferring the
 * compressed path.
 */
package com.eldero.youyu.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.eldero.youyu.R;
import com.eldero.youyu.utils.newutils.AppUtils;
import com.eldero.youyu.utils.viewholder.CommonAdapter;
import com.eldero.youyu.utils.viewholder.ViewHolder;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class SendAdapter extends CommonAdapter<LocalMedia> {
    private ItemDeleteClickListener listener;

    /**
     * Sets the column count: any type above 0 gives four columns, while the default -1 and 0 give
     * three.
     */
    private int type = -1;

    public SendAdapter(Context context, List<LocalMedia> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public SendAdapter(Context context, List<LocalMedia> datas, int layoutId, int type) {
        super(context, datas, layoutId);
        this.type = type;
    }


    @Override
    public void convert(final ViewHolder holder, LocalMedia item) {
        int with = 0;
        // Each cell is the screen width minus a dp margin, divided by the column count. For
        // example, if getWith gives 1080 and dip2px(36) gives 108, the cell is (1080-108)/4 = 243
        // px and the picture is 233 px. mContext must be an Activity, because it is cast for
        // getWith.
        if (type > 0) {
            with = (AppUtils.getWith((Activity) mContext) - AppUtils.dip2px(mContext, 36)) / 4;
        } else {
            with = (AppUtils.getWith((Activity) mContext) - AppUtils.dip2px(mContext, 24)) / 3;
        }
        RelativeLayout rlt_base = holder.getView(R.id.rlt_base);
        rlt_base.getLayoutParams().height = with;
        rlt_base.getLayoutParams().width = with;

        ImageView iv_picture = holder.getView(R.id.iv_picture);
        iv_picture.getLayoutParams().height = with - 10;
        iv_picture.getLayoutParams().width = with - 10;

        // setOnItemDeleteClickListener has to be called before the first delete tap. The click
        // reports the holder's position read at tap time, not at bind time.
        holder.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.ItemDeleteClickListener(v, holder.getPosition());
            }
        });

        ImageView imageView = holder.getView(R.id.iv_picture);
        // "000000" marks the placeholder "add picture" item
        if (item.getPath().equals("000000")) {
            Glide.with(mContext)
                    .load(R.mipmap.jiahaohui)
                    .into(imageView);
            holder.setVisible(R.id.iv_delete, false);
        } else {
            // When a compressed file path is present, it is shown in place of the original path.
            if (TextUtils.isEmpty(item.getCompressPath())) {
                Glide.with(mContext)
                        .load(item.getPath())
                        .into(imageView);
            } else {
                Glide.with(mContext)
                        .load(item.getCompressPath())
                        .into(imageView);
            }

            holder.setVisible(R.id.iv_delete, true);
        }

    }

    public void setOnItemDeleteClickListener(ItemDeleteClickListener listener) {
        this.listener = listener;
    }

    public interface ItemDeleteClickListener {
        void ItemDeleteClickListener(View view, int position);
    }

}
