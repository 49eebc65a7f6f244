/*
 * Reacts to two DownloadManager broadcasts: a click on a download notification and a finished
 * download both lead to checkState with a download id. checkState looks that download up and logs
 * its progress. Only a successful download leads anywhere further: it starts the package installer
 * on the file, using a content URI or a file URI depending on the API level.
 */
package com.eldero.youyu.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.eldero.youyu.application.CSApplication;
import com.eldero.youyu.utils.CsUtil;

import java.io.File;

//接收下载消息
public class DownloadManagerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
			// Only the first clicked download id is checked; any others are ignored.
			long[] ids = intent
					.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);

			if (ids.length > 0) {
				checkState(ids[0]);
			}
		} else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			// A missing id arrives as -1 and is passed on unchanged.
			long downId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			checkState(downId);
		}
	}

	private void checkState(long downId) {

		// The application context, not the receiver's, is used both for the service lookup and for
		// starting the installer.
		DownloadManager downloadManager = (DownloadManager) CSApplication
				.getContext()
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downId);
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			long downloadedSoFar = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));// 已下载大小
			long totalSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));// 总大小
			int state = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			String fileUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
			String downloadFileLocalUri =  c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			// The cursor is closed as soon as the columns are read, so the switch below works only
			// on the copied values; the else branch closes it when no row matched.
			c.close();
			System.out.println("下载进度: " + downloadedSoFar + "/" + totalSize);


			switch (state) {
				case DownloadManager.STATUS_PAUSED:
					break;
				case DownloadManager.STATUS_PENDING:
					break;

				case DownloadManager.STATUS_RUNNING:

					// 正在下载，不做任何事情
					break;
				case DownloadManager.STATUS_SUCCESSFUL:

					// 完成

					Intent installIntent = new Intent();
						// The installer opens the package; from API 26 it asks itself for the
						// right to install unknown apps.
						installIntent.setAction(Intent.ACTION_VIEW);
						// From API 24 a file URI may not leave the app: the installer gets the
						// download's content URI and the right to read it. Below that the file
						// comes from COLUMN_LOCAL_FILENAME, wrapped with Uri.fromFile.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
							CsUtil.e("SDK>24:" + Uri.parse(downloadFileLocalUri).getPath());
							// getUriForDownloadedFile returns the content URI served by the
							// download provider; the path logged above is used only for that log
							// line.
							Uri uri = downloadManager.getUriForDownloadedFile(downId);
							installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
							installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						} else{
							CsUtil.e("SDK<24:" + fileUri);
							File mFile = new File(fileUri);
							Uri uri = Uri.fromFile(mFile);
							installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
						}
						// NEW_TASK is needed because the activity is started from an application
						// context rather than an Activity.
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						CSApplication.getContext().startActivity(installIntent);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        break;
                }
            } else {
			c.close();
		}
    }
}
