/*
 * Exercises MainActivity's tabs and the list, search, ranking and activity screens they open under
 * Robolectric, against the server from TestServer.start(). Tests add shops and posts to its store
 * data before building a screen. setUp fixes the device at one point in Hangzhou, gives the
 * geocoder a single address there and saves the same coordinates and city before any activity
 * exists. The static helpers bind adapter rows directly to read their texts, tap popup rows by
 * label and drag the refresh layout. Each test builds a screen, waits until a condition shows the
 * server's answer has been shown, then checks rows and the intent the next tap starts.
 */
package com.eldero.youyu;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LocalGeocoder;
import com.eldero.stub.ApiServer;
import com.eldero.youyu.activities.CityActivity;
import com.eldero.youyu.activities.ClickImage;
import com.eldero.youyu.activities.FoodDActivity;
import com.eldero.youyu.activities.FoodListActivity;
import com.eldero.youyu.activities.FoodTopActivity;
import com.eldero.youyu.activities.ImportantActivity;
import com.eldero.youyu.activities.MainActivity;
import com.eldero.youyu.activities.SaoActivity;
import com.eldero.youyu.activities.SearchActivity;
import com.eldero.youyu.activities.ShopDActivity;
import com.eldero.youyu.activities.SignupActivity;
import com.eldero.youyu.activities.ThemeActivity;
import com.eldero.youyu.activities.ShopListActivity;
import com.eldero.youyu.activities.WebActivity;
import com.eldero.youyu.activity.ShoppDetailActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home tab and the shop, dish and activity lists it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * One server per test, started in setUp and stopped in tearDown; its store.data is edited in
	 * place by the tests.
	 */
	private ApiServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
		// The fix, the geocoder's address and the saved preferences name the same point, so
		// screens that locate the device and screens that read the saved place agree.
		Location fix = standByTheTeaHouse();
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("浙江省");
		address.setLocality("杭州市");
		address.setSubLocality("西湖区");
		address.setLatitude(fix.getLatitude());
		address.setLongitude(fix.getLongitude());
		android.os.Bundle codes = new android.os.Bundle();
		codes.putString("adcode", "330106");
		address.setExtras(codes);
		// Any location lookup through this geocoder now returns this one address in 西湖区, with its
		// adcode extra.
		shadowOf(LocalGeocoder.of(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(address));
		SharedpUtil.putString(KeyBean.locationLat, "30.2631");
		SharedpUtil.putString(KeyBean.locationLng, "120.1481");
		SharedpUtil.putString(KeyBean.locationCity, "杭州市");
	}

	/** The device stands beside the tea house on the West Lake, in Hangzhou; its fix. */
	static Location standByTheTeaHouse() {
		// Turns GPS on and sets its last known location, so a read of the last fix returns this
		// point at once.
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2631);
		fix.setLongitude(120.1481);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return fix;
	}

	@After
	public void tearDown() {
		TestServer.stop(server);
	}

	/** The text of the view of that id in a row bound by the list's own adapter. */
	@SuppressWarnings("unchecked")
	static String text(RecyclerView list, int position, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// row has no view of that id.
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static View row(RecyclerView list, int position) {
		// Creates and binds a fresh holder for the position instead of reading the RecyclerView's
		// children, so any row can be read even if it was never laid out; the returned view is not
		// attached to the list.
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
		// The view type is taken per position, so a list with a different first row, such as the
		// theme list's header, binds each row with its own layout.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}

	static List<String> names(RecyclerView list, int id) {
		List<String> names = new ArrayList<>();
		// One text per adapter item, in adapter order; each row is bound anew through row().
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			names.add(text(list, i, id));
		}
		return names;
	}

	/** Taps the row of the popup's list (of that id) that shows the text. */
	static void pick(int listId, String label) {
		// The popup must already be open from a tap on its header, since the list is read from the
		// popup PopupUtil holds.
		ListView list = PopupUtil.getPopup().getContentView().findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The first item whose toString equals the label exactly is the one tapped.
			if (label.equals(list.getAdapter().getItem(i).toString())) {
				// The row view comes from the adapter, and the position doubles as the item id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				// Runs what the click posted to the main looper before the caller starts waiting
				// on the list.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// No row with that text fails the test, naming the label.
		throw new AssertionError("no " + label);
	}

	static void pullUp(View smart) {
		// Five events at x 100 move y from 400 down to 50, a 350-pixel upward drag, which asks the
		// refresh layout for the next page.
		for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 150},
				{MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}}) {
			smart.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls see successive
	 * starts; if nothing was started, the intent is null and the check throws.
	 */
	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void homeShowsThePlacesBannersAndClassesAndTheyOpenTheirPages() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.main_banner)).getChildAt(0);
		AdapterView<?> classes = main.findViewById(R.id.main_class);
		// Two banner pages and four classes show that both answers have arrived.
		TestServer.waitFor(() -> banner.getAdapter().getCount() == 2 && classes.getAdapter().getCount() == 4);
		assertEquals("杭州市", ((TextView) main.findViewById(R.id.main_location)).getText().toString());

		// The first banner page opens in WebActivity, with its title and a URL on the test server.
		banner.getChildAt(0).performClick();
		Intent page = next(main, WebActivity.class);
		assertEquals("使用说明", page.getStringExtra("webviewtitle"));
		assertEquals(server.url() + "/portal/page/index/id/6", page.getStringExtra("webviewurl"));

		// Item 2 of the class grid opens the shop list for class id 3, 甜品饮品, in the current city.
		classes.performItemClick(classes.getAdapter().getView(2, null, (ViewGroup) classes), 2, 2);
		Intent list = next(main, ShopListActivity.class);
		assertEquals("甜品饮品", list.getStringExtra("title"));
		assertEquals("3", list.getStringExtra("id"));
		assertEquals("杭州市", list.getStringExtra("cityNew"));
	}

	@Test
	public void homeShopListPagesAndReloadsInTheSortAndDistrictChosen() {
		JsonArray shops = server.store.data.getAsJsonArray("shops");
		// Eight copies of the shop at index 3, with ids 70 to 77, names 分店0 to 分店7, order_num 10
		// down to 3 and score 1, make 12 shops in all.
		for (int i = 0; i < 8; i++) {
			JsonObject copy = shops.get(3).getAsJsonObject().deepCopy();
			copy.addProperty("id", String.valueOf(70 + i));
			copy.addProperty("name", "分店" + i);
			copy.addProperty("order_num", 10 - i);
			copy.addProperty("score", 1);
			shops.add(copy);
		}
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		RecyclerView list = main.findViewById(R.id.main_recycler);
		// Ten rows first: the waits show the 12 shops arriving in two loads, 10 and then 2.
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
		// Best sellers first, by default.
		assertEquals(Arrays.asList("湖畔咖啡馆", "老街面馆", "西湖茶餐厅", "断桥火锅"), names(list, R.id.shop_name).subList(0, 4));
		// The page is scrolled to its bottom first, so the drag starts at the list's end.
		main.findViewById(R.id.main_scroll).scrollTo(0, 100000);
		pullUp(main.findViewById(R.id.main_smart));
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 12);
		// 分店7 has the lowest order_num, 3, so it ends the default order at position 11.
		assertEquals("分店7", text(list, 11, R.id.shop_name));

		main.findViewById(R.id.main_sort).performClick();
		// A new sort starts again from the first page of 10 rows; 断桥火锅 leads, and the four
		// original shops come before the copies, which all score 1.
		pick(R.id.sort_sort, "评分由高到低");
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10 && "断桥火锅".equals(text(list, 0, R.id.shop_name)));
		assertEquals(Arrays.asList("断桥火锅", "湖畔咖啡馆", "老街面馆", "西湖茶餐厅"), names(list, R.id.shop_name).subList(0, 4));

		main.findViewById(R.id.main_address).performClick();
		// The district filter leaves only the two shops of 上城区, and the header shows the
		// district's name.
		pick(R.id.sort_qu, "上城区");
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
		assertEquals(Arrays.asList("湖畔咖啡馆", "老街面馆"), names(list, R.id.shop_name));
		assertEquals("上城区", ((TextView) main.findViewById(R.id.main_address)).getText().toString());
	}

	@Test
	public void shopListOfAClassSortsAsChosenAndATapOpensTheShop() {
		// Built with the extras the class grid sends, here class id 1 in 杭州市.
		ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, new Intent()
				.putExtra("title", "美食").putExtra("id", "1").putExtra("cityNew", "杭州市")).setup().get();
		RecyclerView rows = list.findViewById(R.id.shopl_recycler);
		TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 3);
		assertEquals(Arrays.asList("老街面馆", "西湖茶餐厅", "断桥火锅"), names(rows, R.id.shop_name));
		// A next page (there is none) first: the sort still starts from the first page.
		rows.scrollBy(0, 100000);
		ShadowLooper.idleMainLooper();
		pullUp(list.findViewById(R.id.shopl_smart));
		TestServer.settle();

		list.findViewById(R.id.shopl_sort).performClick();
		// Nearest first from the saved point: 西湖茶餐厅 at 15m, then 老街面馆 and 断桥火锅.
		pick(R.id.popup_down_list, "距离从近到远");
		TestServer.waitFor(() -> "西湖茶餐厅".equals(text(rows, 0, R.id.shop_name)));
		assertEquals(Arrays.asList("西湖茶餐厅", "老街面馆", "断桥火锅"), names(rows, R.id.shop_name));
		assertEquals("15m", text(rows, 0, R.id.shop_distance));

		// After the distance sort, row 1 is 老街面馆, shop id 1, and its tap passes that id and name
		// to ShoppDetailActivity.
		row(rows, 1).findViewById(R.id.itemClick).performClick();
		Intent shop = next(list, ShoppDetailActivity.class);
		assertEquals("1", shop.getStringExtra("id"));
		assertEquals("老街面馆", shop.getStringExtra("title"));
	}
	@Test
	public void searchFindsShopsAndDishesByTheTextAndClearingEmptiesBoth() {
		// Typing into the title bar starts the search on its own; no button is tapped.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("city", "杭州市")).setup().get();
		RecyclerView list = search.findViewById(R.id.plant_recycler);
		((TextView) search.findViewById(R.id.titlebar_edit)).setText("咖啡");
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("湖畔咖啡馆", text(list, 0, R.id.shop_name));
		// The right tab switches the same list to dishes, and each row shows the dish with its
		// shop.
		search.findViewById(R.id.search_rightt).performClick();
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("手冲咖啡", text(list, 0, R.id.food_name));
		assertEquals("湖畔咖啡馆", text(list, 0, R.id.food_quan));
		row(list, 0).findViewById(R.id.itemClick).performClick();
		Intent dish = shadowOf(search).getNextStartedActivity();
		assertEquals(FoodDActivity.class.getName(), dish.getComponent().getClassName());
		assertEquals("301", dish.getStringExtra("food_id"));

		((TextView) search.findViewById(R.id.titlebar_edit)).setText("");
		assertEquals(0, list.getAdapter().getItemCount());
		search.findViewById(R.id.search_leftt).performClick();
		assertEquals(0, list.getAdapter().getItemCount());

		// Cleared again before the answers come: they are for text no longer in the box, so the list stays empty.
		((TextView) search.findViewById(R.id.titlebar_edit)).setText("火锅");
		((TextView) search.findViewById(R.id.titlebar_edit)).setText("");
		// Waits until no request is outstanding, so the late answers for 火锅 have arrived before
		// the emptiness is checked.
		TestServer.waitFor(() -> TestServer.requests() == 0);
		assertEquals(0, list.getAdapter().getItemCount());
	}

	@Test
	public void themesAndNewShopsListTheirShopsUnderTheHeaderPictureGiven() {
		// Types 0 and 1 each list two shops after a header row at position 0, hence three items
		// and rows 1 and 2.
		String[][] expected = {{"湖畔咖啡馆", "老街面馆"}, {"西湖茶餐厅", "断桥火锅"}};
		for (int type = 0; type < 2; type++) {
			ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, new Intent()
					.putExtra("type", type).putExtra("url", server.url() + "/img/theme.jpg")).setup().get();
			RecyclerView list = theme.findViewById(R.id.theme_recycler);
			TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
			assertEquals(expected[type][0], text(list, 1, R.id.shop_name));
			assertEquals(expected[type][1], text(list, 2, R.id.shop_name));
		}
	}

	@Test
	public void dishRankingOpensTheShopOfADishAndAShopsDishesOpenTheDish() {
		FoodTopActivity top = Robolectric.setupActivity(FoodTopActivity.class);
		RecyclerView ranking = top.findViewById(R.id.foodl_recycler);
		// Ten ranked dishes; row 1 is 手冲咖啡 of 湖畔咖啡馆 with 40 recommendations, and its tap opens
		// that shop, id 3.
		TestServer.waitFor(() -> ranking.getAdapter().getItemCount() == 10);
		assertEquals(Arrays.asList("雪花牛肉", "手冲咖啡", "手切肥牛", "片儿川"), names(ranking, R.id.food_name).subList(0, 4));
		assertEquals("湖畔咖啡馆", text(ranking, 1, R.id.food_shopname));
		assertEquals("40人推荐", text(ranking, 1, R.id.food_people));
		row(ranking, 1).findViewById(R.id.itemClick).performClick();
		assertEquals("3", next(top, ShopDActivity.class).getStringExtra("id"));

		FoodListActivity dishes = Robolectric.buildActivity(FoodListActivity.class, new Intent().putExtra("id", "1")).setup().get();
		RecyclerView list = dishes.findViewById(R.id.foodl_recycler);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
		assertEquals(Arrays.asList("片儿川", "葱油拌面", "小笼包"), names(list, R.id.food_name));
		row(list, 2).findViewById(R.id.itemClick).performClick();
		// The dish list starts the dish screen for a result, so the intent is read from the
		// for-result queue; row 2 carries food_id 103.
		assertEquals("103", shadowOf(dishes).getNextStartedActivityForResult().intent.getStringExtra("food_id"));
	}

	@Test
	public void activitiesComeNearestFirstAndAPictureOpensInTheViewer() {
		ImportantActivity important = Robolectric.setupActivity(ImportantActivity.class);
		RecyclerView list = important.findViewById(R.id.foodl_recycler);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
		// Nearest first: 老街面馆 at 1.6km leads, and 外滩烤肉, listed under 上海市 in the city test, comes
		// last.
		assertEquals(Arrays.asList("老街面馆", "湖畔咖啡馆", "外滩烤肉"), names(list, R.id.food_name));
		assertEquals("1.6km", text(list, 0, R.id.food_store));
		row(list, 1).findViewById(R.id.itemClick).performClick();
		Intent viewer = next(important, ClickImage.class);
		// The viewer gets a one-element list holding that activity's picture URL.
		assertEquals(Collections.singletonList(server.url() + "/img/activity2.jpg"), viewer.getStringArrayListExtra("picture"));
	}

	@Test
	public void choosingACityRelabelsHomeFetchesItsDistrictsAndReloadsTheList() {
		// The controller is kept so the screen can be paused and resumed around the result.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		RecyclerView list = main.findViewById(R.id.main_recycler);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 4);
		main.findViewById(R.id.main_location).performClick();
		// The city tap starts CityActivity for a result; receiveResult answers that same intent.
		ShadowActivity.IntentForResult city = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CityActivity.class.getName(), city.intent.getComponent().getClassName());

		// Pause, result, resume follows Android's order for a returning screen; the result is
		// delivered with result code 1235, city 上海市 and code 310100.
		controller.pause();
		shadowOf(main).receiveResult(city.intent, 1235, new Intent().putExtra("city", "上海市").putExtra("cityCode", "310100"));
		controller.resume();
		assertEquals("上海市", ((TextView) main.findViewById(R.id.main_location)).getText().toString());
		// The reload is for 上海市: two shops, and the district popup now offers 徐汇区.
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
		assertEquals(Arrays.asList("外滩烤肉", "徐家汇甜品屋"), names(list, R.id.shop_name));
		main.findViewById(R.id.main_address).performClick();
		pick(R.id.sort_qu, "徐汇区");
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("徐家汇甜品屋", text(list, 0, R.id.shop_name));
	}

	@Test
	public void scannedCodesOpenTheInvitationThePageOrTheShopAndABadCodeSaysSo() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Four scans in turn: an invitation link, another web link, a //base64: payload holding
		// shop id 4, and a //base64: payload that is not JSON.
		String[] codes = {"http://www.shop-host.example/api/h5/sharepage/invitation/AB12", "https://www.example.org/menu",
				"//base64:" + android.util.Base64.encodeToString("{\"id\":\"4\"}".getBytes(), android.util.Base64.NO_WRAP),
				"//base64:" + android.util.Base64.encodeToString("not json".getBytes(), android.util.Base64.NO_WRAP)};
		// extras, values and opened run parallel to codes; null marks the code that opens nothing.
		String[] extras = {"invitation", "webviewurl", "id", null};
		String[] values = {"AB12", "https://www.example.org/menu", "4", null};
		Class<?>[] opened = {SignupActivity.class, WebActivity.class, ShopDActivity.class, null};
		// With CAMERA granted, the scan button goes straight to SaoActivity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		for (int i = 0; i < codes.length; i++) {
			main.findViewById(R.id.main_sao).performClick();
			// A start for result shows up in both queues; draining the plain one as well keeps
			// next() from taking the scanner for the opened page.
			Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(SaoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			android.os.Bundle result = new android.os.Bundle();
			// The result carries result_type 1 and the scanned text under result_string.
			result.putInt("result_type", 1);
			result.putString("result_string", codes[i]);
			shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtras(result));
			if (opened[i] != null) {
				assertEquals(values[i], next(main, opened[i]).getStringExtra(extras[i]));
			}
		}
		// Checked once, after the loop: the latest toast comes from the last code, the payload
		// that is not JSON.
		assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPullDownReloadsTheHomeList() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		RecyclerView list = main.findViewById(R.id.main_recycler);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 4);
		// A copy of the first shop, as id 50 named 新开面馆 with order_num 500, added after the first
		// load; the reload should put it first.
		JsonObject opened = server.store.data.getAsJsonArray("shops").get(0).getAsJsonObject().deepCopy();
		opened.addProperty("id", "50");
		opened.addProperty("name", "新开面馆");
		opened.addProperty("order_num", 500);
		server.store.data.getAsJsonArray("shops").add(opened);
		View smart = main.findViewById(R.id.main_smart);
		// The reverse of pullUp: y runs from 50 to 400, a downward drag that reloads the list from
		// the top.
		for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 300},
				{MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			smart.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
		}
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 5);
		assertEquals(Arrays.asList("新开面馆", "湖畔咖啡馆", "老街面馆", "西湖茶餐厅", "断桥火锅"), names(list, R.id.shop_name));
	}

	/** Picks the row of the posts tab's filter popup under the header of that id. */
	private static void filter(MainActivity main, int header, int position) {
		// The popup is found as the application's latest popup window, not through PopupUtil.
		main.findViewById(header).performClick();
		ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_all);
		// A null view is passed; only the position and id reach the listener.
		choices.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void postsFilterByClassAndSpending() {
		JsonArray posts = new JsonArray();
		// Post i belongs to shop shops[i] and copies that shop's coordinates from store index
		// shops[i] - 1.
		int[] shops = {2, 1, 3, 4};
		for (int i = 0; i < shops.length; i++) {
			JsonObject post = new JsonObject();
			post.addProperty("id", String.valueOf(900 + i));
			post.addProperty("user_id", "0");
			// Each later post gets a later create_time, so newest first gives 帖子4, 帖子3, 帖子1, 帖子2,
			// the order checked below.
			post.addProperty("create_time", "2026-12-0" + (i + 1) + " 10:00:00");
			post.addProperty("click_num", 0);
			post.add("commentlist", new JsonArray());
			post.addProperty("content", "帖子" + shops[i]);
			post.addProperty("shop_id", shops[i]);
			post.addProperty("class_id", "");
			JsonObject shop = server.store.data.getAsJsonArray("shops").get(shops[i] - 1).getAsJsonObject();
			post.addProperty("lat", shop.get("lat").getAsString());
			post.addProperty("lng", shop.get("lng").getAsString());
			post.addProperty("city", "杭州市");
			post.addProperty("status", 2);
			post.add("shop_pic", new JsonArray());
			posts.add(post);
		}
		server.store.data.add("posts", posts);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// memu_ll2 switches to the posts tab, whose list then loads the four posts.
		main.findViewById(R.id.memu_ll2).performClick();
		RecyclerView list = main.findViewById(R.id.recycleView);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 4);
		assertEquals(Arrays.asList("帖子4", "帖子3", "帖子1", "帖子2"), names(list, R.id.tv_content));

		// Class choice 2, 休闲娱乐, keeps only shop 3's post; choice 0 brings all four back before the
		// spending filter.
		filter(main, R.id.llt_all, 2);
		assertEquals("休闲娱乐", ((TextView) main.findViewById(R.id.tv_all)).getText().toString());
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("帖子3", text(list, 0, R.id.tv_content));
		filter(main, R.id.llt_all, 0);
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 4);

		// Spending choice 3, 80以上, keeps only shop 4's post.
		filter(main, R.id.llt_xiaofei, 3);
		assertEquals("80以上", ((TextView) main.findViewById(R.id.tv_xiaofei)).getText().toString());
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("帖子4", text(list, 0, R.id.tv_content));
	}
}
