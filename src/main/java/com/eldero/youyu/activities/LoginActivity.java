/*
 * Login screen with three routes: mobile and password posted to the login endpoint, WeChat
 * authorization through its SDK, and QQ authorization whose access token is posted to the oauth
 * endpoint. A successful reply is stored field by field through SharedpUtil, sets the logged-in
 * flag, registers a push alias built from the user id, and closes the screen. onResume closes the
 * screen whenever the logged-in flag is already set. A QQ reply with code 2 opens BangActivity for
 * result, and onActivityResult then either restarts QQ authorization or repeats the oauth post
 * with the kept token.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.application.CSApplication;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.LoginData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.login_mobileInput)
    TextInputLayout login_mobileInput;
    @ViewInject(R.id.login_mobile)
    EditText login_mobile;
    @ViewInject(R.id.login_passInput)
    TextInputLayout login_passInput;
    @ViewInject(R.id.login_pass)
    EditText login_pass;
    @ViewInject(R.id.login_ll)
    LinearLayout login_ll;
    @ViewInject(R.id.login_forgot)
    TextView login_forgot;
    @ViewInject(R.id.login_login)
    TextView login_login;
    @ViewInject(R.id.login_signup)
    TextView login_signup;
    @ViewInject(R.id.login_wx)
    TextView login_wx;
    @ViewInject(R.id.login_qq)
    TextView login_qq;

    /**
     * WeChat API instance created in onCreate and used by getOpenId to send the authorization
     * request.
     */
    private IWXAPI api;
    /**
     * Created on each QQ button tap and null until then; onActivityResult checks it before
     * forwarding results to the SDK.
     */
    private Tencent mTencent;
    private MyUIListener listener =new MyUIListener();
    /**
     * Access token from the latest QQ authorization, reused when control returns from
     * BangActivity.
     */
    private String QQToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        initView();
        // api is null on every fresh instance, so it is created and registered once per activity
        // creation.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PopupUtil.closePopup();
        // Clears the in-progress flag that the WeChat button sets, so after returning here the
        // user can tap it again.
        SharedpUtil.putBoolean(KeyBean.wxLogin,false);
        // If the logged-in flag is already set, for example by a login completed while this screen
        // was paused, the screen closes instead of staying open.
        boolean isLogin= SharedpUtil.getBoolean(KeyBean.ls,false);
        if (isLogin){
            finish();
        }else{
            JPushInterface.clearAllNotifications(CSApplication.getContext());
        }
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.login));
        titlebar_left.setOnClickListener(this);
        titlebar_lefti.setBackgroundResource(R.mipmap.heichacha);
        login_ll.setOnClickListener(this);
        login_signup.setOnClickListener(this);
        login_forgot.setOnClickListener(this);
        login_login.setOnClickListener(this);
        login_wx.setOnClickListener(this);
        login_qq.setOnClickListener(this);
        // Prefills the last stored username, which a successful login saves as the mobile number,
        // and puts the cursor at its end.
        String username= SharedpUtil.getString(KeyBean.username,"");
        if(!TextUtils.isEmpty(username)){
            login_mobile.setText(username);
            login_mobile.setSelection(username.length());
        }
        login_mobile.addTextChangedListener(new EmojiTextWatcher(login_mobile));
        login_pass.addTextChangedListener(new EmojiTextWatcher(login_pass));
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before any button is handled.
        imm.hideSoftInputFromWindow(login_forgot.getWindowToken(), 0);
        switch (v.getId()){
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.login_signup:
                startActivity(new Intent(this,SignupActivity.class));
                break;
            case R.id.login_forgot:
                startActivity(new Intent(this,ForgetActivity.class)
                        .putExtra("title",CsUtil.getString(R.string.reset)).putExtra("isForget",true));
                break;
            case R.id.login_login:
                    login();
                break;
            case R.id.login_wx:
                // A fresh API instance here serves only to check that WeChat is installed and
                // supports the API; the request itself goes through the api field.
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                if(api.isWXAppInstalled()&&api.isWXAppSupportAPI()){
                    // The wxLogin flag blocks duplicate requests: another tap while it is true
                    // does nothing until onResume resets it.
                    boolean wxLogins= SharedpUtil.getBoolean(KeyBean.wxLogin,false);
                    if (!wxLogins) {
                        showLoading();
                        SharedpUtil.putBoolean(KeyBean.wxLogin,true);
                        getOpenId();
                    }
                }else{
                    ToastUtil.showToastN("未安装微信客户端");
                }
                break;
            case R.id.login_qq:
                getQQId();
                break;
        }
    }

    /**
     * Creates the Tencent instance, then starts login only if QQ is installed and there is no
     * valid session. The outcome reaches listener through onActivityResult.
     */
    private void getQQId() {
        mTencent=Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
        if(mTencent.isQQInstalled(getApplicationContext())){
            if(!mTencent.isSessionValid()){
                mTencent.login(this,"all",listener);
            }
        }else{
            ToastUtil.showToastN("未安装QQ客户端");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1234 from the launched activity restarts QQ authorization when no token
        // is held yet; otherwise the oauth post is repeated with the kept token.
        if(resultCode==1234){
            if(TextUtils.isEmpty(QQToken)){
                getQQId();
            }else{
                QQLogin();
            }
        }else{
            // Other results are handed to the Tencent SDK so it can call listener. This is skipped
            // if QQ login was never started.
            if (mTencent != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, listener);
            }
        }
    }

    private void QQLogin() {
        // The loading dialog is closed in both callbacks below, whether the request succeeds or
        // fails.
        showLoading();
        Map<String,String>map=new HashMap<>();
        map.put("qq_token",QQToken);
        OkUtil.postAsyn("https://www.app.example/api/login/oauth", map, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(final Request request, final Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String response) {
                closeDialog();
                try {
                    JSONObject json=new JSONObject(response);
                    String msg=json.optString("msg");
                    // Code 1 means logged in, code 2 means the QQ account has to be bound first,
                    // and any other code shows the server message if there is one.
                    if(json.optInt("code")==1){
                        LoginData data= JsonUtil.parseJsonToBean(response,LoginData.class);
                        if(data!=null&&data.data!=null){
                            LoginData.LoginBean bean=data.data;
                            // The logged-in flag is set before the other fields are stored;
                            // onResume checks it to decide whether to close this screen.
                            SharedpUtil.putBoolean(KeyBean.ls,true);
                            setJpush(bean.id);
                            SharedpUtil.putString(KeyBean.id,bean.id);
                            SharedpUtil.putString(KeyBean.token,bean.token);
                            // The mobile number doubles as the saved username that initView
                            // prefills on the next visit.
                            SharedpUtil.putString(KeyBean.username, bean.mobile);
                            SharedpUtil.putString(KeyBean.wechat_token,bean.wx_token);
                            SharedpUtil.putString(KeyBean.qq_token, bean.qq_token);
                            SharedpUtil.putString(KeyBean.mobile,bean.mobile);
                            SharedpUtil.putString(KeyBean.avatar,bean.avatar);
                            SharedpUtil.putString(KeyBean.nickname,bean.nickname);
                            SharedpUtil.putString(KeyBean.score,bean.score);
                            // Along with the next line, these two balance fields are stored only
                            // on the QQ route; the password route below does not write them.
                            SharedpUtil.putString(KeyBean.red_balance,bean.red_extractable);
                            SharedpUtil.putString(KeyBean.reward,bean.reward_extractable);
                            finish();
                        }else{
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                        }
                    }else if(json.optInt("code")==2){
                        // Passes the token so the binding screen can use it; onActivityResult
                        // compares the result code, not the request code, with 1234.
                        startActivityForResult(new Intent(LoginActivity.this,BangActivity.class)
                                .putExtra("qq_token",QQToken),1234);
                    }else{
                        if(!TextUtils.isEmpty(msg)){
                            ToastUtil.showToastN(msg);
                        }
                    }
                }catch (JSONException e){
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    private void getOpenId() {
        // Builds an authorization request with the user-info scope and sends it through the
        // registered api field.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * 登录
     */
    private void login(){
        // The raw text is sent: trim is used only for the emptiness checks, so surrounding spaces
        // stay in the request.
        final String username=login_mobile.getText().toString();
        final String password=login_pass.getText().toString();
        if(TextUtils.isEmpty(username.trim())){
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input));
        }else if(TextUtils.isEmpty(password.trim())){
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_input));
        }else{
            // Shown before the post and closed at the start of either callback.
            showLoading();
            Map<String,String>map=new HashMap<>();
            map.put("mobile", username);
            map.put("password",password);
            OkUtil.postAsyn("https://www.app.example/api/login/index", map, new OkUtil.ResultCallback<String>() {
                @Override
                public void onError(final Request request, final Exception e) {
                    closeDialog();
                    ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                }

                @Override
                public void onResponse(String response) {
                    closeDialog();
                    try {
                        JSONObject json=new JSONObject(response);
                        String msg=json.optString("msg");
                        // Only code 1 with a parsable data object logs the user in; a null bean
                        // shows the data-error toast and the screen stays open.
                        if(json.optInt("code")==1){
                            LoginData data= JsonUtil.parseJsonToBean(response,LoginData.class);
                            if(data!=null&&data.data!=null){
                                LoginData.LoginBean bean=data.data;
                                SharedpUtil.putBoolean(KeyBean.ls,true);
                                setJpush(bean.id);
                                SharedpUtil.putString(KeyBean.id,bean.id);
                                SharedpUtil.putString(KeyBean.token,bean.token);
                                SharedpUtil.putString(KeyBean.username, bean.mobile);
                                SharedpUtil.putString(KeyBean.mobile,bean.mobile);
                                SharedpUtil.putString(KeyBean.avatar,bean.avatar);
                                SharedpUtil.putString(KeyBean.nickname,bean.nickname);
                                SharedpUtil.putString(KeyBean.wechat_token,bean.wx_token);
                                SharedpUtil.putString(KeyBean.qq_token, bean.qq_token);
                                SharedpUtil.putString(KeyBean.score, bean.score);
                                finish();
                            }else{
                                ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                            }
                        }else{
                            if(!TextUtils.isEmpty(msg)){
                                ToastUtil.showToastN(msg);
                            }
                        }
                    }catch (JSONException e){
                        ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                    }

                }
            });
        }
    }
    //极光推送别名设置
    public void setJpush(String id) {
        // The alias is the user id prefixed with "m", so id 42 gives "m42", and the same string is
        // also the only tag.
        String name = "m" + id;// 别名
        CsUtil.e("设置别名:"+name);
        // A stopped push service is resumed before the alias and tag are registered.
        if(JPushInterface.isPushStopped(CSApplication.getContext())){
            JPushInterface.resumePush(CSApplication.getContext());
        }
        Set<String> names = new HashSet<String>();
        names.add(name);
        TagAliasCallback callBack = new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // 0为成功
                CsUtil.e(code + "为0才是成功:" + alias);
            }
        };
        // The registration result is only logged, with code 0 meaning success.
        JPushInterface.setAliasAndTags(getApplicationContext(), name, names, callBack);// 设置
    }

    /**
     * Receives the QQ authorization outcome that the SDK delivers after onActivityResult forwards
     * it.
     */
    private class MyUIListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            // The completion object is cast to a JSONObject, and its access_token becomes QQToken
            // and is posted right away.
            QQToken=((JSONObject)o).optString("access_token");
            QQLogin();
        }

        @Override
        public void onError(UiError uiError) {
            //授权失败
            CsUtil.e("授权失败,"+uiError.errorMessage);
            // A failure is logged with the SDK's message and also shown to the user as a toast.
            ToastUtil.showToastN("授权失败");
        }

        @Override
        public void onCancel() {
            ToastUtil.showToastN("取消授权");
        }
    }
}
