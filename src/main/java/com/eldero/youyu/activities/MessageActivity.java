/*
 * Shows a two-tab message list, with type "1" on the left tab and type "2" on the right. Each tab
 * has its own page counter and list, and one adapter reads whichever list isLeft selects. onCreate
 * requests the first page of both tabs. Pull to refresh resets the shown tab's page to 1, and load
 * more raises it by one. initData then posts type and page; a page-1 reply replaces the list and
 * later pages are appended. Each callback keeps the tab it was made for, so a late reply fills its
 * own list even after a tab switch. It changes the load-more state only if that tab is still on
 * screen. Tapping a row opens MessageDActivity with the message's content and creation time.
 */
package com.eldero.youyu.activities;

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
import com.eldero.youyu.beans.OrderBean;
import com.eldero.youyu.beans.OrderData;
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

/** 消息列表 **/
public class MessageActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.message_recycler)
	RecyclerView message_recycler;
	@ViewInject(R.id.message_smart)
	SmartRefreshLayout message_smart;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_leftt)
	TextView titlebar_leftt;
	@ViewInject(R.id.titlebar_leftl)
	View titlebar_leftl;
	@ViewInject(R.id.titlebar_rightt)
	TextView titlebar_rightt;
	@ViewInject(R.id.titlebar_rightl)
	View titlebar_rightl;
	
	/**
	 * The tab on screen; getItemCount, onBindViewHolder and the refresh listeners all read it, so
	 * flipping it and notifying the adapter swaps the visible list.
	 */
	private boolean isLeft = true;
	/**
	 * Page counters start at 1, and page 1 is the one whose reply replaces the list instead of
	 * appending.
	 */
	private int page1 = 1;
	private int page2 = 1;
	MyRecyclerAdapter adapter = new MyRecyclerAdapter();
	private ArrayList<OrderBean> orderList1 = new ArrayList<OrderBean>();
	private ArrayList<OrderBean> orderList2 = new ArrayList<OrderBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		initView();
		// Both tabs are loaded at start, so the first switch already has rows to show.
		initData(true);
		initData(false);
	}

	private void initView() {
		titlebar_left.setOnClickListener(this);
		titlebar_leftt.setOnClickListener(this);
		titlebar_rightt.setOnClickListener(this);
		// 设置刷新界面是否经过偏移
		message_smart.setEnableHeaderTranslationContent(false);
		// 设置刷新管理器监听
		message_smart.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// A refresh reloads only the visible tab from page 1; its list is cleared when the
				// reply arrives, so the old rows stay visible until then.
				if(isLeft){
					page1 = 1;
				}else{
					page2 = 1;
				}
				initData(isLeft);
			}
		});
		message_smart.setEnableRefresh(true);
		// 设置上拉加载更多监听
		message_smart.setOnLoadmoreListener(new OnLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				if(isLeft){
					// Example: page1 is 2, and pulling up requests page 3; an error or a reply
					// code other than 1 puts it back to 2.
					page1++;
				}else{
					page2++;
				}
				initData(isLeft);
			}
		});
		message_smart.setEnableLoadmore(true);
		//添加适配器
		message_recycler.setLayoutManager(new LinearLayoutManager(this));
		message_recycler.setAdapter(adapter);
		//显示页面
		showView();
	}


	/**
	 * Besides recolouring the tab titles, notifyDataSetChanged makes the adapter re-read the list
	 * of the newly selected tab.
	 */
	private void showView() {
		if(isLeft){
			titlebar_leftt.setTextColor(CsUtil.getColor(R.color.main_black));
			titlebar_leftl.setVisibility(View.VISIBLE);
			titlebar_rightt.setTextColor(CsUtil.getColor(R.color.main_grad));
			titlebar_rightl.setVisibility(View.INVISIBLE);
		}else{
			titlebar_leftt.setTextColor(CsUtil.getColor(R.color.main_grad));
			titlebar_leftl.setVisibility(View.INVISIBLE);
			titlebar_rightt.setTextColor(CsUtil.getColor(R.color.main_black));
			titlebar_rightl.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The isLeft parameter hides the field: it names the tab this request belongs to and is
	 * captured by both callbacks, while MessageActivity.this.isLeft is the tab currently shown.
	 */
	private void initData(final boolean isLeft) {
		Map<String, String> map = new HashMap<String, String>();
		if(isLeft){
			map.put("type", "1");
			map.put("page", page1+"");
		}else{
			map.put("type", "2");
			map.put("page", page2+"");
		}
		OkUtil.postAsyn("http://www.app-host.example/api/user/message", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// On failure a first page clears the list, while later pages keep what was loaded.
				// Load more stays off for the tab shown until a later non-empty page or a tab switch
				// turns it back on. A failed later page is asked for again next time.
				if(isLeft){
					if(page1 == 1){
						orderList1.clear();
					}else{
						page1--;
					}
				}else{
					if(page2 == 1){
						orderList2.clear();
					}else{
						page2--;
					}
				}
				adapter.notifyDataSetChanged();
				if (isLeft == MessageActivity.this.isLeft) {
					message_smart.setEnableLoadmore(false);
				}
				if (message_smart.isRefreshing()) {
					message_smart.finishRefresh();
				}
				if (message_smart.isLoading()) {
					message_smart.finishLoadmore();
				}
			}

			@Override
			public void onResponse(String response) {
				// The page-1 clear runs before the reply is parsed, so a failed first page also
				// leaves that tab empty.
				if(isLeft){
					if(page1 == 1){
						orderList1.clear();
					}
				}else{
					if(page2 == 1){
						orderList2.clear();
					}
				}
				CsUtil.e(response);
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					int code = json.optInt("code");
					// A code of 1 means success; any other code shows the server's msg, if
					// present, and rolls the page back.
					if(code == 1){
						OrderData data = JsonUtil.parseJsonToBean(response, OrderData.class);
						// If the reply has no data list, nothing is added and load more keeps its
						// current state.
						if (data != null && data.data != null) {
							// An empty page means there is no more data, so load more is disabled
							// (for the tab shown: the other tab's reply leaves it be).
							if(isLeft == MessageActivity.this.isLeft){
								if(data.data.size() == 0){
									message_smart.setEnableLoadmore(false);
								}else{
									message_smart.setEnableLoadmore(true);
								}
							}
							if(data.data != null){
								if(isLeft){
									orderList1.addAll(data.data);
								}else{
									orderList2.addAll(data.data);
								}
							}
						}
					}else{
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
						// Page 1 is never rolled back below 1.
						if(isLeft && page1 > 1){
							page1--;
						}else if(!isLeft && page2 > 1){
							page2--;
						}
					}
				} catch (JSONException e) {
					// A reply that is not JSON reaches neither branch, so the page counter keeps
					// its new value.
					e.printStackTrace();
				}
				
				// Both indicators are checked regardless of which tab replied, so the one the user
				// started always stops.
				if (message_smart.isRefreshing()) {
					message_smart.finishRefresh();
				}
				if (message_smart.isLoading()) {
					message_smart.finishLoadmore();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any back or tab action.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_leftt.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:// 返回
			finish();
			break;
		case R.id.titlebar_leftt:
			if(!isLeft){
				isLeft = true;
				// Load more is re-enabled on a switch because a disabled state belonged to the
				// other tab's last reply.
				message_smart.setEnableLoadmore(true);
				showView();
			}
			break;
		case R.id.titlebar_rightt:
			if(isLeft){
				isLeft = false;
				message_smart.setEnableLoadmore(true);
				showView();
			}
			break;
		default:
			break;
		}
	}

	/** RecyclerView适配器 **/
	public class MyRecyclerAdapter<T> extends RecyclerView.Adapter<MyRecycleHolder> {
		@Override
		public MyRecycleHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_list, viewGroup, false);
			return new MyRecycleHolder(viewType, view);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemCount() {
			if(isLeft){
				return orderList1.size();
			}else{
				return orderList2.size();
			}
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public void onBindViewHolder(final MyRecycleHolder holder, int position) {
			final OrderBean bean;
			if(isLeft){
				bean = orderList1.get(position);
			}else{
				bean = orderList2.get(position);
			}
			holder.name.setText(bean.content);
			// Shows only the first 10 characters of create_time, which must therefore be at least
			// 10 long.
			holder.des.setText(bean.create_time.substring(0,10));
			holder.itemClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail screen receives the full create_time, not the shortened text.
					startActivity(new Intent(MessageActivity.this, MessageDActivity.class).putExtra("content", bean.content).putExtra("time", bean.create_time));
				}
			});
		}
	}

	public class MyRecycleHolder extends RecyclerView.ViewHolder {
		LinearLayout itemClick,ll;
		TextView name,des;
		public MyRecycleHolder(int viewType, View convertView) {
			super(convertView);
			getholder(viewType, convertView);
		}

		public void getholder(int viewType, View convertView) {
			// The views are looked up once per holder, so each binding only sets text and the
			// listener.
			itemClick = (LinearLayout) convertView.findViewById(R.id.itemClick);
			ll = (LinearLayout) convertView.findViewById(R.id.theme_ll);
			name = (TextView) convertView.findViewById(R.id.theme_name);
			des = (TextView) convertView.findViewById(R.id.theme_des);
		}
	}

}
