package com.eldero.youyu.views.wheel.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Wheel rows from a list of texts (hours, minutes, years...), in the small size until selected.
 */
public class CalendarTextAdapter extends AbstractWheelTextAdapter {
	private final ArrayList<String> list;

	public CalendarTextAdapter(Context context, ArrayList<String> list, int maxSize, int minSize) {
		super(context, minSize);
		this.list = list;
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		return list.get(index);
	}
}
