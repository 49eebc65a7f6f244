/*
 * Shows the red-packet wallet: the total balance, the withdrawable amount, and buttons for the
 * history and withdrawal screens. Each time the screen resumes it posts to the user info endpoint.
 * On success it caches several profile fields through SharedpUtil and fills the two balance texts.
 * The title bar is made transparent with white text, the right-hand title opens MingXiActivity
 * with type 0, and the submit button opens TiXianActivity.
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

public class MoneyActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;//statu栏高度
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;//左边
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;//左边图
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;//title
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;//右边文字
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;//右边
    @ViewInject(R.id.titlebar_ll)
    LinearLayout titlebar_ll;//titlebar_ll
    @ViewInject(R.id.titlebar_line)
    View titlebar_line;

    /**
     * Filled from bean.red_balance after each successful info request.
     */
    @ViewInject(R.id.red_text)
    TextView red_text;//红包总余额
    /**
     * Filled from bean.red_extractable after each successful info request.
     */
    @ViewInject(R.id.red_ketixian)
    TextView red_ketixian;//可提现金额
    @ViewInject(R.id.red_submit)
    RippleView red_submit;//提现


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        // Called after setStatuTop, with the activity and false, before the views are set up.
        setStatuDark(this, false);
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        initMyInfo();
    }

    private void initView() {
        titlebar_text.setText(CsUtil.getString(R.string.title_moneypacket));
        titlebar_rightt.setText(CsUtil.getString(R.string.title_redright));
        titlebar_rightt.setVisibility(View.VISIBLE);
        // The title bar and its divider are made transparent and the divider hidden, and the texts
        // below are set to white.
        titlebar_ll.setBackgroundResource(R.color.transparent);
        titlebar_line.setBackgroundResource(R.color.transparent);
        titlebar_line.setVisibility(View.GONE);
        // Puts the left title-bar image into its selected state.
        titlebar_lefti.setSelected(true);
        titlebar_text.setTextColor(CsUtil.getColor(R.color.main_white));
        titlebar_rightt.setTextColor(CsUtil.getColor(R.color.main_white));


        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        red_submit.setOnClickListener(this);
    }
    private void initMyInfo() {
        // Empty map: the info request is posted with no parameters.
        Map<String, String> map = new HashMap<>();

        OkUtil.postAsyn("http://www.youyu-app.example/api/user/info", map,
                new OkUtil.ResultCallback<String>() {
                    // Network failures are ignored: the balance texts keep their previous values
                    // and no toast is shown.
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        CsUtil.e(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            String msg = json.optString("msg");
                            if (json.optInt("code") == 1) {
                                LoginData data = JsonUtil.parseJsonToBean(response, LoginData.class);
                                if (data != null && data.data != null) {
                                    LoginData.LoginBean bean = data.data;
                                    // Profile fields are written to SharedpUtil under KeyBean keys
                                    // on each successful fetch, overwriting earlier values.
                                    SharedpUtil.putString(KeyBean.mobile, bean.mobile);
                                    SharedpUtil.putString(KeyBean.avatar, bean.avatar);
                                    SharedpUtil.putString(KeyBean.nickname, bean.nickname);
                                    SharedpUtil.putString(KeyBean.score, bean.score);
                                    // The red_balance key stores the red_extractable value, and
                                    // the reward key stores reward_extractable.
                                    SharedpUtil.putString(KeyBean.red_balance, bean.red_extractable);
                                    SharedpUtil.putString(KeyBean.reward, bean.reward_extractable);
                                    SharedpUtil.putString(KeyBean.spokesman, bean.spokesman);
                                    SharedpUtil.putString(KeyBean.invitation, bean.invitation);
                                    // Values are shown as received, with a ￥ prefix; the
                                    // withdrawable line also gets a leading label.
                                    red_text.setText("￥"+bean.red_balance);
                                    red_ketixian.setText("可提现金额￥"+bean.red_extractable);
                                } else
                                    ToastUtil.showToastN(CsUtil.getString(R.string.dataerror));
                            } else if (!TextUtils.isEmpty(msg)) ToastUtil.showToastN(msg);
                        } catch (JSONException e) {
                            // A malformed response is only printed; the screen is not changed.
                            e.printStackTrace();
                        }
                    }
                });
    }


    //点击事件
    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.titlebar_right:
                // Type 0 makes MingXiActivity show red-packet history.
                startActivity(new Intent(MoneyActivity.this,MingXiActivity.class).putExtra("type",0));
                break;
            case R.id.red_submit:
                // When this screen resumes after withdrawal, onResume refetches the balances.
                startActivity(new Intent(MoneyActivity.this,TiXianActivity.class));
                break;
        }
    }


}
