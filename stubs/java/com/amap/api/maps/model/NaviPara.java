package com.amap.api.maps.model;

/** Stand-in for AMap's NaviPara: where navigation goes and its route style. */
public final class NaviPara {
	private LatLng targetPoint;
	private int naviStyle;

	public void setTargetPoint(LatLng targetPoint) {
		this.targetPoint = targetPoint;
	}

	public void setNaviStyle(int naviStyle) {
		this.naviStyle = naviStyle;
	}

	public LatLng getTargetPoint() {
		return targetPoint;
	}

	public int getNaviStyle() {
		return naviStyle;
	}
}
