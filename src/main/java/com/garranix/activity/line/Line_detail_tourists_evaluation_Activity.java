/*
 * Shows a route's tourist reviews in a pull-to-refresh scroll view. onCreate renders the first
 * page of JSON passed in the intent, then the refresh and load-more gestures fetch further pages
 * by route id and page number. Every response, from the intent or the network, goes through
 * processData, which replaces or extends the shared review list, updates the title count, switches
 * load-more on or off against the server total and ends both gesture states. Refresh resets the
 * shared page counter to 1, load-more advances it before the request, and loadFailed steps it back
 * when a load-more brings nothing.
 */
package com.garranix.activity.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.garranix.R;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.NetUtils;
import com.garranix.domain.Line_detail_Item;
import com.garranix.domain.ReviewsItem;
import com.garranix.third.view.pullrefreshview.PullRefreshScrollView;
import com.garranix.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线游客评价
 * 
 */
public class Line_detail_tourists_evaluation_Activity extends Activity implements View.OnClickListener {

	private PullRefreshScrollView review_pullfreshScrollview;
	private TextView top_title;
	private ListViewForScrollView listView;
	private Line_detail_tourists_evaluation_Adapter2 adapter;
	/**
	 * Backing list handed to the adapter; processData changes it in place, so the adapter shows
	 * new rows after notifyDataSetChanged.
	 */
	private List<Line_detail_Item.Reviews> review_arrayList = new ArrayList<Line_detail_Item.Reviews>();
	/**
	 * Number of the last requested page; the intent's data counts as page 1.
	 */
	private int page = 1;
	private String rid;
	/**
	 * Makes setView run once, on the first successful load; later loads only refresh the adapter.
	 */
	private boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_detaile_tourists_evaluation);
		initView();
		Intent intent = getIntent();
		String result = intent.getStringExtra("result");
		rid = intent.getStringExtra("rid");
		// The intent data is appended to the empty list and page stays 1, so the first load-more
		// requests page 2.
		processData(result, false);
		initData();
	}

	/**
	 * 布局 line_detaile_tourists_evaluation 与领队评价页面共用, 其中的列表是 PullToRefreshListView;
	 * 本页面在同一位置用下拉刷新的 ScrollView 装评价列表
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// The inflater passes custom tags by their fully qualified class name, so this match swaps
		// every PullToRefreshListView tag in the layout for a PullRefreshScrollView with the same
		// attributes.
		if (PullToRefreshListView.class.getName().equals(name)) {
			return new PullRefreshScrollView(context, attrs);
		}
		// Lets the inflater build every other tag the usual way.
		return super.onCreateView(name, context, attrs);
	}

	private void initData() {
		review_pullfreshScrollview.setPullRefreshListener(new PullRefreshScrollView.PullRefreshListener() {
			//刷新
			@Override
			public void onRefresh() {
				// A refresh reloads from page 1 and passes isRefresh true, so a successful
				// response replaces the list instead of extending it.
				page = 1;
				if (NetUtils.isConnected(Line_detail_tourists_evaluation_Activity.this)) {
					getCategoryData(true);
				} else {
					Toast.makeText(Line_detail_tourists_evaluation_Activity.this, "网络未连接", Toast.LENGTH_SHORT).show();
					review_pullfreshScrollview.onRefreshComplete(CommonUtil.getStringDate());
				}
			}

			@Override
			public void onLoadMore() {
				Toast.makeText(Line_detail_tourists_evaluation_Activity.this, "加载更多", Toast.LENGTH_SHORT).show();
				if (NetUtils.isConnected(Line_detail_tourists_evaluation_Activity.this)) {
					// The page is advanced before the request; if it fails, loadFailed undoes it,
					// e.g. page 2 failing returns to 1 and the next load-more asks for 2 again.
					page++;
					getCategoryData(false);
				} else {
					Toast.makeText(Line_detail_tourists_evaluation_Activity.this, "网络未连接", Toast.LENGTH_SHORT).show();
					review_pullfreshScrollview.onLoadMoreComplete();
				}
			}
		});
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		top_title = (TextView) findViewById(R.id.top_title);
		// This cast works only because onCreateView replaced the layout's list tag with this
		// class.
		review_pullfreshScrollview = (PullRefreshScrollView) findViewById(R.id.review_pullfreshScrollview);
		// Inflated without a parent; it joins the screen only when processData calls setView.
		listView = (ListViewForScrollView) LayoutInflater.from(this).inflate(R.layout.reviews_listview, null);
		top_image.setOnClickListener(this);
	}

	/**
	 * 获取网络数据
	 */
	private void getCategoryData(final boolean isRefresh) {
		// The callback reuses isRefresh, so the response is merged the same way the gesture asked
		// for.
		LZQHttpUtils.loadData(this, HttpRequest.HttpMethod.GET, "https://api.travel-app.example//platform/reviews/" + rid + "?cate=route&page=" + page, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("response--" + responseInfo.result);
				processData(responseInfo.result, isRefresh);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(Line_detail_tourists_evaluation_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
				loadFailed(isRefresh);
			}
		});
	}

	/**
	 * 没有取到评价: 结束刷新和加载更多, 加载更多的页码退回
	 */
	private void loadFailed(boolean isRefresh) {
		if (!isRefresh) {
			page--;
		}
		review_pullfreshScrollview.onLoadMoreComplete();
		review_pullfreshScrollview.onRefreshComplete(CommonUtil.getStringDate());
	}

	/**
	 * 解析服务器获取的数据
	 * 
	 * @param result
	 */
	protected void processData(String result, boolean isRefresh) {
		ReviewsItem reviewsItem = GsonUtils.jsonTobean(result, ReviewsItem.class);
		// Only status 1 counts as success; any other status, or a missing data list, goes to
		// loadFailed.
		if (reviewsItem.status == 1) {
			top_title.setText("游客对该路线的评价" + "(" + reviewsItem.total + ")");
			if (reviewsItem.data != null) {
				if (isRefresh) {
					review_arrayList.clear();
					review_arrayList.addAll(reviewsItem.data);
				}else {
					review_arrayList.addAll(reviewsItem.data);
				}
				
				if (adapter == null) {
					adapter = new Line_detail_tourists_evaluation_Adapter2(Line_detail_tourists_evaluation_Activity.this, review_arrayList);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				
				// Load-more stays enabled while fewer reviews are held than the server total, e.g.
				// 20 held of 25 keeps it on, 25 of 25 turns it off.
				if (review_arrayList.size() < reviewsItem.total) {
					review_pullfreshScrollview.setCanLoadMore(true);
					review_pullfreshScrollview.setScrollAutoLoadMore(true);
				} else {
					review_pullfreshScrollview.setCanLoadMore(false);
					review_pullfreshScrollview.setScrollAutoLoadMore(false);
				}
				if (isFirstLoad) {
					review_pullfreshScrollview.setView(listView);
					isFirstLoad = false;
				}
				
				// Pull-to-refresh is enabled only after data has loaded successfully.
				review_pullfreshScrollview.setCanRefresh(true);
				
				// Both completion calls run whichever gesture started the load, so neither
				// indicator is left spinning.
				review_pullfreshScrollview.onLoadMoreComplete();
				review_pullfreshScrollview.onRefreshComplete(CommonUtil.getStringDate());
			} else {
				loadFailed(isRefresh);
			}
		} else {
			loadFailed(isRefresh);
		}
	}

	// 点击事件处理
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * umeng统计的代码
	 */
	protected void onResume() {
		super.onResume();
		// The page name is the prefix plus the simple class name cut after the last dot; onPause
		// builds the identical string so start and end events pair up.
		MobclickAgent.onPageStart("路线游客评价页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("路线游客评价页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onPause(this);
	}
}
