package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.amap.api.services.core.LocalGeocoder;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for AMap's PoiSearch: a keyword search of places, handed on to Android's Geocoder with
 * the city before the keyword. Pages 0 and 1 are both the first page. The places of a page come
 * nearest first when the query has a location. The answer comes on the main thread with code 1000,
 * or with CODE_FAILED and no result when the geocoder cannot answer.
 */
public class PoiSearch {
	public static final int CODE_FAILED = 1900;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		final String keyword;
		final String city;
		int pageSize = 20;
		int pageNum;
		com.amap.api.services.core.LatLonPoint location;

		/** The type (a category of places) is not asked: Android's Geocoder knows none. */
		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public void setLocation(com.amap.api.services.core.LatLonPoint location) {
			this.location = location;
		}
	}

	private final Context context;
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.context = context;
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final int first = Math.max(query.pageNum - 1, 0) * query.pageSize;
		final String name = ((query.city == null ? "" : query.city) + " " + query.keyword).trim();
		LocalGeocoder.ask(() -> LocalGeocoder.named(context, name, first + query.pageSize), (found, failure) -> {
			if (listener == null) {
				return;
			}
			if (failure != null) {
				listener.onPoiSearched(null, CODE_FAILED);
				return;
			}
			ArrayList<PoiItem> page = new ArrayList<>();
			for (Address address : found.subList(Math.min(first, found.size()), found.size())) {
				if (address.hasLatitude() && address.hasLongitude()) {
					page.add(new PoiItem(address));
				}
			}
			if (query.location != null) {
				Collections.sort(page, (a, b) -> Float.compare(distance(a), distance(b)));
			}
			listener.onPoiSearched(new PoiResult(page), 1000);
		});
	}

	private float distance(PoiItem item) {
		float[] result = new float[1];
		Location.distanceBetween(query.location.getLatitude(), query.location.getLongitude(),
				item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(), result);
		return result[0];
	}
}
