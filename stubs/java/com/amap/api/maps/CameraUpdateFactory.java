package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/** Stand-in for AMap's CameraUpdateFactory: moves of the centre, zoom and tilt. */
public final class CameraUpdateFactory {
	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 20;

	public static CameraUpdate zoomBy(final float amount) {
		return new CameraUpdate(c -> new CameraPosition(c.target, zoom(c.zoom + amount), c.tilt));
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate(c -> new CameraPosition(c.target, zoom(zoom), c.tilt));
	}

	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate(c -> new CameraPosition(target, c.zoom, c.tilt));
	}

	public static CameraUpdate changeLatLng(LatLng target) {
		return newLatLng(target);
	}

	public static CameraUpdate changeTilt(final float tilt) {
		return new CameraUpdate(c -> new CameraPosition(c.target, c.zoom, Math.max(0, Math.min(45, tilt))));
	}

	private static float zoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
