/*
 * Shows the signed-in user's avatar, nickname and masked mobile number, and lets the user change
 * the avatar or nickname or open the password screens. Each onResume fetches the user info, saves
 * every returned field through SharedpUtil and then redraws from those saved values. A new
 * nickname comes back as an activity result and goes straight to submit. A new avatar file is
 * uploaded first, and its returned address is then passed to submit. Both kinds of change
 * therefore go through one update request that sends only the non-empty field.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.HttpUrl;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.LoginData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.PopupUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.views.gl.GlUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the back button, the avatar and nickname rows and the two password
 * entries.
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.set_headpic)
    ImageView set_headpic;
    @ViewInject(R.id.set_nick)
    TextView set_nick;
    @ViewInject(R.id.set_username)
    TextView set_username;
    @ViewInject(R.id.set_picll)
    LinearLayout set_picll;
    @ViewInject(R.id.set_ll)
    LinearLayout set_ll;
    @ViewInject(R.id.set_nickll)
    LinearLayout set_nickll;
    @ViewInject(R.id.set_password)
    TextView set_password;
    @ViewInject(R.id.set_payword)
    TextView set_payword;
    /**
     * Cached from the last profile fetch. nickname is also passed to the rename screen as the
     * current value and replaced by its result.
     */
    private String nickname = "", headpic = "", mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again every time the screen comes back, including on return from the rename,
        // photo and password screens, so the view follows the server.
        initMyInfo();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.myinfo));
        titlebar_left.setOnClickListener(this);
        set_picll.setOnClickListener(this);
        set_nickll.setOnClickListener(this);
        set_password.setOnClickListener(this);
        set_payword.setOnClickListener(this);
    }

    /**
     * 获取用户信息
     */
    private void initMyInfo() {
        // 申请参数
        Map<String, String> map = new HashMap<String, String>();
        // 请求网络
        OkUtil.postAsyn("http://www.app.example/api/user/info", map, new OkUtil.ResultCallback<String>() {

            // A failed request leaves the screen showing whatever it showed before.
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                try {
                    // 解析数据
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    switch (code) {
                        case 1:
                            LoginData data = JsonUtil.parseJsonToBean(response, LoginData.class);
                            // A code of 1 with no parsable data object is reported as a data error
                            // and nothing is updated.
                            if (data != null && data.data != null) {
                                LoginData.LoginBean bean = data.data;
                                SharedpUtil.putString(KeyBean.mobile, bean.mobile);
                                SharedpUtil.putString(KeyBean.avatar, bean.avatar);
                                SharedpUtil.putString(KeyBean.nickname, bean.nickname);
                                SharedpUtil.putString(KeyBean.score, bean.score);
                                SharedpUtil.putString(KeyBean.red_balance, bean.red_extractable);
                                SharedpUtil.putString(KeyBean.reward, bean.reward_extractable);
                                SharedpUtil.putString(KeyBean.spokesman, bean.spokesman);
                                SharedpUtil.putString(KeyBean.invitation, bean.invitation);
                                SharedpUtil.putString(KeyBean.reward_qrcode, bean.reward_qrcode);
                                // The shown values are read back from SharedpUtil, so the screen
                                // displays exactly what was just saved.
                                nickname = SharedpUtil.getString(KeyBean.nickname, "");
                                headpic = SharedpUtil.getString(KeyBean.avatar, "");
                                mobile = SharedpUtil.getString(KeyBean.mobile, "");
                                if (TextUtils.isEmpty(nickname)) {
                                    set_nick.setText("未设置");
                                } else {
                                    set_nick.setText(nickname);
                                }
                                // HttpUrl.photo turns the saved avatar value into the address to
                                // load, with the default icon used by GlUtils.loadAvatarGlide.
                                GlUtils.loadAvatarGlide(HttpUrl.photo(headpic), R.mipmap.defult_icon, set_headpic);
                                // Keeps the first 3 characters and everything from index 8. For
                                // example, "13812345678" becomes "138****678". A number shorter than
                                // 8 characters (or none) is shown as it is.
                                set_username.setText(mobile.length() < 8 ? mobile : mobile.substring(0, 3)+"****"+mobile.substring(8, mobile.length()));
                            } else {
                                ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                            }
                            break;
                        // Code -1 and any other code show the server's msg, if any.
                        case -1:
                        default:
                            if (!TextUtils.isEmpty(msg))
                                ToastUtil.showToastN(msg);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are matched by result code: 1234 carries the new nickname in "name", and 3020
        // and 3001 carry an image path in "filePath" and "picturePath" respectively.
        if (resultCode == 1234) {
            nickname = data.getStringExtra("name");
            CsUtil.e(nickname);
            submit("", nickname);
        } else if (resultCode == 3020) {
            String filePath = data.getStringExtra("filePath");
            CsUtil.e(filePath);
            if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
            } else {
                upload(filePath);
            }
        } else if (resultCode == 3001) {
            String filePath = data.getStringExtra("picturePath");
            CsUtil.e(filePath);
            if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
            } else {
                upload(filePath);
            }
        }
    }

    /**
     * Empty arguments are left out of the request, so submit("", "Tom") sends only nickname and
     * submit(url, "") sends only avatar.
     */
    private void submit(final String avatar, final String nickname) {
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(avatar))
            map.put("avatar", avatar);
        if (!TextUtils.isEmpty(nickname))
            map.put("nickname", nickname);
        showLoading();
        // 请求网络
        OkUtil.postAsyn("http://www.app.example/api/user/update", map, new OkUtil.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                CsUtil.e(e.getMessage());
                closeDialog();
            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                closeDialog();
                try {
                    // 解析数据
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    switch (code) {
                        case 1:
                            if (!TextUtils.isEmpty(msg))
                                ToastUtil.showToastN(msg);
                            // Saved values and the view change only after the server answers code
                            // 1, and only for the field that was sent.
                            if (!TextUtils.isEmpty(avatar)) {
                                SharedpUtil.putString(KeyBean.avatar, HttpUrl.photo(avatar));
                                GlUtils.loadAvatarGlide(HttpUrl.photo(avatar), R.mipmap.defult_icon, set_headpic);
                            }
                            if (!TextUtils.isEmpty(nickname)) {
                                SharedpUtil.putString(KeyBean.nickname, nickname);
                                set_nick.setText(nickname);
                            }
                            break;
                        case -1:
                        default:
                            if (!TextUtils.isEmpty(msg))
                                ToastUtil.showToastN(msg);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 上传头像
     */
    public void upload(String filePath) {
        SharedpUtil.getString(KeyBean.token, "");
        Map<String, String> map = new HashMap<String, String>();
        try {
            // Sends the file as the multipart part "file" with no other fields. On code 1 the
            // returned data goes through HttpUrl.photo and then to submit as the new avatar.
            OkUtil.postAsyn("http://www.app.example/api/public/upload", new OkUtil.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    CsUtil.e("上传图片" + e.getMessage());
                    ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                }

                @Override
                public void onResponse(String response) {
                    CsUtil.e("上传图片" + response);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // 解析数据
                            String msg = json.optString("msg");
                            String data = json.optString("data");
                            int code = json.optInt("code");
                            switch (code) {
                                case 1:
                                    if (!TextUtils.isEmpty(msg))
                                        ToastUtil.showToastN(msg);
                                    submit(HttpUrl.photo(data), "");
                                    break;
                                case 0:
                                case -1:
                                default:
                                    // Any code other than 1 closes the popup and shows the
                                    // server's msg, and no profile update is sent.
                                    PopupUtil.closePopup();
                                    ToastUtil.showToastN(msg);
                                    break;
                            }
                        } catch (JSONException e) {
                            PopupUtil.closePopup();
                            ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                            return;
                        }
                    }
                }
            }, new File(filePath), "file", map);
        } catch (IOException e) {
            ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
        }

    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View v) {
        // 隐藏输入法软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before every click action, using the title's window token.
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.set_picll:
                // The photo screen is opened with isBig false and isZheng true. Its answer is
                // matched by result codes 3001 or 3020 in onActivityResult.
                Intent intent = new Intent(this, UploadPhotoActivity.class);
                intent.putExtra("isBig", false);
                intent.putExtra("isZheng", true);
                startActivityForResult(intent, 3001);
                break;
            case R.id.set_nickll:
                // The rename screen gets a title, a description and the current nickname, and
                // returns result code 1234 with the new name.
                startActivityForResult(new Intent(this, ChangeNameActivity.class).putExtra("title", CsUtil.getString(R.string.changename)).putExtra("des", CsUtil.getString(R.string.changenamedes)).putExtra("name", nickname), 1234);
                break;
            case R.id.set_password:
                // Both password entries open ForgetActivity with isForget false and differ only in
                // the title passed.
                startActivity(new Intent(this, ForgetActivity.class).putExtra("title", CsUtil.getString(R.string.setPassword)).putExtra("isForget", false));
                break;
            case R.id.set_payword:
                startActivity(new Intent(this, ForgetActivity.class).putExtra("title", CsUtil.getString(R.string.setPayword)).putExtra("isForget", false));
                break;
            default:
                break;
        }
    }

}
