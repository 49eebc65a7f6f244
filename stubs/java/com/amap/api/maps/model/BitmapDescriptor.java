package com.amap.api.maps.model;

/** Stand-in for AMap's BitmapDescriptor: the drawable resource a marker or the location dot shows. */
public final class BitmapDescriptor {
	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public int getResId() {
		return resId;
	}
}
