/*
 * Shows the signed-in user's published routes in a pull-to-refresh list. The list starts from a
 * JSON string passed in the launching intent and grows page by page from the routes API. Every
 * response, whether from the intent, a pull-down refresh or a scroll-to-load, goes through
 * processData. That method parses it into the myLineItem field and either replaces or appends to
 * arrayList, the list the adapter renders. The adapter binds each route's cover, audit status,
 * publish time and counts, and wires per-row buttons for viewing messages, viewing sign-ups and
 * taking a live route offline. Tapping a row fetches the route detail and opens the detail screen,
 * while the header's right button only shows an informational dialog.
 */
package com.garranix.activity.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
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
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.activity.line.Line_detail_Activity;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.MyDialog;
import com.garranix.common.tools.NetUtils;
import com.garranix.common.tools.TimeTool;
import com.garranix.domain.Line_detail_Item;
import com.garranix.domain.MyLineItem;
import com.garranix.domain.MyLine_detail_apply_Item;
import com.garranix.domain.StatusItem;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class MyLineActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View view;
	private PullToRefreshListView my_myline_ll_pulltorefreshListView;

	/**
	 * Holds every route loaded so far across pages; processData mutates it in place and then calls
	 * notifyDataSetChanged rather than building a new adapter.
	 */
	private List<MyLineItem.MyLine> arrayList = new ArrayList<MyLineItem.MyLine>();

	private boolean isFirstLoadView = true;
	/**
	 * One-based number of the last page requested: pull-down resets it to 1, pull-up increments it
	 * before the request and steps it back when that page yields nothing.
	 */
	private int page = 1;
	private MyLineAdapter adapter;
	/**
	 * Last parsed list response, written by processData and read afterwards by the pull-up
	 * callback to decide whether the page actually loaded.
	 */
	private MyLineItem myLineItem;
	Dialog dialog2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_line);
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		TextView top_save = (TextView) findViewById(R.id.top_save);
		my_myline_ll_pulltorefreshListView = (PullToRefreshListView) findViewById(R.id.my_myline_ll_pulltorefreshscrollview);
		my_myline_ll_pulltorefreshListView.getRefreshableView().setVerticalScrollBarEnabled(false);
		my_myline_ll_pulltorefreshListView.getRefreshableView().setHorizontalScrollBarEnabled(false);
		my_myline_ll_pulltorefreshListView.getRefreshableView().setDivider(null);
		// Further pages are requested by scrolling to the end of the list instead of by a pull-up
		// gesture.
		my_myline_ll_pulltorefreshListView.setPullLoadEnabled(false);
		my_myline_ll_pulltorefreshListView.setScrollLoadEnabled(true);
		LinearLayout my_myline_ll_no_result = (LinearLayout) findViewById(R.id.my_myline_ll_no_result);

		String result = getIntent().getStringExtra("result");
		// A missing or empty extra shows the empty-state layout and skips init, so no refresh
		// listener is attached and the list can never be pulled to load later.
		if ("".equals(result) || result == null) {
			my_myline_ll_no_result.setVisibility(View.VISIBLE);
			my_myline_ll_pulltorefreshListView.setVisibility(View.GONE);
		} else {
			// Initial data is appended (isRefresh false) onto the still-empty list, leaving page
			// at 1 so the next scroll-load asks for page 2.
			processData(result, false);
			init();
		}

		top_image.setOnClickListener(this);
		top_save.setOnClickListener(this);
		top_save.setText("发布路线");
		top_save.setVisibility(View.VISIBLE);
		top_save.setTextColor(Color.parseColor("#ffff5f09"));
		top_title.setText("我发布的路线");
	}

	private void init() {

		my_myline_ll_pulltorefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 and, on success, replaces the whole list rather
				// than appending.
				if (NetUtils.isConnected(MyLineActivity.this)) {
					page = 1;
					LZQHttpUtils.loadData(MyLineActivity.this,
							HttpRequest.HttpMethod.GET,
							"https://api.roadtrip.example//users/pub_routes?token_id="
									+ MyApplication.getInstance().getLogin().access_token.token_id
									+ "&token="
									+ MyApplication.getInstance().getLogin().access_token.token
									+ "&page=" + page, null, new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									// Parsed into a local that shadows the field only to check the
									// status; processData parses the same string again and updates
									// the field. A status of -9 only shows a login-timeout toast
									// and leaves the list as it was.
									MyLineItem myLineItem = GsonUtils.jsonTobean(responseInfo.result, MyLineItem.class);
									if (myLineItem.status == 1) {
										processData(responseInfo.result, true);
									} else if (myLineItem.status == -9) {
										Toast.makeText(MyLineActivity.this, "登录超时", Toast.LENGTH_SHORT).show();
									}
									// 不论有没有数据，都结束下拉刷新
									my_myline_ll_pulltorefreshListView
											.setLastUpdatedLabel(CommonUtil.getStringDate());
									my_myline_ll_pulltorefreshListView.onPullDownRefreshComplete();
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									Toast.makeText(MyLineActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
									my_myline_ll_pulltorefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
									my_myline_ll_pulltorefreshListView.onPullDownRefreshComplete();
								}

							});
				} else {
					Toast.makeText(MyLineActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					my_myline_ll_pulltorefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
					my_myline_ll_pulltorefreshListView.onPullDownRefreshComplete();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				if (NetUtils.isConnected(MyLineActivity.this)) {
					// Incremented before the request so the URL asks for the next page; the
					// failure callback and the empty-page check below undo it, while the offline
					// branch never increments.
					page++;
					LZQHttpUtils.loadData(MyLineActivity.this,
							HttpRequest.HttpMethod.GET,
							"https://api.roadtrip.example//users/pub_routes?token_id="
									+ MyApplication.getInstance().getLogin().access_token.token_id
									+ "&token="
									+ MyApplication.getInstance().getLogin().access_token.token
									+ "&page=" + page, null, new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									// processData appends only for status 1 with data, but always
									// overwrites the myLineItem field, which the next check reads
									// to tell whether this page arrived. Example: asking for page
									// 3 and getting status 0 leaves the list unchanged and rolls
									// page back to 2, so the next scroll retries page 3.
									processData(responseInfo.result, false);
									if (myLineItem.status != 1 || myLineItem.data == null) {
										page--;// 这一页没有加载到，页码退回
									}
									// 不论有没有数据，都结束上拉加载
									my_myline_ll_pulltorefreshListView.onPullUpRefreshComplete();
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									page--;// 加载更多失败，页码退回
									Toast.makeText(MyLineActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
									my_myline_ll_pulltorefreshListView.onPullUpRefreshComplete();
								}

							});
				} else {
					Toast.makeText(MyLineActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					my_myline_ll_pulltorefreshListView.onPullUpRefreshComplete();
				}
			}
		});
	}
	
	
	/**
	 * Rows read the context ct and the data list lists, which come from LZQBaseAdapter.
	 */
	public class MyLineAdapter extends LZQBaseAdapter<MyLineItem.MyLine, ListView> {

		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		DisplayImageOptions options;
		{
			// Covers are cached on disk only, downsampled by an integer factor and decoded as
			// RGB_565, which uses two bytes per pixel instead of four, keeping scrolling light on
			// memory.
			options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
					.considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		public MyLineAdapter(Context ct, List<MyLineItem.MyLine> arrayList) {
			super(ct, arrayList);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but every child view is looked up again on each bind, and
			// any state set below may still carry the previous route's values from that row.
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.my_line_listview_item, null);
			}
			ImageView my_myline_ll_pulltorefreshScrollview_lv_image = (ImageView) convertView
					.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_lv_image);
			TextView my_myline_ll_pulltorefreshScrollview_lv_status = (TextView) convertView
					.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_lv_status);
			TextView my_myline_ll_pulltorefreshScrollview_lv_title = (TextView) convertView
					.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_lv_title);
			TextView my_myline_ll_pulltorefreshScrollview_lv_orderTime = (TextView) convertView
					.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_lv_orderTime);
			TextView my_myline_ll_pulltorefreshScrollview_lv_apply_number = (TextView) convertView
					.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_lv_apply_number);
			TextView my_myline_ll_pulltorefreshScrollview_lv_collect = (TextView) convertView
					.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_lv_collect);
			TextView my_myline_ll_pulltorefreshScrollview_look_message = (TextView) convertView
					.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_look_message);
			TextView my_myline_ll_pulltorefreshScrollview_look_apply = (TextView) convertView
					.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_look_apply);
			TextView my_myline_ll_pulltorefreshScrollview_cancel_line = (TextView) convertView
					.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_cancel_line);
			final MyLineItem.MyLine list = lists.get(position);
			// Requests a 320 by 320 version by appending width and height parameters to the cover
			// URL.
			imageLoader.displayImage(list.route_cover+"&w=320&h=320", my_myline_ll_pulltorefreshScrollview_lv_image,
					options, animateFirstListener);
			// Hidden first because a recycled row may still show it; only routes with audit status
			// "1" show it again.
			my_myline_ll_pulltorefreshScrollview_cancel_line.setVisibility(View.GONE);
			// Audit codes map to labels: -2 taken down for a problem, -1 taken down by the owner,
			// 0 awaiting review, 1 live, 2 takedown requested; any other value leaves the status
			// text untouched.
			if ("-2".equals(list.route_audit)) {
				my_myline_ll_pulltorefreshScrollview_lv_status
						.setText("问题下架");
			} else if ("-1".equals(list.route_audit)) {

				my_myline_ll_pulltorefreshScrollview_lv_status
						.setText("本人下架");

			} else if ("0".equals(list.route_audit)) {
				my_myline_ll_pulltorefreshScrollview_lv_status
						.setText("等待审核");

			} else if ("1".equals(list.route_audit)) {

				my_myline_ll_pulltorefreshScrollview_cancel_line
						.setVisibility(View.VISIBLE);
				my_myline_ll_pulltorefreshScrollview_lv_status
						.setText("路线已生效");

			} else if ("2".equals(list.route_audit)) {

				my_myline_ll_pulltorefreshScrollview_lv_status
						.setText("下架申请中");

			}
			my_myline_ll_pulltorefreshScrollview_lv_title.setText(list.route_title);
			// If the publish time cannot be parsed, the stack trace is printed and this bind sets
			// no time text.
			try {
				my_myline_ll_pulltorefreshScrollview_lv_orderTime.setText(TimeTool
						.transferFormat1(list.route_pubtime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Sign-up and follower counts are both shown with a people-count suffix.
			my_myline_ll_pulltorefreshScrollview_lv_apply_number.setText(list.sign_up+"人");
			my_myline_ll_pulltorefreshScrollview_lv_collect.setText(list.follows+"人");
			// The listener captures this row's route as final, so a click opens the messages for
			// the route bound at this moment.
			my_myline_ll_pulltorefreshScrollview_look_message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyLineActivity.this, MyLine_Look_Letter_Activity.class);
					intent.putExtra("rid", list.rid);
					startActivity(intent);
				}
			});
			// Fetches the grouped sign-up list (group_list=1) first, and opens the sign-up screen
			// with the raw JSON and the route id only when it succeeds.
			my_myline_ll_pulltorefreshScrollview_look_apply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogUtils.progressDialog(ct);
					LZQHttpUtils.loadData(MyLineActivity.this, HttpRequest.HttpMethod.GET,
							"https://api.roadtrip.example//routes/sign_up/?route_id=" + list.rid + "&token_id="
									+ MyApplication.getInstance().getLogin().access_token.token_id
									+ "&token="
									+ MyApplication.getInstance().getLogin().access_token.token + "&group_list=1",
							null, new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									LogUtils.d("response--" + responseInfo.result);
									MyLine_detail_apply_Item myLine_detail_apply_Item = GsonUtils.jsonTobean(
											responseInfo.result, MyLine_detail_apply_Item.class);
									// Status 1 opens the sign-up screen, -9 means the login timed
									// out and 0 means nobody has signed up; other statuses show
									// nothing. The progress dialog is dismissed on every path,
									// including failure.
									if (myLine_detail_apply_Item.status == 1) {
										Intent intent = new Intent(ct,
												MyLine_detail_apply_Activity.class);
										intent.putExtra("result", responseInfo.result);
										intent.putExtra("rid", list.rid);
										ct.startActivity(intent);
									} else if (myLine_detail_apply_Item.status == -9) {
										Toast.makeText(ct, "登录超时", Toast.LENGTH_SHORT)
												.show();
									} else if (myLine_detail_apply_Item.status == 0) {
										Toast.makeText(ct, "尚无人报名", Toast.LENGTH_LONG)
												.show();
									}
									DialogUtils.progressDialog.dismiss();
								}

								@Override
								public void onFailure(HttpException error, String msg) {
									Toast.makeText(ct, "加载失败" + msg, Toast.LENGTH_SHORT).show();
									DialogUtils.progressDialog.dismiss();
								}
							});
				}
			});
			my_myline_ll_pulltorefreshScrollview_cancel_line.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Copied to a final local so the dialog callback can send it after the user
					// confirms.
					final String rid = list.rid;

					new MyDialog(ct, R.style.add_dialog, false, "取消线路", "确定要去取消您发布的路线吗？", "",
							"", new MyDialog.DialogClickListener() {

								@Override
								public void onRightBtnClick(Dialog dialog) {
									dialog.dismiss();
									DialogUtils.progressDialog(ct);
									// The offline request sends rid and both token values as form
									// body parameters of a POST, whereas the other calls here put
									// the tokens in the query string.
									RequestParams params = new RequestParams();
									params.addBodyParameter("rid", rid);
									params.addBodyParameter("token_id",
											MyApplication.getInstance().getLogin().access_token.token_id);
									params.addBodyParameter("token",
											MyApplication.getInstance().getLogin().access_token.token);
									LZQHttpUtils.loadData(MyLineActivity.this, HttpRequest.HttpMethod.POST,
											"https://api.roadtrip.example//routes/route_offline", params,
											new RequestCallBack<String>() {

												@Override
												public void onSuccess(ResponseInfo<String> responseInfo) {
													StatusItem statusItem = GsonUtils.jsonTobean(
															responseInfo.result, StatusItem.class);
													// Status 1 means the route went offline at once and
													// status 2 means a takedown request is pending. Both
													// update the model field as well as the row views,
													// so a later rebind of this position shows the same
													// label, and both hide the cancel button.
													if (statusItem.status == 1) {
														list.route_audit = "-1";
														my_myline_ll_pulltorefreshScrollview_lv_status
																.setText("本人下架");
														my_myline_ll_pulltorefreshScrollview_cancel_line
																.setVisibility(View.GONE);
													} else if (statusItem.status == 2) {
														list.route_audit = "2";
														my_myline_ll_pulltorefreshScrollview_lv_status
																.setText("下架申请中");
														my_myline_ll_pulltorefreshScrollview_cancel_line
																.setVisibility(View.GONE);

													} else {
														Toast.makeText(MyLineActivity.this,
																"取消线路失败，请稍后再试!", Toast.LENGTH_SHORT).show();
													}
													DialogUtils.progressDialog.dismiss();
												}

												@Override
												public void onFailure(HttpException error, String msg) {
													Toast.makeText(ct, "取消路线失败，请稍后重试!" + msg,
															Toast.LENGTH_SHORT).show();
													DialogUtils.progressDialog.dismiss();
												}
											});
								}

								@Override
								public void onLeftBtnClick(Dialog dialog) {
									// Cancelling the confirmation only closes it; no request is
									// sent.
									dialog.dismiss();
								}
							}).show();
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Parses a list response into myLineItem and merges it into arrayList only when status is 1
	 * and data is present; isRefresh true replaces the list, false appends. Any other response
	 * leaves the list, adapter and refresh state untouched, so callers end the pull themselves.
	 */
	private void processData(String result, boolean isRefresh) {
		myLineItem = GsonUtils.jsonTobean(result, MyLineItem.class);
		if (myLineItem.status == 1 && myLineItem.data != null) {
			if (isRefresh) {
				arrayList.clear();
				arrayList.addAll(myLineItem.data);
			} else {
				arrayList.addAll(myLineItem.data);
			}

			// The adapter is created lazily on the first response that carries data and reused
			// afterwards, so an empty first response leaves the list with no adapter.
			if (adapter == null) {
				adapter = new MyLineAdapter(MyLineActivity.this, arrayList);
				my_myline_ll_pulltorefreshListView.getRefreshableView().setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// Set again on every successful load; assigning the same listener repeatedly has no
			// further effect.
			my_myline_ll_pulltorefreshListView.getRefreshableView().setOnItemClickListener(MyLineActivity.this);
			my_myline_ll_pulltorefreshListView.setLastUpdatedLabel(CommonUtil.getStringDate());
			// Both pull directions are completed here because this method cannot tell which one
			// triggered it.
			my_myline_ll_pulltorefreshListView.onPullDownRefreshComplete();
			my_myline_ll_pulltorefreshListView.onPullUpRefreshComplete();

			// 判断是否还有更多数据可加载
			if (arrayList.size() < myLineItem.total) {
				my_myline_ll_pulltorefreshListView.setHasMoreData(true);
			} else {
				my_myline_ll_pulltorefreshListView.setHasMoreData(false);
			}
		}
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header's back image closes the screen, while the right button only explains that
		// routes cannot be published from the phone.
		case R.id.top_image:
			finish();
			break;
		case R.id.top_save:
			 publish_line_dialog();
			break;
		default:
			break;
		}
	}
	
	public void publish_line_dialog() {
		// The dialog tells the user that route publishing is only available on the website; its
		// single button just dismisses it.
		MyDialog dialog = new MyDialog(this, R.style.add_dialog, true,
				"亲，目前手机客户端还不支持''线路发布''哦。请您登录www.roadtrip.example进行路书发布~谢谢您的支持。", "知道了",
				new MyDialog.DialogClickListener2() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
					}

				});
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DialogUtils.progressDialog(this);
		// The route id becomes the last path segment, and when logged in the token query string is
		// appended to it, so rid ends up holding path plus query, e.g. "42" becomes
		// "42?token_id=...&token=...".
		String rid = arrayList.get(position).rid;
		if (MyApplication.getInstance().getLogin() != null) {
			rid += "?token_id=" + MyApplication.getInstance().getLogin().access_token.token_id + "&token="
					+ MyApplication.getInstance().getLogin().access_token.token;
		}
		LZQHttpUtils.loadData(MyLineActivity.this, HttpRequest.HttpMethod.GET, "https://api.roadtrip.example//routes/" + rid, null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--" + responseInfo.result);
						Log.i("sss", responseInfo.result);
						Line_detail_Item line_detail_Item = GsonUtils
								.jsonTobean(responseInfo.result, Line_detail_Item.class);
						// Status 1 opens the detail screen with the raw JSON, 0 shows an
						// empty-data toast, and any other status only closes the progress dialog.
						if (line_detail_Item.status == 1) {
							Intent intent = new Intent(MyLineActivity.this, Line_detail_Activity.class);
							intent.putExtra("result", responseInfo.result);
							startActivity(intent);
						} else if(line_detail_Item.status == 0){
							Toast.makeText(MyLineActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
						}
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MyLineActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
						DialogUtils.progressDialog.dismiss();
					}
				});
	}

	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name is the prefix plus the text after the last dot of the class name:
		// "com.garranix.activity.my.MyLineActivity" yields "MyLineActivity".
		MobclickAgent.onPageStart("我的路线页面："+ MyLineActivity.this.getClass().getName().substring(MyLineActivity.this.getClass().getName().lastIndexOf(".")+1, MyLineActivity.this.getClass().getName().length())); 
		MobclickAgent.onResume(MyLineActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Builds the same name as onResume so the page start and end events pair up.
		MobclickAgent.onPageEnd("我的路线页面："+ MyLineActivity.this.getClass().getName().substring(MyLineActivity.this.getClass().getName().lastIndexOf(".")+1, MyLineActivity.this.getClass().getName().length())); 
		
		MobclickAgent.onPause(MyLineActivity.this);
	}

}
