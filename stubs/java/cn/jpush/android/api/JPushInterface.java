package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the JPush push service's client. No push service can be reached here, so nothing
 * is ever pushed: the client keeps this device's registration (its alias, tags and whether push is
 * stopped) in its own preferences file "jpush", and clears notifications through Android's
 * NotificationManager. The ACTION_* names are the broadcasts the app's receiver listens for (see
 * the manifest).
 */
public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean("stopped", false);
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).apply();
	}

	/** Keeps the alias and tags as this device's registration and reports success (0). */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		prefs(context).edit().putString("alias", alias).putStringSet("tags", new HashSet<String>(tags)).apply();
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}

	public static void clearAllNotifications(Context context) {
		notifications(context).cancelAll();
	}

	public static void clearNotificationById(Context context, int notificationId) {
		notifications(context).cancel(notificationId);
	}

	/** Activity statistics of the push service: none are kept here. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	private static NotificationManager notifications(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
