/*
 * Wraps a three-row list in a refresh layout inside a bare activity, drives it with synthetic
 * drags and counts the refresh and load-more callbacks. A downward pull starts a refresh. An
 * upward pull loads more only while no refresh is running and while load-more has not been closed
 * by finishLoadMoreWithNoMoreData; setEnableLoadmore(true) reopens it. Each step depends on the
 * state the previous one left, so the order of drags and finish calls matters.
 */
package com.eldero.youyu;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnRefreshLoadmoreListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The list screens page through the refresh layout: a pull down reloads, a pull up at the end loads the next page. */
@RunWith(RobolectricTestRunner.class)
public class RefreshLayoutTest {
	/**
	 * Fields rather than locals, so the anonymous listener can increment them.
	 */
	private int refreshes, loads;

	/**
	 * Sends one down, ten evenly spaced moves 10 ms apart and one up at 200 ms. For a drag from
	 * 100 to 400, the moves land at y 130, 160 and so on up to 400.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
		// Lets the animations and callbacks the layout posted run before the caller checks the
		// counters.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pullsRefreshAndLoadMoreUntilThereIsNoMore() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		SmartRefreshLayout layout = new SmartRefreshLayout(activity);
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		layout.addView(list);
		activity.setContentView(layout);
		layout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				refreshes++;
			}

			@Override
			public void onLoadmore(RefreshLayout refreshLayout) {
				loads++;
			}
		});
		// Runs the first layout, so the views have sizes before they are dragged.
		ShadowLooper.idleMainLooper();

		drag(layout, 100, 400);
		assertEquals(1, refreshes);
		assertTrue(layout.isRefreshing());
		drag(layout, 400, 100);
		assertEquals("busy refreshing: no load", 0, loads);
		layout.finishRefresh();
		assertFalse(layout.isRefreshing());

		drag(layout, 400, 100);
		assertEquals(1, loads);
		layout.finishLoadMoreWithNoMoreData();
		assertFalse(layout.isLoading());
		drag(layout, 400, 100);
		assertEquals("no more data: no load", 1, loads);
		// Reopens load-more after the no-more-data state, so the next upward pull loads again.
		layout.setEnableLoadmore(true);
		drag(layout, 400, 100);
		assertEquals(2, loads);
	}
}
