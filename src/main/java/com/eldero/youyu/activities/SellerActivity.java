/*
 * Shows the user's merchant applications as a pull-to-refresh list and links to the screens for
 * applying and for one application's detail. Each onResume and each refresh calls initData, which
 * posts to the server, refills the shared list field from the reply and toggles between the
 * RecyclerView and the empty-state text. MyRecyclerAdapter reads that same list directly, so it
 * must be notified after each refill. Tapping a row opens SellerDActivity with the row's id, and
 * the submit button opens SellerAActivity to start a new application.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.smart.SmartRefreshLayout;
import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.SellerBean;
import com.eldero.youyu.beans.SellerData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;//标题
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;//返回

	@ViewInject(R.id.seller_smart)
	SmartRefreshLayout seller_smart;
	@ViewInject(R.id.seller_recycler)
	RecyclerView seller_recycler;
	@ViewInject(R.id.seller_empty)
	TextView seller_empty;

	@ViewInject(R.id.seller_submit)
	TextView seller_submit;		//提交
	//数据
	ArrayList<SellerBean> list=new ArrayList<>();

	//适配
	MyRecyclerAdapter adapter=new MyRecyclerAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller);
		// Injection must follow setContentView so the annotated fields resolve against the
		// inflated layout, and it must precede setStatuTop and initView, which use those fields.
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, not only in onCreate, means that coming back from the apply
		// or detail screens shows the statuses as they are now.
		initData();
	}


	//初始化视图
	private  void initView(){
		titlebar_text.setText("我是商家");
		titlebar_left.setOnClickListener(this);

		seller_submit.setOnClickListener(this);
		seller_smart.setEnableHeaderTranslationContent(false);
		seller_smart.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				initData();
			}
		});
		seller_smart.setEnableRefresh(true);
		//设置加载监听
		seller_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				initData();
			}
		});
		// Load-more stays off here and is turned off again on error, so this listener does not
		// fire. If it were enabled, initData would send no page value and would clear the list, so
		// it would reload the whole list rather than append to it.
		seller_smart.setEnableLoadmore(false);
		seller_recycler.setLayoutManager(new LinearLayoutManager(this));
		seller_recycler.setAdapter(adapter);
	}

	private void initData(){
		Map<String, String> map=new HashMap<>();
		OkUtil.postAsyn("http://api.shop.example/api/user/shop", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// On failure the old rows are dropped too, so the screen shows the empty state
				// rather than stale entries.
				list.clear();
				adapter.notifyDataSetChanged();
				seller_smart.setEnableLoadmore(false);
				// Only finish the header when a pull started this load; calls from onResume run
				// with no refresh in progress.
				if (seller_smart.isRefreshing()){
					seller_smart.finishRefresh();
				}
				seller_empty.setVisibility(View.VISIBLE);
				seller_recycler.setVisibility(View.GONE);
			}

			@Override
			public void onResponse(String response) {
				// Cleared before parsing, so a non-1 code, a null data field or a JSON error all
				// leave an empty list and fall through to the empty state below.
				list.clear();
				CsUtil.e(response);
				try {
					JSONObject json=new JSONObject(response);
					String msg=json.optString("msg");
					int code=json.optInt("code");
					// Code 1 is the only success path. Any other code shows the server's msg as a
					// toast when it is non-empty, and nothing at all when it is empty.
					if (code==1){
						SellerData bean= JsonUtil.parseJsonToBean(response,SellerData.class);
						if (bean!=null&&bean.data!=null){
							list.addAll(bean.data);
						}
					}else {
						if (!TextUtils.isEmpty(msg)){
							ToastUtil.showToastN(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (seller_smart.isRefreshing()){
					seller_smart.finishRefresh();
				}
				if (list.size()<1){
					seller_empty.setVisibility(View.VISIBLE);
					seller_recycler.setVisibility(View.GONE);
				}else {
					seller_empty.setVisibility(View.GONE);
					seller_recycler.setVisibility(View.VISIBLE);
				}
				// Notified after the visibility switch so the adapter sees the refilled list
				// whatever path above was taken.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden on every click before the switch, using the title's window
		// token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.seller_submit:
			//申请商家 跳转
			startActivity(new Intent(SellerActivity.this,SellerAActivity.class));
			break;
		default:
			break;
		}
	}
	/**
	 * Reads the activity's list directly, so every change to it must be followed by
	 * notifyDataSetChanged. There is a single view type and a constant item id.
	 */
	public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {
		@Override
		public MyRecycleHolder onCreateViewHolder(ViewGroup parent, int type) {
			View view= LayoutInflater.from(SellerActivity.this).inflate(R.layout.item_seller_list,parent,false);
			MyRecycleHolder holder = new MyRecycleHolder(type, view);
			return holder;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public void onBindViewHolder(MyRecycleHolder holder, int position) {
			// Declared final for the click listener below, which is set again on each bind because
			// recycled holders would otherwise keep an earlier row's id.
			final SellerBean bean=list.get(position);
			holder.itemClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(SellerActivity.this,SellerDActivity.class)
										.putExtra("id",bean.id));
				}
			});
			holder.name.setText(bean.name);
			holder.des.setText("申请时间："+bean.create_time);
			// Status mapping: "3" (rejected) uses the main_button colour, while "1" (approved) and
			// "2" (cancelled) share main_grad. Any other value, including a null status, falls to
			// the last branch with seller_1 text on main_red.
			if ("3".equals(bean.status)){
				holder.type.setText(CsUtil.getString(R.string.seller_2));//已驳回
				holder.type.setBackgroundResource(R.color.main_button);
			}else if ("1".equals(bean.status)){
				//已通过
				holder.type.setText(CsUtil.getString(R.string.seller_3));//已通过
				holder.type.setBackgroundResource(R.color.main_grad);
			}else if ("2".equals(bean.status)){
				//已取消
				holder.type.setText(CsUtil.getString(R.string.seller_4));//已取消
				holder.type.setBackgroundResource(R.color.main_grad);
			}else {
				holder.type.setText(CsUtil.getString(R.string.seller_1));
				holder.type.setBackgroundResource(R.color.main_red);
			}
		}

	}
	public class MyRecycleHolder extends RecyclerView.ViewHolder {
		LinearLayout itemClick;		//条目点击
		LinearLayout ll;
		TextView name;
		TextView des;
		TextView type;
		public MyRecycleHolder(int type, View convertView) {
			super(convertView);
			// The view-type argument is forwarded but getholder only looks up the fixed item
			// views, so every row is built the same way.
			getholder(type, convertView);
		}

		public void getholder(int mviewType, View convertView) {
			itemClick= (LinearLayout) convertView.findViewById(R.id.itemClick);//条目点击
			ll = (LinearLayout) convertView.findViewById(R.id.seller_ll);//左边点点
			name= (TextView) convertView.findViewById(R.id.seller_name);
			des= (TextView) convertView.findViewById(R.id.seller_des);
			type= (TextView) convertView.findViewById(R.id.seller_type);
		}
	}
}
