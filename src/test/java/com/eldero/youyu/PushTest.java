/*
 * Drives the app's push receiver, MyReceiver, with the broadcasts the push client sends and checks
 * what each action leads to. A received notification and a received message only call the
 * receiver's static listener. An opened notification also calls the listener, starts MainActivity
 * with the push's extra under "pushMain" and FLAG_ACTIVITY_CLEAR_TOP, and cancels the notification
 * with that id.
 */
package com.eldero.youyu;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.eldero.youyu.activities.MainActivity;
import com.eldero.youyu.service.MyReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push receiver, given the broadcasts the push client sends. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void clear() {
		// Runs after every test, so the listener set in one test is not left on MyReceiver for the
		// next.
		MyReceiver.removeonReceiverListener();
	}

	private void send(String action, String extra, int notificationId) {
		// The package and the package-name category both aim the broadcast at this app alone. The
		// notification id tells the receiver which notification an open refers to.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId));
		// Broadcasts are delivered on the main looper, so it is run until idle before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void anOpenedNotificationIsClearedAndOpensMainWithItsExtraWhileOthersOnlyTellTheListener() {
		// An array, so the lambda can still count calls while capturing an effectively final
		// variable.
		int[] told = {0};
		MyReceiver.setonReceiverListener(() -> told[0]++);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts a notification with id 7 first, so the later open can be seen to cancel it.
		nm.notify(7, new Notification.Builder(app, "push").setSmallIcon(R.mipmap.ic_launcher).build());

		send(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"order\"}", 7);
		send(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":\"order\"}", 0);
		assertEquals(2, told[0]);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNotNull(shadowOf(nm).getNotification(7));

		send(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"order\"}", 7);
		assertEquals(3, told[0]);
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("{\"type\":\"order\"}", main.getStringExtra("pushMain"));
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertNull(shadowOf(nm).getNotification(7));
	}
}
