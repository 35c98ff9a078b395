/*
 * Drives the 我的 page of MainActivity under Robolectric against the test backend from AppTestBase.
 * It covers collections, reviews, orders, the routes a leader publishes, and saved travellers.
 * Each test logs in and seeds data, either through the same HTTP calls the app makes (book, pay,
 * follows, reviews) or by editing backend tables directly. It then opens a row with row and drives
 * the screens that row starts with click, tap, confirm and returnTo, asserting on both what is
 * drawn and what the backend stored or received. The fields main and me hold per-test state: row
 * opens the menu only once, and login must set me before any helper posts as the user.
 */
package com.garranix.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garranix.AppTestBase;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.activity.MainActivity;
import com.garranix.activity.gewai.Gewai_detail_Activity;
import com.garranix.activity.leader.Leader_chart_Activity;
import com.garranix.activity.line.Line_detail_Activity;
import com.garranix.activity.line.Line_detail_order_commonly_used_passenger_edit_Activity;
import com.garranix.activity.login.LoginActivity;
import com.garranix.activity.screenage.Screenage_detail_Activity;
import com.garranix.activity.settings.Setting_help_and_clause_Activity;
import com.garranix.backend.Backend;
import com.garranix.common.tools.DialogUtils;
import com.garranix.domain.LoginItem;
import com.garranix.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我的 (the side menu's menu_rl_my row): collections, reviews, orders, my routes as a leader, frequent travellers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPageTest extends AppTestBase {

	/**
	 * Null until the first row call of a test; later calls reuse this screen, so the menu is
	 * opened and tapped only once per test.
	 */
	private MainActivity main;
	/** The token fields of the login, for what this user's device sends itself. */
	private String me;

	/**
	 * Logs in with the fixed password and keeps the token pair as a ready-made query-string
	 * prefix; calling it again for another account replaces me, so later posts act as that
	 * account.
	 */
	private void login(String mobile) throws Exception {
		LoginItem.Login login = loginAs(mobile, "123456");
		me = "token_id=" + login.access_token.token_id + "&token=" + login.access_token.token;
	}

	/** Opens 我的 from the side menu (once), taps one of its rows and gives what it asked for, or null. */
	private Activity row(int id) {
		// Starting MainActivity and tapping menu_rl_my happen only on the first call; each later
		// call taps only the requested row on the same screen.
		if (main == null) {
			main = start(MainActivity.class);
			click(main.findViewById(R.id.menu_rl_my));
		}
		click(main.findViewById(id));
		// A row may start nothing, for instance when the token is rejected or the user leads no
		// routes. So the started intent is only peeked: null is given when there is none, and
		// otherwise next turns it into the started screen.
		return shadowOf(main).peekNextStartedActivity() == null ? null : next(main);
	}

	private static PullToRefreshListView pull(Activity a, int id) {
		return (PullToRefreshListView) a.findViewById(id);
	}

	private static ListView list(Activity a, int id) {
		return pull(a, id).getRefreshableView();
	}

	private static int rows(ListView list) {
		// Footer views such as a load-more row are counted by getCount, so they are taken away: 10
		// data rows plus one footer gives 11 - 1 = 10.
		return list.getCount() - list.getFooterViewsCount();
	}

	/** A row as the list draws it now. */
	private static View rowView(ListView list, int position) {
		// Passing null as convertView makes the adapter build a fresh row, so the text read
		// reflects the adapter's data now, even before the list lays itself out again.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void tap(ListView list, int position) {
		// Layout is run first so the list has child views. getChildAt indexes only visible
		// children, so position 3 with first visible 0 is child 3; idle then runs the work the
		// click queued.
		layout((Activity) list.getContext());
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		idle();
	}

	/** Taps the right-hand (confirming) button of the MyDialog shown last. */
	private static void confirm() {
		// Assumes the latest dialog is the two-button kind; on a single-button dialog the lookup
		// finds no dialog_base_ok.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_base_ok));
	}

	/** Taps the single button of the MyDialog shown last and gives its text. */
	private static String acknowledge() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The text is read before the tap, so it is what the dialog showed.
		String said = text(d.getWindow().getDecorView(), R.id.dialog_base11_content);
		click(d.findViewById(R.id.dialog_base11_ok));
		return said;
	}

	/** Hands the result a finished screen set back to the screen that started it, as the system would. */
	private static void returnTo(Activity parent, Activity child) {
		// The child must already be finishing. receiveResult matches the pending request by the
		// intent that started the child and delivers its result code and data. idle then runs
		// whatever the parent does with them, such as reloading its list.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	private JsonObject order(String orderId) {
		// find gives null for a missing row, as the deletion checks below rely on; the helpers
		// that chain .get on it assume the order exists.
		return backend.find("orders", "order_id", orderId);
	}

	/** Books route 301 (group 30101) from this user's device for adult travellers given as name, ID number; gives order_id. */
	private String book(String... guests) throws Exception {
		// Builds apply_list as one array inside another, each guest an adult (guest_type 1) at
		// price_id 3011; two guests give [[{..},{..}]]. Guests must come in pairs: an odd count
		// makes guests[i + 1] run past the end.
		StringBuilder apply = new StringBuilder("[[");
		for (int i = 0; i < guests.length; i += 2) {
			apply.append(i == 0 ? "" : ",").append("{\"price_id\":\"3011\",\"guest_type\":\"1\",\"guest_name\":\"")
					.append(guests[i]).append("\",\"id_no\":\"").append(guests[i + 1]).append("\",\"guest_tel\":\"13800000001\"}");
		}
		// The list is URL-encoded as a form value beside zero seats and an empty note; the new
		// order_id is read from the data object of the JSON answer.
		String answer = post("/orders", me + "&route_id=301&group_id=30101&order_seats=0&order_note=&apply_list="
				+ URLEncoder.encode(apply + "]]", "UTF-8"));
		return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").get("order_id").getAsString();
	}

	private String book() throws Exception {
		// One adult traveller, for tests that need an order but not its guests.
		return book("王大伟", "510104198001011234");
	}

	/** Pays an order from this user's device: a Ping++ charge, then the pay callback. */
	private void pay(String orderId) throws Exception {
		// The charge request takes a JSON body keyed by order_no, looked up from the stored order,
		// while the callback takes form fields keyed by order_id with pay_status 9000; they run in
		// this order.
		post("/pingpp/theme_pay", "{\"channel\":\"wx\",\"order_no\":\"" + order(orderId).get("order_no").getAsString() + "\"}");
		post("/pay_callback", me + "&order_id=" + orderId + "&pay_status=9000");
	}

	/** A finished trip (圆满成功): only the backend makes it. */
	private void finishTrip(String orderId) {
		// An order marked "3" gets the comment and delete buttons in the order list, as
		// orderActionsInTheListChangeTheOrder uses.
		order(orderId).addProperty("pay_status", "3");
	}

	/** Adds n copies of a seeded row, with ids from firstId on: rows the app can't make itself. */
	private void copies(String table, String idField, String id, int firstId, int n) {
		for (int i = 0; i < n; i++) {
			// Gson's deepCopy gives each copy its own nested objects, and only idField changes;
			// firstId 960 with n 10 gives ids 960 to 969.
			JsonObject row = backend.find(table, idField, id).deepCopy();
			row.addProperty(idField, String.valueOf(firstId + i));
			backend.table(table).add(row);
		}
	}

	/** Runs a step while the backend can't be reached: the app's requests fail. */
	private void unreachable(Runnable step) {
		// The property is put back in finally, so a failing step still leaves later steps talking
		// to the test backend.
		System.setProperty(Backend.BACKEND_PROPERTY, "http://127.0.0.1:1");// nothing listens there
		try {
			step.run();
		} finally {
			System.setProperty(Backend.BACKEND_PROPERTY, backend.url());
		}
	}

	/**
	 * A list showing its first page grows to all its rows when scrolled to its end, and has no more to
	 * load; a scroll load that fails first is tried again for the same page.
	 */
	private void pagesTo(PullToRefreshListView list, int first, int all) {
		// The first page is checked, then a scroll whose load fails must leave the count
		// unchanged. The next scroll must load that same page, bringing the list to all rows,
		// after which hasMoreData must be false.
		assertEquals(first, rows(list.getRefreshableView()));
		unreachable(() -> scrollToEnd(list));
		assertEquals(first, rows(list.getRefreshableView()));
		scrollToEnd(list);
		assertEquals(all, rows(list.getRefreshableView()));
		assertFalse(list.hasMoreData());
	}

	/** None of the requests that start so came over plain http. */
	private void noneInClear(String... starts) {
		for (String start : starts) {
			// backend.cleartext holds "METHOD path" strings of requests that came in over plain
			// http; its contents are the failure message.
			assertTrue(backend.cleartext.toString(), backend.cleartext.stream().noneMatch(r -> r.startsWith(start)));
		}
	}

	private String payStatus(String orderId) {
		// Values the tests expect: "0" unpaid, "1" paid, "-2" refund asked, "-4" cancelled, "3"
		// finished.
		return order(orderId).get("pay_status").getAsString();
	}

	// ---- collections ----------------------------------------------------------------------------

	@Test
	public void collectionsOpenTheirPagesAndLoseARemovedOne() throws Exception {
		login("13800000001");
		// One route, one clip and one story are followed through the call the app itself uses, so
		// each tab starts with one row.
		post("/platform/follows", me + "&related_type=route&related_id=301");
		post("/platform/follows", me + "&related_type=clip&related_id=701");
		post("/platform/follows", me + "&related_type=story&related_id=801");
		MyCollectActivity collect = (MyCollectActivity) row(R.id.my_mycollect_ll);
		ListView routes = list(collect, R.id.my_mycollect_line_pullToRefreshSV);
		assertEquals(1, rows(routes));
		assertEquals("成都-拉萨3日自驾", text(rowView(routes, 0), R.id.line_item_tx_descrption));
		screenshot(collect, "my/collections");

		tap(routes, 0);
		Line_detail_Activity route = (Line_detail_Activity) next(collect);
		// Unfollowing happens on the route's own page; the collection list is only checked after
		// pullDown refreshes it, when the empty-route view must show.
		click(route.findViewById(R.id.line_detaile_cover_un_collect));
		assertFalse(backend.table("follows").toString().contains("\"related_id\":\"301\""));
		pullDown(pull(collect, R.id.my_mycollect_line_pullToRefreshSV));
		assertEquals(View.VISIBLE, collect.findViewById(R.id.my_collect_ll_no_result_line).getVisibility());

		click(collect.findViewById(R.id.my_mycollect_top_screenage));
		ListView clips = list(collect, R.id.my_mycollect_screenage_pullToRefreshSV);
		assertEquals(1, rows(clips));
		// Layout first so getChildAt finds the row; clips are drawn two per row, and only the left
		// half is clicked.
		layout(collect);
		click(clips.getChildAt(0).findViewById(R.id.screenage_lv_ll_left));
		assertTrue(next(collect) instanceof Screenage_detail_Activity);
		assertTrue(backend.requests.contains("GET /clips/701"));

		click(collect.findViewById(R.id.my_mycollect_top_gewai));
		ListView stories = list(collect, R.id.my_mycollect_gewai_pullToRefreshSV);
		assertEquals(1, rows(stories));
		tap(stories, 0);
		assertTrue(next(collect) instanceof Gewai_detail_Activity);
		noneInClear("GET /platform/follows", "GET /routes/", "GET /stories/");
	}

	@Test
	public void collectionTabsPageToTheirEnd() throws Exception {
		login("13800000001");
		// Eleven follows of each kind, one more than a first page holds.
		for (int i = 0; i < 11; i++) {
			post("/platform/follows", me + "&related_type=route&related_id=" + (301 + i));
			post("/platform/follows", me + "&related_type=clip&related_id=" + (701 + i));
			post("/platform/follows", me + "&related_type=story&related_id=" + (801 + i));
		}
		MyCollectActivity collect = (MyCollectActivity) row(R.id.my_mycollect_ll);
		// Each entry gives the tab button, its list, the rows on the first page and the rows in
		// all. For clips, the first ten videos fill 5 rows and all 11 fill 6.
		int[][] tabs = { { R.id.my_mycollect_top_line, R.id.my_mycollect_line_pullToRefreshSV, 10, 11 },
				{ R.id.my_mycollect_top_screenage, R.id.my_mycollect_screenage_pullToRefreshSV, 5, 6 },
				{ R.id.my_mycollect_top_gewai, R.id.my_mycollect_gewai_pullToRefreshSV, 10, 11 } };
		for (int[] tab : tabs) {
			click(collect.findViewById(tab[0]));
			PullToRefreshListView list = pull(collect, tab[1]);
			// the video tab shows two videos a row: 11 videos in 6 rows (GAPS §4.5)
			pagesTo(list, tab[2], tab[3]);
			// Cleared so that only requests caused by the extra scroll past the end are checked.
			backend.requests.clear();
			scrollToEnd(list);
			// no further page asked for (the image loader's own threads may still fetch a picture)
			assertTrue(backend.requests.toString(), backend.requests.stream().allMatch(r -> r.startsWith("GET /img")));
		}
	}

	// ---- reviews --------------------------------------------------------------------------------

	@Test
	public void reviewsAreEditedDeletedAndThemeReviewsLinkToTheirPage() throws Exception {
		login("13800000001");
		// Three seeded route reviews; the first row must show the content of review 504.
		MyCommentActivity comments = (MyCommentActivity) row(R.id.my_mycomment_ll);
		ListView routes = list(comments, R.id.my_mycomment_top_line_pullToRefreshSV);
		assertEquals(3, rows(routes));
		assertEquals(backend.find("reviews", "review_id", "504").get("review_content1").getAsString(),
				text(rowView(routes, 0), R.id.my_mycomment_listview_line_design_content));

		click(rowView(routes, 0).findViewById(R.id.my_mycomment_listview_edit_ll));
		MyComment_detail_Activity edit = (MyComment_detail_Activity) next(comments);
		((RatingBar) edit.findViewById(R.id.my_mycomment_listview_detail_line_start)).setRating(2);
		((EditText) edit.findViewById(R.id.my_mycomment_listview_detail_line_et)).setText("改了：路上太堵");
		// the server can't be reached: the page stays with what was typed, and reports nothing saved
		View ok = edit.findViewById(R.id.my_mycomment_listview_detail_ok);
		// The button is looked up beforehand so the lambda only clicks. Result code 0 is
		// RESULT_CANCELED, so the caller is told nothing was saved.
		unreachable(() -> click(ok));
		assertEquals("网络不给力呀！", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(0, shadowOf(edit).getResultCode());
		click(ok);
		assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
		JsonObject review = backend.find("reviews", "review_id", "504");
		assertEquals("2", review.get("review_rate1").getAsString());
		assertEquals("改了：路上太堵", review.get("review_content1").getAsString());
		// Once the result is handed back, the row shows the new text without a pull to refresh.
		returnTo(comments, edit);
		assertEquals("改了：路上太堵", text(rowView(routes, 0), R.id.my_mycomment_listview_line_design_content));

		// saved again unchanged: no change for the list (GAPS §4.16)
		click(rowView(routes, 0).findViewById(R.id.my_mycomment_listview_edit_ll));
		edit = (MyComment_detail_Activity) next(comments);
		// the reviewed route opens from the page, its request not logged with the token
		ShadowLog.clear();
		click(edit.findViewById(R.id.my_mycomment_listview_detail_detail_ll));
		assertTrue(next(edit) instanceof Line_detail_Activity);
		String token = MyApplication.getInstance().getLogin().access_token.token;
		assertTrue(ShadowLog.getLogs().stream().noneMatch(g -> g.msg.contains(token)));
		click(edit.findViewById(R.id.my_mycomment_listview_detail_ok));
		// Saving without changes leaves the result code at 0, so the list is not told to change.
		assertEquals(0, shadowOf(edit).getResultCode());

		click(rowView(routes, 0).findViewById(R.id.my_mycomment_listview_delete));
		// Deleting asks first; confirm taps the dialog's OK, after which the backend row is gone
		// and three rows become two.
		confirm();
		assertEquals("删除评论成功", ShadowToast.getTextOfLatestToast());
		assertNull(backend.find("reviews", "review_id", "504"));
		assertEquals(2, rows(routes));

		click(comments.findViewById(R.id.my_mycomment_top_play));
		ListView themes = list(comments, R.id.my_mycomment_top_play_pullToRefreshListView);
		assertEquals(1, rows(themes));
		assertEquals("温泉门票", text(rowView(themes, 0), R.id.comment_theme_name));
		click(rowView(themes, 0).findViewById(R.id.come_to_web));
		Activity page = next(comments);
		assertTrue(page instanceof Setting_help_and_clause_Activity);
		String url = page.getIntent().getStringExtra("url");
		// The page gets a URL carrying the user's token and ending with the theme's id 41.
		assertTrue(url, url.startsWith("https://www.travel-app.example/app/index.html#&good.html?c=011&ctype=4&token=")
				&& url.endsWith("&themeid=41"));
		noneInClear("GET /platform/reviews", "GET /platform/theme_reviews");

		// logged out meanwhile: OK asks for a login instead of sending
		click(rowView(routes, 0).findViewById(R.id.my_mycomment_listview_edit_ll));
		edit = (MyComment_detail_Activity) next(comments);
		// The login is cleared while the edit screen is open, so OK must start LoginActivity
		// instead of sending.
		MyApplication.getInstance().setLogin(null);
		click(edit.findViewById(R.id.my_mycomment_listview_detail_ok));
		assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reviewTabsPageToTheirEnd() throws Exception {
		login("13800000001");
		// Each pass books route 301, marks the trip finished and reviews it with content i, making
		// eight route reviews; theme reviews get ten copies of 951 with ids 960 to 969.
		for (int i = 0; i < 8; i++) {
			finishTrip(book());
			post("/platform/reviews", me + "&rid=301&rate1=4&rate2=5&content1=" + i + "&content2=");
		}
		copies("theme_reviews", "eva_id", "951", 960, 10);
		MyCommentActivity comments = (MyCommentActivity) row(R.id.my_mycomment_ll);
		int[][] tabs = { { R.id.my_mycomment_top_line, R.id.my_mycomment_top_line_pullToRefreshSV },
				{ R.id.my_mycomment_top_play, R.id.my_mycomment_top_play_pullToRefreshListView } };
		for (int[] tab : tabs) {
			click(comments.findViewById(tab[0]));
			pagesTo(pull(comments, tab[1]), 10, 11);
		}
	}

	// ---- orders ---------------------------------------------------------------------------------

	/** Opens 我的订单 (its route orders tab shows first). */
	private MyOrderActivity orders() {
		// MyOrderActivity opens on its route-order tab.
		return (MyOrderActivity) row(R.id.my_myorder_ll);
	}

	private static ListView orderList(MyOrderActivity orders) {
		return list(orders, R.id.my_myorder_ll_pulltorefreshScrollview);
	}

	private static String status(ListView list, int position) {
		return text(rowView(list, position), R.id.my_myorder_ll_pulltorefreshScrollview_lv_status);
	}

	/** Chooses WeChat pay in the pay dialog and lets the Ping++ page answer, paying when told to. */
	private void payWith(Activity screen, boolean paid) {
		// payNextCharge is called before the pay screen is taken, so that screen reports the
		// charge paid; without it the payment fails. returnTo then hands its result back.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.pay_wechatpay));
		if (paid) {
			WXPayEntryActivity.payNextCharge();
		}
		returnTo(screen, next(screen));
	}

	@Test
	public void ordersListAndOpenOneWithItsTravellers() throws Exception {
		login("13800000001");
		// Two travellers, so the row shows "2人" and the detail lists two.
		String id = book("王大伟", "510104198001011234", "王二伟", "510104198202021236");
		MyOrderActivity orders = orders();
		ListView list = orderList(orders);
		assertEquals(1, rows(list));
		assertEquals("待支付", status(list, 0));
		assertEquals("2人", text(rowView(list, 0), R.id.my_myorder_ll_pulltorefreshScrollview_lv_apply_number));
		screenshot(orders, "my/orders");

		tap(list, 0);
		assertTrue(backend.requests.stream().anyMatch(r -> r.startsWith("GET /orders/" + id + "?")));
		MyOrder_detail_Activity detail = (MyOrder_detail_Activity) next(orders);
		View page = detail.getWindow().getDecorView();
		assertEquals("成都-拉萨3日自驾", text(page, R.id.my_myorder_detail_order_title));
		// route 301's children pay the adult price (route_price_kid "0.00")
		assertEquals("1880.00", text(page, R.id.my_myorder_detail_order_pirce));
		ListView travellers = (ListView) detail.findViewById(R.id.my_myorder_detail_tourist_listview);
		assertEquals(2, travellers.getAdapter().getCount());
		assertEquals("王二伟", text(rowView(travellers, 1), R.id.line_detail_order_pay_listview_name));
		// The pay button shows because the order is still unpaid.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.my_myorder_detail_tourist_pay).getVisibility());
		screenshot(detail, "my/order_detail");
	}

	@Test
	public void orderActionsInTheListChangeTheOrder() throws Exception {
		login("13800000001");
		// Four orders in four states: finished, paid, unpaid, and one to cancel.
		String toDelete = book();
		finishTrip(toDelete);
		String toRefund = book();
		pay(toRefund);
		String toPay = book();
		String toCancel = book();
		MyOrderActivity orders = orders();
		ListView list = orderList(orders);
		// Rows are newest first: toCancel 0, toPay 1, toRefund 2, toDelete 3, as the taps below
		// show.
		assertEquals(4, rows(list));

		click(rowView(list, 2).findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_order_refund));
		confirm();
		assertEquals("-2", payStatus(toRefund));

		click(rowView(list, 0).findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_order_cancel));
		confirm();
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("-4", payStatus(toCancel));
		// The cancelled order leaves the list, so toPay is now row 0, toRefund row 1 and toDelete
		// row 2.
		assertEquals(3, rows(list));
		assertEquals("等待退款确认", status(list, 1));

		click(rowView(list, 0).findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_order_pay));
		// The first attempt is not paid: a failure alert shows and the order stays "0"; the second
		// attempt pays it.
		payWith(orders, false);
		assertEquals("支付失败，请稍候再试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("0", payStatus(toPay));
		click(rowView(list, 0).findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_order_pay));
		payWith(orders, true);
		assertTrue(backend.requests.contains("POST /pay_callback"));
		assertEquals("1", payStatus(toPay));
		assertEquals("预订成功", status(list, 0));

		// Only the finished order offers a review; the stored review must carry that order's id.
		click(rowView(list, 2).findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_order_comment));
		MyComment_detail_Activity review = (MyComment_detail_Activity) next(orders);
		((RatingBar) review.findViewById(R.id.my_mycomment_listview_detail_line_start)).setRating(5);
		((RatingBar) review.findViewById(R.id.my_mycomment_listview_detail_leader_start)).setRating(4);
		((EditText) review.findViewById(R.id.my_mycomment_listview_detail_line_et)).setText("值得再去");
		click(review.findViewById(R.id.my_mycomment_listview_detail_ok));
		assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(toDelete, backend.find("reviews", "review_content1", "值得再去").get("order_id").getAsString());

		click(rowView(list, 2).findViewById(R.id.my_myorder_ll_pulltorefreshScrollview_lv_order_delete));
		confirm();
		// Deleting sets a deleted flag on the stored order rather than removing it, and the list
		// drops the row.
		assertTrue(order(toDelete).get("deleted").getAsBoolean());
		assertEquals(2, rows(list));
	}

	/** Opens the order of a row in its detail and taps one of the detail's buttons. */
	private static MyOrder_detail_Activity inDetail(MyOrderActivity orders, int position, int button) {
		// The detail's button is clicked before returning, so the caller goes on to confirm or
		// pay.
		tap(orderList(orders), position);
		MyOrder_detail_Activity detail = (MyOrder_detail_Activity) next(orders);
		click(detail.findViewById(button));
		return detail;
	}

	@Test
	public void orderDetailActionsComeBackToTheList() throws Exception {
		login("13800000001");
		String toPay = book();
		String toRefund = book();
		pay(toRefund);
		String toCancel = book();
		// Clearing here keeps the setup's own posts out of the noneInClear check at the end.
		backend.cleartext.clear();// what this test sent itself
		MyOrderActivity orders = orders();
		ListView list = orderList(orders);

		// Rows are newest first: toCancel 0, toRefund 1, toPay 2.
		MyOrder_detail_Activity detail = inDetail(orders, 1, R.id.my_myorder_detail_refure);
		confirm();
		returnTo(orders, detail);
		assertEquals("-2", payStatus(toRefund));
		assertEquals("等待退款确认", status(list, 1));

		detail = inDetail(orders, 2, R.id.my_myorder_detail_tourist_pay);
		// The pay screen was started by the detail, so its result goes to the detail first, and
		// the detail's result then goes to the list.
		payWith(detail, true);
		returnTo(orders, detail);
		assertEquals("1", payStatus(toPay));
		assertEquals("预订成功", status(list, 2));

		detail = inDetail(orders, 0, R.id.my_myorder_detail_tourist_cancel_order);
		confirm();
		returnTo(orders, detail);
		assertEquals("-4", payStatus(toCancel));
		// The cancelled order leaves the list, taking it from three rows to two.
		assertEquals(2, rows(list));
		noneInClear("PUT /orders", "POST /pay_callback");
	}

	@Test
	public void orderTabsPageToTheirEnd() throws Exception {
		login("13800000001");
		// Eight copies of theme order 901, with ids 910 to 917.
		copies("theme_orders", "orders_id", "901", 910, 8);
		// no route orders: the list opens empty, the theme tab still pages
		MyOrderActivity orders = orders();
		click(orders.findViewById(R.id.myorder_play));
		PullToRefreshListView themes = pull(orders, R.id.my_myorder_ll_pulltorefreshListview_play);
		// without network the scroll load gives up and is tried again later (GAPS §4.9)
		ConnectivityManager cm = (ConnectivityManager) orders.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be put back; with it set to null the app sees no
		// network at all.
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		scrollToEnd(themes);
		assertEquals("网络不给力呀！", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(wifi);
		pagesTo(themes, 10, 11);
		// back on the theme tab: the list as it was, not its last page again
		click(orders.findViewById(R.id.myorder_line));
		click(orders.findViewById(R.id.myorder_play));
		assertEquals(11, rows(themes.getRefreshableView()));

		// Eleven route orders are booked; orders() reuses main and taps the orders row again,
		// starting a fresh orders screen.
		for (int i = 0; i < 11; i++) {
			book();
		}
		pagesTo(pull(orders(), R.id.my_myorder_ll_pulltorefreshScrollview), 10, 11);
		noneInClear("GET /orders?", "GET /theme_orders?");
	}

	@Test
	public void aTokenTheServerRejectsIsALoginTimeout() throws Exception {
		login("13900000001");
		// An unknown token makes the server refuse, so neither row opens a screen.
		MyApplication.getInstance().getLogin().access_token.token = "expired";
		assertNull(row(R.id.my_myorder_ll));
		assertEquals("登录超时", ShadowToast.getTextOfLatestToast());
		// Resetting the toasts keeps the second check from passing on the first toast.
		ShadowToast.reset();
		assertNull(row(R.id.my_myline_ll));
		assertEquals("登录超时", ShadowToast.getTextOfLatestToast());
	}

	// ---- my routes as a leader ------------------------------------------------------------------

	@Test
	public void myRoutesShowSignUpsLettersWithdrawAndOpen() throws Exception {
		login("13800000001");
		// As the traveller, this books route 301 and posts a chat message. Only then does it log
		// in as the leader, whose screens show that sign-up and that letter.
		book("王大伟", "510104198001011234", "王小宝", "510104201501014321");
		post("/app_push/app/chat", "user_id=1001&sender_id=2001&line_id=301&message=" + URLEncoder.encode("请问还有位置吗", "UTF-8"));
		login("13900000001");
		MyLineActivity mine = (MyLineActivity) row(R.id.my_myline_ll);
		ListView routes = list(mine, R.id.my_myline_ll_pulltorefreshscrollview);
		// Four published routes, with route 301 in row 3.
		assertEquals(4, rows(routes));
		View route301 = rowView(routes, 3);
		assertEquals("成都-拉萨3日自驾", text(route301, R.id.my_myline_ll_pulltorefreshScrollview_lv_title));
		assertEquals("1人", text(route301, R.id.my_myline_ll_pulltorefreshScrollview_lv_apply_number));
		screenshot(mine, "my/my_routes");

		click(route301.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_look_apply));
		MyLine_detail_apply_Activity signUps = (MyLine_detail_apply_Activity) next(mine);
		assertEquals("当前团期2027-01-10", text(signUps.getWindow().getDecorView(), R.id.top_title));
		ListView applicants = (ListView) signUps.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_lv);
		View applicant = rowView(applicants, 0);
		assertEquals("旅行者小王", text(applicant, R.id.my_myline_detail_apply_pulltorefreshScrollView_lv_name));
		assertEquals(2, ((ViewGroup) applicant.findViewById(R.id.my_myline_detail_apply_pulltorefreshScrollView_lv_lv)).getChildCount());
		// the shown group chosen again: its sign-ups load anew
		click(signUps.findViewById(R.id.top_select_group));
		// The dialog's positive button chooses the shown group again, which must reload page 1 of
		// its sign-ups.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(backend.requests.stream().anyMatch(r -> r.startsWith("GET /routes/sign_up/?route_id=301&") && r.contains("&page=1&group_id=")));
		assertEquals(1, applicants.getAdapter().getCount());
		noneInClear("GET /routes/sign_up/");

		click(route301.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_look_message));
		MyLine_Look_Letter_Activity letters = (MyLine_Look_Letter_Activity) next(mine);
		ListView writers = list(letters, R.id.my_line_look_letter_pullfresh_listView);
		assertEquals("请问还有位置吗", text(rowView(writers, 0), R.id.my_message_letter_lv_item_content));
		tap(writers, 0);
		Activity chat = next(letters);
		assertTrue(chat instanceof Leader_chart_Activity);
		// The chat screen gets the message writer's id, 1001.
		assertEquals("1001", chat.getIntent().getStringExtra("id"));

		// Row 0 is route 304: withdrawing it sets route_audit to -1 and changes the row's status
		// text.
		click(rowView(routes, 0).findViewById(R.id.my_myline_ll_pulltorefreshScrollview_cancel_line));
		confirm();
		assertEquals("-1", backend.find("routes", "rid", "304").get("route_audit").getAsString());
		assertEquals("本人下架", text(rowView(routes, 0), R.id.my_myline_ll_pulltorefreshScrollview_lv_status));

		tap(routes, 3);
		assertTrue(next(mine) instanceof Line_detail_Activity);
	}

	@Test
	public void myRoutesPageToTheirEnd() throws Exception {
		// Eight copies of route 301 with ids 320 to 327 are added before login, so the list runs
		// past one page to 12 rows.
		copies("routes", "rid", "301", 320, 8);
		login("13900000001");
		PullToRefreshListView routes = pull(row(R.id.my_myline_ll), R.id.my_myline_ll_pulltorefreshscrollview);
		// a scroll load answered 登录超时 ends, and the next one asks for the same page
		LoginItem.Login login = MyApplication.getInstance().getLogin();
		String token = login.access_token.token;
		// The token is made invalid for one scroll only and then restored, so the retry in pagesTo
		// succeeds.
		login.access_token.token = "expired";
		scrollToEnd(routes);
		login.access_token.token = token;
		pagesTo(routes, 10, 12);

		// a refresh answered with no routes (no longer a leader) ends too
		backend.user("2001").remove("guide");
		pullDown(routes);
		assertFalse(routes.isPullRefreshing());
		noneInClear("GET /users/pub_routes");
	}

	@Test
	public void signUpsPageToTheirEnd() throws Exception {
		login("13800000001");
		// Eleven sign-ups for route 301, one past a first page of ten.
		for (int i = 0; i < 11; i++) {
			book();
		}
		login("13900000001");
		MyLineActivity mine = (MyLineActivity) row(R.id.my_myline_ll);
		click(rowView(list(mine, R.id.my_myline_ll_pulltorefreshscrollview), 3)
				.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_look_apply));
		MyLine_detail_apply_Activity signUps = (MyLine_detail_apply_Activity) next(mine);
		ListView applicants = (ListView) signUps.findViewById(R.id.my_myline_ll_pulltorefreshScrollview_lv);
		// The load-more button under the sign-up list; clicking it fetches the next page.
		View more = signUps.findViewById(R.id.pull_refresh_load_more);
		assertEquals(10, applicants.getAdapter().getCount());
		// a load that fails is tried again for the same page
		unreachable(() -> click(more));
		assertEquals(10, applicants.getAdapter().getCount());
		click(more);
		assertEquals(11, applicants.getAdapter().getCount());
	}

	@Test
	public void aRouteWithoutGroupsHasNoGroupToChoose() throws Exception {
		login("13900000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyLine_detail_apply_Activity.class);
		// The first answer comes in through the intent: no sign-ups and an empty group list for
		// route 301.
		intent.putExtra("result", "{\"status\":1,\"data\":[],\"group_list\":[]}");
		intent.putExtra("rid", "301");
		MyLine_detail_apply_Activity signUps = start(MyLine_detail_apply_Activity.class, intent);
		click(signUps.findViewById(R.id.top_select_group));
		// Cleared after the dialog opens, so only what confirming sends is checked.
		backend.requests.clear();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(backend.requests.toString(), backend.requests.isEmpty());
	}

	@Test
	public void aTravellerWhoLeadsNoRoutesGetsNoMyRoutes() throws Exception {
		login("13800000001");
		assertNull(row(R.id.my_myline_ll));
		// The app must still ask the server before showing nothing, since row returns null.
		assertTrue(backend.requests.stream().anyMatch(r -> r.startsWith("GET /users/pub_routes?")));
	}

	@Test
	public void myPageLeftBeforeItsAnswersDropsThemAndStopsListening() throws Exception {
		login("13900000001");
		// The controller is kept so the test can pause, stop and destroy the screen itself.
		ActivityController<MainActivity> controller = startController(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main = controller.get();
		click(main.findViewById(R.id.menu_rl_my));
		// the answers wait on the main looper while the screen goes away
		main.findViewById(R.id.my_myline_ll).performClick();
		main.findViewById(R.id.my_myorder_ll).performClick();
		controller.pause().stop().destroy();
		idle();
		// Afterwards no progress dialog is left showing, no screen has been started, and the
		// page's broadcast receiver is unregistered.
		assertFalse(DialogUtils.progressDialog.isShowing());
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("com.garranix.Circle_Visible_My_BraoadReceiver")));
	}

	// ---- frequent travellers --------------------------------------------------------------------

	@Test
	public void travellersAreAddedEditedAndDeleted() throws Exception {
		login("13800000001");
		// Two seeded travellers to begin with.
		MyPassengerActivity travellers = (MyPassengerActivity) row(R.id.my_mytouristinfomana_ll);
		ListView list = list(travellers, R.id.my_passenger_ll_pulltorefreshScrollview);
		assertEquals(2, rows(list));
		assertEquals("男 成人", text(rowView(list, 0), R.id.line_detail_order_passenger_name_type));

		click(travellers.findViewById(R.id.my_passenger_top_add));
		Activity add = next(travellers);
		((EditText) add.findViewById(R.id.line_detail_order_passenger_edit_name)).setText("王奶奶");
		((EditText) add.findViewById(R.id.line_detail_order_passenger_edit_id_number)).setText("510104195203030022");
		((EditText) add.findViewById(R.id.line_detail_order_passenger_edit_tel_number)).setText("13800000009");
		click(add.findViewById(R.id.top_save));
		// The add screen's success dialog must be acknowledged before its result is handed back;
		// the new traveller then appears as row 2.
		assertEquals("游客创建成功.", acknowledge());
		returnTo(travellers, add);
		assertEquals(3, rows(list));
		assertEquals("女 成人", text(rowView(list, 2), R.id.line_detail_order_passenger_name_type));

		tap(list, 0);
		Activity edit = next(travellers);
		assertTrue(edit instanceof Line_detail_order_commonly_used_passenger_edit_Activity);
		((EditText) edit.findViewById(R.id.line_detail_order_passenger_edit_tel_number)).setText("13800000008");
		click(edit.findViewById(R.id.top_save));
		assertEquals("更新成功", acknowledge());
		returnTo(travellers, edit);
		assertEquals("13800000008", backend.find("apls", "apl_id", "401").get("apl_phone").getAsString());
		assertEquals("13800000008", text(rowView(list, 0), R.id.line_detail_order_passenger_tel_number));

		// The long-click listener is called directly for row 1 with position and id 1; deleting
		// asks for confirmation, then shows a one-button dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, 1), 1, 1);
		confirm();
		assertEquals("删除成功", acknowledge());
		assertNull(backend.find("apls", "apl_id", "402"));
		assertEquals(2, rows(list));
	}

	@Test
	public void travellersPageToTheirEnd() throws Exception {
		login("13800000001");
		for (int i = 0; i < 9; i++) {
			// Nine travellers are posted, each with an 18-character ID ending 1000 to 1008 and an
			// 11-digit mobile ending 0 to 8. Together with the two seeded ones that makes 11.
			post("/users/apls?page=", me + "&name=" + URLEncoder.encode("游客" + i, "UTF-8") + "&id_type=IDC&id_no=51010419900101"
					+ (1000 + i) + "&mob=1380000010" + i);
		}
		pagesTo(pull(row(R.id.my_mytouristinfomana_ll), R.id.my_passenger_ll_pulltorefreshScrollview), 10, 11);
	}
}
