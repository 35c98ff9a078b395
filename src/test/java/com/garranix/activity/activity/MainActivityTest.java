package com.garranix.activity.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garranix.AppTestBase;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.line.Line_detail_Activity;
import com.garranix.activity.line.Line_detail_order_pay_Activity;
import com.garranix.activity.login.LoginActivity;
import com.garranix.common.tools.Common;
import com.garranix.common.tools.MyDialog;
import com.garranix.db.DbManager;
import com.garranix.domain.LoginItem;
import com.garranix.third.view.pullrefreshview.PullRefreshScrollView;
import com.garranix.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity: its side menu and header, the red dot and the broadcasts it takes, back, and the Home and 玩乐 H5
 * pages; and shared parts: an order's charge (BaseActivity), MyDialog, PullRefreshScrollView.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTestBase {

	/**
	 * Paths passed to Common.zj_h5_page to build the first URL each WebView should load; a
	 * logged-in start adds the token parameters to them.
	 */
	private static final String HOME = "app/index.html#&pageHome?c=011&ctype=0";
	private static final String PLAY = "app/index.html#&theme.html?c=011&ctype=1";
	/**
	 * ROWS, SECTIONS and NAMES line up by index, so index 3 is the My row, its circle_my section
	 * and "my" in messages and screenshot names.
	 */
	private static final int[] ROWS = { R.id.menu_rl_homepage, R.id.menu_rl_line, R.id.menu_rl_leader, R.id.menu_rl_my,
			R.id.menu_rl_screenage, R.id.menu_rl_gewai, R.id.menu_rl_settings };
	/** A view found only in each row's section. */
	private static final int[] SECTIONS = { R.id.homepage_pullrefresh_webView, R.id.play_pullrefresh_webView,
			R.id.line_pullfresh_listView, R.id.circle_my, R.id.circle_screenage, R.id.circle_gewai, R.id.circle_setting };
	private static final String[] NAMES = { "home", "play", "routes", "my", "videos", "stories", "settings" };

	private MainActivity main;

	/** Taps a row of the side menu, swiping the menu open first when it is closed. */
	private void menu(int row) {
		// Opens only when closed, because toggle on an open menu would close it.
		if (!main.getSlidingMenu().isMenuShowing()) {
			main.getSlidingMenu().toggle();
		}
		click(main.findViewById(row));
	}

	/** The one section shown is the row's, and only its row is highlighted (background, text, arrow). */
	private void assertSelected(int selected) {
		// sliding_home holds one child per section; exactly one may be visible, and it must
		// contain the selected row's marker view.
		ViewGroup content = (ViewGroup) main.findViewById(R.id.sliding_home);
		int shown = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				shown++;
				assertNotNull(NAMES[selected], content.getChildAt(i).findViewById(SECTIONS[selected]));
			}
		}
		assertEquals(1, shown);
		for (int i = 0; i < ROWS.length; i++) {
			ViewGroup row = (ViewGroup) main.findViewById(ROWS[i]);
			boolean on = i == selected;
			// Row layout assumed here: the label is child 1 and the arrow is the last child.
			assertEquals(Color.parseColor(on ? "#1e1e1e" : "#272727"), ((ColorDrawable) row.getBackground()).getColor());
			assertEquals(on ? Color.WHITE : Color.parseColor("#8e8e8e"), ((TextView) row.getChildAt(1)).getCurrentTextColor());
			ImageView go = (ImageView) row.getChildAt(row.getChildCount() - 1);
			assertEquals(NAMES[i], on ? R.drawable.menu_go_2 : R.drawable.menu_go_1,
					shadowOf(go.getDrawable()).getCreatedFromResId());
		}
	}

	private WebView web(int id) {
		return (WebView) main.findViewById(id);
	}

	private static String loaded(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The page follows an app:// link: the WebView hands it to the fragment's WebViewClient. */
	private static void link(WebView web, String url) {
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		idle();
	}

	private String name() {
		return ((TextView) main.findViewById(R.id.menu_name)).getText().toString();
	}

	/** The Ping++ pay page the fragment started for result answers, and its result comes back to MainActivity. */
	private String payPage() {
		// Builds the pay activity that main asked for, then feeds its result code and intent back
		// through receiveResult as the system would, and returns the charge JSON the request
		// carried.
		ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(WXPayEntryActivity.class.getName(), sent.intent.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(WXPayEntryActivity.class, sent.intent).setup().get();
		shadowOf(main).receiveResult(sent.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		idle();
		return sent.intent.getStringExtra(WXPayEntryActivity.EXTRA_CHARGE);
	}

	@Test
	public void eachMenuRowShowsItsSectionAloneAndHighlightsItsRow() throws Exception {
		// The menu starts open with home selected; the order visits every other row, then returns
		// to home and to My to check that switching back clears the earlier highlight.
		main = start(MainActivity.class);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertSelected(0);
		screenshot(main, "main/0-start");
		for (int i : new int[] { 1, 2, 3, 4, 5, 6, 0, 3 }) {
			menu(ROWS[i]);
			assertFalse(main.getSlidingMenu().isMenuShowing());
			assertSelected(i);
			screenshot(main, "main/" + (i + 1) + "-" + NAMES[i]);
		}
	}

	@Test
	public void theRedDotFollowsUnreadMessagesAndTheBroadcasts() {
		// The controller is kept so that pause and resume run onResume again, where the dot is
		// recomputed from message_list and the inform table.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		main = c.get();
		View dot = main.findViewById(R.id.circle_sm_my);
		assertEquals(View.GONE, dot.getVisibility());
		// a leader's letter not read yet, then read
		MyApplication.getInstance().message_list.add("2001");
		c.pause().resume();
		assertEquals(View.VISIBLE, dot.getVisibility());
		MyApplication.getInstance().message_list.clear();
		c.pause().resume();
		assertEquals(View.GONE, dot.getVisibility());
		// an unread notice in the inform table, then read
		DbManager db = new DbManager(main);
		db.insert("新路线上线", "9001", "1", "", "0");
		c.pause().resume();
		assertEquals(View.VISIBLE, dot.getVisibility());
		// The first column of the row is the id that update takes to mark the notice read.
		android.database.Cursor row = db.queryAll();
		row.moveToFirst();
		db.update(row.getString(0));
		row.close();
		c.pause().resume();
		assertEquals(View.GONE, dot.getVisibility());
		// These broadcasts set the dot directly, with no resume needed.
		main.sendBroadcast(new Intent("com.garranix.Circle_Visible_BraoadReceiver"));
		idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
		main.sendBroadcast(new Intent("com.garranix.Circle_Gone_BraoadReceiver"));
		idle();
		assertEquals(View.GONE, dot.getVisibility());
	}

	@Test
	public void backWarnsBeforeItExitsAndTheWarningLapses() {
		main = start(MainActivity.class);
		// Only ACTION_DOWN is dispatched, which is enough for the activity's back handling to show
		// the toast.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("双击退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// a second back within 2 s would exit the process (System.exit), so only the lapse is run here
		idleFor(2000);
		ShadowToast.reset();
		main.dispatchKeyEvent(back);
		assertEquals("双击退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		idleFor(2000);
	}

	@Test
	public void theHeaderOpensLoginAndLoginAndLogoutReachTheMenuAndBothPages() {
		main = start(MainActivity.class);
		// Visiting the play row first means both WebViews are present, so both can be checked for
		// the login and logout scripts.
		menu(R.id.menu_rl_line);
		WebView home = web(R.id.homepage_pullrefresh_webView);
		WebView play = web(R.id.play_pullrefresh_webView);
		assertEquals(Common.zj_h5_page(HOME), loaded(home));
		assertEquals(Common.zj_h5_page(PLAY), loaded(play));
		assertEquals("登录/注册", name());

		// With nobody logged in, the header opens LoginActivity; next starts it from the intent
		// main sent.
		click(main.findViewById(R.id.menu_user));
		Activity login = next(main);
		assertTrue(login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.login_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		// Login finishes the login activity, updates the menu name and sends appLogin, token_id
		// first and then token, to both pages.
		click(login.findViewById(R.id.login_login));
		assertTrue(login.isFinishing());
		assertEquals("旅行者小王", name());
		LoginItem.Login l = MyApplication.getInstance().getLogin();
		String appLogin = "javascript:appLogin('" + l.access_token.token_id + "','" + l.access_token.token + "')";
		assertEquals(appLogin, loaded(home));
		assertEquals(appLogin, loaded(play));

		// logged in, the header opens My
		menu(R.id.menu_user);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertSelected(3);

		menu(R.id.menu_rl_settings);
		// The settings exit button logs out, which clears the login, resets the header text and
		// sends appLogout to both pages.
		click(main.findViewById(R.id.setting_exit));
		assertNull(MyApplication.getInstance().getLogin());
		assertEquals("点击登录开启\n创意之旅", name());
		assertEquals("javascript:appLogout()", loaded(home));
		assertEquals("javascript:appLogout()", loaded(play));
	}

	@Test
	public void thePagesLoadWithTheTokenAndTheirLinksOpenTheMenuAndTheRoute() throws Exception {
		// Logging in before start makes main load both pages with the token appended to their
		// URLs.
		LoginItem.Login l = loginAs("13800000001", "123456");
		String token = "&token=" + l.access_token.token + "&token_id=" + l.access_token.token_id;
		main = start(MainActivity.class);
		assertEquals("旅行者小王", name());
		WebView home = web(R.id.homepage_pullrefresh_webView);
		assertEquals(Common.zj_h5_page(HOME) + token, loaded(home));
		// open_menu toggles the menu: it starts open, so the first link closes it and the second
		// opens it again.
		link(home, "app://open_menu?");
		assertFalse(main.getSlidingMenu().isMenuShowing());
		link(home, "app://open_menu?");
		assertTrue(main.getSlidingMenu().isMenuShowing());

		menu(R.id.menu_rl_line);
		WebView play = web(R.id.play_pullrefresh_webView);
		assertEquals(Common.zj_h5_page(PLAY) + token, loaded(play));
		// menu() left the menu closed, so this single link opens it.
		link(play, "app://open_menu?");
		assertTrue(main.getSlidingMenu().isMenuShowing());

		menu(R.id.menu_rl_homepage);
		// Logs are cleared so that the check below covers only this route request: the token must
		// reach the backend but never the log.
		ShadowLog.clear();
		link(home, "app://goto_route?{\"rid\":\"305\"}");
		assertTrue(backend.requests.contains("GET /routes/305?token_id=" + l.access_token.token_id + "&token="
				+ l.access_token.token));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(g -> g.msg.contains(l.access_token.token)));
		Activity route = next(main);
		assertTrue(route instanceof Line_detail_Activity);
		assertTrue(route.getIntent().getStringExtra("result").contains("\"rid\":\"305\""));

		// An unknown route gives a toast and starts no activity.
		link(home, "app://goto_route?{\"rid\":\"999\"}");
		assertEquals("数据为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// goto_pay shows the pay channel dialog, and cancel closes it without paying.
		link(home, "app://goto_pay?{\"order_no\":\"T20260902\"}");
		Dialog pay = ShadowDialog.getLatestDialog();
		assertTrue(pay.isShowing());
		click(pay.findViewById(R.id.pay_cancel));
		assertFalse(pay.isShowing());
	}

	@Test
	public void onlyTheAppsOwnBroadcastsReachMainAndOnlyUntilItIsDestroyed() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		main = c.get();
		View dot = main.findViewById(R.id.circle_sm_my);
		// another app (without com.garranix.permission.BROADCAST) sends the app's actions while nobody is logged in
		Context other = anotherApp();
		// The sender lacks the app's broadcast permission, so neither the login action nor the dot
		// action has any effect.
		other.sendBroadcast(new Intent("com.garranix.LoginSuccessStatusBroadCast"));
		other.sendBroadcast(new Intent("com.garranix.Circle_Visible_BraoadReceiver"));
		idle();
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals("登录/注册", name());

		// destroyed (turned, or started again), its receivers go with it
		c.pause().stop().destroy();
		main.sendBroadcast(new Intent("com.garranix.Circle_Visible_BraoadReceiver"));
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.garranix.LoginOutBroadCast"));
		idle();
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals("登录/注册", name());
	}

	@Test
	public void anOrderAsksForItsChargeOverHttpsAndWithoutOneOpensNoPayPage() throws Exception {
		loginAs("13800000001", "123456");
		Intent order = new Intent(RuntimeEnvironment.getApplication(), Line_detail_order_pay_Activity.class);
		Activity pay = start(Line_detail_order_pay_Activity.class, order.putExtra("data", "T20260902"));
		click(pay.findViewById(R.id.line_detail_order_pay_for_ok));
		assertTrue(backend.requests.contains("POST /pingpp/theme_pay"));
		// The request reached the backend but not over its cleartext listener, so it went over
		// HTTPS; the message lists what did arrive in cleartext.
		assertFalse(backend.cleartext.toString(), backend.cleartext.contains("POST /pingpp/theme_pay"));
		assertEquals(WXPayEntryActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

		// With the backend gone, the same tap gives the network toast and starts no pay page.
		backend.stop();
		click(pay.findViewById(R.id.line_detail_order_pay_for_ok));
		assertEquals("网络不给力呀！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void sharedViewsADialogWithoutListenerClosesAndALastPageLoadsNoMore() throws Exception {
		// A bare Activity hosts the shared views, so no app screen is involved.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MyDialog plain = new MyDialog(host);
		plain.show();
		click(plain.findViewById(R.id.dialog_base_ok));
		assertFalse(plain.isShowing());

		// a finger lifts at the end of a list whose last page has come: nothing more is loaded
		PullRefreshScrollView scroll = new PullRefreshScrollView(host);
		View tall = new View(host);
		tall.setMinimumHeight(2000);
		scroll.setView(tall);
		final int[] loads = { 0 };
		scroll.setPullRefreshListener(new PullRefreshScrollView.PullRefreshListener() {
			public void onRefresh() {
			}

			public void onLoadMore() {
				loads[0]++;
			}
		});
		scroll.setCanRefresh(true);
		host.setContentView(scroll);
		// The first pass forbids load-more and the second allows it, so the count goes from 0 to
		// 1.
		for (boolean more : new boolean[] { false, true }) {
			scroll.setCanLoadMore(more);
			layout(host);
			// Scrolls to the bottom; for example a 2000-pixel child in an 800-pixel view gives an
			// offset of 1200.
			scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
			long t = SystemClock.uptimeMillis();
			// Down and up at the same point: a lift at the end with no drag, which is what
			// triggers load-more when it is allowed.
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 400, 0));
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 240, 400, 0));
			assertEquals(more ? 1 : 0, loads[0]);
		}
	}

	@Test
	public void payFromThePlayPageFailsWhileUnpaidAndTellsThePageWhenPaid() throws Exception {
		LoginItem.Login l = loginAs("13800000001", "123456");
		main = start(MainActivity.class);
		menu(R.id.menu_rl_line);
		WebView play = web(R.id.play_pullrefresh_webView);
		link(play, "app://goto_pay?{\"order_no\":\"T20260902\"}");
		Dialog pay = ShadowDialog.getLatestDialog();
		assertTrue(pay.isShowing());

		// The charge comes back unpaid, so the page shows a failure alert and the channel dialog
		// stays open for another try.
		click(pay.findViewById(R.id.pay_alipay));
		String charge = payPage();
		assertTrue(charge, charge.contains("\"object\":\"charge\"") && charge.contains("\"order_no\":\"T20260902\""));
		assertEquals("支付失败，请稍候再试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(pay.isShowing());

		// Makes the next charge succeed, so this channel pays; the play page then gets orderpaying
		// with success, the order number and the token pair, and the dialog closes.
		WXPayEntryActivity.payNextCharge();
		click(pay.findViewById(R.id.pay_wechatpay));
		payPage();
		assertEquals("javascript:orderpaying('success','T20260902','" + l.access_token.token_id + "','"
				+ l.access_token.token + "')", loaded(play));
		assertFalse(pay.isShowing());

		// the charge server can't be reached: no charge, so no pay page, and the network toast
		link(play, "app://goto_pay?{\"order_no\":\"T20260902\"}");
		// The link runs before the stop so the dialog still opens; stopping before the channel tap
		// makes the charge request fail.
		backend.stop();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.pay_unionpaycard));
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertEquals("网络不给力呀！", ShadowToast.getTextOfLatestToast());
	}
}
