/*
 * Reads the activity's default display width in pixels, and turns dp into pixels by the screen
 * density.
 */
package com.eldero.youyu.utils.newutils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen width and dp conversion.
 */
public class AppUtils {

	public static int getWith(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int dip2px(Context context, float dp) {
		// The added 0.5f rounds to nearest: 3.3 dp at density 1.5 is 4.95, giving 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
