/*
 * Shows a bottom share sheet with two WX targets and sends the given URL as a webpage share
 * through the WX SDK. While the sheet is up, showPopupWindow dims the activity window to half
 * alpha and restores it on any dismiss. Each target's click calls shareWeiXin, with the timeline
 * flag set or not, and then dismisses the sheet. shareWeiXin checks that the client is installed
 * and supports the API, then needs a stored user id before it builds and sends the request.
 */
package com.eldero.youyu.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.eldero.youyu.R;
import com.eldero.youyu.beans.KeyBean;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 将一些常用的功能提取出来，便于其他界面调用
 */
public class ShareUtils {
    /**
     * Passed to both createWXAPI and registerApp, so both calls use the same id.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * 分享页面中将背景变为灰色状态
     * @param bgAlpha
     */
    public static void setBackgroundAlpha(Activity mContext,float bgAlpha) {
        // Alpha applies to the whole activity window: 0.5 dims everything behind the sheet and 1.0
        // restores full opacity.
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * 弹出下方的popupwindow
     *
     * @param view
     */
    public static void showPopupWindow(View view, final Activity mContext, final String url) {
        L.e("url=="+url);
        //分享页面
        View popView = LayoutInflater.from(mContext).inflate(R.layout.pop_share, null);
        // Focusable, together with the background set below, lets the back key and outside touches
        // dismiss the sheet.
        final PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setAnimationStyle(R.style.PopupWindowAnimBottom);
        //popupWindow页面设置
        RelativeLayout mRltWeixin = (RelativeLayout) popView.findViewById(R.id.rlt_weixin);
        RelativeLayout mRltWxcircle = (RelativeLayout) popView.findViewById(R.id.rlt_wxcircle);
        //微信分享
        mRltWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeiXin(mContext,false,url);
                popWindow.dismiss();
            }
        });
        //朋友圈分享
        mRltWxcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeiXin(mContext,true,url);
                popWindow.dismiss();
            }

        });
        ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.colorTransparent));
        popWindow.setBackgroundDrawable(dw);
        // Dimming happens before showing; the dismiss listener restores 1.0 whichever way the
        // sheet closes: target click, back key or outside touch.
        ShareUtils.setBackgroundAlpha(mContext, 0.5f);
        //设置PopupWindow隐藏时屏幕恢复正常亮度
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShareUtils.setBackgroundAlpha(mContext, 1.0f);
            }
        });
        popWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * isQuan picks the timeline scene when true and a one-to-one chat when false. Nothing is sent
     * if the client check fails or no user id is stored.
     */
    private static void shareWeiXin(Activity mContext, boolean isQuan, String shareUrl) {
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, false);
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            // The flag is set once the client checks pass, even if the id check below then stops
            // the share.
            SharedpUtil.putBoolean(KeyBean.wxShare, true);
            String id = SharedpUtil.getString(KeyBean.id, "");
            // With no stored id, the user sees the KeyBean.nt toast and nothing is sent.
            if (TextUtils.isEmpty(id)) {
                ToastUtil.showToastN(KeyBean.nt);
            } else {
                api.registerApp(WX_APP_ID);
                WXWebpageObject web = new WXWebpageObject();
                web.webpageUrl = shareUrl;
                WXMediaMessage msg = new WXMediaMessage(web);
                msg.title = "分享美食即赚现金红包——「美食加」让您更懂美食，更懂胃！还有百万佣金等您赚！";
                msg.description = "美食加~链接你我世界，共享美味人生";
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
                // The icon is scaled to 150x150 whatever its aspect ratio. The full-size source is
                // recycled at once because only the scaled copy is used.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                bitmap.recycle();
                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Gives each request a distinct tag: "webpage" followed by the current
                // milliseconds.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                if (isQuan) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }
                api.sendReq(req);
            }
        } else {
            ToastUtil.showToastN("未安装微信客户端");
        }
    }

    private static String buildTransaction(final String type) {
        // A null type yields just the millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
