/*
 * Receives WeChat SDK callbacks for both share results and login authorization, and tells them
 * apart by a wxShare flag in shared preferences. A share only produces a toast. An approved
 * authorization trades the returned code for an openid at the WeChat access_token endpoint, then
 * posts that openid as wx_token to the app's login endpoint. A code 1 reply stores the session and
 * registers a JPush alias. A code 2 reply opens BangActivity and retries the login when that
 * screen returns result 1234.
 */
package com.eldero.youyu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.eldero.youyu.R;
import com.eldero.youyu.activities.BangActivity;
import com.eldero.youyu.application.CSApplication;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.LoginData;
import com.eldero.youyu.beans.WeiXinBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	// 判断当前微信版本是否支持分享至朋友圈的常量.
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx);
		ImageView http_loading = (ImageView) findViewById(R.id.wx_image);
		Glide.with(this).load(R.drawable.loading).into(http_loading);
		// The app is registered before handleIntent, which delivers the launching intent to onReq
		// or onResp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when the running activity is reused, and the new
		// intent goes to the same handler.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * 当回调被触发时调用,触发情况有两种：
	 * <ul>
	 * <li>通过调用 {@link IWXAPI#handleIntent(android.content.Intent, IWXAPIEventHandler)}接口，微信终端将第三方程序拉起。
	 * 请详细查看 通过{@link IWXAPI#handleIntent(android.content.Intent, IWXAPIEventHandler)}接口调用的注意事项. <br>
	 * </li>
	 * <li>当微信向第三方程序发送请求时.</li>
	 * </ul>
	 * 
	 * @param req
	 *            BaseReq
	 */
	@Override
	public void onReq(BaseReq req) {
		CsUtil.e("微信发来消息"+req.openId);
	}

	/**
	 * 第三方程序发送至微信终端的请求的处理结果。
	 * <ul>
	 * <li>{@link BaseResp#errCode}代表请求的结果</li>
	 * </ul>
	 * 
	 * @param resp
	 *            BaseResp
	 */

	@Override
	public void onResp(BaseResp resp) {
		CsUtil.e("微信回复消息" + resp.errStr + " 回复Code:" + resp.errCode);
		// Both flags are cleared as soon as they are read, so a later callback is not treated as a
		// share. Only the share flag chooses the branch below.
		boolean share = SharedpUtil.getBoolean(KeyBean.wxShare, false);
		if(share)
		{
			SharedpUtil.putBoolean(KeyBean.wxShare, false);
		}
		boolean login = SharedpUtil.getBoolean(KeyBean.wxLogin, false);
		if(login)
		{
			SharedpUtil.putBoolean(KeyBean.wxLogin, false);
		}
		if(share)
		{
			if (resp.errCode == 0) {
				ToastUtil.showToastN("分享成功");
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				// 用户取消分享
			} else {
				ToastUtil.showToastN("分享失败");
			}
		}else
		{
			// A successful authorization returns without finishing because the two requests that
			// follow run asynchronously and finish the activity from their own callbacks. Every
			// other outcome reaches finish below.
			if (resp.errCode == 0) {
				//用户同意授权
				if(resp instanceof SendAuth.Resp){
					SendAuth.Resp sendResp = (SendAuth.Resp)resp;
		            getOpenId(sendResp.code);//获取微信的OpenID
		            return;
				}
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				// 用戶拒绝授权
			} else {
				ToastUtil.showToastN("授权失败");
			}
		}
		finish();
	}

	private String openID = "";

	/**
	 * 获取OpenID
	 */
	public void getOpenId(String code) {
		Map<String, String> params = new HashMap<String, String>();
		// The authorization code goes into the query string, and the params map stays empty.
		String authUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET"
				+ "&code=" + code + "&grant_type=authorization_code";
		OkUtil.postAsyn(authUrl, params, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToastN("授权失败");
				finish();
			}

			@Override
			public void onResponse(String response) {
				WeiXinBean wxBean = JsonUtil.parseJsonToBean(response, WeiXinBean.class);
				// A null bean counts as failed authorization. Otherwise the openid is kept in
				// openID for WXLogin and for the bind screen.
				if (wxBean != null) {
					openID = wxBean.openid;// 初始化openid
					WXLogin();
				} else {
					ToastUtil.showToastN("授权失败");
					finish();
				}
			}
		});
	}

	private void WXLogin() {
		Map<String, String> params = new HashMap<String, String>();
		// The openid is sent under the key wx_token, and the reply code chooses the path: 1 signs
		// in, 2 means no bound account, and any other code shows the server msg if present and
		// then finishes.
		params.put("wx_token", openID);
		OkUtil.postAsyn("http://www.app.example/api/login/oauth", params, new OkUtil.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToastN("网络连接失败");
				finish();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String msg = json.optString("msg");
					if (json.optInt("code") == 1) {
						LoginData data = JsonUtil.parseJsonToBean(response, LoginData.class);
						if (data != null && data.data != null) {
							LoginData.LoginBean bean = data.data;
							// setJpush runs with the user id before the id and token are written,
							// and every stored value comes from the data object of the reply.
							SharedpUtil.putBoolean(KeyBean.ls, true);
							setJpush(bean.id);
							SharedpUtil.putString(KeyBean.id, bean.id);
							SharedpUtil.putString(KeyBean.token,bean.token);
							SharedpUtil.putString(KeyBean.wechat_token, bean.wx_token);
							SharedpUtil.putString(KeyBean.qq_token, bean.qq_token);
							SharedpUtil.putString(KeyBean.username, bean.mobile);
							SharedpUtil.putString(KeyBean.mobile, bean.mobile);
							SharedpUtil.putString(KeyBean.avatar, bean.avatar);
							SharedpUtil.putString(KeyBean.nickname, bean.nickname);
							SharedpUtil.putString(KeyBean.score, bean.score);
							finish();
						} else {
							ToastUtil.showToastN("当前数据异常");
						}
					} else if (json.optInt("code") == 2) {
						// 未绑定账号，跳转绑定页面
						startActivityForResult(new Intent(WXEntryActivity.this, BangActivity.class).putExtra("wx_token", openID), 1234);
					} else {
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToastN(msg);
						}
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is on resultCode. 1234 calls WXLogin again with the same openID, 1235 finishes
		// with a toast, and any other result leaves the activity open.
		if (resultCode == 1234) {
			WXLogin();
		} else if (resultCode == 1235) {
			ToastUtil.showToastN("取消绑定");
			finish();
		}
	}
	
	/**
	 * 设置JPush别名和标签
	 * @param alias
	 *            用户id，别名为"m"加id
	 */
	public void setJpush(String alias) {
		// With a user id of "42" the alias becomes "m42", which is also set as the single tag.
		alias = "m"+alias;
		CsUtil.e("设置别名:"+alias);
		if (JPushInterface.isPushStopped(CSApplication.getContext())) {
			JPushInterface.resumePush(CSApplication.getContext());
		}
		Set<String> tag = new HashSet<String>();
		tag.add(alias);
		// 调用JPush API设置Alias
		TagAliasCallback callBack = new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				// The callback only logs. A code of 0 marks success, and no retry is made on any
				// other code.
				CsUtil.e(code+"为0才是成功:"+alias);
			}
		};
		JPushInterface.setAliasAndTags(getApplicationContext(), alias,tag, callBack);
	}
}
