/*
 * Shows a splash screen and, on Android 6.0 (API 23) and above, first makes sure five runtime
 * permissions are granted. Any that are missing are requested together, and a single denial brings
 * up a popup. That popup either opens the app's system settings page or finishes the activity.
 * When the permissions are all granted, or below API 23, a worker thread stores the app's version
 * code and name. It then waits out the rest of a 3-second minimum counted from onCreate, and on
 * the UI thread starts MainActivity and finishes. The toSettings flag links the popup's settings
 * button to onResume, which checks the permissions again on return.
 */
package com.eldero.youyu.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.eldero.youyu.R;
import com.eldero.youyu.application.CSApplication;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.SharedpUtil;

import java.util.ArrayList;

public class LogoActivity extends Activity {
	private ImageView logo_image;
	private long start;
	/**
	 * Minimum splash time in milliseconds, measured from start rather than from initView, so time
	 * spent answering the permission dialog counts toward it.
	 */
	private final static int sleepTime = 3000;
	/** Set while the app's settings page, opened from the prompt, is in front; on return the permissions are checked again. */
	private boolean toSettings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_logo);
			logo_image = (ImageView) findViewById(R.id.logo_image);
			start = System.currentTimeMillis();
			// Below API 23 permissions are granted at install time, so the timer starts directly.
			if (Build.VERSION.SDK_INT >= 23){
				getPersimmions();
			}else{
				initView();
			}

	}

	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// onResume also runs on first launch, but the flag is false then, so the permission check
		// is not repeated.
		if (toSettings) {
			toSettings = false;
			getPersimmions();
		}
	}

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private void initView() {
		// The sleep runs off the UI thread so the splash keeps drawing, and openMain switches back
		// to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getVersion();
				long costTime = System.currentTimeMillis() - start;
				// 如果花费的时间小于指定睡眠时间，就让线程睡眠剩余时间
				// 如果花费的时间大于指定睡眠时间，说明不用睡眠了，因为已经花费了足够的时间
				if (sleepTime - costTime > 0) {
					try {
						Thread.sleep(sleepTime - costTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				openMain();
			}
		}).start();
	}

	/**
	 * 开启运行权限
	 */
	@TargetApi(23)
	private void getPersimmions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			// Only permissions not yet granted are collected, so a second pass after the settings
			// page asks only for what is still missing.
			ArrayList<String> permissions = new ArrayList<>();
			// 读写权限
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_PHONE_STATE);
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			// With something missing the flow continues in onRequestPermissionsResult; otherwise
			// the timer starts here.
			if (permissions.size() > 0) {
				// 未取得权限，向用户请求
				requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
			}else{
				initView();
			}
		}
	}

	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// One denied entry is enough to show the prompt and stop. An empty grantResults array, as
		// for a cancelled request, passes the loop and starts the timer.
		for(int i = 0;i < grantResults.length;i++){
			if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
				showLog();
				return;
			}
		}
		initView();
	}

	/** 权限未授予时的提示 **/
	@TargetApi(23)
	private void showLog() {
		View update = View.inflate(CSApplication.getContext(), R.layout.dialog_update, null);
		TextView update_des = (TextView) update.findViewById(R.id.update_des);
		TextView update_yes = (TextView) update.findViewById(R.id.update_yes);
		TextView update_no = (TextView) update.findViewById(R.id.update_no);
		update_des.setText(CsUtil.getString(R.string.authorization));
		update_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭对话框
				PopupUtil.closePopup();
				// The popup is closed first, and this activity stays open while the settings
				// screen is shown; onResume checks the permissions again on return.
				toSettings = true;
				// A "package:" URI with this app's name opens its own details page in system
				// settings.
				Uri packageURI = Uri.parse("package:" + getPackageName());
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				startActivity(intent);
			}
		});
		update_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				// Declining closes the popup and ends the splash without opening the main screen.
				finish();
			}
		});
		PopupUtil.showViewEvery(update, logo_image, Gravity.CENTER, false);
	}
	
	/** 打开主界面 **/
	private void openMain() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedpUtil.getBoolean(KeyBean.yd, false);
				// Finishing the splash keeps Back in MainActivity from returning to it.
				startActivity(new Intent(LogoActivity.this, MainActivity.class));
				finish();
			}
		});
	}

	/** 获取版本 **/
	private void getVersion() {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, nothing is stored and the splash continues anyway.
			SharedpUtil.putInt(KeyBean.vc, packinfo.versionCode);
			SharedpUtil.putString(KeyBean.vn, packinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
