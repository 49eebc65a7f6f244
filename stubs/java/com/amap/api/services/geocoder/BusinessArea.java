package com.amap.api.services.geocoder;

/** Stand-in for AMap's BusinessArea: a named shopping or business quarter. */
public class BusinessArea {
	private final String name;

	BusinessArea(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
