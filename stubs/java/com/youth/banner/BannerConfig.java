package com.youth.banner;

/**
 * Stand-in for the Banner library's (1.x) settings: indicator styles and positions.
 */
public class BannerConfig {
	public static final int CIRCLE_INDICATOR = 1;
	public static final int LEFT = 5;
	public static final int CENTER = 6;
	public static final int RIGHT = 7;
}
