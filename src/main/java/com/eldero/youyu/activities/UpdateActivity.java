/*
 * Shows the installed version name and, when the user asks, checks the server for a newer APK. A
 * successful response stores the download address and the remote version. On API 23 and later,
 * storage read and write permissions are requested with code 127 first, and updateApk runs only
 * once neither is missing. updateApk compares versions and either offers a non-cancellable
 * download dialog or shows a toast. If a permission is denied, a popup offers the app's system
 * settings page or closes the activity.
 */
package com.eldero.youyu.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.application.CSApplication;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.utils.newutils.UpdateUtil;
import com.eldero.youyu.utils.newutils.VersionUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.update_show)
	LinearLayout update_show;
	@ViewInject(R.id.update_code)
	TextView update_code;
	@ViewInject(R.id.update_coden)
	TextView update_coden;
	/**
	 * Both fields are filled by updateApp before updateApk or the permission flow reads them.
	 */
	private String apk_static_address;
	private String site_apk_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		titlebar_text.setText(CsUtil.getString(R.string.me_update));
		titlebar_left.setOnClickListener(this);
		update_coden.setOnClickListener(this);
		update_code.setText("版本号" + VersionUtil.getAppVersionName(this));
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.update_coden:
			updateApp();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查更新
	 */
	private void updateApp() {
		showLoading();
		OkUtil.postAsyn("https://www.app-host.example/api/public/getversion?", new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				closeDialog();
			}

			@Override
			public void onResponse(String response) {
				closeDialog();
				L.e(response);
				try {
					JSONObject json = new JSONObject(response);
					// Any code other than 1 ends here with no message, after the loading dialog
					// has closed.
					if (json.optInt("code") == 1) {
						JSONObject jsonData = json.getJSONObject("data");
						apk_static_address = jsonData.getString("apk_static_address");
						site_apk_version = jsonData.getString("site_apk_version");
						// Below API 23, storage permissions are granted at install, so the runtime
						// check is skipped.
						if (Build.VERSION.SDK_INT >= 23) {// 大于安卓6.0动态使用权限
							getPersimmions2();
						} else {
							updateApk();
						}
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
			}
		});
	}

	/**
	 * 更新apk
	 */
	private void updateApk() {
		// A compareVersion result above 0 means the server version is newer. An equal or older
		// version gives the up-to-date toast.
		if(VersionUtil.compareVersion(site_apk_version, VersionUtil.getAppVersionName(getApplicationContext()))>0){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogstyle );
		final AlertDialog mDialog = builder.create();
		// The dialog is shown before its window content is set; setContentView on the window then
		// replaces the default alert layout with dialog_update.
		mDialog.show();
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.dialog_update);
		window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView update_des = (TextView) window.findViewById(R.id.update_des);
		TextView update_yes = (TextView) window.findViewById(R.id.update_yes);
		TextView update_no = (TextView) window.findViewById(R.id.update_no);
		update_des.setText("发现新版本，是否更新?");
		update_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// The download starts with the address stored by updateApp.
				UpdateUtil.upLoadNoHasLength(UpdateActivity.this, apk_static_address);
			}
		});
		update_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		}else{
			Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}
	
	@TargetApi(23)
	private void getPersimmions2() {
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			ArrayList<String> permissions = new ArrayList<String>();
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			// Only missing permissions are requested. When both are already granted, the version
			// comparison runs at once.
			if (permissions.size() > 0) {
				String[] permissionsArray = permissions.toArray(new String[permissions.size()]);
				requestPermissions(permissionsArray, 127);
			} else {
				updateApk();
			}
		}
	}

	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A single denied entry stops the flow and shows the settings prompt. An empty
		// grantResults array skips the loop and goes on to updateApk.
		if (requestCode == 127) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					showLog2();
					return;
				}
			}
			updateApk();
		}
	}

	/**
	 * 权限被拒绝时提示去设置页授权
	 */
	@TargetApi(23)
	private void showLog2() {
		// Inflated with the application context, reusing the update dialog layout for the
		// permission prompt.
		View update = View.inflate(CSApplication.getContext(), R.layout.dialog_update, null);
		TextView update_des = (TextView) update.findViewById(R.id.update_des);
		TextView update_yes = (TextView) update.findViewById(R.id.update_yes);
		TextView update_no = (TextView) update.findViewById(R.id.update_no);
		update_des.setText(CsUtil.getString(R.string.authorization));
		update_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				// Opens this app's details page in system settings, where the permissions can be
				// granted; the activity stays open behind it.
				Uri packageURI = Uri.parse("package:" + getPackageName());
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				startActivity(intent);
			}
		});
		update_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				// Declining closes the page as well as the popup.
				finish();
			}
		});
		// Shown centred, anchored to the status bar view.
		PopupUtil.showViewEvery(update, main_statuTop, Gravity.CENTER, false);
	}

}
