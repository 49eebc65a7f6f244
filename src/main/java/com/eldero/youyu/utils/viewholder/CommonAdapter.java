/*
 * Adapts a list to a ListView or GridView: getView reuses or inflates a row through
 * ViewHolder.get, then the subclass's convert fills that row with the item at its position.
 */
package com.eldero.youyu.utils.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list or grid adapter over a list of items, each row inflated from one layout and filled by convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	/**
	 * Held as given, not copied; changing this list and then calling notifyDataSetChanged updates
	 * the rows.
	 */
	protected List<T> mDatas;
	protected final int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		mContext = context;
		mDatas = datas;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T t);
}
