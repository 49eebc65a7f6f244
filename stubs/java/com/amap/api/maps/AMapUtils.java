package com.amap.api.maps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.NaviPara;

/** Stand-in for AMap's AMapUtils: navigation handed to the map app through its URI. */
public final class AMapUtils {
	static final String MAP_APP = "com.autonavi.minimap";

	public static void openAMapNavi(NaviPara para, Context context) throws AMapException {
		if (para.getTargetPoint() == null) {
			throw new AMapException("目的地为空");
		}
		String source = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		Uri uri = Uri.parse("androidamap://navi?sourceApplication=" + Uri.encode(source)
				+ "&lat=" + para.getTargetPoint().latitude + "&lon=" + para.getTargetPoint().longitude
				+ "&dev=0&style=" + para.getNaviStyle());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(MAP_APP).addCategory(Intent.CATEGORY_DEFAULT);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			throw new AMapException("未安装高德地图");
		}
	}
}
