/*
 * Shows the detail page for one dish. Ids and a title come from the launching Intent, and the food
 * id is posted to a goods-details endpoint through OkUtil. The parsed FoodD is kept in bean and
 * its evaluate list in reviewList, then showBean fills the dish header, the shop block and up to
 * two review slots. Every response path (network error, bad JSON, server error, success) stops the
 * refresh indicator and calls showBean, so the page shows the last good data or stays hidden if
 * none has arrived. Scrolling fades the title bar from transparent to white. Clicks open the shop
 * detail or the full review list.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.FoodBean;
import com.eldero.youyu.beans.FoodDData;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.ReviewBean;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.views.MyScrollView;
import com.eldero.youyu.views.gl.GlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodDActivity extends BaseActivity implements View.OnClickListener {
	// 基本控件
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;

	@ViewInject(R.id.titlebar_ll)
	LinearLayout titlebar_ll;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_rightt)
	TextView titlebar_rightt;
	@ViewInject(R.id.titlebar_righti)
	ImageView titlebar_righti;
	@ViewInject(R.id.titlebar_line)
	View titlebar_line;

	@ViewInject(R.id.foodd_smart)
	SmartRefreshLayout foodd_smart;
	@ViewInject(R.id.foodd_scroll)
	MyScrollView foodd_scroll;

	@ViewInject(R.id.foodd_image)
	ImageView foodd_image;
	@ViewInject(R.id.foodd_name)
	TextView foodd_name;
	@ViewInject(R.id.foodd_people)
	TextView foodd_people;

	@ViewInject(R.id.foodd_name2)
	TextView foodd_name2;
	@ViewInject(R.id.foodd_stars)
	RatingBar foodd_stars;
	@ViewInject(R.id.foodd_store)
	TextView foodd_store;
	@ViewInject(R.id.foodd_qu)
	TextView foodd_qu;
	@ViewInject(R.id.foodd_type)
	TextView foodd_type;

	@ViewInject(R.id.review_ll1)
	LinearLayout review_ll1;
	@ViewInject(R.id.review_image1)
	ImageView review_image1;
	@ViewInject(R.id.review_name1)
	TextView review_name1;
	@ViewInject(R.id.review_time1)
	TextView review_time1;
	@ViewInject(R.id.review_content1)
	TextView review_content1;
	@ViewInject(R.id.review_names1)
	TextView review_names1;
	@ViewInject(R.id.review_photos1)
	GridView review_photos1;

	@ViewInject(R.id.review_ll2)
	LinearLayout review_ll2;
	@ViewInject(R.id.review_image2)
	ImageView review_image2;
	@ViewInject(R.id.review_name2)
	TextView review_name2;
	@ViewInject(R.id.review_time2)
	TextView review_time2;
	@ViewInject(R.id.review_content2)
	TextView review_content2;
	@ViewInject(R.id.review_names2)
	TextView review_names2;
	@ViewInject(R.id.review_photos2)
	GridView review_photos2;

	@ViewInject(R.id.foodd_reviewmore)
	TextView foodd_reviewmore;

	// 公共变量
	private String food_id;
	private String shop_id;
	private String title;
	/**
	 * Width in pixels of one photo cell in the review grids, computed once in onCreate and read by
	 * MGridAdapter.
	 */
	private int wwhh;

	// 自带
	private int white = Color.WHITE;
	/**
	 * White with zero alpha, so the title bar starts fully transparent; color holds the current
	 * bar colour and is rewritten by the scroll listener.
	 */
	private int trans = 0x00ffffff;
	private int color = trans;
	private int hight = 0;
	/**
	 * Scroll distance in pixels over which the bar fades in, read from R.dimen.main_banner in
	 * initView.
	 */
	private int bannerHeight = 0;

	// 单独变量
	private FoodDData.FoodD bean;
	/**
	 * Cleared and refilled on each successful parse; read by showBean and MyRecyclerAdapter.
	 */
	ArrayList<ReviewBean> reviewList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foodd);
		// Injection must follow setContentView so the @ViewInject fields resolve against the
		// inflated layout, and must precede setStatuTop and initView, which use those fields.
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);

		shop_id = getIntent().getStringExtra("shop_id");
		// food_id is the only value sent to the server; shop_id is only forwarded to
		// ReviewListActivity.
		food_id = getIntent().getStringExtra("food_id");
		title = getIntent().getStringExtra("title");

		wwhh = getWindowManager().getDefaultDisplay().getWidth();
		// Screen width minus 200, split into three columns; a 1080-pixel-wide display gives (1080
		// - 200) / 3 = 293.
		wwhh = (wwhh - 200) / 3;

		// initView runs first because initData's callbacks use foodd_smart and the views filled by
		// showBean.
		initView();
		initData();
	}

	private void initView() {

		titlebar_text.setText("打榜菜详情");
		titlebar_rightt.setBackgroundResource(R.drawable.selector_fenxiang);
		titlebar_righti.setBackgroundResource(R.drawable.selector_shoucang);

		titlebar_left.setOnClickListener(this);
		titlebar_rightt.setOnClickListener(this);
		titlebar_righti.setOnClickListener(this);
		foodd_reviewmore.setOnClickListener(this);
		foodd_name2.setOnClickListener(this);

		// The Intent title shows at once and is replaced by foodBean.name when data loads.
		foodd_name.setText(title);

		foodd_smart.setEnableHeaderTranslationContent(false);
		foodd_smart.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				initData();
			}
		});
		foodd_smart.setEnableRefresh(true);
		// Load-more is wired to the same request but disabled below, so only pull-to-refresh
		// re-runs initData.
		foodd_smart.setOnLoadmoreListener(new OnLoadmoreListener() {

			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				initData();
			}
		});
		foodd_smart.setEnableLoadmore(false);

		// color still holds trans here, so the bar starts invisible over the image.
		titlebar_ll.setBackgroundColor(color);
		titlebar_line.setBackgroundColor(color);
		bannerHeight = (int) CsUtil.getDimension(R.dimen.main_banner);
		foodd_scroll.addOnScrollListener(new MyScrollView.OnScrollListener() {

			@Override
			public void onScrollChanged(int scroll, int oldScroll) {
				// At or past bannerHeight the bar is opaque white; below it alpha grows linearly.
				if (scroll >= bannerHeight) {
					color = white;
				} else {
					// The float factor avoids integer division; with bannerHeight 400 and scroll
					// 100, 255.0 * 100 / 400 = 63.75, truncated to alpha 63.
					int alpha = (int) (255.0F * scroll / bannerHeight);
					color = Color.argb(alpha, 255, 255, 255);
				}
				titlebar_ll.setBackgroundColor(color);
				titlebar_line.setBackgroundColor(color);
			}
		});
	}

	private void initData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", food_id);
		OkUtil.postAsyn("http://api.shop.example/api/shop/goods_details", map, new OkUtil.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				// On network failure bean is untouched, so showBean redraws old data or keeps the
				// page hidden.
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				if (foodd_smart.isRefreshing()) {
					foodd_smart.finishRefresh();
				}
				if (foodd_smart.isLoading()) {
					foodd_smart.finishLoadmore();
				}
				showBean();
			}

			@Override
			public void onResponse(String response) {
				CsUtil.e(response);
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					int code = json.optInt("code");
					// Only code 1 is treated as success; any other code shows the server msg if it
					// is non-empty.
					if (code == 1) {
						FoodDData data = JsonUtil.parseJsonToBean(response, FoodDData.class);
						if (data == null || data.data == null) {
							ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
						} else {
							bean = data.data;
							// Clearing before addAll makes a refresh replace rather than append; a
							// null evaluate leaves the list empty.
							reviewList.clear();
							if (data.data.evaluate != null) {
								reviewList.addAll(data.data.evaluate);
							}
						}
					} else {
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
					}
				} catch (JSONException e) {
					// Unparseable JSON leaves bean and reviewList as they were.
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
				// Reached after success, server error and parse error alike, so the indicator
				// always stops.
				if (foodd_smart.isRefreshing()) {
					foodd_smart.finishRefresh();
				}
				if (foodd_smart.isLoading()) {
					foodd_smart.finishLoadmore();
				}
				showBean();
			}
		});

	}

	private void showBean() {

		// With no data yet the scroll content is hidden in the else branch rather than showing
		// empty fields.
		if (bean != null) {

			FoodBean foodBean = bean.details;
			Glide.with(this).load(HttpUrl.photo(foodBean.img)).into(foodd_image);
			foodd_name.setText(foodBean.name);
			foodd_people.setText(foodBean.number + "人推荐");

			ShopBean shop = bean.shop;
			foodd_name2.setText(shop.name);
			foodd_stars.setIsIndicator(true);
			foodd_stars.setRating(shop.score);
			foodd_store.setText(shop.score + "分");
			foodd_qu.setText(shop.circle);
			// Linear scan of MainActivity.types for an id equal to shop.class_id; with several
			// matches the last wins, and with none foodd_type keeps its previous text.
			for (int i = 0; i < MainActivity.types.size(); i++) {
				if (shop.class_id.equals(MainActivity.types.get(i).id)) {
					foodd_type.setText(MainActivity.types.get(i).name);
				}
			}

			// Two fixed slots by count: 0 reviews hides both, 1 shows only the first, 2 or more
			// shows both.
			if (reviewList.size() < 1) {
				review_ll1.setVisibility(View.GONE);
				review_ll2.setVisibility(View.GONE);
			} else if (reviewList.size() < 2) {
				review_ll1.setVisibility(View.VISIBLE);
				review_ll2.setVisibility(View.GONE);
			} else {
				review_ll1.setVisibility(View.VISIBLE);
				review_ll2.setVisibility(View.VISIBLE);
			}

			// Only indices 0 and 1 are drawn; the loop breaks at index 2.
			for (int i = 0; i < reviewList.size(); i++) {
				ReviewBean reviewBean = reviewList.get(i);
				if (i == 0) {
					GlUtils.loadAvatarGlide(HttpUrl.photo(reviewBean.avatar), R.mipmap.defult_icon, review_image1);
					review_name1.setText(reviewBean.nickname);
					review_content1.setText(reviewBean.content);
					review_time1.setText(reviewBean.create_time);
					// Dish names are joined with single spaces, so [A, B, C] gives "A B C". A null
					// list leaves the label as it was; an empty list leaves names empty and hides
					// the label while keeping its space.
					if (reviewBean.list != null) {
						String names = "";
						for (int j = 0; j < reviewBean.list.size(); j++) {
							FoodBean food = reviewBean.list.get(j);
							if (j == 0) {
								names = food.name;
							} else {
								names = names + " " + food.name;
							}
						}
						if (TextUtils.isEmpty(names)) {
							review_names1.setVisibility(View.INVISIBLE);
						} else {
							review_names1.setVisibility(View.VISIBLE);
							review_names1.setText(names);
						}
					}
					// A new adapter is set on each redraw, wrapping reviewBean.images directly.
					MGridAdapter adapter = new MGridAdapter(reviewBean.images);
					review_photos1.setAdapter(adapter);
				} else if (i == 1) {
					GlUtils.loadAvatarGlide(HttpUrl.photo(reviewBean.avatar), R.mipmap.defult_icon, review_image2);
					review_name2.setText(reviewBean.nickname);
					review_content2.setText(reviewBean.content);
					review_time2.setText(reviewBean.create_time);
					// Same joining and hiding as the first slot, applied to the second slot's
					// views.
					if (reviewBean.list != null) {
						String names = "";
						for (int j = 0; j < reviewBean.list.size(); j++) {
							FoodBean food = reviewBean.list.get(j);
							if (j == 0) {
								names = food.name;
							} else {
								names = names + " " + food.name;
							}
						}
						if (TextUtils.isEmpty(names)) {
							review_names2.setVisibility(View.INVISIBLE);
						} else {
							review_names2.setVisibility(View.VISIBLE);
							review_names2.setText(names);
						}
					}
					MGridAdapter adapter = new MGridAdapter(reviewBean.images);
					review_photos2.setAdapter(adapter);
				} else {
					break;
				}
			}

			foodd_scroll.setVisibility(View.VISIBLE);
		} else {
			foodd_scroll.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Fills a review photo grid from a list of media paths; getView inflates a fresh cell each
	 * time rather than reusing convertView.
	 */
	public class MGridAdapter extends BaseAdapter {
		ArrayList<String> photos;

		public MGridAdapter(ArrayList<String> photos) {
			this.photos = photos;
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int postion) {
			return null;
		}

		@Override
		public long getItemId(int postion) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marketd_photo, parent, false);

			ImageView image = (ImageView) view.findViewById(R.id.item_marketd_image);
			ImageView video = (ImageView) view.findViewById(R.id.item_marketd_video);
			ImageView delete = (ImageView) view.findViewById(R.id.item_marketd_delete);

			// Cells are wwhh + 1 wide and wwhh tall, sized from the screen width computed in
			// onCreate.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wwhh + 1, wwhh);
			image.setLayoutParams(lp);

			String path = photos.get(position);
			// A path ending in .mp4 shows the video overlay icon; Glide still loads the thumbnail
			// from the same path.
			if (path.endsWith(".mp4")) {
				video.setVisibility(View.VISIBLE);
			} else {
				video.setVisibility(View.GONE);
			}

			Glide.with(FoodDActivity.this).load(HttpUrl.photo(path)).into(image);
			// The delete badge in the shared item layout is hidden because these photos are
			// read-only.
			delete.setVisibility(View.GONE);
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.foodd_name2:
			// The shop page needs loaded data, so a tap before the first successful response does
			// nothing.
			if (bean != null && bean.shop != null) {
				ShopBean shop = bean.shop;
				startActivity(new Intent(FoodDActivity.this, ShopDActivity.class).putExtra("id", shop.id).putExtra("title", shop.name).putExtra("zhe", shop.discount));
			}
			break;
		case R.id.foodd_reviewmore:
			// Uses the Intent ids rather than bean, so it works even before data loads.
			startActivity(new Intent(this, ReviewListActivity.class).putExtra("shop_id", shop_id).putExtra("food_id", food_id));
			break;

		default:
			break;
		}
	}

	/**
	 * Binds reviewList rows into item_review_list, each with its own photo grid.
	 */
	public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {

		@Override
		public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(FoodDActivity.this).inflate(R.layout.item_review_list, parent, false);
			return new MyRecycleHolder(viewType, view);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemCount() {
			return reviewList.size();
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public void onBindViewHolder(MyRecycleHolder holder, int position) {
			ReviewBean bean = reviewList.get(position);
			GlUtils.loadAvatarGlide(HttpUrl.photo(bean.avatar), R.mipmap.defult_icon, holder.image);

			holder.name.setText(bean.nickname);
			holder.des.setText(bean.content);
			holder.time.setText(bean.create_time);
			// The dish line prefers goods over list; if both are null the type text is left
			// unchanged.
			if (bean.goods != null) {
				String names = "";
				for (int i = 0; i < bean.goods.size(); i++) {
					FoodBean foodBean = bean.goods.get(i);
					if (i == 0) {
						names = foodBean.name;
					} else {
						names = names + " " + foodBean.name;
					}
				}
				holder.type.setText(names);
			} else if (bean.list != null) {
				String names = "";
				for (int i = 0; i < bean.list.size(); i++) {
					FoodBean foodBean = bean.list.get(i);
					if (i == 0) {
						names = foodBean.name;
					} else {
						names = names + " " + foodBean.name;
					}
				}
				holder.type.setText(names);
			}

			// Each bind builds a new MGridAdapter from the review's images.
			MGridAdapter adapter = new MGridAdapter(bean.images);
			holder.photos.setAdapter(adapter);
		}

	}

	/**
	 * Holds the views of one item_review_list row, looked up once when the holder is created.
	 */
	public class MyRecycleHolder extends RecyclerView.ViewHolder {

		LinearLayout itemClick;
		LinearLayout ll;
		ImageView image;
		TextView name;
		TextView time;
		TextView des;
		TextView type;
		GridView photos;

		/**
		 * viewType is always 0 here because getItemViewType returns 0.
		 */
		public MyRecycleHolder(int viewType, View convertView) {
			super(convertView);
			getholder(viewType, convertView);
		}

		/**
		 * Plain findViewById lookups against the row layout; viewType plays no part in them.
		 */
		public void getholder(int viewType, View convertView) {
			itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
			ll = (LinearLayout) convertView.findViewById(R.id.review_ll);
			image = (ImageView) convertView.findViewById(R.id.review_image);
			name = (TextView) convertView.findViewById(R.id.review_name);
			des = (TextView) convertView.findViewById(R.id.review_content);
			time = (TextView) convertView.findViewById(R.id.review_time);
			type = (TextView) convertView.findViewById(R.id.review_names);
			photos = (GridView) convertView.findViewById(R.id.review_photos);
		}
	}

}
