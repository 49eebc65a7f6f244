/*
 * Collects a phone number and feedback text, checks them locally and posts them to the feedback
 * endpoint. onClick hides the keyboard and then either closes the screen or calls submit; submit
 * shows a loading dialog that both async callbacks close, and the screen finishes only when the
 * server answers with code 1.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FanKuiActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.fankui_text)
	TextView fankui_text;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.fankui_mobile)
	EditText fankui_mobile;
	@ViewInject(R.id.fankui_content)
	EditText fankui_content;
	@ViewInject(R.id.fankui_submit)
	TextView fankui_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fankui);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		initView();
	}

	private void initView() {
		titlebar_text.setText(CsUtil.getString(R.string.me_review));
		titlebar_left.setOnClickListener(this);
		fankui_submit.setOnClickListener(this);
		fankui_text.setText("如果您在使用“"+CsUtil.getString(R.string.app_name)+"”的过程中遇到任何问题，请留下您的宝贵意见和联系方式，我们会及时与您取得联系：");
	}
	//提交
	private void submit(){
		// Checks run in order and stop at the first failure: empty phone, empty content, then
		// content shorter than 11 characters, so a 10-character message is rejected while 11
		// passes. The phone number's format is not checked.
		String mobile = fankui_mobile.getText().toString();
		if(TextUtils.isEmpty(mobile)){
			ToastUtil.showToastN(CsUtil.getString(R.string.seller_hint)+"手机号码");
			return;
		}
		String content = fankui_content.getText().toString();
		if(TextUtils.isEmpty(content)){
			ToastUtil.showToastN(CsUtil.getString(R.string.seller_hint)+"内容");
			return;
		}
		if(content.length()<11){
			ToastUtil.showToastN(CsUtil.getString(R.string.seller_hint)+"至少11个字符");
			return;
		}
		showLoading();
		// LinkedHashMap keeps the form fields in insertion order, mobile before content.
		Map<String, String> map = new LinkedHashMap<>();
		map.put("mobile", mobile);
		map.put("content", content);
		OkUtil.postAsyn("http://www.app.example/api/user/feedback", map, new OkUtil.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				// Each callback closes the loading dialog first, so it never stays up after the
				// request ends.
				closeDialog();
				CsUtil.e(e.getMessage());
				ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
			}

			@Override
			public void onResponse(String response) {
				closeDialog();
				CsUtil.e(response);
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					// The server message is shown whenever present, success or not; only code 1
					// closes the screen, and any other or missing code leaves the form open for
					// another try.
					if(!TextUtils.isEmpty(msg)){
						ToastUtil.showToastN(msg);
					}
					if(json.optInt("code")==1){
						finish();
					}
				} catch (JSONException e) {
					// A reply that is not a JSON object gets the generic server-error toast.
					ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any click is handled, including submit.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.fankui_submit:
			submit();
			break;
		case R.id.titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}
}
