/*
 * Builds and shows PopupWindows: drop-downs under an anchor view, full-screen dimmed overlays
 * holding content at a chosen gravity, two date pickers, a string list picker and a call
 * confirmation that leads to placing a phone call. Every show method except showViewDown stores
 * its window in the static popup field, so opening one dismisses whichever of them was up before.
 * Their backdrop and button handlers read that field when they fire, so they act on whatever popup
 * is current then. The call path runs showPhone, then startCall, then getPersimmions on API 23 and
 * above, and finally call, which fires an ACTION_CALL intent.
 */
package com.eldero.youyu.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.application.CSApplication;
import com.eldero.youyu.views.wheel.PopupDateIos;
import com.eldero.youyu.views.wheel.PopupDateWheel2;

import java.util.ArrayList;

/*
 * 封装弹框类
 */
public class PopupUtil {

	/**
	 * Shared slot for all show methods but showViewDown; it is replaced on each show and never
	 * cleared by closePopup.
	 */
	private static PopupWindow popup;
	/**
	 * Second slot, used only by showViewDown, so that small anchored popup can stay up alongside
	 * the one in popup.
	 */
	private static PopupWindow popup2;

	/**
	 * Dismisses and drops any current popup, then stores a focusable full-screen window around
	 * popup_view in popup. The background drawable is set because PopupWindow on older platform
	 * levels needs one before the back key or outside touches can dismiss it.
	 */
	public static PopupWindow getPopupWindow(View popup_view) { // 获取一个popup
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
			popup = null;
		}
		popup = new PopupWindow(popup_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(new BitmapDrawable());

		return popup;
	}

	/**
	 * May return null before the first show, or a window that has already been dismissed.
	 */
	public static PopupWindow getPopup() {
		return popup;
	}

	/**
	 * Shows whoView as a wrap-content popup over the lower part of whereView, replacing only an
	 * earlier popup2.
	 */
	public static void showViewDown(final Activity context, View whoView, View whereView, boolean isClick) { // 显示popup封装
		if (popup2 != null && popup2.isShowing()) {
			popup2.dismiss();
		}
		popup2 = new PopupWindow(whoView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		popup2.setBackgroundDrawable(new PaintDrawable(CsUtil.getColor(R.color.transparent)));
		popup2.setAnimationStyle(R.style.mypopwindow_anim_top_style);
		// This is 0 if whoView has not been measured yet, and the popup's top then sits at
		// whereView's bottom edge.
		int measuredHeight = whoView.getMeasuredHeight();
		int[] location = new int[2];
		whereView.getLocationOnScreen(location);
		// True makes the popup take focus and key input; false leaves focus with the activity
		// underneath.
		popup2.setFocusable(isClick);
		// y is the anchor's screen top plus its height minus the popup height, so both bottoms
		// line up: anchor at 200 with height 100 and popup at 60 gives y 240, spanning 240 to 300.
		popup2.showAtLocation(whereView, Gravity.NO_GRAVITY, location[0], location[1] + whereView.getHeight() - measuredHeight);
	}

	/**
	 * Full-screen focusable drop-down with the main_popup background. The input-method settings
	 * let a soft keyboard open and resize the popup for text fields inside whoView.
	 */
	public static void showViewMDown(final Activity context, View whoView, View whereView) { // 显示popup封装
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
			popup = null;
		}
		popup = new PopupWindow(whoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(new PaintDrawable(CsUtil.getColor(R.color.main_popup)));
		popup.setAnimationStyle(R.style.mypopwindow_anim_top_style);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Only API level 24 takes this branch: x is 0 and y is just under whereView in window
		// coordinates, so an anchor at window y 120 with height 48 puts the top at 168. All other
		// levels use showAsDropDown.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
			int[] location = new int[2];
			whereView.getLocationInWindow(location);
			popup.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + whereView.getHeight());
		} else {
			popup.showAsDropDown(whereView);
		}
	}

	/**
	 * Same as showViewMDown but with a white background. Off API 24 the drop-down is shifted 1
	 * pixel down, leaving a one-pixel gap below the anchor.
	 */
	public static void showViewMDownAdd(final Activity context, View whoView, View whereView) { // 显示popup封装
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
			popup = null;
		}
		popup = new PopupWindow(whoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(new PaintDrawable(CsUtil.getColor(R.color.main_white)));
		popup.setAnimationStyle(R.style.mypopwindow_anim_top_style);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
			int[] location = new int[2];
			whereView.getLocationInWindow(location);
			popup.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + whereView.getHeight());
		} else {
			popup.showAsDropDown(whereView, 0, 1);
		}
	}

	/**
	 * Wraps whoView in a full-screen backdrop whose gravity places it, then shows the result
	 * through getPopupWindow. When clickDis is false, taps on the backdrop never dismiss.
	 */
	public static void showViewMDown(final Activity context, View whoView, View whereView, final int gravity, final boolean clickDis) { // 显示popup封装
		LinearLayout ll = new LinearLayout(CSApplication.getContext());
		ll.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ll.setGravity(gravity);
		ll.setBackgroundResource(R.color.main_popup);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the static field at click time, so it dismisses whichever popup is
				// current, not necessarily the one built here.
				if (popup != null && popup.isShowing() && clickDis) {
					popup.dismiss();
				}
			}
		});
		// Full width and wrap-content height leave vertical placement to ll's gravity; BOTTOM, for
		// example, puts whoView at the screen's bottom edge.
		whoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.addView(whoView);
		popup = getPopupWindow(ll);
		// Only Gravity.BOTTOM gets MyDialogStyleBottom; every other gravity, including CENTER,
		// gets MyAlertDialog.
		if (gravity == Gravity.BOTTOM) {
			popup.setAnimationStyle(R.style.MyDialogStyleBottom);
		} else {
			popup.setAnimationStyle(R.style.MyAlertDialog);
		}
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
			int[] location = new int[2];
			whereView.getLocationInWindow(location);
			popup.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + whereView.getHeight());
		} else {
			popup.showAsDropDown(whereView);
		}
	}

	/**
	 * Builds the same backdrop as the five-argument showViewMDown but needs no Activity and does
	 * no anchor positioning.
	 */
	public static void showViewEvery(View whoView, View whereView, final int gravity, final boolean clickDis) { // 显示popup封装
		LinearLayout ll = new LinearLayout(CSApplication.getContext());
		ll.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ll.setGravity(gravity);
		ll.setBackgroundResource(R.color.main_popup);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup != null && popup.isShowing() && clickDis) {
					popup.dismiss();
				}
			}
		});
		whoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ll.addView(whoView);
		popup = getPopupWindow(ll);
		if (gravity == Gravity.BOTTOM) {
			popup.setAnimationStyle(R.style.MyDialogStyleBottom);
		} else {
			popup.setAnimationStyle(R.style.MyAlertDialog);
		}
		// whereView only supplies the window token. Because the window is full-screen, this
		// gravity does not move the content; ll's gravity does.
		popup.showAtLocation(whereView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Shows a PopupDateIos picker at the bottom of a dimmed backdrop. Confirming writes the picked
	 * date and dismisses, while cancelling or tapping the backdrop only dismisses.
	 */
	public static void showDataIos(Activity context, final View showView, boolean isEvery) {
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ll.setBackgroundResource(R.color.main_popup);
		ll.setGravity(Gravity.BOTTOM);
		final PopupDateIos popupIos = new PopupDateIos(context);
		popupIos.setOnDateIosListener(new PopupDateIos.OnDateIosListener() {
			@Override
			public void onDoing() {
				String date = popupIos.getDate();
				// A showView that is not a TextView still anchors the popup but gets no text.
				if (showView instanceof TextView) {
					((TextView) showView).setText(date);
				}
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}

			@Override
			public void onCancing() {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}
		});
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}
		});
		popupIos.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.addView(popupIos);
		popup = getPopupWindow(ll);
		popup.showAtLocation(showView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 显示底部具体到某一天弹框
	public static void showDataButtom(Activity context, final TextView showView, boolean isEvery) {
		// Same flow as showDataIos but with PopupDateWheel2. showView is typed as a TextView, so a
		// confirmed date is always written into it.
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ll.setBackgroundResource(R.color.main_popup);
		ll.setGravity(Gravity.BOTTOM);
		final PopupDateWheel2 popupWheel = new PopupDateWheel2(context);
		popupWheel.setOnDateDoneListener(new PopupDateWheel2.OnDateDoneListener() {
			@Override
			public void onDoing() {
				String date = popupWheel.getDate();
				showView.setText(date);
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}

			@Override
			public void onCancing() {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}
		});
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}
		});
		popupWheel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.addView(popupWheel);
		popup = getPopupWindow(ll);
		popup.showAtLocation(showView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 关闭所有弹窗
	 */
	public static void closePopup() {
		// Only dismisses; the fields keep their windows, so getPopup still returns the dismissed
		// one.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		if (popup2 != null && popup2.isShowing()) {
			popup2.dismiss();
		}
	}

	/*
	 * -------------------------显示拨打电话确认窗
	 */
	public static void showPhone(final Activity content, View whereView, final String phone) {
		// Reuses the dialog_update layout, with the number as the description and the yes/no
		// buttons relabelled. It is inflated with the application context.
		View update = View.inflate(CSApplication.getContext(), R.layout.dialog_update, null);
		TextView update_des = (TextView) update.findViewById(R.id.update_des);
		TextView update_yes = (TextView) update.findViewById(R.id.update_yes);
		TextView update_no = (TextView) update.findViewById(R.id.update_no);
		update_des.setText(phone);
		update_yes.setText("呼叫");
		update_no.setText("取消");
		update_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing first takes the dialog down before a permission prompt or the call
				// screen appears; startCall closes again, which is then a no-op.
				closePopup();
				startCall(content, phone);
			}
		});
		update_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closePopup();
			}
		});
		// clickDis false means a backdrop tap does not close this dialog; only the two buttons do.
		PopupUtil.showViewEvery(update, whereView, Gravity.CENTER, false);
	}

	// 检查权限再拨打电话
	public static void startCall(Activity content, String phone) {
		// From API 23 the runtime CALL_PHONE check runs first; below that, the install-time grant
		// is relied on and the call goes straight out.
		closePopup();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getPersimmions(content, phone);
		} else {
			call(content, phone);
		}
	}

	/**
	 * ACTION_CALL places the call without a dialer step and needs CALL_PHONE. A null number only
	 * shows a toast; any other string is used as-is, so "123" becomes the URI tel:123.
	 */
	public static void call(Activity content, String phone) {
		if (phone != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phone));
			content.startActivity(intent);
		} else {
			ToastUtil.showToastN("此号码异常");
		}
	}

	/*
	 * -------------------------动态权限
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private static void getPersimmions(Activity content, String phone) {
		// If CALL_PHONE is held, the call goes out at once. Otherwise only a request with code 127
		// is made; the number is not kept, so nothing here places the call after the user grants.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> permissions = new ArrayList<String>();
			if (content.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CALL_PHONE);
			}
			if (permissions.size() > 0) {
				content.requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
			} else {
				call(content, phone);
			}
		}
	}


	/**
	 * listview弹窗
	 */
	public static void showListMDown(final Activity context, final ArrayList<String> list, View whereView, AdapterView.OnItemClickListener listener) { // 显示popup封装
		// Shows a full-width, wrap-content focusable list of strings below whereView. Tapping
		// popup_view itself dismisses it.
		View popup_view = View.inflate(context, R.layout.popup_down, null);
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
			popup = null;
		}
		popup = new PopupWindow(popup_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout layout = (LinearLayout) popup_view.findViewById(R.id.popup_down_ll);
		ListView popup_list = (ListView) popup_view.findViewById(R.id.popup_down_list);
		int[] location = new int[2];
		whereView.getLocationOnScreen(location);
		popup_list.setAdapter(new ArrayAdapter<String>(context, R.layout.item_list_text, R.id.item_text, list));
		// The popup stays open after an item click unless the listener closes it, for example with
		// closePopup.
		popup_list.setOnItemClickListener(listener);
		popup_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			}
		});
		popup.setAnimationStyle(R.style.mypopwindow_anim_top_style);
		// Same API 24 special case as showViewMDown: the window sits at x 0, just under whereView.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
			int[] location2 = new int[2];
			whereView.getLocationInWindow(location2);
			popup.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location2[1] + whereView.getHeight());
		} else {
			popup.showAsDropDown(whereView);
		}
	}
}
