/*
 * Shows one slide-menu page with a paged, pull-to-refresh list of routes, the located city, and a
 * dot for unread messages. initView builds the views. initData then asks for the location, shows a
 * progress dialog and loads page 1. A pull-down reloads page 1, and scrolling to the end loads
 * page + 1. Both results go through processData, which replaces or extends arrayList and only
 * advances page after an accepted response. Broadcast receivers registered in onAttach and removed
 * in onDestroy update the city label and the dot. onResume recomputes the dot from the database
 * and the application's pending message list.
 */
package com.garranix.activity.line;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.BaseFragment;
import com.garranix.activity.base.SearchUtils;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.NetUtils;
import com.garranix.domain.HotSearch_Item;
import com.garranix.domain.LineItem;
import com.garranix.common.tools.Common;

import java.util.ArrayList;

/**
 * 路线页面2 (侧滑菜单第3项: 路线列表)
 */
public class LineFragment2 extends BaseFragment implements View.OnClickListener {
	private MyApplication application;// application对象
	private View circle_line;// 红色小圆点
	private TextView line_top_ll_city_current;// 当前城市
	private SearchUtils searchUtils;// 搜索工具

	private PullToRefreshListView line_pullfresh_listView;// 下拉刷新列表
	/**
	 * Never reassigned after construction; processData hands this same list to the adapter and
	 * afterwards only clears or appends to it before calling notifyDataSetChanged.
	 */
	private ArrayList<LineItem.Line> arrayList = new ArrayList<LineItem.Line>();// 数据
	private Lines_Adapter adapter;// 适配器
	/** 分页使用: 已加载到的页码 **/
	private int page = 1;

	// 红色小圆点广播
	private Circle_Visible_Line_BroadcastReceiver circle_Visible_Line_BroadcastReceiver;
	private Circle_Gone_Line_BroadcastReceiver circle_Gone_Line_BroadcastReceiver;
	// 百度定位广播
	private BaiduLocalBroadcastReceiver baiduLocalBroadcastReceiver;

	public LineFragment2() {
	}

	@Override
	public View initView(LayoutInflater inflater) {
		// Cached because getLineCategoryData reads the login from it, so the first request depends
		// on initView having run.
		application = (MyApplication) getActivity().getApplication();
		View view = inflater.inflate(R.layout.line2, null);
		circle_line = view.findViewById(R.id.circle_line);

		// 侧滑
		View line_sm = view.findViewById(R.id.line_sm);
		line_sm.setOnClickListener(this);
		// 城市(重新定位)
		View line_top_ll_city = view.findViewById(R.id.line_top_ll_city);
		line_top_ll_city.setOnClickListener(this);
		line_top_ll_city_current = (TextView) view.findViewById(R.id.line_top_ll_city_current);
		// 搜索
		View line_top_ll_search = view.findViewById(R.id.line_top_ll_search);
		line_top_ll_search.setOnClickListener(this);

		// 路线列表
		line_pullfresh_listView = (PullToRefreshListView) view.findViewById(R.id.line_pullfresh_listView);
		line_pullfresh_listView.getRefreshableView().setDivider(null);
		line_pullfresh_listView.getRefreshableView().setVerticalScrollBarEnabled(false);
		line_pullfresh_listView.getRefreshableView().setHorizontalScrollBarEnabled(false);
		// The pull-up gesture is turned off; the next page is requested by scrolling to the list
		// end, which arrives as onPullUpToRefresh.
		line_pullfresh_listView.setPullLoadEnabled(false);
		line_pullfresh_listView.setScrollLoadEnabled(true);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 定位当前城市
		requestLocation();

		DialogUtils.progressDialog(ct);// 加载Dialog
		getLineCategoryData(true, 1);// 请求路线列表数据(第一页)

		line_pullfresh_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新（最新数据）
				if (NetUtils.isConnected(ct)) {// 网络畅通时执行
					// A refresh always asks for page 1 with isRefresh true, so processData
					// replaces the list instead of appending.
					getLineCategoryData(true, 1);
				} else {// 网络不畅通时执行
					Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					// No request is made without a network, so no callback will close the refresh
					// header; it is closed here directly.
					line_pullfresh_listView.setLastUpdatedLabel(CommonUtil.getStringDate());
					line_pullfresh_listView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载（下一页）
				if (NetUtils.isConnected(ct)) {// 网络畅通时执行
					// Asks for the page after the last accepted one. page is only advanced in
					// processData, so a failed load retries the same number: with page 2 loaded
					// this requests 3, and if that fails the next scroll requests 3 again.
					getLineCategoryData(false, page + 1);
				} else {// 网络不畅通时执行
					Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					line_pullfresh_listView.onPullUpRefreshComplete();
				}
			}
		});

		// 点击路线进入路线详情
		line_pullfresh_listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List headers count toward position and are subtracted; with one header, position
				// 1 is arrayList index 0.
				int index = position - line_pullfresh_listView.getRefreshableView().getHeaderViewsCount();
				// 加载更多的底部不是路线
				if (index < 0 || index >= arrayList.size()) {
					return;
				}
				goto_route(arrayList.get(index).rid);
			}
		});
	}

	/**
	 * 请求当前城市(结果由"baiduLocalBroadcastReceiver"广播返回)
	 */
	private void requestLocation() {
		// The placeholder stays until a location broadcast carrying an address arrives; a
		// broadcast without one leaves it unchanged.
		line_top_ll_city_current.setText("定位中");
		MyApplication.getInstance().requestLocationInfo();
	}

	/**
	 * 请求路线数据列表
	 * 
	 * @param isRefresh 是否刷新(清空原数据)
	 * @param getPage   请求的页码
	 */
	private void getLineCategoryData(final boolean isRefresh, final int getPage) {
		String url = "";
		if (application.getLogin() != null) {// 如果是登录的话，要加上token_id+token验证
			url = "&token_id=" + application.getLogin().access_token.token_id + "&token="
					+ application.getLogin().access_token.token;
		}
		// When logged out, url stays empty and only the page parameter is sent. When logged in,
		// "&token_id=..&token=.." follows the page parameter, giving e.g.
		// routes?page=2&token_id=..&token=...
		LZQHttpUtils.loadData(ct, HttpRequest.HttpMethod.GET, "https://api.roadtrip.example//routes?page=" + getPage + url,
				null, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--" + responseInfo.result);
						// processData runs before the dialog is dismissed, and the dialog is
						// dismissed even when processData rejects the response.
						processData(responseInfo.result, isRefresh, getPage);
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT).show();
						line_pullfresh_listView.setLastUpdatedLabel(CommonUtil.getStringDate());
						// The callback does not know whether a pull-down or a scroll-load started
						// it, so both completion calls are made.
						line_pullfresh_listView.onPullDownRefreshComplete();
						line_pullfresh_listView.onPullUpRefreshComplete();
						DialogUtils.progressDialog.dismiss();
					}
				});
	}

	protected void processData(String result, boolean isRefresh, int getPage) {
		// A response is accepted only if it parses, has status 1 and a non-null data list;
		// anything else goes to the no-data branch.
		LineItem lineItem = GsonUtils.jsonTobean(result, LineItem.class);
		if (lineItem != null && lineItem.status == 1 && lineItem.data != null) {
			// Recording getPage only after acceptance keeps page equal to the last page actually
			// shown.
			page = getPage;
			if (isRefresh) {
				arrayList.clear();
				arrayList.addAll(lineItem.data);
			} else {
				arrayList.addAll(lineItem.data);
			}

			// The first accepted response creates the adapter with the login current at that
			// moment; later responses only notify it, so a later login change is not passed to the
			// adapter.
			if (adapter == null) {
				adapter = new Lines_Adapter(ct, arrayList, MyApplication.getInstance().getLogin());
				line_pullfresh_listView.getRefreshableView().setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

			// 判断是否还有更多数据
			if (arrayList.size() < lineItem.total) {
				line_pullfresh_listView.setHasMoreData(true);
			} else {
				line_pullfresh_listView.setHasMoreData(false);
			}
		} else {
			// 没有数据
			if (isRefresh) {
				arrayList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			line_pullfresh_listView.setHasMoreData(false);
		}
		/** 滚动时是否暂停加载网络图片，参数 ：imageLoader， pauseOnScroll, pauseOnFling */
		line_pullfresh_listView.setOnScrollListener(new PauseOnScrollListener(MyApplication.getInstance().imageLoader, false, true));
		line_pullfresh_listView.setLastUpdatedLabel(CommonUtil.getStringDate());
		line_pullfresh_listView.onPullDownRefreshComplete();
		line_pullfresh_listView.onPullUpRefreshComplete();
	}

	/**
	 * 从网络获取搜索热门, 然后弹出路线搜索框
	 */
	private void getSearchHotCategoryData() {
		DialogUtils.progressDialog(getActivity());
		LZQHttpUtils.loadData(ct, HttpRequest.HttpMethod.GET, "https://api.roadtrip.example//platform/hot_keywords", null,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--" + responseInfo.result);
						HotSearch_Item hotSearch_Item = GsonUtils.jsonTobean(responseInfo.result, HotSearch_Item.class);
						DialogUtils.progressDialog.dismiss();
						// The response can arrive after the fragment has left its activity; then
						// the dialog is dismissed but no search box is built.
						if (getActivity() == null) {
							return;
						}
						// Replaces any earlier SearchUtils; onResume calls onResume_Refresh only
						// on the latest one.
						searchUtils = new SearchUtils(getActivity(), 1);
						// A response that does not parse passes null keywords here instead of
						// stopping the search box from opening.
						searchUtils.line_search_dialog(hotSearch_Item == null ? null : hotSearch_Item.data, 1);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						DialogUtils.progressDialog.dismiss();
						Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 切换界面时显示或隐藏页面
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// getView() is null before the view is created, so early calls only pass the flag to the
		// superclass.
		if (this.getView() != null) {
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_sm:
			sm.toggle();// 侧滑
			break;
		case R.id.line_top_ll_city:
			requestLocation();// 重新定位
			break;
		case R.id.line_top_ll_search:
			getSearchHotCategoryData();// 搜索
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// 注册红色小圆点显示广播
		circle_Visible_Line_BroadcastReceiver = new Circle_Visible_Line_BroadcastReceiver();
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("com.garranix.Circle_Visible_Line_BraoadReceiver");
		// Each receiver is registered with Common.BROADCAST_PERMISSION, so only senders holding
		// that permission reach it. The action strings must match what senders use;
		// MyMessageActivity sends the Circle_Gone_Line action when nothing is unread.
		activity.registerReceiver(circle_Visible_Line_BroadcastReceiver, filter4, Common.BROADCAST_PERMISSION, null);
		// 注册红色小圆点消失广播
		circle_Gone_Line_BroadcastReceiver = new Circle_Gone_Line_BroadcastReceiver();
		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("com.garranix.Circle_Gone_Line_BraoadReceiver");
		activity.registerReceiver(circle_Gone_Line_BroadcastReceiver, filter5, Common.BROADCAST_PERMISSION, null);
		// 注册定位结果广播
		baiduLocalBroadcastReceiver = new BaiduLocalBroadcastReceiver();
		IntentFilter filter6 = new IntentFilter();
		filter6.addAction("baiduLocalBroadcastReceiver");
		activity.registerReceiver(baiduLocalBroadcastReceiver, filter6, Common.BROADCAST_PERMISSION, null);
		// Registration happens in onAttach and is undone in onDestroy through the same activity.
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.unregisterReceiver(circle_Visible_Line_BroadcastReceiver);
			activity.unregisterReceiver(circle_Gone_Line_BroadcastReceiver);
			activity.unregisterReceiver(baiduLocalBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		/** 搜索刷新界面 **/
		if (searchUtils != null) {
			searchUtils.onResume_Refresh(1);
		}
		// 获取数据库里面未读的信息数量
		int count_inform = 0;
		// Counts rows whose column 5 holds "0" as unread. The dot shows if that count or
		// message_list is non-zero: 0 unread rows and 2 pending entries in message_list still show
		// it.
		Cursor c = dbManager.queryAll();
		while (c.moveToNext()) {
			String msg_isRead = c.getString(5);
			if ("0".equals(msg_isRead)) {
				count_inform++;
			}
		}
		c.close();
		if (MyApplication.getInstance().message_list.size() == 0 && count_inform == 0) {
			circle_line.setVisibility(View.GONE);
		} else {
			circle_line.setVisibility(View.VISIBLE);
		}
		super.onResume();
		// The page name is "路线列表页面：" plus the class name after its last '.', i.e. LineFragment2;
		// onPause ends the same name, so both expressions must stay identical.
		MobclickAgent.onPageStart("路线列表页面：" + getClass().getName().substring(
				getClass().getName().lastIndexOf(".") + 1, getClass().getName().length())); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("路线列表页面：" + getClass().getName().substring(
				getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
	}

	/** 注册-消息提示红色小圆点 **/
	// 红色小圆点广播(消失)
	class Circle_Gone_Line_BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast can arrive before initView has set circle_line, hence the null check.
			if (circle_line != null) {
				circle_line.setVisibility(View.GONE);
			}
		}
	}

	// 红色小圆点广播(出现)
	class Circle_Visible_Line_BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (circle_line != null) {
				circle_line.setVisibility(View.VISIBLE);
			}
		}
	}

	// 百度定位结果广播(城市名或"定位失败")
	class BaiduLocalBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String address = intent.getStringExtra("address");
			// A broadcast without an "address" extra, or one arriving before the label exists,
			// leaves the label unchanged.
			if (line_top_ll_city_current != null && address != null) {
				line_top_ll_city_current.setText(address);
			}
		}
	}
}
