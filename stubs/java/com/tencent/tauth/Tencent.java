package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK (login and share). QQ is a host app that is not installed here: the
 * instance looks for its package and, not finding it, says so; a login or share asked for anyway
 * ends in an error to the listener, and no session is ever held. A test plays QQ by calling the
 * app's login listener with QQ's answer.
 */
public class Tencent {
	static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isQQInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isSessionValid() {
		return false;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		return notThere(listener);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notThere(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notThere(listener);
	}

	/** Hands QQ's result to the listener; QQ never ran here, so there is none and false comes back. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	private int notThere(IUiListener listener) {
		listener.onError(new UiError(-1, "QQ is not installed (app " + appId + ")", null));
		return -1;
	}
}
