package com.eldero.youyu.views.wheel.wheel2;

import android.content.Context;
import android.util.AttributeSet;

import com.eldero.youyu.views.wheel.WheelView;

/**
 * The wheel under the name the wheel2 listeners and the bottom date picker use; it is WheelView.
 */
public class WheelView2 extends WheelView {
	public WheelView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
