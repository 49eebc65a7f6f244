/*
 * Lets the user withdraw either the red-packet balance or the reward balance, chosen by the
 * boolean "type" extra read in onCreate. Each onResume reloads the user profile, caches its fields
 * through SharedpUtil and sets withdrawable from whichever balance applies. submit then checks the
 * form against that value and posts to the matching outcome endpoint. onClick keeps the payout
 * method in type (1 WeChat, 2 Alipay), switching the two buttons, the account layout and the
 * submit button together, while the money watcher trims input to two decimals.
 */
package com.eldero.youyu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.LoginData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现页面
 */
public class TiXianActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.tixian_ll)
	LinearLayout tixian_ll;
	@ViewInject(R.id.tixian_weixin)
	TextView tixian_weixin;
	@ViewInject(R.id.tixian_zhifubao)
	TextView tixian_zhifubao;
	@ViewInject(R.id.tixian_submit)
	TextView tixian_submit;
	@ViewInject(R.id.tixian_xieyi)
	TextView tixian_xieyi;
	@ViewInject(R.id.tixian_xieyiweb)
	TextView tixian_xieyiweb;
	@ViewInject(R.id.tixian_wxmiss)
	LinearLayout tixian_wxmiss;
	@ViewInject(R.id.tixian_acount)
	EditText tixian_acount;
	@ViewInject(R.id.tixian_name)
	EditText tixian_name;
	@ViewInject(R.id.tixian_can)
	TextView tixian_can;
	@ViewInject(R.id.tixian_money)
	EditText tixian_money;
	@ViewInject(R.id.tixian_all)
	TextView tixian_all;
	@ViewInject(R.id.tixian_password)
	EditText tixian_password;

	// 是否是拆红包提现
	private boolean isMoney = true;
	// 可提现金额
	private double withdrawable = 0;
	// 0：默认 1：微信 2：支付宝
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		// A missing extra defaults to true, so the page treats the withdrawal as red-packet unless
		// the caller passes false; this flag picks both the balance shown and the submit URL.
		isMoney = getIntent().getBooleanExtra("type", true);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate refreshes withdrawable each time the page comes
		// back to the foreground, for example after returning from the rules page.
		initMyInfo();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		titlebar_text.setText(CsUtil.getString(R.string.red_submit));
		tixian_ll.setOnClickListener(this);
		titlebar_left.setOnClickListener(this);
		tixian_weixin.setOnClickListener(this);
		tixian_zhifubao.setOnClickListener(this);
		tixian_all.setOnClickListener(this);
		tixian_submit.setOnClickListener(this);
		tixian_xieyi.setOnClickListener(this);
		tixian_xieyiweb.setOnClickListener(this);
		tixian_acount.addTextChangedListener(new EmojiTextWatcher(tixian_acount));
		tixian_password.addTextChangedListener(new EmojiTextWatcher(tixian_password));
		tixian_name.addTextChangedListener(new EmojiTextWatcher(tixian_name));
		// The amount field gets the two-decimal watcher below instead of the emoji filter used by
		// the text fields.
		tixian_money.addTextChangedListener(watcher);
		// The agreement toggle starts selected, so submit passes its agreement check unless the
		// user clicks it off.
		tixian_xieyi.setSelected(true);
	}

	/**
	 * 获取个人信息
	 */
	private void initMyInfo() {
		Map<String, String> map = new HashMap<>();
		// Sends an empty form; onError does nothing, so the label and withdrawable keep their
		// previous values (0 before the first success).
		OkUtil.postAsyn("http://www.app-host.example/api/user/info", map, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(String response) {
				Logger.e("neirong===" + response);
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					// Only code 1 counts as success; any other code shows the server msg when it
					// is non-empty.
					if (json.optInt("code") == 1) {
						LoginData data = JsonUtil.parseJsonToBean(response, LoginData.class);
						if (data != null && data.data != null) {
							LoginData.LoginBean bean = data.data;
							// Stores the profile fields so other screens can read the latest
							// values from shared preferences.
							SharedpUtil.putString(KeyBean.mobile, bean.mobile);
							SharedpUtil.putString(KeyBean.avatar, bean.avatar);
							SharedpUtil.putString(KeyBean.nickname, bean.nickname);
							SharedpUtil.putString(KeyBean.score, bean.score);
							SharedpUtil.putString(KeyBean.red_balance, bean.red_extractable);
							SharedpUtil.putString(KeyBean.reward, bean.reward_extractable);
							SharedpUtil.putString(KeyBean.spokesman, bean.spokesman);
							SharedpUtil.putString(KeyBean.invitation, bean.invitation);
							String text = "可提现金额￥";
							// withdrawable becomes the limit that submit compares against and that
							// the "all" button copies. For example, red_extractable "10.50" gives
							// the label "可提现金额￥10.50" and withdrawable 10.5.
							if (isMoney) {
								text += bean.red_extractable;
								withdrawable = Double.parseDouble(bean.red_extractable);
							} else {
								text += bean.reward_extractable;
								withdrawable = Double.parseDouble(bean.reward_extractable);
							}
							tixian_can.setText(text);
						} else {
							ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
						}
					} else {
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 提交
	 */
	private void submit() {
		Map<String, String> map = new HashMap<>();
		// Alipay needs an account and a real name. These are checked before the amount, so an
		// empty account is reported first.
		if (type == 2) {
			String acount = tixian_acount.getText().toString();
			if (TextUtils.isEmpty(acount)) {
				ToastUtil.showToastN("请输入支付宝帐号");
				return;
			}
			String name = tixian_name.getText().toString();
			if (TextUtils.isEmpty(name)) {
				ToastUtil.showToastN("请输入姓名");
				return;
			}
			map.put("alipayRealname", name);
			map.put("alipayAccount", acount);
		}
		String money = tixian_money.getText().toString();
		// 输入如 "." 时不是有效数字
		double amount;
		// Empty text becomes 0 so the following empty check shows its message. Text that is not a
		// number, such as ".", returns here with the same prompt.
		try {
			amount = TextUtils.isEmpty(money) ? 0 : Double.parseDouble(money);
		} catch (NumberFormatException e) {
			ToastUtil.showToastN("请输入提现金额");
			return;
		}
		if (TextUtils.isEmpty(money)) {
			ToastUtil.showToastN("请输入提现金额");
		} else if (amount > withdrawable) {
			ToastUtil.showToastN("超出可提现金额");
		} else {
			// A type of 0 means no method has been picked yet, so nothing is sent.
			if (type == 1) {
				map.put("payType", "1");
			} else if (type == 2) {
				map.put("payType", "2");
			} else {
				ToastUtil.showToastN("请选择支付方式");
				return;
			}
			String password = tixian_password.getText().toString();
			if (TextUtils.isEmpty(password)) {
				ToastUtil.showToastN("请输入支付密码");
			} else {
				if (tixian_xieyi.isSelected()) {
					// The typed text is sent as num, not the parsed double.
					map.put("num", money);
					map.put("password", password);
					String url;
					if (isMoney) {
						url = "https://www.app-host.example/api/pay/redOutcome";
					} else {
						url = "https://www.app-host.example/api/pay/rewardOutcome";
					}
					// Both callbacks close this loading dialog before doing anything else with the
					// result.
					showLoading();
					OkUtil.postAsyn(url, map, new OkUtil.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							closeDialog();
							Logger.e("neirong===" + request.toString());
							ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
						}

						@Override
						public void onResponse(String response) {
							Logger.e("请求返回数据===" + response);
							closeDialog();
							CsUtil.e("支付" + response);
							try {
								JSONObject json = new JSONObject(response);
								String info = json.optString("msg");
								if (!TextUtils.isEmpty(info)) {
									ToastUtil.showToastN(info);
								}
								// msg is shown whatever the code is. Only code 1 closes the page,
								// so after a failed attempt the form stays filled in.
								if (json.optInt("code") == 1) {
									finish();
								}
							} catch (JSONException e) {
								ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
							}
						}
					});
				} else {
					ToastUtil.showToastN("请同意提现协议");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every click first hides the soft keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.tixian_weixin:
			// Clicking the method that is already selected does nothing. WeChat hides the account
			// layout and greys out and disables submit with a not-supported label; Alipay below
			// shows the layout and re-enables submit.
			if (!tixian_weixin.isSelected()) {
				type = 1;
				tixian_weixin.setSelected(true);
				tixian_zhifubao.setSelected(false);
				tixian_wxmiss.setVisibility(View.GONE);
				tixian_submit.setText("暂不支持");
				tixian_submit.setBackgroundResource(R.drawable.shape_grad5);
				tixian_submit.setEnabled(false);
			}
			break;
		case R.id.tixian_zhifubao:
			if (!tixian_zhifubao.isSelected()) {
				type = 2;
				tixian_zhifubao.setSelected(true);
				tixian_weixin.setSelected(false);
				tixian_wxmiss.setVisibility(View.VISIBLE);
				tixian_submit.setText("提现");
				tixian_submit.setBackgroundResource(R.drawable.shape_yes5);
				tixian_submit.setEnabled(true);
			}
			break;
		case R.id.tixian_all:
			// Fills the field with the double's string form, so 10.5 gives "10.5" and 12 gives
			// "12.0"; the amount watcher then runs on that text.
			tixian_money.setText(withdrawable + "");
			break;
		case R.id.tixian_submit:
			submit();
			break;
		case R.id.tixian_xieyi:
			if (tixian_xieyi.isSelected()) {
				tixian_xieyi.setSelected(false);
			} else {
				tixian_xieyi.setSelected(true);
			}
			break;
		case R.id.tixian_xieyiweb:
			// Opens WebActivity on the withdrawal rules page.
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("webview", 1);
			intent.putExtra("webviewtitle", "提现规则");
			intent.putExtra("webviewurl", "http://www.app-host.example/portal/page/index/id/8");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 金额输入时的监听，最多保留两位小数
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String temp = s.toString();
			int posDot = temp.indexOf(".");
			if (posDot > 0) {
				// Counts the digits after the first dot and deletes the third one. Typing adds one
				// character at a time, so "12.345" (dot at index 2, three decimals) becomes
				// "12.34". posDot > 0 skips text that starts with a dot.
				if (temp.length() - posDot - 1 > 2) {
					s.delete(posDot + 3, posDot + 4);
				}
			}
		}
	};
}
