/*
 * Shows five rows built by the adapter, refilling each row view in place. currentItem is the one
 * piece of state shared by the rows, touch handling and listeners. A drag adds up finger travel,
 * turns the wheel one item per item height through setCurrentItem, and shows the remainder as a
 * scrollTo offset, which is reset on release. A release without a drag counts as a tap on a row.
 * onDraw marks the middle row with two lines.
 */
package com.eldero.youyu.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.eldero.youyu.R;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.views.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: five rows of its adapter's items with the current one in the middle between two
 * lines. Dragging turns the wheel an item at a time; tapping a row above or below turns it to that row.
 */
public class WheelView extends LinearLayout {
	private static final int VISIBLE_ITEMS = 5;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
	private final Paint linePaint = new Paint();
	private WheelViewAdapter adapter;
	private int currentItem;
	private float lastY;
	/**
	 * Upward finger travel not yet turned into items, in pixels; during a drag it is what the
	 * content is shifted by.
	 */
	private float distance;
	/**
	 * Set once travel passes a quarter item; at release it decides between a drag and a tap.
	 */
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setWillNotDraw(false);
		linePaint.setColor(CsUtil.getColor(R.color.main_line));
		linePaint.setStrokeWidth(2);
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		adapter = viewAdapter;
		// Clamps the old index to the new count; with zero items it becomes 0. Listeners are not
		// told of this change.
		currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
		// Dropping the rows first makes the new adapter build fresh rows instead of refilling ones
		// from the previous adapter.
		removeAllViews();
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Turns the wheel to the item (kept within the adapter's items) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// currentItem and the rows are both updated before any listener runs.
			rebuild();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	/** Fills the rows: the current item in the middle, its neighbours around it, blanks past the ends. */
	private void rebuild() {
		if (adapter == null) {
			return;
		}
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			// Row 2 is the middle: with currentItem 0, rows 0 and 1 get indexes -2 and -1 and so
			// show empty items.
			int index = currentItem + row - VISIBLE_ITEMS / 2;
			View old = getChildAt(row);
			View view = index >= 0 && index < adapter.getItemsCount()
					? adapter.getItem(index, old, this) : adapter.getEmptyItem(old, this);
			if (view != old) {
				if (old != null) {
					removeViewAt(row);
				}
				addView(view, row);
			}
		}
	}

	private int itemHeight() {
		// At least 1, so the divisions below never divide by zero before the rows are laid out.
		return getChildCount() > 0 ? Math.max(1, getChildAt(0).getHeight()) : 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			distance = 0;
			scrolling = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			distance += lastY - event.getY();
			lastY = event.getY();
			if (!scrolling && Math.abs(distance) > itemHeight() / 4f) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				int half = itemHeight() / 2;
				// With item height 40 (half 20), travel 50 turns one item and leaves 10. At the
				// last item the loop stops, and the leftover is clamped below to half an item.
				while (distance >= half && currentItem < adapter.getItemsCount() - 1) {
					distance -= itemHeight();
					setCurrentItem(currentItem + 1);
				}
				while (distance <= -half && currentItem > 0) {
					distance += itemHeight();
					setCurrentItem(currentItem - 1);
				}
				distance = Math.max(-half, Math.min(half, distance));
				scrollTo(0, (int) distance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollTo(0, 0);
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Row under the finger minus the middle row: with height 40, a tap at y 10 is row
				// 0 and turns the wheel back two items, clamped by setCurrentItem.
				setCurrentItem(currentItem + (int) (event.getY() / itemHeight()) - VISIBLE_ITEMS / 2);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The canvas is already shifted by the scroll, so adding getScrollY keeps the two lines
		// fixed on screen while the rows move.
		int top = getScrollY() + itemHeight() * (VISIBLE_ITEMS / 2);
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight(), getWidth(), top + itemHeight(), linePaint);
	}
}
