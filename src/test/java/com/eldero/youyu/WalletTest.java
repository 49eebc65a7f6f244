/*
 * Drives the app's wallet screens under Robolectric against a local ApiServer. Each test starts a
 * fresh server, seeds one user whose token is also stored where the app reads it, and changes that
 * user's fields in the server's store. It then opens a screen and waits through TestServer.waitFor
 * until the answer is shown. Assertions check both the views and the same User objects the server
 * changes. tearDown runs TestServer.stop, so no request, thread or image load of one test posts
 * into the next.
 */
package com.eldero.youyu;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eldero.stub.ApiServer;
import com.eldero.stub.User;
import com.eldero.stub.WalletApi;
import com.eldero.youyu.activities.ErActivity;
import com.eldero.youyu.activities.MingXiActivity;
import com.eldero.youyu.activities.MoneyActivity;
import com.eldero.youyu.activities.ScoreActivity;
import com.eldero.youyu.activities.TiXianActivity;
import com.eldero.youyu.activities.VipActivity;
import com.eldero.youyu.activities.YongActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.SharedpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet screens against the stand-in server, as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	/**
	 * setUp recreates the server and the user for every test, so no store state carries over
	 * between tests.
	 */
	private ApiServer server;
	private User me;

	@Before
	public void setUp() {
		// Started first so api.base points at this server before any screen builds its requests.
		server = TestServer.start();
		me = new User();
		me.id = server.store.nextId();
		me.token = "wallet-token";
		// The correct payment password; the withdrawal test types 654321 to get the wrong-password
		// answer.
		me.pay_password = "123456";
		server.store.users.add(me);
		// The app sends the token stored under KeyBean.token, and the server compares it with
		// me.token. The paging test relies on this: it makes the stored token stop matching by
		// changing only me.token.
		SharedpUtil.putString(KeyBean.token, me.token);
	}

	@After
	public void tearDown() {
		// Waits for requests, app threads and the main looper to settle before the server stops;
		// see TestServer.stop.
		TestServer.stop(server);
	}

	/**
	 * Works only for positions that currently have a view holder, that is, rows laid out on
	 * screen. Otherwise findViewHolderForAdapterPosition returns null, which is why the paging
	 * test scrolls to row 16 and waits before reading it.
	 */
	private static String text(RecyclerView recycler, int position, int id) {
		return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
	}

	private static String shown(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void balanceIsShownAndItsButtonsOpenTheRecordsAndTheWithdrawal() {
		// Set before the screen opens, since the screen reads the balance from the server; it
		// shows with two decimals as ￥20.50.
		me.red_balance = 20.5;
		MoneyActivity activity = Robolectric.setupActivity(MoneyActivity.class);
		// The text starts empty, so any text means the server's answer has been applied.
		TestServer.waitFor(() -> shown(activity, R.id.red_text).length() > 0);
		assertEquals("￥20.50", shown(activity, R.id.red_text));
		assertEquals("可提现金额￥20.50", shown(activity, R.id.red_ketixian));

		activity.findViewById(R.id.titlebar_right).performClick();
		Intent records = shadowOf(activity).getNextStartedActivity();
		assertEquals(MingXiActivity.class.getName(), records.getComponent().getClassName());
		// type picks the kind of records: 0 red packets from here, 1 commission from YongActivity,
		// 2 score from ScoreActivity.
		assertEquals(0, records.getIntExtra("type", -1));
		activity.findViewById(R.id.red_submit).performClick();
		assertEquals(TiXianActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawalTakesTheAmountFromTheBalanceAndIsRecorded() {
		me.red_balance = 20.5;
		TiXianActivity activity = Robolectric.setupActivity(TiXianActivity.class);
		TestServer.waitFor(() -> shown(activity, R.id.tixian_can).length() > 0);
		assertEquals("可提现金额￥20.50", shown(activity, R.id.tixian_can));
		activity.findViewById(R.id.tixian_zhifubao).performClick();
		((TextView) activity.findViewById(R.id.tixian_acount)).setText("pay@example.com");
		((TextView) activity.findViewById(R.id.tixian_name)).setText("张三");
		View submit = activity.findViewById(R.id.tixian_submit);

		// No amount: the hint, and nothing is sent.
		submit.performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		// With no amount the app stops at the toast; the absence of any dialog is how the test
		// checks that nothing was sent.
		assertNull(ShadowDialog.getLatestDialog());

		((TextView) activity.findViewById(R.id.tixian_money)).setText("5");
		((TextView) activity.findViewById(R.id.tixian_password)).setText("654321");
		submit.performClick();
		// 654321 differs from me.pay_password, so the answer is the password-error toast.
		TestServer.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// The balance fell elsewhere after the screen showed it: the server refuses.
		me.red_balance = 3;
		((TextView) activity.findViewById(R.id.tixian_password)).setText("123456");
		submit.performClick();
		// The screen still shows 20.50, but the store now holds 3, so 5 exceeds it. No record is
		// written, and the activity stays open for another try.
		TestServer.waitFor(() -> "超出可提现金额".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(me.records.isEmpty());
		assertFalse(activity.isFinishing());

		me.red_balance = 20.5;
		submit.performClick();
		TestServer.waitFor(activity::isFinishing);
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		// With the balance restored, the same 5 goes through: 20.5 - 5 = 15.5, and the record
		// keeps the withdrawal as a negative amount of kind red.
		assertEquals(15.5, me.red_balance, 0);
		assertEquals(-5.0, me.records.get(0).amount, 0);
		assertEquals("red", me.records.get(0).kind);

		// 全部提现 withdraws the whole balance to the cent.
		me.red_balance = 0.7;
		// 0.7 checks that the full-balance button sends exactly 0.70, so the balance ends at
		// exactly 0 and the record at -0.7.
		TiXianActivity all = Robolectric.setupActivity(TiXianActivity.class);
		TestServer.waitFor(() -> "可提现金额￥0.70".equals(shown(all, R.id.tixian_can)));
		all.findViewById(R.id.tixian_zhifubao).performClick();
		((TextView) all.findViewById(R.id.tixian_acount)).setText("pay@example.com");
		((TextView) all.findViewById(R.id.tixian_name)).setText("张三");
		all.findViewById(R.id.tixian_all).performClick();
		((TextView) all.findViewById(R.id.tixian_password)).setText("123456");
		all.findViewById(R.id.tixian_submit).performClick();
		TestServer.waitFor(all::isFinishing);
		assertEquals(0, me.red_balance, 0);
		// Index 1, because the earlier withdrawal of 5 is record 0 and the refused attempts added
		// none.
		assertEquals(-0.7, me.records.get(1).amount, 0);
	}

	@Test
	public void commissionSummaryIsReloadedOnResumeAndItsButtonsOpenTheirScreens() {
		me.reward = 8;
		// Keeping the controller lets the test pause and resume this same activity later.
		ActivityController<YongActivity> controller = Robolectric.buildActivity(YongActivity.class).setup();
		YongActivity activity = controller.get();
		// Before the user is a spokesman, the screen shows yong_miss and hides yong_show; that
		// visibility marks the first answer.
		TestServer.waitFor(() -> activity.findViewById(R.id.yong_miss).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.yong_show).getVisibility());
		assertEquals("0", shown(activity, R.id.yong_count));

		// Back from another screen, the user has become a spokesman with more commission.
		me.spokesman = 1;
		me.reward = 12.5;
		// pause().resume() runs onResume again. The new reward shows as ￥12.50 only if onResume
		// reloads the summary from the server.
		controller.pause().resume();
		TestServer.waitFor(() -> "￥12.50".equals(shown(activity, R.id.yong_text)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.yong_show).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.yong_miss).getVisibility());

		activity.findViewById(R.id.titlebar_right).performClick();
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
		activity.findViewById(R.id.yong_er).performClick();
		assertEquals(ErActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.yong_vip).performClick();
		assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.yong_submit).performClick();
		Intent withdraw = shadowOf(activity).getNextStartedActivity();
		assertEquals(TiXianActivity.class.getName(), withdraw.getComponent().getClassName());
		// The extra is read with default true, so this passes only if the screen put false
		// explicitly.
		assertFalse(withdraw.getBooleanExtra("type", true));
	}

	@Test
	public void recordsOfTheTypeAskedForNewestFirstGroupedByDayAndPaged() throws Exception {
		// Seconds, as the records keep time. Parsing and the app's display both use the local
		// zone, so the expected dates hold in any zone.
		long base = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-01 10:00:00").getTime() / 1000;
		for (int i = 0; i < 12; i++) {
			// Records 0 to 11 are six hours apart with amounts 1 to 12. Record 11 lies at base +
			// 66 h = 2026-03-04 04:00:00 with amount 12.
			me.records.add(new WalletApi.Record("red", "红包" + i, i + 1, base + i * 6 * 3600, null));
		}
		// A score record mixed in; the red list must leave it out.
		me.records.add(new WalletApi.Record("score", "评价奖励", 20, base, null));

		MingXiActivity red = Robolectric.buildActivity(MingXiActivity.class,
				new Intent().putExtra("type", 0)).setup().get();
		RecyclerView recycler = red.findViewById(R.id.foodl_recycler);
		TestServer.waitFor(() -> recycler.getAdapter().getItemCount() > 0);
		// Page one: the ten newest under their four days.
		assertEquals(14, recycler.getAdapter().getItemCount());
		// The 14 rows are the ten records 11 down to 2 plus one day row for each day: 03-04 (11),
		// 03-03 (10 to 7), 03-02 (6 to 3) and 03-01 (2).
		assertEquals("2026-03-04", text(recycler, 0, R.id.mingxi_time));
		assertEquals("红包11", text(recycler, 1, R.id.mingxi_name));
		assertEquals("04:00:00", text(recycler, 1, R.id.mingxi_des));
		// Red amounts get a plus sign and two decimals; score amounts show whole numbers (+20
		// below).
		assertEquals("+12.00", text(recycler, 1, R.id.mingxi_money));
		// Record rows keep their date label gone; only the day row shows a date.
		assertEquals(View.GONE, recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mingxi_time).getVisibility());

		// Scrolled to the end and pulled up, the next page follows the first.
		recycler.scrollBy(0, 100000);
		View smart = red.findViewById(R.id.foodl_smart);
		// DOWN at y 400, a small move to 380, a long move to 0, then UP: a 400-pixel upward drag
		// that the layout takes as a pull to load more, since the list is at its end.
		for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 380}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
			smart.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
		}
		TestServer.waitFor(() -> recycler.getAdapter().getItemCount() > 14);
		// 17 = 14 + records 1 and 0 + a new 03-01 day row. Page two starts its own day group even
		// though page one ended on 03-01.
		assertEquals(17, recycler.getAdapter().getItemCount());
		recycler.scrollToPosition(16);
		// Scrolling only requests a layout; the wait lets the main looper lay out row 16 before
		// its holder is read.
		TestServer.waitFor(() -> recycler.findViewHolderForAdapterPosition(16) != null);
		assertEquals("红包0", text(recycler, 16, R.id.mingxi_name));

		MingXiActivity score = Robolectric.buildActivity(MingXiActivity.class,
				new Intent().putExtra("type", 2)).setup().get();
		RecyclerView scores = score.findViewById(R.id.foodl_recycler);
		TestServer.waitFor(() -> scores.getAdapter().getItemCount() > 0);
		assertEquals("积分明细", shown(score, R.id.titlebar_text));
		// One day row and the single score record; none of the red records.
		assertEquals(2, scores.getAdapter().getItemCount());
		assertEquals("评价奖励", text(scores, 1, R.id.mingxi_name));
		assertEquals("+20", text(scores, 1, R.id.mingxi_money));
	}

	@Test
	public void aNextPageRefusedUntilSignedInAgainIsTheNextOneShown() throws Exception {
		long base = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-01 10:00:00").getTime() / 1000;
		for (int i = 0; i < 12; i++) {
			me.records.add(new WalletApi.Record("red", "红包" + i, i + 1, base + i * 6 * 3600, null));
		}
		MingXiActivity red = Robolectric.buildActivity(MingXiActivity.class,
				new Intent().putExtra("type", 0)).setup().get();
		RecyclerView recycler = red.findViewById(R.id.foodl_recycler);
		// 14 is the full first page (see the previous test), so the next pull asks for page two.
		TestServer.waitFor(() -> recycler.getAdapter().getItemCount() == 14);
		// Signed in on another phone, this one's token is refused; then signed in here again.
		me.token = "other-phone-token";
		// The server no longer accepts the stored wallet-token, so this page request is refused.
		pullUp(recycler, red.findViewById(R.id.foodl_smart));
		TestServer.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		me.token = "wallet-token-2";
		SharedpUtil.putString(KeyBean.token, me.token);
		// With the new token stored where the app reads it, the same pull must load page two. The
		// count reaches 17 only if the refused page was not counted as loaded.
		pullUp(recycler, red.findViewById(R.id.foodl_smart));
		TestServer.waitFor(() -> recycler.getAdapter().getItemCount() == 17);
	}

	/** Scrolls the list to its end and pulls it up, as a user loads the next page. */
	private static void pullUp(RecyclerView recycler, View smart) {
		// 100000 pixels is far past the end, so the last row is on screen for the pull.
		recycler.scrollBy(0, 100000);
		for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 380}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
			smart.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
		}
	}

	@Test
	public void claimingAScoreRedPacketMovesScoreIntoTheRedPacketBalance() {
		me.score = 650;
		ScoreActivity activity = Robolectric.setupActivity(ScoreActivity.class);
		RecyclerView recycler = activity.findViewById(R.id.score_recycler);
		// The rows checked are the 500-point offer at 1 and the 1000-point offer at 2.
		TestServer.waitFor(() -> recycler.getAdapter().getItemCount() == 3);
		assertEquals("积分：650", shown(activity, R.id.score_score));
		assertEquals("最高12元现金！", shown(activity, R.id.score_more));
		assertEquals("500积分红包", text(recycler, 1, R.id.score_num));
		// 1000 is more than the score: not claimable, and a click sends nothing.
		assertEquals("未领取", text(recycler, 2, R.id.score_get));

		recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.score_get).performClick();
		// 650 - 500 = 150 points left once the claim is answered.
		TestServer.waitFor(() -> "积分：150".equals(shown(activity, R.id.score_score)));
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已领取", text(recycler, 1, R.id.score_get));
		// red_balance started at 0, so 6.0 is exactly what the 500-point packet pays.
		assertEquals(6.0, me.red_balance, 0);
		assertEquals(150.0, me.score, 0);

		activity.findViewById(R.id.titlebar_right).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MingXiActivity.class.getName(), next.getComponent().getClassName());
		// type 2 opens the score records, titled 积分明细 in the paging test.
		assertEquals(2, next.getIntExtra("type", 0));
	}

	@Test
	public void invitedUsersAreListedWithTheirCount() {
		for (String name : new String[]{"甲", "乙"}) {
			User invited = new User();
			invited.id = server.store.nextId();
			invited.nickname = name;
			invited.inviter_id = me.id;
			server.store.users.add(invited);
		}
		// A user with no inviter, who must not be counted.
		User other = new User();
		other.id = server.store.nextId();
		server.store.users.add(other);

		VipActivity activity = Robolectric.setupActivity(VipActivity.class);
		RecyclerView recycler = activity.findViewById(R.id.foodl_recycler);
		TestServer.waitFor(() -> recycler.getAdapter().getItemCount() > 0);
		assertEquals("当前会员个数：2", shown(activity, R.id.vip_count));
		// 乙, added second, is listed first.
		assertEquals("乙", text(recycler, 0, R.id.vip_name));
	}
}
