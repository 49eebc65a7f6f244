package com.eldero.youyu;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.stub.ApiServer;
import com.eldero.youyu.activities.CityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

	/** The row of the list that shows the text. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.item_city_name)).getText().toString().equals(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void chooseCityMarksTheCurrentAndReturnsTheTappedOne() {
		Intent start = new Intent().putExtra("curSelCity", "上海市").putExtra("curSelCityCode", "310100");
		CityActivity city = Robolectric.buildActivity(CityActivity.class, start.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), CityActivity.class)).setup().get();
		final ListView list = city.findViewById(R.id.city_list);
		TestServer.waitFor(() -> list.getChildCount() > 0);
		assertEquals(View.VISIBLE, row(list, "上海市").findViewById(R.id.item_city_mark).getVisibility());
		assertEquals(View.GONE, row(list, "北京市").findViewById(R.id.item_city_mark).getVisibility());

		row(list, "北京市").performClick();
		assertTrue(city.isFinishing());
		assertEquals(1235, shadowOf(city).getResultCode());
		assertEquals("北京市", shadowOf(city).getResultIntent().getStringExtra("city"));
		assertEquals("110100", shadowOf(city).getResultIntent().getStringExtra("cityCode"));
	}
}
