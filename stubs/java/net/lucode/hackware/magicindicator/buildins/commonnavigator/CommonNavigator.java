package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MagicIndicator's CommonNavigator: a row of the adapter's title views (sharing the
 * width equally in adjust mode) with the adapter's indicator drawn over them; page changes select
 * the titles and move the indicator.
 */
public class CommonNavigator extends FrameLayout {
	private CommonNavigatorAdapter mAdapter;
	private boolean mAdjustMode;
	private final LinearLayout mTitles;
	private IPagerIndicator mIndicator;
	private int mSelected;

	public CommonNavigator(Context context) {
		super(context);
		// The title row does not scroll, so titles past the edge are cut off when adjust mode is
		// off. The library holds them in a horizontal scroll view.
		mTitles = new LinearLayout(context);
		mTitles.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTitles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdjustMode(boolean adjustMode) {
		mAdjustMode = adjustMode;
	}

	public void setAdapter(CommonNavigatorAdapter adapter) {
		mAdapter = adapter;
		// Each call adds a new observer and none is ever removed, so an adapter set earlier still
		// rebuilds this navigator when it changes. The library unregisters the old adapter's
		// observer.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				build();
			}
		});
		build();
	}

	private void build() {
		mTitles.removeAllViews();
		if (mIndicator != null) removeView((View) mIndicator);
		mIndicator = null;
		Context context = getContext();
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			IPagerTitleView title = mAdapter.getTitleView(context, i);
			LinearLayout.LayoutParams lp = mAdjustMode
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			mTitles.addView((View) title, lp);
		}
		mIndicator = mAdapter.getIndicator(context);
		if (mIndicator != null) {
			addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mIndicator.onPositionDataProvide(titleViews());
		}
		if (mSelected >= count) mSelected = 0;
		onPageSelected(mSelected);
	}

	private List<View> titleViews() {
		List<View> views = new ArrayList<>();
		for (int i = 0; i < mTitles.getChildCount(); i++) views.add(mTitles.getChildAt(i));
		return views;
	}

	public IPagerTitleView getPagerTitleView(int index) {
		return (IPagerTitleView) mTitles.getChildAt(index);
	}

	public void onPageSelected(int position) {
		int count = mTitles.getChildCount();
		mSelected = position;
		for (int i = 0; i < count; i++) {
			if (i == position) getPagerTitleView(i).onSelected(i, count);
			else getPagerTitleView(i).onDeselected(i, count);
		}
		if (mIndicator != null) mIndicator.onPageScrolled(position, 0);
	}

	public void onPageScrolled(int position, float positionOffset) {
		int count = mTitles.getChildCount();
		if (position < 0 || position >= count) return;
		getPagerTitleView(position).onLeave(position, count, positionOffset, true);
		if (position + 1 < count) getPagerTitleView(position + 1).onEnter(position + 1, count, positionOffset, true);
		if (mIndicator != null) mIndicator.onPageScrolled(position, positionOffset);
	}
}
