package com.youth.banner;

import android.content.Context;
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

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Banner library's (1.x) Banner: a pager of images shown by the app's
 * ImageLoader, with round page dots and autoplay every delay.
 */
public class Banner extends FrameLayout {
	private final ViewPager mPager;
	private final LinearLayout mDots;
	private final List<Object> mImages = new ArrayList<>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ImageLoader mLoader;
	private int mStyle = BannerConfig.CIRCLE_INDICATOR;
	private boolean mAutoPlay = true;
	private int mDelay = 2000;
	/**
	 * Autoplay moves one page ahead and, from the last page, scrolls back across every page to the
	 * first. The library instead pads the pager with extra edge pages, so it wraps around without
	 * that backward scroll.
	 */
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mImages.size() > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImages.size());
				mHandler.postDelayed(this, mDelay);
			}
		}
	};

	public Banner(Context context) {
		this(context, null);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDots = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = dp(8);
		addView(mDots, lp);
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
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView view = mLoader != null ? mLoader.createImageView(getContext()) : new ImageView(getContext());
				if (mLoader != null) mLoader.displayImage(getContext(), mImages.get(position), view);
				container.addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		});
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDots(position);
			}
		});
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density);
	}

	public Banner setBannerStyle(int style) {
		mStyle = style;
		return this;
	}

	public Banner setImageLoader(ImageLoader loader) {
		mLoader = loader;
		return this;
	}

	public Banner setImages(List<?> images) {
		mImages.clear();
		mImages.addAll(images);
		mPager.getAdapter().notifyDataSetChanged();
		return this;
	}

	public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
		try {
			mPager.setPageTransformer(true, transformer.newInstance());
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	public Banner isAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
		return this;
	}

	public Banner setDelayTime(int delay) {
		mDelay = delay;
		return this;
	}

	public Banner setIndicatorGravity(int gravity) {
		LayoutParams lp = (LayoutParams) mDots.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | (gravity == BannerConfig.LEFT ? Gravity.LEFT : gravity == BannerConfig.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
		mDots.setLayoutParams(lp);
		return this;
	}

	public Banner start() {
		mPager.getAdapter().notifyDataSetChanged();
		mPager.setCurrentItem(0, false);
		showDots(0);
		startAutoPlay();
		return this;
	}

	private void showDots(int selected) {
		mDots.removeAllViews();
		// Any style other than CIRCLE_INDICATOR shows no indicator at all here. The library draws
		// numbers or titles for its other styles.
		if (mStyle != BannerConfig.CIRCLE_INDICATOR || mImages.size() < 2) return;
		for (int i = 0; i < mImages.size(); i++) {
			View dot = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == selected ? 0xffffffff : 0x88ffffff);
			dot.setBackground(shape);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
			lp.setMargins(dp(3), 0, dp(3), 0);
			mDots.addView(dot, lp);
		}
	}

	/**
	 * Autoplay keeps running while the user drags, because nothing here stops it on touch. The
	 * library stops it on a touch down and restarts it on release.
	 */
	public void startAutoPlay() {
		mHandler.removeCallbacks(mNext);
		if (mAutoPlay) mHandler.postDelayed(mNext, mDelay);
	}

	public void stopAutoPlay() {
		mHandler.removeCallbacks(mNext);
	}
}
