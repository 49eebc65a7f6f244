package com.eldero.youyu;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.amap.api.services.core.LocalGeocoder;
import com.eldero.stub.ApiServer;
import com.eldero.youyu.activities.CityActivity;
import com.eldero.youyu.activity.CityNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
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

	/** A place as Android's Geocoder answers it. */
	static Address place(String name, String district, String street, String number, double lat, double lng) {
		Address address = new Address(Locale.CHINA);
		address.setFeatureName(name);
		address.setPremises(name);
		address.setAdminArea("北京市");
		address.setLocality("北京市");
		address.setSubLocality(district);
		address.setThoroughfare(street);
		address.setSubThoroughfare(number);
		address.setAddressLine(0, "北京市" + district + street + number);
		address.setLatitude(lat);
		address.setLongitude(lng);
		return address;
	}

	/** The device stands at the first place; the geocoder answers every question with these places. */
	static void standAt(Address... places) {
		LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(places[0].getLatitude());
		fix.setLongitude(places[0].getLongitude());
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		shadowOf(LocalGeocoder.of(RuntimeEnvironment.getApplication())).setFromLocation(Arrays.asList(places));
	}

	/** The row of a list whose view of that id shows the text. */
	static View row(ListView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(id)).getText().toString().equals(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void changeLocationShowsWhereYouAreAndReturnsTheChosenPlace() {
		standAt(place("SOHO现代城", "朝阳区", "建国路", "88号", 39.9053, 116.4590),
				place("国贸商城", "朝阳区", "建国门外大街", "1号", 39.9088, 116.4605));
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CityNewActivity.class)
				.putExtra("curSelCity", "北京市").putExtra("curSelCityCode", "110100");
		CityNewActivity change = Robolectric.buildActivity(CityNewActivity.class, start).setup().get();
		final TextView here = change.findViewById(R.id.tv_reload_address);
		TestServer.waitFor(() -> here.getText().length() > 0);
		assertEquals("北京市朝阳区建国路88号SOHO现代城", here.getText().toString());

		((EditText) change.findViewById(R.id.et_input_address)).setText("国贸");
		final ListView list = change.findViewById(R.id.recyclerView_location);
		TestServer.waitFor(() -> list.getChildCount() == 2);
		row(list, R.id.address_name, "国贸商城").performClick();
		assertEquals(10001, shadowOf(change).getResultCode());
		Intent picked = shadowOf(change).getResultIntent();
		assertEquals("39.9088", picked.getStringExtra("lat_change"));
		assertEquals("116.4605", picked.getStringExtra("lon_change"));
		assertEquals("朝阳区", picked.getStringExtra("lon_province"));
		assertEquals("北京市", picked.getStringExtra("lon_cityNew"));

		change.findViewById(R.id.tv_default_address).performClick();
		Intent city = shadowOf(change).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), city.getComponent().getClassName());
		assertEquals("北京市", city.getStringExtra("curSelCity"));
	}

	@Test
	public void chooseCityMarksTheCurrentAndReturnsTheTappedOne() {
		Intent start = new Intent().putExtra("curSelCity", "上海市").putExtra("curSelCityCode", "310100");
		CityActivity city = Robolectric.buildActivity(CityActivity.class, start.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), CityActivity.class)).setup().get();
		final ListView list = city.findViewById(R.id.city_list);
		TestServer.waitFor(() -> list.getChildCount() > 0);
		assertEquals(View.VISIBLE, row(list, R.id.item_city_name, "上海市").findViewById(R.id.item_city_mark).getVisibility());
		assertEquals(View.GONE, row(list, R.id.item_city_name, "北京市").findViewById(R.id.item_city_mark).getVisibility());

		row(list, R.id.item_city_name, "北京市").performClick();
		assertTrue(city.isFinishing());
		assertEquals(1235, shadowOf(city).getResultCode());
		assertEquals("北京市", shadowOf(city).getResultIntent().getStringExtra("city"));
		assertEquals("110100", shadowOf(city).getResultIntent().getStringExtra("cityCode"));
	}
}
