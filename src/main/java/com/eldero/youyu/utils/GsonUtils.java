package com.eldero.youyu.utils;

import com.google.gson.Gson;

/**
 * Gson parsing of a whole answer into its bean.
 */
public class GsonUtils {
	public static <T> T parseJsonWithGson(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
