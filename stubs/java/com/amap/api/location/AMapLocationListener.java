package com.amap.api.location;

/** Stand-in for AMap's AMapLocationListener: gets each position (or failure) on the main thread. */
public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
