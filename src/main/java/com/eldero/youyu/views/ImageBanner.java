/*
 * Shows a list of pictures, resource ids or URLs, in a ViewPager with a row of points over its
 * bottom edge. show replaces the list, rewinds to the first page and restarts the turn: a runnable
 * on the main-thread handler that moves one page every three seconds and posts itself again. A
 * page selection redraws the points and informs the page listener, and detaching from the window
 * ends the turn.
 */
package com.eldero.youyu.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pictures (image URLs or resource ids) that turns every few seconds, with page
 * points at the bottom, a page listener and a click listener.
 */
public class ImageBanner extends FrameLayout {
	public static final int POINTS_CENTER = 0;
	public static final int POINTS_LEFT = 1;
	public static final int POINTS_RIGHT = 2;
	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final long DELAY = 3000;

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public interface OnPageChangeListener {
		void onPageChange(int index);
	}

	protected final ViewPager mPager;
	private final LinearLayout mPoints;
	/**
	 * Holds Integer resource ids or String URLs; instantiateItem tells them apart by type.
	 */
	private final List<Object> mImages = new ArrayList<>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnItemClickListener mItemClickListener;
	private OnPageChangeListener mPageChangeListener;
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			// With one picture or none the runnable does not post itself again, so the turning
			// stops until show restarts it.
			if (mImages.size() > 1) {
				// Wraps after the last page: with 3 pictures on page 2, (2 + 1) % 3 gives page 0.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImages.size());
				mHandler.postDelayed(this, DELAY);
			}
		}
	};

	public ImageBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPoints = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.setMargins(dp(10), 0, dp(10), dp(8));
		addView(mPoints, lp);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mImages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView view = new ImageView(getContext());
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Object image = mImages.get(position);
				if (image instanceof Integer) {
					view.setImageResource((Integer) image);
				} else {
					// Any entry that is not an Integer is taken as a URL string and loaded by
					// Glide.
					Glide.with(getContext()).load((String) image).into(view);
				}
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reports the adapter position captured when this page was made.
						if (mItemClickListener != null) mItemClickListener.onItemClick(position);
					}
				});
				container.addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so a new
				// list never shows the old pictures.
				return POSITION_NONE;
			}
		});
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPoints(position);
				if (mPageChangeListener != null) mPageChangeListener.onPageChange(position);
			}
		});
	}

	protected int dp(int v) {
		// Truncates instead of rounding: 7 dp at density 1.5 gives 10 pixels.
		return (int) (v * getResources().getDisplayMetrics().density);
	}

	public void setPoinstPosition(int position) {
		LayoutParams lp = (LayoutParams) mPoints.getLayoutParams();
		// Any value other than POINTS_LEFT or POINTS_RIGHT centres the points.
		lp.gravity = Gravity.BOTTOM | (position == POINTS_LEFT ? Gravity.LEFT : position == POINTS_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
		mPoints.setLayoutParams(lp);
	}

	public void setPointsIsVisible(boolean visible) {
		mPoints.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mPageChangeListener = listener;
	}

	public void setImagesUrl(List<String> urls) {
		show(urls);
	}

	public void setImages(List<Integer> resIds) {
		show(resIds);
	}

	private void show(List<?> images) {
		mImages.clear();
		mImages.addAll(images);
		mPager.getAdapter().notifyDataSetChanged();
		mPager.setCurrentItem(0, false);
		// showPoints is called directly because the pager may already be on page 0 and then report
		// no selection.
		showPoints(0);
		// Removing first keeps a single pending turn, so repeated calls to show do not speed up
		// the turning.
		mHandler.removeCallbacks(mNext);
		mHandler.postDelayed(mNext, DELAY);
	}

	private void showPoints(int selected) {
		mPoints.removeAllViews();
		// One picture or none gets no points; the row stays empty.
		if (mImages.size() < 2) return;
		for (int i = 0; i < mImages.size(); i++) {
			View point = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			// The selected page's point is white, the rest a translucent grey.
			shape.setColor(i == selected ? Color.WHITE : 0x88888888);
			point.setBackground(shape);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
			lp.setMargins(dp(3), 0, dp(3), 0);
			mPoints.addView(point, lp);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the turn, so the handler holds no pending runnable for a detached banner.
		mHandler.removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}
}
