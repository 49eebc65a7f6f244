package com.eldero.youyu.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.utils.OkUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Shows a web page: the title from the extra webviewtitle and the page from webviewurl.
 */
public class WebActivity extends BaseActivity {
	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.web_webview)
	WebView web_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		titlebar_text.setText(getIntent().getStringExtra("webviewtitle"));
		titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		web_webview.getSettings().setJavaScriptEnabled(true);
		web_webview.setWebViewClient(new WebViewClient());
		web_webview.loadUrl(OkUtil.url(getIntent().getStringExtra("webviewurl")));
	}

	@Override
	public void onBackPressed() {
		if (web_webview.canGoBack()) {
			web_webview.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
