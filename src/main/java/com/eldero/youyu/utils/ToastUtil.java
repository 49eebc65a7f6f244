package com.eldero.youyu.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.eldero.youyu.application.CSApplication;

/**
 * Toasts from any thread; a new one replaces the one still showing.
 */
public class ToastUtil {
	private static Toast toast;

	public static void showToastN(final String text) {
		show(text, Gravity.BOTTOM);
	}

	/** The same toast in the middle of the screen. */
	public static void showGradToast(final String text) {
		show(text, Gravity.CENTER);
	}

	private static void show(final String text, final int gravity) {
		CsUtil.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(CSApplication.getContext(), text, Toast.LENGTH_SHORT);
				if (gravity == Gravity.CENTER) {
					toast.setGravity(Gravity.CENTER, 0, 0);
				}
				toast.show();
			}
		});
	}
}
