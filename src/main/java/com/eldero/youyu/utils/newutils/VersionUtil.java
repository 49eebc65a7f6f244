package com.eldero.youyu.utils.newutils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's version.
 */
public class VersionUtil {

	/** The versionName of the manifest, such as "1.0"; "" if the package can't be read. */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Compares two version names part by part as numbers (1.10 after 1.9, 2.0 after 1.9.9): each
	 * part counts by its leading digits, a missing part as 0. Greater than 0 when the first is newer.
	 */
	public static int compareVersion(String version, String other) {
		String[] a = version.split("\\."), b = other.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? part(a[i]) : 0, y = i < b.length ? part(b[i]) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	/** The leading digits of one part of a version name. */
	private static long part(String part) {
		String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
