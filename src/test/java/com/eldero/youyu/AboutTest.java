/*
 * Checks the About screen's user entry end to end. The tap starts the web screen with a page URL
 * extra. That screen, built from the same intent with the api.base property set to another host,
 * shows the entry's label as its title and loads the page path on the new base. The title bar's
 * left button then closes it.
 */
package com.eldero.youyu;

import android.content.Intent;
import android.widget.TextView;

import com.eldero.youyu.activities.AboutActivity;
import com.eldero.youyu.activities.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Test
	public void entryOpensItsPageTitledWithItsLabel() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		TextView user = about.findViewById(R.id.about_user);
		user.performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.app.example/portal/page/index/id/3", intent.getStringExtra("webviewurl"));

		System.setProperty("api.base", "http://127.0.0.1:8321");
		try {
			ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, intent).setup();
			assertEquals(user.getText().toString(),
					((TextView) web.get().findViewById(R.id.titlebar_text)).getText().toString());
			assertEquals("http://127.0.0.1:8321/portal/page/index/id/3",
					shadowOf((android.webkit.WebView) web.get().findViewById(R.id.web_webview)).getLastLoadedUrl());
			web.get().findViewById(R.id.titlebar_left).performClick();
			assertTrue(web.get().isFinishing());
		} finally {
			// Cleared in finally so the changed base cannot reach other tests, even after a failed
			// assertion.
			System.clearProperty("api.base");
		}
	}
}
