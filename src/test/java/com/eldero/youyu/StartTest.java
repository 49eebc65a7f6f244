/*
 * Robolectric tests of the splash screen's permission flow and its delayed start of MainActivity,
 * and of MainActivity's update prompt and bottom menu. Permissions are either granted through the
 * application shadow before launch, or answered by calling onRequestPermissionsResult with the
 * request the activity recorded. Only the tests that need answers from the server start one;
 * stop() shuts it down when it exists.
 */
package com.eldero.youyu;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldero.stub.ApiServer;
import com.eldero.youyu.activities.LoginActivity;
import com.eldero.youyu.activities.LogoActivity;
import com.eldero.youyu.activities.MainActivity;
import com.eldero.youyu.base.BaseFragment;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.SharedpUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash and the main screen's bottom menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The five permissions the splash asks for; granting all of them up front lets it go straight
	 * to its timed start.
	 */
	private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
	private final Application app = RuntimeEnvironment.getApplication();
	private ApiServer server;

	@After
	public void stop() {
		// The splash tests never start a server, so the field can be null here.
		if (server != null) {
			TestServer.stop(server);
		}
	}

	@Test
	public void splashWithPermissionsStoresTheVersionAndOpensMainAfterItsDelay() throws Exception {
		shadowOf(app).grantPermissions(PERMISSIONS);
		long start = System.currentTimeMillis();
		LogoActivity logo = Robolectric.setupActivity(LogoActivity.class);
		TestServer.waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
		// waitFor polls in real time, so at least 3000 ms must pass before the splash starts
		// MainActivity.
		assertTrue(System.currentTimeMillis() - start >= 3000);
		assertEquals(MainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
		assertTrue(logo.isFinishing());
		String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// The splash stores the installed version name under KeyBean.vn.
		assertEquals(versionName, SharedpUtil.getString(KeyBean.vn, null));
	}

	@Test
	public void splashWithAPermissionDeniedPromptsForTheSettingsOrCloses() {
		// No permissions are granted, so the splash requests them with code 127.
		LogoActivity logo = Robolectric.setupActivity(LogoActivity.class);
		ShadowActivity.PermissionsRequest request = shadowOf(logo).getLastRequestedPermission();
		assertEquals(127, request.requestCode);
		int[] results = new int[request.requestedPermissions.length];
		// An int array starts at 0, which is PERMISSION_GRANTED, so only the last permission comes
		// back denied.
		results[results.length - 1] = PackageManager.PERMISSION_DENIED;
		logo.onRequestPermissionsResult(127, request.requestedPermissions, results);

		PopupWindow prompt = shadowOf(app).getLatestPopupWindow();
		assertTrue(prompt.isShowing());
		View view = prompt.getContentView();
		assertEquals(CsUtil.getString(R.string.authorization),
				((TextView) view.findViewById(R.id.update_des)).getText().toString());
		// The confirm button opens this app's details in Settings and closes the prompt without
		// finishing the splash.
		view.findViewById(R.id.update_yes).performClick();
		Intent settings = shadowOf(logo).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		assertFalse(prompt.isShowing());
		assertFalse(logo.isFinishing());

		// A second denial shows the prompt again; the cancel button then finishes the splash.
		logo.onRequestPermissionsResult(127, request.requestedPermissions, results);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.update_no).performClick();
		assertTrue(logo.isFinishing());
		// Drains every started intent; the Settings intent names an action and has no component,
		// hence the null check.
		for (Intent next; (next = shadowOf(logo).getNextStartedActivity()) != null; ) {
			assertNotEquals(MainActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
		}
	}

	@Test
	public void splashBackFromTheSettingsWithThePermissionsGrantedOpensMain() {
		ActivityController<LogoActivity> controller = Robolectric.buildActivity(LogoActivity.class).setup();
		LogoActivity logo = controller.get();
		ShadowActivity.PermissionsRequest request = shadowOf(logo).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		results[0] = PackageManager.PERMISSION_DENIED;
		logo.onRequestPermissionsResult(127, request.requestedPermissions, results);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.update_yes).performClick();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(logo).getNextStartedActivity().getAction());
		// Clears the Settings intent so that the next started activity checked is the one after
		// the return.
		shadowOf(logo).clearNextStartedActivities();
		controller.pause().stop();

		// The permissions are granted while the splash is stopped, as if the user had enabled them
		// in Settings.
		shadowOf(app).grantPermissions(PERMISSIONS);
		controller.restart().start().resume();
		TestServer.waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainOffersANewerVersionWithFewerParts() {
		server = TestServer.start();
		// The server is made to report a higher apk version, which makes MainActivity show the
		// update dialog.
		server.store.data.getAsJsonObject("version").addProperty("site_apk_version", "2");
		shadowOf(app).grantPermissions(PERMISSIONS);
		Robolectric.setupActivity(MainActivity.class);
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本，是否更新?", ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.update_des)).getText().toString());
	}

	@Test
	public void mainOpensOnHomeAndTheMenuSwitchesPagesButMeNeedsALogin() {
		server = TestServer.start();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		int[] pages = {R.id.main_1ll, R.id.main_2ll, R.id.main_3ll, R.id.main_4ll, R.id.main_5ll};
		assertShown(main, pages, R.id.main_1ll);
		// The selected state of the menu icon follows the page shown.
		assertTrue(main.findViewById(R.id.memu_1).isSelected());

		main.findViewById(R.id.memu_ll2).performClick();
		assertShown(main, pages, R.id.main_2ll);
		main.findViewById(R.id.memu_ll3).performClick();
		assertShown(main, pages, R.id.main_3ll);
		assertTrue(main.findViewById(R.id.memu_3).isSelected());

		main.findViewById(R.id.memu_ll4).performClick();
		// The fourth tab needs a login: it starts LoginActivity and the third page stays shown.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertShown(main, pages, R.id.main_3ll);

		main.findViewById(R.id.memu_ll5).performClick();
		assertShown(main, pages, R.id.main_5ll);
		// Advances the main looper by one second so the fifth page's fragments create their views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int ranks = 0;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof BaseFragment) {
				assertNotNull(fragment.getView().findViewById(R.id.recycleView));
				ranks++;
			}
		}
		// Exactly two BaseFragment instances, each with a recycleView, exist after the fifth page
		// is shown.
		assertEquals(2, ranks);

		main.findViewById(R.id.memu_ll1).performClick();
		assertShown(main, pages, R.id.main_1ll);
	}

	private static void assertShown(MainActivity main, int[] pages, int shown) {
		for (int page : pages) {
			// Hidden pages must be GONE, not INVISIBLE, and only the given page may be VISIBLE.
			assertEquals(page == shown ? View.VISIBLE : View.GONE, main.findViewById(page).getVisibility());
		}
	}
}
