/*
 * Lists ShopBean stores with name and address, and shows a check mark (iv_gou) on any store whose
 * mBoolean flag is set; initAdapter clears the flags.
 */
package com.eldero.youyu.adapters;

import android.content.Context;

import com.eldero.youyu.R;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.utils.viewholder.CommonAdapter;
import com.eldero.youyu.utils.viewholder.ViewHolder;

import java.util.List;

public class StoreListAdapter extends CommonAdapter<ShopBean> {

    public StoreListAdapter(Context context, List<ShopBean> datas, int layoutId) {
        super(context, datas, layoutId);

    }

    /**
     * Clears the flag on every bean in the given list. It does not refresh the adapter, so the
     * check marks change only when the rows are next drawn.
     */
    public void initAdapter(List<ShopBean> shopBeans) {
        for (int i = 0; i < shopBeans.size(); i++) {
            if (shopBeans.get(i).getBoolean()) {
                shopBeans.get(i).setBoolean(false);
            }
        }

    }

    @Override
    public void convert(ViewHolder holder, ShopBean shopBean) {
        holder.setText(R.id.tv_name, shopBean.name);
        holder.setText(R.id.tv_location, shopBean.address);
        if (shopBean.mBoolean) {
            holder.setVisible(R.id.iv_gou, true);
        } else {
            holder.setVisible(R.id.iv_gou, false);
        }
    }
}
