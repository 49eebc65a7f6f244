/*
 * Robolectric tests that drive the shop, dish, review, favourite and red-packet screens against an
 * in-process ApiServer, whose JSON store each test seeds or reads directly. setUp starts the
 * server, registers a user and puts that user's token, a logged-in flag and a fixed location into
 * SharedpUtil, so every screen sends the same token from the same place. Each test builds
 * activities, waits with TestServer.waitFor for asynchronous answers to reach the views, and
 * clicks views. It then checks toasts, dialogs, popup windows, started intents, server.store.data
 * and me.red_balance. Private helpers simulate finger pulls, map drags and marker taps, and read
 * texts from list rows.
 */
package com.eldero.youyu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.eldero.stub.ApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eldero.stub.User;
import com.eldero.youyu.activities.BuyActivity;
import com.eldero.youyu.activities.FoodDActivity;
import com.eldero.youyu.activities.MoneyActivity;
import com.eldero.youyu.activities.MyAddShopActivity;
import com.eldero.youyu.activities.NearbyRedActivity;
import com.eldero.youyu.activities.ShopDActivity;
import com.eldero.youyu.activities.ShopMapActivity;
import com.eldero.youyu.activities.RedListActivity;
import com.eldero.youyu.activities.RedListNewActivity;
import com.eldero.youyu.activities.ReviewListActivity;
import com.eldero.youyu.activity.NearByRedNewActivity;
import com.eldero.youyu.activity.ShoppDetailActivity;
import com.eldero.youyu.activity.fragment.ShoppRightFragment;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.cs.smart.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop details, favourites, reviews, dishes and red packets against the stand-in server, logged in. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
	/**
	 * Made fresh in setUp and stopped in tearDown, so each test starts from the server's seeded
	 * data and its own changes to that data do not carry into the next test.
	 */
	private ApiServer server;
	/**
	 * The logged-in user; tests read red_balance on this object directly to see what a grab
	 * credited.
	 */
	private User me;

	@Before
	public void setUp() {
		server = TestServer.start();
		me = new User();
		// Taking the id from the store's counter keeps it apart from the seeded users; tests reuse
		// it as user_id in the favourites and grabs they seed.
		me.id = server.store.nextId();
		me.token = "shops-token";
		// The user is added to the store so the server can resolve the token sent by the screens
		// to this user.
		server.store.users.add(me);
		// The token and the logged-in flag go into the same preferences the screens read, so
		// requests from every screen carry this token.
		SharedpUtil.putString(KeyBean.token, me.token);
		SharedpUtil.putBoolean(KeyBean.ls, true);
		// Beside the tea house on the West Lake; the noodle shop is 1.6 km away.
		SharedpUtil.putString(KeyBean.locationLat, "30.2631");
		// Stored as strings; the 3 km filters and the nearest-first orders asserted below are
		// measured from this point.
		SharedpUtil.putString(KeyBean.locationLng, "120.1481");
		SharedpUtil.putString(KeyBean.locationCity, "杭州市");
	}

	@After
	public void tearDown() {
		TestServer.stop(server);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(RecyclerView recycler, int position) {
		return recycler.findViewHolderForAdapterPosition(position).itemView;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void shopRedPacketTakesThePasswordCreditsTheBalanceOnceAndASecondGrabIsRefused() {
		Intent intent = new Intent().putExtra("title", "到店红包").putExtra("type", "2");
		RedListActivity list = Robolectric.buildActivity(RedListActivity.class, intent).setup().get();
		RedListActivity stale = Robolectric.buildActivity(RedListActivity.class, intent).setup().get();
		RecyclerView rows = list.findViewById(R.id.redl_recycler);
		RecyclerView staleRows = stale.findViewById(R.id.redl_recycler);
		// Both lists must have loaded before any grab, so the second screen still shows the packet
		// as available.
		TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 2 && staleRows.getAdapter().getItemCount() == 2);
		// Within 3 km, nearest first: the noodle shop's packet, then the hot pot's.
		assertEquals("老街面馆", text(row(rows, 0), R.id.red_name));
		assertEquals("断桥火锅", text(row(rows, 1), R.id.red_name));
		// The description reads grabbed/total, so 0/10 before the grab and 1/10 after it.
		assertEquals("0/10", text(row(rows, 0), R.id.red_des));

		// Tapping a shop packet opens a popup that asks for the in-store password instead of
		// grabbing at once.
		row(rows, 0).findViewById(R.id.red_type).performClick();
		View ask = popup().getContentView();
		// With the password field empty, the screen answers with a toast and no grab is made.
		ask.findViewById(R.id.shop_getred).performClick();
		assertEquals("请输入到店口令", ShadowToast.getTextOfLatestToast());
		((TextView) ask.findViewById(R.id.shop_pass)).setText("8888");
		ask.findViewById(R.id.shop_getred).performClick();
		TestServer.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
		Dialog result = ShadowDialog.getLatestDialog();
		// The amount the server credited; it must be above 0 and at most 20.
		double price = me.red_balance;
		assertTrue(price > 0 && price <= 20);
		// The result dialog shows the amount with two decimals, so a grab of 3.5 reads 3.50
		// followed by the cash-packet text.
		assertEquals(String.format("%.2f元现金红包", price), text(result.getWindow().getDecorView(), R.id.red_submit));
		// The row itself switches to the taken label and is disabled once the list reloads.
		TestServer.waitFor(() -> " 已领取 ".equals(text(row(rows, 0), R.id.red_type)));
		assertFalse(row(rows, 0).findViewById(R.id.red_type).isEnabled());
		assertEquals("1/10", text(row(rows, 0), R.id.red_des));

		MoneyActivity money = Robolectric.setupActivity(MoneyActivity.class);
		TestServer.waitFor(() -> text(money.getWindow().getDecorView(), R.id.red_text).length() > 0);
		// The wallet screen shows the same balance with the currency sign and two decimals.
		assertEquals(String.format("￥%.2f", price), text(money.getWindow().getDecorView(), R.id.red_text));

		// The other screen still offers it: the server refuses the second grab with its message.
		row(staleRows, 0).findViewById(R.id.red_type).performClick();
		View again = popup().getContentView();
		((TextView) again.findViewById(R.id.shop_pass)).setText("8888");
		again.findViewById(R.id.shop_getred).performClick();
		TestServer.waitFor(() -> "您已领取过该红包".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("很遗憾", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.red_des));
		// A delta of 0 means the refused grab credited nothing at all.
		assertEquals(price, me.red_balance, 0);
	}
	@Test
	public void shopDetailShowsTheShopAndItsButtonsFavouriteCallMapBuyAndShare() {
		// The zhe extra passed here is 100; the buy intent below carries 88, so that value comes
		// from the server's shop data and not from this extra.
		ShopDActivity shop = Robolectric.buildActivity(ShopDActivity.class, new Intent()
				.putExtra("id", "1").putExtra("title", "老街面馆").putExtra("zhe", "100")).setup().get();
		View root = shop.getWindow().getDecorView();
		TestServer.waitFor(() -> text(root, R.id.shopd_name).length() > 0);
		assertEquals("老街面馆", text(root, R.id.shopd_name));
		assertEquals("4.5分", text(root, R.id.shopd_store));
		assertEquals("湖滨路12号", text(root, R.id.shopd_address));
		assertEquals("片儿川", text(root, R.id.shopd_food1n));
		assertEquals("30人推荐", text(root, R.id.shopd_food1p));
		assertEquals("阿杰", text(root, R.id.review_name1));
		assertEquals("葱油拌面 小笼包", text(root, R.id.review_names1));
		// Opening the detail is counted on the first shop in the store; the test reads the count
		// straight from the JSON.
		assertEquals(301, shop(0).get("click_num").getAsInt());

		// Favourite: added, listed among the user's shops, then removed.
		shop.findViewById(R.id.titlebar_righti).performClick();
		TestServer.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		MyAddShopActivity mine = Robolectric.setupActivity(MyAddShopActivity.class);
		RecyclerView favourites = mine.findViewById(R.id.shopl_recycler);
		TestServer.waitFor(() -> favourites.getAdapter().getItemCount() == 1);
		assertEquals("老街面馆", text(row(favourites, 0), R.id.shop_name));
		// Waits until the reloaded screen shows the favourite icon, so the next click removes the
		// favourite instead of racing the reload.
		TestServer.waitFor(() -> favourite(shop));
		shop.findViewById(R.id.titlebar_righti).performClick();
		TestServer.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		// Removal is checked in the store itself and not only by the toast.
		TestServer.waitFor(() -> server.store.data.getAsJsonArray("favourites").size() == 0);

		shop.findViewById(R.id.shopd_call).performClick();
		// The call button asks for confirmation in a popup that shows the shop's phone number.
		assertEquals("13800000001", text(popup().getContentView(), R.id.update_des));
		shop.findViewById(R.id.shopd_address).performClick();
		Intent map = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShopMapActivity.class.getName(), map.getComponent().getClassName());
		// The map screen gets the shop's coordinates as string extras.
		assertEquals("30.259", map.getStringExtra("lat"));
		shop.findViewById(R.id.shopd_buy).performClick();
		Intent buy = shadowOf(shop).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("88", buy.getStringExtra("zhe"));
		shop.findViewById(R.id.titlebar_rightt).performClick();
		// No sharing client is present under Robolectric, so the share target answers with a
		// toast.
		popup().getContentView().findViewById(R.id.share_weixin).performClick();
		assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
	}
	/** Pulls the refresh layout up from its bottom, as a finger asking for the next page. */
	private static void pullUp(View smart) {
		// Each pair is an action and a y coordinate: the finger goes down at 400 and moves up to
		// 50 at x 100, a drag toward the top that asks for the next page.
		for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 150},
				{MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}}) {
			// MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; both times
			// are 0 because only the movement matters.
			smart.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
		}
		// Runs the load-more work the layout posts when the finger lifts, so waiting on the page
		// can start at once.
		ShadowLooper.idleMainLooper();
	}

	private JsonObject shop(int index) {
		// Returns the live object in the server's store, so adding properties to it changes what
		// the server answers.
		return server.store.data.getAsJsonArray("shops").get(index).getAsJsonObject();
	}

	@Test
	public void reviewsOfAShopComePagedWithTheirPicturesAndThoseOfADishAlone() {
		// The second shop's comments get 11 copies of its first comment; with that seeded comment
		// the shop has 12 in all.
		JsonArray comments = shop(1).getAsJsonArray("comments");
		for (int i = 1; i <= 11; i++) {
			JsonObject comment = comments.get(0).getAsJsonObject().deepCopy();
			comment.addProperty("content", "第" + i + "条");
			// The minutes are zero-padded, so text order matches time order: 10:01 through 10:11.
			comment.addProperty("create_time", String.format("2026-12-06 10:%02d:00", i));
			comments.add(comment);
		}
		ReviewListActivity reviews = Robolectric.buildActivity(ReviewListActivity.class,
				new Intent().putExtra("shop_id", "2")).setup().get();
		ListView rows = reviews.findViewById(R.id.review_recycler);
		// The first page holds 10 rows, newest first, so the eleventh copy comes at the top.
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 10);
		assertEquals("第11条", text(item(rows, 0), R.id.review_content));
		// The last loaded row is selected first so that the pull-up counts as coming from the
		// bottom of the list.
		rows.setSelection(9);
		ShadowLooper.idleMainLooper();
		pullUp(reviews.findViewById(R.id.review_smart));
		// The second page brings the remaining 2: the first copy and the seeded comment, which is
		// the oldest and therefore last.
		TestServer.waitFor(() -> rows.getAdapter().getCount() == 12);
		View seeded = item(rows, 11);
		assertEquals("虾仁新鲜，环境好。", text(seeded, R.id.review_content));
		assertEquals("龙井虾仁", text(seeded, R.id.review_names));
		assertEquals(1, ((GridView) seeded.findViewById(R.id.review_photos)).getAdapter().getCount());

		ReviewListActivity dish = Robolectric.buildActivity(ReviewListActivity.class,
				new Intent().putExtra("shop_id", "1").putExtra("food_id", "103")).setup().get();
		ListView dishRows = dish.findViewById(R.id.review_recycler);
		TestServer.waitFor(() -> dishRows.getAdapter().getCount() == 1);
		assertEquals("阿杰", text(item(dishRows, 0), R.id.review_name));
	}

	private static View item(ListView list, int position) {
		// Builds a fresh row view from the adapter with no view to recycle, so rows that are not
		// laid out on screen can be read too.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void dishShowsItsShopAndReviewsAndOpensTheShopAndAllItsReviews() {
		FoodDActivity food = Robolectric.buildActivity(FoodDActivity.class, new Intent()
				.putExtra("shop_id", "1").putExtra("food_id", "102").putExtra("title", "片儿川")).setup().get();
		View root = food.getWindow().getDecorView();
		// The shop's name arrives in a separate answer from the dish title passed in the intent,
		// so the test waits for it.
		TestServer.waitFor(() -> text(root, R.id.foodd_name2).length() > 0);
		assertEquals("片儿川", text(root, R.id.foodd_name));
		assertEquals("30人推荐", text(root, R.id.foodd_people));
		assertEquals("老街面馆", text(root, R.id.foodd_name2));
		assertEquals("4.5分", text(root, R.id.foodd_store));
		assertEquals("小林", text(root, R.id.review_name1));
		// The dish has one review, so the second review block stays hidden.
		assertEquals(View.GONE, root.findViewById(R.id.review_ll2).getVisibility());

		food.findViewById(R.id.foodd_name2).performClick();
		Intent shop = shadowOf(food).getNextStartedActivity();
		assertEquals(ShopDActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("id"));
		// As with the shop screen, the discount comes from the server's shop data.
		assertEquals("88", shop.getStringExtra("zhe"));
		food.findViewById(R.id.foodd_reviewmore).performClick();
		Intent more = shadowOf(food).getNextStartedActivity();
		assertEquals(ReviewListActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("102", more.getStringExtra("food_id"));
	}

	@Test
	public void aDishPulledDownShowsItsReviewsOnce() {
		FoodDActivity food = Robolectric.buildActivity(FoodDActivity.class, new Intent()
				.putExtra("shop_id", "1").putExtra("food_id", "102").putExtra("title", "片儿川")).setup().get();
		View root = food.getWindow().getDecorView();
		TestServer.waitFor(() -> text(root, R.id.foodd_name2).length() > 0);
		SmartRefreshLayout smart = food.findViewById(R.id.foodd_smart);
		// The reverse of pullUp: the finger moves down from 50 to 400, which starts a refresh.
		for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 300},
				{MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			smart.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
		}
		// The layout must be refreshing right after the finger lifts, before any answer is
		// handled.
		assertTrue(smart.isRefreshing());
		TestServer.waitFor(() -> !smart.isRefreshing());
		// After the refresh the second review slot is still hidden, so the refreshed reviews do
		// not repeat the single review.
		assertEquals(View.GONE, root.findViewById(R.id.review_ll2).getVisibility());
	}

	@Test
	public void favouritesBackFromAShopShowEachShopOnce() {
		JsonArray shops = server.store.data.getAsJsonArray("shops");
		JsonArray favourites = new JsonArray();
		for (int i = 0; i < 11; i++) {
			JsonObject copy = shops.get(0).getAsJsonObject().deepCopy();
			// Ids 70 to 80 give 11 copies of the first shop, each one favourited by this user.
			copy.addProperty("id", String.valueOf(70 + i));
			shops.add(copy);
			JsonObject favourite = new JsonObject();
			favourite.addProperty("user_id", me.id);
			favourite.addProperty("shop_id", String.valueOf(70 + i));
			favourites.add(favourite);
		}
		// Replaces the store's favourites, so exactly these 11 exist: a first page of 10 and a
		// second page of 1.
		server.store.data.add("favourites", favourites);
		ActivityController<MyAddShopActivity> controller = Robolectric.buildActivity(MyAddShopActivity.class).setup();
		RecyclerView list = controller.get().findViewById(R.id.shopl_recycler);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
		// Scrolls far past the end so that the pull-up comes from the last row.
		list.scrollBy(0, 100000);
		pullUp(controller.get().findViewById(R.id.shopl_smart));
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 11);

		// Leaving the screen and coming back reloads the list from its first page.
		controller.pause().stop().restart().start().resume();
		// Waits for any change from 11 and then asserts 10; a reload appended to the old rows
		// would show 21 instead.
		TestServer.waitFor(() -> list.getAdapter().getItemCount() != 11);
		assertEquals(10, list.getAdapter().getItemCount());
	}

	@Test
	public void nearestRedPacketsComeByDistanceOverPagesOneRowAShopAndOpenTheShop() {
		JsonArray reds = server.store.data.getAsJsonArray("reds");
		for (int i = 0; i < 8; i++) {
			JsonObject red = reds.get(0).getAsJsonObject().deepCopy();
			// Ids 60 to 67 place eight more packets at shop 6; the list still shows one row for
			// each shop, however many packets it has.
			red.addProperty("id", "6" + i);
			red.addProperty("shop_id", "6");
			reds.add(red);
		}
		// The tea house's packet is taken already: it is left out.
		JsonObject taken = new JsonObject();
		taken.addProperty("user_id", me.id);
		taken.addProperty("price", 1);
		JsonArray grabs = new JsonArray();
		grabs.add(taken);
		// A grab by this user on the second packet makes the server leave that packet out of this
		// list.
		reds.get(1).getAsJsonObject().add("grabs", grabs);

		RedListNewActivity near = Robolectric.setupActivity(RedListNewActivity.class);
		RecyclerView rows = near.findViewById(R.id.recycleView);
		TestServer.waitFor(() -> rows.getAdapter() != null);
		// Idling lets the RecyclerView lay out its rows, so row() finds a view holder for each
		// position.
		ShadowLooper.idleMainLooper();
		assertEquals(4, rows.getAdapter().getItemCount());
		String[] names = {"老街面馆", "湖畔咖啡馆", "徐家汇甜品屋", "外滩烤肉"};
		for (int i = 0; i < names.length; i++) {
			// The rows are ordered by distance from the stored location, nearest first.
			assertEquals(names[i], text(row(rows, i), R.id.tv_shop_name));
		}
		row(rows, 1).performClick();
		Intent shop = shadowOf(near).getNextStartedActivity();
		assertEquals(ShoppDetailActivity.class.getName(), shop.getComponent().getClassName());
		// The second row is the lake-side cafe, so the detail opens with shop id 3.
		assertEquals("3", shop.getStringExtra("id"));
	}
	@Test
	public void secondShopDetailOffersItsRedPacketAndListsItsReviewsAndPosts() throws java.io.IOException {
		JsonObject post = new JsonObject();
		post.addProperty("id", "901");
		post.addProperty("user_id", String.valueOf(me.id));
		post.addProperty("create_time", "2026-12-08 12:00:00");
		post.addProperty("click_num", 3);
		post.add("commentlist", new JsonArray());
		post.addProperty("content", "片儿川的汤很鲜");
		// This post is tied to shop 1 and the copy below to shop 2; only the first should appear
		// under shop 1.
		post.addProperty("shop_id", 1);
		post.addProperty("shop_name", "老街面馆");
		post.addProperty("class_id", "1");
		post.addProperty("city", "杭州市");
		post.addProperty("status", 2);
		post.add("shop_pic", new JsonArray());
		JsonArray posts = new JsonArray();
		posts.add(post);
		JsonObject other = post.deepCopy();
		other.addProperty("id", "902");
		other.addProperty("shop_id", 2);
		posts.add(other);
		server.store.data.add("posts", posts);

		// The from extra set to 1 marks the screen as opened from a red packet, which makes it
		// offer the shop's packet in a dialog.
		ShoppDetailActivity shop = openShoppDetail(new Intent().putExtra("from", "1"));
		View root = shop.getWindow().getDecorView();
		assertEquals("片儿川", text(root, R.id.shopd_food1n));

		// Opened from a red packet: the shop's packet is offered, and taking it credits the balance.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
		ListView offer = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		assertEquals(1, offer.getAdapter().getCount());
		View packet = offer.getAdapter().getView(0, null, offer);
		assertEquals("领取", text(packet, R.id.red_type));
		// Here the packet is taken straight from the dialog, with no password popup.
		packet.findViewById(R.id.red_type).performClick();
		TestServer.waitFor(() -> me.red_balance > 0);
		// Waits until the latest dialog is the result dialog, whose text ends with the cash-packet
		// suffix.
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.red_submit) != null
				&& text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.red_submit).endsWith("元现金红包"));
		assertEquals(String.format("%.2f元现金红包", me.red_balance),
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.red_submit));

		// The reviews list sits in the first page of the view pager, which was laid out by
		// openShoppDetail.
		RecyclerView reviews = (RecyclerView) ((ViewGroup) shop.findViewById(R.id.viewPager)).findViewById(R.id.recycleView);
		TestServer.waitFor(() -> reviews.getAdapter().getItemCount() >= 2);
		assertEquals("阿杰", text(HomeTest.row(reviews, 0), R.id.review_name1));
		assertEquals("小林", text(HomeTest.row(reviews, 1), R.id.review_name1));

		// The fragment at index 1 is the posts tab.
		ShoppRightFragment postsTab = (ShoppRightFragment) shop.getSupportFragmentManager().getFragments().get(1);
		RecyclerView postList = postsTab.getView().findViewById(R.id.recycleView);
		// Only the post with shop_id 1 is listed; the copy for shop 2 is not.
		TestServer.waitFor(() -> postList.getAdapter() != null && postList.getAdapter().getItemCount() == 1);
		assertEquals("片儿川的汤很鲜", text(HomeTest.row(postList, 0), R.id.tv_content));

		// A post's share link is the post's share page.
		HomeTest.row(postList, 0).findViewById(R.id.rlt_share).performClick();
		// SellersPostsTest.sharedPage reads the page the server serves for the shared post, which
		// must contain the post's text.
		assertTrue(SellersPostsTest.sharedPage(server).contains("片儿川的汤很鲜"));
	}
	@Test
	public void redPacketsNearTheLocationGetAMarkerEachAndAMarkerOpensItsShop() {
		// Sets the device location shared with HomeTest, beside the tea house.
		HomeTest.standByTheTeaHouse();

		NearByRedNewActivity near = Robolectric.setupActivity(NearByRedNewActivity.class);
		MapView map = near.findViewById(R.id.mapView);
		// The map needs a size before markers can be placed on screen and before toScreen can turn
		// a place into pixels.
		map.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 1080, 1500);
		// The user's own marker (put again with the packets) and one for each platform packet within 3 km.
		TestServer.waitFor(() -> map.getMap().getMapScreenMarkers().size() == 5);
		// The coordinates are the noodle shop's, so its marker opens shop 1.
		Intent shop = tapMarker(near, map, new LatLng(30.259, 120.164));
		assertEquals(ShoppDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("id"));
		assertEquals("老街面馆", shop.getStringExtra("title"));
	}
	@Test
	public void closingTheRedPacketMapBeforeItsFixStopsLocating() {
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// With GPS enabled, the screen registers for location updates as soon as it is created.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The activity is destroyed before any fix arrives, so no update listener may remain
		// registered.
		Robolectric.buildActivity(NearByRedNewActivity.class).setup().pause().stop().destroy();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2631);
		fix.setLongitude(120.1481);
		fix.setTime(System.currentTimeMillis());
		// A fix delivered after the activity is closed, with its posted work then run, must
		// complete without an exception.
		shadowOf(manager).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
	}

	/** Opens the older map of near packets from the noodle shop, the device standing beside the tea house. */
	private static NearbyRedActivity openOlderMap() {
		HomeTest.standByTheTeaHouse();
		ShopDActivity shop = Robolectric.buildActivity(ShopDActivity.class, new Intent()
				.putExtra("id", "1").putExtra("title", "老街面馆").putExtra("zhe", "100")).setup().get();
		shop.findViewById(R.id.shopd_nearbyred).performClick();
		// The map is built from the very intent the shop screen started, so whatever extras the
		// shop passes reach it.
		return Robolectric.buildActivity(NearbyRedActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
	}

	/** Taps the map's marker at the place; the screen it opens. */
	private static Intent tapMarker(Activity screen, MapView map, LatLng place) {
		// Projects the place to pixel coordinates in the laid-out map.
		float[] at = map.toScreen(place);
		// A down and an up at the same point, with no move between them, counts as a tap on the
		// marker there.
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0], at[1], 0));
		}
		// peek leaves the intent queued until the screen has started one; get then removes it.
		TestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** A drag of the map by a finger, 40 px to the right. */
	private static void drag(View map) {
		// The finger goes down at x 500 and lifts at x 540, at y 700 throughout.
		for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 500}, {MotionEvent.ACTION_MOVE, 540}, {MotionEvent.ACTION_UP, 540}}) {
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], move[1], 700, 0));
		}
	}

	@Test
	public void olderMapOpenedFromAShopMarksTheNearPacketsAfterADragAndAMarkerOpensItsShop() {
		NearbyRedActivity near = openOlderMap();
		MapView map = near.findViewById(R.id.nearby_map);
		map.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 1080, 1500);
		// Each frame draws the map; each drag redraws the markers: the user's own and one for each platform packet within 3 km.
		Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1500, Bitmap.Config.ARGB_8888));
		// Each poll draws a frame and then drags, and the markers are redrawn after each drag;
		// four markers means the user's own plus three packets.
		TestServer.waitFor(() -> {
			map.draw(frame);
			drag(map);
			return map.getMap().getMapScreenMarkers().size() == 4;
		});

		// The coordinates are the lake-side cafe's, whose shop id is 3.
		Intent opened = tapMarker(near, map, new LatLng(30.248, 120.17));
		assertEquals(ShoppDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("3", opened.getStringExtra("id"));
	}
	@Test
	public void olderMapMarksTheNearPacketsWhenTheyComeThoughTheMapStandsStill() {
		NearbyRedActivity near = openOlderMap();
		MapView map = near.findViewById(R.id.nearby_map);
		// The lake-side cafe's platform packet gets its marker without a drag of the map.
		TestServer.waitFor(() -> map.getMap().getMapScreenMarkers().stream()
				.anyMatch(marker -> marker.getPosition().latitude == 30.248 && marker.getPosition().longitude == 120.17));
	}
	@Test
	public void platformPacketsComeFromTheFirstPageAgainOnReturnAndAfterAGrab() {
		JsonArray reds = server.store.data.getAsJsonArray("reds");
		for (int i = 0; i < 8; i++) {
			JsonObject red = reds.get(0).getAsJsonObject().deepCopy();
			// Ids 70 to 77 add eight packets to the three listed in the last test, 11 in all: a
			// first page of 10 and a second page of 1.
			red.addProperty("id", "7" + i);
			reds.add(red);
		}
		ActivityController<RedListActivity> controller = Robolectric.buildActivity(RedListActivity.class,
				new Intent().putExtra("title", "附近红包").putExtra("type", "1")).setup();
		RecyclerView rows = controller.get().findViewById(R.id.redl_recycler);
		View smart = controller.get().findViewById(R.id.redl_smart);
		TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 10);
		rows.scrollToPosition(9);
		ShadowLooper.idleMainLooper();
		pullUp(smart);
		TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 11);
		// Back from another screen: no row comes twice.
		controller.pause().resume();
		TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 10);

		rows.scrollToPosition(9);
		ShadowLooper.idleMainLooper();
		pullUp(smart);
		TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 11);
		rows.scrollToPosition(0);
		ShadowLooper.idleMainLooper();
		// Platform packets are grabbed without a password; after the grab the list reloads from
		// its first page, 10 rows again.
		row(rows, 0).findViewById(R.id.red_type).performClick();
		TestServer.waitFor(() -> me.red_balance > 0 && rows.getAdapter().getItemCount() == 10);
	}
	@Test
	public void anEmptyPlatformPacketIsRefusedAndNothingIsCredited() {
		JsonArray grabs = new JsonArray();
		for (int id = 1; id <= 2; id++) {
			JsonObject taken = new JsonObject();
			// Users 1 and 2 each take one share, so this packet shows 2/2 and is empty.
			taken.addProperty("user_id", id);
			taken.addProperty("price", 1.5);
			grabs.add(taken);
		}
		server.store.data.getAsJsonArray("reds").get(1).getAsJsonObject().add("grabs", grabs);
		RedListActivity list = Robolectric.buildActivity(RedListActivity.class,
				new Intent().putExtra("title", "附近红包").putExtra("type", "1")).setup().get();
		RecyclerView rows = list.findViewById(R.id.redl_recycler);
		TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 3);
		// The empty packet is still listed, and it is listed first.
		assertEquals("西湖茶餐厅", text(row(rows, 0), R.id.red_name));
		assertEquals("2/2", text(row(rows, 0), R.id.red_des));
		row(rows, 0).findViewById(R.id.red_type).performClick();
		TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.red_des) != null
				&& "很遗憾".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.red_des)));
		assertEquals("红包已发完", ShadowToast.getTextOfLatestToast());
		assertEquals(0, me.red_balance, 0);
		// The server added nothing to the live grabs array, so the refusal left the store as it
		// was.
		assertEquals(2, grabs.size());
	}
	/** Opens the second detail screen of the noodle shop as the app does; its answer comes before the first frame lays out the tabs' pages. */
	private ShoppDetailActivity openShoppDetail(Intent intent) {
		ShoppDetailActivity shop = Robolectric.buildActivity(ShoppDetailActivity.class, intent
				.putExtra("id", "1").putExtra("title", "老街面馆").putExtra("zhe", "")).setup().get();
		// The shop's score shows once the detail answer has been handled.
		TestServer.waitFor(() -> "4.5分".equals(text(shop.getWindow().getDecorView(), R.id.shopd_store)));
		// Running the main looper for 100 ms lets the first frame lay out the tabs' pages, so
		// their lists exist.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		return shop;
	}

	/** Whether the screen shows its shop as a favourite (after the reload that follows adding it). */
	private static boolean favourite(Activity shop) {
		// The icon counts as a favourite only when its background was created from the
		// R.mipmap.shoucangr resource.
		return shadowOf(shop.findViewById(R.id.titlebar_righti).getBackground()).getCreatedFromResId() == R.mipmap.shoucangr;
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Also runs delayed UI tasks, so handlers that the click posts with a delay have run
		// before the test checks anything.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
	}

	@Test
	public void secondShopDetailFavouriteCallMapAndBuy() {
		// Without the from extra, no red packet dialog is offered on top of the screen.
		ShoppDetailActivity shop = openShoppDetail(new Intent());
		tap(shop, R.id.titlebar_righti);
		TestServer.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.data.getAsJsonArray("favourites").size());
		TestServer.waitFor(() -> favourite(shop));
		tap(shop, R.id.titlebar_righti);
		TestServer.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, server.store.data.getAsJsonArray("favourites").size());

		tap(shop, R.id.shopd_call);
		assertEquals("13800000001", text(popup().getContentView(), R.id.update_des));
		tap(shop, R.id.shopd_address);
		Intent map = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShopMapActivity.class.getName(), map.getComponent().getClassName());
		// The map intent gets the shop's address followed by its detailed address, joined without
		// a separator.
		assertEquals("湖滨路12号湖滨路12号一楼", map.getStringExtra("address"));
		tap(shop, R.id.shopd_buy);
		Intent buy = shadowOf(shop).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("88", buy.getStringExtra("zhe"));
	}
}
