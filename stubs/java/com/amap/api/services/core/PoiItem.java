package com.amap.api.services.core;

import android.location.Address;

/**
 * Stand-in for AMap's PoiItem: one place found, made from an address of Android's Geocoder (its
 * feature name is the title, its first line the snippet). Texts are never null.
 */
public class PoiItem {
	private final String title;
	private final String snippet;
	private final String adName;
	private final String adCode;
	private final String cityName;
	private final String cityCode;
	private final LatLonPoint latLonPoint;

	public PoiItem(Address address) {
		String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
		snippet = text(line);
		title = text(address.getFeatureName() != null ? address.getFeatureName() : line);
		adName = text(address.getSubLocality());
		adCode = text(LocalGeocoder.extra(address, "adcode"));
		cityName = text(address.getLocality());
		cityCode = text(LocalGeocoder.extra(address, "citycode"));
		latLonPoint = new LatLonPoint(address.getLatitude(), address.getLongitude());
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getAdName() {
		return adName;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
