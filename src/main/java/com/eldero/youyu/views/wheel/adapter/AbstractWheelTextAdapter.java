package com.eldero.youyu.views.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.utils.CsUtil;

import java.util.ArrayList;

/**
 * Wheel rows as text views holding each item's text; keeps every row it made so that the
 * selected one can be set apart.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	private final ArrayList<View> textViews = new ArrayList<>();
	private final int textSize;

	protected AbstractWheelTextAdapter(Context context, int textSize) {
		this.context = context;
		this.textSize = textSize;
	}

	public abstract CharSequence getItemText(int index);

	public ArrayList<View> getTestViews() {
		return textViews;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = row(convertView);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView view = row(convertView);
		view.setText("");
		return view;
	}

	private TextView row(View convertView) {
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 12, 0, 12);
		view.setTextSize(textSize);
		view.setTextColor(CsUtil.getColor(R.color.main_dark));
		textViews.add(view);
		return view;
	}

	/** The items stay as they were given, so there is no change to tell. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
