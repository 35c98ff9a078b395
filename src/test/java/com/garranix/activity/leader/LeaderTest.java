/*
 * Drives a leader's page and its review and route lists, following and the login it needs, the
 * application to become a leader with picture picking, and chat with a leader, including push
 * messages. Tests reach the leader page through routes and row, which lay a list out so that the
 * row at a position is a real child view. pick and photo feed pictures back through activity
 * results, answering as the camera, gallery and crop screens would. Seed data goes straight into
 * backend.db before a screen loads, other devices act through post and write, and awaitBound waits
 * for the background device binding that push delivery needs.
 */
package com.garranix.activity.leader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garranix.AppTestBase;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.activity.MainActivity;
import com.garranix.activity.activity.StrartActivity;
import com.garranix.activity.base.ImageViewActivity;
import com.garranix.activity.line.Line_detail_Activity;
import com.garranix.activity.login.LoginActivity;
import com.garranix.activity.my.MyLine_Look_Letter_Activity;
import com.garranix.backend.AclApi;
import com.garranix.backend.Backend;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.domain.LoginItem;
import com.garranix.push.ChatMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A leader's page and reviews, applying to become a leader, and chatting with a leader. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeaderTest extends AppTestBase {

	/**
	 * Set by routes and becomeLeader, each of which starts a new MainActivity; next(main) then
	 * takes the screen it started.
	 */
	private MainActivity main;

	/** The route list of the menu (路线). */
	private ListView routes() {
		// menu_rl_leader opens the route list, whose rows carry the leader's head picture.
		main = start(MainActivity.class);
		click(main.findViewById(R.id.menu_rl_leader));
		layout(main);
		return ((PullToRefreshListView) main.findViewById(R.id.line_pullfresh_listView)).getRefreshableView();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The row of a list at a position, laid out as shown. */
	private static View row(ListView list, int position) {
		// The first layout sizes the list so setSelection can scroll it, and the second lays out
		// rows around the selection. The child index is the position less the first visible one,
		// so position 16 with first visible 12 is child 4.
		layout((Activity) list.getContext());
		list.setSelection(position);
		layout((Activity) list.getContext());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void routeDetailOpensLeaderPageAndReviews() throws Exception {
		JsonArray reviews = backend.db.getAsJsonArray("reviews");
		// Nine reviews of route 302 by user 1003 join the seeded ones. The page then counts 12, so
		// the full list needs a second page holding 2.
		for (int i = 1; i <= 9; i++) {
			reviews.add(Backend.obj("review_id", "59" + i, "rid", "302", "uid", "1003", "pubtime", "2026-06-0" + i + " 10:00:00",
					"review_rate1", "4", "review_content1", "好", "review_rate2", "4", "review_content2", "第" + i + "条"));
		}
		ListView list = routes();
		list.performItemClick(row(list, 0), 0, 0);
		idle();
		Activity route = next(main);
		// Row 1 of the route detail carries the leader's picture, which opens his page.
		click(row((ListView) route.findViewById(R.id.line_detaile_lv), 1).findViewById(R.id.line_detaile_overview_iv));
		Leader_detail_Activity leader = (Leader_detail_Activity) next(route);

		ListView page = (ListView) leader.findViewById(R.id.leader_detail_listview);
		View cover = row(page, 0);
		assertEquals("老张", text(cover.findViewById(R.id.leader_detail_leader_tv_name)));
		assertEquals("创意领队", text(cover.findViewById(R.id.leader_detail_leader_tv_type)));
		// The page's positions come from its adapter: 0 cover, 2 intro, 4 reviews header, 16
		// routes header, 17 first route.
		assertEquals("十年川藏线自驾领队，熟悉高原路况。", text(row(page, 2).findViewById(R.id.leader_detail_intro_tv)));
		assertEquals("游客评价(12)", text(row(page, 4).findViewById(R.id.line_detaile_lv_title_tv)));
		assertEquals("领队路线(4)", text(row(page, 16).findViewById(R.id.line_detaile_lv_title_tv)));
		assertEquals("成都-拉萨3日自驾", text(row(page, 17).findViewById(R.id.line_detaile_similar_route_item_title)));
		assertEquals(View.VISIBLE, leader.findViewById(R.id.top_focus).getVisibility());
		assertEquals(View.GONE, row(page, 1).findViewById(R.id.line_detaile_lv_title_go).getVisibility());
		// Back to the top, so the screenshot shows the cover.
		page.setSelection(0);
		screenshot(leader, "leader/page");

		click(row(page, 4).findViewById(R.id.line_detaile_lv_title_ll));
		Activity all = next(leader);
		PullToRefreshListView reviewList = (PullToRefreshListView) all.findViewById(R.id.review_pullfreshScrollview);
		ListView lv = reviewList.getRefreshableView();
		assertEquals("游客评价(12)", text(all.findViewById(R.id.top_title)));
		assertEquals(10, lv.getCount() - lv.getFooterViewsCount());
		scrollToEnd(reviewList);
		// The full review list pages with cate=guide. Page 2 brings the count from 10 to 12 and
		// ends the list.
		assertTrue(backend.requests.contains("GET /platform/reviews/2001?cate=guide&page=2"));
		assertEquals(12, lv.getCount() - lv.getFooterViewsCount());
		assertFalse(reviewList.hasMoreData());
	}

	@Test
	public void followNeedsLogin() throws Exception {
		ListView list = routes();
		click(row(list, 0).findViewById(R.id.line_item_im_head));
		Leader_detail_Activity leader = (Leader_detail_Activity) next(main);
		View focus = leader.findViewById(R.id.top_focus);
		View cancel = leader.findViewById(R.id.top_cancel_focus);
		// the user already follows the leader from another device
		LoginItem.Access_token t = GsonUtils.jsonTobean(post("/acl", "account=13800000001&password=" + CommonUtil.SHA1("123456")),
				LoginItem.class).data.access_token;
		// The follow is created under the user's token before he logs in here, so the page shows
		// focus until the login.
		post("/platform/follows", "token_id=" + t.token_id + "&token=" + t.token + "&related_type=user&related_id=2001");

		// Follow without a login opens LoginActivity. After logging in, the page reloads the
		// leader with the new token and shows the existing follow through cancel.
		click(focus);
		Activity login = next(leader);
		assertTrue(login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.login_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		click(login.findViewById(R.id.login_login));
		LoginItem.Access_token mine = MyApplication.getInstance().getLogin().access_token;
		assertTrue(backend.requests.contains("GET /users/guides/2001?token_id=" + mine.token_id + "&token=" + mine.token));
		assertEquals(View.GONE, focus.getVisibility());
		assertEquals(View.VISIBLE, cancel.getVisibility());

		click(cancel);
		// Cancel removes the only follow row and focus adds one back. Neither the reload nor these
		// calls go unencrypted.
		assertEquals(0, backend.db.getAsJsonArray("follows").size());
		assertEquals(View.VISIBLE, focus.getVisibility());
		assertEquals(View.GONE, cancel.getVisibility());
		click(focus);
		assertEquals(1, backend.db.getAsJsonArray("follows").size());
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertTrue(backend.cleartext.toString(), backend.cleartext.stream().noneMatch(r -> r.startsWith("GET /users/guides/")));

		// logged out in another screen, unfollowing asks for a login again
		MyApplication.getInstance().setLogin(null);
		// With the login cleared, cancel opens the login screen instead of calling the server.
		click(cancel);
		assertTrue(next(leader) instanceof LoginActivity);
	}

	@Test
	public void leaderWithoutAvatarShowsHisHead() throws Exception {
		ListView list = routes();
		// The avatar is removed after the route list loaded, so only the leader page sees a user
		// with no avator field; tapping the head still opens ImageViewActivity.
		backend.user("2001").remove("avator"); // 老张 has taken his picture down meanwhile
		click(row(list, 0).findViewById(R.id.line_item_im_head));
		Activity leader = next(main);
		click(row((ListView) leader.findViewById(R.id.leader_detail_listview), 0).findViewById(R.id.leader_detail_leader_iv_head));
		assertTrue(next(leader) instanceof ImageViewActivity);
	}

	/** A logged-in user opens the leader's routes and reviews from his page, and refreshes them. */
	@Test
	public void leaderRoutesOpenAndRefresh() throws Exception {
		loginAs("13800000001", "123456");
		ListView list = routes();
		click(row(list, 0).findViewById(R.id.line_item_im_head));
		Activity leader = next(main);
		ListView page = (ListView) leader.findViewById(R.id.leader_detail_listview);
		// For a logged-in user, row 9 of the page is the routes header and row 10 a similar route;
		// they open the route list and a route detail.
		click(row(page, 9).findViewById(R.id.line_detaile_lv_title_ll));
		Activity routes = next(leader);
		PullToRefreshListView routeList = (PullToRefreshListView) routes.findViewById(R.id.leader_route_pullfresh_listView);
		routeList.getRefreshableView().performItemClick(row(routeList.getRefreshableView(), 0), 0, 0);
		idle();
		// The progress dialog shown for the tap must be closed once the route detail has started.
		assertFalse(DialogUtils.progressDialog.isShowing());
		assertTrue(next(routes) instanceof Line_detail_Activity);
		click(row(page, 4).findViewById(R.id.line_detaile_lv_title_ll));
		PullToRefreshListView reviewList = (PullToRefreshListView) next(leader).findViewById(R.id.review_pullfreshScrollview);
		click(row(page, 10).findViewById(R.id.line_detaile_similar_route_item_ll));
		assertTrue(next(leader) instanceof Line_detail_Activity);
		// Route details go out with the user's token, so none appears unencrypted.
		assertTrue(backend.cleartext.toString(), backend.cleartext.stream().noneMatch(r -> r.startsWith("GET /routes/")));

		// the leader withdraws his routes, his reviews go with them: a refresh finds nothing
		for (JsonElement r : backend.db.getAsJsonArray("routes")) {
			// Every route is marked unaudited and the reviews are emptied. Each pull-down must
			// still finish its refresh when the reload finds nothing.
			r.getAsJsonObject().addProperty("route_audit", "0");
		}
		backend.db.add("reviews", new JsonArray());
		pullDown(routeList);
		assertFalse(routeList.isPullRefreshing());
		pullDown(reviewList);
		assertFalse(reviewList.isPullRefreshing());
	}

	/** The user picks a picture for a row of the form from the gallery or the camera; the crop screen hands it back. */
	private static void pick(Activity form, int rowId, int sourceId) throws Exception {
		// The row's tap shows a chooser dialog, and its source button starts an activity for
		// result. No camera or gallery runs, so the test answers for them.
		click(form.findViewById(rowId));
		click(ShadowDialog.getLatestDialog().findViewById(sourceId));
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		File file;
		if (sourceId == R.id.openCamera) {
			// The camera writes to the file named in EXTRA_OUTPUT and returns no data, so the
			// picture is placed at that path and the result carries null.
			file = new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			photo(file, Color.rgb(60, 120, 200));
			shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, null);
		} else {
			// The gallery answers with the picture's file Uri as the result data.
			file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "trip.jpg");
			photo(file, Color.rgb(220, 140, 40));
			shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		}
		// Either source makes the form start a crop activity for result. Its data Uri names the
		// file to crop, and the answer returns the decoded bitmap under the "data" extra.
		ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped;
		try (FileInputStream in = new FileInputStream(crop.intent.getData().getPath())) {
			cropped = BitmapFactory.decodeStream(in);
		}
		shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		idle();
	}

	/** A small JPEG, as a phone's camera or gallery keeps it. */
	private static void photo(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		// A 64 by 48 bitmap of one colour, stored as JPEG at quality 90; mkdirs creates the folder
		// on first use.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** 我的 → 个人资料 → 申请成为领队: the screen that explains and offers the application. */
	private Activity becomeLeader() {
		// Each call starts a new MainActivity, so a second call gives a fresh chain of screens.
		main = start(MainActivity.class);
		click(main.findViewById(R.id.menu_rl_my));
		click(main.findViewById(R.id.my_mydata_ll));
		Activity self = next(main);
		click(self.findViewById(R.id.my_self_apply));
		return next(self);
	}

	@Test
	public void myPageAppliesToBecomeLeader() throws Exception {
		// External storage reads as mounted for the whole flow, picture picking included.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loginAs("13800000001", "123456");
		Activity why = becomeLeader();
		// With no application yet, only the apply button shows.
		assertEquals(View.GONE, why.findViewById(R.id.leader_why_to_be_look).getVisibility());
		click(why.findViewById(R.id.leader_why_to_be_apply));
		Intent asked = shadowOf(why).getNextStartedActivity();
		assertEquals(Leader_apply_Activity.class.getName(), asked.getComponent().getClassName());
		ActivityController<Leader_apply_Activity> apply = startController(Leader_apply_Activity.class, asked);
		Activity form = apply.get();
		// The form is prefilled with the logged-in mobile.
		assertEquals("13800000001", text(form.findViewById(R.id.leader_apply_tel)));
		((RadioButton) form.findViewById(R.id.leader_apply_radiogButton_2)).setChecked(true);
		((EditText) form.findViewById(R.id.leader_apply_name)).setText("王小明");
		((EditText) form.findViewById(R.id.leader_apply_id_number)).setText("510104199001011234");
		((EditText) form.findViewById(R.id.leader_apply_city)).setText("成都");
		((EditText) form.findViewById(R.id.leader_apply_intro)).setText("爱自驾，熟悉川西。");
		// The head picture comes from the gallery and the ID card from the camera, covering both
		// paths through pick.
		pick(form, R.id.leader_apply_head_rl, R.id.openPhones);
		pick(form, R.id.leader_apply_id_card_iv, R.id.openCamera);
		screenshot(form, "leader/apply");

		click(form.findViewById(R.id.leader_apply_next));
		Activity sent = next(form);
		assertTrue(sent instanceof Leader_apply_approve_success_Activity);
		// users[0] is taken as the applicant 13800000001. Both pictures were uploaded and stored
		// as /img?f=up addresses, and guide_apply.audit 0 marks the application pending.
		JsonObject user = backend.db.getAsJsonArray("users").get(0).getAsJsonObject();
		JsonObject app = user.getAsJsonObject("guide_application");
		assertEquals("a", app.get("role").getAsString());
		assertEquals("王小明", app.get("real_name").getAsString());
		assertEquals("爱自驾，熟悉川西。", app.get("intro").getAsString());
		assertTrue(app.get("avator").getAsString().contains("/img?f=up"));
		assertTrue(app.get("idcard_scan").getAsString().contains("/img?f=up"));
		assertEquals(0, user.getAsJsonObject("guide_apply").get("audit").getAsInt());
		// The success screen shows the regtime the server stored, after 提交时间:.
		assertEquals("提交时间:" + app.get("regtime").getAsString(), text(sent.findViewById(R.id.leader_apply_approve_time)));
		assertTrue(backend.cleartext.toString(), backend.cleartext.stream().noneMatch(r -> r.startsWith("POST /users/guides")));
		// the scan stays with the app, and is gone with the form
		assertFalse(new File(Environment.getExternalStorageDirectory(), "idcard_scan.jpg").exists());
		// The ID scan never lands in external storage, its cache copy goes when the form is
		// destroyed, and no camera picture is left under DCIM.
		apply.destroy();
		assertFalse(new File(form.getCacheDir(), "idcard_scan.jpg").exists());
		assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "image.jpg").exists());

		// a second look: the application is pending
		Activity again = becomeLeader();
		// With an application pending, only the look button shows, and it opens the success
		// screen.
		assertEquals(View.GONE, again.findViewById(R.id.leader_why_to_be_apply).getVisibility());
		click(again.findViewById(R.id.leader_why_to_be_look));
		assertTrue(next(again) instanceof Leader_apply_approve_success_Activity);
	}

	/** (0, pending, is the second look of myPageAppliesToBecomeLeader.) */
	@Test
	public void eachAuditValueLeadsToItsScreen() throws Exception {
		// -1, rejected: the reason, and a new application from there
		loginAs("13800000003", "123456");
		// 13800000003 is seeded with a rejected application. The look button leads to the failure
		// screen with its reason, and resubmit opens a new form.
		Activity why = start(Leader_why_to_be_Activity.class);
		assertEquals(View.GONE, why.findViewById(R.id.leader_why_to_be_apply).getVisibility());
		click(why.findViewById(R.id.leader_why_to_be_look));
		Activity failed = next(why);
		assertEquals("失败原因:身份证照片不清晰", text(failed.findViewById(R.id.leader_apply_approve_failure_cause)));
		click(failed.findViewById(R.id.leader_apply_approve_failure_resubmit));
		assertTrue(next(failed) instanceof Leader_apply_Activity);

		// -2, never applied, and no mobile (a QQ account): the mobile is bound first
		String answer = post("/acl/oauth_login", "type=qq&openid=qq77&nickname=QQ7&avator=&uauth=");
		// A QQ oauth_login creates an account with no mobile and no application, and its login
		// data becomes the app's login directly.
		MyApplication.getInstance().setLogin(GsonUtils.jsonTobean(answer, LoginItem.class).data);
		why = start(Leader_why_to_be_Activity.class);
		click(why.findViewById(R.id.leader_why_to_be_apply));
		Activity tel = next(why);
		// Without a mobile, apply first leads to binding one. The SMS code is read from the
		// backend with AclApi.lastCode, and the confirm dialog's OK finishes the bind.
		assertTrue(tel instanceof Leader_apply_tel_Activity);
		((EditText) tel.findViewById(R.id.bind_tel_number)).setText("13800000077");
		click(tel.findViewById(R.id.bind_tel_send));
		((EditText) tel.findViewById(R.id.bind_tel_sms)).setText(AclApi.lastCode(backend, "13800000077"));
		((EditText) tel.findViewById(R.id.bind_tel_pass)).setText("abc123");
		((EditText) tel.findViewById(R.id.bind_tel_pass2)).setText("abc123");
		click(tel.findViewById(R.id.bind_tel_ok));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base11_ok));
		// The bound mobile is written into the in-memory login, and neither the bind nor the apply
		// check goes unencrypted.
		assertEquals("13800000077", MyApplication.getInstance().getLogin().userinfo.mobile);
		assertTrue(backend.cleartext.toString(), backend.cleartext.stream()
				.noneMatch(r -> r.startsWith("POST /acl/mobile_bind") || r.startsWith("GET /users/guide_apply")));
		why = start(Leader_why_to_be_Activity.class);
		click(why.findViewById(R.id.leader_why_to_be_apply));
		// With a mobile and no application, apply now opens the form directly.
		assertTrue(next(why) instanceof Leader_apply_Activity);
	}

	/** Waits for the app's start to bind this device to the user for push (StrartActivity does it on a thread of its own). */
	private void awaitBound(String uid) throws Exception {
		String udid = MyApplication.getInstance().getMac_address();
		// Polls up to 200 times at 50 ms, about 10 seconds, until the device entry carries the
		// uid. The assertion then fails with the last value, and idle runs any main-looper tasks
		// queued meanwhile.
		for (int i = 0; i < 200 && !uid.equals(backend.devices.get(udid)); i++) {
			Thread.sleep(50);
		}
		assertEquals(uid, backend.devices.get(udid));
		idle();
	}

	/** The chat's messages: the list inside its pull-to-refresh scroll view. */
	private static ListView messages(Activity chat) {
		// Laid out first so the rows exist as children. The list sits somewhere inside the
		// pull-to-refresh scroll view.
		layout(chat);
		return list((ViewGroup) chat.findViewById(R.id.chart_pullRefreshScrollView));
	}

	private static ListView list(ViewGroup group) {
		// Searches depth-first through the children in order; the first ListView found wins, and
		// null comes back if there is none.
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			ListView found = v instanceof ListView ? (ListView) v : v instanceof ViewGroup ? list((ViewGroup) v) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text of a message row: the leader's side or the user's own side, whichever shows. */
	private static String message(ListView list, int position) {
		// Uses the child index as the position, so it holds only for rows laid out from the top of
		// the list.
		View row = list.getChildAt(position);
		View left = row.findViewById(R.id.leader_chart_leader_rl);
		// The leader_rl block is visible for one side's messages. When it is hidden, the tourist
		// bubble holds the text.
		return text(row.findViewById(left.getVisibility() == View.VISIBLE ? R.id.leader_chart_leader_bg : R.id.leader_chart_tourist_bg));
	}

	/** A finger pulls the chat down from its top: older messages. */
	private static void pullDown(Activity chat) {
		// Unlike the list pull-down used in the other classes, this one drags the chat's scroll
		// view itself.
		View v = chat.findViewById(R.id.chart_pullRefreshScrollView);
		layout(chat);
		// Scrolled to its top, the view reads the downward drag as a pull rather than a scroll.
		v.scrollTo(0, 0);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 100 and moves in ten 40-pixel steps, 30 ms apart, to y 500: a
		// 400-pixel pull released at 330 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 100, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 240, 100 + 40 * i, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, 240, 500, 0));
		// A second of idle lets the load of older messages and the header's return run.
		idleFor(1000);
		// the screen draws its header sliding back up
		chat.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	private static void send(Activity chat, String text) {
		EditText edit = (EditText) chat.findViewById(R.id.leader_chart_et);
		edit.setText(text);
		// 4 is EditorInfo.IME_ACTION_SEND.
		edit.onEditorAction(4);
		idle();
	}

	/** Another user's device sends a chat message through the chat server. */
	private void write(String from, String to, String text, String lineId) throws Exception {
		// from goes in user_id and to goes in sender_id. line_id picks the conversation: the
		// leader-page chat takes 0, and route 301's chat takes only 301.
		post("/app_push/app/chat", "user_id=" + from + "&sender_id=" + to + "&message=" + URLEncoder.encode(text, "UTF-8")
				+ "&line_id=" + lineId);
		idle();
	}

	@Test
	public void leaderPageOpensChat() throws Exception {
		loginAs("13800000001", "123456");
		start(StrartActivity.class);
		// The leader's reply arrives by push, which reaches this device only after the start has
		// bound it to 1001.
		awaitBound("1001");
		ListView list = routes();
		click(row(list, 0).findViewById(R.id.line_item_im_head));
		Activity leader = next(main);
		click(leader.findViewById(R.id.leader_detail_contact_leader));
		Activity chat = next(leader);
		assertTrue(chat instanceof Leader_chart_Activity);
		assertEquals("老张", text(chat.findViewById(R.id.top_title)));
		// A new chat has no rows.
		assertEquals(0, messages(chat).getCount());
		pullDown(chat); // nothing older to load

		send(chat, "你好，老张");
		assertEquals(1, messages(chat).getCount());
		// The sent message is stored as a chats row from 1001 to 2001.
		JsonObject sent = backend.db.getAsJsonArray("chats").get(0).getAsJsonObject();
		assertEquals("1001", sent.get("from_uid").getAsString());
		assertEquals("2001", sent.get("to_uid").getAsString());
		assertEquals("你好，老张", sent.get("message").getAsString());

		// 老张 answers from another device, and the push adds his reply as the second row, on the
		// leader's side.
		write("2001", "1001", "欢迎同行", "0");
		ListView rows = messages(chat);
		assertEquals(2, rows.getCount());
		assertEquals("你好，老张", message(rows, 0));
		assertEquals("欢迎同行", message(rows, 1));
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.leader_chart_leader_rl).getVisibility());
		screenshot(chat, "leader/chat");
		// Chat history requests carry the user's token, so none appears unencrypted.
		assertTrue(backend.cleartext.toString(), backend.cleartext.stream().noneMatch(r -> r.startsWith("GET /uchats/")));
	}

	/** The chat takes a message broadcast from the app itself, not from another app, and only while it is open. */
	@Test
	public void chatHearsOnlyTheAppWhileOpen() throws Exception {
		loginAs("13800000001", "123456");
		// The chat is opened directly with the extras it reads: the name, the leader's id, an
		// empty avatar and come_in_type 0.
		ActivityController<Leader_chart_Activity> open = startController(Leader_chart_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Leader_chart_Activity.class).putExtra("name", "老张")
						.putExtra("id", "2001").putExtra("sender_avator", "").putExtra("come_in_type", "0"));
		Activity chat = open.get();
		ChatMessage m = new ChatMessage();
		m.sender_id = "2001";
		m.message = "欢迎同行";
		m.chat_date = "2026-06-01 10:00:00";
		Intent news = new Intent("com.garranix.RefreshMessageBroadcastReceiver").putExtra("chatMessage", m);
		// another installed app sends the same action
		anotherApp().sendBroadcast(news);
		idle();
		// The intent sent from another app is ignored; the same intent from the app's own context
		// adds one row.
		assertEquals(0, messages(chat).getCount());
		RuntimeEnvironment.getApplication().sendBroadcast(news);
		idle();
		assertEquals(1, messages(chat).getCount());

		// closed, the chat no longer listens
		open.destroy();
		// The destroyed chat's view keeps its one row, and the count staying at 1 shows its
		// receiver is gone.
		RuntimeEnvironment.getApplication().sendBroadcast(news);
		idle();
		assertEquals(1, messages(chat).getCount());
	}

	@Test
	public void pushForAnotherConversationStaysOut() throws Exception {
		// 1001 and 老张 wrote twelve messages about route 301, over two minutes
		JsonArray chats = backend.db.getAsJsonArray("chats");
		// Dividing by 60000 and multiplying back rounds down to a whole minute, so adding i
		// thousand milliseconds stays inside that minute for small i.
		long minute = 1780000020000L / 60000 * 60000;
		for (int i = 1; i <= 12; i++) {
			// Every third message, m3, m6, m9 and m12, comes from 2001; the rest come from 1001.
			String from = i % 3 == 0 ? "2001" : "1001";
			// Sendtimes put m1 to m6 at seconds 1 to 6 of the first minute and m7 to m12 at
			// seconds 67 to 72, in the next minute.
			chats.add(Backend.obj("id", "970" + i, "from_uid", from, "to_uid", i % 3 == 0 ? "1001" : "2001", "message", "m" + i,
					"sendtime", String.valueOf(minute + (i < 7 ? i : 60 + i) * 1000), "line_id", "301"));
		}
		// 13900000001 is user 2001, as awaitBound checks; this user reads the letters about route
		// 301.
		loginAs("13900000001", "123456");
		start(StrartActivity.class);
		awaitBound("2001");
		Activity letters = start(MyLine_Look_Letter_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyLine_Look_Letter_Activity.class).putExtra("rid", "301"));
		ListView writers = ((PullToRefreshListView) letters.findViewById(R.id.my_line_look_letter_pullfresh_listView)).getRefreshableView();
		// The first writer row opens the chat with 1001.
		writers.performItemClick(row(writers, 0), 0, 0);
		Activity chat = next(letters);
		ListView rows = messages(chat);
		// The chat opens with the ten newest of the twelve, m3 to m12.
		assertEquals(10, rows.getCount());
		assertEquals("m3", message(rows, 0));

		pullDown(chat);
		// The pull asks for ten messages older than lstime, the sendtime of m3 (the oldest shown),
		// which is minute plus 3000.
		assertTrue(backend.requests.toString().contains("&lstime=" + (minute + 3000) + "&limit=10"));
		rows = messages(chat);
		// m1 and m2 are added above, giving 12 rows.
		assertEquals(12, rows.getCount());
		assertEquals("m1", message(rows, 0));
		// m1 at row 0 opens the first minute and m7 at row 6 opens the second.
		for (int i = 0; i < 12; i++) {
			// a time heads the first message of each minute only
			assertEquals("row " + i, i == 0 || i == 6, text(rows.getChildAt(i).findViewById(R.id.leader_chart_time)).length() > 0);
		}

		// A message from 1003 belongs to another conversation: the chat keeps 12 rows, and 1003 is
		// noted in the application's message_list.
		write("1003", "2001", "另一段对话", "0");
		assertEquals(12, messages(chat).getCount());
		assertTrue(MyApplication.getInstance().message_list.contains("1003"));
		// From 1001 on route 301, the message belongs here and is added at the bottom as row 12.
		write("1001", "2001", "m13", "301");
		rows = messages(chat);
		assertEquals(13, rows.getCount());
		assertEquals("m13", message(rows, 12));

		// the server keeps no older messages: the pull gets an empty list
		backend.db.add("chats", new JsonArray());
		// With chats emptied, the pull finds nothing older and the rows stay at 13.
		pullDown(chat);
		assertEquals(13, messages(chat).getCount());
	}
}
