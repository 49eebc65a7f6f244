package com.eldero.youyu.application;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.eldero.youyu.R;
import com.eldero.youyu.utils.CsUtil;

/**
 * Base of the screens under activities/: a translucent status bar with a spacer view of its
 * height, the loading dialog that a request shows until its answer, and a screen's own dialogs.
 */
public class BaseActivity extends FragmentActivity {
	private Dialog loading;
	private Dialog every;

	/** Gives the spacer at the top the status bar's height, so content starts below it. */
	public void setStatuTop(View statuTop) {
		if (statuTop == null) {
			return;
		}
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		ViewGroup.LayoutParams params = statuTop.getLayoutParams();
		params.height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
		statuTop.setLayoutParams(params);
	}

	/** A light status bar gets dark icons (dark true), a dark one light icons. */
	public void setStatuDark(Activity activity, boolean dark) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| (dark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
		}
	}

	public void showLoading() {
		if (loading == null) {
			loading = new Dialog(this, R.style.MyAlertDialog);
			loading.setContentView(R.layout.dialog_loading);
			loading.setCancelable(false);
		}
		if (!isFinishing() && !loading.isShowing()) {
			loading.show();
		}
	}

	/** Shows the view as a dialog of its own, until closeDialog. */
	public void showEveryDialog(View view, boolean cancelable) {
		closeDialog();
		CsUtil.removeMySelf(view);
		every = new Dialog(this, R.style.MyAlertDialog);
		every.setContentView(view);
		every.setCancelable(cancelable);
		if (!isFinishing()) {
			every.show();
		}
	}

	public void closeDialog() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		if (every != null && every.isShowing()) {
			every.dismiss();
		}
	}
}
