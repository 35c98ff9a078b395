/*
 * Web page screen: picks a title and page from the "type" extra (help, clause or website).
 * Explicit "title" and "url" extras then override that choice.
 */
package com.garranix.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garranix.R;
import com.garranix.common.tools.Common;

/**
 * 网页页面: 使用帮助, 服务条款, 官方网站; 传入url和title时显示该网页
 */
public class Setting_help_and_clause_Activity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_help_and_clause);
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		WebView webView = (WebView) findViewById(R.id.setting_help_and_clause_webview);
		top_image.setOnClickListener(this);
		// JavaScript is enabled for every page this screen loads, including a url passed in from
		// outside.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		// Comparing the constant first means a null or unknown type matches no branch instead of
		// throwing; the layout's title then stays and nothing loads unless a url extra is given.
		if ("help".equals(type)) {
			top_title.setText("使用帮助");
			webView.loadUrl(Common.zj_h5_page("wap/help"));
		} else if ("clause".equals(type)) {
			top_title.setText("服务条款");
			webView.loadUrl(Common.zj_h5_page("wap/clause"));
		} else if ("website".equals(type)) {
			top_title.setText("官方网站");
			webView.loadUrl(Common.H5_HOST);
		}
		// These checks run after the type branch, so the title and url extras win; for example,
		// type "help" plus a url first starts the help page and then loads the url instead.
		if (title != null) {
			top_title.setText(title);
		}
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image:
			finish();
			break;
		default:
			break;
		}
	}
}
