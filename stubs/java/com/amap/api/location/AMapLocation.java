package com.amap.api.location;

import android.location.Address;
import android.location.Location;

import com.amap.api.services.core.LocalGeocoder;

/**
 * Stand-in for AMap's AMapLocation: a position of Android's LocationManager with the address its
 * Geocoder found there, or a failure (an error code other than 0, and its text). The codes of
 * the city and district come from the address's extras when the geocoder put them there.
 */
public class AMapLocation extends Location {
	private final int errorCode;
	private final String errorInfo;
	private Address address;

	AMapLocation(Location fix) {
		super(fix);
		errorCode = 0;
		errorInfo = "success";
	}

	AMapLocation(int errorCode, String errorInfo) {
		super("amap");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	void setAddress(Address address) {
		this.address = address;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getAddress() {
		return address == null || address.getMaxAddressLineIndex() < 0 ? null : address.getAddressLine(0);
	}

	public String getCountry() {
		return address == null ? null : address.getCountryName();
	}

	public String getProvince() {
		return address == null ? null : address.getAdminArea();
	}

	public String getCity() {
		return address == null ? null : address.getLocality();
	}

	public String getCityCode() {
		return LocalGeocoder.extra(address, "citycode");
	}

	public String getDistrict() {
		return address == null ? null : address.getSubLocality();
	}

	public String getAdCode() {
		return LocalGeocoder.extra(address, "adcode");
	}

	public String getStreet() {
		return address == null ? null : address.getThoroughfare();
	}

	public String getStreetNum() {
		return address == null ? null : address.getSubThoroughfare();
	}

	public String getAoiName() {
		return address == null ? null : address.getPremises();
	}

	public String getPoiName() {
		return address == null ? null : address.getFeatureName();
	}

	public String getDescription() {
		return address == null || address.getFeatureName() == null ? null : "在" + address.getFeatureName() + "附近";
	}
}
