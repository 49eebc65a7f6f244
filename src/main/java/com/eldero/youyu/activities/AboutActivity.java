/*
 * Shows an about screen with the app icon and the stored version name, and opens one of five web
 * pages in WebActivity depending on which text row is tapped. Every row shares onClick, which
 * first sets the title and url fields from the tapped row and then builds the intent from them.
 * The back button in the title bar only finishes the activity.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.views.gl.GlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.about_about)
	TextView about_about;
	@ViewInject(R.id.about_user)
	TextView about_user;
	@ViewInject(R.id.about_seller)
	TextView about_seller;
	@ViewInject(R.id.about_zhengce)
	TextView about_zhengce;
	@ViewInject(R.id.about_shuoming)
	TextView about_shuoming;
	@ViewInject(R.id.about_headpic)
	ImageView about_headpic;
	@ViewInject(R.id.about_version)
	TextView about_version;
	@ViewInject(R.id.about_ll)
	LinearLayout about_ll;
	/**
	 * Both are set by onClick from the tapped row just before they go into the intent, and they
	 * keep the last values between clicks.
	 */
	String title,url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      	setContentView(R.layout.activity_about);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		initView();
	}

	private void initView() {
		titlebar_text.setText(CsUtil.getString(R.string.me_about));
		// The back button has its own listener, so the shared onClick below is only registered on
		// the five text rows, and each of them has a case.
		titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		about_about.setOnClickListener(this);
		about_user.setOnClickListener(this);
		about_seller.setOnClickListener(this);
		about_zhengce.setOnClickListener(this);
		about_shuoming.setOnClickListener(this);
		GlUtils.loadAvatarGlide(R.mipmap.ic_launcher,R.mipmap.defult_icon,about_headpic);
		// The version comes from shared preferences, not from the package, so with nothing stored
		// the label reads "当前版本V1.0".
		String versionName = SharedpUtil.getString(KeyBean.vn, "1.0");
		about_version.setText("当前版本V"+versionName);
	}

	@Override
	public void onClick(View v) {
		// Hides any open keyboard before switching to the web page.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		// Each case uses the row's visible text as the page title, so the opened page's header
		// matches the label the user tapped.
		switch (v.getId()){
             case R.id.about_about:
				 title = about_about.getText().toString();
				 url = "http://www.app.example/portal/page/index/id/1";
				 break;
			 case R.id.about_seller:
				 title = about_seller.getText().toString();
				 url = "http://www.app.example/portal/page/index/id/4";
				 break;
			 case R.id.about_shuoming:
				 title = about_shuoming.getText().toString();
				 url = "http://www.app.example/portal/page/index/id/6";
				 break;
			 case R.id.about_user:
				 title = about_user.getText().toString();
				 url = "http://www.app.example/portal/page/index/id/3";
				 break;
			 case R.id.about_zhengce:
				 title = about_zhengce.getText().toString();
				 url = "http://www.app.example/portal/page/index/id/5";
				 break;
		}
		Intent intent = new Intent(AboutActivity.this, WebActivity.class);
		// The extras are keyed by these fixed names, and the receiving activity must read the same
		// keys.
		intent.putExtra("webview", 1);
		intent.putExtra("webviewtitle", title);//标题
		intent.putExtra("webviewurl", url);//网址
		startActivity(intent);
	}
}
