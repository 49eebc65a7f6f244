package com.amap.api.maps.model;

/** Stand-in for AMap's BitmapDescriptorFactory: icons from the app's resources. */
public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
