package com.amap.api.maps;

import android.location.Location;

/** Stand-in for AMap's LocationSource: the app's own source of the positions the location dot shows. */
public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
