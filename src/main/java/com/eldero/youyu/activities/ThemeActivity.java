/*
 * Shows a location-filtered, paged list of shops below a header image, in one of two modes chosen
 * by the "type" intent extra. onCreate injects the views, then initView wires pull-to-refresh and
 * load-more to initData. initData posts the page number, the stored lat/lng/city and a new_class
 * flag, then replaces or extends the shared list that the adapter reads. Position 0 of the adapter
 * is reserved for the header image. A scroll listener adds up dy to fade the title bar from
 * transparent to white over the banner height, and theme_none is only found once the header holder
 * is created.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.ShopBean;
import com.eldero.youyu.beans.ShopData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.FileUtils;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.views.gl.GlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_ll)
	LinearLayout titlebar_ll;//titlebar的整个布局
	@ViewInject(R.id.titlebar_line)
	View titlebar_line;
	@ViewInject(R.id.titlebar_lefti)
	ImageView titlebar_lefti;
	@ViewInject(R.id.theme_smart)
	SmartRefreshLayout theme_smart;
	@ViewInject(R.id.theme_recycler)
	RecyclerView theme_recycler;

	ThemeRecyclerAdapter adapter;
	TextView theme_none;
	/**
	 * Any nonzero value behaves like 1 everywhere it is read: title, new_class "2" and the tu_3
	 * fallback image.
	 */
	private int type;//1-新上  0-主题街
	private String url;
	private int white=Color.WHITE;//白色
	/**
	 * White with zero alpha, so the bar fades in through white tints rather than through grey.
	 */
	private int trans=0x00ffffff;//透明设定白色
	private int color=trans;
	/**
	 * Running sum of every dy since creation; refreshing does not reset it.
	 */
	private int hight=0;//滑动的高度
	private int bannerHeight=0;
	/**
	 * Moved before each request and moved back on some failures, so the next load-more asks for
	 * the same page again.
	 */
	private int page=1;//页数
	/**
	 * Shared by reference with the adapter, so changing it and then calling notifyDataSetChanged
	 * updates the rows.
	 */
	ArrayList<ShopBean> list=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		// Defaults to 0 when the extra is absent, which gives the theme-street mode.
		type=getIntent().getIntExtra("type",0);
		// May be null; the header then falls back to a bundled image.
		url=getIntent().getStringExtra("url");
		initView();
		initData();

	}
	private void initView() {
		if(type==0){
			titlebar_text.setText(CsUtil.getString(R.string.main_theme));
		}else{
			titlebar_text.setText(CsUtil.getString(R.string.main_new));
		}
		titlebar_left.setOnClickListener(this);
		theme_smart.setEnableHeaderTranslationContent(false);
		theme_smart.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Resetting to 1 makes onResponse clear the list before adding, so a refresh
				// replaces rows instead of appending.
				page=1;
				initData();
			}
		});
		theme_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				// Advanced before the request; the callbacks use page to decide between clearing
				// the list and appending to it.
				page++;
				initData();
			}
		});
		theme_smart.setEnableLoadmore(true);
		theme_recycler.setLayoutManager(new LinearLayoutManager(this));
		adapter=new ThemeRecyclerAdapter(this,list);
		theme_recycler.setAdapter(adapter);
		//批量设置颜色
		titlebar_ll.setBackgroundColor(color);
		titlebar_line.setBackgroundColor(color);

		// The scroll distance over which the bar goes from fully transparent to solid white.
		bannerHeight=(int)CsUtil.getDimension(R.dimen.main_banner);//得theme图片高度。
		//设置recycler的滚动事件
		theme_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				CsUtil.e("dx:"+dx+" dy:"+dy);
				hight=hight+dy;
				// Example: bannerHeight 300 and hight 150 give alpha 127, a half-opaque white bar
				// with white text; from 300 on, the bar is solid white with black text and dark
				// status icons.
				if(hight>=bannerHeight){
					color=white;
					titlebar_text.setTextColor(CsUtil.getColor(R.color.main_black));
					titlebar_lefti.setSelected(false);
					setStatuDark(ThemeActivity.this,true);
				}else{
					// Multiplying by a float first keeps the fraction; pure int division of hight
					// by bannerHeight would give 0 for the whole fade.
					int alpha=(int)(255.0F*hight/bannerHeight);
					color=Color.argb(alpha,255,255,255);
					titlebar_text.setTextColor(CsUtil.getColor(R.color.main_white));
					titlebar_lefti.setSelected(true);
					setStatuDark(ThemeActivity.this,false);
				}
				titlebar_ll.setBackgroundColor(color);
				titlebar_line.setBackgroundColor(color);
			}
		});
	}
	private void initData() {
		// Without a stored location the request sends "1" for both coordinates and 定位 as the city.
		String lat= SharedpUtil.getString(KeyBean.locationLat,"1");
		String lng=SharedpUtil.getString(KeyBean.locationLng,"1");
		String city=SharedpUtil.getString(KeyBean.locationCity,"定位");
		Map<String, String> map=new HashMap<>();
		map.put("page",""+page);
		map.put("lat",lat);
		map.put("lng",lng);
		map.put("amount","1");
		map.put("city",city);
		if(type==0){
			map.put("new_class","1");//new-class :1--主题街2--新上
		}else{
			map.put("new_class","2");
		}
		OkUtil.postAsyn("http://www.shop-service.example/api/shop/index", map, new OkUtil.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				// A failed first page empties the list. A failed later page keeps the rows already
				// shown and is asked for again by the next load-more.
				if(page==1) {
					list.clear();
				}else{
					page--;
				}
				adapter.notifyDataSetChanged();
				// Both finish calls are guarded, so this one callback can end either a refresh or
				// a load-more.
				if(theme_smart.isRefreshing()){
					theme_smart.finishRefresh();
				}
				if(theme_smart.isLoading()){
					theme_smart.finishLoadmore();
				}
				// Stays null until the header holder has been created, so the empty view is not
				// touched before then.
				if (theme_none != null) {
					if (list.size() < 1) {
						theme_none.setVisibility(View.VISIBLE);
					} else {
						theme_none.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onResponse(String response) {
				// The list is cleared before parsing, so a first page that fails to parse leaves
				// it empty.
				if(page==1) {
					list.clear();
				}
				CsUtil.e(response);
				L.e("数据==="+response);
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					// Only code 1 counts as success. Any other code shows the server's msg, if it
					// has one, and leaves a later page to be asked for again.
					if (json.optInt("code") == 1) {
						ShopData data = JsonUtil.parseJsonToBean(response, ShopData.class);
						if (data != null && data.data != null) {
							//是否可以加载更多。
							if(data.data.size()==0){
								theme_smart.setEnableLoadmore(false);
							}else{
								theme_smart.setEnableLoadmore(true);
							}
							if(data.data!=null){
								list.addAll(data.data);
							}
						} else {
							ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
						}
					} else {
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
						if(page>1){
							page--;
						}
					}
				} catch (JSONException e) {
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
				if(theme_smart.isRefreshing()){
					theme_smart.finishRefresh();
				}
				if(theme_smart.isLoading()){
					theme_smart.finishLoadmore();
				}
				if (theme_none != null) {
					if (list.size() < 1) {
						theme_none.setVisibility(View.VISIBLE);
					} else {
						theme_none.setVisibility(View.GONE);
					}
				}
				// Runs after theme_none is toggled, so the empty view and the rows change
				// together.
				adapter.notifyDataSetChanged();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Hides the keyboard before any click is handled.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
			case R.id.titlebar_left:
				finish();
				break;
		}
	}
	/**
	 * shoplist的适配器
	 * @param <T>
	 */
	public class ThemeRecyclerAdapter<T> extends RecyclerView.Adapter<ThemeRecyclerAdapter<T>.ShopRecycleHolder>{
		public Context mContext;
		public ArrayList<ShopBean> shopList=new ArrayList<>();
		/**
		 * Keeps the caller's list instead of a copy, so the activity's clear and addAll calls show
		 * up here.
		 */
		public ThemeRecyclerAdapter(Context context,ArrayList<ShopBean> list){
			shopList=list;
			mContext=context;
		}

		//创建新View，被LayoutManager所调用
		@Override
		public ShopRecycleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ShopRecycleHolder holder;
			if(viewType==0){//第一个view为顶部的图片
				View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.view_image,parent,false);
				holder=new ShopRecycleHolder(viewType,view);
			}else{
				View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_list,parent,false);
				holder=new ShopRecycleHolder(viewType,view);
			}
			return holder;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemCount() {
			// One extra for the header row, so an empty list still shows the image.
			return shopList.size()+1;
		}

		@Override
		public int getItemViewType(int position) {
			return position==0?0:1;//0为图片类型
		}

		//将数据与界面进行绑定的操作。
		@Override
		public void onBindViewHolder(ShopRecycleHolder holder, int position) {
			if(position==0){
				// With a null or empty url, the bundled image is chosen by type.
				if(TextUtils.isEmpty(url)) {
					if(type==0){
						Glide.with(mContext).load(R.mipmap.tu_1).into(holder.recycler_image);
					}else{
						Glide.with(mContext).load(R.mipmap.tu_3).into(holder.recycler_image);
					}
				}else{
					if(type==0){
						Glide.with(mContext).load(url).into(holder.recycler_image);
					}else{
						Glide.with(mContext).load(url).into(holder.recycler_image);
					}

				}
			}else{
				// Header at position 0 shifts the rows by one: adapter position 1 shows
				// shopList[0].
				final ShopBean bean=shopList.get(position-1);
				holder.itemClick.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mContext!=null){
							// id, name and discount are handed to ShopDActivity as the extras
							// "id", "title" and "zhe".
							mContext.startActivity(new Intent(mContext, ShopDActivity.class).putExtra("id", bean.id).putExtra("title",bean.name).putExtra("zhe", bean.discount));
						}
					}
				});
				GlUtils.loadAvatarGlide(HttpUrl.photo(bean.logo),R.drawable.default_image,holder.image);
				holder.name.setText(bean.name);
				holder.stars.setIsIndicator(true);
				holder.stars.setRating(bean.score);
				holder.score.setText(""+bean.score);
				holder.sellnum.setText("销量"+bean.order_num+"单");
				holder.quan.setText(bean.circle);
				// distance must be a numeric string; Double.parseDouble throws on null or
				// non-numeric text.
				holder.distance.setText(FileUtils.formetDistance(Double.parseDouble(bean.distance),1));

				//做掩藏处理。
				if("1".equals(bean.area_red)){
					holder.nearbyredi.setVisibility(View.VISIBLE);
					holder.nearbyredt.setVisibility(View.VISIBLE);
				}else{
					holder.nearbyredi.setVisibility(View.GONE);
					holder.nearbyredt.setVisibility(View.GONE);
				}
				if("1".equals(bean.shop_red)){
					holder.shopredi.setVisibility(View.VISIBLE);
					holder.shopredt.setVisibility(View.VISIBLE);
				}else{
					holder.shopredi.setVisibility(View.GONE);
					holder.shopredt.setVisibility(View.GONE);
				}
				if("1".equals(bean.is_discount)){
					holder.shopzhei.setVisibility(View.VISIBLE);
					holder.shopzhet.setVisibility(View.VISIBLE);
				}else{
					holder.shopzhei.setVisibility(View.GONE);
					holder.shopzhet.setVisibility(View.GONE);
				}

			}
		}
		//自定义的ViewHolder，持有布局某个view的引用
		public class ShopRecycleHolder extends RecyclerView.ViewHolder{
			LinearLayout itemClick,ll;
			ImageView recycler_image,image;
			TextView name,score,sellnum,quan,nearbyredi,nearbyredt,shopredi,shopredt,shopzhei,shopzhet,distance;
			RatingBar stars;
			public ShopRecycleHolder(int viewType,View convertView) {
				super(convertView);
				// Only the fields for this view type are looked up; the others stay null.
				getholder(viewType,convertView);
			}
			public void getholder(int viewType,View convertView){
				if(viewType==0){
					recycler_image=(ImageView)convertView.findViewById(R.id.recycler_image);

					// The empty-state view lives in the header layout, so the activity's reference
					// is set here when the header holder is built.
					theme_none=(TextView)convertView.findViewById(R.id.theme_none);
				}else {
					itemClick=(LinearLayout)convertView.findViewById(R.id.itemClick);
					ll=(LinearLayout)convertView.findViewById(R.id.shop_ll);
					image=(ImageView)convertView.findViewById(R.id.shop_image);
					name=(TextView)convertView.findViewById(R.id.shop_name);
					stars=(RatingBar)convertView.findViewById(R.id.shop_stars);
					score=(TextView)convertView.findViewById(R.id.shop_score);
					sellnum=(TextView)convertView.findViewById(R.id.shop_sellnum);
					quan=(TextView)convertView.findViewById(R.id.shop_quan);
					distance=(TextView)convertView.findViewById(R.id.shop_distance);
					shopredi=(TextView)convertView.findViewById(R.id.shop_shopredi);
					shopredt=(TextView)convertView.findViewById(R.id.shop_shopredt);
					shopzhei=(TextView)convertView.findViewById(R.id.shop_shopzhei);
					shopzhet=(TextView)convertView.findViewById(R.id.shop_shopzhet);
					nearbyredi=(TextView)convertView.findViewById(R.id.shop_nearbyredi);
					nearbyredt=(TextView)convertView.findViewById(R.id.shop_nearbyredt);
				}
			}
		}
	}
}
