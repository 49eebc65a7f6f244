/*
 * Shows the user's invitation QR code with their avatar and nickname, and lets them save a
 * screenshot of it or share an invitation link. onCreate reads stored user values through
 * SharedpUtil and builds the share link from the stored invitation code, then initView sizes the
 * layout and loads the QR and avatar images. Tapping the QR image passes through a runtime storage
 * permission check on API 23 and up, then reaches saveImage, whose dialog captures the window via
 * takeScreenShot. The share button opens a popup that sends a WeChat webpage message to a chat or
 * to Moments. The QQ and Qzone paths share mTencent and listner, and onActivityResult forwards
 * their results.
 */
package com.eldero.youyu.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.application.CSApplication;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.BitmapUtils;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.FileUtils;
import com.eldero.youyu.utils.L;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.utils.Util;
import com.eldero.youyu.views.gl.GlImageView;
import com.eldero.youyu.views.gl.GlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

/**
 * 二维码界面
 */
public class ErActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_righti)
    ImageView titlebar_righti;
    @ViewInject(R.id.er_headpic)
    GlImageView er_headpic;
    @ViewInject(R.id.er_nickname)
    TextView er_nickname;
    @ViewInject(R.id.er_image)
    ImageView er_image;
    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_line)
    View titlebar_line;
    @ViewInject(R.id.view)
    View view;
    Bitmap myBitmap;
    /**
     * Created lazily by the first QQ or Qzone share; onActivityResult treats null here as no share
     * started and skips forwarding.
     */
    private Tencent mTencent;
    /**
     * One listener instance serves the QQ and Qzone shares and the forwarded activity results, so
     * every outcome ends in a toast.
     */
    private MyUIListener listner = new MyUIListener();
    /**
     * Title, summary and link fill the QQ and Qzone share bundles; only shareUrl is also used by
     * the WeChat message, which sets its own title and description.
     */
    private String shareTitle;
    private String shareDes;
    private String shareUrl;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_er);
        // Injection must run after setContentView, since it binds the @ViewInject fields to views
        // of the inflated layout; before it those fields are null.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        // When no invitation code is stored, the empty string is passed on and shareUrl is still
        // built from it.
        String invitation = SharedpUtil.getString(KeyBean.invitation, "");
        shareUrl =  HttpUrl.shareEr(invitation);
        shareTitle=CsUtil.getString(R.string.app_name);
        shareDes="可以赚银子的社交APP";
        initView();
    }

    private void initView() {
        titlebar_text.setText("");
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        titlebar_righti.setVisibility(View.VISIBLE);
        titlebar_righti.setBackgroundResource(R.drawable.selector_fenxiang);
        er_image.setOnClickListener(this);
        titlebar_ll.setBackgroundResource(R.color.transparent);
        titlebar_line.setBackgroundResource(R.color.transparent);
        // Marking both icons selected picks the selected-state entries of their state-list
        // drawables.
        titlebar_lefti.setSelected(true);
        titlebar_righti.setSelected(true);
        Display display = getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
        // The QR image is forced square and 120 px narrower than the screen: on a 1080 px wide
        // display it becomes 960 x 960.
        er_image.getLayoutParams().height = display.getWidth() - 120;
        er_image.getLayoutParams().width = display.getWidth() - 120;
        // The spacer view gets an eighth of the screen height minus 5 px, e.g. 1920 / 8 - 5 = 235
        // px.
        view.getLayoutParams().height=display.getHeight()/8-5;
        String url = SharedpUtil.getString(KeyBean.reward_qrcode, "");
        L.e("url==" + url);
        RequestOptions options = new RequestOptions();
        // The drawable is applied by hand in onResourceReady rather than loaded straight into the
        // view, so the image view keeps the square size set above.
        Glide.with(this)
                .load(HttpUrl.photo(url))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        er_image.setImageDrawable(resource);
                    }
                });

        String avatar = SharedpUtil.getString(KeyBean.avatar, "");
        // Falls back to the default icon resource when the stored avatar path gives no image.
        GlUtils.loadAvatarGlide(HttpUrl.photo(avatar), R.mipmap.defult_icon, er_headpic);
        String nickname = SharedpUtil.getString(KeyBean.nickname, "");
        er_nickname.setText(nickname);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, whichever view fired it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                share();
                break;
            case R.id.er_image:
                // From API 23 storage access needs a runtime grant, so saving goes through
                // getPersimmions; on older versions the grant comes at install and the dialog
                // opens directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    getPersimmions();
                } else {
                    saveImage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Collects only the storage permissions not yet granted. If both are already held it saves at
     * once; otherwise it asks for the missing ones under request code 127, and the answer arrives
     * in onRequestPermissionsResult.
     */
    @TargetApi(23)
    private void getPersimmions() {
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add( Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        127);
            } else {
                saveImage();
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied entry shows the settings dialog and stops; saveImage runs only when
        // every returned result is granted.
        for (int i = 0; i < grantResults.length; i++) {
            // 判断是否点了授予
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                showLog();
                return; // 没有获得授权，这里直接return;具体逻辑自己定
            }
        }
        saveImage();
    }

    /**
     * Builds a centered popup from the update dialog layout with the authorization text:
     * confirming opens this app's system details page so storage can be granted there, and
     * declining closes the popup and the whole activity.
     */
    @TargetApi(23)
    private void showLog() {
        View update = View.inflate(CSApplication.getContext(), R.layout.dialog_update, null);
        TextView update_des = (TextView) update.findViewById(R.id.update_des);
        TextView update_yes = (TextView) update.findViewById(R.id.update_yes);
        TextView update_no = (TextView) update.findViewById(R.id.update_no);
        update_des.setText(CsUtil.getString(R.string.authorization));
        update_yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                // The package: scheme URI makes the details screen open for this app specifically.
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                startActivity(intent);
            }
        });
        update_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                finish();
            }
        });
        PopupUtil.showViewEvery(update, main_statuTop, Gravity.CENTER, false);
    }

    /**
     * Shows a confirm dialog with the custom QR layout sized to its content; Save captures the
     * current window and writes it to the gallery through BitmapUtils, and Cancel only dismisses.
     */
    private void saveImage() {
        final AlertDialog mDialog = new AlertDialog.Builder(ErActivity.this, R.style.dialogstyle).create();
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.dialog_erweima);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tvSave = (TextView) window.findViewById(R.id.tv_save);
        TextView tvQuxiao = (TextView) window.findViewById(R.id.tv_quxiao);
        tvSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //创建一个和view一样的图片
                Bitmap bitmap = takeScreenShot(ErActivity.this);
                BitmapUtils.saveImageToGallery(ErActivity.this, bitmap);
                mDialog.dismiss();
            }
        });
        tvQuxiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }
    /**
     * Captures the whole decor view through its drawing cache and crops it to the display size.
     * Both title bar icons are hidden first so the saved image shows no buttons, then made visible
     * again before returning.
     */
    public Bitmap takeScreenShot(Activity activity){
        titlebar_righti.setVisibility(View.GONE);
        titlebar_lefti.setVisibility(View.GONE);
        //获取windows中最顶层的view
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();
        //获取屏幕宽和高
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // Cropping starts at the top-left corner: on a 1080 x 1920 display the result is the
        // cache's first 1080 x 1920 pixels.
        Bitmap bmp = Bitmap.createBitmap(b1, 0, 0, w, h);
        //销毁缓存的
        view.destroyDrawingCache();
        titlebar_righti.setVisibility(View.VISIBLE);
        titlebar_lefti.setVisibility(View.VISIBLE);
        return bmp;
    }
    /**
     * Shows a bottom popup anchored to the title text with two entries; each closes the popup
     * before sharing, the chat entry passing false and the Moments entry true.
     */
    private void share() {
        View inflate = View.inflate(this, R.layout.view_share, null);
        RelativeLayout weixin = (RelativeLayout) inflate.findViewById(R.id.share_weixin);
        RelativeLayout quan = (RelativeLayout) inflate.findViewById(R.id.share_quan);
        weixin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                shareWeiXin(false);
            }
        });
        quan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                shareWeiXin(true);
            }
        });
        PopupUtil.showViewEvery(inflate, titlebar_text, Gravity.BOTTOM, true);
    }

    /**
     * Sends shareUrl as a WeChat webpage message with a fixed title and description and a 150 x
     * 150 launcher-icon thumbnail; isQuan selects the Moments timeline instead of a single chat
     * session.
     */
    private void shareWeiXin(boolean isQuan) {
        String APP_ID = "YOUR_WX_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        //检测是否安装微信
        if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
            ToastUtil.showToastN("未安装微信客户端");
            return;
        }
        SharedpUtil.putBoolean(KeyBean.wxShare, true);
        api.registerApp("YOUR_WX_APP_ID");
        //初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        //填写网页的url
        webpage.webpageUrl = shareUrl;
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "美食加—可以赚银子的社交美食APP";
        msg.description = "接受邀请方可直接晋升为代言人，开启佣金之旅！";

        //设置缩略图
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The thumbnail is scaled to 150 x 150 and encoded to bytes for thumbData; the full-size
        // decoded icon is recycled after the scaled bitmap is made from it.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        bitmap.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (isQuan) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        api.sendReq(req);
    }

    /**
     * Tags a request with the current time in milliseconds, prefixed by type when given: "webpage"
     * at 12345 ms gives "webpage12345", and null gives "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Shares the link as a default QQ message with title, summary, app name and a local icon file;
     * without QQ installed only a toast is shown. The outcome comes back through onActivityResult
     * to listner.
     */
    public void shareQQ() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        if (mTencent.isQQInstalled(getApplicationContext())) {
            Bundle params = new Bundle();
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);// 标题
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareDes);// 摘要
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);// 内容地址
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            File file = new File(FileUtils.getPrivateFile(), "icon.jpg");
            // icon.jpg in the private directory is written only when absent or empty, so later
            // shares reuse the existing file.
            if (!file.exists() || file.length() <= 0) {
                FileUtils.saveBitmap(file.getAbsolutePath(), bitmap, false);
            }
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, shareTitle);// 应用名称
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, file.getAbsolutePath());// 图片地址
            mTencent.shareToQQ(ErActivity.this, params, listner);
        } else {
            ToastUtil.showToastN("未安装QQ客户端");
        }
    }

    /**
     * Same flow as shareQQ, but as an image-and-text Qzone post whose image paths go in a list,
     * here holding the single cached icon file.
     */
    public void shareQzone() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
        if (mTencent.isQQInstalled(getApplicationContext())) {
            Bundle params = new Bundle();
            params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
            params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareTitle);// 标题
            params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareDes);// 摘要
            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareUrl);// 内容地址
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            File file = new File(FileUtils.getPrivateFile(), "icon.jpg");
            if (!file.exists() || file.length() <= 0) {
                FileUtils.saveBitmap(file.getAbsolutePath(), bitmap, false);
            }
            CsUtil.e(file.getAbsolutePath());
            ArrayList<String> temp = new ArrayList<String>();
            temp.add(file.getAbsolutePath());
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, temp);//图片地址
            mTencent.shareToQzone(ErActivity.this, params, listner);
        } else {
            ToastUtil.showToastN("未安装QQ客户端");
        }
    }

    /**
     * Tencent result data is forwarded only once a QQ or Qzone share has created mTencent, which
     * lets listner report the outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listner);
        }
    }

    /**
     * Turns each share outcome into a toast: success, failure with the SDK's error message, or
     * cancellation.
     */
    private class MyUIListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            ToastUtil.showToastN("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.showToastN("分享失败," + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            ToastUtil.showToastN("取消分享");
        }
    }
}
