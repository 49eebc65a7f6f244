/*
 * Walks the home tab's scan button through the scanner and back. With the camera permission
 * granted, the click starts SaoActivity for a result with request code 3001. The scanner cannot
 * read a code here, so it finishes with RESULT_OK and result_type 2. Handing that result back to
 * MainActivity shows the scan-failure toast.
 */
package com.eldero.youyu;

import android.Manifest;
import android.app.Activity;

import com.eldero.stub.ApiServer;
import com.eldero.youyu.activities.MainActivity;
import com.eldero.youyu.activities.SaoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The QR scan from the home tab, with a camera that cannot be used (there is none here). */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	private ApiServer server;

	@After
	public void stop() {
		TestServer.stop(server);
	}

	@Test
	public void aScanThatFailsIsAnsweredAsFailedAndHomeSaysSo() {
		server = TestServer.start();
		// Granted before the click, so the scanner's start is what the test sees next.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_sao).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SaoActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(3001, scan.requestCode);

		SaoActivity sao = Robolectric.buildActivity(SaoActivity.class, scan.intent).setup().get();
		TestServer.waitFor(sao::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(sao).getResultCode());
		assertEquals(2, shadowOf(sao).getResultIntent().getIntExtra("result_type", 0));

		// Replays the scanner's own result code and intent into the waiting home screen, as the
		// system would deliver them.
		shadowOf(main).receiveResult(scan.intent, shadowOf(sao).getResultCode(), shadowOf(sao).getResultIntent());
		assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
	}
}
