package com.eldero.youyu.utils.newutils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

/**
 * Colours the status bar; on a light colour its icons turn dark so that they stay readable.
 */
public class StatusBarUtil {

	public static void setColorDiff(Activity activity, int color) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(color);
		View decor = activity.getWindow().getDecorView();
		int flags = decor.getSystemUiVisibility();
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		if (luminance > 0.5) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decor.setSystemUiVisibility(flags);
	}
}
