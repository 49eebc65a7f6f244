/*
 * Holds the location dot's icon and its accuracy circle's stroke and fill settings; each setter
 * returns this style so calls chain.
 */
package com.amap.api.maps.model;

import android.graphics.Color;

/** Stand-in for AMap's MyLocationStyle: the icon of the location dot and its accuracy circle's colours. */
public final class MyLocationStyle {
	private BitmapDescriptor icon;
	private int strokeColor = Color.argb(180, 3, 145, 255);
	private float strokeWidth = 1;
	private int radiusFillColor = Color.argb(40, 3, 145, 255);

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		this.radiusFillColor = color;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return icon;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getRadiusFillColor() {
		return radiusFillColor;
	}
}
