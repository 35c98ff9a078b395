/*
 * Lists routes related to one leader, identified by the "uid" extra, with the first page taken
 * from the "result" extra JSON instead of a request. Pull-down reloads page 1 and scrolling to the
 * end requests the next page from the rel_routes endpoint; processData replaces or extends the
 * shared array_lists behind the adapter and sets has-more from the server's total. Tapping a row
 * fetches that route's detail, and on success opens Line_detail_Activity with the raw response.
 * initView must run before processData because processData drives the list view.
 */
package com.garranix.activity.leader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.line.Line_detail_Activity;
import com.garranix.activity.line.Line_detail_similar_route_Adapter;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.domain.Leader_route_Item;
import com.garranix.domain.Line_detail_Item;
import com.garranix.domain.Line_detail_Item.Rel_routes;

import java.util.ArrayList;
import java.util.List;

/**
 * 领队路线列表页面
 */
public class Leader_Route_Activity extends Activity implements OnClickListener{
	
	private PullToRefreshListView leader_route_pullfresh_listView;
	/**
	 * result is the first page's JSON from the intent; uid is placed in the paging URL.
	 */
	private String result,uid;
	private Leader_route_Item leader_route_Item;
	Line_detail_similar_route_Adapter adapter;
	/**
	 * Backing list for the adapter, changed only in place so notifyDataSetChanged picks up
	 * changes.
	 */
	List<Rel_routes> array_lists = new ArrayList<Line_detail_Item.Rel_routes>();
	/**
	 * Starts at 1 because the intent's data stands for the first page; the first load-more asks
	 * for page 2.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leader_route);
		Intent intent = getIntent();
		result = intent.getStringExtra("result");
		uid = intent.getStringExtra("uid");
		// Views first, since processData writes to the list view.
		initView();
		// Initial rows come straight from the intent's JSON; no request is made at creation.
		processData(true,result);
		initData();
	}
	/**
	 * 页面数据
	 */
	private void initData() {
		leader_route_pullfresh_listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page 1 with true replaces the whole list.
				page = 1;
				getCategoryData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request, e.g. from 2 to 3, and the result is appended.
				page++;
				getCategoryData(false);
			}
		});
		leader_route_pullfresh_listView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Progress dialog is dismissed in both callbacks below.
				DialogUtils.progressDialog(Leader_Route_Activity.this);
				// The row position indexes array_lists directly, since the adapter is built over
				// that list.
				String rid = array_lists.get(position).rid;
				if (MyApplication.getInstance().getLogin() != null) {
					// When logged in, the token pair is appended as a query to the route id,
					// giving "routes/<rid>?token_id=...&token=...".
					rid = rid +"?token_id="+MyApplication.getInstance().getLogin().access_token.token_id+"&token="+MyApplication.getInstance().getLogin().access_token.token;
				}
				LZQHttpUtils.loadData(Leader_Route_Activity.this, HttpMethod.GET, "https://api.app.example//routes/"+rid, null, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--"+responseInfo.result);
						Line_detail_Item line_detail_Item = GsonUtils.jsonTobean(responseInfo.result, Line_detail_Item.class);
						// Status 1 passes the raw JSON on for the detail screen to parse; status 0
						// shows a toast; any other status only closes the dialog.
						if (line_detail_Item.status==1) {
							Intent intent = new Intent(Leader_Route_Activity.this, Line_detail_Activity.class);
							intent.putExtra("result", responseInfo.result);
							Leader_Route_Activity.this.startActivity(intent);
						}else if (line_detail_Item.status==0) {
							Toast.makeText(Leader_Route_Activity.this, "数据为空", Toast.LENGTH_SHORT).show();
						}
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Leader_Route_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
						DialogUtils.progressDialog.dismiss();
					}
				});
			}
		});
	}
	/**
	 * 解析数据
	 */
	private void processData(boolean isRefresh,String result) {
		leader_route_Item = GsonUtils.jsonTobean(result, Leader_route_Item.class);
		// Only status 1 with a non-null list changes data; otherwise the else branch just stops
		// both indicators so they do not keep spinning.
		if (leader_route_Item.status == 1&&leader_route_Item.rel_routes!=null) {
			if (isRefresh) {
				array_lists.clear();
				array_lists.addAll(leader_route_Item.rel_routes);
			}else {
				array_lists.addAll(leader_route_Item.rel_routes);
			}
			if (adapter == null) {
				 adapter = new Line_detail_similar_route_Adapter(this, array_lists);
				leader_route_pullfresh_listView.getRefreshableView().setAdapter(adapter);
			}else {
				adapter.notifyDataSetChanged();
			}
			// Re-set on each successful parse; with these flags image loading pauses during flings
			// but not during normal scrolling.
			leader_route_pullfresh_listView.setOnScrollListener(new PauseOnScrollListener(
					MyApplication.getInstance().imageLoader, false, true));
			leader_route_pullfresh_listView.setLastUpdatedLabel(CommonUtil.getStringDate());
			leader_route_pullfresh_listView.onPullDownRefreshComplete();
			leader_route_pullfresh_listView.onPullUpRefreshComplete();
			// E.g. total 25 with 20 loaded keeps more data on; at 25 it turns off and no further
			// page is requested.
			if (array_lists.size()<leader_route_Item.rel_routes_total) {
				leader_route_pullfresh_listView.setHasMoreData(true);
			}else {
				leader_route_pullfresh_listView.setHasMoreData(false);
			}
		}else {
			leader_route_pullfresh_listView.onPullDownRefreshComplete();
			leader_route_pullfresh_listView.onPullUpRefreshComplete();
		}
	}

	private void initView() {
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		top_image.setOnClickListener(this);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("领队路线");
		leader_route_pullfresh_listView = (PullToRefreshListView) findViewById(R.id.leader_route_pullfresh_listView);
		// The pull-up gesture is off; with scroll loading enabled, reaching the end of the list
		// loads more instead.
		leader_route_pullfresh_listView.setPullLoadEnabled(false);// 关闭上拉加载
		leader_route_pullfresh_listView.setScrollLoadEnabled(true);
		leader_route_pullfresh_listView.getRefreshableView().setDivider(null);
		leader_route_pullfresh_listView.getRefreshableView()
				.setVerticalScrollBarEnabled(false);
		leader_route_pullfresh_listView.getRefreshableView()
				.setHorizontalScrollBarEnabled(false);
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
	
	/**
	 * 获取数据
	 */
	public void getCategoryData(final boolean isRefresh) {
		// E.g. page 3 builds ".../routes/rel_routes/" + uid + "?page=3".
		LZQHttpUtils.loadData(this, HttpMethod.GET, "https://api.app.example//routes/"+"rel_routes/"+uid+"?page="+page, null,
				new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processData(isRefresh,responseInfo.result);
				DialogUtils.progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(Leader_Route_Activity.this, "网络不给力呀！",Toast.LENGTH_SHORT).show();
				DialogUtils.progressDialog.dismiss();
				// On failure both indicators stop and the list keeps its current rows.
				leader_route_pullfresh_listView.setLastUpdatedLabel(CommonUtil.getStringDate());
				leader_route_pullfresh_listView.onPullDownRefreshComplete();
				leader_route_pullfresh_listView.onPullUpRefreshComplete();
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		// Page name is the label plus the class's simple name; onPause ends the same name.
		MobclickAgent.onPageStart("领队的路线列表页面："+ getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		// Same name string as onPageStart, so the start and end pair up.
		MobclickAgent.onPageEnd("领队的路线列表页面："+ getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onPause(this);
	};

}
