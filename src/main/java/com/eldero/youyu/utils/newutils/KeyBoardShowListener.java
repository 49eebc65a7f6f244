package com.eldero.youyu.utils.newutils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes on an activity: the keyboard is taken as open
 * while the visible part of the window is shorter than the window by more than a quarter.
 */
public class KeyBoardShowListener {
	private final Activity activity;

	public interface OnKeyboardVisibilityListener {
		void onVisibilityChanged(boolean visible);
	}

	public KeyBoardShowListener(Activity activity) {
		this.activity = activity;
	}

	public void setKeyboardListener(final OnKeyboardVisibilityListener listener, Activity activity) {
		final View root = activity.findViewById(android.R.id.content);
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean wasOpened;
			private final Rect r = new Rect();

			@Override
			public void onGlobalLayout() {
				root.getWindowVisibleDisplayFrame(r);
				int height = root.getRootView().getHeight();
				boolean isOpen = height - r.height() > height / 4;
				if (isOpen == wasOpened) {
					return;
				}
				wasOpened = isOpen;
				listener.onVisibilityChanged(isOpen);
			}
		});
	}
}
