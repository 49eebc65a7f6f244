/*
 * Binds each HitBean to a row of the given layout, putting the value from getHit into tv_name;
 * list handling and view holder reuse come from CommonAdapter.
 */
package com.eldero.youyu.adapters;

import android.content.Context;

import com.eldero.youyu.R;
import com.eldero.youyu.beans.HitBean;
import com.eldero.youyu.utils.viewholder.CommonAdapter;
import com.eldero.youyu.utils.viewholder.ViewHolder;

import java.util.List;

/**
 *
 * 圈子发布动态 添加标签内容数据
 *
 */
public class HitAdapter  extends CommonAdapter<HitBean> {
    public HitAdapter(Context context, List<HitBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, HitBean hitBean) {
        holder.setText(R.id.tv_name,hitBean.getHit());

    }
}
