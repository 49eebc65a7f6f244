package com.eldero.youyu.beans;

import android.text.TextUtils;

import com.eldero.youyu.utils.OkUtil;

/**
 * Addresses on the app's server, through the api.base setting as every request.
 */
public class HttpUrl {
	private static final String HOST = "http://www.app.example";

	/** The full URL of an image path the server returns; a full URL stays as it is. */
	public static String photo(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		if (path.startsWith("http")) {
			return OkUtil.url(path);
		}
		return OkUtil.url(HOST + (path.startsWith("/") ? "" : "/") + path);
	}

	/** The invitation share page of the given invitation code. */
	public static String shareEr(String invitation) {
		return OkUtil.url(HOST + "/api/h5/sharepage?id=" + invitation);
	}
}
