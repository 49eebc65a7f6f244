package com.amap.api.location;

/**
 * Stand-in for AMap's AMapLocationClientOption. The client asks every enabled provider of
 * Android's LocationManager; the mode, timeout, protocol and Wi-Fi scan settings of the real SDK's
 * own network positioning have nothing to change here.
 */
public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public enum AMapLocationProtocol {
		HTTP
	}

	private boolean needAddress = true;
	private boolean locationCacheEnable = true;
	private boolean mockEnable;
	private boolean onceLocation;
	private long interval = 2000;

	public static void setLocationProtocol(AMapLocationProtocol protocol) {
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	public AMapLocationClientOption setHttpTimeOut(long timeout) {
		return this;
	}

	public AMapLocationClientOption setWifiScan(boolean scan) {
		return this;
	}

	/** Whether each position gets its address from the Geocoder. */
	public AMapLocationClientOption setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}

	/** Whether the last known position is answered at once. */
	public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
		this.locationCacheEnable = enable;
		return this;
	}

	/** Whether positions from a mock provider count. */
	public AMapLocationClientOption setMockEnable(boolean mockEnable) {
		this.mockEnable = mockEnable;
		return this;
	}

	/** Whether the client stops after the first position. */
	public AMapLocationClientOption setOnceLocation(boolean once) {
		this.onceLocation = once;
		return this;
	}

	/** The least time in milliseconds between two positions. */
	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	boolean isNeedAddress() {
		return needAddress;
	}

	boolean isLocationCacheEnable() {
		return locationCacheEnable;
	}

	boolean isMockEnable() {
		return mockEnable;
	}

	boolean isOnceLocation() {
		return onceLocation;
	}

	long getInterval() {
		return interval;
	}
}
