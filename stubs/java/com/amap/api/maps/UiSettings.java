package com.amap.api.maps;

/**
 * Stand-in for AMap's UiSettings. This plain map has no rotation or tilt gestures, no logo, zoom
 * controls or location button, so these settings change nothing on it.
 */
public final class UiSettings {
	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomPosition(int position) {
	}

	public void setLogoBottomMargin(int margin) {
	}
}
