/*
 * Lets any number of listeners hear each vertical scroll move. The overridden scroll callback
 * passes the new and old top offsets to the listeners, in the order they were added.
 */
package com.eldero.youyu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView that tells its listeners the new and old scroll position on each move.
 */
public class MyScrollView extends ScrollView {
	private final List<OnScrollListener> listeners = new ArrayList<>();

	public interface OnScrollListener {
		void onScrollChanged(int top, int oldTop);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addOnScrollListener(OnScrollListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Super runs first, so the view's own scroll handling finishes before any listener reacts;
		// horizontal offsets are dropped.
		super.onScrollChanged(l, t, oldl, oldt);
		for (OnScrollListener listener : listeners) {
			listener.onScrollChanged(t, oldt);
		}
	}
}
