package com.amap.api.maps.model;

/** Stand-in for AMap's CameraPosition: the map's centre, zoom level and tilt. */
public final class CameraPosition {
	public final LatLng target;
	public final float zoom;
	public final float tilt;

	public CameraPosition(LatLng target, float zoom, float tilt) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
	}
}
