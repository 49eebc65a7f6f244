package com.eldero.youyu.utils.newutils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.eldero.youyu.R;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.ToastUtil;

/**
 * The app update: the new package is fetched by Android's DownloadManager, whose completion
 * broadcast DownloadManagerReceiver answers by opening the installer.
 */
public class UpdateUtil {

	/**
	 * Starts the download of the package at the address the server gave (a path on the server or
	 * a full URL) into the public Downloads folder, with the system's progress notification.
	 */
	public static long upLoadNoHasLength(Context context, String apkAddress) {
		Uri uri = Uri.parse(HttpUrl.photo(apkAddress));
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setTitle(CsUtil.getString(R.string.app_name));
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = manager.enqueue(request);
		ToastUtil.showToastN("正在下载新版本");
		return id;
	}
}
