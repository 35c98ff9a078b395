package com.garranix.activity.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.google.gson.Gson;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.BaseFragment;
import com.garranix.common.bean.H5PayOrder;
import com.garranix.common.tools.Common;

public class PlayFragment extends BaseFragment implements View.OnClickListener {

	private Button bt;
	private WebView play_pullrefresh_webView;
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.play, null);
		play_pullrefresh_webView = (WebView) view
				.findViewById(R.id.play_pullrefresh_webView);
		bt = (Button) view.findViewById(R.id.bt);
		bt.setOnClickListener(this);
		return view;
	}

	public void loadpage(String url) {
		// JavaScript must be enabled here, because both the page itself and the later javascript:
		// calls depend on it. A new client is installed on every call.
		play_pullrefresh_webView.getSettings().setJavaScriptEnabled(true);
		play_pullrefresh_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
         play_pullrefresh_webView.getSettings().setLoadsImagesAutomatically(true);
		play_pullrefresh_webView.loadUrl(url);
		play_pullrefresh_webView.setWebViewClient(new WebViewClient() {
			// Every URL is consumed, so the WebView never navigates on its own. Unlike the home
			// page, there is no goto_route handling here; only the menu and pay markers act.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("app://open_menu?")) {// 打开菜单
					sm.toggle();
				}
				if (url.contains("app://goto_pay?")) {// 调用支付
					String str_par = url
							.substring("app://goto_pay?".length());
					Gson gson = new Gson();
					H5PayOrder order = gson.fromJson(str_par,
							H5PayOrder.class);
					h5_order_no = order.getOrder_no();
					h5pay(order.getOrder_no());
				}
				return true;
			}
		});

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		String url = "app/index.html#&theme.html?c=011&ctype=1";
		// The logged-in branch adds "&token=...&token_id=..." after the wrapped page URL. The
		// logged-out branch loads the wrapped URL alone.
		if (MyApplication.getInstance().getLogin() == null) {
			url = Common.zj_h5_page(url);
			loadpage(url);
		} else {
			String token = MyApplication.getInstance().getLogin().access_token.token;
			String token_id = MyApplication.getInstance().getLogin().access_token.token_id;
			url = Common.zj_h5_page("app/index.html#&theme.html?c=011&ctype=1") + "&token=" + token+ "&token_id="+token_id;
			loadpage(url);
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
        // getView() is null before initView has run.
        if (this.getView() != null) {
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
	}
	public String h5_order_no="";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt:
			play_pullrefresh_webView.loadUrl("javascript:updateHtml('test1','test2')");
			break;
		}
	}
/**
 * Needs a logged-in user for the tokens. h5_order_no is emptied after the call, so each goto_pay
 * produces one report.
 */
public void pay_success() { 
	pay_dialog_dismiss();
	String result = "success";
	String out_trade_no=h5_order_no;
	String token=MyApplication.getInstance().getLogin().access_token.token;
	String token_id=MyApplication.getInstance().getLogin().access_token.token_id;
	play_pullrefresh_webView.loadUrl("javascript:orderpaying('" + result + "','" + out_trade_no +"','"+token_id+"','"+token+"')");
	h5_order_no = "";
}
public void logoutSuccess() {
 play_pullrefresh_webView.loadUrl("javascript:appLogout()");
}
public void loginSuccess(){
	   String token=MyApplication.getInstance().getLogin().access_token.token;
	   String token_id=MyApplication.getInstance().getLogin().access_token.token_id;
		// Argument order is token_id, then token.
		play_pullrefresh_webView.loadUrl("javascript:appLogin('" + token_id+ "','" + token+ "')");
}

}
