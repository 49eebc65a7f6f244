/*
 * Reads and writes settings in one private SharedPreferences file named "youyu", which each call
 * fetches afresh from the application context; writes use apply, so they are saved in the
 * background, while a read right after already sees the new value.
 */
package com.eldero.youyu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldero.youyu.application.CSApplication;

/**
 * The app's stored settings and login fields, under the names in KeyBean.
 */
public class SharedpUtil {
	private static SharedPreferences sp() {
		return CSApplication.getContext().getSharedPreferences("youyu", Context.MODE_PRIVATE);
	}

	/**
	 * Returns defValue when the key has never been stored.
	 */
	public static String getString(String key, String defValue) {
		return sp().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		sp().edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sp().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).apply();
	}

	public static void putInt(String key, int value) {
		sp().edit().putInt(key, value).apply();
	}
}
