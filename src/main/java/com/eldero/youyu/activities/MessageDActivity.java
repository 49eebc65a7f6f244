/*
 * Shows one message in detail: the content and time strings come from the "content" and "time"
 * extras that MessageActivity sets, under a fixed title. If an extra is missing, that text view is
 * left empty. The back area in the title bar hides the keyboard and finishes the activity.
 */
package com.eldero.youyu.activities;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/** 消息 列表-详情 **/
public class MessageDActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.messaged_ll)
	LinearLayout messaged_ll;
	@ViewInject(R.id.messaged_content)
	TextView messaged_content;
	@ViewInject(R.id.messaged_time)
	TextView messaged_time;
	private String content;
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messaged);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		// The extras are read before initView, which copies them into the text views.
		content = getIntent().getStringExtra("content");
		time = getIntent().getStringExtra("time");
		initView();
	}

	private void initView() {
		titlebar_text.setText("消息详情");
		messaged_content.setText(content);
		messaged_time.setText(time);
		titlebar_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:// 返回
			finish();
			break;
		default:
			break;
		}
	}

}
