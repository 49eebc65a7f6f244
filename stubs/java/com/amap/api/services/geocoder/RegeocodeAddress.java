package com.amap.api.services.geocoder;

import android.location.Address;

import com.amap.api.services.core.LocalGeocoder;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's RegeocodeAddress, made from the addresses Android's Geocoder finds near a
 * point: the nearest gives the address (all null when none was found), the others within the
 * query's radius are the places nearby. Codes, township, neighbourhood and business area come
 * from the address's extras when the geocoder put them there.
 */
public class RegeocodeAddress {
	private final Address address;
	private final List<PoiItem> pois = new ArrayList<>();
	private final List<BusinessArea> businessAreas = new ArrayList<>();

	RegeocodeAddress(List<Address> found, RegeocodeQuery query) {
		address = found.isEmpty() ? null : found.get(0);
		for (Address near : found) {
			float[] metres = new float[1];
			if (near.hasLatitude() && near.hasLongitude()) {
				android.location.Location.distanceBetween(query.point.getLatitude(), query.point.getLongitude(),
						near.getLatitude(), near.getLongitude(), metres);
				if (metres[0] <= query.radius) {
					pois.add(new PoiItem(near));
				}
			}
		}
		String area = LocalGeocoder.extra(address, "business_area");
		if (area != null) {
			businessAreas.add(new BusinessArea(area));
		}
	}

	public String getFormatAddress() {
		return address == null || address.getMaxAddressLineIndex() < 0 ? null : address.getAddressLine(0);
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

	public String getTownship() {
		return LocalGeocoder.extra(address, "township");
	}

	public String getNeighborhood() {
		return LocalGeocoder.extra(address, "neighborhood");
	}

	public String getBuilding() {
		return address == null ? null : address.getPremises();
	}

	public List<BusinessArea> getBusinessAreas() {
		return businessAreas;
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}
