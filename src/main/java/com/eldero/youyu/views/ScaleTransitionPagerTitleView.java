/*
 * Scales a tab title between 0.8 and full size in step with the pager. Selection and deselection
 * snap to the end sizes, while enter and leave interpolate from the swipe fraction; the colour
 * change comes from the parent class.
 */
package com.eldero.youyu.views;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * A tab title that grows to full size as its page comes in and shrinks as it goes.
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
	private float mMinScale = 0.8f;

	public ScaleTransitionPagerTitleView(Context context) {
		super(context);
	}

	@Override
	public void onSelected(int index, int totalCount) {
		super.onSelected(index, totalCount);
		scale(1f);
	}

	@Override
	public void onDeselected(int index, int totalCount) {
		super.onDeselected(index, totalCount);
		scale(mMinScale);
	}

	@Override
	public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
		super.onEnter(index, totalCount, enterPercent, leftToRight);
		// Linear from the minimum to 1: at enterPercent 0.5 the scale is 0.8 + 0.2 × 0.5 = 0.9.
		scale(mMinScale + (1f - mMinScale) * enterPercent);
	}

	@Override
	public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
		super.onLeave(index, totalCount, leavePercent, leftToRight);
		scale(1f + (mMinScale - 1f) * leavePercent);
	}

	private void scale(float s) {
		setScaleX(s);
		setScaleY(s);
	}
}
