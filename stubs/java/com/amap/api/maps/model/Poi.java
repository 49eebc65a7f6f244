package com.amap.api.maps.model;

/**
 * Stand-in for AMap's Poi: a place on the map under a tap. This map draws no places of its own,
 * so the places a tap can find are the clickable markers, named by their ids.
 */
public final class Poi {
	private final String poiId;
	private final LatLng coordinate;

	public Poi(String poiId, LatLng coordinate) {
		this.poiId = poiId;
		this.coordinate = coordinate;
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLng getCoordinate() {
		return coordinate;
	}
}
