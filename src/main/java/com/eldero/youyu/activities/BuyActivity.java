/*
 * Works out the amount payable for a discounted purchase and hands it to PayActivity. The intent
 * supplies the item id, the title and zhe, a whole-number discount percentage. As the user types a
 * total (buy_money1) and a part that takes no discount (buy_money2), one shared watcher trims each
 * field to two decimals and getMoney3 writes the payable amount into buy_money3. Submitting reads
 * that text back, requires it to be positive, starts payment with it and the id, and then
 * finishes.
 */
package com.eldero.youyu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.NumberFormat;
import java.util.Locale;

public class BuyActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.buy_ll)
    LinearLayout buy_ll;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.buy_youhui)
    TextView buy_youhui;
    @ViewInject(R.id.buy_choose)
    TextView buy_choose;
    @ViewInject(R.id.buy_submit)
    RippleView buy_submit;
    @ViewInject(R.id.buy_miss)
    LinearLayout buy_miss;
    @ViewInject(R.id.buy_money1)
    EditText buy_money1;
    @ViewInject(R.id.buy_money2)
    EditText buy_money2;
    @ViewInject(R.id.buy_money3)
    TextView buy_money3;
    /**
     * Taken from the intent in onCreate. zhe defaults to "100" on first use, which means no
     * discount.
     */
    private String title;
    private String id;
    private String zhe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        zhe = getIntent().getStringExtra("zhe");
        initView();
    }

    private void initView() {
        titlebar_text.setText(title);
        titlebar_left.setOnClickListener(this);
        buy_ll.setOnClickListener(this);
        buy_youhui.setOnClickListener(this);
        buy_choose.setOnClickListener(this);
        buy_submit.setOnClickListener(this);

        // The excluded-amount section starts selected, matching buy_miss being shown. Each tap on
        // buy_choose flips both together.
        buy_choose.setSelected(true);

        buy_money1.addTextChangedListener(new EmojiTextWatcher(buy_money1));
        buy_money2.addTextChangedListener(new EmojiTextWatcher(buy_money2));

        // One watcher instance serves both amount fields, since its handling reads both fields
        // regardless of which one changed.
        buy_money1.addTextChangedListener(watcher);
        buy_money2.addTextChangedListener(watcher);
    }

    TextWatcher watcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Keeps at most two decimal places by deleting the character three places after the dot;
        // for example, "12.345" becomes "12.34". That deletion triggers this watcher again, which
        // then finds two decimals and only recomputes. A value with no dot, or one that starts
        // with the dot (posDot of 0 or less), skips the trim.
        public void afterTextChanged(Editable s) {
            String temp = s.toString();
            int posDot = temp.indexOf(".");
            if (posDot <= 0)
                getMoney3();
            else {
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }
                getMoney3();
            }
        }
    };

    /**
     * Computes (total − excluded) × zhe / 100 + excluded. For example, 100 and 20 at zhe 90 gives
     * 80 × 90 / 100 = 72, plus 20 = 92. An empty field or a lone "." counts as 0. If the excluded
     * part is larger than the total, it is capped at the total with a warning, so the result is
     * then just the total.
     */
    private void getMoney3() {
        String moeny1 = buy_money1.getText().toString();
        String moeny2 = buy_money2.getText().toString();
        if (TextUtils.isEmpty(moeny1) || moeny1.equals("."))
            moeny1 = "0";
        if (TextUtils.isEmpty(moeny2) || moeny2.equals("."))
            moeny2 = "0";
        if (TextUtils.isEmpty(zhe))
            zhe = "100";
        // zhe is read as a whole-number percentage, so "85" means paying 85% of the discountable
        // part.
        int dicount = Integer.parseInt(zhe);
        double m1 = Double.parseDouble(moeny1);
        double m2 = Double.parseDouble(moeny2);

        if (m1 < m2) {
            m2 = m1;
            ToastUtil.showToastN("不参与优惠金额不能大于总消费金额");
        }
        double m3 = (m1 - m2) * dicount / 100;
        CsUtil.e("m3:" + m3 + "=" + "(" + m1 + " - " + m2 + ") * " + dicount + " / 100");
        String m = "" + (m3 + m2);
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        format.setMaximumFractionDigits(2);//设置保留多少位小数
        // a decimal point and no thousands separators, so the amount can be parsed again on submit
        format.setGroupingUsed(false);
        // Drops trailing zeros and keeps up to two decimals, so 92.0 is shown as "92" and 72.333
        // as "72.33".
        String format2 = format.format(m3 + m2);
        CsUtil.e("format1:" + m + " format2:" + format2);
        buy_money3.setText(format2);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            // Tapping this shows or hides the excluded-amount section. Hiding it leaves buy_money2
            // untouched.
            case R.id.buy_choose:
                if (buy_choose.isSelected()) {
                    buy_choose.setSelected(false);
                    buy_miss.setVisibility(View.GONE);
                } else {
                    buy_choose.setSelected(true);
                    buy_miss.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.buy_youhui:
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("webview", 1);
                intent.putExtra("webviewtitle", CsUtil.getString(R.string.buy_youhui));
                intent.putExtra("webviewurl", "http://www.app-server.example/portal/page/index/id/10");
                startActivity(intent);
                break;
            // The payable text is trimmed and parsed as a double, and only values above zero go on
            // to PayActivity. The text itself, not the parsed number, is passed as the money
            // extra.
            case R.id.buy_submit:// 结算
                String m1 = buy_money1.getText().toString();
                String m2 = buy_money2.getText().toString();
                String m3 = buy_money3.getText().toString();
                if (TextUtils.isEmpty(m3.trim())) {
                    ToastUtil.showToastN("请输入实付金额");
                    break;
                }
                double mon3 = Double.parseDouble(m3.trim());
                if (mon3 > 0) {
                    startActivity(new Intent(this, PayActivity.class).putExtra("money", m3).putExtra("id", id));
                    // Closing this screen after starting payment means returning from PayActivity
                    // skips this one.
                    finish();
                } else {
                    ToastUtil.showToastN("请输入正确金额");
                }
                break;
            case R.id.titlebar_left:
                setResult(1235);
                finish();
                break;
        }
    }
}
