/*
 * Drives the account screens under Robolectric against a stub API server that is started for each
 * test and stopped after it. It covers sign-up, password login, password changes from the login
 * and settings screens, and third-party sign-in that binds a phone number once. Each flow types
 * into the real views and clicks. It then waits on the server's store, a toast or the screen
 * finishing, and checks the server's users, the shared preferences and the push alias. SMS codes
 * are read back from the server's store rather than guessed.
 */
package com.eldero.youyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.eldero.stub.ApiServer;
import com.eldero.stub.User;
import com.eldero.youyu.activities.BangActivity;
import com.eldero.youyu.activities.ForgetActivity;
import com.eldero.youyu.activities.LoginActivity;
import com.eldero.youyu.activities.SetActivity;
import com.eldero.youyu.activities.SignupActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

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
		TestServer.stop(server);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Asks the screen for an SMS code for the phone and types the code the server sent. */
	private void typeSmsCode(Activity activity, String phone, int getCode, int codeField) {
		// Dropping any earlier code means the wait below ends only on the code this click makes
		// the server send.
		server.store.smsCodes.remove(phone);
		activity.findViewById(getCode).performClick();
		TestServer.waitFor(() -> server.store.smsCodes.containsKey(phone));
		type(activity, codeField, server.store.smsCodes.get(phone));
	}

	/**
	 * The tests expect this alias to be m followed by the user's id after a login.
	 */
	private static String jpushAlias() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null);
	}

	private static WXEntryActivity wechatAnswers(String code) {
		WXEntryActivity entry = Robolectric.setupActivity(WXEntryActivity.class);
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = code;
		// Hands the screen an auth response carrying the given code, as the WeChat SDK would after
		// the user agrees.
		entry.onResp(resp);
		return entry;
	}

	@Test
	public void wechatSignInBindsAPhoneOnceThenLogsInDirectly() {
		WXEntryActivity entry = wechatAnswers("wx-code-of-alice");
		// An unknown sign-in code leads to the phone binding screen, with a token starting with o
		// passed along.
		TestServer.waitFor(() -> shadowOf(entry).peekNextStartedActivity() != null);
		Intent toBang = shadowOf(entry).getNextStartedActivity();
		assertEquals(BangActivity.class.getName(), toBang.getComponent().getClassName());
		assertTrue(toBang.getStringExtra("wx_token").startsWith("o"));

		BangActivity bang = Robolectric.buildActivity(BangActivity.class, toBang).setup().get();
		type(bang, R.id.forget_username, "13800000001");
		// A made-up code is refused with a toast, and the binding screen stays open.
		type(bang, R.id.forget_code, "000000");
		bang.findViewById(R.id.forget_signup).performClick();
		TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bang.isFinishing());
		typeSmsCode(bang, "13800000001", R.id.forget_getcode, R.id.forget_code);
		bang.findViewById(R.id.forget_signup).performClick();
		TestServer.waitFor(bang::isFinishing);
		// The binding screen finishes with result code 1234 after a successful bind.
		assertEquals(1234, shadowOf(bang).getResultCode());

		// Robolectric does not pass results between activities by itself, so the binding screen's
		// result is handed to the entry screen here.
		shadowOf(entry).receiveResult(toBang, shadowOf(bang).getResultCode(), null);
		TestServer.waitFor(entry::isFinishing);
		User user = server.store.userByPhone("13800000001");
		assertEquals(toBang.getStringExtra("wx_token"), user.wx_token);
		assertEquals(user.token, SharedpUtil.getString(KeyBean.token, ""));
		assertEquals("13800000001", SharedpUtil.getString(KeyBean.mobile, ""));
		assertEquals("m" + user.id, jpushAlias());

		// Clearing the saved token means the second sign-in must bring it back from the server.
		SharedpUtil.putString(KeyBean.token, "");
		WXEntryActivity again = wechatAnswers("wx-code-of-alice");
		TestServer.waitFor(again::isFinishing);
		// Once the account is bound, the same code logs in without the binding screen and adds no
		// second user.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(user.token, SharedpUtil.getString(KeyBean.token, ""));
		assertEquals(1, server.store.users.size());
	}

	private static LoginActivity login() {
		SharedpUtil.putBoolean(KeyBean.ls, false);
		return Robolectric.setupActivity(LoginActivity.class);
	}

	/** Types the phone and password on the login screen and taps login; the server's message when refused. */
	private static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.login_mobile, phone);
		type(login, R.id.login_pass, password);
		login.findViewById(R.id.login_login).performClick();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each started screen can be followed
	 * only once.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> to) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(to, intent).setup().get();
	}

	@Test
	public void signUpWithTheSmsCodeThenLogIn() {
		LoginActivity login = login();
		login.findViewById(R.id.login_signup).performClick();
		SignupActivity signup = follow(login, SignupActivity.class);

		// With the phone field empty, the code request is refused with a toast and nothing reaches
		// the server's code store.
		signup.findViewById(R.id.signup_getcode).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.smsCodes.isEmpty());

		type(signup, R.id.signup_username, "13800000002");
		type(signup, R.id.signup_code, "000000");
		type(signup, R.id.signup_password1, "secret1");
		type(signup, R.id.signup_password2, "secret1");
		signup.findViewById(R.id.signup_signup).performClick();
		TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(signup.isFinishing());
		// The refused code creates no account for the phone.
		assertNull(server.store.userByPhone("13800000002"));

		typeSmsCode(signup, "13800000002", R.id.signup_getcode, R.id.signup_code);
		signup.findViewById(R.id.signup_signup).performClick();
		TestServer.waitFor(signup::isFinishing);
		User user = server.store.userByPhone("13800000002");

		// The login screen from the start of the test is still open after sign-up finishes, so it
		// is reused here.
		logIn(login, "13800000002", "secret2");
		TestServer.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		logIn(login, "13800000002", "secret1");
		TestServer.waitFor(login::isFinishing);
		// A successful login stores the id, token and username in shared preferences and sets the
		// push alias.
		assertEquals(String.valueOf(user.id), SharedpUtil.getString(KeyBean.id, ""));
		assertEquals(user.token, SharedpUtil.getString(KeyBean.token, ""));
		assertEquals("13800000002", SharedpUtil.getString(KeyBean.username, ""));
		assertEquals("m" + user.id, jpushAlias());
	}

	/** A user who logs in with old-pass. */
	private User userWithPassword(int id, String mobile) {
		User user = new User();
		user.id = id;
		user.mobile = mobile;
		user.password = "old-pass";
		user.token = "token-" + id;
		// Added straight to the server's store, so the account exists without going through
		// sign-up; its token is token- plus the id, which the reset test checks.
		server.store.users.add(user);
		return user;
	}

	/** Sets new-pass on the password screen with the SMS code; the login screen then refuses old-pass and takes new-pass. */
	private void setNewPasswordAndLogInWithIt(ForgetActivity screen, String mobile, LoginActivity login) {
		typeSmsCode(screen, mobile, R.id.forget_getcode, R.id.forget_code);
		type(screen, R.id.forget_password1, "new-pass");
		type(screen, R.id.forget_password2, "new-pass");
		screen.findViewById(R.id.forget_signup).performClick();
		TestServer.waitFor(screen::isFinishing);

		// The old password must now fail, showing that the change reached the server.
		logIn(login, mobile, "old-pass");
		TestServer.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, mobile, "new-pass");
		TestServer.waitFor(login::isFinishing);
	}

	@Test
	public void forgetLinkResetsTheLoginPassword() {
		userWithPassword(7, "13800000003");
		LoginActivity login = login();
		login.findViewById(R.id.login_forgot).performClick();
		ForgetActivity forget = follow(login, ForgetActivity.class);
		type(forget, R.id.forget_username, "13800000003");
		setNewPasswordAndLogInWithIt(forget, "13800000003", login);
		// The saved token is the one set for user 7, so the login matched the existing account.
		assertEquals("token-7", SharedpUtil.getString(KeyBean.token, ""));
	}

	@Test
	public void loginPasswordSetInTheSettingsIsTheOneToLogInWithAndThePayPasswordStays() {
		User user = userWithPassword(8, "13800000005");
		user.pay_password = "123456";
		// A stored token and mobile make the settings screen act for this user.
		SharedpUtil.putString(KeyBean.token, user.token);
		SharedpUtil.putString(KeyBean.mobile, user.mobile);

		SetActivity settings = Robolectric.setupActivity(SetActivity.class);
		settings.findViewById(R.id.set_password).performClick();
		ForgetActivity change = follow(settings, ForgetActivity.class);
		// The hint text shows the password screen opened for the login password.
		assertEquals("设置登录密码", String.valueOf(((TextInputLayout) change.findViewById(R.id.forget_passwordLay1)).getHint()));
		setNewPasswordAndLogInWithIt(change, "13800000005", login());
		// Changing the login password leaves the separate pay password as it was.
		assertEquals("123456", user.pay_password);
	}

	/** QQ's part: its login listener called with the access token, as QQ would answer. */
	private static void qqAnswers(LoginActivity login, String accessToken) throws Exception {
		// The listener field is private, so it is reached by reflection.
		Field field = LoginActivity.class.getDeclaredField("listener");
		field.setAccessible(true);
		((IUiListener) field.get(login)).onComplete(new JSONObject().put("access_token", accessToken));
	}

	@Test
	public void qqSignInBindsAPhoneOnceThenLogsInDirectly() throws Exception {
		LoginActivity login = login();
		// Without the WeChat or QQ app installed, each button only shows a toast; the test then
		// calls the listener directly.
		login.findViewById(R.id.login_wx).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.login_qq).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast());

		qqAnswers(login, "qq-token-of-bob");
		TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Peeked rather than taken, so follow below can still take the same intent.
		Intent toBang = shadowOf(login).peekNextStartedActivity();
		BangActivity bang = follow(login, BangActivity.class);
		assertEquals("qq-token-of-bob", toBang.getStringExtra("qq_token"));
		type(bang, R.id.forget_username, "13800000004");
		typeSmsCode(bang, "13800000004", R.id.forget_getcode, R.id.forget_code);
		bang.findViewById(R.id.forget_signup).performClick();
		TestServer.waitFor(bang::isFinishing);
		// As in the WeChat test, the binding result is delivered to the login screen by hand.
		shadowOf(login).receiveResult(toBang, shadowOf(bang).getResultCode(), null);
		TestServer.waitFor(login::isFinishing);
		User user = server.store.userByPhone("13800000004");
		assertEquals("qq-token-of-bob", user.qq_token);
		assertEquals(user.token, SharedpUtil.getString(KeyBean.token, ""));

		SharedpUtil.putString(KeyBean.token, "");
		LoginActivity again = login();
		qqAnswers(again, "qq-token-of-bob");
		TestServer.waitFor(again::isFinishing);
		// The second QQ sign-in goes straight through: no screen is started and the saved token
		// comes back.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(user.token, SharedpUtil.getString(KeyBean.token, ""));
	}
}
