/*
 * Shows a list of MingXiBean entries, where isTitle decides whether each bean is a section heading
 * or a detail row.
 */
package com.eldero.youyu.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.beans.MingXiBean;
import com.eldero.youyu.utils.TimeUtils;
import com.eldero.youyu.utils.viewholder.CommonAdapter;
import com.eldero.youyu.utils.viewholder.ViewHolder;

import java.util.List;

public class YongJinBDAdapter extends CommonAdapter<MingXiBean> {


    public YongJinBDAdapter(Context context, List<MingXiBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, MingXiBean bean) {
        TextView time=holder.getView(R.id.mingxi_time);
        LinearLayout ll=holder.getView(R.id.mingxi_ll);
        TextView name=holder.getView(R.id.mingxi_name);
        TextView des=holder.getView(R.id.mingxi_des);
        TextView money=holder.getView(R.id.mingxi_money);

        // A heading shows only mingxi_time, set to title. A detail row hides it and shows title as
        // the name, create_time formatted by TimeUtils.time, and price. Each branch sets both
        // visibilities because rows are recycled.
        if(bean.isTitle){
            time.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
            time.setText(bean.title);
        }else{
            time.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            name.setText(bean.title);
            des.setText(TimeUtils.time(bean.create_time));
            money.setText(bean.price);
        }
    }
}
