package com.eldero.youyu.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ImageBanner whose pages are cards: each page is inset so that the edges of the pages beside
 * it show.
 */
public class CardBanner extends ImageBanner {

	public CardBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipChildren(false);
		mPager.setClipToPadding(false);
		mPager.setPadding(dp(20), 0, dp(20), 0);
		mPager.setPageMargin(dp(10));
	}
}
