/*
 * Shows one merchant application, identified by the "id" extra, and lets the user act on it
 * according to its status. On each resume initData posts that id, stores the parsed result in the
 * bean field and calls showBean. showBean fills the status header, the text fields, the logo and
 * licence images, and the photos list that MGridAdapter draws in a four-column grid. onClick reads
 * the same bean. For a rejected application the submit button opens SellerAActivity with the bean
 * for editing and closes this screen. For a pending one it asks for confirmation and then calls
 * cancel, which closes the screen when the server returns code 1.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.SellerBean;
import com.eldero.youyu.beans.SellerDData;
import com.eldero.youyu.beans.TypeData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.views.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerDActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;//标题
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;//返回

	@ViewInject(R.id.sellerd_scroll)
	ScrollView sellerd_scroll;

	@ViewInject(R.id.sellerd_statu)
	TextView sellerd_statu;//申请状态
	@ViewInject(R.id.sellerd_statu1)
	TextView sellerd_statu1;//状态描述
	@ViewInject(R.id.sellerd_statu2)
	TextView sellerd_statu2;//状态描述

	@ViewInject(R.id.sellerd_logo)
	ImageView sellerd_logo;//logo
	@ViewInject(R.id.sellerd_zhizhao)
	ImageView sellerd_zhizhao;//执照

	@ViewInject(R.id.sellerd_name)
	TextView sellerd_name;//名称
	@ViewInject(R.id.sellerd_tel)
	TextView sellerd_tel;//电话
	@ViewInject(R.id.sellerd_price)
	TextView sellerd_price;//人均消费
	@ViewInject(R.id.sellerd_address)
	TextView sellerd_address;//详细地址
	@ViewInject(R.id.sellerd_type)
	TextView sellerd_type;//类别
	@ViewInject(R.id.sellerd_quan)
	TextView sellerd_quan;//商圈
	@ViewInject(R.id.sellerd_people)
	TextView sellerd_people;
	@ViewInject(R.id.sellerd_moblie)
	TextView sellerd_moblie;
	@ViewInject(R.id.sellerd_card)
	TextView sellerd_card;
	@ViewInject(R.id.sellerd_photos)
	MyGridView sellerd_photos;		//商品展示

	@ViewInject(R.id.sellerd_submit)
	TextView sellerd_submit;		//取消
	//id
	private String id;
	//数据
	private SellerBean bean;

	/**
	 * Side length in pixels for the logo, licence and grid images: a quarter of the screen width
	 * after subtracting 200. For example, a 1080 px wide display gives (1080 - 200) / 4 = 220.
	 */
	private int wwhh;
	private ArrayList<String> photos=new ArrayList<>();
	private MGridAdapter adapter=new MGridAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellerd);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		// The id put into the intent by SellerActivity's row click, sent as the "id" parameter of
		// the details request.
		id=getIntent().getStringExtra("id");
		wwhh=getWindowManager().getDefaultDisplay().getWidth();
		// Computed before initView, because initView sizes the logo and licence views from it.
		wwhh=(wwhh-200)/4;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	//初始化视图
	private  void initView(){
		titlebar_text.setText("申请详情");
		titlebar_left.setOnClickListener(this);

		sellerd_submit.setOnClickListener(this);
		// Four columns matches the division by 4 used for wwhh, so the image cells fit the row.
		sellerd_photos.setNumColumns(4);
		sellerd_photos.setAdapter(adapter);
		sellerd_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// Width is one pixel more than the height, the same shape MGridAdapter gives each grid
		// image.
		sellerd_logo.setLayoutParams(new LinearLayout.LayoutParams(wwhh+1, wwhh));
		sellerd_zhizhao.setLayoutParams(new LinearLayout.LayoutParams(wwhh+1, wwhh));

	}
	//展示数据
	private void showBean(){
		// 离开后才到的回答不再展示，图片不能在已销毁的页面加载
		if (isDestroyed()) return;
		// The bean stays null until a load succeeds, so the scroll view is hidden until then. A
		// later failed load keeps the previous bean, so the detail already shown stays visible.
		if (bean!=null){
			// Defaults are empty so branches that do not set a label clear it. For example, status
			// "2" leaves both status lines and the button text empty, and that branch also hides
			// the button.
			String statu="";
			String statu1="";
			String statu2="";
			String submit="";
			// Rejected ("3") shows a resubmit button and pending (the else branch) shows a cancel
			// button. Approved ("1") and cancelled ("2") hide the button. Each status gets its own
			// selected/enabled pair on the status view.
			if ("3".equals(bean.status)){
				statu=CsUtil.getString(R.string.sellerd_3);//驳回
				statu1=CsUtil.getString(R.string.sellerd_31);//处理人
				statu2=CsUtil.getString(R.string.sellerd_32);//处理时间
				submit=CsUtil.getString(R.string.seller_resub);
				sellerd_statu.setSelected(true);
				sellerd_statu.setEnabled(false);
				sellerd_submit.setVisibility(View.VISIBLE);
			}else if ("1".equals(bean.status)){
				statu=CsUtil.getString(R.string.sellerd_2);//通过
				statu1=CsUtil.getString(R.string.sellerd_21);//处理人
				statu2=CsUtil.getString(R.string.sellerd_22);//处理时间
				sellerd_statu.setSelected(false);
				sellerd_statu.setEnabled(true);
				sellerd_submit.setVisibility(View.GONE);
			}else if ("2".equals(bean.status)){
				statu=CsUtil.getString(R.string.seller_4);//已取消
				sellerd_statu.setSelected(true);
				sellerd_statu.setEnabled(false);
				sellerd_submit.setVisibility(View.GONE);
			}else {
				statu=CsUtil.getString(R.string.sellerd_1);//待审核
				statu1=CsUtil.getString(R.string.sellerd_11);//申请人
				statu2=CsUtil.getString(R.string.sellerd_12);//申请时间
				submit=CsUtil.getString(R.string.seller_cancel);
				sellerd_statu.setSelected(false);
				sellerd_statu.setEnabled(false);
				sellerd_submit.setVisibility(View.VISIBLE);
			}
			sellerd_statu.setText(statu);
			sellerd_statu1.setText(statu1);
			sellerd_statu2.setText(statu2);
			sellerd_submit.setText(submit);

			//图片数量
			photos.clear();
			if (bean.shop_pic!=null&&bean.shop_pic.size()>0){
				photos.addAll(bean.shop_pic);
			}
			adapter.notifyDataSetChanged();
			//LOGO
			Glide.with(this).load(HttpUrl.photo(bean.logo)).into(sellerd_logo);
			//执照
			Glide.with(this).load(HttpUrl.photo(bean.license)).into(sellerd_zhizhao);

			sellerd_tel.setText(bean.tel);
			sellerd_name.setText(bean.name);
			sellerd_price.setText(bean.avg);
			sellerd_address.setText(bean.address);
			// A linear search over MainActivity's static type list by class_id. If several entries
			// match, the last one wins. If none matches, sellerd_type keeps whatever text it had.
			for (int i = 0; i <MainActivity.types.size() ; i++) {
				TypeData.TypeBean tb = MainActivity.types.get(i);
				if (tb.id.equals(bean.class_id)){
					sellerd_type.setText(tb.name);
				}
			}
			sellerd_quan.setText(bean.circle);
			sellerd_people.setText(bean.contact);
			sellerd_card.setText(bean.id_num);
			sellerd_moblie.setText(bean.mobile);

			sellerd_scroll.setVisibility(View.VISIBLE);
			CsUtil.e("VISIBLE");
		}else {
			CsUtil.e("INVISIBLE");
			sellerd_scroll.setVisibility(View.INVISIBLE);
		}
	}

	//初始化数据
	private  void initData(){
		Map<String, String> map=new HashMap<>();
		map.put("id", id);
		OkUtil.postAsyn("http://api.shop.example/api/user/shop_details", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// The network-error toast is followed by showBean, so the view still reflects any
				// bean loaded earlier, or stays hidden if none was loaded.
				CsUtil.e(e.getMessage());
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
				showBean();
			}

			@Override
			public void onResponse(String response) {
				CsUtil.e(response);
				try {
					JSONObject json=new JSONObject(response);
					String msg=json.optString("msg");
					int code=json.optInt("code");
					if (code==1){
						SellerDData ddata = JsonUtil.parseJsonToBean(response, SellerDData.class);
						// A code-1 reply without a data object shows the data-error toast and
						// leaves the current bean in place.
						if (ddata!=null&&ddata.data!=null){
							bean = ddata.data;
						}else {
							ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
						}
					}else {
						if (!TextUtils.isEmpty(msg)){
							ToastUtil.showToastN(msg);
						}
					}
				} catch (JSONException e) {
					// Unparsable JSON shows the service-error toast. showBean still runs below.
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
				showBean();
			}
		});
	}

	//展示逻辑
	private void show(){
		// A confirm dialog: on yes the dialog is closed first, then cancel sends the request.
		showYesNo("确定取消申请吗？", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				cancel();
			}
		});
	}
	//取消申请
	private void cancel(){
		// Each callback below calls closeDialog before anything else, whether the request failed
		// or succeeded.
		showLoading();
		Map<String, String> map=new HashMap<>();
		// This is reached only from onClick with a non-null bean whose status is pending, so
		// bean.id is set.
		map.put("id", bean.id);
		OkUtil.postAsyn("http://api.shop.example/api/user/apply_cancel", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				closeDialog();
				CsUtil.e(e.getMessage());
			}

			@Override
			public void onResponse(String response) {
				closeDialog();
				CsUtil.e(response);
				try {
					JSONObject json=new JSONObject(response);
					String msg=json.optString("msg");
					int code=json.optInt("code");
					// The server's msg is shown for any code. Only code 1 finishes the screen, and
					// SellerActivity's onResume then reloads the list with the new status.
					if (!TextUtils.isEmpty(msg)){
						ToastUtil.showToastN(msg);
					}
					if (code==1){
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.sellerd_submit:
			// A click before any successful load, while bean is still null, does nothing.
			if (bean!=null){
				if ("3".equals(bean.status)){
					//修改跳转
					Bundle bundle=new Bundle();
					bundle.putSerializable("bean",bean);
					startActivity(new Intent(this,SellerAActivity.class)
							.putExtras(bundle));
					// Finishing after starting the edit form means that going back from the form
					// does not return to this outdated detail.
					finish();
				}else if ("1".equals(bean.status)||"2".equals(bean.status)){
					// showBean already hides the button for these statuses; this hides it again if
					// it is somehow clicked.
					sellerd_submit.setVisibility(View.GONE);
				}else {
					//取消审核
					show();
				}
			}
			break;
		default:
			break;
		}
	}

	//商品展示
	public class MGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Backed by the photos list that showBean refills, so each count change follows a
			// notifyDataSetChanged there.
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is not reused. Each image is
			// sized from wwhh, one pixel wider than it is tall.
			View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marketd_photo,parent,false);
			ImageView image= (ImageView) view.findViewById(R.id.item_marketd_image);
			ImageView video= (ImageView) view.findViewById(R.id.item_marketd_video);
			ImageView delete= (ImageView) view.findViewById(R.id.item_marketd_delete);
			image.setLayoutParams(new FrameLayout.LayoutParams(wwhh+1, wwhh));
			String pic=photos.get(position);
			// Entries whose path ends in ".mp4" get the video overlay icon. All other entries have
			// it hidden.
			if (pic.endsWith(".mp4")){
				video.setVisibility(View.VISIBLE);
			}else {
				video.setVisibility(View.GONE);
			}
			// The literal "add" entry shows the plus icon and keeps the layout's own delete-icon
			// visibility. Real paths load through HttpUrl.photo, and their delete icon is hidden.
			if ("add".equals(pic)){
				Glide.with(SellerDActivity.this).load(R.mipmap.jiahaohui).into(image);
			}else {
				Glide.with(SellerDActivity.this).load(HttpUrl.photo(pic)).into(image);
				delete.setVisibility(View.GONE);
			}
			return view;
		}

	}
}
