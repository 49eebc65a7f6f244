/*
 * Checks the guide screen's three-page pager: the first two pages ignore taps, and the last page's
 * tap finishes the guide, sets the KeyBean.yd flag and starts the next screen. That screen is
 * LoginActivity while KeyBean.ls is unset and MainActivity once it is true.
 */
package com.eldero.youyu;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.eldero.youyu.activities.LoginActivity;
import com.eldero.youyu.activities.MainActivity;
import com.eldero.youyu.activities.YiDaoActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.SharedpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide pages through its images; the last one enters the app, where a login decides the screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	/**
	 * Returns the intent the guide started after its last page is tapped; the assertions along the
	 * way fail at once if the guide has another page count or does not finish.
	 */
	private static Intent pageToTheEndAndTap(YiDaoActivity guide) {
		ViewPager pager = guide.findViewById(R.id.yidao_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// On pages 0 and 1, performClick must return false, meaning no listener ran; the pager
		// then moves on without animation.
		for (int page = 0; page < 2; page++) {
			View shown = pager.getChildAt(page);
			assertFalse("only the last page enters the app", shown.performClick());
			pager.setCurrentItem(page + 1, false);
		}
		// The tappable page is found by its click listener rather than by child index; if no child
		// has one, last stays null and the tap throws.
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				last = pager.getChildAt(i);
			}
		}
		last.performClick();
		assertTrue(guide.isFinishing());
		assertTrue(SharedpUtil.getBoolean(KeyBean.yd, false));
		return shadowOf(guide).getNextStartedActivity();
	}

	@Test
	public void lastGuidePageEntersTheAppAtLoginOrMain() {
		Intent next = pageToTheEndAndTap(Robolectric.setupActivity(YiDaoActivity.class));
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// Second run in the same test: with the login flag now set, the same tap should lead to
		// MainActivity.
		SharedpUtil.putBoolean(KeyBean.ls, true);
		next = pageToTheEndAndTap(Robolectric.setupActivity(YiDaoActivity.class));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
