/*
 * Drives MainActivity's tabs and ShoppDetailActivity under Robolectric against an in-process
 * ApiServer. The tests seed that server's store and then read it back to check what the app wrote.
 * setUp registers one user, stores that user's token and id in SharedpUtil with the logged-in flag
 * set, and fakes a GPS fix with a matching geocoder address so the location-based lists can load;
 * tearDown stops the server. Each test seeds posts or shops, opens a tab by clicking its menu item
 * through start(), and then polls with TestServer.waitFor, because answers arrive off the UI
 * thread. The click, drag and first helpers run or idle the main looper after acting, so posted UI
 * work has finished before the next assertion.
 */
package com.eldero.youyu;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.LocalGeocoder;
import com.eldero.stub.ApiServer;
import com.eldero.stub.User;
import com.eldero.youyu.activities.AboutActivity;
import com.eldero.youyu.activities.FanKuiActivity;
import com.eldero.youyu.activities.LoginActivity;
import com.eldero.youyu.activities.MainActivity;
import com.eldero.youyu.activities.MessageActivity;
import com.eldero.youyu.activities.MoneyActivity;
import com.eldero.youyu.activities.NearbyAddActivity;
import com.eldero.youyu.activities.ScoreActivity;
import com.eldero.youyu.activities.SellerActivity;
import com.eldero.youyu.activities.SetActivity;
import com.eldero.youyu.activities.UpdateActivity;
import com.eldero.youyu.activities.YongActivity;
import com.eldero.youyu.activity.MkqDetailActivity;
import com.eldero.youyu.activity.MyCollectionActivity;
import com.eldero.youyu.activity.MyRizhiActivity;
import com.eldero.youyu.activity.OrderTwoActivity;
import com.eldero.youyu.activity.SendMkqNewActivity;
import com.eldero.youyu.activity.ShoppDetailActivity;
import com.eldero.youyu.activity.WebViewActivity;
import com.eldero.youyu.activity.fragment.MainShopFragment;
import com.eldero.youyu.activity.fragment.MainUserFragment;
import com.eldero.youyu.activity.fragment.ShoppRightFragment;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's posts, nearby, ranking and "me" tabs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * Started fresh for each test; tests read and edit its store's JSON directly, both to seed
	 * data and to check what the app sent.
	 */
	private ApiServer server;
	/**
	 * The logged-in user; the server updates this same object, so a test can assert on fields such
	 * as score after a request.
	 */
	private User me;

	/**
	 * The token and id written to SharedpUtil must match me, or the app's requests would not
	 * resolve to this user. Without KeyBean.ls set to true, the plus button and the me tab open
	 * LoginActivity instead, as plusOpensTheLoginWhenLoggedOut checks.
	 */
	@Before
	public void setUp() {
		server = TestServer.start();
		me = new User();
		me.id = server.store.nextId();
		me.token = "tabs-token";
		me.nickname = "小美";
		// These values surface on the me tab: score 120 shows as "120", red_balance 8.5 as "8.50"
		// and reward 3 as "3.00"; signing in raises the score to 130.
		me.score = 120;
		me.red_balance = 8.5;
		me.reward = 3;
		server.store.users.add(me);
		SharedpUtil.putString(KeyBean.token, me.token);
		SharedpUtil.putString(KeyBean.id, String.valueOf(me.id));
		SharedpUtil.putBoolean(KeyBean.ls, true);
		KeyBean.lo = true;
		// The device stands at the tea house (shop 2), 1.5 km west of the noodle shop (shop 1).
		standAt(30.2631, 120.1481, "北山街");
	}

	@After
	public void tearDown() {
		TestServer.stop(server);
	}

	/**
	 * Sets two things to the same place: the LocationManager's last GPS fix and the geocoder's
	 * reverse-lookup answer. The app therefore agrees with itself whether it reads raw coordinates
	 * or a geocoded address.
	 */
	private static void standAt(double lat, double lng, String name) {
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// The GPS provider is enabled before the fix is stored, so the fix is reported for an
		// enabled provider.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address place = new Address(Locale.CHINA);
		place.setFeatureName(name);
		place.setLocality("杭州市");
		place.setSubLocality("西湖区");
		place.setAddressLine(0, "杭州市西湖区" + name);
		place.setLatitude(lat);
		place.setLongitude(lng);
		android.os.Bundle codes = new android.os.Bundle();
		codes.putString("adcode", "330106");
		codes.putString("citycode", "0571");
		place.setExtras(codes);
		// After this, every reverse lookup answers this one address, whatever coordinates it is
		// asked about.
		shadowOf(LocalGeocoder.of(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(place));
	}

	/**
	 * Builds a post in the JSON shape the server keeps, appends it to the store's "posts" array
	 * and returns that same object. Tests can then change fields such as click_num, or later read
	 * what the server wrote into it, such as view counts and comments. The owner is always me.
	 */
	private JsonObject post(String id, int shop, String content, String time) {
		JsonObject post = new JsonObject();
		post.addProperty("id", id);
		post.addProperty("user_id", String.valueOf(me.id));
		post.addProperty("create_time", time);
		post.addProperty("click_num", 0);
		post.add("commentlist", new JsonArray());
		post.addProperty("content", content);
		post.addProperty("shop_id", shop);
		// Shop 1 gets the noodle shop's name and coordinates; every other shop number gets the tea
		// house's.
		post.addProperty("shop_name", shop == 1 ? "老街面馆" : "西湖茶餐厅");
		post.addProperty("class_id", "1");
		post.addProperty("lat", shop == 1 ? "30.259" : "30.263");
		post.addProperty("lng", shop == 1 ? "120.164" : "120.148");
		post.addProperty("city", "杭州市");
		post.addProperty("status", 2);
		post.add("shop_pic", new JsonArray());
		// The "posts" array is created lazily on the first call, so a test that seeds nothing
		// leaves the store without it.
		if (!server.store.data.has("posts")) {
			server.store.data.add("posts", new JsonArray());
		}
		server.store.data.getAsJsonArray("posts").add(post);
		return post;
	}

	/**
	 * Also runs delayed UI tasks, so handlers that the click posts, including timed ones, finish
	 * before the caller asserts.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next started intent from the shadow's queue, so consecutive calls see consecutive
	 * starts; answers null when nothing was started.
	 */
	private static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Sends a synthetic vertical gesture at x = 100: a down at fromY, ten evenly spaced moves 10
	 * ms apart, and an up 200 ms after the down. For example, fromY 400 and toY 100 moves through
	 * 370, 340, … to 100. An upward drag at the list's end is what the paging tests use to load
	 * the next page.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
		ShadowLooper.idleMainLooper();
	}

	/** The content of the list's first row, the list scrolled to the top. */
	private static String first(RecyclerView list) {
		// Scrolling to the top makes sure position 0 is laid out; if it still has no holder, the
		// method answers null, so waitFor keeps polling instead of failing.
		list.scrollToPosition(0);
		ShadowLooper.idleMainLooper();
		RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
		return row == null ? null : text(row.itemView, R.id.tv_content);
	}

	/** The view of the first fragment of the class that the activity holds, once it has one. */
	private static View fragment(android.support.v4.app.FragmentActivity main, Class<?> type) {
		for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment) && fragment.getView() != null) {
				return fragment.getView();
			}
		}
		return null;
	}

	/**
	 * setup() runs create, start, resume and visible; clicking the bottom menu item then switches
	 * to the wanted tab.
	 */
	private MainActivity start(int tab) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, tab);
		return main;
	}

	@Test
	public void postsFeedListsNewestFirstLoadsMoreAndTakesANewPost() {
		for (int i = 1; i <= 11; i++) {
			// For i = 1 the post goes to shop 2 (1 + 1 % 2 = 2), and for i = 2 to shop 1, so the
			// posts alternate between shops. Their times increase with i, so "动态11" is the newest.
			post(String.valueOf(100 + i), 1 + i % 2, "动态" + i, String.format("2026-12-%02d 10:00:00", i));
		}
		MainActivity main = start(R.id.memu_ll2);
		RecyclerView list = main.findViewById(R.id.recycleView);
		// The first page holds 10 of the 11 posts.
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
		assertEquals("动态11", text(list.getChildAt(0), R.id.tv_content));

		list.scrollToPosition(9);
		ShadowLooper.idleMainLooper();
		// Scrolled to the last row, an upward pull on the refresh layout asks for page two, which
		// holds the eleventh post.
		drag(main.findViewById(R.id.refreshLayout), 400, 100);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 11);

		// Clearing first ensures that the intent read next comes from the plus button and not from
		// the activity's startup.
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.main_jia);
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(SendMkqNewActivity.class.getName(), send.getComponent().getClassName());
		// The new post is stored before the result comes back, so the reload that the result
		// triggers can find it.
		post("200", 2, "刚发的动态", "2026-12-20 10:00:00");
		shadowOf(main).receiveResult(send, Activity.RESULT_OK, null);
		// The count falls back to 10 because an OK result reloads from the first page instead of
		// appending, and the newest post now leads the list.
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10 && "刚发的动态".equals(first(list)));
	}

	@Test
	public void aTappedPostCountsTheViewAndOpensItsDetail() {
		JsonObject post = post("301", 1, "面条很筋道", "2026-12-01 10:00:00");
		MainActivity main = start(R.id.memu_ll2);
		RecyclerView list = main.findViewById(R.id.recycleView);
		TestServer.waitFor(() -> list.getChildCount() == 1);
		shadowOf(main).clearNextStartedActivities();
		list.getChildAt(0).performClick();
		// The view count is written by the server on its own thread, so the test polls the stored
		// post until it reads 1.
		TestServer.waitFor(() -> post.get("click_num").getAsInt() == 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MkqDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("301", detail.getStringExtra("mkq_id"));
	}

	@Test
	public void collectingAndUncollectingAPostChangesTheServersRecord() {
		post("401", 1, "收藏我", "2026-12-01 10:00:00");
		MainActivity main = start(R.id.memu_ll2);
		RecyclerView list = main.findViewById(R.id.recycleView);
		TestServer.waitFor(() -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.rlt_collect).performClick();
		TestServer.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.data.getAsJsonArray("beaut_collects").size());
		list.getChildAt(0).findViewById(R.id.rlt_collect).performClick();
		TestServer.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.store.data.getAsJsonArray("beaut_collects").size());
	}

	@Test
	public void feedSortsByViewsKeepsThePostsWithinTheDistanceAndHidesAClearedShop() {
		// Views: 601 has 7, 602 has 0, 603 has 2. Ordered newest first, 603 leads the list.
		post("601", 1, "面馆的", "2026-12-01 10:00:00").addProperty("click_num", 7);
		post("602", 2, "茶馆的", "2026-12-02 10:00:00");
		post("603", 1, "面馆又一条", "2026-12-03 10:00:00").addProperty("click_num", 2);
		MainActivity main = start(R.id.memu_ll2);
		RecyclerView list = main.findViewById(R.id.recycleView);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
		assertEquals("面馆又一条", first(list));

		click(main, R.id.llt_hit);
		// The sort choices open in a popup window; item 1 of its list is taken, after which the
		// most-viewed post, 601, leads and the label reads "从高到低".
		View popup = SellersPostsTest.topWindow();
		android.widget.ListView choices = popup.findViewById(R.id.lv_all);
		choices.performItemClick(null, 1, 0);
		TestServer.waitFor(() -> "面馆的".equals(first(list)));
		assertEquals("从高到低", text(main, R.id.tv_hit));

		// Within 1 km of the tea house only its own post stays.
		click(main, R.id.llt_distance);
		((android.widget.ListView) SellersPostsTest.topWindow().findViewById(R.id.lv_all)).performItemClick(null, 1, 0);
		// The device sits at the tea house and the noodle shop is about 1.5 km away, so the 1 km
		// choice leaves only post 602.
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 && "茶馆的".equals(first(list)));
		assertEquals("1KM", text(main, R.id.tv_distance));

		// The row's delete button asks for confirmation in a dialog; confirming leaves the list
		// empty and shows the empty view.
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlt_delete).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.update_yes).performClick();
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty).getVisibility());
	}

	@Test
	public void aRedPacketReceivedIsShownOnceAtStart() {
		// Credits a red packet of 6.6 to me, which the main screen shows in a dialog when it
		// starts.
		com.eldero.stub.WalletApi.credit(me, "red", "榜单奖励", 6.6, null);
		MainActivity main = start(R.id.memu_ll1);
		TestServer.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_money) != null);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("6.6", ((TextView) dialog.findViewById(R.id.tv_money)).getText().toString());
		shadowOf(main).clearNextStartedActivities();
		dialog.findViewById(R.id.llt_hongbao).performClick();
		Intent records = shadowOf(main).getNextStartedActivity();
		assertEquals(com.eldero.youyu.activities.MingXiActivity.class.getName(), records.getComponent().getClassName());
		// The records screen opens with type 1.
		assertEquals(1, records.getIntExtra("type", 0));

		// Resetting the dialog shadow makes sure that any dialog found after the second start was
		// created by that start.
		org.robolectric.shadows.ShadowDialog.reset();
		MainActivity again = start(R.id.memu_ll1);
		// Waiting for the nickname to reach the preferences shows that the second start's user
		// answer has arrived. Without this wait, the "no dialog" check could pass only because
		// nothing had loaded yet.
		TestServer.waitFor(() -> "小美".equals(SharedpUtil.getString(KeyBean.nickname, "")));
		ShadowLooper.idleMainLooper();
		android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Either there is no dialog at all, or the dialog shown is not the money one.
		assertTrue(shown == null || shown.findViewById(R.id.tv_money) == null);
	}

	@Test
	public void aCommentTypedUnderAShopsPostIsStoredAndShows() {
		JsonObject post = post("701", 1, "面条很筋道", "2026-12-01 10:00:00");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ShoppDetailActivity.class)
				.putExtra("id", "1").putExtra("title", "老街面馆").putExtra("zhe", "").putExtra("city", "杭州市");
		ShoppDetailActivity shop;
		// The server holds its answers until the first frame has made the pager's pages, as a network would.
		synchronized (server.store) {
			// Creating the activity and running its UI tasks while holding the store's lock lets
			// the pager's pages exist before the first answer can be delivered.
			shop = Robolectric.buildActivity(ShoppDetailActivity.class, open).setup().get();
			ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		}
		// The post list lives in the shop screen's ShoppRightFragment, which exists by now because
		// its page was created during setup.
		RecyclerView list = fragment(shop, ShoppRightFragment.class).findViewById(R.id.recycleView);
		TestServer.waitFor(() -> list.getChildCount() == 1);
		// The comment button opens an input in a popup window; the editor action SEND submits what
		// was typed.
		list.getChildAt(0).findViewById(R.id.rlt_liuyan).performClick();
		android.widget.EditText input = SellersPostsTest.topWindow().findViewById(R.id.tv_choose_photo);
		input.setText("想去");
		input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		// The server appends the comment to the post's "commentlist", with its text stored under
		// "beautcontent".
		TestServer.waitFor(() -> post.getAsJsonArray("commentlist").size() == 1);
		assertEquals("想去", post.getAsJsonArray("commentlist").get(0).getAsJsonObject().get("beautcontent").getAsString());
		// After the comment is stored, the row rebinds and its nested ListView gets an adapter
		// holding that one comment.
		TestServer.waitFor(() -> list.getChildCount() == 1
				&& ((android.widget.ListView) list.getChildAt(0).findViewById(R.id.myListView)).getAdapter() != null);
		assertEquals(1, ((android.widget.ListView) list.getChildAt(0).findViewById(R.id.myListView)).getAdapter().getCount());
	}

	@Test
	public void plusOpensTheLoginWhenLoggedOut() {
		SharedpUtil.putBoolean(KeyBean.ls, false);
		MainActivity main = start(R.id.memu_ll2);
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.main_jia);
		assertEquals(LoginActivity.class.getName(), started(main));
	}

	@Test
	public void nearbyListsShopsNearestFirstAndReloadsForThePlacePickedAndTheClass() {
		MainActivity main = start(R.id.memu_ll3);
		RecyclerView list = main.findViewById(R.id.nearby_recycler);
		// The store starts with four shops; since the device is at the tea house, the tea house
		// sorts first.
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 0);
		assertEquals("西湖茶餐厅", text(list.getChildAt(0), R.id.shop_name));

		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.nearby_title);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(NearbyAddActivity.class.getName(), pick.getComponent().getClassName());
		// 1236 is the result code that NearbyAddActivity's answer carries; the extras place the
		// user by the noodle shop.
		shadowOf(main).receiveResult(pick, 1236, new Intent().putExtra("lat", "30.2591").putExtra("lng", "120.1641")
				.putExtra("city", "杭州市").putExtra("title", "湖滨路"));
		// The picked place's title replaces the header text, and the list reloads around the new
		// coordinates, putting the noodle shop first.
		assertEquals("湖滨路", text(main.findViewById(R.id.main_3ll), R.id.nearby_title));
		TestServer.waitFor(() -> list.getChildCount() > 0 && "老街面馆".equals(text(list.getChildAt(0), R.id.shop_name)));

		android.widget.GridView classes = main.findViewById(R.id.nearby_grid);
		// Five class entries are expected; picking the one at index 2 leaves a single shop.
		TestServer.waitFor(() -> classes.getAdapter().getCount() == 5);
		classes.performItemClick(null, 2, 0);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
		assertEquals("湖畔咖啡馆", text(list.getChildAt(0), R.id.shop_name));
	}

	@Test
	public void nearbyClassPickedAfterMorePagesListsItsShopsFromTheFirstPage() {
		// Eight copies of the second shop, with ids 70 to 77, bring the total to 12 shops: ten on
		// page one and two on page two.
		JsonArray shops = server.store.data.getAsJsonArray("shops");
		for (int i = 0; i < 8; i++) {
			JsonObject copy = shops.get(1).getAsJsonObject().deepCopy();
			copy.addProperty("id", String.valueOf(70 + i));
			shops.add(copy);
		}
		MainActivity main = start(R.id.memu_ll3);
		RecyclerView list = main.findViewById(R.id.nearby_recycler);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
		list.scrollToPosition(9);
		ShadowLooper.idleMainLooper();
		// Pulling up after scrolling to the tenth row loads the second page, bringing the count to
		// 12.
		drag(main.findViewById(R.id.nearby_smart), 400, 100);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 12);

		android.widget.GridView classes = main.findViewById(R.id.nearby_grid);
		// Picking a class after paging must query from page one; the single matching shop proves
		// the earlier page number was not reused.
		classes.performItemClick(null, 2, 0);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("湖畔咖啡馆", text(list.getChildAt(0), R.id.shop_name));
	}

	@Test
	public void meTabShowsTheProfileAndEachEntryOpensItsScreen() {
		MainActivity main = start(R.id.memu_ll4);
		// The profile name arriving shows that the user info has loaded, so the numbers below are
		// the server's.
		TestServer.waitFor(() -> "小美".equals(text(main, R.id.me_realname)));
		assertEquals("8.50", text(main, R.id.me_red));
		assertEquals("3.00", text(main, R.id.me_yong));
		assertEquals("120", text(main, R.id.me_socre));
		assertEquals("成为代言人", text(main, R.id.me_type));

		// Each pair is an entry view and the screen it opens; both me_headpic and me_set open
		// SetActivity.
		Object[][] entries = {{R.id.me_message, MessageActivity.class}, {R.id.me_headpic, SetActivity.class},
				{R.id.me_yongpacth, YongActivity.class}, {R.id.me_redpacth, MoneyActivity.class},
				{R.id.me_socrell, ScoreActivity.class}, {R.id.me_collect, MyCollectionActivity.class},
				{R.id.me_order, OrderTwoActivity.class}, {R.id.me_rizhi, MyRizhiActivity.class},
				{R.id.me_seller, SellerActivity.class}, {R.id.me_set, SetActivity.class},
				{R.id.me_about, AboutActivity.class}, {R.id.me_review, FanKuiActivity.class},
				{R.id.me_update, UpdateActivity.class}};
		// Clearing drops the startup intents, and since started() pops one intent per call, each
		// check sees only the start caused by its own click.
		shadowOf(main).clearNextStartedActivities();
		for (Object[] entry : entries) {
			click(main, (Integer) entry[0]);
			assertEquals(((Class<?>) entry[1]).getName(), started(main));
		}
	}

	/**
	 * Searches the window's decor view, so it finds views in whichever tab is showing.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	@Test
	public void signingInAddsScoreOnceADay() {
		MainActivity main = start(R.id.memu_ll4);
		// The sign-in button appears only after the user info has loaded.
		TestServer.waitFor(() -> main.findViewById(R.id.me_signin).getVisibility() == View.VISIBLE);
		click(main, R.id.me_signin);
		// One sign-in adds 10 points: 120 becomes 130.
		TestServer.waitFor(() -> "130".equals(text(main, R.id.me_socre)));
		assertEquals("签到成功，获得10积分", ShadowToast.getTextOfLatestToast());
		click(main, R.id.me_signin);
		TestServer.waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
		// The second tap is refused, and the server-side score stays exactly 130.
		assertEquals(130, me.score, 0);
	}

	@Test
	public void clearingTheCacheEmptiesItsFolders() throws IOException {
		// Two 20 000-byte files, one in the internal cache and one in the external cache, give the
		// size label something to count.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
		File external = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "big.jpg");
		for (File file : new File[]{cached, external}) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(new byte[20000]);
			}
		}
		MainActivity main = start(R.id.memu_ll4);
		// Before clearing, the label is a number with an optional K, M or G unit followed by B.
		assertTrue(text(main, R.id.me_clear).matches("[0-9.]+[KMG]?B"));
		// Clearing deletes both files, and the label then reads "0KB".
		click(main, R.id.me_clearll);
		assertFalse(cached.exists());
		assertFalse(external.exists());
		assertEquals("0KB", text(main, R.id.me_clear));
		assertEquals("已清理到最低", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggingOutAfterConfirmingClearsTheUser() {
		MainActivity main = start(R.id.memu_ll4);
		click(main, R.id.me_logout);
		PopupUtil.getPopup().getContentView().findViewById(R.id.popup_tuichu).performClick();
		// The defaults true and "x" make these asserts fail unless logout really wrote false and
		// an empty token.
		assertFalse(SharedpUtil.getBoolean(KeyBean.ls, true));
		assertEquals("", SharedpUtil.getString(KeyBean.token, "x"));
		// Logging out moves back to the first tab and hides the me tab; tapping me afterwards
		// opens the login screen.
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_1ll).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_4ll).getVisibility());
		shadowOf(main).clearNextStartedActivities();
		click(main, R.id.memu_ll4);
		assertEquals(LoginActivity.class.getName(), started(main));
	}

	@Test
	public void rankingsListWritersAndShopsByViewsWithTheUsersOwnRank() {
		// A second user with no token, who will own the more-viewed post.
		User other = new User();
		other.id = server.store.nextId();
		other.nickname = "阿强";
		server.store.users.add(other);
		post("501", 1, "我的", "2026-12-01 10:00:00").addProperty("click_num", 5);
		post("502", 2, "他的", "2026-12-02 10:00:00").addProperty("click_num", 9);
		// post() always sets the owner to me, so the second post is reassigned afterwards.
		server.store.data.getAsJsonArray("posts").get(1).getAsJsonObject().addProperty("user_id", String.valueOf(other.id));
		// Stores the same city the posts carry as the location city.
		SharedpUtil.putString(KeyBean.locationCity, "杭州市");
		// The user keeps the tea house.
		server.store.data.getAsJsonArray("shops").get(1).getAsJsonObject().addProperty("user_id", me.id);

		MainActivity main = start(R.id.memu_ll5);
		ViewPager pager = main.findViewById(R.id.viewPager);
		// The users' ranking fragment is created asynchronously, so the test waits for its view
		// before reading it.
		TestServer.waitFor(() -> fragment(main, MainUserFragment.class) != null);
		View users = fragment(main, MainUserFragment.class);
		RecyclerView userList = users.findViewById(R.id.recycleView);
		TestServer.waitFor(() -> userList.getAdapter().getItemCount() == 3);
		// Me, with 5 views against the other user's 9, is shown as second, along with my own view
		// count.
		assertEquals("排名2", text(users, R.id.tv_number_index));
		assertEquals("点击量：5", text(users, R.id.tv_hit));
		assertEquals("阿强", text(userList.getChildAt(1), R.id.tv_name));
		assertEquals(View.GONE, users.findViewById(R.id.tv_empty).getVisibility());

		// Paging to the second page brings up the shop ranking fragment.
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		View shops = fragment(main, MainShopFragment.class);
		RecyclerView shopList = shops.findViewById(R.id.recycleView);
		// The tea house leads with its post's 9 views.
		TestServer.waitFor(() -> shopList.getAdapter().getItemCount() == 2 && shopList.getChildCount() > 0);
		assertEquals("西湖茶餐厅", text(shopList.getChildAt(0), R.id.tv_name));
		assertEquals("9", text(shopList.getChildAt(0), R.id.tv_number_index));
		// This list holds the shops owned by me: one entry, the tea house ranked first. It is
		// built through the adapter's getView because the list is not laid out.
		android.widget.ListView own = shops.findViewById(R.id.listView);
		assertEquals(1, own.getAdapter().getCount());
		View mine = own.getAdapter().getView(0, null, own);
		assertEquals("西湖茶餐厅", text(mine, R.id.tv_selfname));
		assertEquals("排名1", text(mine, R.id.tv_number_index));

		// The rules link opens WebViewActivity.
		users.findViewById(R.id.tv_guize).performClick();
		assertEquals(WebViewActivity.class.getName(), started(main));
	}
}
