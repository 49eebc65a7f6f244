/*
 * Receives the WeChat payment result and turns its error code into a toast message. On success it
 * records the "youyupay" preference and sets result 1234, and in every case it then finishes.
 */
package com.eldero.youyu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eldero.youyu.R;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
				
		setContentView(R.layout.activity_wx);
		ImageView http_loading = (ImageView) findViewById(R.id.wx_image);
		Glide.with(this).load(R.drawable.loading).into(http_loading);
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		CsUtil.e("微信支付"+req.openId);
	}

	@Override
	public void onResp(BaseResp resp) {
		CsUtil.e("微信支付"+resp.errStr +" 回复Code:"+ resp.errCode);
		// pay keeps this success text unless a branch below replaces it, and the final check
		// compares against the same text to decide on setResult. For example, errCode -2 gives
		// "取消支付" and no result code is set.
		String pay = "支付成功";
		// 5 为微信支付回调类型
		if (resp.getType() == 5) {
			if (resp.errCode == 0) {
				// Only errCode 0 writes the youyupay flag, and failures do not reset it.
				SharedpUtil.putBoolean("youyupay", true);
			} else if (resp.errCode == -1) {
				pay = "支付失败";
			} else if (resp.errCode == -2) {
				pay = "取消支付";
			} else if (resp.errCode == -3) {
				pay = "发送失败";
			} else if (resp.errCode == -4) {
				pay = "认证失败";
			} else if (resp.errCode == -5) {
				pay = "不支持支付";
			}
		} else {
			// Any callback type other than 5 shows this message and is never treated as success.
			pay = "支付异常";
		}
		if("支付成功".equals(pay))
		{
			ToastUtil.showToastN(pay);
			setResult(1234);
		}else
		{
			ToastUtil.showToastN(pay);
		}
		finish();
	}
}
