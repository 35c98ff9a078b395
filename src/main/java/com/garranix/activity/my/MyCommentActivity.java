/*
 * Shows the signed-in user's own reviews in two switchable tabs, route reviews and theme reviews,
 * each backed by a pull-to-refresh list. Each tab keeps its own page counter, backing list,
 * adapter and empty-state flag. A fetch method sends a GET request carrying the login token and
 * page number, and its success callback passes the JSON to a process method. That method parses
 * it, replaces or appends to the backing list, and attaches or notifies the adapter. The route tab
 * loads on creation and the theme tab on its first tap; route rows can be deleted, opened as route
 * detail, or edited elsewhere with the result patched back into the row.
 */
package com.garranix.activity.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.activity.line.Line_detail_Activity;
import com.garranix.activity.settings.Setting_help_and_clause_Activity;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.Common;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.MyDialog;
import com.garranix.common.tools.NetUtils;
import com.garranix.domain.Line_detail_Item;
import com.garranix.domain.MyComment_line;
import com.garranix.domain.MyComment_line_Item;
import com.garranix.domain.StatusItem;
import com.garranix.domain.ZJThemeComments;

import java.util.ArrayList;
import java.util.List;

public class MyCommentActivity extends Activity implements View.OnClickListener {

	/**
	 * Empty-state layouts, shown in place of a tab's list when its request returns a status other
	 * than 1, or when a tab is revisited whose flag below is still true.
	 */
	private LinearLayout my_comment_ll_no_result_line, my_comment_ll_no_result_screenage,
			my_comment_ll_no_result_gewai;
	/**
	 * Start as true, meaning no data has been confirmed for that tab; a response with status 1
	 * sets them false. onClick reads them to restore the right view on revisits without
	 * refetching.
	 */
	boolean no_line = true, no_screenage = true, no_gewai = true;
	/**
	 * Stay true until the first successful response for that tab, so a tap on the tab keeps
	 * showing the progress dialog and fetching page one until a load succeeds.
	 */
	private boolean isFirstClick_line = true, isFirstClick_screenage = true;
	private LinearLayout my_mycomment_top_ll;
	private TextView my_mycomment_top_line, my_mycomment_top_play;
	private PullToRefreshListView my_mycomment_top_line_pullToRefreshListView,
			my_mycomment_top_play_pullToRefreshListView;
	private List<MyComment_line> arrayList_line = new ArrayList<MyComment_line>();
	private List<ZJThemeComments.Comments> arrayList_theme = new ArrayList<ZJThemeComments.Comments>();
	private MyComment_line_Adapter adapter_line;
	private Play_adapter adapter_theme;
	/**
	 * One-based page numbers. Pull-down resets them to 1, and scroll-to-load increments them
	 * before the request; a failed load-more decrements them again.
	 */
	private int page_line = 1, page_theme = 1;// 当前第几页
	private MyApplication application;

	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android only accepts window features before
		// content is installed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_comment);
		application = (MyApplication) getApplication();
		initView();
		// The dialog is dismissed by both callbacks of the request started on the next line.
		DialogUtils.progressDialog(this);
		// True means refresh: the response replaces the route list instead of appending to it.
		getLineCategoryData(true);
		initViewData();
		
	}

	private void initViewData() {
		my_mycomment_top_line_pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// When offline, no request is sent and the page number is left alone; the refresh
				// is completed here so the header spinner stops.
				if (NetUtils.isConnected(MyCommentActivity.this)) {
					page_line = 1;
					getLineCategoryData(true);
				} else {
					Toast.makeText(MyCommentActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					my_mycomment_top_line_pullToRefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
					my_mycomment_top_line_pullToRefreshListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetUtils.isConnected(MyCommentActivity.this)) {
					// The increment happens before the request so the query asks for the next
					// page. For example, with page 1 loaded, this sets 2; if that request fails,
					// onFailure puts it back to 1.
					page_line++;
					getLineCategoryData(false);
				} else {
					Toast.makeText(MyCommentActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					my_mycomment_top_line_pullToRefreshListView.onPullUpRefreshComplete();
				}
			}
		});

		my_mycomment_top_play_pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetUtils.isConnected(MyCommentActivity.this)) {
					page_theme = 1;
					getThemeCategoryData(true);
				} else {
					Toast.makeText(MyCommentActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					my_mycomment_top_play_pullToRefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
					my_mycomment_top_play_pullToRefreshListView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetUtils.isConnected(MyCommentActivity.this)) {
					page_theme++;
					getThemeCategoryData(false);
				} else {
					Toast.makeText(MyCommentActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					my_mycomment_top_play_pullToRefreshListView.onPullUpRefreshComplete();
				}
			}
		});
	}

	/**
	 * Binds the header views to this activity's click handler. Both lists get the same setup: no
	 * scroll bars or dividers, pull-up loading off, and scroll loading on, so more pages load as
	 * the user reaches the list's end.
	 */
	private void initView() {

		my_comment_ll_no_result_line = (LinearLayout) findViewById(R.id.my_comment_ll_no_result_line);
		my_comment_ll_no_result_screenage = (LinearLayout) findViewById(R.id.my_comment_ll_no_result_screenage);
		my_comment_ll_no_result_gewai = (LinearLayout) findViewById(R.id.my_comment_ll_no_result_gewai);

		ImageView my_mycomment_top_back = (ImageView) findViewById(R.id.my_mycomment_top_back);
		my_mycomment_top_ll = (LinearLayout) findViewById(R.id.my_mycomment_top_ll);
		my_mycomment_top_line = (TextView) findViewById(R.id.my_mycomment_top_line);
		my_mycomment_top_play = (TextView) findViewById(R.id.my_mycomment_top_play);
		my_mycomment_top_back.setOnClickListener(this);
		my_mycomment_top_line.setOnClickListener(this);
		my_mycomment_top_play.setOnClickListener(this);

		my_mycomment_top_line_pullToRefreshListView = (PullToRefreshListView) findViewById(
				R.id.my_mycomment_top_line_pullToRefreshSV);
		my_mycomment_top_play_pullToRefreshListView = (PullToRefreshListView) findViewById(
				R.id.my_mycomment_top_play_pullToRefreshListView);
		my_mycomment_top_line_pullToRefreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
		my_mycomment_top_line_pullToRefreshListView.getRefreshableView().setHorizontalScrollBarEnabled(false);
		my_mycomment_top_line_pullToRefreshListView.getRefreshableView().setDivider(null);
		my_mycomment_top_line_pullToRefreshListView.setPullLoadEnabled(false);
		my_mycomment_top_line_pullToRefreshListView.setScrollLoadEnabled(true);

		my_mycomment_top_play_pullToRefreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
		my_mycomment_top_play_pullToRefreshListView.getRefreshableView().setHorizontalScrollBarEnabled(false);
		my_mycomment_top_play_pullToRefreshListView.getRefreshableView().setDivider(null);
		my_mycomment_top_play_pullToRefreshListView.setPullLoadEnabled(false);
		my_mycomment_top_play_pullToRefreshListView.setScrollLoadEnabled(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_mycomment_top_back:
			finish();
			break;

		case R.id.my_mycomment_top_line:
			// Swapping the header background and the two text colours marks which tab is selected.
			my_mycomment_top_ll.setBackgroundResource(R.drawable.leader_top_left);
			my_mycomment_top_line.setTextColor(Color.parseColor("#ffffffff"));
			my_mycomment_top_play.setTextColor(Color.parseColor("#ffff5f09"));
			my_mycomment_top_line_pullToRefreshListView.setVisibility(View.VISIBLE);
			my_mycomment_top_play_pullToRefreshListView.setVisibility(View.GONE);
			// Only the other tab's empty state is hidden here; this tab's own empty state is
			// settled by the branch below or by the fetch result.
			my_comment_ll_no_result_screenage.setVisibility(View.GONE);
			// The first visit fetches page one; later visits decide between list and empty state
			// from no_line alone, without touching the network.
			if (isFirstClick_line) {
				DialogUtils.progressDialog(this);
				getLineCategoryData(true);
			} else {
				if (no_line) {
					my_comment_ll_no_result_line.setVisibility(View.VISIBLE);
					my_mycomment_top_line_pullToRefreshListView.setVisibility(View.GONE);
				} else {
					my_comment_ll_no_result_line.setVisibility(View.GONE);
					my_mycomment_top_line_pullToRefreshListView.setVisibility(View.VISIBLE);
				}
			}

			break;
		case R.id.my_mycomment_top_play:
			my_mycomment_top_ll.setBackgroundResource(R.drawable.leader_top_right);
			my_mycomment_top_line.setTextColor(Color.parseColor("#ffff5f09"));
			my_mycomment_top_play.setTextColor(Color.parseColor("#ffffffff"));
			my_mycomment_top_line_pullToRefreshListView.setVisibility(View.GONE);
			my_mycomment_top_play_pullToRefreshListView.setVisibility(View.VISIBLE);
			my_comment_ll_no_result_line.setVisibility(View.GONE);
			if (isFirstClick_screenage) {
				DialogUtils.progressDialog(this);
				getThemeCategoryData(true);
			} else {
				if (no_screenage) {
					my_comment_ll_no_result_screenage.setVisibility(View.VISIBLE);
					my_mycomment_top_play_pullToRefreshListView.setVisibility(View.GONE);
				} else {
					my_comment_ll_no_result_screenage.setVisibility(View.GONE);
					my_mycomment_top_play_pullToRefreshListView.setVisibility(View.VISIBLE);
				}
			}

			break;
		}
	}

	/**
	 * The query adds cate=self, the login token pair and page_line. isRefresh is captured so the
	 * callbacks know whether to replace the list or roll back the page.
	 */
	private void getLineCategoryData(final boolean isRefresh) {
		LZQHttpUtils.loadData(MyCommentActivity.this, HttpRequest.HttpMethod.GET, "https://api.roadtrip.example//platform/reviews?cate=self"
				+ "&token_id=" + application.getLogin().access_token.token_id + "&token="
				+ application.getLogin().access_token.token + "&page=" + page_line, null, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--" + responseInfo.result);
						Log.i("sss", responseInfo.result);
						processLineData(responseInfo.result, isRefresh);
						DialogUtils.progressDialog.dismiss();
						// Cleared only on success, so after a failed first load the next tap on
						// the tab retries the fetch.
						isFirstClick_line = false;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only a load-more rolls back, since a refresh already set the page to 1.
						if (!isRefresh) {
							page_line--;// 加载更多失败，页码退回
						}
						Toast.makeText(MyCommentActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
						my_mycomment_top_line_pullToRefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
						// Both completion calls run because the failed request may have started
						// from either gesture.
						my_mycomment_top_line_pullToRefreshListView.onPullDownRefreshComplete();
						my_mycomment_top_line_pullToRefreshListView.onPullUpRefreshComplete();
						DialogUtils.progressDialog.dismiss();
					}
				});
	}

	/**
	 * Mirrors getLineCategoryData for theme reviews, with no cate parameter and with page_theme
	 * and isFirstClick_screenage in place of the route-tab state.
	 */
	private void getThemeCategoryData(final boolean isRefresh) {
		LZQHttpUtils.loadData(MyCommentActivity.this, HttpRequest.HttpMethod.GET,
				"https://api.roadtrip.example//platform/theme_reviews?" + "token_id=" + application.getLogin().access_token.token_id
						+ "&token=" + application.getLogin().access_token.token + "&page=" + page_theme,
				null, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--" + responseInfo.result);
						Log.i("sss", responseInfo.result);
						processThemeData(responseInfo.result, isRefresh);
						DialogUtils.progressDialog.dismiss();
						isFirstClick_screenage = false;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (!isRefresh) {
							page_theme--;// 加载更多失败，页码退回
						}
						Toast.makeText(MyCommentActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
						my_mycomment_top_play_pullToRefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
						my_mycomment_top_play_pullToRefreshListView.onPullDownRefreshComplete();
						my_mycomment_top_play_pullToRefreshListView.onPullUpRefreshComplete();
						DialogUtils.progressDialog.dismiss();
					}
				});
	}
	/**
	 * With status 1 the parsed page goes into arrayList_theme; any other status shows the empty
	 * state. Rows already loaded stay in the list either way.
	 */
	private void processThemeData(String result, boolean isRefresh) {
		ZJThemeComments myComment_theme_Item = GsonUtils.jsonTobean(result, ZJThemeComments.class);
		if (myComment_theme_Item.status == 1) {
			// Set on status 1 even when data is null, so a later revisit shows the list rather
			// than the empty state.
			no_screenage = false;
			if (myComment_theme_Item.data != null) {
				if (isRefresh) {
					arrayList_theme.clear();
					arrayList_theme.addAll(myComment_theme_Item.data);
				} else {
					arrayList_theme.addAll(myComment_theme_Item.data);
				}
				// The adapter is created once and bound to arrayList_theme itself. Later pages
				// only need notifyDataSetChanged because the list is changed in place with clear
				// and addAll, never reassigned.
				if (adapter_theme == null) {
					adapter_theme = new Play_adapter(this, arrayList_theme);
					my_mycomment_top_play_pullToRefreshListView.getRefreshableView().setAdapter(adapter_theme);
				} else {
					adapter_theme.notifyDataSetChanged();
				}
				my_mycomment_top_play_pullToRefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
				my_mycomment_top_play_pullToRefreshListView.onPullDownRefreshComplete();
				my_mycomment_top_play_pullToRefreshListView.onPullUpRefreshComplete();
				// Whether more pages exist is judged from this page's size: fewer than 10 items
				// marks the last page. A page of 7 turns loading off, while a page of 10 keeps it
				// on even if the next page comes back empty.
				if (myComment_theme_Item.data.size() < 10) {
					my_mycomment_top_play_pullToRefreshListView.setHasMoreData(false);
				} else {
					my_mycomment_top_play_pullToRefreshListView.setHasMoreData(true);
				}
			}

		} else {
			my_comment_ll_no_result_screenage.setVisibility(View.VISIBLE);
			my_mycomment_top_play_pullToRefreshListView.setVisibility(View.GONE);
		}

	}

	/**
	 * Same flow as processThemeData for the route tab, except that the end of the data is judged
	 * against the server's total.
	 */
	private void processLineData(String result, boolean isRefresh) {
		MyComment_line_Item myComment_line_Item = GsonUtils.jsonTobean(result, MyComment_line_Item.class);
		if (myComment_line_Item.status == 1) {
			no_line = false;
			if (myComment_line_Item.data != null) {
				if (isRefresh) {
					arrayList_line.clear();
					arrayList_line.addAll(myComment_line_Item.data);
				} else {
					arrayList_line.addAll(myComment_line_Item.data);
				}
				if (adapter_line == null) {
					adapter_line = new MyComment_line_Adapter(this, arrayList_line);
					my_mycomment_top_line_pullToRefreshListView.getRefreshableView().setAdapter(adapter_line);
				} else {
					adapter_line.notifyDataSetChanged();
				}
				my_mycomment_top_line_pullToRefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
				my_mycomment_top_line_pullToRefreshListView.onPullDownRefreshComplete();
				my_mycomment_top_line_pullToRefreshListView.onPullUpRefreshComplete();
				// Compares the accumulated row count with the server total. With a total of 25 and
				// ten rows per page, 20 rows after page 2 keeps loading on, and 25 rows after page
				// 3 turns it off.
				if (arrayList_line.size() < myComment_line_Item.total) {
					my_mycomment_top_line_pullToRefreshListView.setHasMoreData(true);
				} else {
					my_mycomment_top_line_pullToRefreshListView.setHasMoreData(false);
				}
			}

		} else {
			my_comment_ll_no_result_line.setVisibility(View.VISIBLE);
			my_mycomment_top_line_pullToRefreshListView.setVisibility(View.GONE);
		}

	}

	/**
	 * Binds route reviews. Views are looked up on every bind, and the listeners are set again each
	 * time, because a recycled convertView would otherwise keep the listeners and item of the row
	 * it showed before.
	 */
	class MyComment_line_Adapter extends LZQBaseAdapter<MyComment_line, ListView> {
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();

		public MyComment_line_Adapter(Context ct, List<MyComment_line> arrayList) {
			super(ct, arrayList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.my_comment_listview_item, null);
			}
			TextView my_mycomment_listview_time = (TextView) convertView.findViewById(R.id.my_mycomment_listview_time);
			TextView my_mycomment_listview_title = (TextView) convertView.findViewById(R.id.my_mycomment_listview_title);
			LinearLayout my_mycomment_listview_detail_ll = (LinearLayout) convertView
					.findViewById(R.id.my_mycomment_listview_detail_ll);
			LinearLayout my_mycomment_listview_edit_ll = (LinearLayout) convertView
					.findViewById(R.id.my_mycomment_listview_edit_ll);
			ImageView my_mycomment_listview_delete = (ImageView) convertView
					.findViewById(R.id.my_mycomment_listview_delete);
			RatingBar my_mycomment_listview_line_design_start = (RatingBar) convertView
					.findViewById(R.id.my_mycomment_listview_line_design_start);
			TextView my_mycomment_listview_line_design_content = (TextView) convertView
					.findViewById(R.id.my_mycomment_listview_line_design_content);
			RatingBar my_mycomment_listview_leader_serve_start = (RatingBar) convertView
					.findViewById(R.id.my_mycomment_listview_leader_serve_start);
			TextView my_mycomment_listview_leader_serve_content = (TextView) convertView
					.findViewById(R.id.my_mycomment_listview_leader_serve_content);
			// list and position are captured by the click listeners below, so each handler acts on
			// the row being bound now.
			final MyComment_line list = lists.get(position);
			my_mycomment_listview_time.setText(list.pubtime);
			my_mycomment_listview_title.setText(list.route_title);

			my_mycomment_listview_delete.setOnClickListener(new View.OnClickListener() {// 删除

						@Override
						public void onClick(View v) {
							// The right button confirms the delete and sends the request; the left
							// button only closes the dialog.
							MyDialog myDialog = new MyDialog(ct, R.style.add_dialog, false, "旅途助手", "您确定要删除这条评论吗？",
									"", "", new MyDialog.DialogClickListener() {

										@Override
										public void onRightBtnClick(Dialog dialog) {
											dialog.dismiss();
											DialogUtils.progressDialog(ct);
											RequestParams params = new RequestParams();
											// The delete is a POST whose body holds the review id
											// and the login token pair.
											params.addBodyParameter("itemid", list.review_id);
											params.addBodyParameter("token_id",
													application.getLogin().access_token.token_id);
											params.addBodyParameter("token",
													application.getLogin().access_token.token);
											LZQHttpUtils.loadData(MyCommentActivity.this, HttpRequest.HttpMethod.POST,
													"https://api.roadtrip.example//platform/reviews_delete", params,
													new RequestCallBack<String>() {

														@Override
														public void onSuccess(ResponseInfo<String> responseInfo) {
															LogUtils.d("response--" + responseInfo.result);
															Log.i("sss", responseInfo.result);
															StatusItem statusItem = GsonUtils.jsonTobean(
																	responseInfo.result, StatusItem.class);
															if (statusItem.status == 1) {
																Toast.makeText(ct, "删除评论成功", Toast.LENGTH_SHORT)
																		.show();
																// Removes the captured object rather than an index,
																// so rows added or removed before the response
																// returns cannot shift the delete onto another row.
																arrayList_line.remove(list);
																adapter_line.notifyDataSetChanged();
															} else {
																Toast.makeText(ct, "删除评论失败", Toast.LENGTH_SHORT)
																		.show();
															}
															DialogUtils.progressDialog.dismiss();
														}

														@Override
														public void onFailure(HttpException error, String msg) {
															Toast.makeText(ct, "删除评论失败，请稍后再试" + msg,
																	Toast.LENGTH_SHORT).show();
															DialogUtils.progressDialog.dismiss();
														}
													});
										}

										@Override
										public void onLeftBtnClick(Dialog dialog) {
											dialog.dismiss();
										}
									});
							myDialog.show();

						}
					});

			my_mycomment_listview_detail_ll.setOnClickListener(new View.OnClickListener() {// 详情

						@Override
						public void onClick(View v) {
							String rid = list.rid;
							DialogUtils.progressDialog(MyCommentActivity.this);
							// Without a login only the route id is appended; otherwise the token
							// pair follows as a query. For example, rid 42 becomes
							// 42?token_id=...&token=....
							String url = application.getLogin() == null ? rid : rid + "?token_id="
									+ application.getLogin().access_token.token_id + "&token="
									+ application.getLogin().access_token.token;
							LZQHttpUtils.loadData(MyCommentActivity.this, HttpRequest.HttpMethod.GET,
									"https://api.roadtrip.example//routes/" + url, null,
									new RequestCallBack<String>() {

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											LogUtils.d("response--" + responseInfo.result);
											Line_detail_Item line_detail_Item = GsonUtils.jsonTobean(responseInfo.result,
													Line_detail_Item.class);
											if (line_detail_Item.status == 1) {
												Intent intent = new Intent(ct, Line_detail_Activity.class);
												// The raw response string is passed on rather than
												// the parsed object. Statuses other than 1 and 0
												// close the dialog with no message.
												intent.putExtra("result", responseInfo.result);
												startActivity(intent);
											} else if (line_detail_Item.status == 0) {
												Toast.makeText(MyCommentActivity.this, "数据为空", Toast.LENGTH_SHORT)
														.show();
											}
											DialogUtils.progressDialog.dismiss();
										}

										@Override
										public void onFailure(HttpException error, String msg) {
											Toast.makeText(MyCommentActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT)
													.show();
											DialogUtils.progressDialog.dismiss();
										}
									});
						}
					});

			my_mycomment_listview_edit_ll.setOnClickListener(new View.OnClickListener() {// 编辑

						@Override
						public void onClick(View v) {
							// The edit screen gets the row item, its position and this class's
							// name, and is started with request code 1. onActivityResult uses the
							// returned position to find the row to update.
							Intent intent = new Intent(ct, MyComment_detail_Activity.class);
							intent.putExtra("comment", list);
							intent.putExtra("position", position);
							intent.putExtra("class", "MyCommentActivity");
							startActivityForResult(intent, 1);
						}
					});

			// Ratings arrive as strings, and the route ratings are shown unscaled; theme ratings
			// below are halved instead.
			my_mycomment_listview_line_design_start.setRating(Float.parseFloat(list.review_rate1));
			my_mycomment_listview_line_design_content.setText(list.review_content1);
			my_mycomment_listview_leader_serve_start.setRating(Float.parseFloat(list.review_rate2));
			my_mycomment_listview_leader_serve_content.setText(list.review_content2);

			return convertView;
		}
	}

	/**
	 * Binds theme reviews. It reads rows from arrayList_theme directly, which is the same list
	 * object handed to its constructor in processThemeData, so both stay in step.
	 */
	public class Play_adapter extends LZQBaseAdapter<ZJThemeComments.Comments, ListView> {

		public Play_adapter(Context ct, List<ZJThemeComments.Comments> lists) {
			super(ct, lists);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ct).inflate(R.layout.my_comment_listview_item_play, null);
			}
			final ZJThemeComments.Comments comment = arrayList_theme.get(position);
			TextView comment_theme_date = (TextView) convertView.findViewById(R.id.comment_theme_date);
			TextView comment_theme_name = (TextView) convertView.findViewById(R.id.comment_theme_name);
			TextView comment_theme_content = (TextView) convertView.findViewById(R.id.comment_theme_content);

			RatingBar comment_theme_rate = (RatingBar) convertView.findViewById(R.id.comment_theme_rate);
			comment_theme_date.setText(comment.getPubtime());
			comment_theme_name.setText(comment.getTheme_title());
			comment_theme_content.setText(comment.getEva_contents());
			// The theme rate is halved before display; for example "8" shows as 4 stars.
			comment_theme_rate.setRating(Float.parseFloat(comment.getTheme_rates())/2);
			
			LinearLayout come_to_web = (LinearLayout) convertView.findViewById(R.id.come_to_web);
			come_to_web.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The token pair is read through the application singleton rather than the
					// activity's application field; both are read on each tap.
					String token = MyApplication.getInstance().getLogin().access_token.token;
					String token_id = MyApplication.getInstance().getLogin().access_token.token_id;
					// 跳到H5
					String urlStr = Common.zj_h5_page("app/index.html#&good.html?c=011&ctype=4") + "&token=" + token + "&token_id="
							+ token_id + "&themeid=" + comment.getTheme_id();

						// Opens the in-app web page screen with type my_dhm. The URL built above
						// carries the token pair and this comment's theme id as its last
						// parameter.
						Intent intent = new Intent(ct, Setting_help_and_clause_Activity.class);
						intent.putExtra("type", "my_dhm");
						intent.putExtra("url", urlStr);
						startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Selects on resultCode; the value 1 carries an edited comment and its list position back from
	 * the edit screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			MyComment_line myComment_line = data.getExtras().getParcelable("comment");
			int position = data.getExtras().getInt("position");
			// The existing row object is kept and its fields are overwritten, then it is
			// reinserted at the same index, so order and identity are kept. For example, an edit
			// of row 3 removes index 3 and adds it back at index 3.
			MyComment_line item = arrayList_line.get(position);
			arrayList_line.remove(position);
			item.pubtime = myComment_line.pubtime;
			item.review_content1 = myComment_line.review_content1;
			item.review_content2 = myComment_line.review_content2;
			item.review_id = myComment_line.review_id;
			item.review_rate1 = myComment_line.review_rate1;
			item.review_rate2 = myComment_line.review_rate2;
			item.rid = myComment_line.rid;
			item.route_title = myComment_line.route_title;
			arrayList_line.add(position, item);
			// The row's text and ratings change, so the adapter must rebind to show the new
			// values.
			adapter_line.notifyDataSetChanged();
			break;
		}
	}
	
	protected void onResume() {
		super.onResume();
		// The page name ends with the simple class name, the text after the last dot, which here
		// gives MyCommentActivity.
		MobclickAgent.onPageStart("我的点评页面："
				+ getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		// Ends the same page name that onResume started, so each analytics page start is matched
		// by an end.
		MobclickAgent.onPageEnd("我的点评页面："
				+ getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onPause(this);
	}
}
