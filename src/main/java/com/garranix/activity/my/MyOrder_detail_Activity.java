/*
 * Shows one order's details and offers actions that depend on its payment status. onCreate parses
 * the intent JSON into data, and every later step reads that field. initView wires the buttons to
 * onClick, then initData fills the fields and calls showButtons to choose which actions are
 * visible. Cancel, delete and refund each ask for confirmation, post the order id with the login
 * token, and on a successful reply end through finishWithResult. Payment opens a bottom sheet of
 * channels, and paySuccess reports the payment to the server before finishing.
 */
package com.garranix.activity.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.garranix.activity.leader.Leader_chart_Activity;
import com.garranix.activity.line.Line_detail_order_pay_Activity;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.MyDialog;
import com.garranix.common.tools.TimeTool;
import com.garranix.domain.MyOrder_detail_Item;
import com.garranix.domain.StatusItem;
import com.garranix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单详情: 由 MyOrderActivity 以 startActivityForResult(i, 1) 打开, extra "result" 为订单详情的JSON.
 * 返回: resultCode 1 订单移除(取消/删除), 2 已申请退款, 3 已支付; 都带 "order_no".
 */
public class MyOrder_detail_Activity extends BaseActivity implements OnClickListener {

	/**
	 * Parsed intent payload; after onCreate it is only used to reach data.
	 */
	private MyOrder_detail_Item myOrder_detail_Item;
	/**
	 * Order fields read by every view, click and request. Set once in onCreate and never null
	 * afterwards, because onCreate finishes and returns before any view work when it is missing.
	 */
	private MyOrder_detail_Item.MyOrder_detail data;

	/**
	 * Action buttons. showButtons hides all six, then shows the subset that fits pay_status.
	 */
	private TextView my_myorder_detail_tourist_pay, my_myorder_detail_tourist_cancel_order,
			my_myorder_detail_detelte, my_myorder_detail_refure, my_myorder_detail_refureing,
			my_myorder_detail_evaluation;
	/**
	 * Made visible only when the order carries a guide_id.
	 */
	private View my_myorder_detail_tourist_contact_leader;
	/**
	 * Kept so pay() can close the channel sheet once a channel is picked. Each showPayDialog call
	 * replaces it.
	 */
	private AlertDialog payDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_detail);

		// An absent or empty extra skips parsing, leaving myOrder_detail_Item null, so the check
		// below rejects it.
		String result = getIntent().getStringExtra("result");
		if (!TextUtils.isEmpty(result)) {
			myOrder_detail_Item = GsonUtils.jsonTobean(result, MyOrder_detail_Item.class);
		}
		// A parse with no data object is rejected the same way as a missing extra. The return
		// stops initView and initData from running with data null.
		if (myOrder_detail_Item == null || myOrder_detail_Item.data == null) {
			Toast.makeText(this, "加载异常。无数据", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		data = myOrder_detail_Item.data;
		// initView must run first, because initData ends in showButtons, which uses the button
		// fields bound here.
		initView();
		initData();
	}

	private void initView() {
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("订单详情");
		top_image.setOnClickListener(this);

		my_myorder_detail_tourist_pay = (TextView) findViewById(R.id.my_myorder_detail_tourist_pay);
		my_myorder_detail_tourist_cancel_order = (TextView) findViewById(R.id.my_myorder_detail_tourist_cancel_order);
		my_myorder_detail_detelte = (TextView) findViewById(R.id.my_myorder_detail_detelte);
		my_myorder_detail_refure = (TextView) findViewById(R.id.my_myorder_detail_refure);
		my_myorder_detail_refureing = (TextView) findViewById(R.id.my_myorder_detail_refureing);
		my_myorder_detail_evaluation = (TextView) findViewById(R.id.my_myorder_detail_evaluation);
		my_myorder_detail_tourist_contact_leader = findViewById(R.id.my_myorder_detail_tourist_contact_leader);

		my_myorder_detail_tourist_pay.setOnClickListener(this);
		my_myorder_detail_tourist_cancel_order.setOnClickListener(this);
		my_myorder_detail_detelte.setOnClickListener(this);
		my_myorder_detail_refure.setOnClickListener(this);
		my_myorder_detail_evaluation.setOnClickListener(this);
		my_myorder_detail_tourist_contact_leader.setOnClickListener(this);
	}

	private void initData() {
		ImageView my_myorder_detail_order_image = (ImageView) findViewById(R.id.my_myorder_detail_order_image);
		TextView my_myorder_detail_order_title = (TextView) findViewById(R.id.my_myorder_detail_order_title);
		TextView my_myorder_detail_order_no = (TextView) findViewById(R.id.my_myorder_detail_order_no);
		TextView my_myorder_detail_order_status = (TextView) findViewById(R.id.my_myorder_detail_order_status);
		TextView my_myorder_detail_order_time = (TextView) findViewById(R.id.my_myorder_detail_order_time);
		TextView my_myorder_detail_order_start_time = (TextView) findViewById(R.id.my_myorder_detail_order_start_time);
		TextView my_myorder_detail_order_day = (TextView) findViewById(R.id.my_myorder_detail_order_day);
		TextView my_myorder_detail_order_pirce = (TextView) findViewById(R.id.my_myorder_detail_order_pirce);
		TextView my_myorder_detail_order_pirce_name = (TextView) findViewById(R.id.my_myorder_detail_order_pirce_name);
		ListViewForScrollView my_myorder_detail_tourist_listview = (ListViewForScrollView) findViewById(R.id.my_myorder_detail_tourist_listview);
		TextView my_myorder_detail_tourist_number = (TextView) findViewById(R.id.my_myorder_detail_tourist_number);
		TextView my_myorder_detail_tourist_empty_number = (TextView) findViewById(R.id.my_myorder_detail_tourist_empty_number);
		TextView my_myorder_detail_tourist_empty_subsidy = (TextView) findViewById(R.id.my_myorder_detail_tourist_empty_subsidy);
		TextView my_myorder_detail_tourist_remark = (TextView) findViewById(R.id.my_myorder_detail_tourist_remark);
		TextView my_myorder_detail_tourist_total_price = (TextView) findViewById(R.id.my_myorder_detail_tourist_total_price);

		// Asks the image loader for a 640 by 280 image by appending size parameters to the cover
		// URL.
		MyApplication.getInstance().imageLoader.displayImage(data.route_cover + "&w=640&h=280",
				my_myorder_detail_order_image, MyApplication.getInstance().options,
				MyApplication.getInstance().animateFirstListener);
		my_myorder_detail_order_title.setText(data.snap_title);
		my_myorder_detail_order_no.setText(data.order_no);
		my_myorder_detail_order_status.setText(getStatusName(data.pay_status));
		// If transferFormat2 throws on an unexpected format, the raw order_pubtime string is shown
		// instead.
		try {
			my_myorder_detail_order_time.setText(TimeTool.transferFormat2(data.order_pubtime));
		} catch (Exception e) {
			e.printStackTrace();
			my_myorder_detail_order_time.setText(data.order_pubtime);
		}
		my_myorder_detail_order_start_time.setText(data.snap_dtime);
		my_myorder_detail_order_day.setText(data.route_duration + "天");
		// 布局中价格前已有 "￥"; 儿童价 "0.00" 即儿童按成人价 (与线路详情相同)
		if (TextUtils.isEmpty(data.snap_price_kid) || "0.00".equals(data.snap_price_kid)) {
			// Example: snap_price_kid "0.00" gives the label 成人价 and the adult price alone. Adult
			// "120.00" and kid "80.00" give "120.00/￥80.00" after the layout's ￥.
			my_myorder_detail_order_pirce_name.setText("成人价");
			my_myorder_detail_order_pirce.setText(data.snap_price);
		} else {
			my_myorder_detail_order_pirce_name.setText("成人/儿童价");
			my_myorder_detail_order_pirce.setText(data.snap_price + "/￥" + data.snap_price_kid);
		}

		// A missing traveller list becomes an empty one, so the adapter and size() below still
		// work.
		List<MyOrder_detail_Item.Snap_apls> snap_apls = data.snap_apls;
		if (snap_apls == null) {
			snap_apls = new ArrayList<MyOrder_detail_Item.Snap_apls>();
		}
		my_myorder_detail_tourist_listview.setAdapter(new MyOrder_detail_tourist_Adapter(this, snap_apls));
		// Example: with order_quantity empty and three travellers in snap_apls, the count reads
		// "3人".
		if (TextUtils.isEmpty(data.order_quantity)) {
			my_myorder_detail_tourist_number.setText(snap_apls.size() + "人");
		} else {
			my_myorder_detail_tourist_number.setText(data.order_quantity + "人");
		}
		// Empty seat count and seat price show as "0", and an empty note shows as "无".
		my_myorder_detail_tourist_empty_number.setText(TextUtils.isEmpty(data.order_seats) ? "0" : data.order_seats);
		my_myorder_detail_tourist_empty_subsidy.setText("￥" + (TextUtils.isEmpty(data.route_price_seat) ? "0" : data.route_price_seat));
		my_myorder_detail_tourist_remark.setText(TextUtils.isEmpty(data.order_note) ? "无" : data.order_note);
		my_myorder_detail_tourist_total_price.setText(data.total_amount);// 布局中已有 "合计: ￥"

		showButtons();
	}

	/**
	 * 订单状态 (与订单列表相同)
	 */
	private String getStatusName(String pay_status) {
		// Comparing the constant against the argument means a null pay_status falls through to ""
		// instead of throwing.
		if ("0".equals(pay_status)) {
			return "待支付";
		} else if ("1".equals(pay_status)) {
			return "预订成功";
		} else if ("2".equals(pay_status)) {
			return "已上路";
		} else if ("3".equals(pay_status)) {
			return "圆满成功";
		} else if ("-1".equals(pay_status)) {
			return "支付失败";
		} else if ("-2".equals(pay_status)) {
			return "等待退款确认";
		} else if ("-3".equals(pay_status)) {
			return "退款成功";
		} else if ("-4".equals(pay_status)) {
			return "交易关闭";
		} else if ("10".equals(pay_status)) {
			return "等待确认";
		}
		return "";
	}

	/**
	 * 按订单状态显示操作按钮
	 */
	private void showButtons() {
		String pay_status = data.pay_status;
		// Every button is hidden first, so only the branch below decides visibility. Status 2, 10
		// or any unknown value leaves no action button shown.
		my_myorder_detail_tourist_pay.setVisibility(View.GONE);
		my_myorder_detail_tourist_cancel_order.setVisibility(View.GONE);
		my_myorder_detail_detelte.setVisibility(View.GONE);
		my_myorder_detail_refure.setVisibility(View.GONE);
		my_myorder_detail_refureing.setVisibility(View.GONE);
		my_myorder_detail_evaluation.setVisibility(View.GONE);

		if ("0".equals(pay_status) || "-1".equals(pay_status)) {// 待支付, 支付失败
			my_myorder_detail_tourist_pay.setVisibility(View.VISIBLE);
			my_myorder_detail_tourist_cancel_order.setVisibility(View.VISIBLE);
		} else if ("1".equals(pay_status)) {// 预订成功
			my_myorder_detail_refure.setVisibility(View.VISIBLE);
		} else if ("3".equals(pay_status)) {// 圆满成功
			my_myorder_detail_detelte.setVisibility(View.VISIBLE);
			my_myorder_detail_evaluation.setVisibility(View.VISIBLE);
		} else if ("-2".equals(pay_status)) {// 等待退款确认
			// refureing never gets a click listener in initView, so showing it only displays the
			// refund-pending state.
			my_myorder_detail_refureing.setVisibility(View.VISIBLE);
		} else if ("-3".equals(pay_status) || "-4".equals(pay_status)) {// 退款成功, 交易关闭
			my_myorder_detail_detelte.setVisibility(View.VISIBLE);
		}
		// The contact entry depends on guide_id alone, independent of pay_status.
		if (TextUtils.isEmpty(data.guide_id)) {
			my_myorder_detail_tourist_contact_leader.setVisibility(View.GONE);
		} else {
			my_myorder_detail_tourist_contact_leader.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image:
			finish();
			break;
		case R.id.my_myorder_detail_tourist_pay:
			showPayDialog();
			break;
		// Cancel and delete share orderAction and differ only in wording, HTTP method and
		// endpoint.
		case R.id.my_myorder_detail_tourist_cancel_order:
			orderAction("取消订单", "确定要去取消您的订单吗？", HttpMethod.PUT, "https://api.roadtrip.example//orders",
					"订单取消成功", "订单已取消", "取消订单失败,订单号问题");
			break;
		case R.id.my_myorder_detail_detelte:
			orderAction("删除订单", "确定要去删除您的订单吗？", HttpMethod.POST, "https://api.roadtrip.example//orders/del_order",
					"订单删除成功", "订单已删除", "删除订单失败,订单号问题");
			break;
		case R.id.my_myorder_detail_refure:
			refundOrder();
			break;
		case R.id.my_myorder_detail_evaluation:
			// Opens the comment screen for this route, passing fk_rid as its id.
			Intent intent = new Intent(this, MyComment_detail_Activity.class);
			intent.putExtra("class", "MyOrderActivity");
			intent.putExtra("title", data.snap_title);
			intent.putExtra("id", data.fk_rid);
			startActivity(intent);
			break;
		case R.id.my_myorder_detail_tourist_contact_leader:
			Intent intent_contact = new Intent(this, Leader_chart_Activity.class);
			intent_contact.putExtra("name", data.guide_nickname);
			intent_contact.putExtra("id", data.guide_id);
			intent_contact.putExtra("sender_avator", data.guide_avator);
			// The chat screen receives fk_rid as come_in_type, or "0" when the order has none.
			intent_contact.putExtra("come_in_type", TextUtils.isEmpty(data.fk_rid) ? "0" : data.fk_rid);
			startActivity(intent_contact);
			break;
		default:
			break;
		}
	}

	/**
	 * 结束并把结果返回给订单列表
	 */
	private void finishWithResult(int resultCode) {
		// Returns order_no so the caller can find the affected order in its list.
		Intent intent = new Intent();
		intent.putExtra("order_no", data.order_no);
		setResult(resultCode, intent);
		finish();
	}

	/**
	 * 取消订单(PUT /orders)或删除订单(POST /orders/del_order), 确认后执行, 成功返回订单列表(resultCode 1)
	 */
	private void orderAction(String title, String ask, final HttpMethod method, final String url, final String done,
			final String already, final String failed) {
		// Confirmation dialog. The right button sends the request and the left one only closes the
		// dialog.
		MyDialog dialog = new MyDialog(this, R.style.add_dialog, false, title, ask, "", "",
				new MyDialog.DialogClickListener() {
					@Override
					public void onRightBtnClick(Dialog dialog) {
						// The confirmation closes before the progress dialog opens, so only one
						// dialog is on screen during the request.
						dialog.dismiss();
						DialogUtils.progressDialog(MyOrder_detail_Activity.this);
						RequestParams params = new RequestParams();
						params.addBodyParameter("order_id", data.order_id);
						// Credentials come from the current login session held by MyApplication.
						params.addBodyParameter("token_id", MyApplication.getInstance().getLogin().access_token.token_id);
						params.addBodyParameter("token", MyApplication.getInstance().getLogin().access_token.token);
						LZQHttpUtils.loadData(MyOrder_detail_Activity.this, method, url,
								params, new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										// The progress dialog is dismissed first in both
										// callbacks, so it closes whatever the outcome.
										DialogUtils.progressDialog.dismiss();
										StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result, StatusItem.class);
										// Status 1 (done) and 0 (already done) both treat the
										// order as gone and return resultCode 1. Status -1 shows
										// the failure text and stays on screen. Any other status
										// does nothing visible.
										if (statusItem.status == 1) {
											Toast.makeText(MyOrder_detail_Activity.this, done, Toast.LENGTH_SHORT).show();
											finishWithResult(1);
										} else if (statusItem.status == 0) {
											Toast.makeText(MyOrder_detail_Activity.this, already, Toast.LENGTH_SHORT).show();
											finishWithResult(1);
										} else if (statusItem.status == -1) {
											Toast.makeText(MyOrder_detail_Activity.this, failed, Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										// Network failure appends the library's message to the
										// toast, and the screen stays open.
										Toast.makeText(MyOrder_detail_Activity.this, "获取数据失败" + msg, Toast.LENGTH_SHORT).show();
										DialogUtils.progressDialog.dismiss();
									}
								});
					}

					@Override
					public void onLeftBtnClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 申请退款
	 */
	private void refundOrder() {
		// Unlike orderAction, this dialog passes explicit left and right labels. Any reply status
		// other than 1 counts as a refund failure.
		MyDialog dialog = new MyDialog(this, R.style.add_dialog, false, "退款", "您确定要进行退款操作吗？", "取消", "确定",
				new MyDialog.DialogClickListener() {
					@Override
					public void onLeftBtnClick(Dialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void onRightBtnClick(Dialog dialog) {
						dialog.dismiss();
						DialogUtils.progressDialog(MyOrder_detail_Activity.this);
						RequestParams params = new RequestParams();
						params.addBodyParameter("order_id", data.order_id);
						params.addBodyParameter("token_id", MyApplication.getInstance().getLogin().access_token.token_id);
						params.addBodyParameter("token", MyApplication.getInstance().getLogin().access_token.token);
						LZQHttpUtils.loadData(MyOrder_detail_Activity.this, HttpMethod.POST, "https://api.roadtrip.example//pay_callback/refund",
								params, new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										// Logs the raw reply before parsing.
										LogUtils.d("response--" + responseInfo.result);
										DialogUtils.progressDialog.dismiss();
										StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result, StatusItem.class);
										if (statusItem.status == 1) {
											Toast.makeText(MyOrder_detail_Activity.this, "退款申请已经提交，请耐心等待！", Toast.LENGTH_SHORT).show();
											// resultCode 2 tells the caller a refund was requested
											// for order_no.
											finishWithResult(2);
										} else {
											Toast.makeText(MyOrder_detail_Activity.this, "退款申请失败，请稍后再试", Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										// On network failure the screen stays open, so the user
										// can retry.
										Toast.makeText(MyOrder_detail_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
										DialogUtils.progressDialog.dismiss();
									}
								});
					}
				});
		dialog.show();
	}

	/**
	 * 支付选择对话框
	 */
	private void showPayDialog() {
		// show() runs before setContentView because an AlertDialog builds its own content when
		// first shown, which would otherwise replace the custom view.
		payDialog = new AlertDialog.Builder(this).create();
		payDialog.show();
		View mDialogView = View.inflate(this, R.layout.pay, null);
		Window window = payDialog.getWindow();
		window.setContentView(mDialogView);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = payDialog.getWindow().getAttributes();
		// Sets the sheet to the full display width so it spans the bottom of the screen.
		lp.width = display.getWidth();
		payDialog.getWindow().setAttributes(lp);

		// Each channel row passes its channel code to pay(): "alipay", "wx" or "upacp".
		mDialogView.findViewById(R.id.pay_alipay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay("alipay");
			}
		});
		mDialogView.findViewById(R.id.pay_wechatpay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay("wx");
			}
		});
		mDialogView.findViewById(R.id.pay_unionpaycard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay("upacp");
			}
		});
		mDialogView.findViewById(R.id.pay_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payDialog.dismiss();
			}
		});
	}

	/**
	 * Closes the channel sheet, then starts PaymentTask with the chosen channel and this order's
	 * number.
	 */
	private void pay(String channel) {
		if (payDialog != null) {
			payDialog.dismiss();
		}
		new PaymentTask().execute(new PaymentRequest(channel, data.order_no));
	}

	/**
	 * 成功支付回传到本机后台
	 */
	@Override
	public void paySuccess() {
		// Reports the payment to the server with the order id and login token. Both callbacks
		// finish with resultCode 3, so the caller is told the order was paid even when the report
		// fails. The reply body is not inspected.
		Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
		DialogUtils.progressDialog(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token_id", MyApplication.getInstance().getLogin().access_token.token_id);
		params.addBodyParameter("token", MyApplication.getInstance().getLogin().access_token.token);
		params.addBodyParameter("order_id", data.order_id);
		// Fixed pay_status value sent with every report; it is not taken from the payment result.
		params.addBodyParameter("pay_status", "9000");
		LZQHttpUtils.loadData(this, HttpMethod.POST, "https://api.roadtrip.example//pay_callback", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						DialogUtils.progressDialog.dismiss();
						finishWithResult(3);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyOrder_detail_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
						DialogUtils.progressDialog.dismiss();
						finishWithResult(3);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name ends with the simple class name, e.g.
		// "com.garranix.activity.my.MyOrder_detail_Activity" gives "MyOrder_detail_Activity".
		// onPause builds the same string so start and end pair up.
		MobclickAgent.onPageStart("我的订单详情页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must match the name passed to onPageStart in onResume for the page visit to close.
		MobclickAgent.onPageEnd("我的订单详情页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onPause(this);
	}

	/**
	 * 游客信息列表 (与报名详情的游客行相同)
	 */
	class MyOrder_detail_tourist_Adapter extends LZQBaseAdapter<MyOrder_detail_Item.Snap_apls, ListView> {

		/**
		 * Rows reuse the shared traveller row builder, so this adapter only maps each Snap_apls
		 * into its arguments.
		 */
		public MyOrder_detail_tourist_Adapter(Context ct, List<MyOrder_detail_Item.Snap_apls> lists) {
			super(ct, lists);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// is_pooling "0" maps to 自备车辆 and "1" to 拼车. Any other value passes null as the car
			// type.
			MyOrder_detail_Item.Snap_apls snap = lists.get(position);
			String car_type = "0".equals(snap.is_pooling) ? "自备车辆" : "1".equals(snap.is_pooling) ? "拼车" : null;
			// The last flag is true only for the final row; with three travellers that is position
			// 2.
			return Line_detail_order_pay_Activity.travellerRow(ct, convertView, snap.name, snap.is_kid, snap.mobile,
					snap.card_no, car_type, position == lists.size() - 1);
		}
	}
}
