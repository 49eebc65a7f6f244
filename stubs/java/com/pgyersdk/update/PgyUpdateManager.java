package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Pgyer update service, which cannot be reached here: every check reports that
 * no update is available, on the main thread.
 */
public class PgyUpdateManager {

	public static void register(Activity activity, final UpdateManagerListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoUpdateAvailable();
			}
		});
	}
}
