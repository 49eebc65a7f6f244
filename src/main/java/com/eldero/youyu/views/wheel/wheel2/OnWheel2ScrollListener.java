package com.eldero.youyu.views.wheel.wheel2;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the user starts scrolling the wheel view.
 * <p>The onScrollingFinished() method is called when the user finish scrolling the wheel view.
 */
public interface OnWheel2ScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view
	 */
    void onScrollingStarted(WheelView2 wheel);
    /**
     * Callback method to be invoked when scrolling finished.
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView2 wheel);
}
