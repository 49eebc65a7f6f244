/*
 * Drives the feedback screen under Robolectric against the server from TestServer.start(). setUp
 * adds user 7 to the server's store and saves that user's token under KeyBean.token before the
 * activity is built, so the screen starts logged in as that user. Each test fills the phone and
 * content boxes and taps submit, then checks the store's feedback rows, the latest toast and
 * whether the screen is finishing.
 */
package com.eldero.youyu;

import android.widget.EditText;

import com.eldero.stub.ApiServer;
import com.eldero.stub.User;
import com.eldero.youyu.activities.FanKuiActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.SharedpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	private ApiServer server;
	private User user;
	private FanKuiActivity screen;

	@Before
	public void setUp() {
		server = TestServer.start();
		user = new User();
		user.id = 7;
		user.mobile = "13800000007";
		user.token = "token-of-7";
		server.store.users.add(user);
		// Saved before setupActivity; the first test expects the stored row to carry user 7's id,
		// and this token is what ties the screen to that user.
		SharedpUtil.putString(KeyBean.token, user.token);
		screen = Robolectric.setupActivity(FanKuiActivity.class);
	}

	@After
	public void tearDown() {
		TestServer.stop(server);
	}

	private void fill(String mobile, String content) {
		((EditText) screen.findViewById(R.id.fankui_mobile)).setText(mobile);
		((EditText) screen.findViewById(R.id.fankui_content)).setText(content);
		screen.findViewById(R.id.fankui_submit).performClick();
	}

	@Test
	public void sentFeedbackIsStoredForTheUserAndTheScreenCloses() {
		fill("13900000001", "下单后一直没有收到店家的确认消息");
		// The screen finishes only after the server has answered, so the test waits on isFinishing
		// instead of idling the looper once.
		TestServer.waitFor(() -> screen.isFinishing());
		assertEquals(1, server.store.feedback.size());
		Map<String, Object> row = server.store.feedback.get(0);
		assertEquals(user.id, row.get("user_id"));
		assertEquals("13900000001", row.get("mobile"));
		assertEquals("下单后一直没有收到店家的确认消息", row.get("content"));
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyPhoneShowsTheHintAndSendsNothing() {
		fill("", "下单后一直没有收到店家的确认消息");
		// An empty phone is expected to be rejected before any request goes out, so one idle of
		// the main looper is enough to see the toast.
		ShadowLooper.idleMainLooper();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(server.store.feedback.isEmpty());
	}
}
