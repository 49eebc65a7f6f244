package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Stand-in for MagicIndicator's title view type: told when its tab is selected or left, and how
 * far the pager has moved towards or away from it.
 */
public interface IPagerTitleView {
	void onSelected(int index, int totalCount);

	void onDeselected(int index, int totalCount);

	void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

	void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
