/*
 * Lists RedData.RedBean entries with the price prefixed by the money string and one claim button
 * per row. When receive is "0" the button is enabled with the claim background and text; any other
 * value, including null, disables it and shows the claimed look. Button taps go to the
 * ItemClickListener set through setOnItemClickListener, together with the holder's position.
 */
package com.eldero.youyu.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.beans.RedData;
import com.eldero.youyu.utils.viewholder.CommonAdapter;
import com.eldero.youyu.utils.viewholder.ViewHolder;

import java.util.List;

public class HongBaoAdapter extends CommonAdapter<RedData.RedBean> {
    private ItemClickListener listener;

    public HongBaoAdapter(Context context, List<RedData.RedBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void ItemClickListener(View view, int position);
    }

    @Override
    public void convert(ViewHolder holder, RedData.RedBean redBean) {
        holder.setText(R.id.tv_price, mContext.getString(R.string.money) + redBean.price);
        TextView mType = holder.getView(R.id.red_type);
        if ("0".equals(redBean.receive)) {
            mType.setEnabled(true);
            mType.setBackgroundResource(R.drawable.bg_circle_hongbao_lingqu);
            mType.setText("领取");
        } else {
            mType.setEnabled(false);
            mType.setBackgroundResource(R.drawable.bg_circle_hongbao_hui);
            mType.setText("已领取");
        }
        // A disabled button ignores taps, so only unclaimed rows reach the listener, which must be
        // set before rows are shown.
        holder.setOnClickListener(R.id.red_type, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.ItemClickListener(v,holder.getPosition());
            }
        });
    }
}
