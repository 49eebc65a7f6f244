/*
 * Binds each TypeData.TypeBean in the list to a row from the given layout, showing only the bean's
 * name in tv_name; CommonAdapter supplies the list handling and the view holders.
 */
package com.eldero.youyu.adapters;

import android.content.Context;

import com.eldero.youyu.R;
import com.eldero.youyu.beans.TypeData;
import com.eldero.youyu.utils.viewholder.CommonAdapter;
import com.eldero.youyu.utils.viewholder.ViewHolder;

import java.util.List;

public class AllAdapter extends CommonAdapter<TypeData.TypeBean> {

    public AllAdapter(Context context, List<TypeData.TypeBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, TypeData.TypeBean bean) {
        holder.setText(R.id.tv_name, bean.name);
    }
}
