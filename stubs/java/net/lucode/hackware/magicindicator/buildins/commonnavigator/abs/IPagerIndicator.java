package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * Stand-in for MagicIndicator's indicator type: drawn over the title views it is given, at the
 * pager's position.
 */
public interface IPagerIndicator {
	void onPositionDataProvide(List<View> titleViews);

	void onPageScrolled(int position, float positionOffset);
}
