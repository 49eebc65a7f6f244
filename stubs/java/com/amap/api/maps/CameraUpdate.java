package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** Stand-in for AMap's CameraUpdate: a change of the camera that AMap.moveCamera applies. */
public final class CameraUpdate {
	interface Change {
		CameraPosition apply(CameraPosition from);
	}

	final Change change;

	CameraUpdate(Change change) {
		this.change = change;
	}
}
