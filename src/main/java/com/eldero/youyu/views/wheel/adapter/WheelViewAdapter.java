package com.eldero.youyu.views.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	/**
	 * 获取item数量
	 * @return
	 */
	int getItemsCount();
	/**
	 * 获取指定位置的view对象
	 * @param index
	 * @return
	 */
	View getItem(int index, View convertView, ViewGroup parent);
	/**
	 * 获取默认的view对象
	 * @param convertView
	 * @param parent
	 * @return
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);

}
