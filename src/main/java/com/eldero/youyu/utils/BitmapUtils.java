package com.eldero.youyu.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Pictures kept for the user.
 */
public class BitmapUtils {

	/** Writes the bitmap as a JPEG into the public Pictures folder and has the gallery list it. */
	public static void saveImageToGallery(Context context, Bitmap bitmap) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileUtils.saveBitmap(file.getAbsolutePath(), bitmap, false);
		if (file.length() > 0) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			ToastUtil.showToastN("已保存到相册");
		} else {
			ToastUtil.showToastN("保存失败");
		}
	}
}
