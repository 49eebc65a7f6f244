/*
 * Tests the app's place-picking screens under Robolectric: changing location, choosing a city,
 * searching nearby addresses, picking a place on a map, and showing a shop with navigation. Each
 * test fakes the device's position and geocoder answers through standAt and place. It then builds
 * an activity from an Intent with extras, drives its views with clicks, text and touch events, and
 * checks the result code and extras it sets or the Intent it starts. Asynchronous UI changes are
 * awaited with TestServer.waitFor. A server is started before each test and stopped after it.
 */
package com.eldero.youyu;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;

import com.amap.api.services.core.LocalGeocoder;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.stub.ApiServer;
import com.eldero.youyu.activities.AddressActivity;
import com.eldero.youyu.activities.CityActivity;
import com.eldero.youyu.activities.NearbyAddActivity;
import com.eldero.youyu.activities.ShopMapActivity;
import com.eldero.youyu.activity.CityNewActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.SharedpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
	/**
	 * Holds the server from TestServer.start so that tearDown can pass that same instance to
	 * TestServer.stop.
	 */
	private ApiServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		TestServer.stop(server);
	}

	/**
	 * Both fixtures are built once through place and shared by every test. The tests compare their
	 * coordinates and names as strings in the extras.
	 */
	static final Address SOHO = place("SOHO现代城", "朝阳区", "建国路", "88号", 39.9053, 116.4590);
	static final Address GUOMAO = place("国贸商城", "朝阳区", "建国门外大街", "1号", 39.9088, 116.4605);

	/** A place as Android's Geocoder answers it. */
	static Address place(String name, String district, String street, String number, double lat, double lng) {
		// All Beijing fields are fixed, so only the name, district, street, number and coordinates
		// differ between fixtures.
		Address address = new Address(Locale.CHINA);
		address.setFeatureName(name);
		address.setPremises(name);
		address.setAdminArea("北京市");
		address.setLocality("北京市");
		address.setSubLocality(district);
		address.setThoroughfare(street);
		address.setSubThoroughfare(number);
		// The address line is city, district, street and number with no separator. The first test
		// expects this line followed directly by the feature name, as in 北京市朝阳区建国路88号SOHO现代城.
		address.setAddressLine(0, "北京市" + district + street + number);
		address.setLatitude(lat);
		address.setLongitude(lng);
		// These extras are what the map-pick test reads back as adCode and cityCode, so changing
		// either string breaks that test's assertions.
		android.os.Bundle codes = new android.os.Bundle();
		codes.putString("adcode", "110105");
		codes.putString("citycode", "010");
		address.setExtras(codes);
		return address;
	}

	/** The device stands at the first place; the geocoder answers every question with these places. */
	static void standAt(Address... places) {
		// Needs at least one place, because places[0] gives the fix; an empty call throws
		// ArrayIndexOutOfBoundsException.
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(places[0].getLatitude());
		fix.setLongitude(places[0].getLongitude());
		// The fix is stamped with the current time, so it reads as a recent last known location.
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The geocoder returns the whole list for any query, in the order given, so a keyword
		// search lists every place passed in.
		shadowOf(LocalGeocoder.of(RuntimeEnvironment.getApplication())).setFromLocation(Arrays.asList(places));
	}

	/** The row of a list whose view of that id shows the text. */
	static View row(ListView list, int id, String text) {
		// Only attached child views are scanned, not every adapter item, so the row must already
		// be laid out on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row without a view of that id gives a NullPointerException. A view that is not a
			// TextView gives a ClassCastException.
			if (((TextView) row.findViewById(id)).getText().toString().equals(text)) {
				return row;
			}
		}
		// Failing here, instead of returning null, reports the missing text directly in the test
		// output.
		throw new AssertionError("no row " + text);
	}

	@Test
	public void changeLocationShowsWhereYouAreAndReturnsTheChosenPlace() {
		standAt(SOHO, GUOMAO);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CityNewActivity.class)
				.putExtra("curSelCity", "北京市").putExtra("curSelCityCode", "110100");
		CityNewActivity change = Robolectric.buildActivity(CityNewActivity.class, start).setup().get();
		final TextView here = change.findViewById(R.id.tv_reload_address);
		// The address text starts empty, so any non-empty text means the location answer has
		// arrived.
		TestServer.waitFor(() -> here.getText().length() > 0);
		assertEquals("北京市朝阳区建国路88号SOHO现代城", here.getText().toString());

		((EditText) change.findViewById(R.id.et_input_address)).setText("国贸");
		final ListView list = change.findViewById(R.id.recyclerView_location);
		// Two rows are expected because the geocoder answers the keyword with both fixtures.
		TestServer.waitFor(() -> list.getChildCount() == 2);
		row(list, R.id.address_name, "国贸商城").performClick();
		// The result is set without the test finishing the activity; only the code and the extras
		// are checked.
		assertEquals(10001, shadowOf(change).getResultCode());
		Intent picked = shadowOf(change).getResultIntent();
		assertEquals("39.9088", picked.getStringExtra("lat_change"));
		assertEquals("116.4605", picked.getStringExtra("lon_change"));
		// Under these keys the district, which is the sub-locality, is returned as the province,
		// and the locality is returned as the city.
		assertEquals("朝阳区", picked.getStringExtra("lon_province"));
		assertEquals("北京市", picked.getStringExtra("lon_cityNew"));

		// The default-address view opens the city chooser and passes the current city through the
		// same curSelCity extra that started this screen.
		change.findViewById(R.id.tv_default_address).performClick();
		Intent city = shadowOf(change).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), city.getComponent().getClassName());
		assertEquals("北京市", city.getStringExtra("curSelCity"));
	}

	@Test
	public void chooseCityMarksTheCurrentAndReturnsTheTappedOne() {
		// The current city is Shanghai here, so the mark check can tell the current row apart from
		// a Beijing row.
		Intent start = new Intent().putExtra("curSelCity", "上海市").putExtra("curSelCityCode", "310100");
		CityActivity city = Robolectric.buildActivity(CityActivity.class, start.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), CityActivity.class)).setup().get();
		final ListView list = city.findViewById(R.id.city_list);
		TestServer.waitFor(() -> list.getChildCount() > 0);
		// Only the current city's row shows its mark; other rows hide theirs with GONE.
		assertEquals(View.VISIBLE, row(list, R.id.item_city_name, "上海市").findViewById(R.id.item_city_mark).getVisibility());
		assertEquals(View.GONE, row(list, R.id.item_city_name, "北京市").findViewById(R.id.item_city_mark).getVisibility());

		row(list, R.id.item_city_name, "北京市").performClick();
		// A tap both sets the result and finishes the chooser. The extras carry the tapped city's
		// name and its code.
		assertTrue(city.isFinishing());
		assertEquals(1235, shadowOf(city).getResultCode());
		assertEquals("北京市", shadowOf(city).getResultIntent().getStringExtra("city"));
		assertEquals("110100", shadowOf(city).getResultIntent().getStringExtra("cityCode"));
	}

	/** The row of a recycler list whose view of that id shows the text. */
	static View row(RecyclerView list, int id, String text) {
		// Same lookup as the ListView version, with the same attached-rows-only limit and the same
		// failure on no match.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(id)).getText().toString().equals(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void nearbyAddressSearchesTheKeywordAndReturnsTheTappedPlace() throws InterruptedException {
		standAt(SOHO, GUOMAO);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), NearbyAddActivity.class)
				.putExtra("city", "北京市").putExtra("cityCode", "110100");
		NearbyAddActivity nearby = Robolectric.buildActivity(NearbyAddActivity.class, start).setup().get();
		EditText keyword = nearby.findViewById(R.id.nearby_edit);
		final RecyclerView list = nearby.findViewById(R.id.nearby_recycler);
		keyword.setText("建国");
		nearby.findViewById(R.id.nearby_search).performClick();
		// The search runs only when the search view is clicked, not when the text is typed.
		TestServer.waitFor(() -> list.getChildCount() == 2);

		// A pull down searches again, and its spinner ends with the answer.
		SmartRefreshLayout smart = nearby.findViewById(R.id.nearby_smart);
		// Each pair is an action and a y position at x 100. The finger goes down at 50, moves to
		// 150, 300 and 400, and lifts at 400, which is a 350 pixel pull downward.
		for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 300},
				{MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			// The arguments are down time, event time, action, x, y and meta state. All events
			// share time 0.
			smart.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
		}
		// The refresh must have started by the time ACTION_UP returns, before any waiting.
		assertTrue(smart.isRefreshing());
		TestServer.waitFor(() -> !smart.isRefreshing());
		// The count comes from the adapter, not from the children, so rows off screen still count.
		assertEquals(2, list.getAdapter().getItemCount());

		// A blank keyword asks nothing: the list keeps both places though the geocoder would now answer one.
		shadowOf(LocalGeocoder.of(nearby)).setFromLocation(Arrays.asList(GUOMAO));
		keyword.setText("  ");
		nearby.findViewById(R.id.nearby_search).performClick();
		// The sleep and the looper flush let any answer from a blank search arrive and be applied,
		// so an unchanged count of 2 shows that no search replaced the list.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getItemCount());

		row(list, R.id.address_name, "SOHO现代城").performClick();
		assertEquals(1236, shadowOf(nearby).getResultCode());
		Intent picked = shadowOf(nearby).getResultIntent();
		assertEquals("39.9053", picked.getStringExtra("lat"));
		// The literal 116.4590 is the same double as 116.459, so its decimal string has no
		// trailing zero.
		assertEquals("116.459", picked.getStringExtra("lng"));
		assertEquals("北京市", picked.getStringExtra("city"));
		assertEquals("SOHO现代城", picked.getStringExtra("title"));
	}

	@Test
	public void pickOnTheMapTakesThePlaceAtTheCentreOrASearchedOne() {
		standAt(SOHO, GUOMAO);
		AddressActivity pick = Robolectric.setupActivity(AddressActivity.class);
		final TextView chosen = pick.findViewById(R.id.address_text);
		// The map locates the device and centres there: the place under the centre is chosen.
		TestServer.waitFor(() -> "SOHO现代城".equals(chosen.getText().toString()));

		// Dragging the map down moves the centre north, away from any place: the address there is chosen.
		View map = pick.findViewById(R.id.address_map);
		// The down, move and up events share one down time and are spaced 50 ms apart, a 100 pixel
		// drag downward.
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		// The expected text is SOHO's address line without its feature name. SOHO is the
		// geocoder's first answer.
		TestServer.waitFor(() -> "北京市朝阳区建国路88号".equals(chosen.getText().toString()));

		((EditText) pick.findViewById(R.id.address_search)).setText("国贸");
		final ListView list = pick.findViewById(R.id.address_list);
		TestServer.waitFor(() -> list.getChildCount() == 2);
		row(list, R.id.address_name, "国贸商城").performClick();
		// Work posted by the row tap is run before submitting, so the submit uses the tapped place
		// and not the map centre.
		ShadowLooper.idleMainLooper();
		pick.findViewById(R.id.address_submit).performClick();
		assertEquals(1236, shadowOf(pick).getResultCode());
		Intent picked = shadowOf(pick).getResultIntent();
		assertEquals("39.9088", picked.getStringExtra("lat"));
		assertEquals("116.4605", picked.getStringExtra("lng"));
		assertEquals("国贸商城", picked.getStringExtra("address"));
		assertEquals("北京市", picked.getStringExtra("city"));
		// The city code, ad code and district come from the extras bundle and sub-locality set in
		// place.
		assertEquals("010", picked.getStringExtra("cityCode"));
		assertEquals("朝阳区", picked.getStringExtra("adName"));
		assertEquals("110105", picked.getStringExtra("adCode"));
	}

	@Test
	public void shopOnTheMapShowsTheShopAndNavigatesWithTheMapApp() {
		PackageInfo mapApp = new PackageInfo();
		mapApp.packageName = "com.autonavi.minimap";
		// The fake package installs a map app into the package manager, which makes the screen
		// choose direct navigation.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mapApp);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ShopMapActivity.class)
				.putExtra("lat", "39.9088").putExtra("lng", "116.4605").putExtra("name", "老北京涮肉")
				.putExtra("distance", "1234.5").putExtra("address", "建国门外大街1号");
		ShopMapActivity shop = Robolectric.buildActivity(ShopMapActivity.class, start).setup().get();
		assertEquals("老北京涮肉", ((TextView) shop.findViewById(R.id.shopm_name)).getText().toString());
		// The test expects a distance of 1234.5 to show as 1.2km, that is, divided by 1000 and
		// rounded to one decimal.
		assertEquals("1.2km", ((TextView) shop.findViewById(R.id.shopm_distance)).getText().toString());
		assertEquals("建国门外大街1号", ((TextView) shop.findViewById(R.id.shopm_address)).getText().toString());

		shop.findViewById(R.id.shopm_go).performClick();
		Intent navi = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		// The navigation Intent targets the installed package, and its URI carries the shop's
		// coordinates unchanged as lat and lon.
		assertEquals("com.autonavi.minimap", navi.getPackage());
		Uri uri = navi.getData();
		assertEquals("androidamap", uri.getScheme());
		assertEquals("39.9088", uri.getQueryParameter("lat"));
		assertEquals("116.4605", uri.getQueryParameter("lon"));
	}

	@Test
	public void withoutLocationOrMapAppTheScreensSaySoAndFallBack() {
		// Location is off: the change-location screen says locating failed.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setLocationEnabled(false);
		// No city code is passed here, unlike the first test.
		CityNewActivity change = Robolectric.buildActivity(CityNewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CityNewActivity.class).putExtra("curSelCity", "北京市")).setup().get();
		final TextView here = change.findViewById(R.id.tv_reload_address);
		TestServer.waitFor(() -> here.getText().length() > 0);
		assertEquals("定位失败,请检查手机设置", here.getText().toString());
		// Without a fix there is no current location to take.
		here.performClick();
		// The screen stays open because no fix exists to return.
		assertTrue(!change.isFinishing());

		// No map app: navigation goes to the web page, on foot from the stored location.
		SharedpUtil.putString(KeyBean.locationLat, "39.9053");
		SharedpUtil.putString(KeyBean.locationLng, "116.459");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ShopMapActivity.class)
				.putExtra("lat", "39.9088").putExtra("lng", "116.4605").putExtra("name", "老北京涮肉");
		// Robolectric gives each test a fresh application, so the package installed in the
		// previous test is absent here.
		ShopMapActivity shop = Robolectric.buildActivity(ShopMapActivity.class, start).setup().get();
		shop.findViewById(R.id.shopm_go).performClick();
		assertEquals("未安装高德地图", ShadowToast.getTextOfLatestToast());
		Uri web = shadowOf(shop).getNextStartedActivity().getData();
		assertEquals("uri.amap.com", web.getHost());
		// The from parameter is latitude, longitude and a label joined by commas, taken from the
		// stored values and not from a fix.
		assertEquals("39.9053,116.459,我的位置", web.getQueryParameter("from"));
		assertEquals("walk", web.getQueryParameter("mode"));
	}
}
