package com.eldero.youyu.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.eldero.youyu.application.CSApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * The app's files (camera shots, the crop output, the share icon) and the texts for sizes and distances.
 */
public class FileUtils {

	/** Where camera shots go: the app's external cache, which the camera app can write. */
	public static String getCacheDirPath() {
		Context context = CSApplication.getContext();
		File dir = context.getExternalCacheDir();
		return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
	}

	/** The app's own folder for files it keeps, such as the share icon. */
	public static File getPrivateFile() {
		Context context = CSApplication.getContext();
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir;
	}

	/** The file a crop writes its picture to. */
	public static File getPrivateFilePath() {
		return new File(getPrivateFile(), "crop.jpg");
	}

	public static void deletePrivateFilePath() {
		getPrivateFilePath().delete();
	}

	/** Writes the bitmap as a JPEG (PNG for a .png path); recycles it afterwards when asked. */
	public static void saveBitmap(String path, Bitmap bitmap, boolean recycle) {
		Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(format, 90, out);
		} catch (IOException e) {
			CsUtil.e(e.getMessage());
		}
		if (recycle) {
			bitmap.recycle();
		}
	}

	/** Bytes as B, KB, MB or GB with two decimals. */
	public static String formetFileSize(long size) {
		String[] units = {"B", "KB", "MB", "GB"};
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return unit == 0 ? size + units[0] : new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP) + units[unit];
	}

	/** A distance in metres: whole metres under 1 km, else km with the given number of decimals. */
	public static String formetDistance(double meters, int scale) {
		if (meters < 1000) {
			return Math.round(meters) + "m";
		}
		return new BigDecimal(meters / 1000).setScale(scale, BigDecimal.ROUND_HALF_UP) + "km";
	}
}
