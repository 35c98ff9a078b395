/*
 * Shows the logged-in user's saved passengers in a paged pull-to-refresh list and lets the user
 * tick them against the number of adults and children passed in the intent. getCategoryData
 * requests one page, and processData either replaces or extends the shared list, then creates or
 * refreshes the adapter. It also chooses between the list and the empty view and records whether
 * more pages remain. Ticking a row changes the remaining counts, and the OK button shows only when
 * both reach zero. OK returns the whole list with each item's check flag, while adding or editing
 * a passenger reloads from page one.
 */
package com.garranix.activity.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.NetUtils;
import com.garranix.domain.Commonly_used_passenger_Item;
import com.garranix.domain.Line_detail_order_passenger_item;
import com.garranix.domain.LoginItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认常用游客列表Activity
 */
public class Line_detail_order_commonly_used_passenger_Activity extends
		Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * This same list instance is handed to the adapter, so any clear or addAll must be followed by
	 * notifyDataSetChanged. Each item's check field records whether the user ticked it.
	 */
	private ArrayList<Line_detail_order_passenger_item> lists = new ArrayList<Line_detail_order_passenger_item>();
	private TextView line_detail_order_passenger_no;
	private TextView line_detail_order_passenger_ok;

	private MyApplication application;
	/**
	 * Pages are numbered from 1. The counter goes back to 1 on pull-down and after an edit result,
	 * and it grows by one before each pull-up request.
	 */
	private int page = 1;
	private PullToRefreshListView my_passenger_ll_pulltorefreshScrollview;
	private LinearLayout my_passenger_ll_no_result;
	private boolean isFirstLoad = true;
	private Line_detail_order_commonly_used_passenger_litem_Adapter adapter;
	/**
	 * These count the adults and children still to be picked. They start from the intent extras,
	 * drop by one on each tick of that age group and rise on each untick, so over-selecting makes
	 * them negative.
	 */
	private int need_normal;
	private int need_children;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_detail_order_commonly_used_passenger);
		Intent intent = getIntent();
		// 成人数，儿童数
		need_normal = intent.getIntExtra("need_normal", 0);
		need_children = intent.getIntExtra("need_children", 0);
		// The counts are read before initView because it writes them into the prompt. initView
		// also has to run before loading, since the callbacks use the views it looks up.
		initView();
		// The progress dialog opened here is dismissed in both the success and the failure
		// callback.
		DialogUtils.progressDialog(this);
		getCategoryData(true);
		initData();
	}

	private void initData() {
		my_passenger_ll_pulltorefreshScrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// When offline, the refresh is completed at once so the pull indicator
						// does not stay open, and page is not reset.
						if (NetUtils.isConnected(Line_detail_order_commonly_used_passenger_Activity.this)) {
							page = 1;
							getCategoryData(true);
						} else {
							Toast.makeText(
									Line_detail_order_commonly_used_passenger_Activity.this,
									"网络不给力呀！", Toast.LENGTH_SHORT).show();
							my_passenger_ll_pulltorefreshScrollview
									.setLastUpdatedLabel(CommonUtil
											.getStringDate());
							my_passenger_ll_pulltorefreshScrollview
									.onPullDownRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// page is only incremented when there is a connection, so a pull-up while
						// offline does not skip a page.
						if (NetUtils.isConnected(Line_detail_order_commonly_used_passenger_Activity.this)) {
							page++;
							getCategoryData(false);
						} else {
							Toast.makeText(
									Line_detail_order_commonly_used_passenger_Activity.this,
									"网络不给力呀！", Toast.LENGTH_SHORT).show();
							my_passenger_ll_pulltorefreshScrollview
									.onPullUpRefreshComplete();
						}
					}
				});
	}

	private void initView() {
		ImageView top_add = (ImageView) findViewById(R.id.top_add);
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("常用游客信息");
		top_add.setVisibility(View.VISIBLE);
		line_detail_order_passenger_no=(TextView) findViewById(R.id.line_detail_order_passenger_no);
		// 编辑成人和儿童数量
		line_detail_order_passenger_no.setText("请添加 "+need_normal+" 名成人 "+need_children+" 名儿童");
		line_detail_order_passenger_ok=(TextView) findViewById(R.id.line_detail_order_passenger_ok);
		my_passenger_ll_pulltorefreshScrollview = (PullToRefreshListView) findViewById(R.id.my_passenger_ll_pulltorefreshScrollview);
		my_passenger_ll_no_result = (LinearLayout) findViewById(R.id.my_passenger_ll_no_result);

		top_add.setOnClickListener(this);
		top_image.setOnClickListener(this);
		line_detail_order_passenger_ok.setOnClickListener(this);
		
		ListView listView = my_passenger_ll_pulltorefreshScrollview
				.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setHorizontalScrollBarEnabled(false);
		my_passenger_ll_pulltorefreshScrollview.setPullLoadEnabled(false);
		my_passenger_ll_pulltorefreshScrollview.setScrollLoadEnabled(true);

	}

	private void getCategoryData(final boolean refresh) {
		// A logged-in user is required, because login and its access_token are dereferenced
		// without any check.
		application = (MyApplication) getApplication();
		LoginItem.Login login = application.getLogin();
		// This is a GET with the page number and both token parts in the query. The refresh flag
		// is passed on untouched so processData knows whether to replace or append.
		LZQHttpUtils.loadData(
				Line_detail_order_commonly_used_passenger_Activity.this,
				HttpRequest.HttpMethod.GET, "https://api.app.example//users/apls?page=" + page
						+ "&token_id=" + login.access_token.token_id + "&token="
						+ login.access_token.token, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(responseInfo.result, refresh);
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(
								Line_detail_order_commonly_used_passenger_Activity.this,
								"网络不给力呀！", Toast.LENGTH_SHORT).show();
						my_passenger_ll_pulltorefreshScrollview
								.setLastUpdatedLabel(CommonUtil.getStringDate());
						my_passenger_ll_pulltorefreshScrollview
								.onPullDownRefreshComplete();
						my_passenger_ll_pulltorefreshScrollview
								.onPullUpRefreshComplete();
						DialogUtils.progressDialog.dismiss();
					}
				});
	}

	/**
	 * Only status 1 is acted on, and any other status leaves the list and views as they were. With
	 * status 1, a total of 0 shows the empty view and hides the list. Otherwise, a refresh clears
	 * the list before adding the page, and a load-more appends the page to it.
	 */
	protected void processData(String result, boolean refresh) {
		Commonly_used_passenger_Item commonly_used_passenger_Item = GsonUtils
				.jsonTobean(result, Commonly_used_passenger_Item.class);
		if (commonly_used_passenger_Item.status == 1) {
			if (commonly_used_passenger_Item.total != 0) {
				// 获取成功，成功返回服务器结果，需要进行展示
				if (refresh) {
					lists.clear();
					lists.addAll(commonly_used_passenger_Item.data);
				} else {
					lists.addAll(commonly_used_passenger_Item.data);
				}

				// The adapter is created once, around the shared list. Later loads only notify it,
				// because the list instance never changes.
				if (adapter == null) {
					adapter = new Line_detail_order_commonly_used_passenger_litem_Adapter(
							Line_detail_order_commonly_used_passenger_Activity.this,
							lists);
					ListView listView = my_passenger_ll_pulltorefreshScrollview
							.getRefreshableView();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				my_passenger_ll_no_result.setVisibility(View.GONE);
				ListView listView = my_passenger_ll_pulltorefreshScrollview
						.getRefreshableView();
				listView.setOnItemClickListener(this);
				my_passenger_ll_pulltorefreshScrollview
						.setVisibility(View.VISIBLE);
				my_passenger_ll_pulltorefreshScrollview
						.setLastUpdatedLabel(CommonUtil.getStringDate());
				my_passenger_ll_pulltorefreshScrollview
						.onPullDownRefreshComplete();
				my_passenger_ll_pulltorefreshScrollview
						.onPullUpRefreshComplete();

				// 设置是否还有更多数据
				if (lists.size() < commonly_used_passenger_Item.total) {
					my_passenger_ll_pulltorefreshScrollview
							.setHasMoreData(true);
				} else {
					my_passenger_ll_pulltorefreshScrollview
							.setHasMoreData(false);
				}
			} else {
				my_passenger_ll_no_result.setVisibility(View.VISIBLE);
				my_passenger_ll_pulltorefreshScrollview.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.top_image:
			finish();
			break;
		// 新增公共游客信息
		case R.id.top_add:
			Intent intent2 = new Intent(this,
					Line_detail_order_commonly_used_passenger_edit_Activity.class);
			// Request code 1 is not checked later, because onActivityResult switches on the result
			// code alone.
			startActivityForResult(intent2, 1);
			break;
		// 选定常用游客
		case R.id.line_detail_order_passenger_ok:
			Intent intent = new Intent() ;
			if(lists==null){
				intent.putExtra("null", "null");
				setResult(RESULT_CANCELED, intent);
			}else{
				// Every loaded passenger is returned, ticked or not. The choice travels in each
				// item's check field, under result code 1.
				intent.putParcelableArrayListExtra("lists", lists);
				setResult(1, intent);
			}
			finish();
			break;
			
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count means holding the key down fires only once. Returning true
		// consumes the event, so the default back handling does not finish the activity a second
		// time.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent() ;
			intent.putExtra("null", "null");
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 1 and 2 both reload from page one behind a progress dialog. Any other code,
		// such as a cancel, leaves the list as it is.
		switch (resultCode) {
		case 1:
			page = 1;
			DialogUtils.progressDialog(this);
			getCategoryData(true);
			break;
		case 2:
			page = 1;
			DialogUtils.progressDialog(this);
			getCategoryData(true);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The edit screen gets the tapped passenger and its index, and it is started with request
		// code 2.
		Intent intent = new Intent(this,Line_detail_order_commonly_used_passenger_edit_Activity.class) ;
		intent.putExtra("passenger", lists.get(position));
		intent.putExtra("position", position);
		startActivityForResult(intent, 2);
	}
	
	// 常用游客列表的Adapter
		@SuppressWarnings("hiding")
		class Line_detail_order_commonly_used_passenger_litem_Adapter extends LZQBaseAdapter<Line_detail_order_passenger_item, ListView> {

			public Line_detail_order_commonly_used_passenger_litem_Adapter(Context ct,List<Line_detail_order_passenger_item> arrayList) {
				super(ct, arrayList);
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					convertView = View.inflate(ct, R.layout.line_detail_order_commonly_used_passenger_item, null);
				}
				
				final ImageView line_detail_order_passenger_check = (ImageView) convertView.findViewById(R.id.line_detail_order_passenger_check);
				TextView line_detail_order_passenger_name = (TextView) convertView.findViewById(R.id.line_detail_order_passenger_name);
				TextView line_detail_order_passenger_tel_number = (TextView) convertView.findViewById(R.id.line_detail_order_passenger_tel_number);
				TextView idType = (TextView) convertView.findViewById(R.id.line_detail_order_passenger_id_type);
				TextView line_detail_order_passenger_id_number = (TextView) convertView.findViewById(R.id.line_detail_order_passenger_id_number);
				ImageView detail = (ImageView) convertView.findViewById(R.id.line_detail_order_passenger_detail);
				TextView line_detail_order_passenger_name_type = (TextView) convertView.findViewById(R.id.line_detail_order_passenger_name_type);
				
				// Rows are recycled, so every widget is reset from this item on each bind, to
				// avoid showing a previous passenger's values.
				final Line_detail_order_passenger_item line_detail_order_passenger_item = lists.get(position);
				line_detail_order_passenger_name.setText(line_detail_order_passenger_item.apl_name);
				line_detail_order_passenger_tel_number.setText(line_detail_order_passenger_item.apl_phone);
				line_detail_order_passenger_id_number.setText(line_detail_order_passenger_item.apl_id_no);
				// Gender "0" maps to 女 and "1" to 男, while is_adult "0" maps to 儿童 and "1" to 成人.
				// Any other value leaves that part blank. For example, "1" and "0" give "男 儿童".
				String sex ="";
				if("0".equals(line_detail_order_passenger_item.apl_gender)){
					sex = "女";
				}else if("1".equals(line_detail_order_passenger_item.apl_gender)){
					sex = "男";
				}
				String age_group ="";
				if("0".equals(line_detail_order_passenger_item.is_adult)){
					age_group = "儿童";
				}else if("1".equals(line_detail_order_passenger_item.is_adult)){
					age_group = "成人";
				}
				line_detail_order_passenger_name_type.setText(sex+" "+age_group);
				
				// 复用的行按游客的选中状态显示
				line_detail_order_passenger_check.setImageResource(line_detail_order_passenger_item.check == 1 ? R.drawable.check : R.drawable.uncheck);
				// A fresh listener is attached on every bind, and its checkFlag starts from
				// item.check. The tick state therefore lives on the item and survives recycling
				// and scrolling.
				line_detail_order_passenger_check.setOnClickListener(new View.OnClickListener() {
					boolean checkFlag = line_detail_order_passenger_item.check == 1;
					@Override
					public void onClick(View v) {
						// Unticking gives the slot back to that age group. An item whose is_adult
						// is neither "0" nor "1" toggles without changing either count.
						if (checkFlag) {
							line_detail_order_passenger_check.setImageResource(R.drawable.uncheck);
							checkFlag = false;
							line_detail_order_passenger_item.check = 0;
							if("0".equals(line_detail_order_passenger_item.is_adult)){
								need_children = need_children +1;
				    		}else if("1".equals(line_detail_order_passenger_item.is_adult)){
				    			need_normal = need_normal + 1;
				    		}
						} else {
							line_detail_order_passenger_check.setImageResource(R.drawable.check);
							checkFlag = true;
							line_detail_order_passenger_item.check = 1;
							if("0".equals(line_detail_order_passenger_item.is_adult)){
								need_children = need_children -1;
				    		}else if("1".equals(line_detail_order_passenger_item.is_adult)){
				    			need_normal = need_normal - 1;
				    		}
						}
						line_detail_order_passenger_no.setText("请添加 "+need_normal+" 名成人 "+need_children+" 名儿童");
						// The OK button appears only when both counts are exactly zero. For
						// example, if 2 adults and 1 child are needed, ticking two adults and one
						// child reaches 0 and 0 and shows OK. A third adult then gives -1, which
						// hides OK and shows the prompt again.
						if(need_normal==0&&need_children==0){
							line_detail_order_passenger_no.setVisibility(View.GONE);
							line_detail_order_passenger_ok.setVisibility(View.VISIBLE);
						}else{
							line_detail_order_passenger_no.setVisibility(View.VISIBLE);
							line_detail_order_passenger_ok.setVisibility(View.GONE);
						}
					}
				});
				
				
				return convertView;
			}

		}
	  
		@Override
		protected void onResume() {
			super.onResume();
			// The page name ends with the simple class name, taken from the text after the last
			// '.' of the full name. It is paired with onPageEnd in onPause.
			MobclickAgent.onPageStart("路线常用游客信息页面：" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1, this.getClass().getName().length())); // 统计页面
			MobclickAgent.onResume(this); // 友盟统计
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("路线常用游客信息页面：" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1, this.getClass().getName().length())); // 统计页面
			MobclickAgent.onPause(this); // 友盟统计
		}
}
