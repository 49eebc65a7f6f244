/*
 * A full-screen image viewer that pages through the image paths passed in the picture extra,
 * starting at the index extra. Depending on the isNet extra (default true), each path is loaded
 * with Glide as a remote photo through HttpUrl.photo or as a local file. A loading animation
 * covers the pager until the image at the current index reports ready. A counter shows the 1-based
 * position against the total.
 */
package com.eldero.youyu.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.eldero.youyu.R;
import com.eldero.youyu.beans.HttpUrl;

import java.io.File;
import java.util.ArrayList;

public class ClickImage extends Activity {
	private LinearLayout click_left;
	private ViewPager click_pager;
	private TextView click_number;
	// 放置图片的所有地址
	public ArrayList<String> picture = new ArrayList<>();
	// 当前查看图片的索引
	private int index;

	private ImageAdapter adapter = new ImageAdapter();
	private ImageView click_load;
	/**
	 * Chooses between remote and local loading for every page; it is read once from the intent.
	 */
	private boolean isNet;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_click_image);
		super.onCreate(savedInstanceState);
		isNet = getIntent().getBooleanExtra("isNet", true);
		index = getIntent().getIntExtra("index", 0);
		// Replaces the empty initial list with the caller's list. Both the adapter and the counter
		// read it from here on.
		picture = getIntent().getStringArrayListExtra("picture");

		click_left = (LinearLayout) findViewById(R.id.click_left);
		click_pager = (ViewPager) findViewById(R.id.click_pager);
		click_load = (ImageView) findViewById(R.id.click_load);
		click_number = (TextView) findViewById(R.id.click_number);
		Glide.with(ClickImage.this).load(R.drawable.loading).into(click_load);
		click_pager.setAdapter(adapter);
		click_pager.setCurrentItem(index);
		// index + 1 is added as a number before the string is joined, so with index 2 and five
		// images the counter reads "3/5".
		click_number.setText(index + 1 + "/" + picture.size());
		// Keeps up to three pages on each side of the current one alive, so moving back and forth
		// nearby does not reload them.
		click_pager.setOffscreenPageLimit(3);
		click_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				// Keeping index current matters because instantiateItem compares positions against
				// it when deciding whether to attach the loading listener.
				index = pos;
				click_number.setText(index + 1 + "/" + picture.size());
			}

			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		adapter.notifyDataSetChanged();
		click_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return picture.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's view is also its key object, since instantiateItem returns the inflated
			// view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(ClickImage.this, R.layout.ease_activity_show_big_image, null);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			ProgressBar bar = (ProgressBar) view.findViewById(R.id.pb_load_local);
			String url = picture.get(position);
			if (isNet) {
				// Only the page at the current index gets the listener, so it is that image's
				// arrival that removes the loading overlay.
				if (position == index) {
					Glide.with(ClickImage.this).load(HttpUrl.photo(url)).listener(listener).into(image);
				} else
					Glide.with(ClickImage.this).load(HttpUrl.photo(url)).into(image);
			} else {
				if (position == index) {
					Glide.with(ClickImage.this).load(new File(url)).listener(listener).into(image);
				} else
					Glide.with(ClickImage.this).load(new File(url)).into(image);
			}
			// The page must be added to the container before it is returned; destroyItem removes
			// the same view when the pager discards it.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Once the watched image is ready, this hides the loading overlay. Returning false in both
	 * callbacks leaves Glide to handle the result as usual. A failed load keeps the overlay
	 * showing.
	 */
	RequestListener listener = new RequestListener() {

		@Override
		public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
			click_load.setVisibility(View.GONE);
			return false;
		}

		@Override
		public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
			return false;
		}
	};

	@Override
	public void onBackPressed() {
		// Closes the viewer directly on back.
		finish();
	}

}
