package com.eldero.youyu.utils.newutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView as tall as all its rows that hands a touch on its blank part (no cell under it) to a
 * listener; when the listener returns false the touch goes on to the views behind.
 */
public class CanDoBlankGridView extends GridView {
	private OnTouchInvalidPositionListener mListener;

	public interface OnTouchInvalidPositionListener {
		boolean onTouchInvalidPosition(int motionEvent);
	}

	public CanDoBlankGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mListener != null && isEnabled() && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			super.onTouchEvent(ev);
			return mListener.onTouchInvalidPosition(ev.getActionMasked());
		}
		return super.onTouchEvent(ev);
	}
}
