package com.eldero.youyu.views.wheel;

import android.content.Context;

import com.eldero.youyu.R;

/**
 * The bottom date picker: the same year, month and day wheels, laid out as WheelView2, with its
 * own listener name.
 */
public class PopupDateWheel2 extends PopupDateIos {
	public interface OnDateDoneListener extends OnDateIosListener {
	}

	public PopupDateWheel2(Context context) {
		super(context, R.layout.popup_date_wheel2);
	}

	public void setOnDateDoneListener(OnDateDoneListener listener) {
		setOnDateIosListener(listener);
	}
}
