package com.eldero.youyu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import com.amap.api.services.core.LocalGeocoder;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app with Robolectric as its host. It starts the stand-in API server (unless
 * api.base already names one), points the app at it, launches the manifest's launcher activity or
 * the one named by -Dlaunch, grants the permissions the manifest asks for (unless -Ddeny=true),
 * gives the device a position by the lake in Hangzhou (where the seed shops are) with its address,
 * lets the looper and timers run, follows each activity the app starts, and for each screen prints
 * its class and visible texts and writes its picture to target/screens/.
 * Not a test: surefire runs it only when named, see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void launch() throws Exception {
		if (System.getProperty("api.base") == null) {
			TestServer.start();
		}
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (!Boolean.getBoolean("deny") && info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		standByTheLake(app);
		String name = System.getProperty("launch");
		Intent intent = name == null || name.isEmpty()
				? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name);
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int screen = 1; intent != null && screen <= 10; screen++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			answerPermissionRequest(activity);
			run(4000);
			System.out.println("== screen " + screen + ": " + type.getName());
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			File png = new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName()));
			save(root, png);
			System.out.println("   picture: " + png);
			android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			if (popup != null && popup.isShowing()) {
				System.out.println("   popup over it:");
				View content = popup.getContentView();
				printTexts(content);
				File popupPng = new File(dir, String.format("%02d-%s-popup.png", screen, type.getSimpleName()));
				save(content, popupPng);
				System.out.println("   picture: " + popupPng);
			}
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(app).getNextStartedActivity();
			}
			if (intent != null && intent.getComponent() == null) {
				System.out.println("   opens outside the app: " + intent);
				intent = null;
			}
		}
	}

	/** Answers the screen's permission request as the system's dialog would, here with a denial. */
	private static void answerPermissionRequest(Activity activity) {
		org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request != null) {
			shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
			int[] results = new int[request.requestedPermissions.length];
			java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	/** The device's position and the geocoder's answer for it, as a phone's location service gives them. */
	private static void standByTheLake(Application app) {
		LocationManager manager = app.getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2575);
		fix.setLongitude(120.1655);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("浙江省");
		address.setLocality("杭州市");
		address.setSubLocality("上城区");
		address.setThoroughfare("湖滨路");
		address.setAddressLine(0, "浙江省杭州市上城区湖滨路");
		address.setLatitude(fix.getLatitude());
		address.setLongitude(fix.getLongitude());
		android.os.Bundle codes = new android.os.Bundle();
		codes.putString("adcode", "330102");
		codes.putString("citycode", "0571");
		address.setExtras(codes);
		shadowOf(LocalGeocoder.of(app)).setFromLocation(Collections.singletonList(address));
	}

	/** Lets the main looper, its timers and the app's threads run for the given time. */
	private static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	private static void save(View root, File png) throws IOException {
		int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
