/*
 * Shows the logged-in user's orders in two paged lists: route orders and theme ("play") orders.
 * Two header tabs switch between them. The first page of route orders comes in as a JSON string in
 * the launching intent's "result" extra. Later pages and refreshes of both lists are fetched over
 * HTTP with the session token and parsed by processData or processDataPlay into the shared lists
 * arrayList and arr_order_play. Route rows offer cancel, delete, refund, comment and pay actions,
 * each of which calls the server and then edits arrayList in place. Payment outcomes reach
 * paySuccess through onActivityResult or mHandler, which reads the pay_position and order_id_pay
 * recorded when a payment channel was picked.
 */
package com.garranix.activity.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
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
import com.garranix.activity.settings.Setting_help_and_clause_Activity;
import com.garranix.common.tools.Common;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.MyDialog;
import com.garranix.common.tools.NetUtils;
import com.garranix.common.tools.TimeTool;
import com.garranix.domain.LoginItem.Login;
import com.garranix.domain.MyOrderItem;
import com.garranix.domain.MyOrderItem.Order;
import com.garranix.domain.MyOrder_detail_Item;
import com.garranix.domain.MyPlayOrder;
import com.garranix.domain.MyPlayOrder.OrderItem;
import com.garranix.domain.StatusItem;

import java.util.ArrayList;
import java.util.List;

// 我的订单列表
public class MyOrderActivity extends BaseActivity implements OnItemClickListener, OnClickListener {

	/**
	 * Route-order adapter, created lazily by processData on the first successful parse and null
	 * before then. onActivityResult, paySuccess and the row actions call notifyDataSetChanged on
	 * it after changing arrayList.
	 */
	private MyOrderAdapter adapter;
	private MyOrder_Play_Adapter adapter_play;
	/**
	 * Only one of these two lists is visible at a time. onClick swaps their visibility when a tab
	 * is tapped.
	 */
	private PullToRefreshListView my_myorder_ll_pulltorefreshListview,my_myorder_ll_pulltorefreshListview_play;
	/**
	 * Route orders in display order. onItemClick and paySuccess index into it with row positions,
	 * so it must keep the same order as the adapter's rows.
	 */
	private List<MyOrderItem.Order> arrayList = new ArrayList<MyOrderItem.Order>();
	private MyOrderItem myOrderItem;
	private MyPlayOrder myOrderItemPlay;
	private LinearLayout my_myorder_ll_no_result,myorder_top_ll;
	/**
	 * url and url_play are query prefixes that end in "page=", so the page number is appended when
	 * a request is made. order_no_pay and order_id_pay hold the order chosen in the pay dialog.
	 */
	private String url,order_no_pay,order_id_pay;
	private TextView myorder_line,myorder_play;
	private String url_play;
	/**
	 * Row index in arrayList of the order being paid. The pay dialog sets it, mHandler overwrites
	 * it from msg.arg1, and paySuccess indexes arrayList with it.
	 */
	private int pay_position;
	/**
	 * Stays false until a play-list pull-down starts or a play fetch returns status 1. onClick
	 * checks it so that the first switch to the play tab triggers one initial fetch.
	 */
	private boolean is_play_order_load;
	private List<MyPlayOrder.OrderItem> arr_order_play = new ArrayList<MyPlayOrder.OrderItem>();
	private boolean isFirstLoadView = true;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call comes before
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);

		//process url
		url ="token_id="
				+ MyApplication.getInstance().getLogin().access_token.token_id
				+ "&token="
				+ MyApplication.getInstance().getLogin().access_token.token+"&page=";		
		// Both prefixes are built once, from the login held when the activity is created. For
		// example, requesting page 3 produces the prefix followed by "3".
		url_play = "token_id="+ MyApplication.getInstance().getLogin().access_token.token_id
				+ "&token="+ MyApplication.getInstance().getLogin().access_token.token+"&page=";
		
		// The top image works as a back button: onClick finishes the activity for this id.
		ImageView top_image=(ImageView)findViewById(R.id.top_image);
		top_image.setOnClickListener(this);
		
		my_myorder_ll_pulltorefreshListview = (PullToRefreshListView) findViewById(R.id.my_myorder_ll_pulltorefreshScrollview);
		my_myorder_ll_pulltorefreshListview.getRefreshableView()
				.setVerticalScrollBarEnabled(false);
		my_myorder_ll_pulltorefreshListview.getRefreshableView()
				.setHorizontalScrollBarEnabled(false);
		my_myorder_ll_pulltorefreshListview.getRefreshableView().setDivider(null);
		// Pull-up is disabled and scroll-load is enabled, so the next page is requested by
		// reaching the bottom of the list instead of by a pull-up gesture. The play list below is
		// configured the same way.
		my_myorder_ll_pulltorefreshListview.setPullLoadEnabled(false);
		my_myorder_ll_pulltorefreshListview.setScrollLoadEnabled(true);

		my_myorder_ll_no_result = (LinearLayout) findViewById(R.id.my_myorder_ll_no_result);

		// 订单数据
		String result = getIntent().getStringExtra("result");
		// These two tab labels share the header container myorder_top_ll, whose background
		// drawable onClick switches between left and right.
		myorder_line=(TextView) findViewById(R.id.myorder_line);
		myorder_play=(TextView) findViewById(R.id.myorder_play);
		myorder_top_ll=(LinearLayout)findViewById(R.id.myorder_top_ll);
		myorder_line.setOnClickListener(this);
		myorder_play.setOnClickListener(this);
		
		my_myorder_ll_pulltorefreshListview_play = (PullToRefreshListView) findViewById(R.id.my_myorder_ll_pulltorefreshListview_play);
		my_myorder_ll_pulltorefreshListview_play.getRefreshableView()
				.setVerticalScrollBarEnabled(false);
		my_myorder_ll_pulltorefreshListview_play.getRefreshableView()
				.setHorizontalScrollBarEnabled(false);
		my_myorder_ll_pulltorefreshListview_play.getRefreshableView().setDivider(null);
		my_myorder_ll_pulltorefreshListview_play.setPullLoadEnabled(false);
		my_myorder_ll_pulltorefreshListview_play.setScrollLoadEnabled(true);
		// Tapping a play-order row opens a web page for that order. The position is used directly
		// as an index into arr_order_play.
		my_myorder_ll_pulltorefreshListview_play.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(MyOrderActivity.this,Setting_help_and_clause_Activity.class);
				MyPlayOrder.OrderItem orderitem=arr_order_play.get(position);
				String token = MyApplication.getInstance().getLogin().access_token.token;
				String token_id = MyApplication.getInstance().getLogin().access_token.token_id;

				// Takes the order-detail page path from Common.zj_h5_page, then appends the token,
				// the token_id and the row's orders_serial_id as order_no.
				String url=Common.zj_h5_page("app/index.html#&orderdetail.html?c=011&ctype=2")
						+"&token="+token +"&token_id="+token_id+"&order_no="+orderitem.orders_serial_id;
				// The "type", "url" and "title" extras are read by
				// Setting_help_and_clause_Activity.
				intent.putExtra("type", "my_dhm");
				intent.putExtra("url", url);
				intent.putExtra("title", "我的兑换码");
				MyOrderActivity.this.startActivity(intent);
			}
		}) ;
		
		// The refresh listeners are registered before the initial data is processed, so paging
		// works from the first page onward.
		init();
		// If the extra is null or empty, the route list is hidden and the empty view is shown. The
		// route list's row click listener is attached only in the other branch, when initial data
		// exist.
		if ("".equals(result) || result == null) {
			my_myorder_ll_no_result.setVisibility(View.VISIBLE);
			my_myorder_ll_pulltorefreshListview.setVisibility(View.GONE);
		} else {
			// isRefresh is false, so the initial rows are appended to the still-empty arrayList.
			processData(result, false);
			my_myorder_ll_pulltorefreshListview.getRefreshableView().setOnItemClickListener(this);
		}
	}

	/**
	 * 初始化布局
	 */
	private void init() {
		// Route-list paging. Pull-down resets page to 1 so that act_request_order replaces the
		// list. When offline, the refresh is still marked complete so the header does not keep
		// spinning.
		my_myorder_ll_pulltorefreshListview
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新

						if (NetUtils.isConnected(MyOrderActivity.this)) {
							// With page set to 1, act_request_order's success handler passes
							// isRefresh true, and processData clears arrayList before adding rows.
							page = 1;
							act_request_order();
						} else {
							Toast.makeText(MyOrderActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT)
									.show();
							my_myorder_ll_pulltorefreshListview
									.setLastUpdatedLabel(CommonUtil.getStringDate());
							my_myorder_ll_pulltorefreshListview
									.onPullDownRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载

						if (NetUtils.isConnected(MyOrderActivity.this)) {
							// page is incremented before the request is sent. act_request_order's
							// onFailure steps it back when it is above 1. For example, page 2
							// becomes 3, the request fails, and page returns to 2.
							page++;
							
							act_request_order();
						} else {
							Toast.makeText(MyOrderActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT)
									.show();
							// When offline, pull-up only completes the load. The last-updated
							// label is not touched, unlike the pull-down path.
							my_myorder_ll_pulltorefreshListview
									.onPullUpRefreshComplete();
						}
					}
				});
		// The play list uses the same paging scheme with page_play and act_request_order_play.
		my_myorder_ll_pulltorefreshListview_play
		.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新

				if (NetUtils.isConnected(MyOrderActivity.this)) {
					// The flag is set before the request is sent, so a tab switch during the
					// refresh will not start a second initial fetch.
					is_play_order_load=true;
					page_play = 1;
					act_request_order_play();
				} else {
					Toast.makeText(MyOrderActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT)
							.show();
					my_myorder_ll_pulltorefreshListview_play
							.setLastUpdatedLabel(CommonUtil.getStringDate());
					my_myorder_ll_pulltorefreshListview_play
							.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载

				if (NetUtils.isConnected(MyOrderActivity.this)) {
					
					// Same pattern as the route list: page_play advances first and is rolled back
					// by act_request_order_play's onFailure when it is above 1.
					page_play = page_play + 1;
					act_request_order_play();
				} else {
					Toast.makeText(MyOrderActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT)
							.show();
					my_myorder_ll_pulltorefreshListview_play
							.setLastUpdatedLabel(CommonUtil.getStringDate());
					my_myorder_ll_pulltorefreshListview_play
							.onPullUpRefreshComplete();
				}
			}
		});
	}
	/**
	 * Parses a theme-order response. Only status 1 is handled; for any other status nothing
	 * changes, including the refresh indicators.
	 */
	private void processDataPlay(String result,boolean isRefresh) {
		   myOrderItemPlay=GsonUtils.jsonTobean(result, MyPlayOrder.class);
	       if (myOrderItemPlay.status==1){
	    	   is_play_order_load=true;
	    	   if(myOrderItemPlay.data!=null){
	    		   // The list is cleared only when this is a refresh and data is non-null. A
	    		   // refresh that returns null data therefore keeps the old rows.
	    		   if (isRefresh) {
						arr_order_play.clear();
					}
	    		   arr_order_play.addAll(myOrderItemPlay.data);
	    	   }   
				// my_myorder_ll_no_result is shared by both tabs, so this sets it from the play
				// list even when the route tab is showing.
				if (arr_order_play.size() > 0) {
					my_myorder_ll_no_result.setVisibility(View.GONE);
				} else {
					my_myorder_ll_no_result.setVisibility(View.VISIBLE);
				}
	    	   // The first success creates the adapter over arr_order_play and attaches it. Later
	    	   // successes only notify it of changes.
	    	   if (adapter_play == null) {
	    		   adapter_play = new MyOrder_Play_Adapter(MyOrderActivity.this, arr_order_play);
	    		   my_myorder_ll_pulltorefreshListview_play.getRefreshableView().setAdapter(adapter_play);
				} else {
					adapter_play.notifyDataSetChanged();
				}
	    	   // Both completion calls are made because this method serves both pull-down
	    	   // refreshes and scroll-loads, and it does not know which one started it.
	    	   my_myorder_ll_pulltorefreshListview_play.onPullUpRefreshComplete();
			   my_myorder_ll_pulltorefreshListview_play.setLastUpdatedLabel(CommonUtil.getStringDate());
			   my_myorder_ll_pulltorefreshListview_play.onPullDownRefreshComplete();
				// A page shorter than 10 items is treated as the last page. For example, 7 items
				// turns off further loading. Exactly 10 keeps loading on, and a following empty
				// page (size 0) then turns it off.
				if (myOrderItemPlay.data == null || myOrderItemPlay.data.size() < 10) {
					my_myorder_ll_pulltorefreshListview_play.setHasMoreData(false);
				} else {
					my_myorder_ll_pulltorefreshListview_play.setHasMoreData(true);
				}
	       }
	}
	/**
	 * Parses a route-order response. It acts only when status is 1 and data is non-null, so any
	 * other response leaves the list and the refresh indicators untouched. A refresh replaces the
	 * rows; otherwise the rows are appended.
	 */
	private void processData(String result,boolean isRefresh) {
		myOrderItem = GsonUtils.jsonTobean(result, MyOrderItem.class);
		if (myOrderItem.status == 1 && myOrderItem.data != null) {
			if (isRefresh) {
				arrayList.clear();
				arrayList.addAll(myOrderItem.data);

			} else {
				arrayList.addAll(myOrderItem.data);
			}
			
			// Sets the shared empty view from the route list's size.
			if (arrayList.size() > 0) {
				my_myorder_ll_no_result.setVisibility(View.GONE);
			} else {
				my_myorder_ll_no_result.setVisibility(View.VISIBLE);
			}

			if (adapter == null) {
				adapter = new MyOrderAdapter(MyOrderActivity.this, arrayList,MyApplication.getInstance().getLogin());
				my_myorder_ll_pulltorefreshListview.getRefreshableView().setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			my_myorder_ll_pulltorefreshListview.onPullUpRefreshComplete();
			my_myorder_ll_pulltorefreshListview.setLastUpdatedLabel(CommonUtil
					.getStringDate());
			my_myorder_ll_pulltorefreshListview.onPullDownRefreshComplete();
			// Same 10-item page rule as processDataPlay: fewer than 10 rows marks the end of the
			// data.
			if (myOrderItem.data.size() < 10) {
				my_myorder_ll_pulltorefreshListview.setHasMoreData(false);
			} else {
				my_myorder_ll_pulltorefreshListview.setHasMoreData(true);
			}
		}
	}

	/**
	 * Route-row tap. Shows the shared progress dialog and fetches page 1 of that order's detail.
	 * On status 1 it opens the detail screen with the raw JSON; onActivityResult later handles
	 * that screen's result codes 1, 2 and 3.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DialogUtils.progressDialog(this);
		MyOrderItem.Order order=arrayList.get(position);
		// The path segment sent is the row's order_id field, even though the variable is named
		// order_no.
		String order_no =order.order_id;//定位order_no
		
		Log.i("sss", "/orders/"+order_no+"?page=1");//定位某个订单加载
		LZQHttpUtils.loadData(this, HttpMethod.GET, "https://api.roadtrip.example//orders/"+order_no+"?"
				+"token_id="
				+ MyApplication.getInstance().getLogin().access_token.token_id
				+ "&token="
				+ MyApplication.getInstance().getLogin().access_token.token+"&page=1", null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyOrder_detail_Item  mMyOrder_detail_Item=GsonUtils.jsonTobean(responseInfo.result,MyOrder_detail_Item.class);
				
				// Status -9 means the login timed out, and -1 means no data. Any other status
				// except 1 shows nothing, but the progress dialog below is still dismissed.
				if(mMyOrder_detail_Item.status==-9){
					Toast.makeText(MyOrderActivity.this, "登录超时", Toast.LENGTH_SHORT).show();
				}else if(mMyOrder_detail_Item.status==1){
					Intent intent=new Intent(MyOrderActivity.this,MyOrder_detail_Activity.class);
					intent.putExtra("result", responseInfo.result);
					// Request code 1 is not tested in onActivityResult. Every request code other
					// than 10 goes to the resultCode switch there.
					MyOrderActivity.this.startActivityForResult(intent,1);
				}else if(mMyOrder_detail_Item.status==-1){
					Toast.makeText(MyOrderActivity.this, "加载异常。无数据", Toast.LENGTH_SHORT).show();
				}
				DialogUtils.progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MyOrderActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
				DialogUtils.progressDialog.dismiss();
			}
		});
	}

	private int page=1;
	private int page_play=1;

	/**
	 * 布局内部点击事件
	 */
	@Override
	public void onClick(View v) {
		// Handles the back image and the two tabs. Each tab recolors both labels, sets the header
		// background and swaps which list is visible.
		switch (v.getId()) {
		case R.id.top_image:
			finish();
			break;
		// Switches to the play tab. The selected tab's label is white and the other is orange.
		case R.id.myorder_play:
			myorder_line.setTextColor(Color.parseColor("#ffFF6002"));
			myorder_play.setTextColor(Color.parseColor("#ffffffff"));
			myorder_top_ll.setBackgroundResource(R.drawable.leader_top_right);
			
			my_myorder_ll_pulltorefreshListview.setVisibility(View.GONE);
			my_myorder_ll_pulltorefreshListview_play.setVisibility(View.VISIBLE);
			// Only the first visit fetches. Later visits show the rows already held in
			// arr_order_play.
			if(!is_play_order_load){
				act_request_order_play();
			}
			// The empty view reflects the play list as it is now. After the first fetch,
			// processDataPlay updates it again.
			if (arr_order_play.size() > 0) {
				my_myorder_ll_no_result.setVisibility(View.GONE);
			} else {
				my_myorder_ll_no_result.setVisibility(View.VISIBLE);
			}
			
			
			break;
		// The route tab starts no fetch. Its rows come from the intent extra or from a pull-down
		// refresh.
		case R.id.myorder_line:
			myorder_line.setTextColor(Color.parseColor("#ffffffff"));
			myorder_play.setTextColor(Color.parseColor("#ffFF6002"));
			myorder_top_ll.setBackgroundResource(R.drawable.leader_top_left);
			
			my_myorder_ll_pulltorefreshListview.setVisibility(View.VISIBLE);
			my_myorder_ll_pulltorefreshListview_play.setVisibility(View.GONE);
			if (arrayList.size() > 0) {
				my_myorder_ll_no_result.setVisibility(View.GONE);
			} else {
				my_myorder_ll_no_result.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 页面返回的Intent处理
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理支付结果
		if (requestCode == 10) {
			// Payment results use request code 10. This branch returns early, so the resultCode
			// switch below handles only other requests. The "pay_result" extra is compared with
			// "cancel", "success", "fail" and "invalid".
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				// These two extras are read and their values are discarded.
				data.getExtras().getString("error_msg");
				data.getExtras().getString("extra_msg");
				if (result.equals("cancel")) {
					showMsg("用户中途取消支付。", "", "");
				} else if (result.equals("success")) {
					showMsg("支付操作成功。", "", "");
					// Only "success" updates an order. paySuccess relies on pay_position and
					// order_id_pay having been recorded when the payment channel was picked.
					paySuccess();
				} else if (result.equals("fail")) {
					showMsg("支付失败，请稍候再试。", "", "");
				} else if (result.equals("invalid")) {
					// For "invalid", showDownloadMsg prompts the user to install the payment
					// plugin.
					showDownloadMsg("银联支付插件尚未安装，是否现在安装。","", "");
				}
			} else if (resultCode == RESULT_CANCELED) {
				showMsg("用户中途取消支付。", "", "");
			}
			return;
		}

		// 处理其他订单状态
		switch (resultCode) {
		// Code 2 sets the matching order's pay_status to "-2", which getView shows as waiting for
		// refund confirmation. Orders are matched by order_no, not order_id.
		case 2: // 退款
			String order_no = data.getStringExtra("order_no");
			// Stops at the first order whose order_no equals the returned value. If none matches,
			// nothing changes.
			for (MyOrderItem.Order or : arrayList) {
				if (or.order_no.equals(order_no)) {
					or.pay_status = "-2";
					adapter.notifyDataSetChanged();
					break;
				}
			}
			break;
		// Code 3 sets pay_status to "1", which getView shows as booked, with a refund button.
		case 3: // 支付后返回
			String order_no_no = data.getStringExtra("order_no");
			for (MyOrderItem.Order or : arrayList) {
				if (or.order_no.equals(order_no_no)) {
					or.pay_status = "1";
					adapter.notifyDataSetChanged();
					break;
				}
			}
			break;
		// Code 1 removes the order. The break right after remove is needed because continuing a
		// for-each over an ArrayList after removing from it throws
		// ConcurrentModificationException.
		case 1: // 移除订单
			String order_no_ = data.getStringExtra("order_no");
			for (MyOrderItem.Order or : arrayList) {
				if (or.order_no.equals(order_no_)) {
					arrayList.remove(or);
					adapter.notifyDataSetChanged();
					break;
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name is a prefix plus the simple class name, taken as the text after the last
		// '.'. For example, "com.garranix.activity.my.MyOrderActivity" gives "MyOrderActivity".
		// onPause builds the same string, so the start and end calls match.
		MobclickAgent.onPageStart("我的订单页面："+this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+
				1, this.getClass().getName().length())); // 统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Built exactly as in onResume so that the end call pairs with the matching start call.
		MobclickAgent.onPageEnd("我的订单页面："+this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+
				1, this.getClass().getName().length())); // 保证 onPageEnd 在onPause
		MobclickAgent.onPause(this);
	
	}

	/**
	 * Builds route-order rows. Each row shows the action buttons allowed by its pay_status, and
	 * those buttons' handlers act on the row's own Order and then update arrayList.
	 */
	public class MyOrderAdapter extends LZQBaseAdapter<Order, ListView> {
		public MyOrderAdapter(Context ct, List<Order> arrayList,
				Login login) {
			super(ct, arrayList);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView may be a recycled row. For that reason every action button is hidden
			// again and every click listener is set again below on each bind. Otherwise a previous
			// row's buttons and handlers would carry over.
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.my_order_listview_item,
						null);
			}
			ImageView my_myorder_ll_pulltorefreshScrollview_lv_image = (ImageView) convertView
					.findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_image);
			TextView my_myorder_ll_pulltorefreshScrollview_lv_number = (TextView) convertView
					.findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_number);
			final TextView my_myorder_ll_pulltorefreshScrollview_lv_status = (TextView) convertView
					.findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_status);
			TextView my_myorder_ll_pulltorefreshScrollview_lv_title = (TextView) convertView
					.findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_title);
			TextView my_myorder_ll_pulltorefreshScrollview_lv_orderTime = (TextView) convertView
					.findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_orderTime);
			TextView my_myorder_ll_pulltorefreshScrollview_lv_apply_number = (TextView) convertView
					.findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_apply_number);
			TextView my_myorder_ll_pulltorefreshScrollview_lv_order_total = (TextView) convertView
					.findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_order_total);
			TextView my_myorder_ll_pulltorefreshScrollview_lv_order_cancel = (TextView) convertView
					.findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_order_cancel);
			TextView my_myorder_ll_pulltorefreshScrollview_lv_order_pay = (TextView) convertView
					.findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_order_pay);
			TextView my_myorder_ll_pulltorefreshScrollview_lv_order_delete = (TextView) convertView
					.findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_order_delete);
			TextView my_myorder_ll_pulltorefreshScrollview_lv_order_comment = (TextView) convertView
					.findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_order_comment);
			final TextView my_myorder_ll_pulltorefreshScrollview_lv_order_refund = (TextView) convertView
					.findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_order_refund);
			final TextView my_myorder_ll_pulltorefreshScrollview_lv_order_confirm_pay = (TextView) convertView
					.findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_order_confirm_pay);
			// The Order for this row. It is final so that the click handlers below capture this
			// exact object.
			final MyOrderItem.Order list = lists.get(position);
			
	        //default
	        my_myorder_ll_pulltorefreshScrollview_lv_order_confirm_pay.setVisibility(View.GONE);
			// Together with the line above, this hides all six action buttons, so the pay_status
			// branches below only need to show the ones they use.
			my_myorder_ll_pulltorefreshScrollview_lv_order_cancel.setVisibility(View.GONE);
			my_myorder_ll_pulltorefreshScrollview_lv_order_pay.setVisibility(View.GONE);
			my_myorder_ll_pulltorefreshScrollview_lv_order_delete.setVisibility(View.GONE);
			my_myorder_ll_pulltorefreshScrollview_lv_order_comment.setVisibility(View.GONE);
			my_myorder_ll_pulltorefreshScrollview_lv_order_refund.setVisibility(View.GONE);
			
			//showing
			my_myorder_ll_pulltorefreshScrollview_lv_number.setText(list.order_no);
			//加载状态逻辑
			if("0".equals(list.pay_status)){//待支付
				// pay_status codes: "0" and "-1" show cancel and pay; "1" shows refund; "2" shows
				// no button; "3" shows delete and comment; "-2" shows confirm_pay; "-3" and "-4"
				// show delete; "10" sets text only. Any other value, including null, leaves every
				// button hidden and does not set the status text.
				my_myorder_ll_pulltorefreshScrollview_lv_status.setText("待支付");
				my_myorder_ll_pulltorefreshScrollview_lv_order_cancel.setVisibility(View.VISIBLE);
				my_myorder_ll_pulltorefreshScrollview_lv_order_pay.setVisibility(View.VISIBLE);
			}else if("1".equals(list.pay_status)){//预定成功
				my_myorder_ll_pulltorefreshScrollview_lv_status.setText("预订成功");
				my_myorder_ll_pulltorefreshScrollview_lv_order_refund.setVisibility(View.VISIBLE);
			}else if("2".equals(list.pay_status)){//已上路
				my_myorder_ll_pulltorefreshScrollview_lv_status.setText("已上路");
			}else if("3".equals(list.pay_status)){//圆满成功
				my_myorder_ll_pulltorefreshScrollview_lv_status.setText("圆满成功");
				my_myorder_ll_pulltorefreshScrollview_lv_order_delete.setVisibility(View.VISIBLE);
				my_myorder_ll_pulltorefreshScrollview_lv_order_comment.setVisibility(View.VISIBLE);
			}else if("-1".equals(list.pay_status)){//支付失败
				my_myorder_ll_pulltorefreshScrollview_lv_status.setText("支付失败");
				my_myorder_ll_pulltorefreshScrollview_lv_order_cancel.setVisibility(View.VISIBLE);
				my_myorder_ll_pulltorefreshScrollview_lv_order_pay.setVisibility(View.VISIBLE);
			}else if("-2".equals(list.pay_status)){//等待退款
				my_myorder_ll_pulltorefreshScrollview_lv_status.setText("等待退款确认");
				my_myorder_ll_pulltorefreshScrollview_lv_order_confirm_pay.setVisibility(View.VISIBLE);
			}else if("-3".equals(list.pay_status)){//退款成功
				my_myorder_ll_pulltorefreshScrollview_lv_status.setText("退款成功");
				my_myorder_ll_pulltorefreshScrollview_lv_order_delete.setVisibility(View.VISIBLE);
			}else if("-4".equals(list.pay_status)){//交易关闭
				my_myorder_ll_pulltorefreshScrollview_lv_status.setText("交易关闭");
				my_myorder_ll_pulltorefreshScrollview_lv_order_delete.setVisibility(View.VISIBLE);
			
			}else if("10".equals(list.pay_status)){
				my_myorder_ll_pulltorefreshScrollview_lv_status.setText("等待确认");
				
			}
			
			// Size parameters are appended to route_cover with '&'. The image loader, display
			// options and first-display listener all come from the application instance.
			MyApplication
					.getInstance()
					.imageLoader
					.displayImage(list.route_cover+"&w=300&h=210",
							my_myorder_ll_pulltorefreshScrollview_lv_image,
							MyApplication.getInstance().options,
							MyApplication.getInstance().animateFirstListener);
			my_myorder_ll_pulltorefreshScrollview_lv_title
					.setText(list.route_title);
			// If transferFormat2 throws on an unparsable time, the row is still built, and this
			// field keeps whatever text it already had.
			try {
				my_myorder_ll_pulltorefreshScrollview_lv_orderTime.setText(TimeTool.transferFormat2(list.order_pubtime));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Shows the quantity followed by "人" and the total prefixed with "￥", each exactly as
			// it is stored on the Order.
			my_myorder_ll_pulltorefreshScrollview_lv_apply_number
					.setText(list.order_quantity + "人");
			my_myorder_ll_pulltorefreshScrollview_lv_order_total.setText("￥"
					+ list.total_amount);

			// 设置点击事件------取消订单
			my_myorder_ll_pulltorefreshScrollview_lv_order_cancel
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Asks for confirmation. The right button cancels the order on the
							// server; the left button only closes the dialog.
							MyDialog dialog = new MyDialog(
									MyOrderActivity.this,
									R.style.add_dialog,
									false,
									"取消订单",
									"确定要去取消您的订单吗？",
									"",
									"",
									new MyDialog.DialogClickListener() {

										@Override
										public void onRightBtnClick(Dialog dialog) {
											// The confirmation dialog is closed before the shared
											// static progress dialog opens. Every callback path
											// below dismisses that progress dialog.
											dialog.dismiss();
											DialogUtils.progressDialog(ct);
											RequestParams params = new RequestParams();
											params.addBodyParameter("order_id",
													list.order_id);
											params.addBodyParameter(
													"token_id",
													MyApplication
															.getInstance()
															.getLogin().access_token.token_id);
											params.addBodyParameter(
													"token",
													MyApplication
															.getInstance()
															.getLogin().access_token.token);

											// PUT request with order_id plus the session token_id
											// and token as body parameters.
											LZQHttpUtils
													.loadData(
															MyOrderActivity.this,
															HttpMethod.PUT,
															"https://api.roadtrip.example//orders",
															params,
															new RequestCallBack<String>() {

																@Override
																public void onSuccess(
																		ResponseInfo<String> responseInfo) {
																	StatusItem statusItem = GsonUtils
																			.jsonTobean(
																					responseInfo.result,
																					StatusItem.class);
																	// Status 1 means cancelled and 0 means already
																	// cancelled; both remove the captured Order from
																	// arrayList. Removal is by the object, not by
																	// position, so it still works if rows were removed
																	// since this row was bound. Status -1 keeps the row.
																	if (statusItem.status == 1) {
																		Toast.makeText(
																				ct,
																				"订单取消成功",
																				Toast.LENGTH_SHORT)
																				.show();
																		// 进行删除操作
																		arrayList
																				.remove(list);
																		adapter.notifyDataSetChanged();
																	} else if (statusItem.status == 0) {
																		Toast.makeText(ct,
																				"订单已取消",
																				Toast.LENGTH_SHORT)
																				.show();
																		// 进行删除操作
																		arrayList
																				.remove(list);
																		adapter.notifyDataSetChanged();
																	} else if (statusItem.status == -1) {
																		Toast.makeText(ct,
																				"取消订单失败,订单号问题",
																				Toast.LENGTH_SHORT)
																				.show();
																	}
																	// Runs for every status. Status values other than 1,
																	// 0 and -1 show no message.
																	DialogUtils.progressDialog
																			.dismiss();
																}

																@Override
																public void onFailure(
																		HttpException error,
																		String msg) {
																	// On a network failure the toast appends the message
																	// from the HTTP library.
																	Toast.makeText(
																			ct,
																			"获取数据失败"
																					+ msg,
																			Toast.LENGTH_SHORT)
																			.show();
																	DialogUtils.progressDialog
																			.dismiss();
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
					});

			my_myorder_ll_pulltorefreshScrollview_lv_order_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Delete follows the same flow as cancel, but with a POST to the delete
					// endpoint. Status 1 or 0 removes the row, and -1 keeps it.
					MyDialog dialog = new MyDialog(ct,R.style.add_dialog,false, "删除订单","确定要去删除您的订单吗？","", "",
							new MyDialog.DialogClickListener() {
						@Override
						public void onRightBtnClick(Dialog dialog) {
							dialog.dismiss();
							DialogUtils.progressDialog(ct);
							RequestParams params = new RequestParams();
							params.addBodyParameter("order_id",list.order_id);
							params.addBodyParameter("token_id",MyApplication.getInstance().getLogin().access_token.token_id);
							params.addBodyParameter("token",MyApplication.getInstance().getLogin().access_token.token);
							LZQHttpUtils.loadData(MyOrderActivity.this,HttpMethod.POST,"https://api.roadtrip.example//orders/del_order",
									params,new RequestCallBack<String>() {
										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result,StatusItem.class);
											if (statusItem.status == 1) {
												Toast.makeText(ct,"订单删除成功",Toast.LENGTH_SHORT).show();
												arrayList.remove(list);
												adapter.notifyDataSetChanged();
											} else if (statusItem.status == 0) {
												Toast.makeText(ct,"订单已删除",Toast.LENGTH_SHORT).show();
												arrayList.remove(list);
												adapter.notifyDataSetChanged();
											} else if (statusItem.status == -1) {
												Toast.makeText(ct,"删除订单失败,订单号问题",Toast.LENGTH_SHORT).show();
											}
											DialogUtils.progressDialog.dismiss();
										}

										@Override
										public void onFailure(HttpException error,String msg) {
											Toast.makeText(ct,"获取数据失败" + msg,Toast.LENGTH_SHORT).show();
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
			});
			
			my_myorder_ll_pulltorefreshScrollview_lv_order_refund.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The left and right button labels are passed explicitly. The right button
					// sends the refund request for this row's order.
					MyDialog dialog = new MyDialog(ct,	R.style.add_dialog,	false, "退款","您确定要进行退款操作吗？", "取消","确定",	
							new MyDialog.DialogClickListener() {
						@Override
						public void onLeftBtnClick(Dialog dialog) {
							dialog.dismiss();
						}
						@Override
						public void onRightBtnClick(Dialog dialog) {
							dialog.dismiss();
							DialogUtils.progressDialog(ct);
							RequestParams params = new RequestParams();
							params.addBodyParameter("order_id",list.order_id);
							params.addBodyParameter("token_id",	MyApplication.getInstance().getLogin().access_token.token_id);
							params.addBodyParameter("token", MyApplication.getInstance().getLogin().access_token.token);
							LZQHttpUtils.loadData(MyOrderActivity.this, HttpMethod.POST,"https://api.roadtrip.example//pay_callback/refund", params,new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									// Logs the raw refund response before parsing it.
									LogUtils.d("response--" + responseInfo.result);
									Log.i("sss", responseInfo.result);
									StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result,StatusItem.class);
									// On status 1, pay_status is set to "-2" so that later binds
									// match the view changes made here directly, without a
									// notifyDataSetChanged. Other statuses only dismiss the
									// progress dialog.
									if(statusItem.status==1){
										Toast.makeText(ct, "退款申请已经提交，请耐心等待！", Toast.LENGTH_SHORT).show();
										list.pay_status = "-2";
										my_myorder_ll_pulltorefreshScrollview_lv_order_refund.setVisibility(View.GONE);
										my_myorder_ll_pulltorefreshScrollview_lv_order_confirm_pay.setVisibility(View.VISIBLE);
										my_myorder_ll_pulltorefreshScrollview_lv_status.setText("等待退款确认");
										
									}
									
									DialogUtils.progressDialog.dismiss();
								}
								@Override
								public void onFailure(HttpException error,	String msg) {
									Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT).show();
									DialogUtils.progressDialog.dismiss();
								}
							});
						}
					});
					dialog.show();
				}
			});
			//点击评论
			my_myorder_ll_pulltorefreshScrollview_lv_order_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			
			// Opens the comment screen for this row's route. It passes "class", the route_title as
			// "title" and fk_rid as "id".
			my_myorder_ll_pulltorefreshScrollview_lv_order_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(MyOrderActivity.this,MyComment_detail_Activity.class);
					intent.putExtra("class", "MyOrderActivity");
					intent.putExtra("title", list.route_title);
					intent.putExtra("id", list.fk_rid);
					MyOrderActivity.this.startActivity(intent);
					
				}
			});

			// 选择支付方式
			my_myorder_ll_pulltorefreshScrollview_lv_order_pay
					.setOnClickListener(new View.OnClickListener() {
						// Opens the payment-channel chooser as a full-width dialog anchored to the
						// bottom of the screen.
						@Override
						public void onClick(View v) {
							/****
							 * 支付选择对话框
							 */
							final AlertDialog setHeadDialog = new AlertDialog.Builder(
									MyOrderActivity.this).create();
							// show() is called before the window content is replaced. AlertDialog
							// builds its own layout when first shown, and that layout would
							// overwrite a view set earlier.
							setHeadDialog.show();
							View mDialogView = View.inflate(
									MyOrderActivity.this,
									R.layout.pay, null);
							Window window = setHeadDialog
									.getWindow();
							window.setContentView(mDialogView);
							window.setGravity(Gravity.BOTTOM);
							window.setWindowAnimations(R.style.mystyle); // 添加动画
							WindowManager windowManager = MyOrderActivity.this
									.getWindowManager();
							Display display = windowManager
									.getDefaultDisplay();
							WindowManager.LayoutParams lp = setHeadDialog
									.getWindow().getAttributes();
							// Setting the width to the display width makes the bottom dialog span
							// the whole screen.
							lp.width = display.getWidth();
							setHeadDialog.getWindow().setAttributes(lp);

							mDialogView.findViewById(R.id.pay_alipay)
									.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// The order number, order id and row position are
													// stored in activity fields before payment starts,
													// because paySuccess and onActivityResult read them
													// later. PaymentRequest receives the channel string
													// and the order number.
													order_no_pay = list.order_no; // 记录待支付的订单
													order_id_pay = list.order_id;
													pay_position=position;
													new PaymentTask()
															.execute(new PaymentRequest(
																	"alipay",
																	order_no_pay)); 
												}
											});
							// Same as the channel above, but with the channel string "wx".
							mDialogView.findViewById(R.id.pay_wechatpay)
						    .setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													order_no_pay =list.order_no;
													order_id_pay = list.order_id;
													pay_position=position;
													new PaymentTask()
															.execute(new PaymentRequest(
																	"wx",
																	order_no_pay));
												}
											});
							// Same again, with the channel string "upacp".
							mDialogView.findViewById(R.id.pay_unionpaycard)
							.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													order_no_pay =list.order_no;
													order_id_pay = list.order_id;
													pay_position=position;
													new PaymentTask()
															.execute(new PaymentRequest(
																	"upacp",
																	order_no_pay));
												}
											});
										
							// Only closes the chooser; no payment state is recorded.
							mDialogView.findViewById(R.id.pay_cancel)
									.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													setHeadDialog.dismiss();
												}
											});

						}
					});
			return convertView;
		}
	}
	/**
	 * 成功支付回传到本机后台
	 */
	public void paySuccess(){
		// Duration 0 equals Toast.LENGTH_SHORT. The row is marked "1" (booked) locally first, and
		// then the server is notified. pay_position must still be a valid index into arrayList at
		// this point.
		Toast.makeText(MyOrderActivity.this, "支付成功", 0).show();
		arrayList.get(pay_position).pay_status = "1";
		adapter.notifyDataSetChanged();
		DialogUtils.progressDialog(MyOrderActivity.this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token_id",MyApplication.getInstance().getLogin().access_token.token_id);
		params.addBodyParameter("token",MyApplication.getInstance().getLogin().access_token.token);
		params.addBodyParameter("order_id", order_id_pay);
		// Reports the same "9000" code that mHandler treats as a successful payment. The server's
		// reply is not examined; it only ends the progress dialog.
		params.addBodyParameter("pay_status","9000");
		LZQHttpUtils.loadData(MyOrderActivity.this, HttpMethod.POST,
				"https://api.roadtrip.example//pay_callback", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, 	String msg) {
						Toast.makeText(MyOrderActivity.this, "网络不给力呀！", 0).show();
						DialogUtils.progressDialog.dismiss();
					}
				});
	}

	/***
	 * 加载订单
	 */
	public void act_request_order(){
		// Fetches one page of route orders by appending page to url. The response is parsed once
		// to check its status, and processData parses it again. On status 1, page 1 replaces the
		// list and later pages append.
		LZQHttpUtils.loadData(MyOrderActivity.this,HttpMethod.GET,"https://api.roadtrip.example//orders?"+url+page,null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyOrderItem myOrderItem = GsonUtils.jsonTobean(responseInfo.result,	MyOrderItem.class);
				
				if(myOrderItem.status==1){
					if (page == 1) {
						processData(responseInfo.result, true);
					} else {
						processData(responseInfo.result, false);
					}
				}else if(myOrderItem.status==-9){
					// On a login timeout only the pull-down is completed. Other statuses besides 1
					// and -9 leave the indicators as they are.
					Toast.makeText(MyOrderActivity.this, "登录超时", Toast.LENGTH_SHORT).show();
					my_myorder_ll_pulltorefreshListview.setLastUpdatedLabel(CommonUtil.getStringDate());
					my_myorder_ll_pulltorefreshListview.onPullDownRefreshComplete();
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Undoes the increment from a failed scroll-load. For example, page 3 drops back
				// to 2, so the next attempt asks for page 3 again.
				if (page > 1) {
					page--;// 加载更多失败，页码退回
				}
				Toast.makeText(MyOrderActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
				my_myorder_ll_pulltorefreshListview.setLastUpdatedLabel(CommonUtil
						.getStringDate());
				// Both completions are called because the failed request could have come from
				// either a pull-down or a scroll-load.
				my_myorder_ll_pulltorefreshListview.onPullDownRefreshComplete();
				my_myorder_ll_pulltorefreshListview.onPullUpRefreshComplete();
			}
		});
	}
	/***
	 * 请求套票
	 */
	public void act_request_order_play(){
		// Same flow as act_request_order, for theme orders, using url_play, page_play and
		// processDataPlay.
		LZQHttpUtils.loadData(MyOrderActivity.this,HttpMethod.GET,"https://api.roadtrip.example//theme_orders?"+url_play+page_play,null,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyPlayOrder myOrderItem = GsonUtils.jsonTobean(responseInfo.result,	MyPlayOrder.class);
				
				if(myOrderItem.status==1){
					if (page_play == 1) {
						processDataPlay(responseInfo.result, true);
					} else {
						processDataPlay(responseInfo.result, false);
					}
				}else if(myOrderItem.status==-9){
					Toast.makeText(MyOrderActivity.this, "登录超时", Toast.LENGTH_SHORT).show();
					my_myorder_ll_pulltorefreshListview_play.setLastUpdatedLabel(CommonUtil.getStringDate());
					my_myorder_ll_pulltorefreshListview_play.onPullDownRefreshComplete();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if (page_play > 1) {
					page_play--;// 加载更多失败，页码退回
				}
				Toast.makeText(MyOrderActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
				my_myorder_ll_pulltorefreshListview_play.setLastUpdatedLabel(CommonUtil
						.getStringDate());
				my_myorder_ll_pulltorefreshListview_play.onPullDownRefreshComplete();
				my_myorder_ll_pulltorefreshListview_play.onPullUpRefreshComplete();
			}
		});
	}
	/**
	 * Message codes for mHandler. A pay message carries the raw result string in obj and the paid
	 * row's index in arg1.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	@SuppressLint("ShowToast")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				com.garranix.alipay.Result resultObj = new com.garranix.alipay.Result((String) msg.obj);
				// pay_position is taken from the message, so paySuccess marks the row whose
				// payment produced this result.
				pay_position=msg.arg1;
				String resultStatus = resultObj.resultStatus;
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// Success is handled here exactly as in onActivityResult, through paySuccess.
					paySuccess();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MyOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(MyOrderActivity.this, "支付失败", 0).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Shows msg.obj as the check result.
				Toast.makeText(MyOrderActivity.this, "检查结果为：" + msg.obj, 0)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};


	
	
	/**
	 * 玩乐订单适配器
	 *
	 */
	public class MyOrder_Play_Adapter extends LZQBaseAdapter<OrderItem, ListView> {

		/**
		 * Builds theme-order rows. These rows have no action buttons.
		 */
		public MyOrder_Play_Adapter(Context ct, List<OrderItem> list) {
			super(ct, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=View.inflate(ct, R.layout.my_order_listview_item2, null);
			}
			// Every field is set again on each bind, so a recycled convertView never keeps another
			// row's text.
			OrderItem  item=lists.get(position);
			ImageView order_cover=(ImageView)convertView.findViewById(R.id.order_play_cover);
			TextView order_date=(TextView)convertView.findViewById(R.id.order_play_date);
			TextView order_status=(TextView)convertView.findViewById(R.id.order_play_status);
			TextView order_name=(TextView)convertView.findViewById(R.id.order_play_name);
			TextView order_address=(TextView)convertView.findViewById(R.id.order_play_address);
			TextView order_price=(TextView)convertView.findViewById(R.id.order_play_price);
			// Requires orders_snapshot to be non-null. The cover URL gets the same size parameters
			// as the route rows.
			MyApplication.getInstance().imageLoader.displayImage(item.orders_snapshot.theme_cover+"&w=300&h=210", order_cover,		MyApplication.getInstance().options,	MyApplication.getInstance().animateFirstListener	);
			
			// The publish time is shown exactly as received, with no formatting, unlike the route
			// rows.
			order_date.setText(item.orders_pubtime);
			order_name.setText(item.orders_snapshot.theme_title);
			order_address.setText(item.orders_snapshot.theme_address);
			order_price.setText("¥"+item.orders_actual_price);
			// Common.getThemeStatus maps orders_status to the displayed status text.
			order_status.setText(Common.getThemeStatus(item.orders_status));
			return convertView;
		}

	}
}
