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
import com.eldero.youyu.activities.MainActivity;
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
	private ApiServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
		// The device stands beside the tea house on the West Lake, in Hangzhou.
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2631);
		fix.setLongitude(120.1481);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("浙江省");
		address.setLocality("杭州市");
		address.setSubLocality("西湖区");
		address.setLatitude(fix.getLatitude());
		address.setLongitude(fix.getLongitude());
		android.os.Bundle codes = new android.os.Bundle();
		codes.putString("adcode", "330106");
		address.setExtras(codes);
		shadowOf(LocalGeocoder.of(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(address));
		SharedpUtil.putString(KeyBean.locationLat, "30.2631");
		SharedpUtil.putString(KeyBean.locationLng, "120.1481");
		SharedpUtil.putString(KeyBean.locationCity, "杭州市");
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("api.base");
	}

	/** The text of the view of that id in a row bound by the list's own adapter. */
	@SuppressWarnings("unchecked")
	static String text(RecyclerView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static View row(RecyclerView list, int position) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}

	static List<String> names(RecyclerView list, int id) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			names.add(text(list, i, id));
		}
		return names;
	}

	/** Taps the row of the popup's list (of that id) that shows the text. */
	static void pick(int listId, String label) {
		ListView list = PopupUtil.getPopup().getContentView().findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	static void pullUp(View smart) {
		for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 150},
				{MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}}) {
			smart.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
		}
		ShadowLooper.idleMainLooper();
	}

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
		TestServer.waitFor(() -> banner.getAdapter().getCount() == 2 && classes.getAdapter().getCount() == 4);
		assertEquals("杭州市", ((TextView) main.findViewById(R.id.main_location)).getText().toString());

		banner.getChildAt(0).performClick();
		Intent page = next(main, WebActivity.class);
		assertEquals("使用说明", page.getStringExtra("webviewtitle"));
		assertEquals(server.url() + "/portal/page/index/id/6", page.getStringExtra("webviewurl"));

		classes.performItemClick(classes.getAdapter().getView(2, null, (ViewGroup) classes), 2, 2);
		Intent list = next(main, ShopListActivity.class);
		assertEquals("甜品饮品", list.getStringExtra("title"));
		assertEquals("3", list.getStringExtra("id"));
		assertEquals("杭州市", list.getStringExtra("cityNew"));
	}

	@Test
	public void homeShopListPagesAndReloadsInTheSortAndDistrictChosen() {
		JsonArray shops = server.store.data.getAsJsonArray("shops");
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
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10);
		// Best sellers first, by default.
		assertEquals(Arrays.asList("湖畔咖啡馆", "老街面馆", "西湖茶餐厅", "断桥火锅"), names(list, R.id.shop_name).subList(0, 4));
		main.findViewById(R.id.main_scroll).scrollTo(0, 100000);
		pullUp(main.findViewById(R.id.main_smart));
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 12);
		assertEquals("分店7", text(list, 11, R.id.shop_name));

		main.findViewById(R.id.main_sort).performClick();
		pick(R.id.sort_sort, "评分由高到低");
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 10 && "断桥火锅".equals(text(list, 0, R.id.shop_name)));
		assertEquals(Arrays.asList("断桥火锅", "湖畔咖啡馆", "老街面馆", "西湖茶餐厅"), names(list, R.id.shop_name).subList(0, 4));

		main.findViewById(R.id.main_address).performClick();
		pick(R.id.sort_qu, "上城区");
		TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
		assertEquals(Arrays.asList("湖畔咖啡馆", "老街面馆"), names(list, R.id.shop_name));
		assertEquals("上城区", ((TextView) main.findViewById(R.id.main_address)).getText().toString());
	}

	@Test
	public void shopListOfAClassSortsAsChosenAndATapOpensTheShop() {
		ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, new Intent()
				.putExtra("title", "美食").putExtra("id", "1").putExtra("cityNew", "杭州市")).setup().get();
		RecyclerView rows = list.findViewById(R.id.shopl_recycler);
		TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 3);
		assertEquals(Arrays.asList("老街面馆", "西湖茶餐厅", "断桥火锅"), names(rows, R.id.shop_name));

		list.findViewById(R.id.shopl_sort).performClick();
		pick(R.id.popup_down_list, "距离从近到远");
		TestServer.waitFor(() -> "西湖茶餐厅".equals(text(rows, 0, R.id.shop_name)));
		assertEquals(Arrays.asList("西湖茶餐厅", "老街面馆", "断桥火锅"), names(rows, R.id.shop_name));
		assertEquals("15m", text(rows, 0, R.id.shop_distance));

		row(rows, 1).findViewById(R.id.itemClick).performClick();
		Intent shop = next(list, ShoppDetailActivity.class);
		assertEquals("1", shop.getStringExtra("id"));
		assertEquals("老街面馆", shop.getStringExtra("title"));
	}
}
