/*
 * Shows the detail page for one driving route, built from a JSON string that arrives through the
 * launching Intent or from saved state. initData parses that JSON once into line_detail_Item and
 * fills the feature list. It then builds a single ListView adapter whose rows sit at fixed offsets
 * plus the counts of features, reviews and related routes. The quick-navigation dialog, booking,
 * sharing and collect actions all read that same parsed item. Most taps go through onClick or
 * per-row listeners, and many start xUtils HTTP requests that show the shared DialogUtils progress
 * dialog and dismiss it in their callbacks. A broadcast receiver re-fetches the route to refresh
 * the collect icons, and focus changes record the heights that size the navigation dialog.
 */
package com.garranix.activity.line;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.garranix.activity.base.ImageViewActivity;
import com.garranix.activity.leader.Leader_chart_Activity;
import com.garranix.activity.leader.Leader_detail_Activity;
import com.garranix.activity.login.LoginActivity;
import com.garranix.activity.my.MyCollectActivity;
import com.garranix.activity.screenage.Screenage_detail_Activity;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.domain.FollowItem;
import com.garranix.domain.Leader_detail_Item;
import com.garranix.domain.Line_detail_Item;
import com.garranix.domain.ReviewsItem;
import com.garranix.domain.Screenage_detail_Item;
import com.garranix.view.FlowLayoutForTextViewAutoLineFeed;
import com.garranix.common.tools.Common;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own click and list-item listener, so views found in initView and in the navigation
 * dialog all route their taps into the one onClick switch below.
 */
public class Line_detail_Activity extends BaseActivity implements
		OnItemClickListener, OnClickListener {

	protected AbsListView absListView;
	/**
	 * Top bar whose measured height onWindowFocusChanged subtracts when sizing the navigation
	 * dialog.
	 */
	private LinearLayout line_detaile_rl_top;
	/**
	 * The two panels behind the detail and scheduling tabs; onClick keeps exactly one of them
	 * visible.
	 */
	private RelativeLayout line_detaile_rl_detail;
	private RelativeLayout line_detaile_rl_scheduling;
	private TextView line_detaile_ll_top_detail;
	private TextView line_detaile_ll_top_scheduling;
	private LinearLayout line_detaile_ll_top;
	/**
	 * Label shown instead of the apply button when the route is not active; initData keeps exactly
	 * one of the pair visible.
	 */
	private TextView line_detaile_bottom_apply_end;
	/**
	 * Collect and un-collect icons overlaid on the cover; initData, the collect requests and the
	 * broadcast receiver swap which one is shown.
	 */
	private ImageView line_detaile_cover_collect;
	private ImageView line_detaile_cover_un_collect;
	/**
	 * Banner that confirms a collect change; it hides itself after 3000 ms, and tapping it opens
	 * the collection list.
	 */
	private RelativeLayout line_detaile_cover_collect_rl;
	private TextView line_detaile_cover_collect_rl_tv1;

	/**
	 * Bottom share sheet created anew by each share() call; every target handler and the cancel
	 * button dismiss it.
	 */
	Dialog shareDialog;
	/**
	 * Reassigned by getView each time a row of that type is created or rebound, so each field
	 * points at the holder bound most recently; share() reads the cover image through
	 * viewHolder_Cover.
	 */
	Line_detail_listview_Adapter.ViewHolder_Cover viewHolder_Cover = null;
	Line_detail_listview_Adapter.ViewHolder_OverView viewHolder_OverView = null;
	Line_detail_listview_Adapter.ViewHolder_Title viewHolder_Title = null;
	/**
	 * Stays null until the base-info row has been bound; onItemClick checks for null before hiding
	 * its price popup.
	 */
	Line_detail_listview_Adapter.ViewHolder_BaseInfo viewHolder_BaseInfo = null;
	Line_detail_listview_Adapter.ViewHolder_Wonderful_bright_spot viewHolder_Wonderful_bright_spot = null;
	Line_detail_listview_Adapter.ViewHolder_Wonderful_Image_Tv viewHolder_Wonderful_Image_Tv = null;
	Line_detail_listview_Adapter.ViewHolder_Evaluation viewHolder_Evaluation = null;
	Line_detail_listview_Adapter.ViewHolder_Similar_Route viewHolder_Similar_Route = null;
	/**
	 * Raw route JSON; onSaveInstanceState stores it, and initData parses it into line_detail_Item.
	 */
	String result;
	/**
	 * Values of data.route_features in the map's key iteration order; its size fixes where every
	 * row after the image/text block sits.
	 */
	private List<Line_detail_Item.Route_feature> array_route_features;
	private ListView line_detaile_lv;
	private TextView line_detaile_bottom_apply;
	private Line_detail_listview_Adapter adapter;
	ImageView line_detaile_quick_navigation_dialog;
	/**
	 * Created again on every open by line_detail_quick_navigation_dialog; the section rows in
	 * onClick dismiss it before scrolling.
	 */
	private Dialog quick_navigation_dialog;
	private ImageView line_detaile_quick_navigation_dialog_ll_cover_iv;
	private TextView line_detaile_quick_navigation_dialog_ll_cover_tv;
	private ImageView line_detaile_quick_navigation_dialog_ll_overview_iv;
	private TextView line_detaile_quick_navigation_dialog_ll_overview_tv;
	private ImageView line_detaile_quick_navigation_dialog_ll_base_Info_iv;
	private TextView line_detaile_quick_navigation_dialog_ll_base_Info_tv;
	private ImageView line_detaile_quick_navigation_dialog_ll_wonderful_bright_spot_iv;
	private TextView line_detaile_quick_navigation_dialog_ll_wonderful_bright_spot_tv;
	private ImageView line_detaile_quick_navigation_dialog_ll_wonderful_image_tv_iv;
	private TextView line_detaile_quick_navigation_dialog_ll_wonderful_image_tv_tv;
	private ImageView line_detaile_quick_navigation_dialog_ll_tourists_evaluation_iv;
	private TextView line_detaile_quick_navigation_dialog_ll_tourists_evaluation_tv;
	private ImageView line_detaile_quick_navigation_dialog_ll_note_application_iv;
	private TextView line_detaile_quick_navigation_dialog_ll_note_application_tv;
	private ImageView line_detaile_quick_navigation_dialog_ll_similar_route_iv;
	private TextView line_detaile_quick_navigation_dialog_ll_similar_route_tv;
	/**
	 * Parsed form of result; the adapter, the click handlers and the share targets read it, so
	 * initData must have set it before any of them runs.
	 */
	private Line_detail_Item line_detail_Item;

	/**
	 * Saves only the raw JSON, so a recreated screen parses it again instead of repeating a
	 * network request.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("result", result);
		super.onSaveInstanceState(outState);
	};

	protected void onCreate(Bundle savedInstanceState) {
		// Called before setContentView, since the platform accepts window features only before
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_detail2);
		// The progress dialog is a shared static, and the similar-route handler starts a new
		// instance on success without closing it, so any one still showing is dismissed here.
		if (DialogUtils.progressDialog != null
				&& DialogUtils.progressDialog.isShowing()) {
			DialogUtils.progressDialog.dismiss();
		}

		// The receiver is registered with Common.BROADCAST_PERMISSION, so only senders holding
		// that permission can make it refresh the collect state.
		receiveBroadCast = new LineDetailCollectReceiver();
		// 注册收藏状态广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garranix.LineDetailCollectReceiver");
		registerReceiver(receiveBroadCast, filter, Common.BROADCAST_PERMISSION, null);

		// Saved state takes priority over the launch Intent, so a recreated screen shows the same
		// route it showed before.
		if (savedInstanceState != null) {
			result = savedInstanceState.getString("result");
		} else {
			Intent intent = getIntent();
			result = intent.getStringExtra("result");
		}

		// initView must run first, because initData writes into the views it looks up.
		initView();

		initData();
	}

	/**
	 * Looks up the fixed views outside the list and makes this activity their click listener;
	 * views inside list rows are bound later by the adapter.
	 */
	public void initView() {
		line_detaile_lv = (ListView) findViewById(R.id.line_detaile_lv);

		ImageView line_detaile_rl_top_back = (ImageView) findViewById(R.id.line_detaile_rl_top_back);
		line_detaile_rl_top_back.setOnClickListener(this);
		ImageView line_detaile_rl_top_share = (ImageView) findViewById(R.id.line_detaile_rl_top_share);
		line_detaile_rl_top_share.setOnClickListener(this);

		line_detaile_cover_collect = (ImageView) findViewById(R.id.line_detaile_cover_collect);
		line_detaile_cover_collect.setOnClickListener(this);
		line_detaile_cover_un_collect = (ImageView) findViewById(R.id.line_detaile_cover_un_collect);
		line_detaile_cover_un_collect.setOnClickListener(this);
		line_detaile_cover_collect_rl = (RelativeLayout) findViewById(R.id.line_detaile_cover_collect_rl);
		line_detaile_cover_collect_rl.setOnClickListener(this);
		line_detaile_cover_collect_rl_tv1 = (TextView) findViewById(R.id.line_detaile_cover_collect_rl_tv1);

		ImageView line_detaile_quick_navigation_dialog = (ImageView) findViewById(R.id.line_detaile_quick_navigation_dialog);
		line_detaile_quick_navigation_dialog.setOnClickListener(this);

		line_detaile_rl_top = (LinearLayout) findViewById(R.id.line_detaile_rl_top);

		line_detaile_ll_top_detail = (TextView) findViewById(R.id.line_detaile_ll_top_detail);
		line_detaile_ll_top_detail.setOnClickListener(this);
		line_detaile_ll_top_scheduling = (TextView) findViewById(R.id.line_detaile_ll_top_scheduling);
		line_detaile_ll_top_scheduling.setOnClickListener(this);

		line_detaile_rl_detail = (RelativeLayout) findViewById(R.id.line_detaile_rl_detail);
		line_detaile_rl_scheduling = (RelativeLayout) findViewById(R.id.line_detaile_rl_scheduling);

		line_detaile_ll_top = (LinearLayout) findViewById(R.id.line_detaile_ll_top);

		line_detaile_bottom_apply_end = (TextView) findViewById(R.id.line_detaile_bottom_apply_end);

		line_detaile_bottom_apply = (TextView) findViewById(R.id.line_detaile_bottom_apply);
		line_detaile_bottom_apply.setOnClickListener(this);

		// Contact button; its case in onClick passes the guide's data to the chat screen.
		TextView line_detaile_contact_leader = (TextView) findViewById(R.id.line_detaile_contact_leader);
		line_detaile_contact_leader.setOnClickListener(this);

	}

	/**
	 * Dispatches every click routed to this activity: the two top tabs, back, share, collect and
	 * un-collect, the collect banner, the navigation button and its eight rows, contact leader,
	 * and booking.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Detail tab shows the list panel and hides the scheduling map; the scheduling case below
		// does the reverse, swapping the segmented background and the white and orange text
		// colors.
		case R.id.line_detaile_ll_top_detail:
			line_detaile_rl_detail.setVisibility(View.VISIBLE);
			line_detaile_rl_scheduling.setVisibility(View.GONE);
			line_detaile_ll_top.setBackgroundResource(R.drawable.leader_top_left);
			line_detaile_ll_top_detail.setTextColor(Color.WHITE);
			line_detaile_ll_top_scheduling.setTextColor(Color.parseColor("#ffFF6002"));
			break;
		case R.id.line_detaile_ll_top_scheduling:
			line_detaile_rl_detail.setVisibility(View.GONE);
			line_detaile_rl_scheduling.setVisibility(View.VISIBLE);
			line_detaile_ll_top.setBackgroundResource(R.drawable.leader_top_right);
			line_detaile_ll_top_scheduling.setTextColor(Color.WHITE);
			line_detaile_ll_top_detail.setTextColor(Color.parseColor("#ffFF6002"));
			break;
		case R.id.line_detaile_rl_top_back:
			// Back simply closes this screen; nothing is passed back to the caller.
			finish();
			break;
		case R.id.line_detaile_rl_top_share:
			share();
			break;
		case R.id.line_detaile_cover_collect:
			// Collecting needs a login; without one the user is sent to the login screen and no
			// request is made.
			if (MyApplication.getInstance().getLogin() == null) {
				Intent intent2 = new Intent(Line_detail_Activity.this,
						LoginActivity.class);
				startActivity(intent2);
			} else {
				// 向服务器请求收藏该路线
				RequestParams params2 = new RequestParams();
				params2.addBodyParameter("token_id",
						MyApplication.getInstance().getLogin().access_token.token_id);
				params2.addBodyParameter("token",
						MyApplication.getInstance().getLogin().access_token.token);
				// related_type and related_id identify what gets followed: the type route and this
				// route's rid.
				params2.addBodyParameter("related_type", "route");
				params2.addBodyParameter("related_id", line_detail_Item.data.rid);
				// Shows the shared progress dialog; both callbacks below dismiss it.
				DialogUtils.progressDialog(Line_detail_Activity.this);
				LZQHttpUtils
						.loadData(
								Line_detail_Activity.this,
								HttpMethod.POST,
								"https://api.travel-app.example//platform/follows",
								params2,
								new RequestCallBack<String>() {

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										FollowItem followItem = GsonUtils
												.jsonTobean(
														responseInfo.result,
														FollowItem.class);
										// Status 1 means the follow was stored: the collect icon
										// is swapped for the un-collect icon and the banner
										// appears with the success text.
										if (followItem.status == 1) {
											line_detaile_cover_collect
													.setVisibility(View.GONE);
											line_detaile_cover_un_collect
													.setVisibility(View.VISIBLE);
											line_detaile_cover_collect_rl_tv1
													.setText("收藏成功");
											line_detaile_cover_collect_rl
													.setVisibility(View.VISIBLE);
											// Hides the banner 3000 ms later; the Handler binds to
											// the Looper of the thread that runs this callback.
											new Handler() {
												@Override
												public void handleMessage(
														Message msg) {
													line_detaile_cover_collect_rl
															.setVisibility(View.GONE);
												}
											}.sendEmptyMessageDelayed(0, 3000);
										} else {
											// Any status other than 1 keeps the icons unchanged
											// and shows a long toast asking the user to retry.
											Toast.makeText(
													Line_detail_Activity.this,
													"收藏失败，请稍后重试!",
													Toast.LENGTH_LONG).show();
										}
										DialogUtils.progressDialog.dismiss();
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										// Network failure leaves the collect state as it was; only
										// a short toast is shown.
										Toast.makeText(
												Line_detail_Activity.this,
												"网络不给力呀！",
												Toast.LENGTH_SHORT).show();
										DialogUtils.progressDialog.dismiss();
									}
								});
			}
			break;
		// Un-collect posts to follows_delete using different parameter names than collect: cate,
		// and follow_id carrying the route rid.
		case R.id.line_detaile_cover_un_collect:
			// 取消收藏
			RequestParams params = new RequestParams();
			params.addBodyParameter("token_id", MyApplication.getInstance().getLogin().access_token.token_id);
			params.addBodyParameter("token",MyApplication.getInstance().getLogin().access_token.token);
			params.addBodyParameter("cate", "route");
			params.addBodyParameter("follow_id", line_detail_Item.data.rid);
			DialogUtils.progressDialog(Line_detail_Activity.this);
			LZQHttpUtils.loadData(Line_detail_Activity.this, HttpMethod.POST,
					"https://api.travel-app.example//platform/follows_delete", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							FollowItem followItem = GsonUtils.jsonTobean(
									responseInfo.result, FollowItem.class);
							// On status 1 the icons swap back and the banner shows the
							// cancellation text for the same 3000 ms.
							if (followItem.status == 1) {
								line_detaile_cover_collect
										.setVisibility(View.VISIBLE);
								line_detaile_cover_un_collect
										.setVisibility(View.GONE);
								line_detaile_cover_collect_rl_tv1
										.setText("取消收藏成功");
								line_detaile_cover_collect_rl
										.setVisibility(View.VISIBLE);
								new Handler() {
									@Override
									public void handleMessage(Message msg) {
										line_detaile_cover_collect_rl
												.setVisibility(View.GONE);
									}
								}.sendEmptyMessageDelayed(0, 3000);
							} else {
								Toast.makeText(Line_detail_Activity.this,
										"取消收藏失败，请稍后重试!", Toast.LENGTH_LONG)
										.show();
							}
							DialogUtils.progressDialog.dismiss();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(Line_detail_Activity.this,
									"网络不给力呀！", Toast.LENGTH_SHORT).show();
							DialogUtils.progressDialog.dismiss();
						}
					});
			break;
		// Tapping the banner opens MyCollectActivity with the type extra set to line.
		case R.id.line_detaile_cover_collect_rl:
			// 进入我的收藏页面
			Intent intent_my_collect = new Intent(this,
					MyCollectActivity.class);
			intent_my_collect.putExtra("type", "line");
			startActivity(intent_my_collect);
			break;
		case R.id.line_detaile_quick_navigation_dialog:
			// Builds and shows the section navigation dialog; its rows come back to this onClick
			// through the cases below.
			line_detail_quick_navigation_dialog();
			break;

		// Each navigation row stores its section number in check so the next opening highlights
		// it, closes the dialog, and scrolls the list to that section's first row.
		case R.id.line_detaile_quick_navigation_dialog_ll_cover:
			check = 1;
			quick_navigation_dialog.dismiss();
			line_detaile_lv.setSelection(0);
			break;

		case R.id.line_detaile_quick_navigation_dialog_ll_overview:
			check = 2;
			quick_navigation_dialog.dismiss();
			line_detaile_lv.setSelection(1);
			break;

		// Positions 3, 6 and 9 are the fixed title rows of base info, bright spots and the
		// image/text block, as laid out by getItemViewType.
		case R.id.line_detaile_quick_navigation_dialog_ll_base_Info:
			check = 3;
			quick_navigation_dialog.dismiss();
			line_detaile_lv.setSelection(3);
			break;

		case R.id.line_detaile_quick_navigation_dialog_ll_wonderful_bright_spot:
			check = 4;
			quick_navigation_dialog.dismiss();
			line_detaile_lv.setSelection(6);
			break;

		case R.id.line_detaile_quick_navigation_dialog_ll_wonderful_image_tv:
			check = 5;
			quick_navigation_dialog.dismiss();
			line_detaile_lv.setSelection(9);
			break;

		// The evaluation title follows the ten leading rows, the n feature rows and one divider,
		// giving n + 11; with 3 features that is position 14.
		case R.id.line_detaile_quick_navigation_dialog_ll_tourists_evaluation:
			check = 6;
			quick_navigation_dialog.dismiss();
			line_detaile_lv.setSelection(array_route_features.size() + 9 + 2);
			break;

		// The note-application title comes after the evaluation title, r review rows and a
		// divider, giving n + r + 13; with 3 features and 2 reviews, position 18.
		case R.id.line_detaile_quick_navigation_dialog_ll_note_application:
			check = 7;
			quick_navigation_dialog.dismiss();
			line_detaile_lv.setSelection(array_route_features.size() + 9 + 2
					+ line_detail_Item.reviews.size() + 2);
			break;

		// The similar-route title is two rows further on, at n + r + 15; with 3 features and 2
		// reviews, position 20.
		case R.id.line_detaile_quick_navigation_dialog_ll_similar_route:
			check = 8;
			quick_navigation_dialog.dismiss();
			line_detaile_lv.setSelection(array_route_features.size() + 9 + 2
					+ line_detail_Item.reviews.size() + 4);
			break;

		// Opens the chat screen with the guide's nickname, user id fk_uid and avatar, plus the
		// route rid under the key come_in_type; without a login it opens the login screen instead.
		case R.id.line_detaile_contact_leader:
			// 向领队发起联系
			if (MyApplication.getInstance().getLogin() == null) {
				Intent intent_login = new Intent(this, LoginActivity.class);
				startActivity(intent_login);
			} else {
				Intent intent_contact = new Intent(this,
						Leader_chart_Activity.class);
				intent_contact.putExtra("name", line_detail_Item.data.guide_nickname);
				intent_contact.putExtra("id", line_detail_Item.data.fk_uid);
				intent_contact.putExtra("sender_avator",line_detail_Item.data.guide_avator);
				intent_contact.putExtra("come_in_type", line_detail_Item.data.rid);
				startActivity(intent_contact);
			}
			break;
			
		// Booking also requires a login; otherwise it gathers the title, dates and three prices
		// from line_detail_Item and starts the order screen.
		case R.id.line_detaile_bottom_apply:
			if (MyApplication.getInstance().getLogin() == null) {
				Intent intent2 = new Intent(Line_detail_Activity.this,
						LoginActivity.class);
				startActivity(intent2);
			} else {
				// 申请预订
				Intent intent_order = new Intent(this,Line_detail_order_Activity.class);
				String route_title = line_detail_Item.data.route_title;
				// route_time joins the departure time, three spaces, the first comma-separated
				// part of route_dr_time, a slash and the duration with the day suffix; for
				// route_dr_time "08:00,18:00" and a duration of 5 it ends in "08:00/5天".
				String route_time = line_detail_Item.data.departure_time
						+ "   "
						+ line_detail_Item.data.route_dr_time.split(",")[0]
						+ "/" + line_detail_Item.data.route_duration + "天";
				String self_price = line_detail_Item.data.route_price;
				String childrens_price;
				// A child price of exactly "0.00" means none is set, so the adult route_price is
				// used instead; the base-info row applies the same rule.
				if ("0.00".equals(line_detail_Item.data.route_price_kid)) {
					childrens_price = line_detail_Item.data.route_price;
				} else {
					childrens_price = line_detail_Item.data.route_price_kid;
				}
				// The car-sharing price is route_price plus route_price_seat, both parsed as
				// floats and formatted with two decimals: "1200.00" and "300.5" give "1500.50".
				// The pattern forces no integer digit, so 0.5 formats as ".50".
				DecimalFormat df = new DecimalFormat("#.00");
				Float f = Float.parseFloat(line_detail_Item.data.route_price)
						+ Float.parseFloat(line_detail_Item.data.route_price_seat);
				String sharing_price = df.format(f);
				intent_order.putExtra("route_title", route_title);
				intent_order.putExtra("rid",line_detail_Item.data.rid);
				intent_order.putExtra("route_time", route_time);
				intent_order.putExtra("departure_time",line_detail_Item.data.departure_time);
				intent_order.putExtra("self_price", self_price);
				intent_order.putExtra("childrens_price", childrens_price);
				intent_order.putExtra("sharing_price", sharing_price);
				intent_order.putExtra("route_price_seat",line_detail_Item.data.route_price_seat);
				// The group dates and custom prices are cast to Serializable for the Intent, so
				// the list objects behind these fields must implement it or the cast throws.
				intent_order.putExtra("custom_dates",(Serializable) line_detail_Item.data.route_group);
				intent_order.putExtra("custom_price",(Serializable) line_detail_Item.data.custom_price);
				startActivity(intent_order);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Parses result and, only when status is 1, sets up the booking bar, the feature list, the
	 * list adapter, the scheduling map and the collect icons; any other status leaves the list
	 * without an adapter.
	 */
	private void initData() {
		line_detail_Item = GsonUtils.jsonTobean(result, Line_detail_Item.class);
		if (line_detail_Item.status == 1) {
			// is_active decides whether the apply button or the closed-application label is shown.
			if(line_detail_Item.data.is_active){
				line_detaile_bottom_apply_end.setVisibility(View.GONE);
				line_detaile_bottom_apply.setVisibility(View.VISIBLE);
			}else{
				line_detaile_bottom_apply_end.setVisibility(View.VISIBLE);
				line_detaile_bottom_apply.setVisibility(View.GONE);
			}
			// Filled before the adapter is created, because the adapter's field initializers read
			// its size.
			array_route_features = new ArrayList<Line_detail_Item.Route_feature>();
			Map<String, Line_detail_Item.Route_feature> map_route_feature = line_detail_Item.data.route_features;
			Set<String> key = map_route_feature.keySet();
			Iterator<String> it = key.iterator();
			while (it.hasNext()) {
				String s = it.next();
				array_route_features.add(map_route_feature.get(s));
			}
			// The adapter takes the feature, review and related-route counts once at construction,
			// so it must be rebuilt whenever line_detail_Item changes.
			adapter = new Line_detail_listview_Adapter();
			line_detaile_lv.setAdapter(adapter);
			line_detaile_lv.setOnItemClickListener(this);

			WebView line_detaile_scheduling_map_webview = (WebView) findViewById(R.id.line_detaile_scheduling_map_webview);
			// The scheduling tab shows a web map page selected by this route's rid.
			line_detaile_scheduling_map_webview.loadUrl("https://www.travel-app.example/wap/zmap?rid="+ line_detail_Item.data.rid);

			// Returning true after loading the URL in the same view keeps every link the page
			// follows inside this WebView.
			line_detaile_scheduling_map_webview.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			line_detaile_scheduling_map_webview.getSettings().setJavaScriptEnabled(true);
			// is_followed 0 shows the collect icon and 1 shows the un-collect icon; any other
			// value leaves the visibility set by the layout.
			if (line_detail_Item.is_followed == 0) {
				line_detaile_cover_un_collect.setVisibility(View.GONE);
				line_detaile_cover_collect.setVisibility(View.VISIBLE);
			} else if (1 == line_detail_Item.is_followed) {
				line_detaile_cover_un_collect.setVisibility(View.VISIBLE);
				line_detaile_cover_collect.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any tap on a list row closes the two transient overlays: the base-info price popup, if that
	 * row has been bound, and the collect banner.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (viewHolder_BaseInfo != null) {
			viewHolder_BaseInfo.line_detaile_base_Info_price_instructions_popu
					.setVisibility(View.GONE);
		}
		line_detaile_cover_collect_rl.setVisibility(View.GONE);

	}

	/**
	 * Builds a bottom sheet with five share targets and a cancel button; each target assembles its
	 * own title, text, link and image from line_detail_Item and then dismisses the sheet.
	 */
	public void share() {
		shareDialog = new AlertDialog.Builder(Line_detail_Activity.this)
				.create();
		shareDialog.show();

		View mDialogView = View.inflate(Line_detail_Activity.this,
				R.layout.share, null);

		Window window = shareDialog.getWindow();
		window.setContentView(mDialogView);

		window.setGravity(Gravity.BOTTOM); // 在底部显示
		window.setWindowAnimations(R.style.mystyle);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Stretches the dialog window to the full display width, so together with the bottom
		// gravity it spans the lower screen edge.
		LayoutParams lp = shareDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		shareDialog.getWindow().setAttributes(lp);

		final LinearLayout share_weixin = (LinearLayout) mDialogView
				.findViewById(R.id.share_weixin);
		final LinearLayout share_weixin_friend = (LinearLayout) mDialogView
				.findViewById(R.id.share_weixin_friend);
		final LinearLayout share_qq = (LinearLayout) mDialogView
				.findViewById(R.id.share_qq);
		final LinearLayout share_qq_space = (LinearLayout) mDialogView
				.findViewById(R.id.share_qq_space);
		final LinearLayout share_weibo = (LinearLayout) mDialogView
				.findViewById(R.id.share_weibo);
		final TextView share_cancel = (TextView) mDialogView
				.findViewById(R.id.share_cancel);

		share_weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// share_weixin sends the route title as text, a fixed tagline as title, the cover
				// bitmap and the share_page link.
				final String s_text = line_detail_Item.data.route_title;
				final String s_title = "推荐#自驾中国#创意主题自驾路线";
				// The bitmap comes from the cover row's drawing cache through viewHolder_Cover, so
				// it needs the cover row to have been bound at least once.
				viewHolder_Cover.line_detaile_cover_image.buildDrawingCache();
				Bitmap bmap = viewHolder_Cover.line_detaile_cover_image
						.getDrawingCache();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
				final String s_url = line_detail_Item.data.share_page;

				share_to_weixin(s_text, s_title, bmap, s_url);
				shareDialog.dismiss();

			}
		});
		share_weixin_friend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// share_weixin_friend leaves the text empty and puts the route title after the
				// tagline in the title instead.
				final String s_text = "";
				final String s_title = "推荐#自驾中国#创意主题自驾路线 "
						+ line_detail_Item.data.route_title;
				viewHolder_Cover.line_detaile_cover_image.buildDrawingCache();
				Bitmap bmap = viewHolder_Cover.line_detaile_cover_image
						.getDrawingCache();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
				final String s_url = line_detail_Item.data.share_page;
				share_to_weixin_friend(s_text, s_title, bmap, s_url);
				shareDialog.dismiss();
			}
		});
		share_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// share_qq passes an empty image URL, so only the text, title and link are
				// supplied.
				final String s_text = line_detail_Item.data.route_title;
				final String s_title = "推荐#自驾中国#创意主题自驾路线";
				final String s_url = line_detail_Item.data.share_page;
				final String img_url = "";
				share_to_qq(s_text, s_title, s_url, img_url);
				shareDialog.dismiss();
			}
		});
		share_qq_space.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String s_text = line_detail_Item.data.route_title;
				final String s_title = "推荐#自驾中国#创意主题自驾路线";
				final String s_title_url = line_detail_Item.data.share_page;
				// Size parameters are appended with '&', so route_cover is expected to carry a
				// query string already; this target asks for 50x50 and the share_weibo target
				// below for 200x200.
				final String image_url = line_detail_Item.data.route_cover
						+ "&w=50&h=50";
				share_to_zone(s_text, s_title, s_title_url, image_url);
				shareDialog.dismiss();
			}
		});
		share_weibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// share_weibo gets a single text joining the tagline, the route title, a space and
				// the link, plus the image URL.
				final String s_text = "推荐#自驾中国#创意主题自驾路线" + line_detail_Item.data.route_title
						+ " " + line_detail_Item.data.share_page;
				final String image_url = line_detail_Item.data.route_cover
						+ "&w=200&h=200";
				share_to_sina(s_text, image_url);
				shareDialog.dismiss();
			}
		});

		share_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel just closes the sheet without sharing anything.
				shareDialog.dismiss();
			}
		});
	}

	/**
	 * Creates the navigation dialog anew on each call and makes this activity the click listener
	 * of its eight section rows, so onClick handles them. It then marks the current section and
	 * shows the dialog anchored to the bottom-left.
	 */
	public void line_detail_quick_navigation_dialog() {
		quick_navigation_dialog = new Dialog(Line_detail_Activity.this, R.style.add_dialog_2);
		quick_navigation_dialog.setContentView(R.layout.line_detail_quick_navigation_dialog);

		// Icon and label views are kept in fields so quick_dialog_check can restyle them.
		line_detaile_quick_navigation_dialog_ll_cover_iv = (ImageView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_cover_iv);
		line_detaile_quick_navigation_dialog_ll_cover_tv = (TextView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_cover_tv);
		line_detaile_quick_navigation_dialog_ll_overview_iv = (ImageView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_overview_iv);
		line_detaile_quick_navigation_dialog_ll_overview_tv = (TextView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_overview_tv);
		line_detaile_quick_navigation_dialog_ll_base_Info_iv = (ImageView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_base_Info_iv);
		line_detaile_quick_navigation_dialog_ll_base_Info_tv = (TextView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_base_Info_tv);
		line_detaile_quick_navigation_dialog_ll_wonderful_bright_spot_iv = (ImageView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_wonderful_bright_spot_iv);
		line_detaile_quick_navigation_dialog_ll_wonderful_bright_spot_tv = (TextView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_wonderful_bright_spot_tv);
		line_detaile_quick_navigation_dialog_ll_wonderful_image_tv_iv = (ImageView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_wonderful_image_tv_iv);
		line_detaile_quick_navigation_dialog_ll_wonderful_image_tv_tv = (TextView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_wonderful_image_tv_tv);
		line_detaile_quick_navigation_dialog_ll_tourists_evaluation_iv = (ImageView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_tourists_evaluation_iv);
		line_detaile_quick_navigation_dialog_ll_tourists_evaluation_tv = (TextView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_tourists_evaluation_tv);
		line_detaile_quick_navigation_dialog_ll_note_application_iv = (ImageView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_note_application_iv);
		line_detaile_quick_navigation_dialog_ll_note_application_tv = (TextView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_note_application_tv);
		line_detaile_quick_navigation_dialog_ll_similar_route_iv = (ImageView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_similar_route_iv);
		line_detaile_quick_navigation_dialog_ll_similar_route_tv = (TextView) quick_navigation_dialog.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_similar_route_tv);

		LinearLayout line_detaile_quick_navigation_dialog_ll_cover = (LinearLayout) quick_navigation_dialog
				.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_cover);
		LinearLayout line_detaile_quick_navigation_dialog_ll_overview = (LinearLayout) quick_navigation_dialog
				.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_overview);
		LinearLayout line_detaile_quick_navigation_dialog_ll_base_Info = (LinearLayout) quick_navigation_dialog
				.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_base_Info);
		LinearLayout line_detaile_quick_navigation_dialog_ll_wonderful_bright_spot = (LinearLayout) quick_navigation_dialog
				.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_wonderful_bright_spot);
		LinearLayout line_detaile_quick_navigation_dialog_ll_wonderful_image_tv = (LinearLayout) quick_navigation_dialog
				.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_wonderful_image_tv);
		LinearLayout line_detaile_quick_navigation_dialog_ll_tourists_evaluation = (LinearLayout) quick_navigation_dialog
				.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_tourists_evaluation);
		LinearLayout line_detaile_quick_navigation_dialog_ll_note_application = (LinearLayout) quick_navigation_dialog
				.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_note_application);
		LinearLayout line_detaile_quick_navigation_dialog_ll_similar_route = (LinearLayout) quick_navigation_dialog
				.findViewById(R.id.line_detaile_quick_navigation_dialog_ll_similar_route);

		line_detaile_quick_navigation_dialog_ll_cover.setOnClickListener(this);
		line_detaile_quick_navigation_dialog_ll_overview
				.setOnClickListener(this);
		line_detaile_quick_navigation_dialog_ll_base_Info
				.setOnClickListener(this);
		line_detaile_quick_navigation_dialog_ll_wonderful_bright_spot
				.setOnClickListener(this);
		line_detaile_quick_navigation_dialog_ll_wonderful_image_tv
				.setOnClickListener(this);
		line_detaile_quick_navigation_dialog_ll_tourists_evaluation
				.setOnClickListener(this);
		line_detaile_quick_navigation_dialog_ll_note_application
				.setOnClickListener(this);
		line_detaile_quick_navigation_dialog_ll_similar_route
				.setOnClickListener(this);

		// Runs after the views above are found, because it writes to all sixteen of them.
		quick_dialog_check();

		Window window = quick_navigation_dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		// Height is the screen height minus the top bar and the status bar, all recorded by
		// onWindowFocusChanged; for example 1920 − 144 − 72 = 1704 pixels. Before the first focus
		// change all three are 0.
		lp.height = height_screen - height_ll - height_status;
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		window.setWindowAnimations(R.style.dialog_animation2);
		quick_navigation_dialog.show();

	}

	/**
	 * Resets all eight rows to the unchecked icon and white text, then highlights only the row
	 * whose number equals check, from 1 for the cover to 8 for similar routes; check 0 leaves none
	 * highlighted.
	 */
	public void quick_dialog_check() {
		line_detaile_quick_navigation_dialog_ll_cover_iv
				.setBackgroundResource(R.drawable.navigation_dialog_uncheck_);
		line_detaile_quick_navigation_dialog_ll_cover_tv.setTextColor(Color.WHITE);

		line_detaile_quick_navigation_dialog_ll_overview_iv
				.setBackgroundResource(R.drawable.navigation_dialog_uncheck_);
		line_detaile_quick_navigation_dialog_ll_overview_tv.setTextColor(Color.WHITE);

		line_detaile_quick_navigation_dialog_ll_base_Info_iv
				.setBackgroundResource(R.drawable.navigation_dialog_uncheck_);
		line_detaile_quick_navigation_dialog_ll_base_Info_tv.setTextColor(Color.WHITE);

		line_detaile_quick_navigation_dialog_ll_wonderful_bright_spot_iv
				.setBackgroundResource(R.drawable.navigation_dialog_uncheck_);
		line_detaile_quick_navigation_dialog_ll_wonderful_bright_spot_tv.setTextColor(Color.WHITE);

		line_detaile_quick_navigation_dialog_ll_wonderful_image_tv_iv
				.setBackgroundResource(R.drawable.navigation_dialog_uncheck_);
		line_detaile_quick_navigation_dialog_ll_wonderful_image_tv_tv.setTextColor(Color.WHITE);

		line_detaile_quick_navigation_dialog_ll_tourists_evaluation_iv
				.setBackgroundResource(R.drawable.navigation_dialog_uncheck_);
		line_detaile_quick_navigation_dialog_ll_tourists_evaluation_tv.setTextColor(Color.WHITE);

		line_detaile_quick_navigation_dialog_ll_note_application_iv
				.setBackgroundResource(R.drawable.navigation_dialog_uncheck_);
		line_detaile_quick_navigation_dialog_ll_note_application_tv.setTextColor(Color.WHITE);

		line_detaile_quick_navigation_dialog_ll_similar_route_iv
				.setBackgroundResource(R.drawable.navigation_dialog_uncheck_);
		line_detaile_quick_navigation_dialog_ll_similar_route_tv.setTextColor(Color.WHITE);

		if (check == 1) {
			line_detaile_quick_navigation_dialog_ll_cover_iv
					.setBackgroundResource(R.drawable.navigation_dialog_check);
			line_detaile_quick_navigation_dialog_ll_cover_tv.setTextColor(Color
					.parseColor("#ffff5f09"));
		} else if (check == 2) {
			line_detaile_quick_navigation_dialog_ll_overview_iv
					.setBackgroundResource(R.drawable.navigation_dialog_check);
			line_detaile_quick_navigation_dialog_ll_overview_tv
					.setTextColor(Color.parseColor("#ffff5f09"));
		} else if (check == 3) {
			line_detaile_quick_navigation_dialog_ll_base_Info_iv
					.setBackgroundResource(R.drawable.navigation_dialog_check);
			line_detaile_quick_navigation_dialog_ll_base_Info_tv
					.setTextColor(Color.parseColor("#ffff5f09"));
		} else if (check == 4) {
			line_detaile_quick_navigation_dialog_ll_wonderful_bright_spot_iv
					.setBackgroundResource(R.drawable.navigation_dialog_check);
			line_detaile_quick_navigation_dialog_ll_wonderful_bright_spot_tv
					.setTextColor(Color.parseColor("#ffff5f09"));
		} else if (check == 5) {
			line_detaile_quick_navigation_dialog_ll_wonderful_image_tv_iv
					.setBackgroundResource(R.drawable.navigation_dialog_check);
			line_detaile_quick_navigation_dialog_ll_wonderful_image_tv_tv
					.setTextColor(Color.parseColor("#ffff5f09"));
		} else if (check == 6) {
			line_detaile_quick_navigation_dialog_ll_tourists_evaluation_iv
					.setBackgroundResource(R.drawable.navigation_dialog_check);
			line_detaile_quick_navigation_dialog_ll_tourists_evaluation_tv
					.setTextColor(Color.parseColor("#ffff5f09"));
		} else if (check == 7) {
			line_detaile_quick_navigation_dialog_ll_note_application_iv
					.setBackgroundResource(R.drawable.navigation_dialog_check);
			line_detaile_quick_navigation_dialog_ll_note_application_tv
					.setTextColor(Color.parseColor("#ffff5f09"));
		} else if (check == 8) {
			line_detaile_quick_navigation_dialog_ll_similar_route_iv
					.setBackgroundResource(R.drawable.navigation_dialog_check);
			line_detaile_quick_navigation_dialog_ll_similar_route_tv
					.setTextColor(Color.parseColor("#ffff5f09"));
		}
	}

	/**
	 * Height of line_detaile_rl_top, measured in onWindowFocusChanged.
	 */
	private int height_ll;
	int height_screen;
	/**
	 * Top of the visible window frame, used as the status bar height.
	 */
	private int height_status;

	/**
	 * Records the heights again on every focus change, when views normally already have their
	 * measured sizes; the navigation dialog reads them on each open.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		WindowManager wm = Line_detail_Activity.this.getWindowManager();
		wm.getDefaultDisplay().getWidth();
		height_screen = wm.getDefaultDisplay().getHeight();
		height_ll = line_detaile_rl_top.getHeight();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		height_status = frame.top;
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Section chosen last in the navigation dialog, 1 to 8; it stays 0 until a row is picked and
	 * persists while this activity lives.
	 */
	int check = 0;

	/**
	 * Renders the whole route page as one list with nine row types. Rows 0 to 9 are fixed; then
	 * come n image/text rows, a divider, the evaluation title, r review rows, a divider, the note
	 * title, a divider, the similar title and s similar-route rows. With n = 3, r = 2, s = 1 that
	 * makes 22 rows: images at 10–12, reviews at 15–16, the related route at 21.
	 */
	public class Line_detail_listview_Adapter extends BaseAdapter {
		/**
		 * Type ids must stay within 0..8, because getViewTypeCount returns 9 and the list keeps
		 * one recycle pool per id.
		 */
		private static final int VIEW_COVER = 0;
		private static final int VIEW_OVERVIEW = 1;
		private static final int VIEW_DIVISION = 2;
		private static final int VIEW_BASE_INFO = 3;
		private static final int VIEW_TITLE = 4;
		private static final int VIEW_WONDERFUL_BRIGHT_SPOT = 5;
		private static final int VIEW_WONDERFUL_IMAGE_TV = 6;
		private static final int VIEW_EVALUATION = 7;
		private static final int VIEW_SIMILAR_ROUTE = 8;
		/**
		 * Read once when the adapter is constructed, so array_route_features and line_detail_Item
		 * must be ready by then.
		 */
		private int number_wonderful_image_tv = array_route_features.size();
		private int number_tourists_evaluation = line_detail_Item.reviews
				.size();
		private int number_similar_route = line_detail_Item.rel_routes.size();

		@Override
		public int getItemViewType(int position) {
			int return_position = 0;
			if (position == 0) {
				return_position = VIEW_COVER;
			} else if (position == 1) {
				return_position = VIEW_OVERVIEW;
			} else if (position == 2
					|| position == 5
					|| position == 8
					|| position == number_wonderful_image_tv + 9+1
					|| position == number_wonderful_image_tv + 9 + 2
							+ number_tourists_evaluation + 1
					|| position == number_wonderful_image_tv + 9 + 2
							+ number_tourists_evaluation + 3) {
				// Dividers sit at 2, 5, 8, n + 10, n + r + 12 and n + r + 14; with n = 3 and r = 2
				// the last three are 13, 17 and 19.
				return_position = VIEW_DIVISION;
			} else if (position == 3
					|| position == 6
					|| position == 9
					|| position == number_wonderful_image_tv + 9 + 2
					|| position == number_wonderful_image_tv + 9 + 2
							+ number_tourists_evaluation + 2
					|| position == number_wonderful_image_tv + 9 + 2
							+ number_tourists_evaluation + 4) {
				// Titles sit at 3, 6, 9, n + 11 for evaluations, n + r + 13 for application notes
				// and n + r + 15 for similar routes.
				return_position = VIEW_TITLE;
			} else if (position == 4) {
				return_position = VIEW_BASE_INFO;
			} else if (position == 7) {
				return_position = VIEW_WONDERFUL_BRIGHT_SPOT;
			} else if (position >= 10
					&& position < number_wonderful_image_tv + 10) {
				// Feature rows run from 10 to n + 9; with no features the range is empty and the
				// divider at 10 follows the image/text title directly.
				return_position = VIEW_WONDERFUL_IMAGE_TV;
			} else if (position >= number_wonderful_image_tv + 9 + 2 + 1
					&& position < number_wonderful_image_tv + 9 + 2 + 1
							+ number_tourists_evaluation) {
				// Review rows run from n + 12 to n + r + 11; with no reviews the range is empty.
				return_position = VIEW_EVALUATION;
			} else if (position >= number_wonderful_image_tv + 9 + 2 + 1
					+ number_tourists_evaluation + 4) {
				// Every position from n + r + 16 on is a similar-route row; getCount ends the list
				// after the last related route.
				return_position = VIEW_SIMILAR_ROUTE;
			}
			return return_position;
		}

		@Override
		public int getViewTypeCount() {
			return 9;
		}

		@Override
		public int getCount() {
			// Ten fixed rows, two around the evaluation title, four for the divider/title pairs
			// after it, plus the three variable counts: n + r + s + 16.
			return number_wonderful_image_tv + 10 + 2
					+ number_tourists_evaluation + 4 + number_similar_route;
		}

		@Override
		public Object getItem(int position) {
			// No item objects are exposed; rows read line_detail_Item directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row and its holder are inflated only when no recycled view is offered; the list
			// hands back recycled views of the same type only, so the tag casts in the binding
			// switch match.
			int itemViewType = getItemViewType(position);
			if (convertView == null) {
				switch (itemViewType) {
				case VIEW_COVER:
					convertView = View.inflate(Line_detail_Activity.this,
							R.layout.line_detail_lv_cover, null);
					viewHolder_Cover = new ViewHolder_Cover();
					viewHolder_Cover.line_detaile_cover_image = (ImageView) convertView
							.findViewById(R.id.line_detaile_cover_image);
					viewHolder_Cover.line_detaile_cover_mv = (ImageView) convertView
							.findViewById(R.id.line_detaile_cover_mv);
					viewHolder_Cover.line_detaile_cover_tv = (TextView) convertView
							.findViewById(R.id.line_detaile_cover_tv);
					convertView.setTag(viewHolder_Cover);
					break;
				case VIEW_OVERVIEW:
					convertView = View.inflate(Line_detail_Activity.this,
							R.layout.line_detail_lv_overview, null);
					viewHolder_OverView = new ViewHolder_OverView();
					viewHolder_OverView.line_detaile_overview_iv = (ImageView) convertView
							.findViewById(R.id.line_detaile_overview_iv);
					viewHolder_OverView.line_detaile_overview_name = (TextView) convertView
							.findViewById(R.id.line_detaile_overview_name);
					viewHolder_OverView.line_detaile_overview_tv = (TextView) convertView
							.findViewById(R.id.line_detaile_overview_tv);
					convertView.setTag(viewHolder_OverView);
					break;
				// Dividers carry no holder and need no binding.
				case VIEW_DIVISION:
					convertView = View.inflate(Line_detail_Activity.this,
							R.layout.line_detail_lv_division, null);
					break;
				case VIEW_BASE_INFO:
					convertView = View.inflate(Line_detail_Activity.this,
							R.layout.line_detail_lv_base_info, null);
					viewHolder_BaseInfo = new ViewHolder_BaseInfo();
					viewHolder_BaseInfo.line_detaile_base_Info_line_theme = (TextView) convertView
							.findViewById(R.id.line_detaile_base_Info_line_theme);
					viewHolder_BaseInfo.line_detaile_base_Info_start_city = (TextView) convertView
							.findViewById(R.id.line_detaile_base_Info_start_city);
					viewHolder_BaseInfo.line_detaile_base_Info_destination = (TextView) convertView
							.findViewById(R.id.line_detaile_base_Info_destination);
					viewHolder_BaseInfo.line_detaile_base_Info_revenue_passenger_kilometres = (TextView) convertView
							.findViewById(R.id.line_detaile_base_Info_revenue_passenger_kilometres);
					viewHolder_BaseInfo.line_detaile_base_Info_travel_time = (TextView) convertView
							.findViewById(R.id.line_detaile_base_Info_travel_time);
					viewHolder_BaseInfo.line_detaile_base_Info_apply_limit = (TextView) convertView
							.findViewById(R.id.line_detaile_base_Info_apply_limit);
					viewHolder_BaseInfo.line_detaile_base_Info_self_provided_car = (TextView) convertView
							.findViewById(R.id.line_detaile_base_Info_self_provided_car);
					viewHolder_BaseInfo.line_detaile_base_Info_Childrens_price = (TextView) convertView
							.findViewById(R.id.line_detaile_base_Info_Childrens_price);
					viewHolder_BaseInfo.line_detaile_base_Info_car_sharing = (TextView) convertView
							.findViewById(R.id.line_detaile_base_Info_car_sharing);
					viewHolder_BaseInfo.line_detaile_base_Info_line_label = (FlowLayoutForTextViewAutoLineFeed) convertView
							.findViewById(R.id.line_detaile_base_Info_line_label);
					viewHolder_BaseInfo.line_detaile_base_Info_group = (FlowLayoutForTextViewAutoLineFeed) convertView
							.findViewById(R.id.line_detaile_base_Info_group);
					viewHolder_BaseInfo.line_detaile_base_Info_price = (FlowLayoutForTextViewAutoLineFeed) convertView
							.findViewById(R.id.line_detaile_base_Info_price);
					viewHolder_BaseInfo.line_detaile_base_Info_traffic_reminder = (TextView) convertView
							.findViewById(R.id.line_detaile_base_Info_traffic_reminder);
					viewHolder_BaseInfo.line_detaile_base_Info_price_instructions = (ImageView) convertView
							.findViewById(R.id.line_detaile_base_Info_price_instructions);
					viewHolder_BaseInfo.line_detaile_base_Info_price_instructions_popu = (TextView) convertView
							.findViewById(R.id.line_detaile_base_Info_price_instructions_popu);

					convertView.setTag(viewHolder_BaseInfo);
					break;
				case VIEW_TITLE:
					convertView = View.inflate(Line_detail_Activity.this,
							R.layout.line_detail_tv_title, null);
					viewHolder_Title = new ViewHolder_Title();
					viewHolder_Title.line_detaile_lv_title_ll = (LinearLayout) convertView
							.findViewById(R.id.line_detaile_lv_title_ll);
					viewHolder_Title.line_detaile_lv_title_iv = (ImageView) convertView
							.findViewById(R.id.line_detaile_lv_title_iv);
					viewHolder_Title.line_detaile_lv_title_go = (ImageView) convertView
							.findViewById(R.id.line_detaile_lv_title_go);
					viewHolder_Title.line_detaile_lv_title_tv = (TextView) convertView
							.findViewById(R.id.line_detaile_lv_title_tv);
					viewHolder_Title.line_detail_lv_titile_division = convertView
							.findViewById(R.id.line_detail_lv_titile_division);
					convertView.setTag(viewHolder_Title);
					break;
				case VIEW_WONDERFUL_BRIGHT_SPOT:
					convertView = View.inflate(Line_detail_Activity.this,
							R.layout.line_detaile_lv_wonderful_bright_spot,
							null);
					viewHolder_Wonderful_bright_spot = new ViewHolder_Wonderful_bright_spot();
					viewHolder_Wonderful_bright_spot.line_detaile_wonderful_bright_spot_tv = (TextView) convertView
							.findViewById(R.id.line_detaile_wonderful_bright_spot_tv);
					convertView.setTag(viewHolder_Wonderful_bright_spot);
					break;
				case VIEW_WONDERFUL_IMAGE_TV:
					convertView = View.inflate(Line_detail_Activity.this,
							R.layout.line_detail_wonderful_image_tv_item, null);
					viewHolder_Wonderful_Image_Tv = new ViewHolder_Wonderful_Image_Tv();
					viewHolder_Wonderful_Image_Tv.line_detaile_wonderful_image_tv_image = (ImageView) convertView
							.findViewById(R.id.line_detaile_wonderful_image_tv_image);
					viewHolder_Wonderful_Image_Tv.line_detaile_wonderful_image_tv_tv = (TextView) convertView
							.findViewById(R.id.line_detaile_wonderful_image_tv_tv);
					viewHolder_Wonderful_Image_Tv.line_detaile_wonderful_image_division = convertView
							.findViewById(R.id.line_detaile_wonderful_image_division);

					convertView.setTag(viewHolder_Wonderful_Image_Tv);
					break;
				case VIEW_EVALUATION:
					convertView = View.inflate(Line_detail_Activity.this,
							R.layout.line_detaile_tourists_evaluation_item2,
							null);
					viewHolder_Evaluation = new ViewHolder_Evaluation();
					viewHolder_Evaluation.line_detaile_tourists_evaluation_image2 = (ImageView) convertView
							.findViewById(R.id.line_detaile_tourists_evaluation_image2);
					viewHolder_Evaluation.line_detaile_tourists_evaluation_name2 = (TextView) convertView
							.findViewById(R.id.line_detaile_tourists_evaluation_name2);
					viewHolder_Evaluation.line_detaile_tourists_evaluation_time2 = (TextView) convertView
							.findViewById(R.id.line_detaile_tourists_evaluation_time2);
					viewHolder_Evaluation.line_detaile_tourists_evaluation_start2 = (RatingBar) convertView
							.findViewById(R.id.line_detaile_tourists_evaluation_start2);
					viewHolder_Evaluation.line_detaile_tourists_evaluation_content2 = (TextView) convertView
							.findViewById(R.id.line_detaile_tourists_evaluation_content2);
					viewHolder_Evaluation.line_detaile_evaluation_division = convertView
							.findViewById(R.id.line_detaile_evaluation_division);

					convertView.setTag(viewHolder_Evaluation);
					break;
				case VIEW_SIMILAR_ROUTE:
					convertView = View.inflate(Line_detail_Activity.this,
							R.layout.line_detaile_similar_route_item, null);
					viewHolder_Similar_Route = new ViewHolder_Similar_Route();
					viewHolder_Similar_Route.line_detaile_similar_route_item_image = (ImageView) convertView
							.findViewById(R.id.line_detaile_similar_route_item_image);
					viewHolder_Similar_Route.line_detaile_similar_route_item_title = (TextView) convertView
							.findViewById(R.id.line_detaile_similar_route_item_title);
					viewHolder_Similar_Route.line_detaile_similar_route_item_day = (TextView) convertView
							.findViewById(R.id.line_detaile_similar_route_item_day);
					viewHolder_Similar_Route.line_detaile_similar_route_item_start_time = (TextView) convertView
							.findViewById(R.id.line_detaile_similar_route_item_start_time);
					viewHolder_Similar_Route.line_item_tx_price = (TextView) convertView
							.findViewById(R.id.line_item_tx_price);
					viewHolder_Similar_Route.line_detaile_similar_route_item_ll = (LinearLayout) convertView
							.findViewById(R.id.line_detaile_similar_route_item_ll);

					convertView.setTag(viewHolder_Similar_Route);
					break;
				}
			}
			// Binding runs for new and recycled rows alike, so the click listeners below are
			// attached again on every call.
			switch (itemViewType) {
			case VIEW_COVER:
				viewHolder_Cover = (ViewHolder_Cover) convertView.getTag();
				// Requests a 640x380 cover by appending size parameters to route_cover.
				MyApplication.getInstance().imageLoader.displayImage(
						line_detail_Item.data.route_cover + "&w=640&h=380", viewHolder_Cover.line_detaile_cover_image, 
						MyApplication.getInstance().options,new AnimateFirstDisplayListener());
				viewHolder_Cover.line_detaile_cover_tv.setText(line_detail_Item.data.route_title);
				// The clip button is shown only when the route has related clips; its handler
				// reads rel_clips.get(0).
				if (line_detail_Item.rel_clips.size() != 0) {
					viewHolder_Cover.line_detaile_cover_mv.setVisibility(View.VISIBLE);
				} else {
					viewHolder_Cover.line_detaile_cover_mv.setVisibility(View.GONE);
				}
				viewHolder_Cover.line_detaile_cover_mv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final List<Line_detail_Item.Rel_clips> rel_clips = line_detail_Item.rel_clips;
						DialogUtils.progressDialog(Line_detail_Activity.this);
						// When the user is logged in, the token pair is appended as a query string
						// to the clip id, which forms the last path segment of the request.
						String url = rel_clips.get(0).id;
						if (MyApplication.getInstance().getLogin() != null) {
							url = url + "?token_id="
									+ MyApplication.getInstance().getLogin().access_token.token_id
									+ "&token="+MyApplication.getInstance().getLogin().access_token.token;
						}
						// 请求服务器获得结果，将结果传递给动画详情页Activity
						LZQHttpUtils.loadData(Line_detail_Activity.this,
								HttpMethod.GET, "https://api.travel-app.example//clips/" + url,
								null, new RequestCallBack<String>() {
									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										LogUtils.d("response--"
												+ responseInfo.result);
										Screenage_detail_Item mScreenage_detail_Item = GsonUtils
												.jsonTobean(
														responseInfo.result,
														Screenage_detail_Item.class);
										// On status 1 the clip JSON and a JPEG of the clip cover
										// compressed at quality 10 are handed to
										// Screenage_detail_Activity; loadImageSync fetches that
										// cover before the screen starts.
										if (mScreenage_detail_Item.status == 1) {
											Intent intent = new Intent(
													Line_detail_Activity.this,
													Screenage_detail_Activity.class);
											intent.putExtra("responseInfo",responseInfo.result);
											Bitmap bmp = MyApplication.getInstance().imageLoader.loadImageSync(rel_clips.get(0).cover+"&w=300&h=210");
											ByteArrayOutputStream baos = new ByteArrayOutputStream();
											bmp.compress(Bitmap.CompressFormat.JPEG, 10, baos);
											byte[] bitmapByte = baos.toByteArray();
											intent.putExtra("bitmap", bitmapByte);
											startActivity(intent);
										}
										// Dismissed for any status, so the progress dialog shown
										// at the tap always closes once a response arrives.
										DialogUtils.progressDialog.dismiss();
									}

									@Override
									public void onFailure(HttpException error,String msg) {
										Toast.makeText(Line_detail_Activity.this,"网络不给力呀！", Toast.LENGTH_SHORT).show();
										DialogUtils.progressDialog.dismiss();
									}
								});
					}
				});
				break;
			case VIEW_OVERVIEW:
				viewHolder_OverView = (ViewHolder_OverView) convertView.getTag();
				// The guide avatar is requested at 200x200 with options2, the same options used
				// for reviewer avatars.
				MyApplication.getInstance().imageLoader.displayImage(line_detail_Item.data.guide_avator+ "&w=200&h=200",
						viewHolder_OverView.line_detaile_overview_iv, MyApplication.getInstance().options2,new AnimateFirstDisplayListener());
				viewHolder_OverView.line_detaile_overview_name.setText(line_detail_Item.data.guide_nickname);
				viewHolder_OverView.line_detaile_overview_tv.setText(line_detail_Item.data.route_promo);
				// Tapping the guide avatar fetches the guide profile for fk_uid, with the token
				// query when logged in, and on status 1 opens Leader_detail_Activity for a result
				// with request code 1.
				viewHolder_OverView.line_detaile_overview_iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String uid = line_detail_Item.data.fk_uid;
						if (MyApplication.getInstance().getLogin() != null) {
							uid = uid + "?token_id="+ MyApplication.getInstance().getLogin().access_token.token_id
									+ "&token=" + MyApplication.getInstance().getLogin().access_token.token;
						}
						// 向服务器请求领队详情
						LZQHttpUtils.loadData(Line_detail_Activity.this,
								HttpMethod.GET, "https://api.travel-app.example//users/guides/" + uid,
								null, new RequestCallBack<String>() {

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										Leader_detail_Item leader_detail_Item = GsonUtils.jsonTobean(responseInfo.result,Leader_detail_Item.class);
										if (leader_detail_Item.status == 1) {
											Intent intent = new Intent(Line_detail_Activity.this,Leader_detail_Activity.class);
											intent.putExtra("result",responseInfo.result);
											startActivityForResult(intent, 1);
										} else {
											Toast.makeText(
													Line_detail_Activity.this,
													"数据解析为空", Toast.LENGTH_LONG)
													.show();
										}
										DialogUtils.progressDialog.dismiss();
									}

									@Override
									public void onFailure(HttpException error,
											String msg) {
										Toast.makeText(
												Line_detail_Activity.this,
												"网络不给力呀！", Toast.LENGTH_SHORT)
												.show();
										DialogUtils.progressDialog.dismiss();
									}
								});
					}
				});
				break;
			case VIEW_BASE_INFO:
				viewHolder_BaseInfo = (ViewHolder_BaseInfo) convertView.getTag();
				viewHolder_BaseInfo.line_detaile_base_Info_line_theme.setText(line_detail_Item.data.theme_title);
				// Start city and departure venue are shown together, separated by a space.
				viewHolder_BaseInfo.line_detaile_base_Info_start_city.setText(line_detail_Item.data.route_becity + " "
						+ line_detail_Item.data.route_departure_venue);
				viewHolder_BaseInfo.line_detaile_base_Info_destination.setText(line_detail_Item.data.route_encity);
				viewHolder_BaseInfo.line_detaile_base_Info_revenue_passenger_kilometres.setText(line_detail_Item.data.route_km + " KM");
				viewHolder_BaseInfo.line_detaile_base_Info_travel_time.setText(line_detail_Item.data.route_duration + "天");
				// Group size reads lower 至 upper 人, for example 2至10人.
				viewHolder_BaseInfo.line_detaile_base_Info_apply_limit.setText(line_detail_Item.data.route_lower + "至"
						+ line_detail_Item.data.route_upper + "人");
				viewHolder_BaseInfo.line_detaile_base_Info_self_provided_car.setText("￥"+line_detail_Item.data.route_price);
				// Same child-price fallback as the booking case: "0.00" shows the adult price.
				if ("0.00".equals(line_detail_Item.data.route_price_kid)) {
					viewHolder_BaseInfo.line_detaile_base_Info_Childrens_price.setText("￥"+ line_detail_Item.data.route_price);
				} else {
					viewHolder_BaseInfo.line_detaile_base_Info_Childrens_price.setText("￥"+ line_detail_Item.data.route_price_kid);
				}
				// Same sum and format as the booking case in onClick, so the list row and the
				// order screen show the same car-sharing price.
				DecimalFormat df = new DecimalFormat("#.00");
				Float f = Float.parseFloat(line_detail_Item.data.route_price)
						+ Float.parseFloat(line_detail_Item.data.route_price_seat);
				viewHolder_BaseInfo.line_detaile_base_Info_car_sharing.setText("￥"+ df.format(f));

				// Each flow layout is cleared before refilling, since a recycled base-info row
				// still holds the chips from its last binding.
				viewHolder_BaseInfo.line_detaile_base_Info_line_label.removeAllViews();
				// route_tags is comma-separated: "a,b,c" yields three chips, while an empty string
				// yields one empty chip.
				String[] labels = line_detail_Item.data.route_tags.split(",");
				for (String label : labels) {
					View label_layout = LayoutInflater.from(Line_detail_Activity.this).inflate(R.layout.label,null);
					TextView label2 = (TextView) label_layout.findViewById(R.id.label);
					label2.setText(label);
					viewHolder_BaseInfo.line_detaile_base_Info_line_label.addView(label_layout);
				}
				viewHolder_BaseInfo.line_detaile_base_Info_group.removeAllViews();
				// One chip per departure group, showing its group_go_time.
				for (Line_detail_Item.ZJDates zjdates : line_detail_Item.data.route_group) {
					View label_layout = LayoutInflater.from(Line_detail_Activity.this).inflate(R.layout.label2, null);
					TextView label2 = (TextView) label_layout.findViewById(R.id.label);
					label2.setText(zjdates.group_go_time);
					// group_status 0 marks a departure date that is drawn struck through; other
					// statuses render plainly.
					if(zjdates.group_status==0){
						label2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
					}
					viewHolder_BaseInfo.line_detaile_base_Info_group.addView(label_layout);
				}
				viewHolder_BaseInfo.line_detaile_base_Info_price.removeAllViews();
				// One chip per custom price entry, showing its price_title.
				for (Line_detail_Item.ZJPrice zjprice : line_detail_Item.data.custom_price) {
					View label_layout = LayoutInflater.from(Line_detail_Activity.this).inflate(R.layout.label3,null);
					TextView label2 = (TextView) label_layout.findViewById(R.id.label);
					label2.setText(zjprice.price_title);
					viewHolder_BaseInfo.line_detaile_base_Info_price.addView(label_layout);
				}
				// An empty vehicle note leaves the text from the layout in place.
				if (!"".equals(line_detail_Item.data.route_vehicle_note)) {
					viewHolder_BaseInfo.line_detaile_base_Info_traffic_reminder.setText(line_detail_Item.data.route_vehicle_note);
				}
				// The info icon only shows the popup; onItemClick hides it on the next list tap.
				viewHolder_BaseInfo.line_detaile_base_Info_price_instructions.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewHolder_BaseInfo.line_detaile_base_Info_price_instructions_popu.setVisibility(View.VISIBLE);
					}
				});
				break;
			case VIEW_TITLE:
				viewHolder_Title = (ViewHolder_Title) convertView.getTag();
				// 复用的标题行先恢复原样(无箭头、有分隔线、不可点击), 下面按位置再设置
				viewHolder_Title.line_detaile_lv_title_go.setVisibility(View.GONE);
				viewHolder_Title.line_detail_lv_titile_division.setVisibility(View.VISIBLE);
				viewHolder_Title.line_detaile_lv_title_ll.setOnClickListener(null);
				viewHolder_Title.line_detaile_lv_title_ll.setClickable(false);
				if (position == 3) {
					viewHolder_Title.line_detaile_lv_title_iv.setImageResource(R.drawable.base_information);
					viewHolder_Title.line_detaile_lv_title_tv.setText("基本信息");
				} else if (position == 6) {
					viewHolder_Title.line_detaile_lv_title_iv.setImageResource(R.drawable.line_detaile_wonderful_bright_spot);
					viewHolder_Title.line_detaile_lv_title_tv.setText("精彩亮点");
					viewHolder_Title.line_detail_lv_titile_division.setVisibility(View.VISIBLE);
					viewHolder_Title.line_detaile_lv_title_go.setVisibility(View.GONE);
				} else if (position == 9) {
					viewHolder_Title.line_detaile_lv_title_iv.setImageResource(R.drawable.line_detaile_wonderful_image_tv);
					viewHolder_Title.line_detaile_lv_title_tv.setText("精彩图文");
					viewHolder_Title.line_detail_lv_titile_division.setVisibility(View.VISIBLE);
					viewHolder_Title.line_detaile_lv_title_go.setVisibility(View.GONE);
				} else if (position == number_wonderful_image_tv + 9 + 2) {
					viewHolder_Title.line_detaile_lv_title_iv.setImageResource(R.drawable.line_evaluation);
					viewHolder_Title.line_detaile_lv_title_tv.setText("报名游客对该路线的评价("+ number_tourists_evaluation + ")");
					if (number_tourists_evaluation != 0) {
						viewHolder_Title.line_detaile_lv_title_go.setVisibility(View.VISIBLE);
						viewHolder_Title.line_detail_lv_titile_division.setVisibility(View.VISIBLE);
						viewHolder_Title.line_detaile_lv_title_ll.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								final String rid = line_detail_Item.data.rid;
								DialogUtils.progressDialog(Line_detail_Activity.this);
								// 向服务器请求评价列表
								LZQHttpUtils.loadData(Line_detail_Activity.this,
										HttpMethod.GET, "https://api.travel-app.example//platform/reviews/" + rid + "?cate=route&page=1", null,
										new RequestCallBack<String>() {
											@Override
											public void onSuccess(ResponseInfo<String> responseInfo) {
												ReviewsItem reviewsItem = GsonUtils.jsonTobean(responseInfo.result,ReviewsItem.class);
												// The evaluation list opens only when the page
												// parses with status 1 and a total above 0;
												// otherwise the tap just closes the progress dialog.
												if (reviewsItem.status == 1 && reviewsItem.total > 0) {
													Intent intent2 = new Intent(Line_detail_Activity.this,
															Line_detail_tourists_evaluation_Activity.class);
													intent2.putExtra("result", responseInfo.result);
													intent2.putExtra("rid", rid);
													startActivity(intent2);
												}
												DialogUtils.progressDialog.dismiss();
											}

											@Override
											public void onFailure(HttpException error,String msg) {
												Toast.makeText(Line_detail_Activity.this,"网络不给力呀！", Toast.LENGTH_SHORT).show();
												DialogUtils.progressDialog.dismiss();
											}
										});
							}
						});

					} else {
						// With no reviews the divider under this title is hidden, because no
						// review rows follow it.
						viewHolder_Title.line_detail_lv_titile_division.setVisibility(View.GONE);
					}
				} else if (position == number_wonderful_image_tv + 9 + 2+ number_tourists_evaluation + 2) {
					viewHolder_Title.line_detaile_lv_title_iv.setImageResource(R.drawable.line_detaile_note_application);
					viewHolder_Title.line_detaile_lv_title_tv.setText("报名须知");
					viewHolder_Title.line_detaile_lv_title_go.setVisibility(View.VISIBLE);
					viewHolder_Title.line_detail_lv_titile_division.setVisibility(View.GONE);
					viewHolder_Title.line_detaile_lv_title_ll.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String byo = line_detail_Item.data.route_byo;
							String subtitle = line_detail_Item.data.route_supplies;
							// An empty route_notice is replaced by the placeholder 无特殊说明 before
							// being passed on.
							String notice = "";
							if("".equals(line_detail_Item.data.route_notice)){
								notice = "无特殊说明";
							}else{
								notice = line_detail_Item.data.route_notice;
							}
							Intent intent = new Intent(Line_detail_Activity.this, Line_detail_note_application_Activity.class);
							intent.putExtra("byo", byo);
							// route_supplies is passed under the key subtitle.
							intent.putExtra("subtitle", subtitle);
							intent.putExtra("notice", notice);
							startActivity(intent);
						}
					});
				} else if (position == number_wonderful_image_tv + 9 + 2+ number_tourists_evaluation + 4) {
					viewHolder_Title.line_detaile_lv_title_iv.setImageResource(R.drawable.line_similar);
					viewHolder_Title.line_detaile_lv_title_tv.setText("相似路线");
				}
				break;
			case VIEW_WONDERFUL_BRIGHT_SPOT:
				viewHolder_Wonderful_bright_spot = (ViewHolder_Wonderful_bright_spot) convertView.getTag();
				// A null feature-text list shows 无; otherwise the entries are joined with a blank
				// line between them and none after the last, so ["A", "B"] becomes "A\n\nB".
				if(line_detail_Item.data.route_features_text==null){
					viewHolder_Wonderful_bright_spot.line_detaile_wonderful_bright_spot_tv.setText("无");
				}else{
					List<String> route_features_text = line_detail_Item.data.route_features_text;
					String String_spots = "";
					for(int i = 0;i<route_features_text.size();i++){
						if(i == route_features_text.size()-1){
							String_spots += route_features_text.get(i);
						}else{
							String_spots += route_features_text.get(i)+"\n\n";
						}
					}
					viewHolder_Wonderful_bright_spot.line_detaile_wonderful_bright_spot_tv.setText(String_spots);
				}
				break;
			case VIEW_WONDERFUL_IMAGE_TV:
				viewHolder_Wonderful_Image_Tv = (ViewHolder_Wonderful_Image_Tv) convertView.getTag();
				// Feature rows start at position 10, so position − 10 indexes
				// array_route_features; the image is requested at 480x180.
				MyApplication.getInstance().imageLoader.displayImage(array_route_features.get(position- 10).src + "&w=480&h=180",
						viewHolder_Wonderful_Image_Tv.line_detaile_wonderful_image_tv_image, MyApplication.getInstance().options4,
						new AnimateFirstDisplayListener());

				// The last feature row, at position n + 9, hides its bottom divider; the others
				// show it, which also resets recycled rows.
				if (position == number_wonderful_image_tv + 10 -1) {
					viewHolder_Wonderful_Image_Tv.line_detaile_wonderful_image_division.setVisibility(View.GONE);
				} else {
					viewHolder_Wonderful_Image_Tv.line_detaile_wonderful_image_division.setVisibility(View.VISIBLE);
				}

				viewHolder_Wonderful_Image_Tv.line_detaile_wonderful_image_tv_tv.setText(array_route_features.get(position-10).title);
				// Opens the full-size image screen for this feature's src; because position is
				// final, the listener keeps the row it was bound for.
				viewHolder_Wonderful_Image_Tv.line_detaile_wonderful_image_tv_image.setOnClickListener(new OnClickListener() {
					// 跳转去查看大图
					@Override
					public void onClick(View v) {
						Intent intent_image = new Intent(Line_detail_Activity.this,ImageViewActivity.class);
						intent_image.putExtra("image_url", "" + array_route_features.get(position-10).src);
						startActivity(intent_image);
					}
				});
				break;
			case VIEW_EVALUATION:
				viewHolder_Evaluation = (ViewHolder_Evaluation) convertView.getTag();

				// The review index is position − (n + 12). Avatars containing "http:" are used as
				// they are, and all others get 200x200 size parameters appended.
				if (line_detail_Item.reviews.get(position- 9- number_wonderful_image_tv - 2 - 1).avator.contains("http:")) {
					MyApplication.getInstance().imageLoader.displayImage(line_detail_Item.reviews.get(position- 9 - number_wonderful_image_tv - 2- 1).avator,
							viewHolder_Evaluation.line_detaile_tourists_evaluation_image2,MyApplication.getInstance().options2,
							MyApplication.getInstance().animateFirstListener);
				} else {
					MyApplication.getInstance().imageLoader.displayImage(line_detail_Item.reviews.get(position - 9- number_wonderful_image_tv - 2- 1).avator + "&w=200&h=200",
							viewHolder_Evaluation.line_detaile_tourists_evaluation_image2,MyApplication.getInstance().options2,
							MyApplication.getInstance().animateFirstListener);
				}
				viewHolder_Evaluation.line_detaile_tourists_evaluation_name2.setText(line_detail_Item.reviews.get(position- 9- number_wonderful_image_tv - 2 - 1).nickname);
				viewHolder_Evaluation.line_detaile_tourists_evaluation_time2.setText(line_detail_Item.reviews.get(position- 9 - number_wonderful_image_tv - 2 - 1).pubtime);
				// review_rate1 is a numeric string that is parsed into the star rating.
				viewHolder_Evaluation.line_detaile_tourists_evaluation_start2.setRating(Float.parseFloat(line_detail_Item.reviews.get(position- 9 - number_wonderful_image_tv - 2 - 1).review_rate1));
				viewHolder_Evaluation.line_detaile_tourists_evaluation_content2.setText(line_detail_Item.reviews.get(position- 9 - number_wonderful_image_tv - 2 - 1).review_content1);

				// The last review row, at position n + r + 11, hides its divider.
				if (position == number_wonderful_image_tv + 9 + 2 + 1+ number_tourists_evaluation- 1) {
					viewHolder_Evaluation.line_detaile_evaluation_division.setVisibility(View.GONE);
				}
				break;
			case VIEW_SIMILAR_ROUTE:
				viewHolder_Similar_Route = (ViewHolder_Similar_Route) convertView.getTag();

				// The related-route index is position − (n + r + 16); with n = 3 and r = 2 the row
				// at 21 shows rel_routes.get(0).
				MyApplication.getInstance().imageLoader.displayImage(line_detail_Item.rel_routes.get(position- 9- number_wonderful_image_tv - 2- number_tourists_evaluation - 4 - 1).cover+ "&w=300&h=200",
						viewHolder_Similar_Route.line_detaile_similar_route_item_image, MyApplication.getInstance().options,MyApplication.getInstance().animateFirstListener);
				viewHolder_Similar_Route.line_detaile_similar_route_item_title.setText(
						line_detail_Item.rel_routes.get(position- 9- number_wonderful_image_tv - 2- number_tourists_evaluation - 4 - 1).title);
				viewHolder_Similar_Route.line_detaile_similar_route_item_day
						.setText(line_detail_Item.rel_routes.get(position- 9- number_wonderful_image_tv - 2- number_tourists_evaluation - 4 - 1).duration + "天");
				viewHolder_Similar_Route.line_detaile_similar_route_item_start_time.setText(line_detail_Item.rel_routes.get(position
								- 9 - number_wonderful_image_tv- 2 - number_tourists_evaluation- 4 - 1).departure_time + "出发");
				viewHolder_Similar_Route.line_item_tx_price.setText(line_detail_Item.rel_routes.get(position
								- 9 - number_wonderful_image_tv- 2 - number_tourists_evaluation- 4 - 1).price);

				// Tapping a related route fetches its details and, on status 1, replaces this
				// screen with a new Line_detail_Activity holding that JSON.
				viewHolder_Similar_Route.line_detaile_similar_route_item_ll.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// 向服务器请求相似路线详情
								DialogUtils.progressDialog(Line_detail_Activity.this);
								String rid = line_detail_Item.rel_routes.get(position- 9- number_wonderful_image_tv - 2- number_tourists_evaluation - 4 - 1).rid;
								// The token query is appended to the rid only when logged in, so
								// the same request also works for guests.
								if (MyApplication.getInstance().getLogin() != null) {
									rid = rid + "?token_id="+ MyApplication.getInstance().getLogin().access_token.token_id
											+ "&token=" + MyApplication.getInstance().getLogin().access_token.token;
								}
								// 请求服务器获得结果，将结果传递给新的路线详情页
								LZQHttpUtils.loadData(Line_detail_Activity.this,
										HttpMethod.GET, "https://api.travel-app.example//routes/" + rid, null,
										new RequestCallBack<String>() {
											@Override
											public void onSuccess(ResponseInfo<String> responseInfo) {
												LogUtils.d("response--"+ responseInfo.result);
												// This local parse shadows the field, so the current
												// screen's data is not replaced.
												Line_detail_Item line_detail_Item = GsonUtils.jsonTobean(responseInfo.result,Line_detail_Item.class);
												if (line_detail_Item.status == 1) {
													Intent intent = new Intent(Line_detail_Activity.this,Line_detail_Activity.class);
													intent.putExtra("result",responseInfo.result);
													startActivity(intent);
													// The progress dialog is not dismissed here; the new
													// instance's onCreate closes it.
													finish();
												} else if (line_detail_Item.status == 0) {
													// Status 0 keeps this screen and closes the progress
													// dialog; other non-1 statuses leave both as they
													// are.
													Toast.makeText(Line_detail_Activity.this,"数据为空",Toast.LENGTH_SHORT).show();
													DialogUtils.progressDialog.dismiss();
												}
											}

											@Override
											public void onFailure(HttpException error,String msg) {
												Toast.makeText(Line_detail_Activity.this,"网络不给力呀！", Toast.LENGTH_SHORT).show();
												DialogUtils.progressDialog.dismiss();
											}
										});
							}
						});

				break;
			}
			return convertView;
		}

		/**
		 * Holders cache a row's child views in its tag, so rebinding a recycled row skips
		 * findViewById; each holder type belongs to exactly one view type.
		 */
		class ViewHolder_Cover {
			ImageView line_detaile_cover_image;
			ImageView line_detaile_cover_mv;
			TextView line_detaile_cover_tv;
		}

		class ViewHolder_OverView {
			ImageView line_detaile_overview_iv;
			TextView line_detaile_overview_name;
			TextView line_detaile_overview_tv;
		}

		class ViewHolder_BaseInfo {
			TextView line_detaile_base_Info_line_theme;
			TextView line_detaile_base_Info_start_city;
			TextView line_detaile_base_Info_destination;
			TextView line_detaile_base_Info_revenue_passenger_kilometres;
			TextView line_detaile_base_Info_travel_time;
			TextView line_detaile_base_Info_apply_limit;

			TextView line_detaile_base_Info_self_provided_car;
			TextView line_detaile_base_Info_Childrens_price;
			TextView line_detaile_base_Info_car_sharing;
			TextView line_detaile_base_Info_traffic_reminder;

			FlowLayoutForTextViewAutoLineFeed line_detaile_base_Info_line_label;
			FlowLayoutForTextViewAutoLineFeed line_detaile_base_Info_group;
			FlowLayoutForTextViewAutoLineFeed line_detaile_base_Info_price;

			ImageView line_detaile_base_Info_price_instructions;
			TextView line_detaile_base_Info_price_instructions_popu;
		}

		/**
		 * The arrow go and the divider are the parts getView toggles per title position; the
		 * layout ll receives the click handler.
		 */
		class ViewHolder_Title {
			LinearLayout line_detaile_lv_title_ll;
			ImageView line_detaile_lv_title_iv;
			ImageView line_detaile_lv_title_go;
			TextView line_detaile_lv_title_tv;
			View line_detail_lv_titile_division;
		}

		class ViewHolder_Wonderful_bright_spot {
			TextView line_detaile_wonderful_bright_spot_tv;
		}

		class ViewHolder_Wonderful_Image_Tv {
			ImageView line_detaile_wonderful_image_tv_image;
			TextView line_detaile_wonderful_image_tv_tv;
			View line_detaile_wonderful_image_division;
		}

		class ViewHolder_Evaluation {
			ImageView line_detaile_tourists_evaluation_image2;
			TextView line_detaile_tourists_evaluation_name2;
			TextView line_detaile_tourists_evaluation_time2;
			RatingBar line_detaile_tourists_evaluation_start2;
			TextView line_detaile_tourists_evaluation_content2;
			View line_detaile_evaluation_division;
		}

		class ViewHolder_Similar_Route {
			ImageView line_detaile_similar_route_item_image;
			TextView line_detaile_similar_route_item_title;
			TextView line_detaile_similar_route_item_day;
			TextView line_detaile_similar_route_item_start_time;
			TextView line_item_tx_price;
			LinearLayout line_detaile_similar_route_item_ll;
		}
	}

	/**
	 * Reacts to the collect-state broadcast by reloading this route with the user's token and
	 * updating only the collect icons from is_followed; the list and the stored item stay as they
	 * were.
	 */
	public class LineDetailCollectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 向服务器请求路线介绍页面数据
			DialogUtils.progressDialog(Line_detail_Activity.this);
			// The token query is built without a login check, so the broadcast is expected only
			// while a user is logged in.
			String rid = line_detail_Item.data.rid	+"?token_id="
			+ MyApplication.getInstance().getLogin().access_token.token_id
			+ "&token=" + MyApplication.getInstance().getLogin().access_token.token ;
			LZQHttpUtils.loadData(Line_detail_Activity.this,HttpMethod.GET, "https://api.travel-app.example//routes/"+rid,null,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Parsed into a separate object, so the line_detail_Item that the
							// adapter reads stays unchanged.
							Line_detail_Item line_detail_Item2 = GsonUtils
									.jsonTobean(responseInfo.result,Line_detail_Item.class);
							// Same is_followed mapping as initData: 0 shows collect, 1 shows
							// un-collect, and other values change nothing.
							if (line_detail_Item2.status == 1) {
								if (line_detail_Item2.is_followed == 0) {
									line_detaile_cover_un_collect.setVisibility(View.GONE);
									line_detaile_cover_collect.setVisibility(View.VISIBLE);
								} else if (1 == line_detail_Item2.is_followed) {
									line_detaile_cover_un_collect.setVisibility(View.VISIBLE);
									line_detaile_cover_collect.setVisibility(View.GONE);
								}
							} else if (line_detail_Item2.status == 0) {
								Toast.makeText(Line_detail_Activity.this, "数据为空",Toast.LENGTH_SHORT).show();
							}
							DialogUtils.progressDialog.dismiss();
						}

						@Override
						public void onFailure(HttpException error,String msg) {
							Toast.makeText(Line_detail_Activity.this,"网络不给力呀！",Toast.LENGTH_SHORT).show();
							DialogUtils.progressDialog.dismiss();
						}
					});
		}
	}

	/**
	 * Created and registered in onCreate with the permission-restricted filter.
	 */
	private LineDetailCollectReceiver receiveBroadCast;

	protected void onResume() {
		super.onResume();
		// The analytics page name is a fixed label plus the simple class name taken after the last
		// dot: com.garranix.activity.line.Line_detail_Activity gives Line_detail_Activity.
		MobclickAgent.onPageStart("路线详情页面："
				+ getClass().getName().substring(
						getClass().getName().lastIndexOf(".") + 1,
						getClass().getName().length()));
		// onResume and onPause are reported together with the page calls so the analytics library
		// can time the session.
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		// onPageEnd uses the same name as onPageStart, so the analytics library can pair the two
		// calls.
		MobclickAgent.onPageEnd("路线详情页面："
				+ getClass().getName().substring(
						getClass().getName().lastIndexOf(".") + 1,
						getClass().getName().length()));
		MobclickAgent.onPause(this);
	};

}
