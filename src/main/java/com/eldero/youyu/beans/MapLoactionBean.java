package com.eldero.youyu.beans;

/**
 * A located point on the map: its address and coordinates.
 */
public class MapLoactionBean {
	private String address;
	private double lat;
	private double lng;

	public MapLoactionBean(String address, double lat, double lng) {
		this.address = address;
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
