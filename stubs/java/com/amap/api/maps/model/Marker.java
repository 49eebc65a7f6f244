package com.amap.api.maps.model;

/** Stand-in for AMap's Marker: one marker added to the map; a tap reaches it while clickable. */
public final class Marker {
	private final String id;
	private final MarkerOptions options;
	private boolean clickable = true;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.options = options;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
}
