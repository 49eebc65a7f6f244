/*
 * A single-field text editor the caller configures through extras: title sets the heading, des the
 * hint and name the starting text. Tapping the right title-bar action returns the edited text in
 * the name extra with result 1234, unless the text is empty. The left action closes without
 * setting a result, and the clear icon empties the field.
 */
package com.eldero.youyu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.cs.other.EmojiTextWatcher;
import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.utils.CsUtil;
import com.eldero.youyu.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.main_statuTop)
    View main_statuTop;
    @ViewInject(R.id.change_ll)
    LinearLayout change_ll;
    @ViewInject(R.id.change_name)
    EditText change_name;
    @ViewInject(R.id.change_clear)
    ImageView change_clear;
    @ViewInject(R.id.titlebar_leftt)
    TextView titlebar_leftt;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right)
    LinearLayout titlebar_right;
    @ViewInject(R.id.titlebar_rightt)
    TextView titlebar_rightt;
    @ViewInject(R.id.titlebar_lefti)
    ImageView titlebar_lefti;
    @ViewInject(R.id.titlebar_left)
    LinearLayout titlebar_left;
    private String title = "";
    private String des = "";
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changename);
        ViewUtils.inject(this);
        setStatuTop(main_statuTop);
        title = getIntent().getStringExtra("title");
        des = getIntent().getStringExtra("des");
        name = getIntent().getStringExtra("name");
        change_name.setText(name);
        // Puts the cursor after the existing text so typing appends to it.
        change_name.setSelection(name.length());
        initView();
    }

    private void initView() {
        titlebar_text.setText(title);
        change_name.setHint(des);
        titlebar_left.setOnClickListener(this);
        titlebar_right.setOnClickListener(this);
        // Swaps the back icon for text labels, giving a cancel and done pair in the title bar.
        titlebar_lefti.setVisibility(View.GONE);
        titlebar_leftt.setVisibility(View.VISIBLE);
        titlebar_rightt.setVisibility(View.VISIBLE);
        titlebar_leftt.setText(CsUtil.getString(R.string.no));
        titlebar_rightt.setText(CsUtil.getString(R.string.over));
        titlebar_rightt.setTextColor(CsUtil.getColor(R.color.main_green));
        // change_ll is registered but has no case in onClick, so tapping it only hides the
        // keyboard.
        change_ll.setOnClickListener(this);
        change_clear.setOnClickListener(this);
        change_name.addTextChangedListener(new EmojiTextWatcher(change_name));
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                // No setResult is called here, so the caller receives the platform's default
                // cancelled result.
                finish();
                break;
            case R.id.titlebar_right:
                name = change_name.getText().toString();
                // The emptiness check does not trim, so text made only of spaces is accepted and
                // returned.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToastN(CsUtil.getString(R.string.changenamedes));
                } else {
                    setResult(1234, new Intent().putExtra("name", name));
                    finish();
                }
                break;
            case R.id.change_clear:
                change_name.setText("");
                break;
        }
    }

}
