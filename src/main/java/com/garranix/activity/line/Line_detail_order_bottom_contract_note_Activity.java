/*
 * Travel-contract screen: loads the page that Common.zj_h5_page builds from "wap/contract" into a
 * WebView, with the top image closing the screen.
 */
package com.garranix.activity.line;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.garranix.R;
import com.garranix.common.tools.Common;

/**
 * 旅游合同页面
 */
public class Line_detail_order_bottom_contract_note_Activity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_detail_order_bottom_contract_note);
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_image.setOnClickListener(this);
		top_title.setText("旅游合同");
		// The WebView settings are left unchanged here, so JavaScript stays at the WebView default
		// of off.
		WebView webView = (WebView) findViewById(R.id.line_detail_order_bottom_contract_note_webView);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Common.zj_h5_page("wap/contract"));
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
