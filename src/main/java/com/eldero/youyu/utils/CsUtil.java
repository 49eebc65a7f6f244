package com.eldero.youyu.utils;

import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.eldero.youyu.application.CSApplication;

/**
 * Shared helpers: resources, logging and the main thread.
 */
public class CsUtil {
	private static final String TAG = "youyu";

	public static String getString(int id) {
		return CSApplication.getContext().getResources().getString(id);
	}

	public static int getColor(int id) {
		return CSApplication.getContext().getResources().getColor(id);
	}

	public static float getDimension(int id) {
		return CSApplication.getContext().getResources().getDimension(id);
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/** Runs the task now when on the main thread, else posts it there. */
	public static void runOnUIThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			CSApplication.getHandler().post(task);
		}
	}

	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Takes the view out of its parent, so that it can be added elsewhere. */
	public static void removeMySelf(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
