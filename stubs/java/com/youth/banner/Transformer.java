package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Stand-in for the Banner library's (1.x) page animations; Default is the pager's own slide.
 */
public class Transformer {
	public static final Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

	public static class DefaultTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View page, float position) {
		}
	}
}
