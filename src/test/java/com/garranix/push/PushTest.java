package com.garranix.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garranix.AppTestBase;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.activity.MainActivity;
import com.garranix.activity.activity.StrartActivity;
import com.garranix.activity.leader.Leader_chart_Activity;
import com.garranix.activity.my.MyMessageActivity;
import com.garranix.activity.settings.Setting_help_and_clause_Activity;
import com.garranix.backend.Backend;
import com.garranix.common.tools.SharedPreferencesUtils;
import com.garranix.db.DbManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushed notices and chats, the red dots and the message centre (我的 → 消息通知). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest extends AppTestBase {

	private MainActivity main;
	private int notices;

	/** A returning user starts the app: StrartActivity, the welcome page, MainActivity. */
	private void startApp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils.saveBoolean(app, "is_first", true);
		Activity welcome = next(start(StrartActivity.class));
		// StrartActivity binds the device to the push server on a thread of its own
		String udid = MyApplication.getInstance().getMac_address();
		for (int i = 0; i < 1000 && !backend.devices.containsKey(udid); i++) {
			Thread.sleep(10);
		}
		idleFor(2000);
		main = (MainActivity) next(welcome);
	}

	private void notice(String content, String url) {
		backend.push(null, 1, Backend.obj("msg_id", "m" + (++notices), "msg_type", "1", "msg_url", url,
				"msg_content", content));
		idle();
	}

	/** Another user's device sends a chat to 1001 (logged in here). */
	private void chat(String from, String message, String rid) throws Exception {
		post("/app_push/app/chat", "user_id=" + from + "&sender_id=1001&line_id=" + rid + "&message="
				+ URLEncoder.encode(message, "UTF-8"));
		idle();
	}

	private MyMessageActivity openCentre() {
		click(main.findViewById(R.id.menu_rl_my));
		click(main.findViewById(R.id.my_mymessage_ll));
		return (MyMessageActivity) next(main);
	}

	private static void clickRow(Activity a, int listId, int position) {
		layout(a);
		ListView lv = (ListView) a.findViewById(listId);
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
		idle();
	}

	private static String rowText(Activity a, int listId, int position, int textId) {
		ListView lv = (ListView) a.findViewById(listId);
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	private static void appImportance(int importance) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
		p.processName = app.getPackageName();
		p.importance = importance;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	@Test
	public void noticeIsStoredAndShowsTheRedDot() throws Exception {
		startApp();
		assertEquals(View.GONE, visibility(main, R.id.circle_sm_my));
		notice("新线路上线：成都-拉萨3日自驾", "");
		Cursor c = new DbManager(main).queryAll();
		assertTrue(c.moveToFirst());
		assertEquals("新线路上线：成都-拉萨3日自驾", c.getString(1));
		assertEquals("0", c.getString(5));
		assertFalse(c.moveToNext());
		c.close();
		assertEquals(View.VISIBLE, visibility(main, R.id.circle_sm_my));
	}

	@Test
	public void chatReachesTheLetterList() throws Exception {
		loginAs("13800000001", "123456");
		startApp();
		notice("您的订单已确认", "");
		MyMessageActivity centre = openCentre();
		chat("2001", "明天早上八点出发", "301");
		assertEquals(Collections.singletonList("2001"), MyApplication.getInstance().message_list);
		assertEquals(View.VISIBLE, visibility(centre, R.id.circle_my_message_message));
		assertEquals(View.VISIBLE, visibility(main, R.id.circle_sm_my));
		screenshot(centre, "push/centre-notices");
		click(centre.findViewById(R.id.my_message_top_letter));
		assertEquals(1, ((ListView) centre.findViewById(R.id.my_message_letter_lv)).getCount());
		assertEquals("老张", rowText(centre, R.id.my_message_letter_lv, 0, R.id.my_message_letter_lv_item_name));
		assertEquals("明天早上八点出发", rowText(centre, R.id.my_message_letter_lv, 0, R.id.my_message_letter_lv_item_content));
		screenshot(centre, "push/centre-letters");
	}

	@Test
	public void readingEveryNoticeClearsTheDot() throws Exception {
		startApp();
		notice("稻城线路降价", "http://www.travel-app.example/wap/route?rid=302");
		notice("欢迎使用", "");
		MyMessageActivity centre = openCentre();
		assertEquals(View.VISIBLE, visibility(main, R.id.circle_my_message));
		assertEquals("欢迎使用", rowText(centre, R.id.my_message_inform_lv, 0, R.id.my_message_inform_lv_content));

		clickRow(centre, R.id.my_message_inform_lv, 0);
		assertNull(shadowOf(centre).getNextStartedActivity());
		assertEquals(View.VISIBLE, visibility(centre, R.id.circle_my_message_inform));
		clickRow(centre, R.id.my_message_inform_lv, 1);
		Intent page = shadowOf(centre).getNextStartedActivity();
		assertEquals(Setting_help_and_clause_Activity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.travel-app.example/wap/route?rid=302", page.getStringExtra("url"));
		click(centre.findViewById(R.id.my_message_top_back));
		assertTrue(centre.isFinishing());
		assertEquals(View.GONE, visibility(main, R.id.circle_sm_my));
		assertEquals(View.GONE, visibility(main, R.id.circle_my_message));
	}

	@Test
	public void notificationOnlyInTheBackground() throws Exception {
		loginAs("13800000001", "123456");
		startApp();
		appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		notice("欢迎使用", "");
		chat("2001", "你好", "0");
		assertEquals(0, notifications().size());

		appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		notice("稻城线路降价", "");
		chat("2001", "在吗", "0");
		List<Notification> shown = notifications();
		assertEquals(2, shown.size());
		Set<String> texts = new HashSet<String>();
		for (Notification n : shown) {
			assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
			assertEquals("自驾中国", n.extras.getString(Notification.EXTRA_TITLE));
			texts.add(n.extras.getString(Notification.EXTRA_TEXT));
		}
		assertEquals(new HashSet<String>(Arrays.asList("稻城线路降价", "老张：在吗")), texts);
	}

	@Test
	public void openingALetterStartsTheChatAndReadsIt() throws Exception {
		loginAs("13800000001", "123456");
		startApp();
		MyMessageActivity centre = openCentre();
		chat("2001", "明天早上八点出发", "301");
		click(centre.findViewById(R.id.my_message_top_letter));
		clickRow(centre, R.id.my_message_letter_lv, 0);
		Intent open = shadowOf(centre).peekNextStartedActivity();
		assertEquals("老张", open.getStringExtra("name"));
		assertEquals("2001", open.getStringExtra("id"));
		assertEquals("http://img.travel-app.example/img?f=u2001", open.getStringExtra("sender_avator"));
		Leader_chart_Activity chart = (Leader_chart_Activity) next(centre);
		chart.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(centre).receiveResult(open, shadowOf(chart).getResultCode(), shadowOf(chart).getResultIntent());
		idle();
		assertTrue(MyApplication.getInstance().message_list.isEmpty());
		assertEquals(View.GONE, visibility(centre, R.id.circle_my_message_message));
		assertEquals(View.GONE, visibility(main, R.id.circle_sm_my));
	}

	@Test
	public void lettersComeFromTheServerAndFilterByRoute() throws Exception {
		loginAs("13800000001", "123456");
		startApp();
		chat("2002", "路上注意安全", "0");
		MyMessageActivity centre = openCentre();
		assertTrue(backend.requests.stream().anyMatch(r -> r.startsWith("GET /uchats/2002?") && r.endsWith("&limit=1")));
		assertEquals(View.VISIBLE, visibility(centre, R.id.my_message_letter_lv));
		assertEquals("阿梅", rowText(centre, R.id.my_message_letter_lv, 0, R.id.my_message_letter_lv_item_name));
		assertEquals(View.GONE, visibility(centre, R.id.my_message_top_filter));

		chat("2001", "明天早上八点出发", "301");
		assertEquals(2, ((ListView) centre.findViewById(R.id.my_message_letter_lv)).getCount());
		click(centre.findViewById(R.id.my_message_top_filter));
		Dialog filter = ShadowDialog.getLatestDialog();
		ListView routes = (ListView) filter.findViewById(R.id.my_message_letter_filter_listView);
		assertEquals(2, routes.getCount());
		routes.performItemClick(null, 1, 1);
		click(filter.findViewById(R.id.my_message_letter_filter_ok));
		ListView letters = (ListView) centre.findViewById(R.id.my_message_letter_lv);
		assertEquals(1, letters.getCount());
		assertEquals("老张", rowText(centre, R.id.my_message_letter_lv, 0, R.id.my_message_letter_lv_item_name));
	}

	@Test
	public void noticesArriveWhileOpenAndAreDeleted() throws Exception {
		startApp();
		MyMessageActivity centre = openCentre();
		assertEquals(View.VISIBLE, visibility(centre, R.id.my_message_no_result_inform));
		notice("欢迎使用", "");
		assertEquals("欢迎使用", rowText(centre, R.id.my_message_inform_lv, 0, R.id.my_message_inform_lv_content));
		assertEquals(View.VISIBLE, visibility(centre, R.id.circle_my_message_inform));

		ListView lv = (ListView) centre.findViewById(R.id.my_message_inform_lv);
		layout(centre);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_ok));
		assertEquals(0, new DbManager(centre).queryAll().getCount());
		assertEquals(View.VISIBLE, visibility(centre, R.id.my_message_no_result_inform));
		assertEquals(View.GONE, visibility(main, R.id.circle_sm_my));
	}
}
