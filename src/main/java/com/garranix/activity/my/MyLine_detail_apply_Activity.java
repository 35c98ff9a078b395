/*
 * Shows a paged list of sign-ups for one route, one row per sign-up, with its travellers listed
 * under each row. The first page comes as a JSON string in the launching Intent and goes through
 * processData, which also loads the group list and picks the group flagged recent. Later pages
 * come from act_request_list, and its success path hands the body to processDataGroup, which
 * changes only the sign-up list. Pull-to-refresh and choosing a group reset page to 1, while
 * load-more raises it. The adapter is built over arrayList, and both processing methods change
 * that list in place before notifying it.
 */
package com.garranix.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.activity.leader.Leader_chart_Activity;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.RoundImageView;
import com.garranix.domain.MyLine_detail_apply_Item;
import com.garranix.domain.MyOrder_detail_Item;
import com.garranix.third.view.pullrefreshview.PullRefreshScrollView;
import com.garranix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens for clicks on the back image and on the group selector in the top bar, both wired
 * up in onCreate.
 */
public class MyLine_detail_apply_Activity extends Activity implements View.OnClickListener {

	/**
	 * Route id taken from the Intent; sent as route_id on every request and passed on to the chat
	 * screen as come_in_type.
	 */
	private String rid;
	private PullRefreshScrollView my_myline_detail_apply_pulltorefreshScrollView;
	private View view;
	private ListViewForScrollView my_myline_ll_pulltorefreshScrollview_lv;
	/**
	 * Makes sure the list layout is attached to the pull-refresh container only once, on the first
	 * successful parse.
	 */
	private boolean isFirstLoadView = true;
	private MyLine_detail_apply_Adapter adapter;
	private MyApplication application;
	private TextView top_title;
	/**
	 * Sign-up rows shown by the adapter; cleared only when page 1 is loaded, otherwise new pages
	 * are appended.
	 */
	private List<MyLine_detail_apply_Item.MyLine_detail_apply> arrayList = new ArrayList<>();
	/**
	 * Groups from the last processData call; processDataGroup never changes them.
	 */
	private List<MyLine_detail_apply_Item.GroupList> array_group = new ArrayList<>();
	/**
	 * Page number starting at 1; raised before a load-more request and lowered again if that
	 * request fails.
	 */
	private int page = 1;
	/**
	 * Dialog labels at the same indices as array_group, rebuilt each time processData succeeds.
	 */
	private String group_name[];
	/**
	 * Choice made in the open dialog, applied only when the positive button is pressed.
	 */
	private int my_index;
	private String group_name1 = "";
	/**
	 * Id of the current group, sent as the group_id query parameter; stays empty until a group
	 * with recent == 1 is seen or one is chosen.
	 */
	private String group_id = "";
	/**
	 * Index of the current group in array_group, used as the dialog's preselected item.
	 */
	private int group_name_index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features can't be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_line_detail_apply);
		application = (MyApplication) getApplication();
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		top_title = (TextView) findViewById(R.id.top_title);
		TextView top_select_group = (TextView) findViewById(R.id.top_select_group);
		top_select_group.setVisibility(View.VISIBLE);
		top_select_group.setOnClickListener(this);
		top_image.setOnClickListener(this);
		top_title.setText("报名详情");
		Intent intent = getIntent();
		String result = intent.getStringExtra("result");
		rid = intent.getStringExtra("rid");
		my_myline_detail_apply_pulltorefreshScrollView = (PullRefreshScrollView) findViewById(R.id.my_myline_detail_apply_pulltorefreshScrollView);
		// Inflated without a parent; processData attaches it to the scroll container after the
		// first successful parse.
		view = View.inflate(this, R.layout.my_line_listview, null);
		my_myline_ll_pulltorefreshScrollview_lv = (ListViewForScrollView) view.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_lv);
		// Initial load with isRefresh false, which appends to the still-empty list.
		processData(result, false);
		init();

	}

	private void init() {
		my_myline_detail_apply_pulltorefreshScrollView.setPullRefreshListener(new PullRefreshScrollView.PullRefreshListener() {

			@Override
			public void onRefresh() {
				Toast.makeText(MyLine_detail_apply_Activity.this, "下拉刷新", Toast.LENGTH_SHORT).show();
				// Resetting to 1 makes the success callback pass isRefresh true, so the list is
				// replaced rather than extended.
				page = 1;
				act_request_list();
			}

			@Override
			public void onLoadMore() {
				Toast.makeText(MyLine_detail_apply_Activity.this, "加载更多", Toast.LENGTH_SHORT).show();
				// Raised before the request so the URL asks for the next page; onFailure undoes
				// this.
				page++;
				act_request_list();
			}
		});

	}

	/**
	 * Parses the JSON and, only when status is 1 and data is non-null, updates rows, groups, title
	 * and pager state; otherwise nothing changes. Groups are replaced on every call, even when
	 * rows are appended.
	 */
	private void processData(String result, boolean isRefresh) {
		MyLine_detail_apply_Item item = GsonUtils.jsonTobean(result, MyLine_detail_apply_Item.class);

		if (item.status == 1 && item.data != null) {
			if (isRefresh) {
				arrayList.clear();
				arrayList.addAll(item.data);
				array_group.clear();
				array_group.addAll(item.group_list);
			} else {
				arrayList.addAll(item.data);
				array_group.clear();
				array_group.addAll(item.group_list);
			}
			// Each time a group has recent == 1, it becomes the current one, so with several
			// flagged the last wins. With none flagged, group_name1, group_id and group_name_index
			// keep their earlier values.
			group_name = new String[array_group.size()];
			for (int i = 0; i < array_group.size(); i++) {
				com.garranix.domain.MyLine_detail_apply_Item.GroupList group = array_group.get(i);
				group_name[i] = group.group_go_time;
				if (group.recent == 1) {
					group_name1 = group.group_go_time;
					group_id = group.group_id;
					group_name_index = i;
				}
			}
			top_title.setText("当前团期" + group_name1);
			if (adapter == null) {
				adapter = new MyLine_detail_apply_Adapter(this, arrayList);
				my_myline_ll_pulltorefreshScrollview_lv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			if (isFirstLoadView) {
				my_myline_detail_apply_pulltorefreshScrollView.setView(view);
				isFirstLoadView = false;
			}
			// Pages hold up to 10 rows. A page of 7 turns load-more off, while a full page of 10
			// leaves it on even if the next page turns out empty.
			if (item.data.size() < 10) {
				my_myline_detail_apply_pulltorefreshScrollView.setCanLoadMore(false);
			} else {
				my_myline_detail_apply_pulltorefreshScrollView.setCanLoadMore(true);
			}
			my_myline_detail_apply_pulltorefreshScrollView.setCanRefresh(true);
			// Both completion calls run because it isn't known here whether a refresh or a
			// load-more started this update.
			my_myline_detail_apply_pulltorefreshScrollView.onLoadMoreComplete();
			my_myline_detail_apply_pulltorefreshScrollView.onRefreshComplete(CommonUtil.getStringDate());
		}

	}

	/**
	 * Inner class so that getView can read rid and call the activity's startActivityForResult.
	 */
	public class MyLine_detail_apply_Adapter extends LZQBaseAdapter<MyLine_detail_apply_Item.MyLine_detail_apply, ListView> {

		public MyLine_detail_apply_Adapter(Context ct, List<MyLine_detail_apply_Item.MyLine_detail_apply> arrayList) {
			super(ct, arrayList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles convertView, but looks up its child views again on every call.
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.my_line_detail_apply_listview_item, null);
			}
			RoundImageView my_myline_detail_apply_pulltorefreshScrollView_lv_image = (RoundImageView) convertView.findViewById(R.id.my_myline_detail_apply_pulltorefreshScrollView_lv_image);
			TextView my_myline_detail_apply_pulltorefreshScrollView_lv_name = (TextView) convertView.findViewById(R.id.my_myline_detail_apply_pulltorefreshScrollView_lv_name);
			TextView my_myline_detail_apply_pulltorefreshScrollView_lv_number = (TextView) convertView.findViewById(R.id.my_myline_detail_apply_pulltorefreshScrollView_lv_number);
			ImageView my_myline_detail_apply_pulltorefreshScrollView_lv_talk = (ImageView) convertView.findViewById(R.id.my_myline_detail_apply_pulltorefreshScrollView_lv_talk);
			TextView my_myline_detail_apply_pulltorefreshScrollView_lv_tatus = (TextView) convertView.findViewById(R.id.my_myline_detail_apply_pulltorefreshScrollView_lv_tatus);
			LinearLayout my_myline_detail_apply_pulltorefreshScrollView_lv_lv = (LinearLayout) convertView.findViewById(R.id.my_myline_detail_apply_pulltorefreshScrollView_lv_lv);
			final MyLine_detail_apply_Item.MyLine_detail_apply list = lists.get(position);
			// Avatars containing "http:" are loaded as given; other values get width and height
			// parameters of 160 appended.
			if(list.avator.contains("http:")){
				MyApplication.getInstance().imageLoader.displayImage(list.avator, my_myline_detail_apply_pulltorefreshScrollView_lv_image, MyApplication.getInstance().options, new AnimateFirstDisplayListener());
			}else{
			MyApplication.getInstance().imageLoader.displayImage(list.avator + "&w=160&h=160", my_myline_detail_apply_pulltorefreshScrollView_lv_image, MyApplication.getInstance().options,
					new AnimateFirstDisplayListener());}
			my_myline_detail_apply_pulltorefreshScrollView_lv_name.setText(list.nickname);
			// Maps the pay_status codes -1, 0, 1, 2 and 3 to status labels; any other value sets
			// no text.
			if ("-1".equals(list.pay_status)) {
				my_myline_detail_apply_pulltorefreshScrollView_lv_tatus.setText("支付失败");
			} else if ("0".equals(list.pay_status)) {
				my_myline_detail_apply_pulltorefreshScrollView_lv_tatus.setText("待付款");
			} else if ("1".equals(list.pay_status)) {
				my_myline_detail_apply_pulltorefreshScrollView_lv_tatus.setText("已预定");
			} else if ("2".equals(list.pay_status)) {
				my_myline_detail_apply_pulltorefreshScrollView_lv_tatus.setText("已发货");
			} else if ("3".equals(list.pay_status)) {
				my_myline_detail_apply_pulltorefreshScrollView_lv_tatus.setText("已结清");
			}
			// Number of travellers on this sign-up; it drives both the count label and the sub-row
			// loop below.
			final int number = list.snap_apls.size();
			my_myline_detail_apply_pulltorefreshScrollView_lv_number.setText(number + "");
			// Opens the chat screen for this row's user, passing nickname, uid, avatar and the
			// route id.
			my_myline_detail_apply_pulltorefreshScrollView_lv_talk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ct, Leader_chart_Activity.class);
					intent.putExtra("name", list.nickname);
					intent.putExtra("id", list.uid);
					intent.putExtra("sender_avator", list.avator);
					intent.putExtra("come_in_type", rid);
					startActivityForResult(intent, 1);
				}
			});
			// A recycled row still holds the previous row's traveller views, so they are cleared
			// before new ones are added.
			my_myline_detail_apply_pulltorefreshScrollView_lv_lv.removeAllViews();
			if (number != 0) {
				for (int x = 0; x < number; x++) {
					View view = View.inflate(ct, R.layout.my_line_detail_apply_listview_item_item, null);
					TextView line_detail_order_pay_listview_name = (TextView) view.findViewById(R.id.line_detail_order_pay_listview_name);
					TextView line_detail_order_pay_listview_name2 = (TextView) view.findViewById(R.id.line_detail_order_pay_listview_name2);
					TextView line_detail_order_pay_listview_tel_number = (TextView) view.findViewById(R.id.line_detail_order_pay_listview_tel_number);
					TextView line_detail_order_pay_listview_id_type = (TextView) view.findViewById(R.id.line_detail_order_pay_listview_id_type);
					TextView line_detail_order_pay_listview_id_number = (TextView) view.findViewById(R.id.line_detail_order_pay_listview_id_number);
					TextView line_detail_order_pay_listview_car_type = (TextView) view.findViewById(R.id.line_detail_order_pay_listview_car_type);
					// The car-type view is hidden, so the is_pooling label set below is never
					// visible.
					line_detail_order_pay_listview_car_type.setVisibility(View.GONE);
					View line_detail_order_pay_listview_divider = view.findViewById(R.id.line_detail_order_pay_listview_divider);
					MyOrder_detail_Item.Snap_apls snap = list.snap_apls.get(x);
					line_detail_order_pay_listview_name.setText(snap.name);
					// An is_kid of 0 selects one label and 1 the other; other values leave the
					// name2 view with its layout default.
					if ("0".equals(snap.is_kid)) {
						line_detail_order_pay_listview_name2.setText("儿童");
					} else if ("1".equals(snap.is_kid)) {
						line_detail_order_pay_listview_name2.setText("成人");
					}
					if ("0".equals(snap.is_pooling)) {
						line_detail_order_pay_listview_car_type.setText("自备车辆");
					} else if ("1".equals(snap.is_pooling)) {
						line_detail_order_pay_listview_car_type.setText("拼车");
					}
					line_detail_order_pay_listview_tel_number.setText(snap.mobile);
					// The document-type label is the same fixed text for every traveller.
					line_detail_order_pay_listview_id_type.setText("身份证");
					line_detail_order_pay_listview_id_number.setText(snap.card_no);
					my_myline_detail_apply_pulltorefreshScrollView_lv_lv.addView(view);
					// Hides the divider under the last traveller only; with 3 travellers this
					// happens when x is 2.
					if (number == x + 1) {
						line_detail_order_pay_listview_divider.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back arrow closes the screen.
		case R.id.top_image:
			finish();
			break;
		case R.id.top_select_group:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("请选择团期");
			// start from the preselected group so confirming without a new choice keeps it
			my_index = group_name_index;
			// Uses group_name from the last processData call, so the list matches array_group
			// index for index.
			builder.setSingleChoiceItems(group_name, group_name_index, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					my_index = which;
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no groups, array_group.get would throw, so confirming does nothing.
					if (array_group.isEmpty()) {
						return;// 没有团期可选
					}
					MyLine_detail_apply_Item.GroupList group_temp = array_group.get(my_index);
					group_id = group_temp.group_id;
					group_name1 = group_temp.group_go_time;
					top_title.setText("当前团期" + group_name1);
					group_name_index = my_index;
					// A changed group starts from page 1, which replaces the list with that
					// group's sign-ups.
					page = 1;
					act_request_list();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page name is the class's simple name, cut after the last dot; onPageEnd in onPause must
		// use the same name to close the page session.
		MobclickAgent.onPageStart("我的路线中的报名详情页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length())); //统计页面
        MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的路线中的报名详情页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length())); //统计页面
        MobclickAgent.onPause(this);
	}
	/**
	 * Sends a GET carrying the route id, the login token pair, page and group_id. The response is
	 * parsed here for its status and parsed again by processDataGroup.
	 */
	private void act_request_list() {
		LZQHttpUtils.loadData(this, HttpRequest.HttpMethod.GET, "https://api.travel-app.example//routes/sign_up/?route_id=" + rid + "&token_id=" + application.getLogin().access_token.token_id + "&token=" + application.getLogin().access_token.token + "&page=" + page + "&group_id=" + group_id, null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("response--" + responseInfo.result);
				MyLine_detail_apply_Item item = GsonUtils.jsonTobean(responseInfo.result, MyLine_detail_apply_Item.class);
				// Status -9 shows a login-timeout toast and ends only the refresh indicator. Any
				// status other than 1 or -9 is ignored.
				if (item.status == 1) {
					// only the first page replaces the list, later pages are appended
					processDataGroup(responseInfo.result, page == 1);
				} else if (item.status == -9) {
					Toast.makeText(MyLine_detail_apply_Activity.this, "登录超时", Toast.LENGTH_SHORT).show();
					my_myline_detail_apply_pulltorefreshScrollView.onRefreshComplete(CommonUtil.getStringDate());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Rolls back the page++ done by load-more so the next attempt asks for the same
				// page again; page 1 is left as it is.
				if (page > 1) {
					page--;// 加载更多失败，页码退回
				}
				Toast.makeText(MyLine_detail_apply_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
				my_myline_detail_apply_pulltorefreshScrollView.onRefreshComplete(CommonUtil.getStringDate());
				my_myline_detail_apply_pulltorefreshScrollView.onLoadMoreComplete();
			}
		});

	}

	/**
	 * Same row, adapter and pager handling as processData, but group list, group_name and the
	 * title are left unchanged. This keeps the user's chosen group in place after a reload.
	 */
	private void processDataGroup(String result, boolean isRefresh) {
		MyLine_detail_apply_Item item = GsonUtils.jsonTobean(result, MyLine_detail_apply_Item.class);
		if (item.status != 1 || item.data == null) {
			return;
		}
		if (isRefresh) {
			arrayList.clear();
			arrayList.addAll(item.data);
		} else {
			arrayList.addAll(item.data);
		}

		if (adapter == null) {
			adapter = new MyLine_detail_apply_Adapter(this, arrayList);
			my_myline_ll_pulltorefreshScrollview_lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (isFirstLoadView) {
			my_myline_detail_apply_pulltorefreshScrollView.setView(view);
			isFirstLoadView = false;
		}
		// The same 10-row rule as processData decides whether another page may be requested.
		if (item.data.size() < 10) {
			my_myline_detail_apply_pulltorefreshScrollView.setCanLoadMore(false);
		} else {
			my_myline_detail_apply_pulltorefreshScrollView.setCanLoadMore(true);
		}
		my_myline_detail_apply_pulltorefreshScrollView.setCanRefresh(true);
		my_myline_detail_apply_pulltorefreshScrollView.onLoadMoreComplete();
		my_myline_detail_apply_pulltorefreshScrollView.onRefreshComplete(CommonUtil.getStringDate());
	}
}
