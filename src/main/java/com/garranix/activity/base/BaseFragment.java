/*
 * Routes a Fragment's lifecycle to two abstract hooks: initView from onCreateView, then initData
 * from onActivityCreated. In onCreate it keeps the host activity in a static context, opens a
 * DbManager and takes the host's sliding menu. It also offers subclasses shared actions.
 * goto_route fetches a route and opens its detail screen with the raw JSON. h5pay shows a bottom
 * payment dialog whose buttons run PaymentTask, which posts the order in the background and passes
 * the returned charge text to a payment activity.
 */
package com.garranix.activity.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.activity.MainActivity;
import com.garranix.activity.line.Line_detail_Activity;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.db.DbManager;
import com.garranix.domain.Line_detail_Item;

import java.io.IOException;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	private View view;

	/**
	 * Static, so it is shared by every BaseFragment subclass and holds the activity of whichever
	 * fragment ran onCreate last; the anonymous callbacks below use it as their Context.
	 */
	public static Context ct;

	public DbManager dbManager;

	public boolean HAS_SUCCESS_DATA = false;

	/**
	 * Created by h5pay and read by pay_dialog_dismiss and the cancel button, so pay_dialog_dismiss
	 * needs h5pay to have run first.
	 */
	public Dialog setHeadDialog;
	
	public SlidingMenu sm;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so subclasses can rely on the views built in initView when
		// filling them with data.
		initData(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ct is assigned first because DbManager and the cast below both use it; the cast throws
		// unless the host activity is a MainActivity.
		ct = getActivity();
		dbManager = new DbManager(ct);
		sm = ((MainActivity) ct).getSlidingMenu();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = initView(inflater);
		return view;
	}

	/**
	 * 初始化视图方法
	 * 
	 * @param inflater
	 * @return
	 */
	public abstract View initView(LayoutInflater inflater);

	/**
	 * 初始化数据的方法(给视图填充数据的方法) 如果是从网络获取的数据 需要在另外一个线程之中执行的（操 作UI线程中执行）
	 * 
	 * @param savedInstanceState
	 */
	public abstract void initData(Bundle savedInstanceState);

	/**
	 * Shows a progress dialog, requests the route with the login token query appended when a user
	 * is logged in, and dismisses the dialog in both callbacks.
	 */
	public void goto_route(String rid) {
		DialogUtils.progressDialog(getActivity());
		MyApplication application = (MyApplication) getActivity().getApplication();
		if (application.getLogin() != null) {
			rid += "?token_id=" + application.getLogin().access_token.token_id + "&token="
					+ application.getLogin().access_token.token;
		}
		// Splitting on "?" and keeping element 0 logs only the route id, so for rid
		// "42?token_id=…&token=…" the logged URL ends in 42 and the token is left out.
		Log.i("sss", "https://api.travelhub.example//routes/" + rid.split("\\?")[0]);// 不把token写进日志
		LZQHttpUtils.loadData(ct, HttpRequest.HttpMethod.GET, "https://api.travelhub.example//routes/" + rid, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--" + responseInfo.result);
						Line_detail_Item line_detail_Item = GsonUtils.jsonTobean(responseInfo.result,
								Line_detail_Item.class);
						// Status 1 opens Line_detail_Activity with the whole raw JSON under
						// "result", status 0 shows an empty-data toast, and any other status only
						// closes the progress dialog.
						if (line_detail_Item.status == 1) {
							Intent intent = new Intent(ct, Line_detail_Activity.class);
							intent.putExtra("result", responseInfo.result);
							startActivity(intent);
						} else if (line_detail_Item.status == 0) {
							Toast.makeText(getActivity(), "数据为空", Toast.LENGTH_SHORT).show();
						}
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getActivity(), "网络不给力呀！", Toast.LENGTH_SHORT).show();
						DialogUtils.progressDialog.dismiss();
					}
				});

	}
	
	/**
	 * Blocking POST of a JSON body that returns the response body as text, so it must run off the
	 * main thread; in this class only PaymentTask.doInBackground calls it. Network errors reach
	 * the caller as IOException.
	 */
	private static String postJson(String url, String json) throws IOException {
		MediaType type = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(type, json);
		Request request = new Request.Builder().url(url).post(body).build();
		OkHttpClient client = new OkHttpClient();
		Response response;
		response = client.newCall(request).execute();
		return response.body().string();
	}
	
	/**
	 * Serialized by Gson in PaymentTask, so the field names channel and order_no become keys of
	 * the posted JSON object.
	 */
	public class PaymentRequest {
		String channel;
		String order_no;

		public PaymentRequest(String c, String u) {
			channel = c;
			order_no = u;
		}
	}
	
	public class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(PaymentRequest... pr) {
			PaymentRequest paymentRequest = pr[0];
			String data = null;
			String json = new Gson().toJson(paymentRequest);
			try {
				data = postJson("https://api.travelhub.example/pingpp/theme_pay",
						json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			Log.d("charge", "" + data);
			if (data == null) {// 没有取到支付凭据, 不打开支付页面
				Toast.makeText(getActivity(), "网络不给力呀！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Targets an activity by class name inside this app's own package, so that class must
			// exist there; the charge text travels in the extra below and the result comes back
			// with request code 10.
			Intent intent = new Intent();
			String packageName = getActivity().getPackageName();
			ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
			intent.setComponent(componentName);
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
			startActivityForResult(intent, 10);
		}
	}
	/**
	 * Builds a full-width dialog from R.layout.pay with one button per payment channel for the
	 * given order number. The channel buttons start a PaymentTask but leave the dialog open, so
	 * callers close it with pay_dialog_dismiss.
	 */
	public void h5pay(final String order_no_pay){
		setHeadDialog = new AlertDialog.Builder(ct).create();
		setHeadDialog.show();
		View mDialogView = View.inflate(ct, R.layout.pay, null);
		Window window = setHeadDialog.getWindow();
		// Set after show() because the AlertDialog installs its own content when first shown;
		// setting it afterwards replaces that content with the pay layout.
		window.setContentView(mDialogView);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = setHeadDialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		setHeadDialog.getWindow().setAttributes(lp);

		// 支付宝支付
		mDialogView.findViewById(R.id.pay_alipay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PaymentTask().execute(new PaymentRequest("alipay", order_no_pay));
			}
		});

		// 微信支付
		mDialogView.findViewById(R.id.pay_wechatpay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PaymentTask().execute(new PaymentRequest("wx", order_no_pay));
			}
		});

		mDialogView.findViewById(R.id.pay_unionpaycard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PaymentTask().execute(new PaymentRequest("upacp", order_no_pay));
			}
		});

		mDialogView.findViewById(R.id.pay_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setHeadDialog.dismiss();
			}
		});
	
	}
	public void pay_dialog_dismiss(){
		setHeadDialog.dismiss();
	}
}
