/*
 * Shows a one-to-one chat with the contact whose "id" arrives in the launching intent, loading
 * history in pages of 10 and sending new messages. On create it fetches the newest page; pulling
 * down fetches an older page, passing the earliest loaded sendtime as the cursor. The IME send
 * action appends the message to the list at once and then POSTs it. A broadcast receiver appends
 * incoming messages from the same contact. The shared arrayList_msg, kept oldest first, backs the
 * adapter, and leaving through back or the top image returns result code 1 with a sender_id extra.
 */
package com.garranix.activity.leader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.RoundImageView;
import com.garranix.common.tools.TimeTool;
import com.garranix.domain.MyMessage_letter_chart_Item;
import com.garranix.domain.MyMessage_letter_chart_Item.MSG;
import com.garranix.push.ChatMessage;
import com.garranix.third.view.pullrefreshview.PullRefreshScrollView;
import com.garranix.third.view.pullrefreshview.PullRefreshScrollView.PullRefreshListener;
import com.garranix.view.ListViewForScrollView;
import com.garranix.common.tools.Common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Leader_chart_Activity extends Activity implements View.OnClickListener {
	private Intent intent;
	private String sender_avator;
	private String id;
	private String name;
	private EditText leader_chart_et;
	private PullRefreshScrollView chart_pullRefreshScrollView;
	private ListViewForScrollView my_message_letter_listview;
	private Leader_chart_Adapter adapter;
	private MyMessage_letter_chart_Item myMessage_letter_chart_Item;
	/**
	 * Oldest message sits at index 0, whose sendtime is the paging cursor; the adapter holds this
	 * same list, so every change is followed by notifyDataSetChanged.
	 */
	private List<MSG> arrayList_msg = new ArrayList<MSG>();
	/**
	 * Whichever comes first, the first successful fetch or the first sent message, attaches the
	 * list view to the scroll view once and clears this flag.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Scroll-to-bottom calls are posted here so they run after the list has laid out its new rows.
	 */
	private Handler mHandler = new Handler();
	// 聊天信息
	private ChatMessage chatMessage;
	/**
	 * Sent as the line_id body parameter with each outgoing message.
	 */
	private String come_in_type;
	private RefreshMessageBroadcastReceiver refreshMessageBroadcastReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leader_chart);
		refreshMessageBroadcastReceiver = new RefreshMessageBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garranix.RefreshMessageBroadcastReceiver");
		// Only broadcasts from senders holding Common.BROADCAST_PERMISSION are delivered;
		// onDestroy unregisters this receiver.
		registerReceiver(refreshMessageBroadcastReceiver, filter, Common.BROADCAST_PERMISSION, null);
		intent = getIntent();
		name = intent.getStringExtra("name");
		id = intent.getStringExtra("id");
		sender_avator = intent.getStringExtra("sender_avator");
		come_in_type = intent.getStringExtra("come_in_type");
		Log.i("sss", come_in_type);
		initView();
		// Current time in millis as lstime asks for the newest page; false makes processData
		// replace the list instead of prepending.
		getCategoryData(System.currentTimeMillis() + "", false);
		// Runs after initView because it sets listeners on the views found there.
		initData();
	}

	private void initData() {
		chart_pullRefreshScrollView.setCanRefresh(true);
		chart_pullRefreshScrollView
				.setPullRefreshListener(new PullRefreshListener() {

					@Override
					public void onRefresh() {
						// 传一个List的第一个的的sendtime
						if (arrayList_msg.isEmpty()) {
							chart_pullRefreshScrollView.onRefreshComplete(CommonUtil.getStringDate());
							return;
						}
						// The earliest loaded message's sendtime is the cursor; true makes
						// processData prepend the returned page.
						getCategoryData(arrayList_msg.get(0).sendtime, true);
					}

					@Override
					public void onLoadMore() {
					}

					
				});
		leader_chart_et.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// One timestamp feeds both the local sendtime (millis string) and the formatted
				// chat_date, so the two agree.
				long time = System.currentTimeMillis();
				// Other editor actions fall through to return false without sending.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					MyMessage_letter_chart_Item mil = new MyMessage_letter_chart_Item();
					// MSG is an inner class, so it needs an enclosing instance to be created.
					MSG msg = mil.new MSG();
					msg.from_route = 0;
					msg.message = leader_chart_et.getText().toString();
					// Type 1 makes the adapter draw the row on the user's own side with the login
					// avatar.
					msg.message_type = 1;
					msg.sender_id = id;
					msg.sendtime = time + "";
					msg.user_id = MyApplication.getInstance().getLogin().userinfo.uid;
					arrayList_msg.add(msg);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new Leader_chart_Adapter(
								Leader_chart_Activity.this, arrayList_msg);
						my_message_letter_listview.setAdapter(adapter);
						if (isFirstLoad) {
							chart_pullRefreshScrollView
									.setView(my_message_letter_listview);
							isFirstLoad = false;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									chart_pullRefreshScrollView
											.fullScroll(View.FOCUS_DOWN);
								}
							});
						}
					}
					// Scrolls to the newest row after every send, not only the first.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							chart_pullRefreshScrollView
									.fullScroll(View.FOCUS_DOWN);
						}
					});
					// 网络请求参数
					RequestParams requestParams = new RequestParams();
					// 参数
					requestParams.addBodyParameter("user_id", MyApplication
							.getInstance().getLogin().userinfo.uid);
					requestParams.addBodyParameter("sender_name", MyApplication
							.getInstance().getLogin().userinfo.nickname);
					requestParams.addBodyParameter("avatar", MyApplication
							.getInstance().getLogin().userinfo.avator);
					requestParams.addBodyParameter("sender_id", id);
					// 发送用队伍的名称
					requestParams.addBodyParameter("line_name", name);
					requestParams.addBodyParameter("sender_avatar",
							sender_avator);
					// The text is read for the request before the field is cleared below, so this
					// order must be kept.
					requestParams.addBodyParameter("message", leader_chart_et
							.getText().toString());
					leader_chart_et.setText("");
					leader_chart_et.setFocusable(true);
					leader_chart_et.setFocusableInTouchMode(true);
					leader_chart_et.requestFocus();
					// 当前时间
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					requestParams.addBodyParameter("chat_date", sdf.format(new Date(time)));
					if ("0".equals(come_in_type)) {
						requestParams.addBodyParameter("line_id", "0");
					} else {
						requestParams.addBodyParameter("line_id", come_in_type);
					}
					LZQHttpUtils
							.loadData(
									Leader_chart_Activity.this,
									HttpMethod.POST,
									"https://push.example:8080/app_push/app/chat",
									requestParams, new RequestCallBack<String>() {
										// The response is only logged; the message was already
										// added to the list.
										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											LogUtils.d("response--"
													+ responseInfo.result);
											Log.i("sss", responseInfo.result);
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											Toast.makeText(
													Leader_chart_Activity.this,
													"网络不给力呀！", Toast.LENGTH_SHORT)
													.show();
										}
									});
				}

				// Returning false leaves the default editor action handling in place.
				return false;
			}
		});
	}

	private void initView() {
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		chart_pullRefreshScrollView = (PullRefreshScrollView) findViewById(R.id.chart_pullRefreshScrollView);
		// The list is inflated on its own, not taken from the layout, and only enters the scroll
		// view through setView.
		my_message_letter_listview = (ListViewForScrollView) View.inflate(this,
				R.layout.my_message_letter_listview, null);
		my_message_letter_listview.setEnabled(false);
		leader_chart_et = (EditText) findViewById(R.id.leader_chart_et);

		top_title.setText(name);
		top_image.setOnClickListener(this);
	}

	/**
	 * Adapter over the activity's shared message list; each row shows an optional time header and
	 * one of two bubbles, chosen by message_type.
	 */
	public class Leader_chart_Adapter extends
			LZQBaseAdapter<MyMessage_letter_chart_Item.MSG, ListView> {

		public Leader_chart_Adapter(Context ct,
				List<MyMessage_letter_chart_Item.MSG> arrayList) {
			super(ct, arrayList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = View.inflate(ct, R.layout.leader_chart_item, null);
			}
			TextView leader_chart_time = (TextView) v
					.findViewById(R.id.leader_chart_time);
			RelativeLayout leader_chart_leader_rl = (RelativeLayout) v
					.findViewById(R.id.leader_chart_leader_rl);
			RoundImageView leader_chart_leader_head = (RoundImageView) v
					.findViewById(R.id.leader_chart_leader_head);
			TextView leader_chart_leader_bg = (TextView) v
					.findViewById(R.id.leader_chart_leader_bg);
			RelativeLayout leader_chart_tourist_rl = (RelativeLayout) v
					.findViewById(R.id.leader_chart_tourist_rl);
			RoundImageView leader_chart_tourist_head = (RoundImageView) v
					.findViewById(R.id.leader_chart_tourist_head);
			TextView leader_chart_tourist_bg = (TextView) v
					.findViewById(R.id.leader_chart_tourist_bg);
			ImageView progress = (ImageView) v
					.findViewById(R.id.leader_chart_progress);
			// 取值赋值
			MSG msg = lists.get(position);
			// The time header is shown only when this row's formatted time differs from the
			// previous row's, so a run of messages with the same formatted string shows it once.
			String time1 = TimeTool.transferFormat3(Long
					.parseLong(msg.sendtime));
			if (position != 0) {
				MSG msg2 = lists.get(position - 1);
				String time2 = TimeTool.transferFormat3(Long
						.parseLong(msg2.sendtime));
				if (!time1.equals(time2)) {
					leader_chart_time.setText(time1);
				} else {
					leader_chart_time.setText("");
				}
			} else {
				// The first row has no predecessor and always shows its time.
				leader_chart_time.setText(time1);
			}
			if (msg.message_type==0) {
				leader_chart_leader_rl.setVisibility(View.VISIBLE);
				leader_chart_tourist_rl.setVisibility(View.GONE);
				leader_chart_leader_bg.setText(msg.message);
				// The other side's avatar comes from the last fetched response (data.user), not
				// from the message, so a fetch must have set myMessage_letter_chart_Item first.
				if (myMessage_letter_chart_Item.data.user.avator.contains("http:")) {
					MyApplication.getInstance().imageLoader.displayImage(
							myMessage_letter_chart_Item.data.user.avator,
							leader_chart_leader_head,
							MyApplication.getInstance().options,
							new AnimateFirstDisplayListener());
				}else{
					// Avatar values without "http:" get "&w=160&h=160" appended before loading.
					MyApplication.getInstance().imageLoader.displayImage(
							myMessage_letter_chart_Item.data.user.avator+"&w=160&h=160",
							leader_chart_leader_head,
							MyApplication.getInstance().options,
							new AnimateFirstDisplayListener());
				}
			} else if (msg.message_type==1) {
				leader_chart_leader_rl.setVisibility(View.GONE);
				leader_chart_tourist_rl.setVisibility(View.VISIBLE);
				leader_chart_tourist_bg.setText(msg.message);
				// 用户\自己的
				
				if (MyApplication.getInstance().getLogin().userinfo.avator.contains("http:")) {
					MyApplication.getInstance().imageLoader.displayImage(
							MyApplication.getInstance().getLogin().userinfo.avator,
							leader_chart_tourist_head,
							MyApplication.getInstance().options,
							new AnimateFirstDisplayListener());
				}else{
					MyApplication.getInstance().imageLoader.displayImage(
							MyApplication.getInstance().getLogin().userinfo.avator+"&w=160&h=160",
							leader_chart_tourist_head,
							MyApplication.getInstance().options,
							new AnimateFirstDisplayListener());
				}
			}
			return v;
		}

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the top image is handled here; the back key runs the same result logic.
		case R.id.top_image:
			Intent intent = new Intent();
			// A received message's sender_id is returned only when non-null; with no broadcast
			// received, the literal string "null" is returned.
			if (chatMessage != null) {
				if (chatMessage.sender_id != null) {
					intent.putExtra("sender_id", chatMessage.sender_id);
					setResult(1, intent);
				}
			} else {
				intent.putExtra("sender_id", "null");
				setResult(1, intent);
			}
			finish();
			break;
		}
	}

	// 键盘点击事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A zero repeat count keeps a held back key from running this more than once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			Intent intent = new Intent();
			if (chatMessage != null) {
				if (chatMessage.sender_id != null) {
					intent.putExtra("sender_id", chatMessage.sender_id);
					setResult(1, intent);
				} 
			}else{
				intent.putExtra("sender_id", "null");
				setResult(1, intent);
			}
			
			
			finish();
			// Returning true consumes the key so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * lstime is a millis string cursor and each page asks for at most 10 messages; isGetBackData
	 * chooses prepend (older page) or replace (initial load) in processData.
	 */
	public void getCategoryData(final String lstime, final boolean isGetBackData) {
		LZQHttpUtils
				.loadData(
						this,
						HttpMethod.GET,
						"https://api.example//"
								+ "uchats/"
								+ id
								+ "?token_id="
								+ MyApplication.getInstance().getLogin().access_token.token_id
								+ "&token="
								+ MyApplication.getInstance().getLogin().access_token.token
								+ "&lstime=" + lstime + "&limit=10", null,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.d("response--" + responseInfo.result);
								Log.i("sss", responseInfo.result);
								processData(responseInfo.result, isGetBackData);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(Leader_chart_Activity.this,
										"网络不给力呀！", Toast.LENGTH_SHORT).show();
								// The refresh indicator is closed on failure as well, so a pull
								// never leaves it spinning.
								chart_pullRefreshScrollView.onRefreshComplete(CommonUtil.getStringDate());
							}
						});
	}

	private void processData(String result, boolean isGetBackData) {
		// The parsed response is kept in the field because the adapter reads the other side's
		// avatar from it.
		myMessage_letter_chart_Item = GsonUtils.jsonTobean(result,
				MyMessage_letter_chart_Item.class);
		// Any status other than 1 only closes the refresh indicator.
		if (myMessage_letter_chart_Item.status==1) {
			if (myMessage_letter_chart_Item.data != null) {
				// 刷新
				if (isGetBackData) {
					// 没有更早的消息
					if (myMessage_letter_chart_Item.data.msg.isEmpty()) {
						chart_pullRefreshScrollView.onRefreshComplete(CommonUtil.getStringDate());
						return;
					}
					// Duplicate check: if the page's first message matches the current first
					// message to the second and by text, the page counts as already loaded. For
					// example, sendtimes 5000 and 5900 ms format to the same second.
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String ds1 = myMessage_letter_chart_Item.data.msg.get(0).sendtime;
					String ds2 = arrayList_msg.get(0).sendtime;
					ds1 = sdf.format(new Date(Long.parseLong(ds1)));
					ds2 = sdf.format(new Date(Long.parseLong(ds2)));
					if (ds1.equals(ds2)
							&& myMessage_letter_chart_Item.data.msg.get(0).message
									.equals(arrayList_msg.get(0).message)) {
						chart_pullRefreshScrollView.onRefreshComplete(CommonUtil.getStringDate());
						return;
					}
					List<MyMessage_letter_chart_Item.MSG> temp_arrayList_msg = new ArrayList<MyMessage_letter_chart_Item.MSG>();
					// Inserting each at index 0 reverses the page, so [c, b, a] becomes [a, b, c];
					// the existing messages are then appended after it.
					for (MSG msg : myMessage_letter_chart_Item.data.msg) {
						temp_arrayList_msg.add(0, msg);
					}
					temp_arrayList_msg.addAll(arrayList_msg);
					// Clearing and refilling, rather than assigning a new list, keeps the list
					// object the adapter holds.
					arrayList_msg.clear();
					arrayList_msg.addAll(temp_arrayList_msg);
				} else {
					// The initial load replaces everything with the page, reversed the same way.
					arrayList_msg.clear();
					for (MSG msg : myMessage_letter_chart_Item.data.msg) {
						arrayList_msg.add(0, msg);
					}
				}
				if (adapter == null) {
					adapter = new Leader_chart_Adapter(this, arrayList_msg);
					my_message_letter_listview.setAdapter(adapter);

				} else {
					adapter.notifyDataSetChanged();
				}
				// The first successful fetch attaches the list view and jumps to the newest
				// message; later pages keep the scroll position.
				if (isFirstLoad) {
					chart_pullRefreshScrollView
							.setView(my_message_letter_listview);
					isFirstLoad = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							chart_pullRefreshScrollView
									.fullScroll(View.FOCUS_DOWN);
						}
					});
				}
				// 禁用上拉刷新
				chart_pullRefreshScrollView.setCanLoadMore(false);
				chart_pullRefreshScrollView.setScrollAutoLoadMore(false);
				chart_pullRefreshScrollView.onRefreshComplete(CommonUtil.getStringDate());
			}
		}else{
			chart_pullRefreshScrollView.onRefreshComplete(CommonUtil.getStringDate());
		}
	}

	// 友盟页面统计
	@Override
	protected void onResume() {
		super.onResume();
		// The page name is the prefix plus the simple class name, taken after the last dot of the
		// full name.
		MobclickAgent.onPageStart("联系领队页面："+getClass().getName().substring(
				getClass().getName().lastIndexOf(".")+1,
				getClass().getName().length()));
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("联系领队页面："+getClass().getName().substring(
				getClass().getName().lastIndexOf(".")+1,
				getClass().getName().length()));
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(refreshMessageBroadcastReceiver);
	}

	//广播
	class RefreshMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stored for every broadcast, even one from another sender, so the exit result
			// reflects the latest.
			chatMessage = intent.getParcelableExtra("chatMessage");
			// Only messages from the contact of this screen are added to the list.
			if (chatMessage.sender_id.equals(id)) {
				MyMessage_letter_chart_Item mil = new MyMessage_letter_chart_Item();
				MSG msg = mil.new MSG();
				msg.from_route = 0;
				msg.message = chatMessage.message;
				msg.message_type = chatMessage.message_type;
				msg.sender_id = chatMessage.sender_id;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Turns chat_date back into a millis string so sendtime has the same form as
					// fetched messages and the adapter's time header.
					Date chatDate = sdf.parse(chatMessage.chat_date); 
					msg.sendtime = chatDate.getTime()+"";
				} catch (ParseException e) {
					e.printStackTrace();
				}
				msg.user_id = MyApplication
						.getInstance().getLogin().userinfo.uid;
				arrayList_msg.add(msg);
				// With no adapter yet, the message waits in the list and appears once a fetch or
				// send creates the adapter.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						chart_pullRefreshScrollView
								.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		}
	}
}
