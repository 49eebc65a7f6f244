package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Stand-in for MagicIndicator's tab strip host (the library is not served): a frame that shows
 * one navigator and hands it the pager's page changes (see ViewPagerHelper).
 */
public class MagicIndicator extends FrameLayout {
	private CommonNavigator mNavigator;

	public MagicIndicator(Context context) {
		super(context);
	}

	public MagicIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNavigator(CommonNavigator navigator) {
		removeAllViews();
		mNavigator = navigator;
		if (navigator != null) {
			addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mNavigator != null) mNavigator.onPageScrolled(position, positionOffset);
	}

	public void onPageSelected(int position) {
		if (mNavigator != null) mNavigator.onPageSelected(position);
	}
}
