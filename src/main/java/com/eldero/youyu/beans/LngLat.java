package com.eldero.youyu.beans;

/**
 * A point by longitude and latitude.
 */
public class LngLat {
	private double longitude;
	private double latitude;

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
}
