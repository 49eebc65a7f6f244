/*
 * Shows one fixed web page inside a WebView, with a title bar whose left view closes the activity.
 * initData enables JavaScript, keeps navigation inside the view and loads the page.
 */
package com.eldero.youyu.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.base.BaseActivity;
import com.eldero.youyu.utils.OkUtil;

/**
 * The ranking rules page that the ranking tab's rules entry opens.
 */
public class WebViewActivity extends BaseActivity {
    /**
     * The constant is passed through OkUtil.url before loading, so the string actually requested
     * may differ from this value.
     */
    public static final String RULES_URL = "http://www.app.example/portal/page/index/id/7";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initToolbar(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.titlebar_text)).setText(R.string.webview_title);
        findViewById(R.id.titlebar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        WebView webView = findViewById(R.id.webview_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(OkUtil.url(RULES_URL));
    }
}
