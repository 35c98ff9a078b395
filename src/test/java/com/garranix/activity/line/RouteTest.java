/*
 * Robolectric tests that drive the route screens through their real views against the inherited
 * test backend, whose JSON store (`backend.db`) and request logs (`backend.requests`,
 * `backend.cleartext`) the assertions read. Small helpers chain the screens: `routes` opens the
 * list from the main menu, `firstRoute` taps into a detail, `book` fills the booking screen,
 * `pick` and `travellers` choose travellers, and `pay` completes a charge. `back` and `next` move
 * control between parent and child activities, because results are delivered by hand rather than
 * by a running system. `tokenOf` and `post` act as other accounts directly against the backend,
 * setting up server state without touching the app's own login.
 */
package com.garranix.activity.line;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garranix.AppTestBase;
import com.garranix.R;
import com.garranix.activity.activity.MainActivity;
import com.garranix.activity.leader.Leader_Route_Activity;
import com.garranix.activity.login.LoginActivity;
import com.garranix.backend.Backend;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.domain.LineItem;
import com.garranix.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The route jobs from MainActivity's menu row menu_rl_leader: list, detail, reviews, leader's routes, booking, paying. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteTest extends AppTestBase {

	/**
	 * Set by `routes`, so every helper or test that looks up the route list on it must run after
	 * `routes` (directly or through `firstRoute` or `book`).
	 */
	private MainActivity main;

	/**
	 * Starts a fresh main activity on each call and switches to the route tab, replacing `main`.
	 */
	private PullToRefreshListView routes() {
		main = start(MainActivity.class);
		click(main.findViewById(R.id.menu_rl_leader));
		return (PullToRefreshListView) main.findViewById(R.id.line_pullfresh_listView);
	}

	/**
	 * Counts data rows only: the load-more footer is part of `getCount`, so a first page of 10
	 * routes plus one footer gives 10.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}

	/** Taps a row of a list laid out in its window. */
	private static void tap(ListView lv, int position) {
		// Children exist only after layout, so the window is laid out before `getChildAt` is used.
		// The child index is the adapter position minus the first visible position; for example,
		// position 1 with nothing scrolled is child 1. The position is also passed as the row id.
		layout((Activity) lv.getContext());
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
		// Runs the work posted by the item click, such as the detail request, before the caller
		// inspects the result.
		idle();
	}

	/** The first route of the list (成都-拉萨, 301), opened from the menu's route list. */
	private Line_detail_Activity firstRoute() {
		// Position 0 of the first page; the click requests the route and starts the detail, which
		// `next` returns.
		tap(routes().getRefreshableView(), 0);
		return (Line_detail_Activity) next(main);
	}

	/** The row of a detail list (route or leader) whose section title starts with the text. */
	private static View titled(ListView lv, String text) {
		// Builds each row fresh from the adapter, with a null convert view, so sections scrolled
		// off screen are found too. Rows without a section title are skipped.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView title = (TextView) row.findViewById(R.id.line_detaile_lv_title_tv);
			if (title != null && title.getText().toString().startsWith(text)) {
				return row;
			}
		}
		// Fails the test with the missing section's text rather than returning null.
		throw new AssertionError("no section " + text);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Hands the result of a finished activity back to the one that started it. */
	private static void back(Activity child, Activity parent) {
		// The child must have called `finish` itself; otherwise there is no result to hand back
		// and the check fails with the child's class name.
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		// The child's own intent serves as the request, so the parent's result handler sees the
		// same request it started.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** The token fields of another device's login. */
	private String tokenOf(String mobile) throws Exception {
		// Logs the other account in with the SHA-1 of its password. The returned token query
		// fragment lets the test call the backend as that user while the app stays logged in as
		// someone else, or not at all.
		String answer = post("/acl", "account=" + mobile + "&password=" + CommonUtil.SHA1("123456"));
		JsonObject t = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("access_token");
		return "token_id=" + t.get("token_id").getAsString() + "&token=" + t.get("token").getAsString();
	}

	/** The booking screen of route 301 with its first date picked and each package (in its row order) counted up as given. */
	private Line_detail_order_Activity book(int... packages) {
		// Needs a logged-in app for the booking screen to open; every caller logs in first.
		Line_detail_Activity detail = firstRoute();
		click(detail.findViewById(R.id.line_detaile_bottom_apply));
		Line_detail_order_Activity order = (Line_detail_order_Activity) next(detail);
		ViewGroup dates = (ViewGroup) order.findViewById(R.id.line_detaile_order_group);
		// Picks the first departure date; without a date the submit button only shows a toast.
		click(dates.getChildAt(0).findViewById(R.id.label));
		// Lays out the screen so the price rows exist as children before their plus buttons are
		// clicked.
		layout(order);
		ListView prices = (ListView) order.findViewById(R.id.price_lv);
		// `packages[row]` is the number of plus taps on price row `row`. For example, `book(0, 2)`
		// leaves row 0 at zero and taps row 1 twice.
		for (int row = 0; row < packages.length; row++) {
			for (int i = 0; i < packages[row]; i++) {
				click(prices.getChildAt(row).findViewById(R.id.number_plus));
			}
		}
		return order;
	}

	/** Picks the travellers at the given rows of the frequent travellers' list and confirms. */
	private static void pick(Line_detail_order_Activity order, Line_detail_order_commonly_used_passenger_Activity picker,
			int... rows) {
		// Rows are child indices, which equal list positions only because the picker opens
		// scrolled to the top.
		ListView lv = ((PullToRefreshListView) picker.findViewById(R.id.my_passenger_ll_pulltorefreshScrollview)).getRefreshableView();
		layout(picker);
		for (int row : rows) {
			click(lv.getChildAt(row).findViewById(R.id.line_detail_order_passenger_check));
		}
		click(picker.findViewById(R.id.line_detail_order_passenger_ok));
		// Confirming finishes the picker; its chosen travellers reach the booking screen only
		// through this hand-delivered result.
		back(picker, order);
	}

	private static Line_detail_order_commonly_used_passenger_Activity travellers(Activity order) {
		click(order.findViewById(R.id.line_detail_order_add_passenger));
		return (Line_detail_order_commonly_used_passenger_Activity) next(order);
	}

	/** Chooses a pay channel and pays; the Ping++ page answers. */
	private static void pay(Line_detail_order_pay_Activity pay, int channel) {
		// `channel` is the id of a pay channel's row on the pay screen.
		click(pay.findViewById(channel));
		click(pay.findViewById(R.id.line_detail_order_pay_for_ok));
		// `next(pay)` is the payment page started for the charge; its result decides success or
		// failure on the pay screen.
		back(next(pay), pay);
	}

	private JsonObject lastOrder() {
		// Assumes the order under test is the last one appended to the backend's orders array.
		return backend.db.getAsJsonArray("orders").get(backend.db.getAsJsonArray("orders").size() - 1).getAsJsonObject();
	}

	@Test
	public void routeListShowsCityRedDotSearchAndOpensARoute() throws Exception {
		// The city is read from this system property, and is cleared in `finally` so later tests
		// see no city and show the location failure text.
		System.setProperty("garranix.city", "成都市");
		try {
			PullToRefreshListView list = routes();
			ListView lv = list.getRefreshableView();
			// The first page holds 10 routes, and row 0 is route 301.
			assertEquals(10, rows(lv));
			assertEquals("成都-拉萨3日自驾", ((LineItem.Line) lv.getItemAtPosition(0)).route_title);
			assertEquals("成都", text(main, R.id.line_top_ll_city_current));
			screenshot(main, "route/list");
		} finally {
			System.clearProperty("garranix.city");
		}
		View dot = main.findViewById(R.id.circle_line);
		assertEquals(View.GONE, dot.getVisibility());
		// This broadcast action turns on the red dot over the route tab.
		main.sendBroadcast(new Intent("com.garranix.Circle_Visible_Line_BraoadReceiver"));
		idle();
		assertEquals(View.VISIBLE, dot.getVisibility());

		click(main.findViewById(R.id.line_top_ll_search));
		Dialog search = ShadowDialog.getLatestDialog();
		assertTrue(search.isShowing());
		assertNotNull(search.findViewById(R.id.line_search_etSearch));
		search.dismiss();

		// Position 1 is route 302; the tap fetches it and hands the raw answer to the detail under
		// the `result` extra.
		tap(((PullToRefreshListView) main.findViewById(R.id.line_pullfresh_listView)).getRefreshableView(), 1);
		assertTrue(backend.requests.contains("GET /routes/302"));
		Line_detail_Activity detail = (Line_detail_Activity) next(main);
		assertTrue(detail.getIntent().getStringExtra("result").contains("成都-稻城4日自驾"));
	}

	@Test
	public void routeDetailShowsTheRouteFollowsAndShares() throws Exception {
		loginAs("13800000001", "123456");
		Line_detail_Activity detail = firstRoute();
		// The leader's avatar on the list row opens the guide, and the request carries the token
		// because the test is logged in.
		click(((PullToRefreshListView) main.findViewById(R.id.line_pullfresh_listView)).getRefreshableView().getChildAt(0)
				.findViewById(R.id.line_item_im_head));
		assertTrue(backend.requests.toString(), backend.requests.stream().anyMatch(r -> r.startsWith("GET /users/guides/2001?token_id=")));
		ListView lv = (ListView) detail.findViewById(R.id.line_detaile_lv);
		// Position 4 of the detail list is the basic-info block; position 1 is the leader
		// overview, position 10 is a day of the itinerary, and the last row is a similar route.
		View base = lv.getAdapter().getView(4, null, lv);
		assertEquals("川藏自驾", text(base, R.id.line_detaile_base_Info_line_theme));
		assertEquals("成都 成都市天府广场", text(base, R.id.line_detaile_base_Info_start_city));
		assertEquals(3, ((ViewGroup) base.findViewById(R.id.line_detaile_base_Info_line_label)).getChildCount());
		assertEquals(3, ((ViewGroup) base.findViewById(R.id.line_detaile_base_Info_group)).getChildCount());
		assertEquals(2, ((ViewGroup) base.findViewById(R.id.line_detaile_base_Info_price)).getChildCount());
		assertEquals("老张", text(lv.getAdapter().getView(1, null, lv), R.id.line_detaile_overview_name));
		assertEquals("第1天", text(lv.getAdapter().getView(10, null, lv), R.id.line_detaile_wonderful_image_tv_tv));
		// The seeded data has two reviews for route 301, so the section title counts 2.
		titled(lv, "报名游客对该路线的评价(2)");
		View similar = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertFalse(text(similar, R.id.line_detaile_similar_route_item_title).isEmpty());

		View notes = titled(lv, "报名须知");
		click(notes.findViewById(R.id.line_detaile_lv_title_ll));
		Activity notice = next(detail);
		assertEquals("身份证、驾驶证、防晒霜、常用药品", text(notice, R.id.line_detail_note_application_byo));
		assertEquals("无特殊说明", text(notice, R.id.line_detail_note_application_notice));
		// the list recycles the notes' title row as 基本信息: no arrow, and a tap opens nothing
		lv.getAdapter().getView(3, notes, lv);
		assertEquals("基本信息", text(notes, R.id.line_detaile_lv_title_tv));
		assertEquals(View.GONE, notes.findViewById(R.id.line_detaile_lv_title_go).getVisibility());
		// `performClick` returns false when no listener is attached, which shows the recycled
		// title no longer opens the notes.
		assertFalse(notes.findViewById(R.id.line_detaile_lv_title_ll).performClick());

		View collect = detail.findViewById(R.id.line_detaile_cover_collect);
		View uncollect = detail.findViewById(R.id.line_detaile_cover_un_collect);
		// Following swaps the cover's follow button for the unfollow one and stores a route follow
		// for 301; unfollowing removes it, leaving the store empty.
		click(collect);
		assertEquals(View.VISIBLE, uncollect.getVisibility());
		assertTrue(backend.db.getAsJsonArray("follows").toString().contains("\"related_type\":\"route\",\"related_id\":\"301\""));
		screenshot(detail, "route/detail");
		click(uncollect);
		assertEquals(View.VISIBLE, collect.getVisibility());
		assertEquals(0, backend.db.getAsJsonArray("follows").size());

		// The cover row is read as a laid-out child here, not built by the adapter, so its click
		// handler belongs to the live list.
		layout(detail);
		click(lv.getChildAt(0).findViewById(R.id.line_detaile_cover_mv));
		assertTrue(backend.requests.toString(), backend.requests.stream().anyMatch(r -> r.startsWith("GET /clips/701?")));
		// None of the route, clip or guide requests may appear in the backend's cleartext log.
		assertTrue(backend.cleartext.toString(), backend.cleartext.stream().noneMatch(r -> r.startsWith("GET /routes/301?")
				|| r.startsWith("GET /clips/701?") || r.startsWith("GET /users/guides/2001?")));
		Activity video = next(detail);
		// The video screen receives the cover image as a non-empty byte array.
		assertTrue(video.getIntent().getByteArrayExtra("bitmap").length > 0);

		click(detail.findViewById(R.id.line_detaile_rl_top_share));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void routeReviewsPageToTheirEnd() throws Exception {
		// Adds 11 reviews for route 301 to the two seeded ones, 13 in all. Each has an empty
		// second content field and numbered text in the first.
		for (int i = 1; i <= 11; i++) {
			backend.db.getAsJsonArray("reviews").add(JsonParser.parseString("{\"review_id\":\"6" + i + "\",\"rid\":\"301\",\"uid\":\"1001\","
					+ "\"pubtime\":\"2026-04-01 12:00:00\",\"review_rate1\":\"4\",\"review_content1\":\"第" + i + "条\","
					+ "\"review_rate2\":\"4\",\"review_content2\":\"\"}"));
		}
		Line_detail_Activity detail = firstRoute();
		ListView lv = (ListView) detail.findViewById(R.id.line_detaile_lv);
		// The detail's section title counts only its first page, 10 of the 13 reviews.
		click(titled(lv, "报名游客对该路线的评价(10)").findViewById(R.id.line_detaile_lv_title_ll));
		Activity reviews = next(detail);
		assertEquals("游客对该路线的评价(13)", text(reviews, R.id.top_title));
		ListView list = (ListView) ((ViewGroup) reviews.findViewById(R.id.content_layout)).getChildAt(0);
		// A page holds 10 reviews, and the latest added one comes first.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("第11条", text(list.getAdapter().getView(0, null, list), R.id.line_detaile_tourists_evaluation_content2));

		View more = reviews.findViewById(R.id.pull_refresh_load_more);
		// the network fails, then three reviews are gone for a while: each time the next tap loads page 2 again
		String url = backend.url();
		// Points the app at a closed port so the load-more request fails.
		System.setProperty(Backend.BACKEND_PROPERTY, "http://127.0.0.1:1");
		click(more);
		assertEquals("网络不给力呀！", ShadowToast.getTextOfLatestToast());
		System.setProperty(Backend.BACKEND_PROPERTY, url);
		JsonArray all = backend.db.getAsJsonArray("reviews");
		JsonArray gone = new JsonArray();
		for (int i = 0; i < 3; i++) {
			// Takes the last three reviews out of the store, so page 2 comes back empty and the
			// list stays at 10.
			gone.add(all.remove(all.size() - 1));
		}
		click(more);
		assertEquals(10, list.getAdapter().getCount());
		// Putting them back lets the next tap load page 2 with 3 reviews, for 13 in all.
		all.addAll(gone);
		click(more);
		assertEquals(13, list.getAdapter().getCount());
		backend.requests.clear();
		// With all 13 loaded the list knows it is at its end, so a further tap sends no request.
		click(more);
		assertTrue(backend.requests.toString(), backend.requests.isEmpty());
	}

	@Test
	public void leaderRoutesOpenARoute() throws Exception {
		Line_detail_Activity detail = firstRoute();
		ListView lv = (ListView) detail.findViewById(R.id.line_detaile_lv);
		// The leader's avatar in the overview row opens the leader's detail.
		click(lv.getAdapter().getView(1, null, lv).findViewById(R.id.line_detaile_overview_iv));
		Activity leader = next(detail);
		ListView leaderList = (ListView) leader.findViewById(R.id.leader_detail_listview);
		// the leader's reviews share the route reviews' layout (GAPS §4.12)
		click(titled(leaderList, "游客评价(3)").findViewById(R.id.line_detaile_lv_title_ll));
		Activity reviews = next(leader);
		// The leader has 3 reviews, the same count as the section title.
		assertEquals(3, rows(((PullToRefreshListView) reviews.findViewById(R.id.review_pullfreshScrollview)).getRefreshableView()));
		click(titled(leaderList, "领队路线(4)").findViewById(R.id.line_detaile_lv_title_ll));
		Leader_Route_Activity routes = (Leader_Route_Activity) next(leader);
		ListView list = ((PullToRefreshListView) routes.findViewById(R.id.leader_route_pullfresh_listView)).getRefreshableView();
		assertEquals(4, rows(list));
		// Row 1 of the leader's 4 routes is route 302, which the tap then fetches and opens.
		assertEquals("成都-稻城4日自驾", text(list.getAdapter().getView(1, null, list), R.id.line_detaile_similar_route_item_title));
		tap(list, 1);
		assertTrue(backend.requests.contains("GET /routes/302"));
		assertTrue(next(routes) instanceof Line_detail_Activity);
	}

	@Test
	public void bookingAFamilyPackageTwiceListsEachTravellerOnce() throws Exception {
		String me = tokenOf("13800000001");
		// Adds a traveller for the same account through the backend, so the picker lists it
		// alongside the seeded ones.
		post("/users/apls", me + "&name=" + URLEncoder.encode("王小妹", "UTF-8") + "&id_type=IDC&id_no=510104201803030022&mob=13800000001");
		loginAs("13800000001", "123456");
		Line_detail_order_Activity order = book(0, 2);
		// Two taps on row 1 give 6016.0, so that package costs 3008.0 a booking.
		assertEquals("6016.0", text(order, R.id.line_detail_order_bottom_number_total_prices));

		Line_detail_order_commonly_used_passenger_Activity picker = travellers(order);
		// Adds a second traveller through the app's edit screen; the server answers with a dialog
		// that must be confirmed before the edit screen finishes.
		click(picker.findViewById(R.id.top_add));
		Activity edit = next(picker);
		((EditText) edit.findViewById(R.id.line_detail_order_passenger_edit_name)).setText("李四");
		((EditText) edit.findViewById(R.id.line_detail_order_passenger_edit_id_number)).setText("110101199001011234");
		((EditText) edit.findViewById(R.id.line_detail_order_passenger_edit_tel_number)).setText("13800000009");
		click(edit.findViewById(R.id.top_save));
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("游客创建成功.", text(done.getWindow().getDecorView(), R.id.dialog_base11_content));
		click(done.findViewById(R.id.dialog_base11_ok));
		back(edit, picker);
		// Four travellers are needed for two bookings of row 1. Picking rows 0 to 3 must list each
		// of them once on the booking screen.
		pick(order, picker, 0, 1, 2, 3);
		assertEquals(4, ((ListView) order.findViewById(R.id.line_detail_order_listview)).getAdapter().getCount());
		screenshot(order, "route/booking");

		click(order.findViewById(R.id.line_detail_order_bottom_contract_note));
		WebView contract = (WebView) next(order).findViewById(R.id.line_detail_order_bottom_contract_note_webView);
		assertTrue(shadowOf(contract).getLastLoadedUrl().contains("contract"));

		// Submitting creates the order and opens the pay screen with the order number as its
		// `data` extra.
		click(order.findViewById(R.id.line_detail_order_bottom_submit));
		Line_detail_order_pay_Activity pay = (Line_detail_order_pay_Activity) next(order);
		JsonObject saved = lastOrder();
		assertEquals(4, saved.getAsJsonArray("snap_apls").size());
		// The server stores the amount with two decimals, while the screen shows one.
		assertEquals("6016.00", saved.get("total_amount").getAsString());
		assertEquals(saved.get("order_no").getAsString(), pay.getIntent().getStringExtra("data"));
		assertEquals("4人", text(pay, R.id.line_detail_order_pay_number));
		// The typed ID number must never be written to the log.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("110101199001011234")));
	}

	@Test
	public void bookingSeveralPackagesPutsEachTravellerInAPlaceOfItsPackage() throws Exception {
		// Adds an adult-only package at 1500.0 and a child-only package at 1200.0 to route 301
		// before the detail loads.
		JsonArray prices = backend.find("routes", "rid", "301").getAsJsonArray("custom_price");
		prices.add(JsonParser.parseString("{\"price_id\":\"3013\",\"price_title\":\"老人价\",\"price_value\":1500.0,"
				+ "\"adult_total\":1,\"child_total\":0,\"number\":0}"));
		prices.add(JsonParser.parseString("{\"price_id\":\"3014\",\"price_title\":\"儿童价\",\"price_value\":1200.0,"
				+ "\"adult_total\":0,\"child_total\":1,\"number\":0}"));
		String me = tokenOf("13800000001");
		post("/users/apls", me + "&name=" + URLEncoder.encode("王奶奶", "UTF-8") + "&id_type=IDC&id_no=510104195001011226&mob=13800000001");
		post("/users/apls", me + "&name=" + URLEncoder.encode("王小妹", "UTF-8") + "&id_type=IDC&id_no=510104201803030022&mob=13800000001");
		loginAs("13800000001", "123456");
		// One each of rows 1, 2 and 3 gives 3008.0 + 1500.0 + 1200.0 = 5708.0.
		Line_detail_order_Activity order = book(0, 1, 1, 1);
		assertEquals("5708.0", text(order, R.id.line_detail_order_bottom_number_total_prices));

		// the list recycles a checked traveller's row: it shows each traveller's own check, and a tap on him unchecks him
		Line_detail_order_commonly_used_passenger_Activity picker = travellers(order);
		ListView lv = ((PullToRefreshListView) picker.findViewById(R.id.my_passenger_ll_pulltorefreshScrollview)).getRefreshableView();
		layout(picker);
		View row = lv.getChildAt(0);
		ImageView check = (ImageView) row.findViewById(R.id.line_detail_order_passenger_check);
		click(check);
		// Rebinding the checked row as position 1 must show an unchecked box; rebinding it back as
		// position 0 must show the check again.
		lv.getAdapter().getView(1, row, lv);
		assertEquals(R.drawable.uncheck, shadowOf(check.getDrawable()).getCreatedFromResId());
		lv.getAdapter().getView(0, row, lv);
		assertEquals(R.drawable.check, shadowOf(check.getDrawable()).getCreatedFromResId());
		// The second tap unchecks the traveller, so the prompt again asks for everyone. Two adults
		// and two children match row 1 covering one of each plus the added adult-only and
		// child-only packages.
		click(check);
		assertEquals("请添加 2 名成人 2 名儿童", text(picker, R.id.line_detail_order_passenger_no));
		pick(order, picker, 0, 1, 2, 3);

		click(order.findViewById(R.id.line_detail_order_bottom_submit));
		assertEquals("5708.00", lastOrder().get("total_amount").getAsString());
	}

	@Test
	public void payingGoesThroughPingppAndClosesTheOrder() throws Exception {
		loginAs("13800000001", "123456");
		Line_detail_order_Activity order = book(1, 0);
		pick(order, travellers(order), 0);
		click(order.findViewById(R.id.line_detail_order_bottom_submit));
		Line_detail_order_pay_Activity pay = (Line_detail_order_pay_Activity) next(order);
		// One booking of row 0 costs 1880.0.
		assertEquals("1880.0", text(pay, R.id.line_detail_order_pay_price));
		screenshot(pay, "route/pay");

		// Without `payNextCharge` the charge fails: the pay screen stays open with a failure
		// alert, and the order stays unpaid at "0".
		pay(pay, R.id.line_detail_order_pay_for_wechatpay_ll);
		assertTrue(backend.requests.contains("POST /pingpp/theme_pay"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("支付失败"));
		assertFalse(pay.isFinishing());
		assertEquals("0", lastOrder().get("pay_status").getAsString());

		// Makes the next charge succeed, after which the order is marked paid with the WeChat
		// channel.
		WXPayEntryActivity.payNextCharge();
		pay(pay, R.id.line_detail_order_pay_for_wechatpay_ll);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", lastOrder().get("pay_status").getAsString());
		assertEquals("wx", lastOrder().get("payment").getAsString());
		assertTrue(backend.cleartext.toString(), backend.cleartext.stream().noneMatch(r -> r.startsWith("GET /users/apls?")
				|| r.equals("POST /pay_callback")));
		// Result code 2 is what the booking screen receives. Handing it back makes the booking
		// screen finish too.
		assertEquals(2, shadowOf(pay).getResultCode());
		back(pay, order);
		assertTrue(order.isFinishing());
	}

	@Test
	public void routeListStopsAtItsEnd() throws Exception {
		PullToRefreshListView list = routes();
		// No city property is set here, so the location shows the failure text.
		assertEquals("定位失败", text(main, R.id.line_top_ll_city_current));
		scrollToEnd(list);
		// Scrolling to the end loads page 2, which brings the list from 10 rows to 12 and marks
		// the list as having no more data.
		assertEquals(12, rows(list.getRefreshableView()));
		assertTrue(backend.requests.contains("GET /routes?page=2"));
		assertFalse(list.hasMoreData());

		backend.requests.clear();
		scrollToEnd(list);
		// Once at its end, another scroll requests no further page.
		assertTrue(backend.requests.toString(), backend.requests.stream().noneMatch(r -> r.startsWith("GET /routes?")));
	}

	@Test
	public void followAsksForLoginFirstAndRefreshesAfterIt() throws Exception {
		// The account already follows route 301 on the server, but the app is logged out, so the
		// detail shows the follow button.
		post("/platform/follows", tokenOf("13800000001") + "&related_type=route&related_id=301");
		Line_detail_Activity detail = firstRoute();
		View collect = detail.findViewById(R.id.line_detaile_cover_collect);
		View uncollect = detail.findViewById(R.id.line_detaile_cover_un_collect);
		assertEquals(View.VISIBLE, collect.getVisibility());

		backend.requests.clear();
		// Following while logged out opens the login screen instead of posting a follow.
		click(collect);
		Activity login = next(detail);
		assertTrue(login instanceof LoginActivity);
		assertFalse(backend.requests.contains("POST /platform/follows"));
		((EditText) login.findViewById(R.id.login_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		click(login.findViewById(R.id.login_login));
		// Logging in makes the detail fetch route 301 again with the token. It then finds the
		// existing follow and shows the unfollow button.
		assertTrue(backend.requests.toString(), backend.requests.stream().anyMatch(r -> r.startsWith("GET /routes/301?token_id=")));
		assertEquals(View.GONE, collect.getVisibility());
		assertEquals(View.VISIBLE, uncollect.getVisibility());

		// the leader withdraws the route; the next login's refresh finds it gone (GAPS §4.3)
		post("/routes/route_offline", tokenOf("13900000001") + "&rid=301");
		detail.sendBroadcast(new Intent("com.garranix.LineDetailCollectReceiver"));
		idle();
		assertEquals("数据为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, uncollect.getVisibility());
		// opened again from the list: gone, and the loading dialog closes
		ShadowToast.reset();
		tap(((PullToRefreshListView) main.findViewById(R.id.line_pullfresh_listView)).getRefreshableView(), 0);
		assertEquals("数据为空", ShadowToast.getTextOfLatestToast());
		assertFalse(DialogUtils.progressDialog.isShowing());
	}

	@Test
	public void bookingScreenAsksForADateAndATraveller() throws Exception {
		loginAs("13800000001", "123456");
		Line_detail_Activity detail = firstRoute();
		click(detail.findViewById(R.id.line_detaile_bottom_apply));
		Activity order = next(detail);
		// Submitting before a date is picked shows the date prompt. After a date is picked but no
		// traveller is chosen, it shows the traveller prompt, and no order is ever posted.
		click(order.findViewById(R.id.line_detail_order_bottom_submit));
		assertEquals("请选择一个团期。", ShadowToast.getTextOfLatestToast());
		ViewGroup dates = (ViewGroup) order.findViewById(R.id.line_detaile_order_group);
		click(dates.getChildAt(0).findViewById(R.id.label));
		click(order.findViewById(R.id.line_detail_order_bottom_submit));
		assertEquals("请至少选择一位游客信息", ShadowToast.getTextOfLatestToast());
		assertFalse(backend.requests.contains("POST /orders"));
	}

	@Test
	public void serverErrorIsShownWhenItRefusesATraveller() throws Exception {
		loginAs("13800000001", "123456");
		Line_detail_order_commonly_used_passenger_Activity picker = travellers(book(0, 1));
		ListView lv = ((PullToRefreshListView) picker.findViewById(R.id.my_passenger_ll_pulltorefreshScrollview)).getRefreshableView();
		// Tapping row 1 opens the existing traveller for editing rather than checking it.
		tap(lv, 1);
		Activity edit = next(picker);
		assertEquals("王小宝", text(edit, R.id.line_detail_order_passenger_edit_name));
		((EditText) edit.findViewById(R.id.line_detail_order_passenger_edit_id_number)).setText("5101042015");
		click(edit.findViewById(R.id.top_save));
		assertTrue(backend.requests.contains("PUT /users/apls?page="));
		Dialog refused = ShadowDialog.getLatestDialog();
		// The dialog shows the server's own message, and confirming it leaves the edit screen
		// open.
		assertEquals("请填写正确的身份证号码", text(refused.getWindow().getDecorView(), R.id.dialog_base11_content));
		click(refused.findViewById(R.id.dialog_base11_ok));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void serverRefusesToMarkAnotherUsersOrderPaid() throws Exception {
		String other = tokenOf("13800000003");
		// Another account creates an unpaid order for route 301 directly on the server, with one
		// traveller in package 3011.
		JsonObject made = JsonParser.parseString(post("/orders", other + "&route_id=301&group_id=30101&order_seats=0&order_note=&apply_list="
				+ URLEncoder.encode("[[{\"price_id\":\"3011\",\"guest_name\":\"赵一\",\"guest_tel\":\"13800000003\","
						+ "\"id_no\":\"110101199001011234\",\"guest_type\":\"1\"}]]", "UTF-8"))).getAsJsonObject();
		JsonObject data = made.getAsJsonObject("data");
		loginAs("13800000001", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Line_detail_order_pay_Activity.class)
				.putExtra("data", data.get("order_no").getAsString()).putExtra("order_id", data.get("order_id").getAsString());
		// The logged-in user opens the pay screen for that order straight from an intent, without
		// going through booking.
		Line_detail_order_pay_Activity pay = start(Line_detail_order_pay_Activity.class, intent);
		WXPayEntryActivity.payNextCharge();
		// The charge succeeds and the callback is sent, but the server refuses to mark the order
		// paid. It stays at "0", and its message is shown in an alert while the pay screen stays
		// open.
		pay(pay, R.id.line_detail_order_pay_for_aplipay_ll);
		assertTrue(backend.requests.contains("POST /pay_callback"));
		assertEquals("0", lastOrder().get("pay_status").getAsString());
		assertFalse(pay.isFinishing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("订单不存在"));
	}
}
