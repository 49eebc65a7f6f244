/*
 * Binds a mobile number to a QQ or WeChat login. The caller passes a qq_token and/or a wx_token in
 * the intent. The user types a number and requests an SMS code. They then submit the number, the
 * code and whichever token is non-empty to the OAuth registration endpoint. A successful code
 * request starts a 60-second countdown on a background thread, which shares the isGet flag with
 * onClick to block repeat requests. A successful registration sets result 1234 and finishes; the
 * title-bar back button and the hardware back key set 1235 instead.
 */
package com.eldero.youyu.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.cs.other.RippleView;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BangActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.forget_ll)
    LinearLayout forget_ll;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.forget_username)
    EditText forget_username;
    @ViewInject(R.id.forget_code)
    EditText forget_code;
    @ViewInject(R.id.forget_getcode)
    TextView forget_getcode;
    @ViewInject(R.id.forget_password1)
    EditText forget_password1;
    @ViewInject(R.id.forget_password2)
    EditText forget_password2;
    @ViewInject(R.id.forget_signup)
    RippleView forget_signup;
    /**
     * True while a new SMS code may be requested. startTask clears it for the length of the
     * countdown and sets it again at the end, both on the UI thread.
     */
    private boolean isGet = true;
    /**
     * getStringExtra returns null when the extra is absent, so either token may be null here.
     * submit checks both tokens with TextUtils.isEmpty, which accepts null.
     */
    private String qq_token = "";
    private String wx_token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        qq_token = getIntent().getStringExtra("qq_token");
        wx_token = getIntent().getStringExtra("wx_token");
        initView();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.bang));
        titlebar_left.setOnClickListener(this);
        forget_ll.setOnClickListener(this);
        forget_getcode.setOnClickListener(this);
        forget_signup.setOnClickListener(this);
        // The shared layout also has two password inputs, which this screen hides because binding
        // only needs the number and the code.
        forget_password1.setVisibility(View.GONE);
        forget_password2.setVisibility(View.GONE);

        forget_username.addTextChangedListener(new EmojiTextWatcher(forget_username));
        forget_code.addTextChangedListener(new EmojiTextWatcher(forget_code));
    }

    /**
     * The blank check trims the number, but the untrimmed text is what gets posted. Trailing
     * spaces therefore reach the server as typed.
     */
    public void getcode() {
        String phone = forget_username.getText().toString();
        if (TextUtils.isEmpty(phone.trim())) {
            ToastUtil.showToastN("请输入手机号");
        } else {
            // The loading dialog is closed in both callbacks, so it goes away on a network error
            // as well as on any reply.
            showLoading();
            Map<String, String> map = new HashMap<String, String>();
            map.put("mobile", phone);// 手机号
            OkUtil.postAsyn("https://www.app-server.example/api/public/sendsms", map, new OkUtil.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    closeDialog();
                    ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                }

                @Override
                public void onResponse(String response) {
                    closeDialog();
                    CsUtil.e(response);
                    try {
                        JSONObject json = new JSONObject(response);
                        String msg = json.optString("msg");
                        // A code of 1 is treated as success, and only then does the countdown
                        // start. The server's msg is toasted in both branches whenever it is
                        // non-empty.
                        if (json.optInt("code") == 1) {
                            if (!TextUtils.isEmpty(msg))
                                ToastUtil.showToastN(msg);
                            startTask();
                        } else {
                            if (!TextUtils.isEmpty(msg))
                                ToastUtil.showToastN(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs the resend countdown off the UI thread so the one-second sleeps do not block the
     * screen. Every view change is posted back through CsUtil.runOnUIThread. The label reads 60S,
     * 59S, … 1S over roughly a minute.
     */
    private void startTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CsUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button is locked and greyed before the first tick, so a second tap
                        // during the countdown is ignored by onClick.
                        isGet = false;
                        forget_getcode.setTextColor(CsUtil.getColor(R.color.main_grad));
                    }
                });
                // The isFinishing check ends the loop early once the activity is closing, so the
                // thread does not keep posting label updates to a finished screen for up to a
                // minute.
                for (int i = 60; i > 0 && !isFinishing(); i--) {
                    final int temp = i;
                    CsUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            forget_getcode.setText(temp + "S");
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Re-enables requests and restores the original label and colour, whether the loop
                // ran to zero or stopped because the activity was finishing.
                CsUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        isGet = true;
                        forget_getcode.setText(CsUtil.getString(R.string.getCode));
                        forget_getcode.setTextColor(CsUtil.getColor(R.color.main_logout));
                    }
                });
            }
        }).start();
    }

    /**
     * Checks the number first, then the code, and toasts on the first one that is blank. The
     * tokens are added to the request only when non-empty, so a login that supplied only a WeChat
     * token sends no qq_token key at all.
     */
    public void submit() {
        String username = forget_username.getText().toString();
        if (TextUtils.isEmpty(username.trim())) {
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input));
        } else {
            String code = forget_code.getText().toString();
            if (TextUtils.isEmpty(code.trim())) {
                ToastUtil.showToastN(CsUtil.getString(R.string.code_input));
            } else {
                showLoading();
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", username);
                map.put("verify", code);
                if (!TextUtils.isEmpty(qq_token)) {
                    map.put("qq_token", qq_token);
                }
                if (!TextUtils.isEmpty(wx_token)) {
                    map.put("wx_token", wx_token);
                }
                OkUtil.postAsyn("https://www.app-server.example/api/login/oauth_register", map, new OkUtil.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        closeDialog();
                        ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                    }

                    @Override
                    public void onResponse(String response) {
                        closeDialog();
                        CsUtil.e(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String info = json.optString("msg");
                            if (json.optInt("code") == 1) {
                                if (!TextUtils.isEmpty(info))
                                    ToastUtil.showToastN(info);
                                // Result 1234 tells the caller the binding succeeded; the back
                                // paths use 1235 instead.
                                setResult(1234);
                                finish();
                            } else {
                                if (!TextUtils.isEmpty(info))
                                    ToastUtil.showToastN(info);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard on every click. A tap on forget_ll has no case below, so it does
        // only this.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.forget_getcode:
                // While the countdown is running isGet is false, so a tap on the code button does
                // nothing.
                if (isGet) {
                    getcode();
                }
                break;
            case R.id.forget_signup:
                submit();
                break;
            case R.id.titlebar_left:
                setResult(1235);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Sets result 1235 and finishes before passing the key on to the superclass.
            case KeyEvent.KEYCODE_BACK: {
                setResult(1235);
                finish();
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
