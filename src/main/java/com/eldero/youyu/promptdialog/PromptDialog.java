/*
 * Builds each prompt in code from LinearLayouts and TextViews, then hands it to show. show closes
 * any prompt still open and keeps the new one in dialog, so one PromptDialog shows at most one
 * prompt at a time. Sizes are given in dp and turned into pixels by the screen density.
 */
package com.eldero.youyu.promptdialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Prompts over an activity: a sheet of buttons at the bottom (the first one, the cancel, set
 * apart at the end), or a warning text with its buttons side by side. A click closes the prompt
 * and tells the button's listener.
 */
public class PromptDialog {
	private final Activity activity;
	/**
	 * Holds the prompt now showing, or the last one shown; each show call replaces it.
	 */
	private Dialog dialog;

	public PromptDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * buttons[0] goes last with an 8dp gap, and the rest keep their order: A, B, C shows as B, C,
	 * then A. With no buttons, only the title shows.
	 */
	public void showAlertSheet(String title, boolean cancelable, PromptButton... buttons) {
		LinearLayout sheet = column();
		// TextUtils.isEmpty covers null too, so a null or empty title adds no row.
		if (!TextUtils.isEmpty(title)) {
			sheet.addView(text(title, Color.GRAY), rowParams());
		}
		// Starts at 1 because buttons[0] is added at the bottom below.
		for (int i = 1; i < buttons.length; i++) {
			sheet.addView(button(buttons[i]), rowParams());
		}
		if (buttons.length > 0) {
			LinearLayout.LayoutParams lp = rowParams();
			lp.topMargin = dp(8);
			sheet.addView(button(buttons[0]), lp);
		}
		show(sheet, Gravity.BOTTOM, cancelable);
	}

	/**
	 * The alert is always cancelable and 280dp wide. Each button gets width 0 with weight 1, so n
	 * buttons split the row evenly.
	 */
	public void showWarnAlert(String text, PromptButton... buttons) {
		LinearLayout box = column();
		TextView message = text(text, Color.BLACK);
		message.setPadding(dp(20), dp(24), dp(20), dp(24));
		box.addView(message, rowParams());
		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (PromptButton b : buttons) {
			row.addView(button(b), new LinearLayout.LayoutParams(0, dp(48), 1));
		}
		box.addView(row, rowParams());
		show(box, Gravity.CENTER, true);
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void show(View content, int gravity, boolean cancelable) {
		// Dismissing first keeps an earlier prompt from staying open, unreachable, once dialog is
		// replaced.
		dismiss();
		dialog = new Dialog(activity);
		// requestWindowFeature must come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		dialog.setCancelable(cancelable);
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		// A bottom sheet spans the screen width; any other gravity gets 280dp, e.g. 840 px at
		// density 3.0.
		window.setLayout(gravity == Gravity.BOTTOM ? ViewGroup.LayoutParams.MATCH_PARENT : dp(280), ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	private LinearLayout column() {
		LinearLayout l = new LinearLayout(activity);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setBackgroundColor(Color.parseColor("#F2F2F2"));
		return l;
	}

	private LinearLayout.LayoutParams rowParams() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Shared by messages and buttons: centred 16sp text at least 48dp high.
	 */
	private TextView text(String s, int color) {
		TextView t = new TextView(activity);
		t.setText(s);
		t.setTextColor(color);
		t.setTextSize(16);
		t.setGravity(Gravity.CENTER);
		t.setMinHeight(dp(48));
		return t;
	}

	private TextView button(final PromptButton b) {
		TextView t = text(b.getText(), b.getTextColor());
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(b.getFocusBacColor()));
		// The empty state set matches every state, and StateListDrawable takes the first match, so
		// this must follow the pressed state.
		bg.addState(new int[]{}, new ColorDrawable(Color.WHITE));
		t.setBackground(bg);
		t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The prompt closes before the listener runs, so a listener can open another
				// prompt without it being dismissed right after.
				dismiss();
				if (b.getListener() != null) {
					b.getListener().onClick(b);
				}
			}
		});
		return t;
	}

	private int dp(int v) {
		// The cast truncates toward zero: 20 dp at density 2.625 is 52.5, giving 52 px.
		return (int) (v * activity.getResources().getDisplayMetrics().density);
	}
}
