/*
 * Shows the user's spokesman status and reward totals. Each time the screen comes to the
 * foreground it fetches the user's profile, caches the profile fields in SharedpUtil and switches
 * between two panels according to the spokesman flag. All title-bar and button clicks go through
 * one handler, which hides the soft keyboard and then finishes the screen or opens another one.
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

import com.eldero.cs.other.RippleView;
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
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YongActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_line)
    View titlebar_line;
    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;

    @ViewInject(R.id.yong_count)
    TextView yong_count;

    @ViewInject(R.id.yong_text)
    TextView yong_text;

    @ViewInject(R.id.yong_miss)
    LinearLayout yong_miss;
    @ViewInject(R.id.yong_show)
    LinearLayout yong_show;
    @ViewInject(R.id.yong_er)
    TextView yong_er;
    @ViewInject(R.id.yong_vip)
    TextView yong_vip;
    @ViewInject(R.id.yong_submit)
    RippleView yong_submit;


    /**
     * ViewUtils.inject must run after setContentView so the annotated fields can be found in the
     * inflated layout, and initView must run after injection or its fields would still be null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yong);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        setStatuDark(this, false);
        initView();

    }

    /**
     * The profile is fetched again on every resume, not only at creation, so values changed while
     * another screen was on top are shown when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initMyInfo();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.title_yongpacth));
        titlebar_rightt.setText(CsUtil.getString(R.string.title_redright));
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_ll.setBackgroundResource(R.color.transparent);
        titlebar_line.setBackgroundResource(R.color.transparent);
        titlebar_lefti.setSelected(true);
        titlebar_text.setTextColor(CsUtil.getColor(R.color.main_white));
        titlebar_rightt.setTextColor(CsUtil.getColor(R.color.main_white));

        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        yong_er.setOnClickListener(this);
        yong_vip.setOnClickListener(this);
        yong_submit.setOnClickListener(this);

    }

    /**
     * Posts an empty parameter map and handles the reply asynchronously; the callback writes both
     * the cache and the views.
     */
    private void initMyInfo() {
        Map<String, String> params = new HashMap<>();
        OkUtil.postAsyn("http://www.shop.example/api/user/info", params, new OkUtil.ResultCallback<String>() {

            // On a network failure the views and cached values keep whatever they held before.
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                CsUtil.e(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.optString("msg");
                    int code = json.optInt("code");
                    // A code of 1 means success; any other code shows the server's msg as a toast,
                    // or nothing if msg is empty.
                    if (code == 1) {
                        LoginData bean = JsonUtil.parseJsonToBean(response, LoginData.class);
                        if (bean != null && bean.data != null) {
                            LoginData.LoginBean data = bean.data;
                            // Some cache keys differ from the bean fields: red_extractable is
                            // stored under red_balance and reward_extractable under reward.
                            SharedpUtil.putString(KeyBean.mobile, data.mobile);
                            SharedpUtil.putString(KeyBean.avatar, data.avatar);
                            SharedpUtil.putString(KeyBean.nickname, data.nickname);
                            SharedpUtil.putString(KeyBean.score, data.score);
                            SharedpUtil.putString(KeyBean.red_balance, data.red_extractable);
                            SharedpUtil.putString(KeyBean.reward, data.reward_extractable);
                            SharedpUtil.putString(KeyBean.spokesman, data.spokesman);

                            SharedpUtil.putString(KeyBean.invitation,data.invitation);

                            // Comparing with "0".equals also handles a null spokesman, which falls
                            // to the else branch. For example, spokesman "0" with order_count "3"
                            // shows yong_miss with "3". Any other value shows yong_show with the
                            // yuan sign followed by reward. INVISIBLE keeps the hidden panel's
                            // space in the layout.
                            if("0".equals(data.spokesman)){
                                yong_miss.setVisibility(View.VISIBLE);
                                yong_show.setVisibility(View.INVISIBLE);
                                yong_count.setText(data.order_count);
                            }else{
                                yong_show.setVisibility(View.VISIBLE);
                                yong_miss.setVisibility(View.INVISIBLE);
                                yong_text.setText("￥"+data.reward);

                            }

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
     * The keyboard is hidden on every click before dispatch, using the title text's window token.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // The extra "type" is an int here but a boolean for TiXianActivity below, so each
                // receiver must read it with the matching getter.
                startActivity(new Intent(YongActivity.this, MingXiActivity.class).putExtra("type", 1));

                break;
            case R.id.yong_er:
                startActivity(new Intent(YongActivity.this, ErActivity.class));
                break;
            case R.id.yong_vip:
                startActivity(new Intent(YongActivity.this, VipActivity.class));
                break;
            case R.id.yong_submit:
                startActivity(new Intent(YongActivity.this, TiXianActivity.class).putExtra("type",false));
                break;
            default:
                break;
        }
    }
}
