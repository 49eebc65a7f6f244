/*
 * Registration screen: the user enters a mobile number, requests an SMS code, types the password
 * twice, optionally an invitation code, accepts the agreement and submits. getcode posts the
 * number. When the server answers code 1, startTask runs a 60-second countdown on a background
 * thread. The countdown repaints signup_getcode through CsUtil.runOnUIThread and keeps isGet
 * false, so onClick ignores further code requests. submit checks the fields in a fixed order,
 * stops at the first failure and posts them; a reply with code 1 closes the screen.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.cs.other.RippleView;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.application.CSApplication;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 注册页
 */
public class SignupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Gate for requesting an SMS code: true when a request may be sent. startTask sets it false
     * for the countdown and true again when the countdown ends, both through runnables posted to
     * the UI thread.
     */
    private boolean isGet = true;
    /**
     * Invitation code from the launching Intent extra "invitation"; when it is null or empty,
     * initView leaves the invite field untouched.
     */
    private String invitation;

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.signup_ll)
    LinearLayout signup_ll;
    @ViewInject(R.id.signup_username)
    EditText signup_username;
    @ViewInject(R.id.signup_code)
    EditText signup_code;
    @ViewInject(R.id.signup_getcode)
    TextView signup_getcode;
    @ViewInject(R.id.signup_password1)
    EditText signup_password1;
    @ViewInject(R.id.signup_password2)
    EditText signup_password2;
    @ViewInject(R.id.signup_invite)
    EditText signup_invite;
    @ViewInject(R.id.signup_xieyi)
    TextView signup_xieyi;
    @ViewInject(R.id.signup_xieyiweb)
    TextView signup_xieyiweb;
    @ViewInject(R.id.signup_signup)
    RippleView signup_signup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // ViewUtils.inject fills the @ViewInject fields from the layout just set, so it must run
        // after setContentView and before any of those views is used.
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        invitation = getIntent().getStringExtra("invitation");
        initView();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.singup));
        titlebar_left.setOnClickListener(this);
        signup_ll.setOnClickListener(this);
        signup_getcode.setOnClickListener(this);
        signup_signup.setOnClickListener(this);
        signup_xieyi.setOnClickListener(this);
        signup_xieyiweb.setOnClickListener(this);
        // The agreement view starts selected; onClick toggles it and submit refuses to go on while
        // it is not selected.
        signup_xieyi.setSelected(true);
        signup_xieyiweb.setVisibility(View.VISIBLE);

        // The four credential fields get an EmojiTextWatcher each; the invitation field gets none.
        signup_username.addTextChangedListener(new EmojiTextWatcher(signup_username));
        signup_code.addTextChangedListener(new EmojiTextWatcher(signup_code));
        signup_password1.addTextChangedListener(new EmojiTextWatcher(signup_password1));
        signup_password2.addTextChangedListener(new EmojiTextWatcher(signup_password2));

        if (!TextUtils.isEmpty(invitation)) {
            signup_invite.setText(invitation);
            // Puts the cursor after the pre-filled code, e.g. at index 6 for a six-character code.
            signup_invite.setSelection(invitation.length());
        }
    }

    /**
     * Requests an SMS code for the entered number; onClick calls it only while isGet is true. The
     * blank check uses trimmed text, but the untrimmed text is what gets posted.
     */
    public void getcode() {
        String mobile = signup_username.getText().toString();
        if (TextUtils.isEmpty(mobile.trim())) {
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input));
            return;
        }

        // The loading dialog opened here is closed in both callbacks, on a network error and on
        // any response.
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);

        OkUtil.postAsyn("https://www.shop.example/api/public/sendsms", params, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String json) {
                closeDialog();
                CsUtil.e(json);
                try {
                    JSONObject jsonO = new JSONObject(json);
                    String msg = jsonO.optString("msg");
                    // Only code 1 starts the countdown. Any other code shows the server message,
                    // if present, and leaves isGet true so the user can ask again. A body that is
                    // not JSON is only printed by the catch, with nothing shown.
                    if (jsonO.optInt("code") == 1) {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToastN(msg);
                        }
                        startTask();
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

    private void startTask() {
        // The countdown runs on its own thread so the one-second sleeps do not block the UI; every
        // view change is posted back through CsUtil.runOnUIThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CsUtil.runOnUIThread(new Runnable() {
                    public void run() {
                        isGet = false;
                        signup_getcode.setTextColor(CsUtil.getColor(R.color.main_grad));
                    }
                });
                // Counts from 60 down to 1, one step per second, showing "60S", "59S" … "1S". The
                // loop stops early once the activity is finishing. An interrupt only cuts that
                // second's sleep short.
                for (int i = 60; i > 0 && !isFinishing(); i--) {
                    // The loop variable keeps changing, so its value is copied into a final local
                    // for the Runnable to capture.
                    final int temp = i;
                    CsUtil.runOnUIThread(new Runnable() {
                        public void run() {
                            signup_getcode.setText(temp + "S");
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Restores the label and colour and reopens requests; this runs after the loop
                // whether it ran out or stopped because the activity was finishing.
                CsUtil.runOnUIThread(new Runnable() {
                    public void run() {
                        isGet = true;
                        signup_getcode.setText(CsUtil.getString(R.string.getCode));
                        signup_getcode.setTextColor(CsUtil.getColor(R.color.main_logout));
                    }
                });
            }
        }).start();
    }

    /**
     * Checks, in this order, mobile, code, password, repeated password, that the two passwords
     * match, and that the agreement is accepted. The first failing check shows its message and
     * returns. Blankness is tested on trimmed text, but the untrimmed strings are compared and
     * sent, so "ab " and "ab" do not match.
     */
    public void submit() {
        String mobile = signup_username.getText().toString();
        if (TextUtils.isEmpty(mobile.trim())) {
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input));
            return;
        }
        String verify = signup_code.getText().toString();
        if (TextUtils.isEmpty(verify.trim())) {
            ToastUtil.showToastN(CsUtil.getString(R.string.code_input));
            return;
        }
        String password = signup_password1.getText().toString();
        if (TextUtils.isEmpty(password.trim())) {
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_input));
            return;
        }
        String repassword = signup_password2.getText().toString();
        if (TextUtils.isEmpty(repassword.trim())) {
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_input2));
            return;
        }
        if (!password.equals(repassword)) {
            ToastUtil.showToastN(CsUtil.getString(R.string.pass_nosame));
            return;
        }
        if (!signup_xieyi.isSelected()) {
            ToastUtil.showToastN(CsUtil.getString(R.string.xieyi_input));
            return;
        }
        // This local shadows the field of the same name and reads the current text, so a
        // pre-filled code the user has edited is sent as edited.
        String invitation = signup_invite.getText().toString();

        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("verify", verify);
        params.put("password", password);
        params.put("repassword", repassword);
        // The invitation parameter is left out entirely when the field is empty.
        if (!TextUtils.isEmpty(invitation)) {
            params.put("invitation", invitation);
        }

        OkUtil.postAsyn("https://www.shop.example/api/login/register", params, new OkUtil.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                closeDialog();
                ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
            }

            @Override
            public void onResponse(String json) {
                closeDialog();
                CsUtil.e(json);
                try {
                    JSONObject jsonO = new JSONObject(json);
                    String msg = jsonO.optString("msg");
                    // The server message is shown whatever the code; only code 1 finishes the
                    // activity, so any other code keeps the user here. A parse failure shows the
                    // service-error string instead.
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.showToastN(msg);
                    }
                    if (jsonO.optInt("code") == 1) {
                        SignupActivity.this.finish();
                    }
                } catch (Exception e) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden on every click before dispatching; the window token of any
        // view in this window serves for that.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(signup_getcode.getWindowToken(), 0);
        switch (v.getId()) {

            case R.id.titlebar_left:
                // The title bar's back item opens LoginActivity and finishes this screen, whereas
                // the hardware back key in onKeyDown only finishes it.
                Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.signup_getcode:
                // While the countdown runs, isGet is false and taps on the label do nothing.
                if (isGet) {
                    getcode();
                }
                break;

            case R.id.signup_signup:
                submit();
                break;

            case R.id.signup_xieyi:
                if (signup_xieyi.isSelected()) {
                    signup_xieyi.setSelected(false);
                } else {
                    signup_xieyi.setSelected(true);
                }
                break;
            case R.id.signup_xieyiweb:
                // Opens WebActivity on the agreement page, passing the flag, title and URL under
                // the extras "webview", "webviewtitle" and "webviewurl".
                Intent intent1 = new Intent(SignupActivity.this, WebActivity.class);
                intent1.putExtra("webview", 1);
                intent1.putExtra("webviewtitle", "平台协议");
                intent1.putExtra("webviewurl", "http://www.shop.example/portal/page/index/id/3");
                startActivity(intent1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for the back key, after finishing. Any other key returns false without
        // calling super.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            flag = true;
        }
        return flag;
    }

    /**
     * 设置别名
     */
    public void setJpush(String userId) {

        // The alias is "m" followed by the user id, e.g. "m42" for id 42. It also serves as the
        // only tag in the set. Push is resumed first if it was stopped.
        String alias = "m" + userId;
        CsUtil.e("设置别名:" + alias);
        if (JPushInterface.isPushStopped(CSApplication.getContext())) {
            JPushInterface.resumePush(CSApplication.getContext());
        }

        Set<String> set = new HashSet<String>();
        set.add(alias);

        TagAliasCallback callBack = new TagAliasCallback() {

            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // The callback only logs the result; the log text treats code 0 as success.
                CsUtil.e(code + "为0才是成功:" + alias);
            }
        };

        JPushInterface.setAliasAndTags(getApplicationContext(), alias, set, callBack);
    }

}
