/*
 * Builds a two-tab screen that pages between the shop-collection fragment and the post-collection
 * fragment. initData fills mTitleList and mFragments in matching order and gives both lists to a
 * ViewPagerAdapter. It then sets up a CommonNavigator whose tab count and labels come from
 * mTitleList. Tapping a tab selects that page, and ViewPagerHelper.bind makes the indicator follow
 * swipes. The lists must be filled before the adapters are attached, because both adapters read
 * them.
 */
package com.eldero.youyu.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.activity.fragment.DPCollectionFragment;
import com.eldero.youyu.activity.fragment.MKCollectionFragment;
import com.eldero.youyu.adapters.ViewPagerAdapter;
import com.eldero.youyu.base.BaseActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * My collection: the favourite shops and the collected posts in two tabs.
 */
public class MyCollectionActivity extends BaseActivity {
    /**
     * Index i in this list labels the fragment at index i in mFragments: 0 is the shop tab and 1
     * the post tab. Both lists must keep the same length and order.
     */
    private final List<String> mTitleList = new ArrayList<>();
    private final List<Fragment> mFragments = new ArrayList<>();
    /**
     * This field is assigned in initData and read later by the tab click listeners to switch
     * pages.
     */
    private ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_collection;
    }

    /**
     * The title bar's left view finishes the activity. There is no other back handling in this
     * class.
     */
    @Override
    protected void initToolbar(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.titlebar_text)).setText(R.string.collection_title);
        findViewById(R.id.titlebar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The pager is looked up here rather than injected, and the tab listeners created below
        // depend on this field being set first.
        mViewPager = findViewById(R.id.viewPager);
        mTitleList.add(getString(R.string.collection_shop));
        mTitleList.add(getString(R.string.collection_mkq));
        mFragments.add(DPCollectionFragment.newInstance());
        mFragments.add(MKCollectionFragment.newInstance());
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mFragments, mTitleList));
        MagicIndicator indicator = findViewById(R.id.magic_indicator);
        CommonNavigator navigator = new CommonNavigator(this);
        // Adjust mode makes the tabs share the navigator's width evenly instead of scrolling,
        // which suits a fixed count of two.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            // The tab count follows mTitleList, so adding a third tab takes one new title and one
            // new fragment added at the same index.
            @Override
            public int getCount() {
                return mTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // ColorTransitionPagerTitleView blends between the normal and selected colours as
                // the pager scrolls. Text size 16 is in sp, because the view is a TextView.
                SimplePagerTitleView title = new ColorTransitionPagerTitleView(context);
                title.setText(mTitleList.get(index));
                title.setTextSize(16);
                title.setNormalColor(getResources().getColor(R.color.main_text));
                title.setSelectedColor(getResources().getColor(R.color.main_red));
                // index is final so the listener captures its own tab position. A tap on the
                // second tab calls setCurrentItem(1).
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return title;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator line = new LinePagerIndicator(context);
                // In wrap-content mode the red underline matches the width of the selected title's
                // text rather than the whole tab.
                line.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                line.setColors(getResources().getColor(R.color.main_red));
                line.setLineHeight(4);
                return line;
            }
        });
        indicator.setNavigator(navigator);
        // Without this binding the indicator would not follow swipes on the pager. Only tab taps
        // would move the pages, and the underline would stay put.
        ViewPagerHelper.bind(indicator, mViewPager);
    }
}
