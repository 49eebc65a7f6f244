/*
 * Handles JPush broadcasts. Each broadcast first notifies the single static listener, if one is
 * set, then logs the extra and dispatches on the action. Arriving messages and notifications are
 * only logged. An opened notification is cleared, and MainActivity is brought up with the push
 * extra. The listener stays referenced until removeonReceiverListener clears it.
 */
package com.eldero.youyu.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.eldero.youyu.activities.MainActivity;
import com.eldero.youyu.application.CSApplication;
import com.eldero.youyu.utils.CsUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Static, so one listener is shared by every instance of the receiver; setting a new one
	 * replaces the old.
	 */
	private static onReceiverListener listener;

	public MyReceiver() {
	}
	public static void setonReceiverListener(onReceiverListener listene) {
		listener = listene;
	}
	public static void removeonReceiverListener() {
		listener = null;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// The listener fires for every action, registration and connection changes included,
		// before the action is checked.
		if(listener != null){
			listener.onreceive();
		}
		Bundle bundle = intent.getExtras();
		String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// Bundle.getInt yields 0 when the extra is absent, so broadcasts without a notification
		// carry id 0.
		final int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
		CsUtil.e("Jpush: "+message);

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			CsUtil.e("接收到推送下来的自定义消息" +bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			CsUtil.e("接收到推送下来的通知ID" +notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.e(TAG, "[MyReceiver] 用户点击打开了通知");
			//打开自定义的Activity
			JPushInterface.clearNotificationById(CSApplication.getContext(), notifactionId);
			// NEW_TASK with CLEAR_TOP reuses a running MainActivity and drops the activities above
			// it; the raw extra string travels under "pushMain".
			Intent i = new Intent(context, MainActivity.class);
			i.putExtra("pushMain",message);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		}

	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Each key is read with the type it holds: the notification id as int, connection change
		// as boolean, others as string. The JSON extra adds one line per inner key, so {"a":"1"}
		// gives "value: [a - 1]". An empty extra is skipped, and malformed JSON adds nothing for
		// that key.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}
				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	/**
	 * Callback with no arguments, run at the start of every onReceive.
	 */
	public interface onReceiverListener{
		void onreceive();
	}
}
