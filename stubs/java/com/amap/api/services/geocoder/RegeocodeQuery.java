package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for AMap's RegeocodeQuery: a point, and the radius in metres within which places near
 * it count. The kind of coordinates is not asked: this stand-in treats the map's and GPS's alike.
 */
public class RegeocodeQuery {
	final LatLonPoint point;
	final float radius;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}
}
