package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.LocalGeocoder;

/**
 * Stand-in for AMap's GeocodeSearch: the address of a point, handed on to Android's Geocoder. The
 * answer comes on the main thread with code 1000, or with CODE_FAILED and no result when the
 * geocoder cannot answer.
 */
public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	public static final int CODE_FAILED = 1900;
	private static final int NEAR = 10;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		LocalGeocoder.ask(() -> LocalGeocoder.near(context, query.point.getLatitude(), query.point.getLongitude(), NEAR),
				(found, failure) -> {
					if (listener == null) {
						return;
					}
					if (failure != null) {
						listener.onRegeocodeSearched(null, CODE_FAILED);
					} else {
						listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(found, query)), 1000);
					}
				});
	}
}
