package com.eldero.youyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.eldero.stub.ApiServer;
import com.eldero.stub.User;
import com.eldero.youyu.activities.BangActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private ApiServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("api.base");
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Asks the screen for an SMS code for the phone and types the code the server sent. */
	private void typeSmsCode(Activity activity, String phone, int getCode, int codeField) {
		server.store.smsCodes.remove(phone);
		activity.findViewById(getCode).performClick();
		TestServer.waitFor(() -> server.store.smsCodes.containsKey(phone));
		type(activity, codeField, server.store.smsCodes.get(phone));
	}

	private static String jpushAlias() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null);
	}

	private static WXEntryActivity wechatAnswers(String code) {
		WXEntryActivity entry = Robolectric.setupActivity(WXEntryActivity.class);
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = code;
		entry.onResp(resp);
		return entry;
	}

	@Test
	public void wechatSignInBindsAPhoneOnceThenLogsInDirectly() {
		WXEntryActivity entry = wechatAnswers("wx-code-of-alice");
		TestServer.waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
		Intent toBang = shadowOf(entry).getNextStartedActivity();
		assertEquals(BangActivity.class.getName(), toBang.getComponent().getClassName());
		assertTrue(toBang.getStringExtra("wx_token").startsWith("o"));

		BangActivity bang = Robolectric.buildActivity(BangActivity.class, toBang).setup().get();
		type(bang, R.id.forget_username, "13800000001");
		type(bang, R.id.forget_code, "000000");
		bang.findViewById(R.id.forget_signup).performClick();
		TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bang.isFinishing());
		typeSmsCode(bang, "13800000001", R.id.forget_getcode, R.id.forget_code);
		bang.findViewById(R.id.forget_signup).performClick();
		TestServer.waitFor(bang::isFinishing);
		assertEquals(1234, shadowOf(bang).getResultCode());

		shadowOf(entry).receiveResult(toBang, shadowOf(bang).getResultCode(), null);
		TestServer.waitFor(entry::isFinishing);
		User user = server.store.userByPhone("13800000001");
		assertEquals(toBang.getStringExtra("wx_token"), user.wx_token);
		assertEquals(user.token, SharedpUtil.getString(KeyBean.token, ""));
		assertEquals("13800000001", SharedpUtil.getString(KeyBean.mobile, ""));
		assertEquals("m" + user.id, jpushAlias());

		SharedpUtil.putString(KeyBean.token, "");
		WXEntryActivity again = wechatAnswers("wx-code-of-alice");
		TestServer.waitFor(again::isFinishing);
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(user.token, SharedpUtil.getString(KeyBean.token, ""));
		assertEquals(1, server.store.users.size());
	}
}
