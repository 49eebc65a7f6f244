package com.eldero.youyu.views.wheel.wheel2;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is clicked
 * (New item position is set)
 */
public interface OnWheel2ClickedListener {
    
	/**
	 * Callback method to be invoked when a wheel item is clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
    void onItemClicked(WheelView2 wheel, int itemIndex);
}
