/*
 * Collects a payment method for a shop order, creates the order on the server and hands the
 * returned payment data to the WeChat or Alipay SDK, then shows a success or retry dialog.
 * onCreate reads the shop id and amount. A tap on the pay button runs submit, then buy, which
 * posts the order; its response routes to payw for type 1 or payz for type 2. An Alipay result
 * returns through mHandler. A WeChat result is read in onResume from the shared-preference flag
 * "youyupay", gated by isPay. Both paths end in showResult, whose dialog either opens
 * FoodZanActivity or calls buy again.
 */
package com.eldero.youyu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.beans.PayResult;
import com.eldero.youyu.beans.QiangData;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.JsonUtil;
import com.eldero.youyu.utils.OkUtil;
import com.eldero.youyu.utils.SharedpUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.eldero.youyu.utils.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;

    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.pay_price)
    TextView pay_price;
    @ViewInject(R.id.pay_ll)
    LinearLayout pay_ll;
    @ViewInject(R.id.pay_weixin)
    TextView pay_weixin;
    @ViewInject(R.id.pay_zhifubao)
    TextView pay_zhifubao;
    @ViewInject(R.id.pay_pay)
    TextView pay_pay;

    /**
     * Sent to the server as shop_id and forwarded to FoodZanActivity as "id" after a successful
     * payment.
     */
    private String shop_id = "";
    /**
     * Empty until an order-creation response carries data with "order_id".
     */
    private String order_id = "";
    private String money = "";
    /**
     * 0 means no method chosen yet, 1 means WeChat and 2 means Alipay; submit refuses to proceed
     * while it is 0.
     */
    private int type = 0;

    View dialog_pay;
    ImageView pay_close;
    ImageView pay_image;
    TextView pay_des;
    TextView pay_submit;
    /**
     * Set only by payw, so the onResume result check runs only after a WeChat payment has been
     * launched.
     */
    private boolean isPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        // Both extras are used verbatim: money is shown in the price label and posted as "price"
        // without any parsing.
        shop_id = getIntent().getStringExtra("id");
        money = getIntent().getStringExtra("money");
        initView();
        initData();
    }

    private void initData() {
        pay_price.setText("支付金额：￥" + money);
    }

    private void initView() {
        titlebar_text.setText("支付");
        titlebar_left.setOnClickListener(this);
        pay_weixin.setOnClickListener(this);
        pay_zhifubao.setOnClickListener(this);
        pay_pay.setOnClickListener(this);

        // The result dialog view is inflated once here and reused; showResult rewires its
        // listeners and text on every call.
        dialog_pay = View.inflate(this, R.layout.dialog_pay, null);
        pay_close = (ImageView) dialog_pay.findViewById(R.id.pay_close);
        pay_image = (ImageView) dialog_pay.findViewById(R.id.pay_image);
        pay_des = (TextView) dialog_pay.findViewById(R.id.pay_des);
        pay_submit = (TextView) dialog_pay.findViewById(R.id.pay_submit);

    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before handling any click in this activity.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
            case R.id.pay_weixin:
                // Tapping an already selected method does nothing; otherwise type changes and the
                // two options stay mutually exclusive.
                if (!pay_weixin.isSelected()) {
                    type = 1;
                    pay_weixin.setSelected(true);
                    pay_zhifubao.setSelected(false);
                }
                break;
            case R.id.pay_zhifubao:
                if (!pay_zhifubao.isSelected()) {
                    type = 2;
                    pay_zhifubao.setSelected(true);
                    pay_weixin.setSelected(false);
                }
                break;
            case R.id.pay_pay:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On returning from WeChat, the stored flag decides success; a true flag is reset to false
        // so the next check does not reuse it.
        if (isPay) {
            boolean pay = SharedpUtil.getBoolean("youyupay", false);
            if (pay) {
                SharedpUtil.putBoolean("youyupay", false);
            }
            showResult(pay);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The listeners are re-created on every call so they capture the current isOver. On success,
     * close opens FoodZanActivity with shop_id and order_id and finishes this screen. On failure,
     * close only dismisses the dialog and submit retries buy.
     */
    private void showResult(final boolean isOver) {
        pay_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                if (isOver) {
                    startActivity(new Intent(PayActivity.this, FoodZanActivity.class).putExtra("id", shop_id).putExtra("order_id", order_id));
                    finish();
                }

            }
        });
        pay_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOver) {
                    closeDialog();
                    buy();
                }
            }
        });
        // The image is used only as a state indicator: unselected shows success and selected shows
        // failure.
        pay_image.setEnabled(false);
        if (isOver) {
            pay_image.setSelected(false);
            pay_des.setText("支付成功！");
            pay_submit.setText("评价获得200积分");
            pay_submit.setTextColor(CsUtil.getColor(R.color.main_black));
        } else {
            pay_image.setSelected(true);
            pay_des.setText("订单未完成！");
            pay_submit.setText("继续支付");
            pay_submit.setTextColor(CsUtil.getColor(R.color.main_logout));
        }
        // Runs before showEveryDialog because the same inflated view may already be attached from
        // an earlier result.
        CsUtil.removeMySelf(dialog_pay);
        showEveryDialog(dialog_pay, false);
        CsUtil.e("showResult" + isOver);
    }

    private void submit() {
        // Alipay goes straight to buy; WeChat first checks that the client is installed and
        // supports the API, so no order is created when it cannot be paid.
        if (type == 0) {
            ToastUtil.showToastN("请选择支付方式");
        } else if (type == 2) {
            buy();
        } else if (type == 1) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
                buy();
            } else {
                ToastUtil.showToastN("未安装微信客户端");
            }
        }
    }

    private void buy() {
        // Without a stored token only a toast is shown and no request is made.
        String token = SharedpUtil.getString(KeyBean.token, "");
        if (TextUtils.isEmpty(token)) {
            ToastUtil.showToastN(KeyBean.nt);
        } else {
            showLoading();
            Map<String, String> map = new HashMap<String, String>();
            // Any type other than 1 is posted as payType "2"; callers reach here only with type 1
            // or 2.
            if (type == 1) {
                map.put("payType", "1");
            } else {
                map.put("payType", "2");
            }
            map.put("shop_id", shop_id);
            map.put("price", money);
            OkUtil.postAsyn("https://www.shop-api.example/api/order/add", map, new OkUtil.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    closeDialog();
                    CsUtil.e(request.toString());
                    ToastUtil.showToastN(CsUtil.getString(R.string.netnone));
                }

                @Override
                public void onResponse(String response) {
                    closeDialog();
                    CsUtil.e("支付" + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        String info = json.optString("msg");
                        // Only code 1 counts as success; otherwise the server's msg is toasted
                        // when it is non-empty.
                        if (json.optInt("code") == 1) {
                            JSONObject data = json.optJSONObject("data");
                            if (type == 1) {
                                if (data != null) {
                                    // The WeChat path parses the whole response into QiangData to
                                    // get the structured payCode, while the Alipay path reads
                                    // payCode as a plain string from data.
                                    QiangData qiang = JsonUtil.parseJsonToBean(response, QiangData.class);
                                    if (qiang != null) {
                                        payw(qiang.data.payCode);
                                    }
                                }
                            } else if (type == 2 && data != null) {
                                String code = data.optString("payCode");
                                payz(code);
                            }
                            // order_id is stored after the payment SDK call has been started,
                            // whatever the pay type.
                            if (data != null) {
                                order_id = data.optString("order_id");
                            }
                        } else {
                            if (!TextUtils.isEmpty(info)) {
                                ToastUtil.showToastN(info);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToastN(CsUtil.getString(R.string.seviceerror));
                    }

                }
            });
        }
    }

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created during activity construction, so it is bound to the main thread's looper and
     * showResult runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked") PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only resultStatus "9000" shows the success dialog; any other status shows
                    // the retry dialog.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToastN("支付成功");
                        showResult(true);
                    } else {
                        ToastUtil.showToastN("支付失败");
                        showResult(false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread and posts its result map
     * to mHandler as SDK_PAY_FLAG.
     */
    protected void payz(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                String info = orderInfo;
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(info, true);
                Set<String> strings = result.keySet();
                for (String key : strings) {
                    CsUtil.e(key + ":" + result.get(key));
                }
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Builds and sends a WeChat PayReq from the server's appid and prepayid; the outcome arrives
     * later through onResume.
     */
    protected void payw(final QiangData.QiangBean result) {
        isPay = true;
        // Clears any earlier flag before launching, so onResume only sees a value written for this
        // payment.
        SharedpUtil.putBoolean("youyupay", false);
        IWXAPI api = WXAPIFactory.createWXAPI(this, result.appid);
        api.registerApp(result.appid);
        PayReq req = new PayReq();
        req.appId = result.appid;
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = result.prepayid;// 微信返回的支付交易会话ID

        // currentTimeMillis gives milliseconds, and its first ten digits are kept, giving whole
        // seconds; for example 1234567890123 becomes "1234567890".
        String mil = System.currentTimeMillis() + "";
        if (mil.length() > 10) {
            mil = mil.substring(0, 10);
        }
        req.timeStamp = mil;// 时间戳
        // The nonce is the MD5 of the timestamp, so two requests in the same second share a nonce.
        String nonce = Util.MD5Encode(mil);
        req.nonceStr = nonce;// 随机字符串，不长于32位
        // The signature below embeds this same literal. It joins the six request fields in
        // ascending key-name order (appid, noncestr, package, partnerid, prepayid, timestamp),
        // appends a key parameter, MD5-hashes the result and upper-cases it.
        req.packageValue = "Sign=WXPay";
        // 可以填固定值Sign=WXPay
        // 生成的签名

        String newSign = Util.MD5Encode("appid=" + req.appId + "&noncestr=" + req.nonceStr
                + "&package=Sign=WXPay&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp="
                + req.timeStamp + "&key=YOUR_WECHAT_API_KEY").toUpperCase();
        CsUtil.e("appid：" + req.appId);
        CsUtil.e("noncestr：" + req.nonceStr);
        CsUtil.e("package：" + req.packageValue);
        CsUtil.e("partnerid：" + req.partnerId);
        CsUtil.e("prepayid：" + req.prepayId);
        CsUtil.e("timestamp：" + req.timeStamp);
        CsUtil.e("Sign：" + req.sign);
        CsUtil.e("newSign：" + newSign);
        CsUtil.e("out_trade_no：" + result.sn);
        CsUtil.e("extData：APP");
        // The sign is set after the log lines, so the earlier "Sign" log prints the value from
        // before the assignment.
        req.sign = newSign;
        req.extData = "APP";
        api.sendReq(req);
    }
}
