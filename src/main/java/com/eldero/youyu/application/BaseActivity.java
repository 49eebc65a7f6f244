package com.eldero.youyu.application;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.utils.CsUtil;

/**
 * Base of the screens under activities/: a translucent status bar with a spacer view of its
 * height, the loading dialog that a request shows until its answer, and a screen's own dialogs.
 * A touch outside the fields a screen names closes their keyboard.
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

	/** A message with one button, as a dialog of its own. */
	public void showTextCenter(String text, String button, View.OnClickListener listener) {
		View view = View.inflate(this, R.layout.dialog_text_center, null);
		((TextView) view.findViewById(R.id.dialog_text)).setText(text);
		TextView yes = view.findViewById(R.id.dialog_button);
		yes.setText(button);
		yes.setOnClickListener(listener);
		showEveryDialog(view, true);
	}

	/** A question with a yes button that runs the listener and a no button that closes it. */
	public void showYesNo(String text, View.OnClickListener yes) {
		View view = View.inflate(this, R.layout.dialog_update, null);
		((TextView) view.findViewById(R.id.update_des)).setText(text);
		view.findViewById(R.id.update_yes).setOnClickListener(yes);
		view.findViewById(R.id.update_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		showEveryDialog(view, true);
	}

	/** Ids of the fields whose keyboard a touch elsewhere closes; a screen names them. */
	public int[] hideSoftByEditViewIds() {
		return null;
	}

	/** Views that a touch may land on without closing the keyboard. */
	public View[] filterViewByIds() {
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View focus = getCurrentFocus();
		int[] ids = hideSoftByEditViewIds();
		if (ev.getAction() == MotionEvent.ACTION_DOWN && focus != null && ids != null
				&& java.util.Arrays.stream(ids).anyMatch(id -> id == focus.getId()) && !touches(filterViewByIds(), ev)) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
		return super.dispatchTouchEvent(ev);
	}

	private static boolean touches(View[] views, MotionEvent ev) {
		if (views != null) {
			for (View view : views) {
				int[] at = new int[2];
				view.getLocationOnScreen(at);
				if (ev.getRawX() >= at[0] && ev.getRawX() < at[0] + view.getWidth()
						&& ev.getRawY() >= at[1] && ev.getRawY() < at[1] + view.getHeight()) {
					return true;
				}
			}
		}
		return false;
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
