/*
 * Shows a created order's travellers and amounts, lets the user pick one of three payment
 * channels, and pays through BaseActivity's PaymentTask. onCreate reads all order data from the
 * launching intent, then initView wires the views and initData fills them and selects "alipay".
 * The pay button sends pay_channel and order_no to PaymentTask. After a successful payment
 * BaseActivity calls the overridden paySuccess, which posts the result to the server and then
 * closes with result code 2. travellerRow is a public static row builder used by this screen's
 * adapter.
 */
package com.garranix.activity.line;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.garranix.BaseActivity;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.domain.Line_detail_order_passenger_item;
import com.garranix.domain.StatusItem;
import com.garranix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单支付: 订单已经生成(order_no / order_id), 选择支付方式后通过 PaymentTask 支付,
 * 成功后回传到后台, 并以 resultCode 2 结束, 让订单填写页面一起关闭.
 */
public class Line_detail_order_pay_Activity extends BaseActivity implements OnClickListener {

	private ArrayList<Line_detail_order_passenger_item> returnLists;
	/**
	 * All come straight from the launching intent and may be null; initData shows "0" or "无" in
	 * place of empty values.
	 */
	private String empty_number, empty_money, remark, sum_price, route_title;
	/**
	 * order_no is read from the extra named "data". order_id is a separate identifier used only
	 * when paySuccess reports to the server.
	 */
	private String order_no, order_id;

	private ListViewForScrollView line_detail_order_pay_listview;
	private TextView line_detail_order_pay_number, line_detail_order_pay_price,
			line_detail_order_pay_empty_number, line_detail_order_pay_empty_money,
			line_detail_order_pay_remark;
	private ImageView line_detail_order_pay_for_aplipay, line_detail_order_pay_for_wechatpay,
			line_detail_order_pay_for_UnionpayCard;
	private ScrollView line_detail_order_pay_scollView;

	// 当前选择的支付渠道: alipay, wx, upacp
	private String pay_channel = "alipay";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_detail_order_pay);

		Intent intent = getIntent();
		returnLists = intent.getParcelableArrayListExtra("returnLists");
		// A missing traveller list becomes empty, so initData and the adapter can call size()
		// without null checks.
		if (returnLists == null) {
			returnLists = new ArrayList<Line_detail_order_passenger_item>();
		}
		empty_number = intent.getStringExtra("empty_number");
		empty_money = intent.getStringExtra("empty_money");
		remark = intent.getStringExtra("remark");
		sum_price = intent.getStringExtra("sum_price");
		route_title = intent.getStringExtra("route_title");
		order_no = intent.getStringExtra("data");
		order_id = intent.getStringExtra("order_id");

		initView();
		initData();
	}

	private void initView() {
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("订单支付");
		top_image.setOnClickListener(this);

		line_detail_order_pay_scollView = (ScrollView) findViewById(R.id.line_detail_order_pay_scollView);
		line_detail_order_pay_listview = (ListViewForScrollView) findViewById(R.id.line_detail_order_pay_listview);
		line_detail_order_pay_number = (TextView) findViewById(R.id.line_detail_order_pay_number);
		line_detail_order_pay_price = (TextView) findViewById(R.id.line_detail_order_pay_price);
		line_detail_order_pay_empty_number = (TextView) findViewById(R.id.line_detail_order_pay_empty_number);
		line_detail_order_pay_empty_money = (TextView) findViewById(R.id.line_detail_order_pay_empty_money);
		line_detail_order_pay_remark = (TextView) findViewById(R.id.line_detail_order_pay_remark);

		line_detail_order_pay_for_aplipay = (ImageView) findViewById(R.id.line_detail_order_pay_for_aplipay);
		line_detail_order_pay_for_wechatpay = (ImageView) findViewById(R.id.line_detail_order_pay_for_wechatpay);
		line_detail_order_pay_for_UnionpayCard = (ImageView) findViewById(R.id.line_detail_order_pay_for_UnionpayCard);

		View line_detail_order_pay_for_aplipay_ll = findViewById(R.id.line_detail_order_pay_for_aplipay_ll);
		View line_detail_order_pay_for_wechatpay_ll = findViewById(R.id.line_detail_order_pay_for_wechatpay_ll);
		View line_detail_order_pay_for_UnionpayCard_ll = findViewById(R.id.line_detail_order_pay_for_UnionpayCard_ll);
		View line_detail_order_pay_for_ok = findViewById(R.id.line_detail_order_pay_for_ok);

		line_detail_order_pay_for_aplipay_ll.setOnClickListener(this);
		line_detail_order_pay_for_wechatpay_ll.setOnClickListener(this);
		line_detail_order_pay_for_UnionpayCard_ll.setOnClickListener(this);
		line_detail_order_pay_for_ok.setOnClickListener(this);
	}

	private void initData() {
		line_detail_order_pay_listview.setAdapter(new Line_detail_order_pay_Adapter(this, returnLists));
		// The count is the number of traveller rows passed in; 3 rows show "3人".
		line_detail_order_pay_number.setText(returnLists.size() + "人");
		line_detail_order_pay_price.setText(TextUtils.isEmpty(sum_price) ? "0" : sum_price);// 布局中已有 "应付金额: ￥"
		line_detail_order_pay_empty_number.setText(TextUtils.isEmpty(empty_number) ? "0" : empty_number);
		// A null or empty amount shows "￥0".
		line_detail_order_pay_empty_money.setText("￥" + (TextUtils.isEmpty(empty_money) ? "0" : empty_money));
		if (TextUtils.isEmpty(remark)) {
			line_detail_order_pay_remark.setText("无");
		} else {
			line_detail_order_pay_remark.setText(remark);
		}
		// Sets all three check icons at start, so exactly one is checked when the screen opens.
		setPayChannel("alipay");
		// ListViewForScrollView 展开后, 保持页面停在顶部
		line_detail_order_pay_scollView.post(new Runnable() {
			@Override
			public void run() {
				// Posting defers the scroll until after the current layout pass has measured the
				// expanded list.
				line_detail_order_pay_scollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * 选择支付方式
	 */
	private void setPayChannel(String channel) {
		// Every call sets all three icons: "wx" checks the second and unchecks the other two. A
		// string other than the three leaves none checked but is still stored.
		pay_channel = channel;
		line_detail_order_pay_for_aplipay.setImageResource("alipay".equals(channel) ? R.drawable.check : R.drawable.uncheck);
		line_detail_order_pay_for_wechatpay.setImageResource("wx".equals(channel) ? R.drawable.check : R.drawable.uncheck);
		line_detail_order_pay_for_UnionpayCard.setImageResource("upacp".equals(channel) ? R.drawable.check : R.drawable.uncheck);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image:
			// 订单已生成, 返回订单填写页面 (未支付的订单可在"我的订单"中继续支付)
			finish();
			break;
		case R.id.line_detail_order_pay_for_aplipay_ll:
			setPayChannel("alipay");
			break;
		case R.id.line_detail_order_pay_for_wechatpay_ll:
			setPayChannel("wx");
			break;
		case R.id.line_detail_order_pay_for_UnionpayCard_ll:
			setPayChannel("upacp");
			break;
		case R.id.line_detail_order_pay_for_ok:
			// Without an order number no payment request is sent.
			if (TextUtils.isEmpty(order_no)) {
				Toast.makeText(this, "订单号不存在，请重新下单", Toast.LENGTH_SHORT).show();
				break;
			}
			// The selected channel string goes into the request unchanged; the outcome comes back
			// through BaseActivity.onActivityResult.
			new PaymentTask().execute(new PaymentRequest(pay_channel, order_no));
			break;
		default:
			break;
		}
	}

	/**
	 * 成功支付回传到本机后台, 后台确认后关闭支付页面和订单填写页面
	 */
	@Override
	public void paySuccess() {
		// The progress dialog opened here is dismissed in both callbacks below.
		DialogUtils.progressDialog(this);
		RequestParams params = new RequestParams();
		// getLogin() is dereferenced without a check, so a logged-in user is a precondition.
		params.addBodyParameter("token_id", MyApplication.getInstance().getLogin().access_token.token_id);
		params.addBodyParameter("token", MyApplication.getInstance().getLogin().access_token.token);
		params.addBodyParameter("order_id", order_id);
		// pay_status is sent as the fixed string "9000" whichever channel was used.
		params.addBodyParameter("pay_status", "9000");
		LZQHttpUtils.loadData(this, HttpMethod.POST, "https://api.roadtrip.example//pay_callback", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--" + responseInfo.result);
						DialogUtils.progressDialog.dismiss();
						StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result, StatusItem.class);
						// Only status 1 closes the screen; any other status keeps it open and
						// shows the server's error text in a dialog.
						if (statusItem.status == 1) {
							Toast.makeText(Line_detail_order_pay_Activity.this, "支付成功", Toast.LENGTH_SHORT).show();
							finishPaid();
						} else {
							showMsg("支付结果提交失败：" + statusItem.error, "", "");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Line_detail_order_pay_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
						DialogUtils.progressDialog.dismiss();
						// A network failure here also shows the toast and then closes the screen
						// with result code 2.
						finishPaid();
					}
				});
	}

	/**
	 * Returns result code 2 and the order number to the activity that started this one for a
	 * result, then closes.
	 */
	private void finishPaid() {
		Intent intent = new Intent();
		intent.putExtra("order_no", order_no);
		setResult(2, intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name is built from the class's simple name, and onPause ends the same name, so
		// the two expressions must match.
		MobclickAgent.onPageStart("路线订单支付页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("路线订单支付页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onPause(this);
	}

	/**
	 * 游客信息列表
	 */
	class Line_detail_order_pay_Adapter extends LZQBaseAdapter<Line_detail_order_passenger_item, ListView> {

		public Line_detail_order_pay_Adapter(Context ct, List<Line_detail_order_passenger_item> lists) {
			super(ct, lists);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The last row gets last = true, so its divider is hidden.
			Line_detail_order_passenger_item list = lists.get(position);
			return travellerRow(ct, convertView, list.apl_name, list.is_adult, list.apl_phone, list.apl_id_no,
					list.my_price_declare, position == lists.size() - 1);
		}
	}

	/**
	 * 游客信息行(订单支付与订单详情共用): 姓名, 成人("1")/儿童("0"), 电话, 身份证号, 车辆方式(空则不显示)
	 */
	public static View travellerRow(Context ct, View convertView, String name, String adult, String phone, String id_no,
			String car_type, boolean last) {
		// Rows are recycled, and every field is set on every call so a reused row keeps no values
		// from an earlier traveller.
		if (convertView == null) {
			convertView = View.inflate(ct, R.layout.line_detail_order_pay_listview_item, null);
		}
		((TextView) convertView.findViewById(R.id.line_detail_order_pay_listview_name)).setText(name);
		((TextView) convertView.findViewById(R.id.line_detail_order_pay_listview_name2))
				.setText("0".equals(adult) ? "儿童" : "1".equals(adult) ? "成人" : "");
		TextView line_detail_order_pay_listview_car_type = (TextView) convertView.findViewById(R.id.line_detail_order_pay_listview_car_type);
		// An empty or null car_type hides the view. The else branch must make it visible again
		// because a recycled row may have been hidden.
		if (TextUtils.isEmpty(car_type)) {
			line_detail_order_pay_listview_car_type.setVisibility(View.GONE);
		} else {
			line_detail_order_pay_listview_car_type.setVisibility(View.VISIBLE);
			line_detail_order_pay_listview_car_type.setText(car_type);
		}
		((TextView) convertView.findViewById(R.id.line_detail_order_pay_listview_tel_number)).setText(phone);
		((TextView) convertView.findViewById(R.id.line_detail_order_pay_listview_id_type)).setText("身份证");
		((TextView) convertView.findViewById(R.id.line_detail_order_pay_listview_id_number)).setText(id_no);
		// The divider is hidden only under the last row.
		convertView.findViewById(R.id.line_detail_order_pay_listview_divider).setVisibility(last ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
