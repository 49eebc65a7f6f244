/*
 * Turns positions from Android's LocationManager into AMapLocation objects for the listener.
 * startLocation takes the enabled providers except passive, may deliver the newest last-known fix
 * first, then subscribes on the main looper. onFix drops fixes after a stop and, unless allowed,
 * mock ones, and adds a geocoded address when asked.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LocalGeocoder;

import java.util.List;

/**
 * Stand-in for AMap's AMapLocationClient: positions from every enabled provider of Android's
 * LocationManager (the last known one first, when the cache is on), each with its address from
 * Android's Geocoder when the option asks for it, handed to the listener on the main thread.
 * Without an enabled provider the listener gets ERROR_NO_PROVIDER; without the permission,
 * ERROR_NO_PERMISSION.
 */
public class AMapLocationClient {
	static final int ERROR_NO_PERMISSION = 12;
	static final int ERROR_NO_PROVIDER = 13;

	private final Context context;
	private final LocationManager manager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final LocationListener updates = this::onFix;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		stopLocation();
		List<String> providers = manager.getProviders(true);
		providers.remove(LocationManager.PASSIVE_PROVIDER);
		if (providers.isEmpty()) {
			fail(ERROR_NO_PROVIDER, "定位服务未开启");
			return;
		}
		try {
			started = true;
			if (option.isLocationCacheEnable()) {
				Location last = null;
				for (String provider : providers) {
					Location known = manager.getLastKnownLocation(provider);
					if (known != null && (last == null || known.getTime() > last.getTime())) {
						last = known;
					}
				}
				if (last != null) {
					onFix(last);
				}
			}
			if (started) {
				for (String provider : providers) {
					manager.requestLocationUpdates(provider, option.getInterval(), 0, updates, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			started = false;
			fail(ERROR_NO_PERMISSION, "缺少定位权限");
		}
	}

	public void stopLocation() {
		started = false;
		manager.removeUpdates(updates);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private void onFix(Location fix) {
		boolean mock = Build.VERSION.SDK_INT >= 31 ? fix.isMock() : fix.isFromMockProvider();
		if (!started || (mock && !option.isMockEnable())) {
			return;
		}
		if (option.isOnceLocation()) {
			stopLocation();
		}
		final AMapLocation location = new AMapLocation(fix);
		if (!option.isNeedAddress()) {
			deliver(location);
			return;
		}
		LocalGeocoder.ask(() -> LocalGeocoder.near(context, fix.getLatitude(), fix.getLongitude(), 1), (found, failure) -> {
			if (found != null && !found.isEmpty()) {
				location.setAddress(found.get(0));
			}
			deliver(location);
		});
	}

	private void fail(int code, String info) {
		final AMapLocation failure = new AMapLocation(code, info);
		main.post(() -> deliver(failure));
	}

	private void deliver(AMapLocation location) {
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}
}
