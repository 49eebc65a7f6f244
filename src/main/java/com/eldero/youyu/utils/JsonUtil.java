package com.eldero.youyu.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns a server answer into its bean with Gson; null when the text does not fit the bean.
 */
public class JsonUtil {
	private static final Gson gson = new Gson();

	public static <T> T parseJsonToBean(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			CsUtil.e(e.getMessage());
			return null;
		}
	}
}
