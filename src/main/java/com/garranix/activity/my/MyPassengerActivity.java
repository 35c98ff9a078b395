/*
 * Lists the signed-in user's saved travellers page by page, and lets the user add, edit and delete
 * them. getCategoryData fetches one page for the current page counter, and processData either
 * replaces or appends it into lists, which the inner adapter reads directly. Pull-down resets the
 * counter to 1; loading more increments it and rolls it back if the request fails. Add and edit
 * open the editor activity, and onActivityResult reloads from page 1 when it returns result 1 or
 * 2. Deletion is confirmed by a dialog, sent to the server, and applied to lists locally only when
 * the server reports success.
 */
package com.garranix.activity.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.activity.line.Line_detail_order_commonly_used_passenger_edit_Activity;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.MyDialog;
import com.garranix.common.tools.NetUtils;
import com.garranix.domain.Commonly_used_passenger_Item;
import com.garranix.domain.Commonly_used_passenger_edit_Item;
import com.garranix.domain.Line_detail_order_passenger_item;
import com.garranix.domain.LoginItem;
import com.garranix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的【常用】游客信息管理页面
 */
public class MyPassengerActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	private ListViewForScrollView passenger_listview;
	/**
	 * The same list object is handed to the adapter, so adding to or removing from it and then
	 * calling notifyDataSetChanged is enough to update the screen.
	 */
	private ArrayList<Line_detail_order_passenger_item> lists = new ArrayList<Line_detail_order_passenger_item>();
	private Line_detail_order_commonly_used_passenger_litem_Adapter adapter;
	private LinearLayout my_passenger_ll_no_result;
	private PullToRefreshListView my_passenger_ll_pulltorefreshListView;
	private MyApplication application;
	private TextView my_passenger_delete_text;
	/**
	 * One-based page number used in the next request's query string; it is changed only by the
	 * refresh, load-more and reload paths.
	 */
	private int page = 1;
	private boolean isFirstLoad = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requesting the no-title feature has to happen before setContentView, or the window
		// rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_passenger);
		application = (MyApplication) getApplication();
		initView();
		DialogUtils.progressDialog(this);
		// The first page is loaded with the progress dialog already showing, and the success and
		// failure callbacks both dismiss it.
		getCategoryData(true);
		initData();
	}

	private void initData() {
		//执行监听逻辑
		my_passenger_ll_pulltorefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetUtils.isConnected(MyPassengerActivity.this)) {
					// A pull-down always restarts from the first page, and processData then
					// replaces the list rather than appending to it.
					page = 1;
					getCategoryData(true);
				} else {
					Toast.makeText(MyPassengerActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					my_passenger_ll_pulltorefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
					my_passenger_ll_pulltorefreshListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetUtils.isConnected(MyPassengerActivity.this)) {
					// The counter is advanced before the request. For example, going from 2 to 3
					// here means that a failed request for page 3 puts it back to 2, so the next
					// attempt asks for page 3 again.
					page++;
					getCategoryData(false);
				} else {
					Toast.makeText(MyPassengerActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					my_passenger_ll_pulltorefreshListView.onPullUpRefreshComplete();
				}
			}

		});
	}


	// 使用xUtils框架获取分类数据
	private void getCategoryData(final boolean refresh) {
		application = (MyApplication) getApplication();
		LoginItem.Login login = application.getLogin();
		
		// The session's token id and token are sent in the query string together with the page
		// number, so a valid login is needed before any page can be fetched.
		LZQHttpUtils.loadData(this, HttpRequest.HttpMethod.GET,
				"https://api.roadtrip.example//users/apls?page="+page+"&token_id=" + login.access_token.token_id+ "&token=" + login.access_token.token,
				null, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processData(responseInfo.result,refresh);
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only a load-more advanced the counter, so only that case is undone; a
						// failed refresh leaves page at 1.
						if (!refresh) {
							page--;// 加载更多失败，页码退回
						}
						Toast.makeText(MyPassengerActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
						my_passenger_ll_pulltorefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
						// Both refresh indicators are reset because this callback does not know
						// which gesture started the request.
						my_passenger_ll_pulltorefreshListView.onPullDownRefreshComplete();
						my_passenger_ll_pulltorefreshListView.onPullUpRefreshComplete();
						DialogUtils.progressDialog.dismiss();
					}
				});

	}

	protected void processData(String result,boolean refresh) {
		Commonly_used_passenger_Item commonly_used_passenger_Item = GsonUtils.jsonTobean(result, Commonly_used_passenger_Item.class);
		// Any status other than 1 returns without changing the list or the views.
		if (commonly_used_passenger_Item.status==1) {
			// A total of zero shows the empty-state layout and hides the list, while lists keeps
			// whatever it held before.
			if (commonly_used_passenger_Item.total !=0) {
				if(refresh){
					// A refresh replaces the contents in place instead of creating a new list,
					// because the adapter holds a reference to this same object.
					lists.clear();
					lists.addAll(commonly_used_passenger_Item.data);
				}else{
					lists.addAll(commonly_used_passenger_Item.data);
				}
				//获取adapter
				if (adapter==null) {
					adapter = new Line_detail_order_commonly_used_passenger_litem_Adapter(MyPassengerActivity.this, lists);
					my_passenger_ll_pulltorefreshListView.getRefreshableView().setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				my_passenger_ll_no_result.setVisibility(View.GONE);
				//给ListView设置条目点击事件
				my_passenger_ll_pulltorefreshListView.getRefreshableView().setOnItemClickListener(this);
				my_passenger_ll_pulltorefreshListView.getRefreshableView().setOnItemLongClickListener(this);
				
				my_passenger_ll_pulltorefreshListView.setVisibility(View.VISIBLE);
				my_passenger_ll_pulltorefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
				my_passenger_ll_pulltorefreshListView.onPullDownRefreshComplete();
				my_passenger_ll_pulltorefreshListView.onPullUpRefreshComplete();
				// More data is offered while fewer rows are held than the server's total. For
				// example, with a total of 25 and 10 rows per page, 20 rows after two pages keeps
				// loading on, and 25 rows after three pages stops it.
				if(lists.size()<commonly_used_passenger_Item.total){
					my_passenger_ll_pulltorefreshListView.setHasMoreData(true);
				}else{
					my_passenger_ll_pulltorefreshListView.setHasMoreData(false);
				}
			}else{
				//加载本地【暂无数据】界面
				my_passenger_ll_no_result.setVisibility(View.VISIBLE);
				my_passenger_ll_pulltorefreshListView.setVisibility(View.GONE);
			}
		}
	}

	
	// 初始化主界面控件
	private void initView() {
		ImageView my_passenger_top_back = (ImageView) findViewById(R.id.my_passenger_top_back);
		ImageView my_passenger_top_delete = (ImageView) findViewById(R.id.my_passenger_top_delete);
		ImageView my_passenger_top_add = (ImageView) findViewById(R.id.my_passenger_top_add);
		my_passenger_ll_pulltorefreshListView = (PullToRefreshListView) findViewById(R.id.my_passenger_ll_pulltorefreshScrollview);
		
		my_passenger_ll_no_result = (LinearLayout) findViewById(R.id.my_passenger_ll_no_result);
		my_passenger_ll_no_result.setOnClickListener(this);
		
		passenger_listview = (ListViewForScrollView) View.inflate(MyPassengerActivity.this, R.layout.passenger_listview, null);
		my_passenger_delete_text = (TextView) findViewById(R.id.my_passenger_delete_text);
		my_passenger_top_back.setOnClickListener(this);
		my_passenger_top_delete.setOnClickListener(this);
		my_passenger_top_add.setOnClickListener(this);

		//隐藏ListView本身的ScrollBar
		my_passenger_ll_pulltorefreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
		my_passenger_ll_pulltorefreshListView.getRefreshableView().setHorizontalScrollBarEnabled(false);
		
		// Pulling up is turned off and scroll loading is turned on, so load-more is reached by
		// scrolling to the end of the list rather than by a pull gesture.
		my_passenger_ll_pulltorefreshListView.setPullLoadEnabled(false);
		my_passenger_ll_pulltorefreshListView.setScrollLoadEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_passenger_top_back:// 点击返回按钮关闭窗口
			finish();
			break;
		case R.id.my_passenger_top_delete:
			my_passenger_delete_text.setVisibility(View.VISIBLE);
			//定时器（编程方式）：定时时间3000ms
			new Handler(){
				public void handleMessage(Message msg) {
					my_passenger_delete_text.setVisibility(View.GONE);
				};
			}.sendEmptyMessageDelayed(0, 3000);
			break;
		case R.id.my_passenger_top_add:// 点击添加按钮-显示添加对话框
			my_passenger_delete_text.setVisibility(View.GONE);
			Intent intent = new Intent(this,Line_detail_order_commonly_used_passenger_edit_Activity.class);
			// Request code 1 marks an add. The result is handled by resultCode, not by this code.
			startActivityForResult(intent, 1);
			break;
		case R.id.my_passenger_ll_no_result:
			my_passenger_delete_text.setVisibility(View.GONE);
			break;

		}
	}
		
		

	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, which the editor sets to 1 or 2. Any other code, including
		// a plain back press, leaves the list as it is.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		my_passenger_delete_text.setVisibility(View.GONE);
		//【这里进行修改编辑的操作】
		Intent intent = new Intent(this,Line_detail_order_commonly_used_passenger_edit_Activity.class);
		// The whole item is passed as an extra, so its type has to be one that putExtra accepts,
		// such as Serializable or Parcelable.
		intent.putExtra("passenger", lists.get(position));
		intent.putExtra("position", position);
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Rows are bound from the activity's lists field, which is the same object that was passed to
	 * the base adapter.
	 */
	class Line_detail_order_commonly_used_passenger_litem_Adapter extends LZQBaseAdapter<Line_detail_order_passenger_item, ListView> {

		public Line_detail_order_commonly_used_passenger_litem_Adapter(Context ct, List<Line_detail_order_passenger_item> arrayList) {
			super(ct, arrayList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.line_detail_order_commonly_used_passenger_item2, null);
			}
			TextView line_detail_order_passenger_name = (TextView) convertView.findViewById(R.id.line_detail_order_passenger_name);//姓名
			TextView line_detail_order_passenger_tel_number = (TextView) convertView.findViewById(R.id.line_detail_order_passenger_tel_number);
			TextView line_detail_order_passenger_id_type = (TextView) convertView.findViewById(R.id.line_detail_order_passenger_id_type);//证件类型
			TextView line_detail_order_passenger_id_number = (TextView) convertView.findViewById(R.id.line_detail_order_passenger_id_number);
			ImageView line_detail_order_passenger_detail = (ImageView) convertView.findViewById(R.id.line_detail_order_passenger_detail);
			TextView line_detail_order_passenger_name_type = (TextView) convertView.findViewById(R.id.line_detail_order_passenger_name_type);//姓名+类型
			// A recycled convertView keeps its old text until these setters overwrite it, so every
			// bound field is set on each call.
			Line_detail_order_passenger_item list = lists.get(position);
			line_detail_order_passenger_name.setText(list.apl_name);
			line_detail_order_passenger_tel_number.setText(list.apl_phone);
			line_detail_order_passenger_id_number.setText(list.apl_id_no);
			
			// Only the codes "0" and "1" are mapped, and anything else gives an empty string. For
			// example, gender "1" with is_adult "0" shows "男 儿童", and unknown codes on both give a
			// single space.
			String sex = "";
			if("0".equals(list.apl_gender)){
				sex="女";
			}else if("1".equals(list.apl_gender)){
				sex="男";
			}
			String age_group = "";
			if("0".equals(list.is_adult)){
				age_group="儿童";
			}else if("1".equals(list.is_adult)){
				age_group="成人";
			}
			line_detail_order_passenger_name_type.setText(sex+" "+age_group);
			
			return convertView;
		}

	}
	
	/**
	 * The position is captured when the confirm dialog opens and is used again after the server
	 * replies, to remove that row.
	 */
	public void delete_passenger_dialog(final int position) {
		new MyDialog(this, R.style.add_dialog, false, "删除旅客信息", "确定要去删除当前的这条旅客信息吗？", "", "", new MyDialog.DialogClickListener() {

			@Override
			public void onRightBtnClick(Dialog dialog) {
				dialog.dismiss();

				// 向服务器发送删除请求
				RequestParams params = new RequestParams();
				// The server identifies the row by its apl_id, while the local removal uses the
				// list index.
				params.addBodyParameter("itemid", lists.get(position).apl_id);
				params.addBodyParameter("token_id",application.getLogin().access_token.token_id);
				params.addBodyParameter("token", application.getLogin().access_token.token);
				LZQHttpUtils.loadData(MyPassengerActivity.this,HttpRequest.HttpMethod.POST,"https://api.roadtrip.example//users/apls_delete",params,new RequestCallBack<String>() {
							
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("sss", responseInfo.result);
						Commonly_used_passenger_edit_Item commonly_used_passenger_edit_Item = GsonUtils.jsonTobean(responseInfo.result, Commonly_used_passenger_edit_Item.class);
					
						DialogUtils.progressDialog.dismiss();
						// Only status 1 passes the real position. Statuses 0, -1 and -9 pass -1 so
						// that nothing is removed, and any other status shows no dialog at all.
						if(commonly_used_passenger_edit_Item.status==1){
							String tip="删除成功";
							delete_passenger_result_dialog(tip,position);
						}else if(commonly_used_passenger_edit_Item.status==0){
							String tip="操作失败";
							delete_passenger_result_dialog(tip,-1);
						}else if(commonly_used_passenger_edit_Item.status==-1){
							String tip="不存在的旅客";
							delete_passenger_result_dialog(tip,-1);
						}else if(commonly_used_passenger_edit_Item.status==-9){
							String tip="身份验证未通过";
							delete_passenger_result_dialog(tip,-1);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure shows a toast and leaves the list untouched.
						Toast.makeText(MyPassengerActivity.this, "删除失败" + msg, Toast.LENGTH_SHORT).show();
						DialogUtils.progressDialog.dismiss();
					}
				});
			

			}

			@Override
			public void onLeftBtnClick(Dialog dialog) {
				dialog.dismiss();
			}
		}).show();

	}
	
	public void delete_passenger_result_dialog(String content, final int position) {
		new MyDialog(this, R.style.add_dialog, true, content, "", new MyDialog.DialogClickListener2() {

			@Override
			public void onClick(Dialog dialog) {
				// A position of -1 means nothing should be removed. Otherwise the row is taken out
				// locally, and no fetch is made to confirm it.
				if(position!=-1){
					dialog.dismiss();
					//将其在集合中删除
					lists.remove(position);
					adapter.notifyDataSetChanged();
				}else{
					dialog.dismiss();
				}
			}
		}).show();

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		delete_passenger_dialog(position);
		// Returning true consumes the long press, so onItemClick does not also fire and open the
		// editor.
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name is the simple class name after the last dot, here "MyPassengerActivity",
		// with a label in front. onPause sends the same string, so each start is paired with an
		// end.
		MobclickAgent.onPageStart("我的常用游客信息管理页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".")+1, getClass().getName().length()));
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的常用游客信息管理页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".")+1, getClass().getName().length()));
		MobclickAgent.onPause(this);
	}

}
