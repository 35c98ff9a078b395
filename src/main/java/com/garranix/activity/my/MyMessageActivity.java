/*
 * A message centre with two tabs: notices read from the local database, and private letters with
 * one row per contact. Notices are loaded by loadInform on create and on every notice broadcast.
 * Letter rows come from pushed ChatMessage broadcasts. On resume, they also come from server
 * lookups for unread senders in the application's message_list that have no row yet. Every letter
 * change goes through refreshLetter, which sorts all_list_letter, rebuilds the route filter and
 * copies the matching rows into the list the adapter shows. refreshCircle runs after each change;
 * when nothing is unread, it broadcasts to hide the dots on other screens.
 */
package com.garranix.activity.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.base.LZQBaseAdapter;
import com.garranix.activity.leader.Leader_chart_Activity;
import com.garranix.activity.login.LoginActivity;
import com.garranix.activity.settings.Setting_help_and_clause_Activity;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.MyDialog;
import com.garranix.common.tools.TimeTool;
import com.garranix.db.DbConstants;
import com.garranix.db.DbManager;
import com.garranix.domain.LoginItem;
import com.garranix.domain.MyMessage_letter_Item;
import com.garranix.domain.MyMessage_letter_chart_Item;
import com.garranix.domain.My_Message_Letter_Filter_Item;
import com.garranix.push.ChatMessage;
import com.garranix.push.SysMessage;
import com.garranix.common.tools.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息中心: "通知" (推送的系统消息, 存在本地数据库) 和 "私信" (推送到本机的旅聊, 每个联系人一行).
 * 没有未读消息时发送 Circle_Gone_* 广播, 隐藏各页面的红点.
 */
public class MyMessageActivity extends Activity implements View.OnClickListener {

	private TextView my_message_top_inform, my_message_top_letter;
	private View my_message_top_center;
	private ImageView my_message_top_filter;
	private View circle_my_message_inform, circle_my_message_message;
	private ListView my_message_inform_lv, my_message_letter_lv;
	private LinearLayout my_message_no_result_inform, my_message_no_result_letter;

	/**
	 * Opened in onCreate before loadInform needs it and closed in onDestroy.
	 */
	private DbManager dbManager;
	// 通知
	private List<SysMessage> array_list_inform = new ArrayList<SysMessage>();
	/**
	 * Built in initView over array_list_inform, which loadInform refills in place.
	 */
	private My_Message_Inform_Adapter adapter_inform;
	// 私信: 全部联系人 / 按路线筛选后显示的联系人
	private MyMessage_letter_Item letter_item = new MyMessage_letter_Item();
	/**
	 * all_list_letter holds every contact row. array_list_letter is the filtered subset and the
	 * list adapter_letter shows; refreshLetter rebuilds it in place.
	 */
	private List<MyMessage_letter_Item.MyMessage_letter> all_list_letter = new ArrayList<MyMessage_letter_Item.MyMessage_letter>();
	private List<MyMessage_letter_Item.MyMessage_letter> array_list_letter = new ArrayList<MyMessage_letter_Item.MyMessage_letter>();
	private My_Message_Letter_Adapter adapter_letter;
	// 联系人uid -> 最近一条带路线的推送 (line_id, line_name)
	private Map<String, ChatMessage> letter_route = new HashMap<String, ChatMessage>();
	// 正在向服务器查询的联系人
	private Set<String> loading_uids = new HashSet<String>();
	// 路线筛选
	private My_Message_Letter_Filter_Item filter_item = new My_Message_Letter_Filter_Item();
	/**
	 * Always starts with a "全部" entry whose rid is null; buildFilterList rebuilds it in place.
	 */
	private List<My_Message_Letter_Filter_Item.My_Message_Letter_Filter> filter_list = new ArrayList<My_Message_Letter_Filter_Item.My_Message_Letter_Filter>();
	private My_Message_Letter_Filter_Adapter adapter_filter;
	private String filter_rid = null;// null: 全部
	/**
	 * The row checked in the open filter dialog; it is copied to filter_rid only when OK is
	 * pressed.
	 */
	private int filter_temp_index = 0;

	/**
	 * Decides which list, empty view and filter button updateViews shows.
	 */
	private boolean isInformTab = true;
	/**
	 * Set when a chat is opened and cleared in onActivityResult after that contact is marked read.
	 */
	private String opened_uid;// 正在聊天的联系人

	/**
	 * Both receivers are registered in onCreate and unregistered in onDestroy.
	 */
	private Circle_Visible_My_Message_lv_BroadcastReceiver circle_Visible_My_Message_lv_BroadcastReceiver;
	private Circle_Visible_My_Inform_lv_BroadcastReceiver circle_Visible_My_Inform_lv_BroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message);
		dbManager = new DbManager(this);
		// Creates the adapters, so it has to run before loadInform, which notifies adapter_inform.
		initView();

		circle_Visible_My_Message_lv_BroadcastReceiver = new Circle_Visible_My_Message_lv_BroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garranix.Circle_Visible_My_Message_lv_BraoadReceiver");
		// Registered with Common.BROADCAST_PERMISSION, so only senders holding that permission are
		// delivered.
		registerReceiver(circle_Visible_My_Message_lv_BroadcastReceiver, filter, Common.BROADCAST_PERMISSION, null);

		circle_Visible_My_Inform_lv_BroadcastReceiver = new Circle_Visible_My_Inform_lv_BroadcastReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.garranix.Circle_Visible_My_Inform_lv_BraoadReceiver");
		registerReceiver(circle_Visible_My_Inform_lv_BroadcastReceiver, filter2, Common.BROADCAST_PERMISSION, null);

		// Runs before the tab is chosen because getUnreadInformCount counts the list this fills.
		loadInform();
		// 没有未读通知但有未读私信时, 先显示私信
		if (getUnreadInformCount() == 0 && MyApplication.getInstance().message_list.size() > 0) {
			selectTab(false);
		} else {
			selectTab(true);
		}
	}

	private void initView() {
		ImageView my_message_top_back = (ImageView) findViewById(R.id.my_message_top_back);
		my_message_top_center = findViewById(R.id.my_message_top_center);
		my_message_top_inform = (TextView) findViewById(R.id.my_message_top_inform);
		my_message_top_letter = (TextView) findViewById(R.id.my_message_top_letter);
		my_message_top_filter = (ImageView) findViewById(R.id.my_message_top_filter);
		circle_my_message_inform = findViewById(R.id.circle_my_message_inform);
		circle_my_message_message = findViewById(R.id.circle_my_message_message);
		my_message_inform_lv = (ListView) findViewById(R.id.my_message_inform_lv);
		my_message_letter_lv = (ListView) findViewById(R.id.my_message_letter_lv);
		my_message_no_result_inform = (LinearLayout) findViewById(R.id.my_message_no_result_inform);
		my_message_no_result_letter = (LinearLayout) findViewById(R.id.my_message_no_result_letter);
		// 删除按钮: 没有对应的功能, 隐藏 (通知用长按删除)
		findViewById(R.id.my_message_top_delete).setVisibility(View.GONE);

		my_message_top_back.setOnClickListener(this);
		my_message_top_inform.setOnClickListener(this);
		my_message_top_letter.setOnClickListener(this);
		my_message_top_filter.setOnClickListener(this);

		adapter_inform = new My_Message_Inform_Adapter(this, array_list_inform);
		my_message_inform_lv.setAdapter(adapter_inform);
		adapter_letter = new My_Message_Letter_Adapter(this, array_list_letter);
		my_message_letter_lv.setAdapter(adapter_letter);

		// 点击通知: 标为已读, 有链接时打开
		my_message_inform_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header views, so position indexes array_list_inform directly.
				SysMessage msg = array_list_inform.get(position);
				if ("0".equals(msg.msg_isRead)) {
					// Both the database row and the in-memory item are marked read, so a later
					// loadInform agrees with what is shown. refreshCircle may then broadcast that
					// nothing is unread.
					dbManager.update(msg._id);
					msg.msg_isRead = "1";
					adapter_inform.notifyDataSetChanged();
					refreshCircle();
				}
				if (!TextUtils.isEmpty(msg.msg_url)) {
					Intent intent = new Intent(MyMessageActivity.this, Setting_help_and_clause_Activity.class);
					intent.putExtra("type", "my_dhm");
					intent.putExtra("url", msg.msg_url);
					intent.putExtra("title", "消息详情");
					startActivity(intent);
				}
			}
		});
		// 长按通知: 删除
		my_message_inform_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				delete_inform_dialog(position);
				// Returning true consumes the long press, so no click is delivered as well.
				return true;
			}
		});
		// 点击私信: 打开聊天
		my_message_letter_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When logged out, the login screen opens instead of the chat and the row stays
				// unread.
				if (MyApplication.getInstance().getLogin() == null) {
					Intent intent_login = new Intent(MyMessageActivity.this, LoginActivity.class);
					startActivity(intent_login);
					return;
				}
				MyMessage_letter_Item.MyMessage_letter letter = array_list_letter.get(position);
				// Remembered so onActivityResult knows which contact to mark read; the sender_id
				// the chat returns is not used for this.
				opened_uid = letter.uid;
				Intent intent = new Intent(MyMessageActivity.this, Leader_chart_Activity.class);
				intent.putExtra("name", letter.nickname);
				intent.putExtra("id", letter.uid);
				intent.putExtra("sender_avator", letter.avator);
				intent.putExtra("come_in_type", "0");
				// Request code 1 is the value onActivityResult checks.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_message_top_back:
			finish();
			break;
		case R.id.my_message_top_inform:
			selectTab(true);
			break;
		case R.id.my_message_top_letter:
			selectTab(false);
			break;
		case R.id.my_message_top_filter:
			showFilterDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 切换 通知/私信
	 */
	private void selectTab(boolean inform) {
		isInformTab = inform;
		if (inform) {
			if (my_message_top_center != null) {
				my_message_top_center.setBackgroundResource(R.drawable.leader_top_left);
			}
			my_message_top_inform.setTextColor(Color.parseColor("#ffffffff"));
			my_message_top_letter.setTextColor(Color.parseColor("#ffff5f09"));
		} else {
			if (my_message_top_center != null) {
				my_message_top_center.setBackgroundResource(R.drawable.leader_top_right);
			}
			my_message_top_inform.setTextColor(Color.parseColor("#ffff5f09"));
			my_message_top_letter.setTextColor(Color.parseColor("#ffffffff"));
		}
		// updateViews reads isInformTab, so the flag has to be set first.
		updateViews();
	}

	/**
	 * 列表 / 暂无数据 / 筛选按钮的显示
	 */
	private void updateViews() {
		if (isInformTab) {
			my_message_letter_lv.setVisibility(View.GONE);
			my_message_no_result_letter.setVisibility(View.GONE);
			my_message_top_filter.setVisibility(View.GONE);
			if (array_list_inform.size() > 0) {
				my_message_inform_lv.setVisibility(View.VISIBLE);
				my_message_no_result_inform.setVisibility(View.GONE);
			} else {
				my_message_inform_lv.setVisibility(View.GONE);
				my_message_no_result_inform.setVisibility(View.VISIBLE);
			}
		} else {
			// The filter button appears only when filter_list has an entry beyond the fixed "全部"
			// one; a single contact with a route gives size 2.
			my_message_inform_lv.setVisibility(View.GONE);
			my_message_no_result_inform.setVisibility(View.GONE);
			// 只有私信带有路线时才能按路线筛选
			if (filter_list.size() > 1) {
				my_message_top_filter.setVisibility(View.VISIBLE);
			} else {
				my_message_top_filter.setVisibility(View.GONE);
			}
			if (array_list_letter.size() > 0) {
				my_message_letter_lv.setVisibility(View.VISIBLE);
				my_message_no_result_letter.setVisibility(View.GONE);
			} else {
				my_message_letter_lv.setVisibility(View.GONE);
				my_message_no_result_letter.setVisibility(View.VISIBLE);
			}
		}
	}

	// ------------------------------------------------------------ 通知

	/**
	 * 从数据库读取通知, 新的在前
	 */
	private void loadInform() {
		// Cleared and refilled in place because adapter_inform holds this same list.
		array_list_inform.clear();
		Cursor c = dbManager.queryAll();
		while (c.moveToNext()) {
			// Columns are looked up by their DbConstants names rather than by position.
			SysMessage msg = new SysMessage(
					c.getString(c.getColumnIndex(DbConstants.COLUMN_ID)),
					c.getString(c.getColumnIndex(DbConstants.COLUMN_MSG_CONTENT)),
					c.getString(c.getColumnIndex(DbConstants.COLUMN_MSG_URL)),
					c.getString(c.getColumnIndex(DbConstants.COLUMN_MSG_TYPE)),
					c.getString(c.getColumnIndex(DbConstants.COLUMN_MSG_ID)),
					c.getString(c.getColumnIndex(DbConstants.COLUMN_MSG_ISREAD)));
			// Inserting at index 0 reverses the cursor order, so cursor rows A, B, C display as C,
			// B, A.
			array_list_inform.add(0, msg);
		}
		c.close();
		adapter_inform.notifyDataSetChanged();
		updateViews();
		refreshCircle();
	}

	/**
	 * Only msg_isRead equal to "0" counts as unread; any other value, including null, counts as
	 * read.
	 */
	private int getUnreadInformCount() {
		int count_inform = 0;
		for (SysMessage msg : array_list_inform) {
			if ("0".equals(msg.msg_isRead)) {
				count_inform++;
			}
		}
		return count_inform;
	}

	public void delete_inform_dialog(final int position) {
		final String msg_id = array_list_inform.get(position)._id;// 对话框打开时推送可能重新加载列表，记下这条消息本身
		new MyDialog(this, R.style.add_dialog, false, "删除消息", "确定要删除这条消息吗？", "", "", new MyDialog.DialogClickListener() {

			@Override
			public void onRightBtnClick(Dialog dialog) {
				dialog.dismiss();
				// Deletes by the remembered _id and reloads the whole list rather than removing by
				// position.
				dbManager.delete(msg_id);
				loadInform();
			}

			@Override
			public void onLeftBtnClick(Dialog dialog) {
				dialog.dismiss();
			}
		}).show();
	}

	// ------------------------------------------------------------ 私信

	private MyMessage_letter_Item.MyMessage_letter findLetter(String uid) {
		// Searches all_list_letter, not the filtered list, so a contact hidden by the filter is
		// still found. uid must not be null.
		for (MyMessage_letter_Item.MyMessage_letter letter : all_list_letter) {
			if (uid.equals(letter.uid)) {
				return letter;
			}
		}
		return null;
	}

	/**
	 * 推送来的私信: 更新(或新建)该联系人的一行
	 */
	private void addChatMessage(ChatMessage chatMessage) {
		// sender_id is the row key, so pushes without one are dropped.
		if (chatMessage == null || TextUtils.isEmpty(chatMessage.sender_id)) {
			return;
		}
		MyMessage_letter_Item.MyMessage_letter letter = findLetter(chatMessage.sender_id);
		if (letter == null) {
			// letter_item only serves as the enclosing instance required to create the inner
			// MyMessage_letter.
			letter = letter_item.new MyMessage_letter();
			letter.uid = chatMessage.sender_id;
			all_list_letter.add(letter);
		}
		// A blank name or avatar in the push keeps the row's earlier value, while message and time
		// are always overwritten.
		if (!TextUtils.isEmpty(chatMessage.sender_name)) {
			letter.nickname = chatMessage.sender_name;
		}
		// sender_* 是发来私信的人, avatar 是本机用户
		if (!TextUtils.isEmpty(chatMessage.sender_avatar)) {
			letter.avator = chatMessage.sender_avatar;
		}
		letter.message = chatMessage.message;
		// An unparsable or missing chat_date falls back to the current time, so the row sorts to
		// the top.
		letter.sendtime = toSendtime(chatMessage.chat_date);
		// The unread flag comes from message_list membership, not from the push itself.
		letter.hasNewMessage = MyApplication.getInstance().message_list.contains(letter.uid);
		// Only a non-empty line_id other than "0" updates the contact's route; otherwise the
		// earlier route for that contact is kept.
		if (!TextUtils.isEmpty(chatMessage.line_id) && !"0".equals(chatMessage.line_id)) {
			letter_route.put(letter.uid, chatMessage);
		}
		refreshLetter();
	}

	/**
	 * chat_date (yyyy-MM-dd HH:mm:ss) 转成毫秒
	 */
	private String toSendtime(String chat_date) {
		try {
			// Parsed in the device's default time zone and returned as milliseconds in decimal
			// text. Any failure, including a null input, returns the current time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sdf.parse(chat_date).getTime() + "";
		} catch (Exception e) {
			return System.currentTimeMillis() + "";
		}
	}

	private long sendtimeOf(MyMessage_letter_Item.MyMessage_letter letter) {
		try {
			// A missing or non-numeric sendtime becomes 0, which sorts last and shows no time in
			// the row.
			return Long.parseLong(letter.sendtime);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 有未读私信、但本页还没有这一行的联系人: 向服务器取对方的昵称、头像和最近一条私信
	 */
	private void loadLetterFromMessageList() {
		final LoginItem.Login login = MyApplication.getInstance().getLogin();
		if (login == null) {
			return;
		}
		// Iterates over a copy, so changes to message_list during the loop do not affect it.
		List<String> uids = new ArrayList<String>(MyApplication.getInstance().message_list);
		for (final String uid : uids) {
			// Skips null ids, contacts that already have a row, and requests still in flight, so
			// repeated onResume calls do not duplicate requests.
			if (uid == null || findLetter(uid) != null || loading_uids.contains(uid)) {
				continue;
			}
			loading_uids.add(uid);
			// The contact's uid is part of the path, and the login tokens and current time go in
			// the query.
			LZQHttpUtils.loadData(this, HttpMethod.GET, "https://api.example//uchats/" + uid
					+ "?token_id=" + login.access_token.token_id
					+ "&token=" + login.access_token.token
					+ "&lstime=" + System.currentTimeMillis() + "&limit=1", null, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.d("response--" + responseInfo.result);
					// Removed first, so a rejected response can be retried on the next onResume.
					loading_uids.remove(uid);
					// A response arriving after the activity is finishing adds no row.
					if (isFinishing()) {
						return;
					}
					MyMessage_letter_chart_Item item = GsonUtils.jsonTobean(responseInfo.result, MyMessage_letter_chart_Item.class);
					if (item == null || item.status != 1 || item.data == null || item.data.user == null) {
						return;
					}
					// A push received while the request was running wins over the server data.
					if (findLetter(uid) != null) {
						return;// 期间已经收到推送
					}
					MyMessage_letter_Item.MyMessage_letter letter = letter_item.new MyMessage_letter();
					letter.uid = uid;
					letter.nickname = item.data.user.nickname;
					letter.avator = item.data.user.avator;
					// With no messages, message and sendtime stay null, so the row sorts last and
					// shows no time.
					if (item.data.msg != null && item.data.msg.size() > 0) {
						letter.message = item.data.msg.get(0).message;
						letter.sendtime = item.data.msg.get(0).sendtime;
					}
					letter.hasNewMessage = MyApplication.getInstance().message_list.contains(uid);
					all_list_letter.add(letter);
					refreshLetter();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.d("uchats failure--" + msg);
					// Failure only clears the in-flight mark; the next onResume asks again.
					loading_uids.remove(uid);
				}
			});
		}
	}

	/**
	 * 排序(新的在前)、更新筛选项、按路线筛选并刷新列表
	 */
	private void refreshLetter() {
		Collections.sort(all_list_letter, new Comparator<MyMessage_letter_Item.MyMessage_letter>() {
			@Override
			public int compare(MyMessage_letter_Item.MyMessage_letter l, MyMessage_letter_Item.MyMessage_letter r) {
				long a = sendtimeOf(l);
				long b = sendtimeOf(r);
				// Descending order, comparing rather than subtracting to avoid overflowing int.
				// For 2000 against 1000 it returns -1, so the row at 2000 comes first.
				return a == b ? 0 : (a < b ? 1 : -1);
			}
		});
		// Built before filtering because buildFilterList may reset filter_rid to null when its
		// route has disappeared.
		buildFilterList();
		array_list_letter.clear();
		for (MyMessage_letter_Item.MyMessage_letter letter : all_list_letter) {
			// No filter shows every row. Otherwise only contacts whose stored route has the
			// selected line_id are shown, and contacts without a route are left out.
			if (filter_rid == null) {
				array_list_letter.add(letter);
			} else {
				ChatMessage route = letter_route.get(letter.uid);
				if (route != null && filter_rid.equals(route.line_id)) {
					array_list_letter.add(letter);
				}
			}
		}
		adapter_letter.notifyDataSetChanged();
		updateViews();
		refreshCircle();
	}

	/**
	 * 筛选项: "全部" + 私信里出现过的路线
	 */
	private void buildFilterList() {
		filter_list.clear();
		// "全部" goes first with rid null, so choosing index 0 clears the filter.
		My_Message_Letter_Filter_Item.My_Message_Letter_Filter all = filter_item.new My_Message_Letter_Filter();
		all.rid = null;
		all.route_title = "全部";
		filter_list.add(all);
		Set<String> rids = new HashSet<String>();
		for (MyMessage_letter_Item.MyMessage_letter letter : all_list_letter) {
			ChatMessage route = letter_route.get(letter.uid);
			// One entry per distinct line_id, in the order of the already sorted contacts, so the
			// newest contact's route is listed first. The title falls back to line_id when
			// line_name is empty.
			if (route != null && !rids.contains(route.line_id)) {
				rids.add(route.line_id);
				My_Message_Letter_Filter_Item.My_Message_Letter_Filter f = filter_item.new My_Message_Letter_Filter();
				f.rid = route.line_id;
				f.route_title = TextUtils.isEmpty(route.line_name) ? route.line_id : route.line_name;
				filter_list.add(f);
			}
		}
		// A selected route that no longer appears in any row falls back to "全部".
		if (filter_rid != null && !rids.contains(filter_rid)) {
			filter_rid = null;
		}
	}

	/**
	 * 按路线筛选私信
	 */
	private void showFilterDialog() {
		// With only "全部" there is nothing to choose, so no dialog opens.
		if (filter_list.size() <= 1) {
			return;
		}
		// Preselects the current filter; a null rid matches a null filter_rid, and index 0 is the
		// default.
		filter_temp_index = 0;
		for (int i = 0; i < filter_list.size(); i++) {
			String rid = filter_list.get(i).rid;
			if (rid == null ? filter_rid == null : rid.equals(filter_rid)) {
				filter_temp_index = i;
				break;
			}
		}
		// A new dialog and adapter are built on every call.
		final Dialog dialog = new Dialog(this, R.style.add_dialog);
		View view = View.inflate(this, R.layout.my_message_letter_filter, null);
		dialog.setContentView(view);
		ListView my_message_letter_filter_listView = (ListView) view.findViewById(R.id.my_message_letter_filter_listView);
		TextView my_message_letter_filter_ok = (TextView) view.findViewById(R.id.my_message_letter_filter_ok);
		adapter_filter = new My_Message_Letter_Filter_Adapter(this, filter_list);
		my_message_letter_filter_listView.setAdapter(adapter_filter);
		my_message_letter_filter_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the temporary choice changes; filter_rid stays untouched unless OK is
				// pressed.
				filter_temp_index = position;
				adapter_filter.notifyDataSetChanged();
			}
		});
		my_message_letter_filter_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// filter_list can be rebuilt by refreshLetter while the dialog is open, so the
				// index is checked against its current size.
				if (filter_temp_index < filter_list.size()) {
					filter_rid = filter_list.get(filter_temp_index).rid;
				}
				dialog.dismiss();
				refreshLetter();
			}
		});
		dialog.show();
	}

	/**
	 * 聊天页面返回: 该联系人的私信已读
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// Leader_chart_Activity 返回 resultCode 1 和 "sender_id": 聊天期间最后一条推送的发送者 ("null" 表示没有).
			// 推送可能来自其他联系人, 所以只把正在聊天的联系人标为已读.
			String sender_id = data == null ? null : data.getStringExtra("sender_id");
			LogUtils.d("sender_id--" + sender_id);
			// If no row was opened, nothing is marked read, but the list is still refreshed.
			if (opened_uid != null) {
				// Removing the uid from message_list clears its unread state for every screen that
				// reads that list; refreshLetter then calls refreshCircle, which may broadcast
				// that nothing is unread.
				MyApplication.getInstance().message_list.remove(opened_uid);
				MyMessage_letter_Item.MyMessage_letter letter = findLetter(opened_uid);
				if (letter != null) {
					letter.hasNewMessage = false;
				}
				opened_uid = null;
			}
			refreshLetter();
		}
	}

	// ------------------------------------------------------------ 红点

	/**
	 * 更新两个标签的红点; 没有未读消息时通知各页面隐藏红点
	 */
	private void refreshCircle() {
		// The notice dot counts unread notices, while the letter dot only checks whether
		// message_list is non-empty.
		int count_inform = getUnreadInformCount();
		boolean has_letter = MyApplication.getInstance().message_list.size() > 0;
		circle_my_message_inform.setVisibility(count_inform > 0 ? View.VISIBLE : View.GONE);
		circle_my_message_message.setVisibility(has_letter ? View.VISIBLE : View.GONE);
		// Hide broadcasts go out only when both are empty; this method never broadcasts that a dot
		// should appear.
		if (count_inform == 0 && !has_letter) {
			goneCircle();
		}
	}

	private void goneCircle() {
		// One action per screen with a dot; the Circle_Gone_Line action is the one LineFragment2
		// listens for.
		sendBroadcast(new Intent("com.garranix.Circle_Gone_BraoadReceiver"));
		sendBroadcast(new Intent("com.garranix.Circle_Gone_My_BraoadReceiver"));
		sendBroadcast(new Intent("com.garranix.Circle_Gone_Gewai_BraoadReceiver"));
		sendBroadcast(new Intent("com.garranix.Circle_Gone_Screenage_BraoadReceiver"));
		sendBroadcast(new Intent("com.garranix.Circle_Gone_Line_BraoadReceiver"));
		sendBroadcast(new Intent("com.garranix.Circle_Gone_Setting_BraoadReceiver"));
	}

	// ------------------------------------------------------------ 广播

	// 收到私信推送
	class Circle_Visible_My_Message_lv_BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives null, which addChatMessage ignores.
			ChatMessage chatMessage = intent.getParcelableExtra("chatMessage");
			addChatMessage(chatMessage);
		}
	}

	// 收到通知推送 (已存入数据库)
	class Circle_Visible_My_Inform_lv_BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The pushed notice is already in the database, so the whole list is reloaded from it.
			loadInform();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; loading_uids keeps it from asking twice for the same contact.
		loadLetterFromMessageList();
		refreshCircle();
		MobclickAgent.onPageStart("我的消息页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的消息页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1, getClass().getName().length()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(circle_Visible_My_Message_lv_BroadcastReceiver);
		unregisterReceiver(circle_Visible_My_Inform_lv_BroadcastReceiver);
		// Receivers are unregistered and the database is closed; pending letter requests check
		// isFinishing before touching the list.
		dbManager.close();
		super.onDestroy();
	}

	// ------------------------------------------------------------ 适配器

	// 通知列表适配器
	public class My_Message_Inform_Adapter extends LZQBaseAdapter<SysMessage, ListView> {

		public My_Message_Inform_Adapter(Context ct, List<SysMessage> arrayList) {
			super(ct, arrayList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so text, typeface and colour are set on every call.
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.my_message_inform_lv_item, null);
			}
			TextView my_message_inform_lv_content = (TextView) convertView.findViewById(R.id.my_message_inform_lv_content);
			SysMessage msg = lists.get(position);
			my_message_inform_lv_content.setText(msg.msg_content);
			// A "0" flag shows bold dark text, and any other value shows plain grey text.
			if ("0".equals(msg.msg_isRead)) {
				// 未读: 加粗
				my_message_inform_lv_content.setTypeface(Typeface.DEFAULT_BOLD);
				my_message_inform_lv_content.setTextColor(Color.parseColor("#ff333333"));
			} else {
				my_message_inform_lv_content.setTypeface(Typeface.DEFAULT);
				my_message_inform_lv_content.setTextColor(Color.parseColor("#ff999999"));
			}
			return convertView;
		}
	}

	// 私信列表适配器 (同 MyLine_Look_Letter_Activity.My_Message_Letter_Adapter)
	public class My_Message_Letter_Adapter extends LZQBaseAdapter<MyMessage_letter_Item.MyMessage_letter, ListView> {

		public My_Message_Letter_Adapter(Context ct, List<MyMessage_letter_Item.MyMessage_letter> arrayList) {
			super(ct, arrayList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.my_message_letter_listview_item, null);
			}
			ImageView my_message_letter_lv_item_head = (ImageView) convertView.findViewById(R.id.my_message_letter_lv_item_head);
			TextView my_message_letter_lv_item_name = (TextView) convertView.findViewById(R.id.my_message_letter_lv_item_name);
			TextView my_message_letter_lv_item_time = (TextView) convertView.findViewById(R.id.my_message_letter_lv_item_time);
			TextView my_message_letter_lv_item_content = (TextView) convertView.findViewById(R.id.my_message_letter_lv_item_content);
			MyMessage_letter_Item.MyMessage_letter list = lists.get(position);

			// A value containing "http:" is loaded as is; anything else gets "&w=160&h=160"
			// appended before loading.
			if (list.avator != null && list.avator.contains("http:")) {
				MyApplication.getInstance().imageLoader.displayImage(list.avator, my_message_letter_lv_item_head, MyApplication.getInstance().options2, new AnimateFirstDisplayListener());
			} else {
				MyApplication.getInstance().imageLoader.displayImage(list.avator + "&w=160&h=160", my_message_letter_lv_item_head, MyApplication.getInstance().options2, new AnimateFirstDisplayListener());
			}

			my_message_letter_lv_item_name.setText(list.nickname);
			long time = sendtimeOf(list);
			// A time of 0 shows an empty label instead of a formatted time.
			my_message_letter_lv_item_time.setText(time == 0 ? "" : TimeTool.transferFormat3(time));
			my_message_letter_lv_item_content.setText(list.message);
			// 有未读私信: 加粗
			my_message_letter_lv_item_content.setTypeface(list.hasNewMessage ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			my_message_letter_lv_item_name.setTypeface(list.hasNewMessage ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			return convertView;
		}
	}

	// 路线筛选适配器
	public class My_Message_Letter_Filter_Adapter extends LZQBaseAdapter<My_Message_Letter_Filter_Item.My_Message_Letter_Filter, ListView> {

		public My_Message_Letter_Filter_Adapter(Context ct, List<My_Message_Letter_Filter_Item.My_Message_Letter_Filter> arrayList) {
			super(ct, arrayList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ct, R.layout.my_message_letter_filter_listview_item, null);
			}
			ImageView my_message_letter_filter_listView_iv = (ImageView) convertView.findViewById(R.id.my_message_letter_filter_listView_iv);
			TextView my_message_letter_filter_listView_tv = (TextView) convertView.findViewById(R.id.my_message_letter_filter_listView_tv);
			My_Message_Letter_Filter_Item.My_Message_Letter_Filter item = lists.get(position);
			my_message_letter_filter_listView_tv.setText(item.route_title);
			// The check follows filter_temp_index, so calling notifyDataSetChanged after a tap
			// moves the check.
			my_message_letter_filter_listView_iv.setImageResource(position == filter_temp_index ? R.drawable.check : R.drawable.uncheck);
			return convertView;
		}
	}
}
