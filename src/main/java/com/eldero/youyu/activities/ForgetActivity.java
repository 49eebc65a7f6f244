/*
 * Lets the user set a new password after proving control of a mobile number with an SMS code, in
 * one of two modes chosen by the isForget extra. The get-code label requests an SMS. On success it
 * starts a one-minute countdown on a worker thread, and the countdown toggles isGet so taps are
 * ignored meanwhile. Submitting checks the form fields in order and posts them either to the
 * forget endpoint or to set_pwd. A code 1 reply closes the screen.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.cs.other.RippleView;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//忘记密码 修改密码
public class ForgetActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;

    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.forget_ll)
    LinearLayout forget_ll;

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

    @ViewInject(R.id.forget_passwordLay1)
    TextInputLayout forget_passwordLay1;

    @ViewInject(R.id.forget_passwordLay2)
    TextInputLayout forget_passwordLay2;

    @ViewInject(R.id.forget_signup)
    RippleView forget_signup;

    /**
     * isGet is true while a code may be requested. startTask clears it when the countdown starts
     * and sets it again when it ends, and onClick checks it before calling getcode.
     */
    private boolean isForget = false; //是否是忘记密码
    private boolean isGet = true;
    /**
     * title comes from the Intent and is used as the title-bar text, as the prefix of the password
     * hints and to choose the type sent by submit.
     */
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        title = getIntent().getStringExtra("title");
        // isForget defaults to false when the extra is absent, which selects set-password mode.
        isForget = getIntent().getBooleanExtra("isForget", false);
        initView();
    }

    private void initView() {
        titlebar_text.setText(title);

        titlebar_left.setOnClickListener(this);
        forget_ll.setOnClickListener(this);

        forget_getcode.setOnClickListener(this);
        forget_signup.setOnClickListener(this);

        // Outside forget mode the stored mobile number is prefilled with the cursor at its end,
        // and the hints are built from title; forget mode uses fixed hint strings instead.
        if (!isForget) {
            String phone = SharedpUtil.getString(KeyBean.mobile, "");
            forget_username.setText(phone);
            forget_username.setSelection(phone.length());
            forget_passwordLay1.setHint("设置" + title);
            forget_passwordLay2.setHint("确认" + title);
        } else {
            forget_passwordLay1.setHint(CsUtil.getString(R.string.reSetPass));
            forget_passwordLay2.setHint(CsUtil.getString(R.string.surePass));
        }

        forget_username.addTextChangedListener(new EmojiTextWatcher(forget_username));
        forget_code.addTextChangedListener(new EmojiTextWatcher(forget_code));
        forget_password1.addTextChangedListener(new EmojiTextWatcher(forget_password1));
        forget_password2.addTextChangedListener(new EmojiTextWatcher(forget_password2));

    }

    /**
     * Sends the typed number to the SMS endpoint. Blank or whitespace-only input stops with a
     * toast, but the number itself is sent untrimmed. The loading dialog is closed in both
     * callbacks. Only a code 1 reply starts the countdown, so a refused request leaves the label
     * usable.
     */
    public void getcode() { //获取短信验证码
        final String phone = forget_username.getText().toString();
        if (TextUtils.isEmpty(phone.trim())) {
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input));
        } else {
            showLoading();
            Map<String, String> map = new HashMap<>();
            map.put("mobile", phone);
            OkUtil.postAsyn("https://www.app.example/api/public/sendsms", map, new OkUtil.ResultCallback<String>() {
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
                        if (json.optInt("code") == 1) {
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtil.showToastN(msg);
                            }
                            startTask();
                        } else {
                            if (!TextUtils.isEmpty(msg)) ToastUtil.showToastN(msg);
                        }
                    } catch (JSONException e) {
                        ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                    }
                }
            });
        }
    }

    /**
     * Runs the countdown on a new thread so that sleeping does not block the screen. Every view
     * and isGet change is handed to CsUtil.runOnUIThread instead of being made from the worker
     * thread.
     */
    private void startTask() { //获取验证码倒计时进度
        new Thread(new Runnable() {
            @Override
            public void run() {
                CsUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the first tick, so onClick ignores taps on the label as
                        // soon as the countdown begins.
                        isGet = false;
                        forget_getcode.setTextColor(CsUtil.getColor(R.color.main_grad));
                    }
                });

                // Shows 60S down to 1S, one second apart, for about 60 s in total or until the
                // screen is closed, then restores the label and colour.
                for (int i = 60; i > 0 && !isFinishing(); i--) {
                    final int temp = i;
                    CsUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            forget_getcode.setText(temp + "S");
                        }
                    });
                    try {
                        // An interrupt only cuts the current wait short; the loop goes on to the
                        // next second.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                CsUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting isGet back lets onClick request a new code again.
                        isGet = true;
                        forget_getcode.setText(CsUtil.getString(R.string.getCode));
                        forget_getcode.setTextColor(CsUtil.getColor(R.color.main_logout));
                    }
                });
            }
        }).start();
    }

    /**
     * Checks phone, code, first password and second password in that order, and stops at the first
     * problem with its own toast. Blank means empty after trimming, yet the values are sent and
     * compared untrimmed, so "abc " and "abc" do not match.
     */
    public void submit() { //忘记密码提交  重设密码提交
        final String username = forget_username.getText().toString();
        if (TextUtils.isEmpty(username.trim())) {
            ToastUtil.showToastN(CsUtil.getString(R.string.mobile_input));
        } else {
            String code = forget_code.getText().toString();
            if (TextUtils.isEmpty(code.trim())) {
                ToastUtil.showToastN(CsUtil.getString(R.string.code_input));
            } else {
                final String password1 = forget_password1.getText().toString();
                if (TextUtils.isEmpty(password1.trim())) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.pass_input));
                } else {
                    String password2 = forget_password2.getText().toString();
                    if (TextUtils.isEmpty(password2.trim())) {
                        ToastUtil.showToastN(CsUtil.getString(R.string.pass_input2));
                    } else {
                        if (!password1.equals(password2)) {
                            ToastUtil.showToastN(CsUtil.getString(R.string.pass_nosame));
                        } else {
                            showLoading();
                            String url;
                            Map<String, String> map = new HashMap<>();
                            map.put("mobile", username);
                            map.put("verify", code);
                            map.put("password", password1);
                            // Forget mode posts mobile, verify and password only. Set mode adds
                            // repassword and a type of "0" when title is 登录密码, or "1" for any
                            // other title.
                            if (isForget) {
                                url = "https://www.app.example/api/login/forget";
                            } else {
                                url = "https://www.app.example/api/user/set_pwd";
                                map.put("repassword", password2);
                                if (title.equals("登录密码")) map.put("type", "0");
                                else map.put("type", "1");
                            }
                            OkUtil.postAsyn(url, map, new OkUtil.ResultCallback<String>() {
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
                                        // Only code 1 closes the screen; any other code shows msg
                                        // and keeps the form so the user can correct it. Here any
                                        // exception, not just a JSON one, ends in the
                                        // service-error toast.
                                        if (json.optInt("code") == 1) {
                                            if (!TextUtils.isEmpty(msg)) ToastUtil.showToastN(msg);
                                            finish();
                                        } else {
                                            if (!TextUtils.isEmpty(msg)) ToastUtil.showToastN(msg);
                                        }
                                    } catch (Exception e) {
                                        ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
       /* 隐藏软键盘 */
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);

        // forget_ll has this listener but no case, so tapping the background only hides the
        // keyboard.
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.forget_getcode:
                // While the countdown runs, isGet is false and the tap does nothing.
                if (isGet) getcode();
                break;
            case R.id.forget_signup:
                submit();
                break;
        }
    }
}
