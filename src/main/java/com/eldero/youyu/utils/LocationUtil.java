package com.eldero.youyu.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.eldero.youyu.R;

/**
 * Locating for the map screens: one fix with its address, handed to the callback with its city,
 * address and coordinates; and the markers such a screen puts on its map (the user's own point
 * and a red packet's).
 */
public class LocationUtil {
	private ILocationCallBack callBack;
	private AMapLocationClient client;

	public interface ILocationCallBack {
		void callBack(String city, String address, double lat, double lgt, AMapLocation aMapLocation);
	}

	public void setLocationCallBack(ILocationCallBack callBack) {
		this.callBack = callBack;
	}

	public void startLocate(Context context) {
		final AMapLocationClient client = new AMapLocationClient(context);
		this.client = client;
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setNeedAddress(true);
		option.setOnceLocation(true);
		client.setLocationOption(option);
		client.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				client.onDestroy();
				if (location != null && location.getErrorCode() == 0) {
					if (callBack != null) {
						callBack.callBack(location.getCity(), location.getAddress(), location.getLatitude(), location.getLongitude(), location);
					}
				} else {
					ToastUtil.showToastN("定位失败,请检查手机设置");
				}
			}
		});
		client.startLocation();
	}

	/** Ends a locating that has not answered yet. */
	public void stopLocate() {
		if (client != null) {
			client.onDestroy();
			client = null;
		}
	}

	/** The user's own point. */
	public void addMarkerInScreenCenter(AMap aMap, double lat, double lng) {
		aMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point)));
	}

	/** A red packet's point. */
	public void getMarkerOption2(AMap aMap, double lat, double lng) {
		aMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.hongbao)));
	}
}
