package com.garranix.activity.screenage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import com.garranix.activity.base.BaseFragment;
import com.garranix.activity.base.SearchUtils;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.NetUtils;
import com.garranix.domain.ScreenageItem;
import com.garranix.domain.ScreenageItem.ScreenageData;
import com.garranix.domain.Screenage_detail_Item;
import com.garranix.domain.Screenage_filter_Item;
import com.garranix.domain.Screenage_filter_Item.Screenage_filter;
import com.garranix.view.MyGridView;
import com.garranix.view.RollViewPager;
import com.garranix.view.RollViewPager.OnPagerClickCallBack;
import com.garranix.common.tools.Common;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScreenageFragment2 extends BaseFragment implements OnClickListener {
	private View view;// fragment根布局
	private MyApplication application;// application对象

	private PullToRefreshListView pull_refresh_listView;// 下拉刷新列表
	private MyGridView screenage_gridview;
	private ImageView screenage_filter;// 筛选
	private RelativeLayout screenage_search;// 搜索
	private View circle_screenage;// 红色小圆点

	private List<String> imageHeadUrlLists;// 头部图片url地址
	private List<String> titleHeadLists;// 头部标题集合
	private List<View> dotLists;// 小圆点的集合
	private LinearLayout dots_ll;
	private TextView top_news_title;
	private LinearLayout top_news_viewpager;
	private View topView;// 顶部的布局

	private boolean isFirstLoadView = true;
	private Handler mHandler = new Handler();// 主线程Handler

	/** 筛选界面的控件 **/
	ArrayList<TextView> filter_teach_screenage_lists;// 教学作品列表
	ArrayList<TextView> filter_screenage_type_lists;// 影片类型

	/**
	 * Holds every item loaded so far. convertList is rebuilt from it after each load, and the
	 * adapter reads convertList.
	 */
	private ArrayList<ScreenageData> arrayList = new ArrayList<ScreenageData>();
	/** 转换后的集合 **/
	private ArrayList<ArrayList<ScreenageData>> convertList = new ArrayList<ArrayList<ScreenageData>>();
	/** 分页使用 **/
	private int page = 1;
	/** 筛选条件 **/
	String filter_str = "";
	/**
	 * The filter in force before the filter dialog opened, used to restore it on Back.
	 */
	String temp_filter_str = "";// 临时筛选条件
	/**
	 * Set when the filter dialog opens; cleared by the next successful list load or when the
	 * no-results dialog is shown.
	 */
	private boolean isLoadFilter = false;// 是否是筛选后加载
	private Screenage_Adapter adapter;// 适配器

	// 红色小圆点广播
	private Circle_Visible_Screenage_BroadcastReceiver circle_Visible_Screenage_BroadcastReceiver;
	private Circle_Gone_Screenage_BroadcastReceiver circle_Gone_Screenage_BroadcastReceiver;
	// 搜索
	private SearchUtils searchUtils;

	@SuppressLint("InflateParams")
	@Override
	public View initView(LayoutInflater inflater) {
		application = (MyApplication) getActivity().getApplication();
		view = inflater.inflate(R.layout.screenage3, null);
		topView = inflater.inflate(R.layout.roll_view_screenage, null);
		pull_refresh_listView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_scrollview);
		screenage_gridview = (MyGridView) View.inflate(getActivity(),
				R.layout.screenage_gridview, null);
		circle_screenage = view.findViewById(R.id.circle_screenage);

		dots_ll = (LinearLayout) topView.findViewById(R.id.dots_ll);
		top_news_title = (TextView) topView.findViewById(R.id.top_news_title);
		top_news_viewpager = (LinearLayout) topView
				.findViewById(R.id.top_news_viewpager);

		pull_refresh_listView.getRefreshableView().setVerticalScrollBarEnabled(
				false);
		pull_refresh_listView.getRefreshableView()
				.setHorizontalScrollBarEnabled(false);
		pull_refresh_listView.getRefreshableView().setDivider(null);

		pull_refresh_listView.setPullLoadEnabled(false);
		pull_refresh_listView.setScrollLoadEnabled(true);
		// 搜索
		screenage_search = (RelativeLayout) view
				.findViewById(R.id.screenage_search);
		screenage_search.setOnClickListener(this);
		// 侧滑
		ImageView screenage_back = (ImageView) view
				.findViewById(R.id.screenage_back);
		// 筛选按钮
		screenage_filter = (ImageView) view.findViewById(R.id.screenage_filter);

		screenage_back.setOnClickListener(this);
		screenage_filter.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The callbacks of the request below dismiss this progress dialog.
		DialogUtils.progressDialog(ct);// 加载Dialog
		getScreenageCategoryData(true, false);// 请求影片列表数据

		pull_refresh_listView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新（最新数据）
						if (NetUtils.isConnected(ct)) {
							// Pull-down starts again from page 1 with isRefresh true, so the list
							// is cleared before the new data is added.
							page = 1;
							getScreenageCategoryData(true, false);// 请求影片列表数据
						} else {
							Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT)
									.show();
							pull_refresh_listView.setLastUpdatedLabel(CommonUtil
									.getStringDate());
							pull_refresh_listView.onPullDownRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载（更多数据）
						if (NetUtils.isConnected(ct)) {
							// Pull-up uses the page already advanced by the previous successful
							// load.
							getScreenageCategoryData(false, false);// 请求影片列表数据
						} else {
							Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT)
									.show();
							pull_refresh_listView.onPullUpRefreshComplete();
						}
					}
				});
	}

	/**
	 * 请求影片数据列表
	 */
	private void getScreenageCategoryData(final boolean isRefresh,
			final boolean getIsHasMoreData) {
		String url = "";
		// When logged in, the token parameters follow page=, hence the leading '&'.
		if (application.getLogin() != null) {// 如果是登录的话，要加上token_id+token验证
			url = "&token_id=" + application.getLogin().access_token.token_id
					+ "&token=" + application.getLogin().access_token.token;
		}
		// An empty filter_str means no category filter.
		if (!"".equals(filter_str)) {
			url = url + "&cate=" + filter_str;// 分类url拼接
		}
		// 影片列表
		LZQHttpUtils.loadData(ct, HttpMethod.GET, "https://api.roadtrip.example//clips?page="
				+ page + url, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--" + responseInfo.result);
						// 解析数据
						processData(responseInfo.result, isRefresh, false,
								getIsHasMoreData);
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getActivity(), "网络不给力呀！", Toast.LENGTH_SHORT)
								.show();
						pull_refresh_listView.setLastUpdatedLabel(CommonUtil
								.getStringDate());
						// Both completions are called because the failed request may have come
						// from a pull-down or a pull-up.
						pull_refresh_listView.onPullDownRefreshComplete();
						pull_refresh_listView.onPullUpRefreshComplete();
						DialogUtils.progressDialog.dismiss();
					}
				});

	}

	protected void processData(String result, final boolean isRefresh,
			boolean isReadCache, boolean getIsHasMoreData) {
		// The filter icon shows whether a filter is active when the response arrives.
		if ("".equals(filter_str)) {
			screenage_filter.setImageResource(R.drawable.filter);// 恢复未选中
		} else {
			screenage_filter.setImageResource(R.drawable.filter_check);// 选中的状态
		}
		final ScreenageItem mScreenageItem = GsonUtils.jsonTobean(result,
				ScreenageItem.class);
		// 获取是否有更多的数据
		if (getIsHasMoreData) {
			if (mScreenageItem.status == 0) {
				pull_refresh_listView.setHasMoreData(false);
			} else {
				pull_refresh_listView.setHasMoreData(true);
			}
		} else {
			if (mScreenageItem.status == 1) {
				// 广告轮播的数据
				if (isRefresh && mScreenageItem.recommends != null) {
					// 此处是把图片的链接跟标题放入集合当中
					imageHeadUrlLists = new ArrayList<String>();
					titleHeadLists = new ArrayList<String>();
					for (int i = 0; i < mScreenageItem.recommends.size(); i++) {
						// Size parameters are appended with '&', so cover URLs are expected to
						// already carry a query string.
						imageHeadUrlLists.add(mScreenageItem.recommends.get(i).cover
								+ "&w=640&h=320");
						titleHeadLists.add(mScreenageItem.recommends.get(i).title);
					}
					// Must run before the pager is constructed, which receives the new dotLists.
					initDot(mScreenageItem.recommends.size());// 广告轮播用到的小圆点
					// 轮播控件
					RollViewPager mViewPager = new RollViewPager(ct, dotLists,
							new OnPagerClickCallBack() {
								@Override
								public void onPagerClickBack(int position) {
									DialogUtils.progressDialog(ct);// 加载Dialog
									String path = "https://api.roadtrip.example//clips/"+ mScreenageItem.recommends.get(position).id;
									LZQHttpUtils.loadData(ct,HttpMethod.GET, path, null,new RequestCallBack<String>() {

												@Override
												public void onSuccess( ResponseInfo<String> responseInfo) {
													LogUtils.d("response--"+ responseInfo.result);
													Screenage_detail_Item mScreenage_detail_Item = GsonUtils.jsonTobean(responseInfo.result,Screenage_detail_Item.class);
													if (mScreenage_detail_Item.status == 1) {
														Intent intent = new Intent(getActivity(), Screenage_detail_Activity.class);
														intent.putExtra("responseInfo", responseInfo.result);
														top_news_viewpager.buildDrawingCache();
														Bitmap bmp = top_news_viewpager.getDrawingCache();
														ByteArrayOutputStream baos = new ByteArrayOutputStream();
														// JPEG at quality 10 keeps the snapshot small, since
														// it travels as a byte array in the Intent extras.
														bmp.compress(CompressFormat.JPEG, 10, baos);
														byte[] bitmapByte = baos.toByteArray();
														intent.putExtra("bitmap",bitmapByte);
														startActivity(intent);
													}
													DialogUtils.progressDialog.dismiss();
												}																								
												@Override
												public void onFailure(
														HttpException error,
														String msg) {
													Toast.makeText(ct, "网络不给力呀！",
															Toast.LENGTH_SHORT).show();
													DialogUtils.progressDialog.dismiss();
												}
											});
								}
							});
					mViewPager.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					mViewPager.setImageUrlList(imageHeadUrlLists);
					mViewPager.setTitleList(top_news_title, titleHeadLists);
					mViewPager.startRoll();
					// Drops the pager from the previous refresh before adding the new one.
					top_news_viewpager.removeAllViews();
					top_news_viewpager.addView(mViewPager);
					// topView is inflated once and reused. The header is added only the first time
					// so refreshes do not stack copies; only the pager inside it is replaced.
					if(pull_refresh_listView.getRefreshableView().getHeaderViewsCount() < 1) {
						pull_refresh_listView.getRefreshableView().addHeaderView(topView);
					}
				}
				
				// 影片列表数据
				if (mScreenageItem.data != null) {
					// A successful load clears the filter state, so a later empty page does not
					// bring up the no-results dialog.
					isLoadFilter = false;
					if (isRefresh) {
						arrayList.clear();
						arrayList.addAll(mScreenageItem.data);
					} else {
						arrayList.addAll(mScreenageItem.data);
					}

					/** 处理集合(如果宫格的话要实现此功能，这个会给集合分组成对) **/
					convertList = getConvertList(arrayList);

					// The adapter reads the field convertList on every call, so replacing that
					// list object above plus notifyDataSetChanged is enough.
					if (adapter == null) {
						adapter = new Screenage_Adapter(ct);
						pull_refresh_listView.getRefreshableView().setAdapter(
								adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

					// 实现预加载
					if (!isReadCache) {// 不缓存的时候
						++page;// 页数自增
						getScreenageCategoryData(false, true);// 获取是否有更多数据（可以做预加载）
					}
					/**
					 * 滚动时是否暂停加载网络图片，参数 ：imageLoader， pauseOnScroll,
					 * pauseOnFling
					 */
					pull_refresh_listView.setOnScrollListener(new PauseOnScrollListener(MyApplication.getInstance().imageLoader, false, true));
					pull_refresh_listView.setLastUpdatedLabel(CommonUtil
							.getStringDate());
					pull_refresh_listView.onPullDownRefreshComplete();
					pull_refresh_listView.onPullUpRefreshComplete();
				}
			} else {
				// A list request with a status other than 1 shows the no-results dialog only when
				// the filter dialog was opened since the last successful load, and only once,
				// because the flag is reset here.
				if (isLoadFilter) {// 是否是筛选
					isLoadFilter = false;
					no_data_filter_dialog();
				}
			}
		}
	}

	/**
	 * 广告轮播的小圆点
	 */
	private void initDot(int size) {
		dotLists = new ArrayList<View>();
		dots_ll.removeAllViews();
		LinearLayout.LayoutParams params = null;
		View m = null;
		// 设置圆点轮播
		for (int i = 0; i < size; i++) {
			// Dots are 6dp square; the margins of 5 are raw pixels, not dp.
			params = new LinearLayout.LayoutParams(CommonUtil.dip2px(ct, 6),
					CommonUtil.dip2px(ct, 6));
			m = new View(ct);
			params.setMargins(5, 0, 5, 0);
			m.setLayoutParams(params);
			// The first dot starts out focused.
			if (i == 0) {
				// 默认选中第一个点
				m.setBackgroundResource(R.drawable.dot_focus);
			} else {
				m.setBackgroundResource(R.drawable.dot_normal);
			}
			dotLists.add(m);
			dots_ll.addView(m);
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// getView() is null before the view is created. The root is hidden whenever the fragment
		// is not the visible page.
		if (this.getView() != null) {
			this.getView().setVisibility(
					menuVisible ? View.VISIBLE
							: View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.screenage_back:
			sm.toggle();// 滑动ContentView(也就是侧滑)
			break;
		case R.id.screenage_search: {
			searchUtils = new SearchUtils(ct, 3);
			searchUtils.line_search_dialog(null, 3);
			break;
		}
		case R.id.screenage_filter:
			getScreenageFilterCategoryData();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求影片类型数据集合
	 */
	private void getScreenageFilterCategoryData() {
		DialogUtils.progressDialog(getActivity());
		LZQHttpUtils.loadData(ct, HttpMethod.GET, "https://api.roadtrip.example//clips/cates",
				null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("response--" + responseInfo.result);
				screenage_filter_dialog(responseInfo.result);// 加载筛选框
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtils.progressDialog.dismiss();
				Toast.makeText(getActivity(), "网络不给力呀！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 筛选框
	 * 
	 */
	public void screenage_filter_dialog(String result) {
		// Opening the dialog stores the current filter in temp_filter_str and clears filter_str.
		// While the cells are built below, filter_str gets the stored id back only if some cell
		// still matches it. Back restores it; OK keeps whatever the cells left in filter_str.
		isLoadFilter = true;
		temp_filter_str = filter_str;// 把选择的值给temp_filter_str
		filter_str = "";// 清空

		final Screenage_filter_Item screenage_filter_Item = GsonUtils
				.jsonTobean(result, Screenage_filter_Item.class);
		final Dialog line_filter_dialog = new Dialog(getActivity(),
				R.style.my_dialog);
		line_filter_dialog.setContentView(R.layout.line_filter);
		ImageView line_filter_iv_back = (ImageView) line_filter_dialog
				.findViewById(R.id.line_filter_iv_back);
		TableLayout line_filter_tablelayout_type = (TableLayout) line_filter_dialog
				.findViewById(R.id.line_filter_tablelayout_type);// 类别
		TableLayout line_filter_tablelayout_start_time = (TableLayout) line_filter_dialog
				.findViewById(R.id.line_filter_tablelayout_start_time);// 影片类别
		TableLayout line_filter_tablelayout_count_time = (TableLayout) line_filter_dialog
				.findViewById(R.id.line_filter_tablelayout_count_time);
		TextView line_filter_tv_ok = (TextView) line_filter_dialog
				.findViewById(R.id.line_filter_tv_ok);
		TextView line_filter_one = (TextView) line_filter_dialog
				.findViewById(R.id.line_filter_one);
		TextView line_filter_two = (TextView) line_filter_dialog
				.findViewById(R.id.line_filter_two);
		TextView line_filter_three = (TextView) line_filter_dialog
				.findViewById(R.id.line_filter_three);

		line_filter_two.setText("视频类型");
		line_filter_three.setVisibility(View.GONE);

		if (screenage_filter_Item.status == 1
				&& screenage_filter_Item.data != null) {
			List<Screenage_filter> filter_teach_screenage_list = new ArrayList<Screenage_filter_Item.Screenage_filter>();
			List<Screenage_filter> filter_teach_screenage_list2 = new ArrayList<Screenage_filter_Item.Screenage_filter>();
			List<Screenage_filter> filter_screenage_type = new ArrayList<Screenage_filter_Item.Screenage_filter>();

			Map<String, Screenage_filter> datas = screenage_filter_Item.data;
			Set<String> key = datas.keySet();
			Iterator<String> it = key.iterator();
			// The first key of data becomes the teaching group: only its sub entries become cells,
			// and its title labels the first row. Every later key becomes a cell in the type
			// group. This depends on the key set iterating in the server's order.
			int count = 1;
			while (it.hasNext()) {
				String s = it.next();
				if (count == 1) {
					filter_teach_screenage_list.add(datas.get(s));
				} else {
					filter_screenage_type.add(datas.get(s));
				}
				count++;
			}

			// Requires at least one entry in data and a non-null sub on the first one.
			Map<String, Screenage_filter> sub = filter_teach_screenage_list
					.get(0).sub;
			Set<String> key2 = sub.keySet();
			it = key2.iterator();
			while (it.hasNext()) {
				String s = it.next();
				filter_teach_screenage_list2.add(sub.get(s));
				count++;
			}
			line_filter_one.setText(filter_teach_screenage_list.get(0).title);
			// 教学作品
			setFilter_teach_screenage(line_filter_tablelayout_type,
					filter_teach_screenage_list2, temp_filter_str);
			// 影片类型
			setFilter_screenage_type(line_filter_tablelayout_start_time,
					filter_screenage_type, temp_filter_str);
		}

		line_filter_iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filter_str = temp_filter_str;
				line_filter_dialog.dismiss();// 关闭Dialog
			}
		});

		line_filter_tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.progressDialog(ct);// 加载Dialog
				page = 1;// 第一页备注：page（分页使用）
				// OK reloads from page 1 with the filter_str the cells left; "" means no filter.
				getScreenageCategoryData(true, false);// 重新请求影片列表数据
				line_filter_dialog.dismiss();// 关闭Dialog
			}
		});

		Window window = line_filter_dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_animation); // 添加动画
		line_filter_dialog.show();
		// Closes the progress dialog opened by getScreenageFilterCategoryData.
		DialogUtils.progressDialog.dismiss();
	}

	/***
	 * 教学作品方法
	 */
	public void setFilter_teach_screenage(TableLayout tableLayout,
			List<Screenage_filter> screenage_filters, String temp_str) {
		filter_teach_screenage_lists = new ArrayList<TextView>();
		TableRow row = null;
		// Pads the caller's list itself with blank entries up to four, so a short group still
		// fills one row of four equal cells. Blank titles are hidden but keep their space. Lists
		// of four or more are not padded, so their last row may have fewer than four cells.
		if (screenage_filters.size() < 4) {// 不够四个 补空的TextView
			do {
				Screenage_filter temp_screenage_filters = new Screenage_filter_Item().new Screenage_filter();
				temp_screenage_filters.id = "";
				temp_screenage_filters.sub = null;
				temp_screenage_filters.title = "";
				screenage_filters.add(temp_screenage_filters);
			} while (4 - screenage_filters.size() != 0);
		}
		for (int i = 0; i < screenage_filters.size(); i++) {
			// A row is created at every fourth cell and added to the table right away; the
			// following three cells go into that same row object.
			if (i % 4 == 0) {
				row = new TableRow(getActivity());
			}
			final String str = screenage_filters.get(i).id;
			final TextView textView = new TextView(getActivity());
			textView.setGravity(Gravity.CENTER);
			// The tag holds Integer 0 or 1, and the click handlers compare it with equals(0) and
			// equals(1), which works through autoboxing.
			textView.setTag(0);// 0为未选中 1为已选中
			boolean isSelect = false;
			if (!"".equals(temp_str)) {
				if (str.equals(temp_str)) {
					textView.setBackgroundResource(R.drawable.textview_bg);
					isSelect = true;
					// A match means the stored filter belongs to this group, so it becomes the
					// active filter again.
					filter_str = temp_filter_str;// 选中的时候表示的是 教学作品选中了一个值 那么就把temp_filter_str赋值给filter_str
				} else {
					textView.setBackgroundResource(R.drawable.textview_bg_un);
				}
			} else {
				textView.setBackgroundResource(R.drawable.textview_bg_un);
			}
			// Both listener branches do the same thing; isSelect only decides the starting tag.
			if (isSelect) {
				textView.setTag(1);// 1为已选中
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 当点击某一个TextView时
						for (int i = 0; i < filter_screenage_type_lists.size(); i++) {
							TextView tv = filter_screenage_type_lists.get(i);
							tv.setBackgroundResource(R.drawable.textview_bg_un);
							tv.setTag(0);
						}

						for (int i = 0; i < filter_teach_screenage_lists
								.size(); i++) {
							TextView tv = filter_teach_screenage_lists.get(i);
							if (tv.getText().toString()
									.equals(textView.getText().toString())) {
								if (tv.getTag().equals(1)) {
									tv.setBackgroundResource(R.drawable.textview_bg_un);
									tv.setTag(0);
								} else {
									tv.setBackgroundResource(R.drawable.textview_bg);
									tv.setTag(1);
								}
							} else {
								tv.setBackgroundResource(R.drawable.textview_bg_un);
								tv.setTag(0);
							}
						}
						// Toggled off clears the filter; toggled on makes this cell's id the
						// filter.
						if (textView.getTag().equals(0)) {
							filter_str = "";
						} else {
							filter_str = str;
						}
					}
				});
			} else {
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < filter_screenage_type_lists.size(); i++) {
							TextView tv = filter_screenage_type_lists.get(i);
							tv.setBackgroundResource(R.drawable.textview_bg_un);
							tv.setTag(0);
						}

						for (int i = 0; i < filter_teach_screenage_lists
								.size(); i++) {
							TextView tv = filter_teach_screenage_lists.get(i);
							if (tv.getText().toString()
									.equals(textView.getText().toString())) {
								if (tv.getTag().equals(1)) {
									tv.setBackgroundResource(R.drawable.textview_bg_un);
									tv.setTag(0);
								} else {
									tv.setBackgroundResource(R.drawable.textview_bg);
									tv.setTag(1);
								}
							} else {
								tv.setBackgroundResource(R.drawable.textview_bg_un);
								tv.setTag(0);
							}
						}
						if (textView.getTag().equals(0)) {
							filter_str = "";
						} else {
							filter_str = str;
						}
					}
				});
			}
			textView.setTextColor(getResources().getColor(R.color.gray696969));
			textView.setWidth(1);
			textView.setHeight(CommonUtil.dip2px(ct, 43));
			textView.setText(screenage_filters.get(i).title);
			if ("".equals(screenage_filters.get(i).title)) {// 空标题仅用于占位
				textView.setVisibility(View.INVISIBLE);
			}
			filter_teach_screenage_lists.add(textView);
			row.addView(textView);

			if (i % 4 == 0) {
				tableLayout.addView(row);
			}
		}
	}

	/***
	 * 影片类型方法
	 */
	public void setFilter_screenage_type(TableLayout tableLayout,
			List<Screenage_filter> screenage_filters, String temp_str) {
		// Same structure as setFilter_teach_screenage for the type group; a click here clears the
		// teaching group instead.
		filter_screenage_type_lists = new ArrayList<TextView>();
		TableRow row = null;
		if (screenage_filters.size() < 4) {// 不够四个 补空的TextView
			do {
				Screenage_filter temp_screenage_filters = new Screenage_filter_Item().new Screenage_filter();
				temp_screenage_filters.id = "";
				temp_screenage_filters.sub = null;
				temp_screenage_filters.title = "";
				screenage_filters.add(temp_screenage_filters);
			} while (4 - screenage_filters.size() != 0);
		}
		for (int i = 0; i < screenage_filters.size(); i++) {
			if (i % 4 == 0) {
				row = new TableRow(getActivity());
			}

			final String str = screenage_filters.get(i).id;
			final TextView textView = new TextView(getActivity());
			textView.setGravity(Gravity.CENTER);
			textView.setTag(0);// 0为未选中 1为已选中
			boolean isSelect = false;
			if (!"".equals(temp_str)) {
				if (str.equals(temp_str)) {
					textView.setBackgroundResource(R.drawable.textview_bg);
					isSelect = true;
					// A match here restores the stored filter from the type group.
					filter_str = temp_filter_str;
				} else {
					textView.setBackgroundResource(R.drawable.textview_bg_un);
				}
			} else {
				textView.setBackgroundResource(R.drawable.textview_bg_un);
			}
			if (isSelect) {
				textView.setTag(1);
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < filter_teach_screenage_lists
								.size(); i++) {
							TextView tv = filter_teach_screenage_lists.get(i);
							tv.setBackgroundResource(R.drawable.textview_bg_un);
							tv.setTag(0);
						}

						for (int i = 0; i < filter_screenage_type_lists.size(); i++) {
							TextView tv = filter_screenage_type_lists.get(i);
							if (tv.getText().toString()
									.equals(textView.getText().toString())) {
								if (tv.getTag().equals(1)) {
									tv.setBackgroundResource(R.drawable.textview_bg_un);
									tv.setTag(0);
								} else {
									tv.setBackgroundResource(R.drawable.textview_bg);
									tv.setTag(1);
								}
							} else {
								tv.setBackgroundResource(R.drawable.textview_bg_un);
								tv.setTag(0);
							}
						}
						if (textView.getTag().equals(0)) {
							filter_str = "";
						} else {
							filter_str = str;
						}
					}
				});
			} else {
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < filter_teach_screenage_lists
								.size(); i++) {
							TextView tv = filter_teach_screenage_lists.get(i);
							tv.setBackgroundResource(R.drawable.textview_bg_un);
							tv.setTag(0);
						}
						for (int i = 0; i < filter_screenage_type_lists.size(); i++) {
							TextView tv = filter_screenage_type_lists.get(i);
							if (tv.getText().toString()
									.equals(textView.getText().toString())) {
								if (tv.getTag().equals(1)) {
									tv.setBackgroundResource(R.drawable.textview_bg_un);
									tv.setTag(0);
								} else {
									tv.setBackgroundResource(R.drawable.textview_bg);
									tv.setTag(1);
								}
							} else {
								tv.setBackgroundResource(R.drawable.textview_bg_un);
								tv.setTag(0);
							}
						}
						if (textView.getTag().equals(0)) {
							filter_str = "";
						} else {
							filter_str = str;
						}
					}
				});
			}
			textView.setTextColor(getResources().getColor(R.color.gray696969));
			textView.setWidth(1);
			textView.setHeight(CommonUtil.dip2px(ct, 43));
			textView.setText(screenage_filters.get(i).title);
			if ("".equals(screenage_filters.get(i).title)) {// 空标题仅用于占位
				textView.setVisibility(View.INVISIBLE);
			}
			filter_screenage_type_lists.add(textView);
			row.addView(textView);

			if (i % 4 == 0) {
				tableLayout.addView(row);
			}
		}
	}

	/** 筛选无结果提示框 **/
	Dialog no_data_filter_dialog;

	public void no_data_filter_dialog() {
		View diaView = View.inflate(ct, R.layout.dialog_base, null);
		no_data_filter_dialog = new Dialog(ct, R.style.add_dialog);
		no_data_filter_dialog.setContentView(diaView);
		TextView dialog_base_titile = (TextView) diaView
				.findViewById(R.id.dialog_base_titile);
		TextView dialog_base_content = (TextView) diaView
				.findViewById(R.id.dialog_base_content);
		dialog_base_titile.setText("畅行旅途");
		dialog_base_content.setText("没有找到符合要求的影像信息，换个筛选条件试试？");
		diaView.findViewById(R.id.dialog_base_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						no_data_filter_dialog.dismiss();
					}
				});
		diaView.findViewById(R.id.dialog_base_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// OK fetches the categories again and reopens the filter dialog.
						no_data_filter_dialog.dismiss();
						// 重新打开筛选框
						getScreenageFilterCategoryData();
					}
				});
		Window window = no_data_filter_dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		// Sets the dialog width to 90% of the display width; for example, 1080 px gives 972.
		lp.width = (int) (d.getWidth() * 0.9F); // 宽度设置为屏幕的0.9
		window.setAttributes(lp);
		no_data_filter_dialog.show();
	}

	@Override
	public void onAttach(Activity activity) {
		// 注册红色小圆点显示广播
		circle_Visible_Screenage_BroadcastReceiver = new Circle_Visible_Screenage_BroadcastReceiver();
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("com.garranix.Circle_Visible_Screenage_BraoadReceiver");
		activity.registerReceiver(circle_Visible_Screenage_BroadcastReceiver,
				filter4, Common.BROADCAST_PERMISSION, null);
		// 注册红色小圆点消失广播
		circle_Gone_Screenage_BroadcastReceiver = new Circle_Gone_Screenage_BroadcastReceiver();
		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("com.garranix.Circle_Gone_Screenage_BraoadReceiver");
		activity.registerReceiver(circle_Gone_Screenage_BroadcastReceiver, filter5, Common.BROADCAST_PERMISSION, null);
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		// 注销红色小圆点广播
		Activity activity = getActivity();
		// Unregistering happens only while an activity is attached; otherwise the receivers are
		// left registered here.
		if (activity != null) {
			activity.unregisterReceiver(circle_Visible_Screenage_BroadcastReceiver);
			activity.unregisterReceiver(circle_Gone_Screenage_BroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		/** 搜索刷新界面 **/
		if (searchUtils != null) {
			searchUtils.onResume_Refresh(3);
		}
		// Counts stored rows whose column 5 holds "0". The red dot is shown if that count or
		// message_list is non-zero.
		int count_inform = 0;
		Cursor c = dbManager.queryAll();
		while (c.moveToNext()) {
			String msg_isRead = c.getString(5);
			if ("0".equals(msg_isRead)) {
				count_inform++;
			}
		}
		c.close();

		if ((MyApplication.getInstance().message_list.size() == 0) && count_inform == 0) {
			circle_screenage.setVisibility(View.GONE);
		} else {
			circle_screenage.setVisibility(View.VISIBLE);
		}

		super.onResume();
		// The page name is the simple class name, for example
		// "com.garranix.activity.screenage.ScreenageFragment2" becomes "ScreenageFragment2".
		// onPause must report the same string.
		MobclickAgent.onPageStart("影像列表页面："+getClass().getName().substring(
				getClass().getName().lastIndexOf(".") + 1,
				getClass().getName().length())); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("影像列表页面："+getClass().getName()
				.substring(getClass().getName().lastIndexOf(".") + 1,
						getClass().getName().length()));
	}

	/** 注册-消息提示红色小圆点 **/
	// 红色小圆点广播(消失)
	class Circle_Gone_Screenage_BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			circle_screenage.setVisibility(View.GONE);
		}
	}

	// 红色小圆点广播(出现)
	class Circle_Visible_Screenage_BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			circle_screenage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each list row shows one group from convertList, with the first item on the left and the
	 * second, if any, on the right.
	 */
	class Screenage_Adapter extends BaseAdapter {
		private Context ct;

		public Screenage_Adapter(Context ct) {
			this.ct = ct;
		}

		@Override
		public int getCount() {
			return convertList.size();
		}

		@Override
		public Object getItem(int position) {
			return convertList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.screenage_item2, null);
			}
			LinearLayout screenage_lv_ll_left = (LinearLayout) convertView
					.findViewById(R.id.screenage_lv_ll_left);
			ImageView screenage_lv_left_image = (ImageView) convertView
					.findViewById(R.id.screenage_lv_left_image);
			TextView screenage_lv_left_tv = (TextView) convertView
					.findViewById(R.id.screenage_lv_left_tv);

			LinearLayout screenage_lv_ll_right = (LinearLayout) convertView
					.findViewById(R.id.screenage_lv_ll_right);
			ImageView screenage_lv_right_image = (ImageView) convertView
					.findViewById(R.id.screenage_lv_right_image);
			TextView screenage_lv_right_tv = (TextView) convertView
					.findViewById(R.id.screenage_lv_right_tv);

			final ArrayList<ScreenageData> arrayList2 = convertList
					.get(position);

			// Every group holds at least one item, so index 0 exists.
			if (arrayList2.get(0) != null) {
				MyApplication.getInstance().imageLoader.displayImage(arrayList2.get(0).cover + "&w=300&h=210", 
							screenage_lv_left_image,
							MyApplication.getInstance().options,
							MyApplication.getInstance().animateFirstListener);
				screenage_lv_left_tv.setText(arrayList2.get(0).title);
				screenage_lv_ll_left.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						DialogUtils.progressDialog(ct);// 加载Dialog
						
						String url = arrayList2.get(0).id;// 跳转路径
						// Here the id forms the path, so the token parameters start with '?'.
						if (application.getLogin() != null) {// 如果是登录的话，要加上token_id+token验证
							url = url
									+ "?token_id="
									+ application.getLogin().access_token.token_id
									+ "&token="
									+ application.getLogin().access_token.token;
						}
						LZQHttpUtils.loadData(ct, HttpMethod.GET, "https://api.roadtrip.example//clips/" + url, null,
								new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										LogUtils.d("response--"+ responseInfo.result);
										Screenage_detail_Item mScreenage_detail_Item = GsonUtils.jsonTobean(responseInfo.result,Screenage_detail_Item.class);
										if (mScreenage_detail_Item.status == 1) {
											Intent intent = new Intent(getActivity(),Screenage_detail_Activity.class);
											intent.putExtra("responseInfo",responseInfo.result);
											// Snapshot of the left cover image inside the clicked
											// cell, compressed the same way as the banner.
											ImageView img_view = (ImageView) v.findViewById(R.id.screenage_lv_left_image);
											img_view.buildDrawingCache();
											Bitmap bmp = img_view.getDrawingCache();
											ByteArrayOutputStream baos = new ByteArrayOutputStream();
											bmp.compress(CompressFormat.JPEG, 10, baos);
											byte[] bitmapByte = baos.toByteArray();
											intent.putExtra("bitmap", bitmapByte);
											startActivity(intent);
										}
										DialogUtils.progressDialog.dismiss();
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										Toast.makeText(ct, "网络不给力呀！", Toast.LENGTH_SHORT).show();
										DialogUtils.progressDialog.dismiss();
									}
								});
					}
				});
			}
			// A single-item row hides the right cell. INVISIBLE keeps its space in the row, and
			// setClickable(false) stops clicks on a recycled view.
			if (arrayList2.size() == 2 && arrayList2.get(1) != null) {
				MyApplication.getInstance().imageLoader.displayImage(arrayList2.get(1).cover + "&w=300&h=210",
						screenage_lv_right_image,
						MyApplication.getInstance().options,
						MyApplication.getInstance().animateFirstListener);
				screenage_lv_right_tv.setText(arrayList2.get(1).title);
				// A recycled row may have had its right cell hidden, so it is shown and made
				// clickable again.
				screenage_lv_ll_right.setVisibility(View.VISIBLE);// 复用的条目可能被隐藏过
				screenage_lv_ll_right.setClickable(true);
				screenage_lv_ll_right.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						DialogUtils.progressDialog(ct);// 加载Dialog

						String url = arrayList2.get(1).id;// 跳转路径
						if (application.getLogin() != null) {// 如果是登录的话，要加上token_id+token验证
							url = url
									+ "?token_id="
									+ application.getLogin().access_token.token_id
									+ "&token="
									+ application.getLogin().access_token.token;
						}
						LZQHttpUtils.loadData(ct, HttpMethod.GET, "https://api.roadtrip.example//clips/" + url, null,
								new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										LogUtils.d("response--"
												+ responseInfo.result);
										Screenage_detail_Item mScreenage_detail_Item = GsonUtils.jsonTobean(responseInfo.result,Screenage_detail_Item.class);
										if (mScreenage_detail_Item.status == 1) {
											Intent intent = new Intent(getActivity(),Screenage_detail_Activity.class);
											intent.putExtra("responseInfo",responseInfo.result);
											// Snapshot of the right cover image inside the clicked
											// cell.
											ImageView img_view = (ImageView) v.findViewById(R.id.screenage_lv_right_image);
											img_view.buildDrawingCache();
											Bitmap bmp = img_view.getDrawingCache();
											ByteArrayOutputStream baos = new ByteArrayOutputStream();
											bmp.compress(CompressFormat.JPEG, 10, baos);
											byte[] bitmapByte = baos.toByteArray();
											intent.putExtra("bitmap", bitmapByte);
											startActivity(intent);
										}
										DialogUtils.progressDialog.dismiss();
									}

									@Override
									public void onFailure(HttpException error,String msg) {
										Toast.makeText(ct, "网络不给力呀！",Toast.LENGTH_SHORT).show();
										DialogUtils.progressDialog.dismiss();
									}
								});
					}
				});
			} else {
				screenage_lv_ll_right.setVisibility(View.INVISIBLE);
				screenage_lv_ll_right.setClickable(false);
			}

			return convertView;
		}
	}

	/**
	 * Groups the flat list into rows of two for the two-column list. Items 0..4 give
	 * [[0,1],[2,3],[4]], so only the last row can hold a single item. An empty source gives an
	 * empty list, and every inner list has at least one element, which getView relies on.
	 */
	public static ArrayList<ArrayList<ScreenageData>> getConvertList(
			ArrayList<ScreenageData> source) {
		ArrayList<ScreenageData> temp = new ArrayList<ScreenageData>();
		ArrayList<ArrayList<ScreenageData>> wrap = new ArrayList<ArrayList<ScreenageData>>();
		int length = source.size();
		for (int i = 0; i < length; i++) {
			// Cases 0 and 1 follow the same rule as the default branch. An even index starts a
			// pending pair and closes it only if it is the last item; an odd index completes the
			// pair and starts a new one.
			switch (i) {
			case 0:
				temp.add(source.get(i));
				if (i == length - 1) {
					wrap.add(temp);
				}
				break;
			case 1:
				temp.add(source.get(i));
				wrap.add(temp);
				temp = new ArrayList<ScreenageData>();
				break;
			default:
				if (i % 2 == 0) {
					temp.add(source.get(i));
					if (i == length - 1) {
						wrap.add(temp);
					}
				} else {
					temp.add(source.get(i));
					wrap.add(temp);
					temp = new ArrayList<ScreenageData>();
				}
				break;
			}
		}
		return wrap;
	}
}
