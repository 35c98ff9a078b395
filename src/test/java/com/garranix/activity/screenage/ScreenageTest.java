/*
 * Drives the app's video section end to end under Robolectric, from the grid, banner, filter and
 * paging to a video's page with its player, comments, collecting and sharing. Each test starts
 * MainActivity through section(), which opens the section from the side menu, and may open a video
 * page through openCell. The fields player, mainController and pageController are shared state set
 * by those helpers: openCell installs a MediaPlayer create listener that keeps the newest player,
 * and turn() and the identity checks depend on pageController holding the page just opened. After
 * UI actions the tests read the backend's recorded requests, stored rows and cleartext list. The
 * helpers for surface events, the keyboard's send action and touches each end with idle(), so
 * posted work has run before the next assertion.
 */
package com.garranix.activity.screenage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garranix.AppTestBase;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.activity.MainActivity;
import com.garranix.activity.login.LoginActivity;
import com.garranix.backend.Backend;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.SharedPreferencesUtils;
import com.garranix.domain.LoginItem;
import com.garranix.push.NotificationReceiver;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video section (影像) from the side menu and a video's page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenageTest extends AppTestBase {

	/**
	 * Newest MediaPlayer created after openCell set its listener; every creation overwrites it, so
	 * assertSame(playing, player) shows whether the page built a new player.
	 */
	private MediaPlayer player;
	/**
	 * Set by section(); the first test destroys MainActivity through it to check that the red dot
	 * receivers were unregistered.
	 */
	private ActivityController<MainActivity> mainController;
	/**
	 * Set by openCell; turn() sends configuration changes through it, and assertSame(page,
	 * pageController.get()) proves the page was not recreated.
	 */
	private ActivityController<Screenage_detail_Activity> pageController;

	@Test
	public void sectionShowsBannerGridSearchAndRedDot() throws Exception {
		MainActivity main = section();
		screenshot(main, "screenage/section");
		ListView grid = grid(main).getRefreshableView();
		assertEquals(5, grid.getAdapter().getCount() - 2);// 10 videos two a row, banner header and footer
		assertEquals("纪录片自驾影像第9集", cellTitle(main, 0, false));
		// Each grid row holds two videos, a left and a right cell, so row 0 shows both the 9th and
		// the 8th episode.
		assertEquals("华北自驾影像第8集", cellTitle(main, 0, true));

		// the banner rolls on by itself, also after the grid was scrolled over it: its title and dot
		// follow the page; a tap opens that video
		grid.setSelection(0);
		// Scrolling back to position 0 and laying out attaches the banner header, so its title and
		// dots can be read.
		layout(main);
		TextView bannerTitle = (TextView) main.findViewById(R.id.top_news_title);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.dots_ll);
		assertEquals("西南自驾影像第1集", bannerTitle.getText().toString());
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.dot_focus, drawableOf(dots.getChildAt(0).getBackground()));
		// Advancing the clock by 4000 ms moves the banner one page: the title becomes episode 2
		// and the focus dot goes from index 0 to index 1.
		idleFor(4000);
		assertEquals("西南自驾影像第2集", bannerTitle.getText().toString());
		assertEquals(R.drawable.dot_normal, drawableOf(dots.getChildAt(0).getBackground()));
		assertEquals(R.drawable.dot_focus, drawableOf(dots.getChildAt(1).getBackground()));
		// The pager gets real down and up touch events at its centre, and the page that opens must
		// be the banner's current video, clip 702.
		tap(main, main.findViewById(R.id.top_news_viewpager));
		assertTrue(backend.requests.contains("GET /clips/702"));
		assertEquals("西南自驾影像第2集", text(next(main), R.id.screenage_detail_top_ll_title));

		// the search button opens the search dialog for videos
		click(main.findViewById(R.id.screenage_search));
		Dialog search = ShadowDialog.getLatestDialog();
		assertTrue(search.isShowing());
		assertTrue(search.findViewById(R.id.line_search_etSearch).isShown());

		// a notice pushed to this device lights the red dot
		View dot = main.findViewById(R.id.circle_screenage);
		assertEquals(View.GONE, dot.getVisibility());
		// The receiver has to be registered by hand before the push, or the notice would light
		// nothing.
		RuntimeEnvironment.getApplication().registerReceiver(new NotificationReceiver(),
				new IntentFilter("com.garranix.push.SHOW_NOTIFICATION"));// as ServiceManager.startService at the app's start
		// The device registers its udid with the backend first; the push is sent after that.
		post("/ZJ_ios_push/zj/addUDID", "udid=phone1");
		backend.push(null, 1, Backend.obj("msg_id", "m1", "msg_type", "1", "msg_content", "新影像上线", "msg_url", ""));
		idle();
		assertEquals(View.VISIBLE, dot.getVisibility());

		// the main screen closes: the section's red dot receivers go with it
		mainController.pause().stop().destroy();
		for (String action : new String[] { "com.garranix.Circle_Visible_Screenage_BraoadReceiver", "com.garranix.Circle_Gone_Screenage_BraoadReceiver" }) {
			assertFalse(action, shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action)));
		}
	}

	@Test
	public void videoPagePlaysCommentsCollectsAndShares() throws Exception {
		// Logging in before the page opens makes the detail request carry token_id and token.
		LoginItem.Login me = logIn("1001");
		MainActivity main = section();
		Activity page = openCell(main, 0, false);
		assertTrue(backend.requests.contains("GET /clips/709?token_id=" + me.access_token.token_id + "&token="
				+ me.access_token.token));
		// No request recorded in backend.cleartext may be a /clips request; the list is printed on
		// failure.
		assertTrue(backend.cleartext.toString(), backend.cleartext.stream().noneMatch(r -> r.startsWith("GET /clips")));
		assertEquals("纪录片自驾影像第9集", text(page, R.id.screenage_detail_top_ll_title));
		assertEquals("305", text(page, R.id.screenage_detail_scrollView_hits));
		assertEquals("视频描述：一段关于纪录片的旅途影像。", text(page, R.id.screenage_detail_scrollView_intro));
		assertEquals("0", text(page, R.id.screenage_detail_scrollView_total_comments));
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.screenage_detail_horizontalScrollView_ll)).getChildCount());

		// the video host's stream plays once the surface is there; the button pauses and plays it
		surfaceCreated(page);
		assertEquals(DataSource.toDataSource("http://v.asdtv.com/uc/video/getMp4?vid=vid0709"), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		assertEquals("01:05", text(page, R.id.screenage_detail_totalTime));
		click(page.findViewById(R.id.screenage_detail_start));
		assertFalse(player.isPlaying());
		click(page.findViewById(R.id.screenage_detail_start));
		assertTrue(player.isPlaying());

		// 全屏 turns the screen to landscape; the page handles the turn itself: it stays, and so does the video
		idleFor(3000);
		// The player and its position are kept so the rotation can be shown to neither replace the
		// player nor restart the stream.
		MediaPlayer playing = player;
		int at = playing.getCurrentPosition();
		click(page.findViewById(R.id.screenage_detail_quanping));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		// The qualifiers change to landscape and a configuration change is sent; the same page
		// instance afterwards means the page handled the change itself.
		turn("+land");
		assertSame(page, pageController.get());
		assertSame(playing, player);
		assertTrue(player.isPlaying());
		assertTrue(player.getCurrentPosition() >= at);
		View quanping = page.findViewById(R.id.screenage_detail_quanping);
		View xiaoping = page.findViewById(R.id.screenage_detail_xiaoping);
		View comments = page.findViewById(R.id.screenage_detail_scrollView_comments_lv_sv);
		// In landscape only the exit button shows and the comments are hidden; back in portrait it
		// is the other way round.
		assertEquals(View.VISIBLE, xiaoping.getVisibility());
		assertEquals(View.GONE, quanping.getVisibility());
		assertEquals(View.GONE, comments.getVisibility());
		// 退出全屏: portrait again, with the comments
		click(xiaoping);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
		turn("+port");
		assertSame(page, pageController.get());
		assertEquals(View.VISIBLE, quanping.getVisibility());
		assertEquals(View.GONE, xiaoping.getVisibility());
		assertEquals(View.VISIBLE, comments.getVisibility());

		// the page goes to the background and back: the window takes the surface away and gives it
		// again; the video goes on from where it was
		idleFor(3000);
		at = player.getCurrentPosition();
		// Destroying and then recreating the surface is what the window does when the page leaves
		// and returns; the position must not go back.
		surfaceDestroyed(page);
		surfaceCreated(page);
		assertTrue(player.isPlaying());
		// The message shows both positions if playback went backwards.
		assertTrue(at + " -> " + player.getCurrentPosition(), player.getCurrentPosition() >= at);

		// a comment sent from the keyboard
		sendComment(page, "画面很美");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("画面很美", comments(page).get(0));
		assertEquals("1", text(page, R.id.screenage_detail_scrollView_total_comments));

		// collect, then uncollect
		View collect = page.findViewById(R.id.screenage_detail_top_ll_collect);
		View collected = page.findViewById(R.id.screenage_detail_top_ll_collect2);
		click(collect);
		// follows("709") counts stored follow rows for clip 709: 1 after collecting, 0 after
		// uncollecting.
		assertEquals(1, follows("709"));
		assertEquals(View.VISIBLE, collected.getVisibility());
		assertEquals(View.GONE, collect.getVisibility());
		assertEquals("收藏成功", text(page, R.id.line_detaile_cover_collect_rl_tv1));
		click(collected);
		assertEquals(0, follows("709"));
		assertEquals(View.VISIBLE, collect.getVisibility());
		assertEquals(View.GONE, collected.getVisibility());

		// sharing to WeChat friends through ShareSDK
		click(page.findViewById(R.id.screenage_detail_top_ll_share));
		Dialog share = ShadowDialog.getLatestDialog();
		// Choosing WeChat in the share dialog; idle lets the share callback close the dialog and
		// show the toast.
		click(share.findViewById(R.id.share_weixin));
		idle();
		assertFalse(share.isShowing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		screenshot(page, "screenage/video-page");
	}

	@Test
	public void categoryNarrowsTheGrid() throws Exception {
		MainActivity main = section();
		click(main.findViewById(R.id.screenage_filter));
		Dialog filter = ShadowDialog.getLatestDialog();
		// The dialog's first heading is 地区; the two tables list only their visible cells, regions
		// first and then the top-level types.
		assertEquals("地区", ((TextView) filter.findViewById(R.id.line_filter_one)).getText().toString());
		assertEquals("[西南, 华北, 东南]", texts(filter, R.id.line_filter_tablelayout_type).toString());
		assertEquals("[纪录片, 攻略]", texts(filter, R.id.line_filter_tablelayout_start_time).toString());
		click(cell(filter, R.id.line_filter_tablelayout_type, "西南"));
		click(filter.findViewById(R.id.line_filter_tv_ok));
		// Choosing 西南 and confirming reloads the grid from page 1 with cate=11.
		assertTrue(backend.requests.contains("GET /clips?page=1&cate=11"));
		ListView grid = grid(main).getRefreshableView();
		// 2 rows remain: four 西南 videos, two in each row.
		assertEquals(2, grid.getAdapter().getCount() - 2);
		assertEquals("西南自驾影像第7集", cellTitle(main, 0, false));
		assertEquals("西南自驾影像第12集", cellTitle(main, 0, true));
		assertEquals("西南自驾影像第2集", cellTitle(main, 1, false));
		assertEquals("西南自驾影像第1集", cellTitle(main, 1, true));

		// a top-level type replaces the region; the chosen one shows chosen when the dialog opens again
		click(main.findViewById(R.id.screenage_filter));
		filter = ShadowDialog.getLatestDialog();
		// The cell chosen before carries tag 1 when the dialog is opened again.
		assertEquals(1, cell(filter, R.id.line_filter_tablelayout_type, "西南").getTag());
		click(cell(filter, R.id.line_filter_tablelayout_start_time, "攻略"));
		click(filter.findViewById(R.id.line_filter_tv_ok));
		// Choosing 攻略 replaces the region and leaves one row with two videos.
		assertEquals(1, grid.getAdapter().getCount() - 2);
		assertEquals("攻略自驾影像第6集", cellTitle(main, 0, false));
		assertEquals("攻略自驾影像第10集", cellTitle(main, 0, true));
	}

	@Test
	public void pagingEndsAtTheLastPageAndRefreshStartsAgain() throws Exception {
		MainActivity main = section();
		PullToRefreshListView list = grid(main);
		ListView grid = list.getRefreshableView();
		// section() already asked for page 2, and its answer had videos.
		assertTrue(list.hasMoreData());// page 2 answered with videos
		scrollToEnd(list);
		// Scrolling to the end shows 7 rows and asks for page 3; its empty answer ends paging.
		assertEquals(7, grid.getAdapter().getCount() - 2);
		assertEquals("西南自驾影像第1集", cellTitle(main, 6, true));
		assertTrue(backend.requests.contains("GET /clips?page=3"));
		assertFalse(list.hasMoreData());// page 3 is empty: status 0
		// With paging ended, another scroll to the end sends no /clips request at all.
		backend.requests.clear();
		scrollToEnd(list);
		assertEquals("[]", requestsOf("/clips"));

		// Pulling down reloads page 1, fetches page 2 again, returns to 5 rows and turns paging
		// back on.
		pullDown(list);
		assertEquals("[GET /clips?page=1, GET /clips?page=2]", requestsOf("/clips"));
		assertEquals(5, grid.getAdapter().getCount() - 2);
		assertTrue(list.hasMoreData());
	}

	@Test
	public void commentAndCollectAskForLoginFirst() throws Exception {
		// the user has collected this video on another device
		JsonObject other = backend.issueToken("1001");
		post("/platform/follows", "token_id=" + other.get("token_id").getAsString() + "&token="
				+ other.get("token").getAsString() + "&related_type=clip&related_id=709");
		MainActivity main = section();
		Activity page = openCell(main, 0, false);
		View collect = page.findViewById(R.id.screenage_detail_top_ll_collect);
		assertEquals(View.VISIBLE, collect.getVisibility());

		// Requests are cleared so requestsOf("/platform") proves that neither the comment nor the
		// collect tap reached the backend.
		backend.requests.clear();
		sendComment(page, "想去");
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		click(collect);
		Activity login = next(page);
		assertTrue(login instanceof LoginActivity);
		assertEquals("[]", requestsOf("/platform"));

		logIn("1001");
		// After login this broadcast makes the page recheck its collect state; it now shows
		// collected, from the follow stored earlier.
		login.sendBroadcast(new Intent("com.garranix.ScreenageDetailCollectReceiver"));// as LoginActivity after a login
		idle();
		assertEquals(View.GONE, collect.getVisibility());
		View collected = page.findViewById(R.id.screenage_detail_top_ll_collect2);
		assertEquals(View.VISIBLE, collected.getVisibility());

		// the login is gone (退出登录): 取消收藏 asks for it again
		MyApplication.getInstance().setLogin(null);
		click(collected);
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, follows("709"));
	}

	@Test
	public void commentsPageAndTheCommentJustPostedShowsFirst() throws Exception {
		LoginItem.Login me = logIn("1001");
		// Eleven comments are posted for clip 709 before the page opens, numbered 第1条 to 第11条.
		for (int i = 1; i <= 11; i++) {
			post("/platform/comments", "token_id=" + me.access_token.token_id + "&token=" + me.access_token.token
					+ "&related_type=clip&related_id=709&content=第" + i + "条");
		}
		MainActivity main = section();
		Activity page = openCell(main, 0, false);
		assertEquals("11", text(page, R.id.screenage_detail_scrollView_total_comments));
		// The first comment page holds 10 entries, newest first, while the total shows all 11.
		assertEquals(10, comments(page).size());
		assertEquals("第11条", comments(page).get(0));
		// Load more asks for page 2, which appends the oldest comment as the 11th entry.
		click(page.findViewById(R.id.pull_refresh_load_more));
		assertTrue(backend.requests.contains("GET /platform/comments?page=2&related_type=clip&related_id=709"));
		assertEquals(11, comments(page).size());
		assertEquals("第1条", comments(page).get(10));

		sendComment(page, "画面很美");
		assertEquals("12", text(page, R.id.screenage_detail_scrollView_total_comments));
		assertEquals("画面很美", comments(page).get(0));
		assertEquals("旅行者小王", commentRow(page, 0, R.id.line_detaile_tourists_evaluation_name));
		// After a new comment the list holds 10 entries again, with the new one first and the
		// user's nickname on its row.
		assertEquals(10, comments(page).size());
	}

	// ---- steps ---------------------------------------------------------------------------------

	/**
	 * Logs a user in as LoginActivity keeps a login: the token the backend issues at /acl (whose
	 * handler is the account jobs'), kept in MyApplication and the preference "login".
	 */
	private LoginItem.Login logIn(String uid) {
		// The token comes from backend.issueToken, and the JSON is parsed into LoginItem.Login
		// with Gson.
		JsonObject data = Backend.obj("userinfo", Backend.obj("uid", uid), "access_token", backend.issueToken(uid));
		LoginItem.Login login = GsonUtils.jsonTobean(data.toString(), LoginItem.Login.class);
		// The login is both saved to preferences and set on MyApplication, so code reading either
		// place finds the same login.
		SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "login", GsonUtils.beanTojson(login));
		MyApplication.getInstance().setLogin(login);
		return login;
	}

	private MainActivity section() {
		// The controller is kept in mainController; layout after the menu click gives the grid its
		// children.
		mainController = startController(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		MainActivity main = mainController.get();
		click(main.findViewById(R.id.menu_rl_screenage));
		layout(main);
		return main;
	}

	private static PullToRefreshListView grid(Activity main) {
		return (PullToRefreshListView) main.findViewById(R.id.pull_refresh_scrollview);
	}

	private View row(Activity main, int row) {
		ListView grid = grid(main).getRefreshableView();
		for (int i = 0; i < 2; i++) {
			// Selection and layout run twice for the wanted row; the row is then found among the
			// visible children.
			grid.setSelection(row + grid.getHeaderViewsCount());
			layout(main);
		}
		// The child index is the adapter position minus the first visible position; with 1 header,
		// row 1 is position 2, and if position 2 is first visible the child index is 0.
		return grid.getChildAt(row + grid.getHeaderViewsCount() - grid.getFirstVisiblePosition());
	}

	private String cellTitle(Activity main, int row, boolean right) {
		return ((TextView) row(main, row).findViewById(right ? R.id.screenage_lv_right_tv : R.id.screenage_lv_left_tv))
				.getText().toString();
	}

	/** Taps a video of the grid and opens its page, with the device's player for its stream. */
	private Activity openCell(Activity main, int row, boolean right) {
		// The listener is set before the click so the player the page creates is captured in
		// player.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
		click(row(main, row).findViewById(right ? R.id.screenage_lv_ll_right : R.id.screenage_lv_ll_left));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Screenage_detail_Activity.class.getName(), intent.getComponent().getClassName());
		// The page is started from the captured intent through a controller, so pageController can
		// later send configuration changes to it.
		pageController = startController(Screenage_detail_Activity.class, intent);
		Activity page = pageController.get();
		layout(page);
		return page;
	}

	/** The device turns its screen as the page asked (qualifiers "+land" or "+port"). */
	private void turn(String orientation) {
		RuntimeEnvironment.setQualifiers(orientation);
		pageController.configurationChange();
		idle();
	}

	/** The window gives the page its video surface; the player prepares the stream (65 s) and plays. */
	private void surfaceCreated(Activity page) throws Exception {
		// Media info of 65000 ms is registered for every stream URL from vid0701 to vid0714; clip
		// 709 gives vid0709.
		for (int i = 701; i <= 714; i++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://v.asdtv.com/uc/video/getMp4?vid=vid0" + i),
					new ShadowMediaPlayer.MediaInfo(65000, 0));
		}
		SurfaceView surface = (SurfaceView) page.findViewById(R.id.screenage_detail_surface);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Every callback on the fake holder gets surfaceCreated, as the window would call it.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// the page hands the player its stream from a thread of its own (again after a stop)
		for (int i = 0; i < 500 && EnumSet.of(ShadowMediaPlayer.State.IDLE, ShadowMediaPlayer.State.STOPPED).contains(shadowOf(player).getState()); i++) {
			Thread.sleep(10);
			idle();
		}
		idle();
	}

	/** The window takes the video surface away (the page goes to the background). */
	private static void surfaceDestroyed(Activity page) {
		SurfaceView surface = (SurfaceView) page.findViewById(R.id.screenage_detail_surface);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	private void sendComment(Activity page, String text) {
		EditText edit = (EditText) page.findViewById(R.id.screenage_detail_edittext);
		edit.setText(text);
		// Calling onEditorAction with IME_ACTION_SEND runs the page's editor listener as the
		// keyboard's send key would.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		idle();
	}

	private static List<String> comments(Activity page) {
		ListView lv = (ListView) page.findViewById(R.id.screenage_detail_scrollView_comments_lv);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row view is built from the adapter rather than read from visible children, so
			// rows outside the screen are counted too.
			View v = lv.getAdapter().getView(i, null, lv);
			out.add(((TextView) v.findViewById(R.id.line_detaile_tourists_evaluation_content)).getText().toString());
		}
		return out;
	}

	private static String commentRow(Activity page, int i, int id) {
		ListView lv = (ListView) page.findViewById(R.id.screenage_detail_scrollView_comments_lv);
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	private int follows(String clip) {
		int n = 0;
		// Counts follow rows in the backend store whose related_id matches, from any user.
		for (JsonElement f : backend.db.getAsJsonArray("follows")) {
			if (clip.equals(f.getAsJsonObject().get("related_id").getAsString())) {
				n++;
			}
		}
		return n;
	}

	private String requestsOf(String prefix) {
		List<String> out = new ArrayList<String>();
		for (String r : backend.requests) {
			// The method word is cut off before matching, so "GET /clips?page=1" matches the
			// prefix "/clips"; the result is the list's toString, such as "[]".
			if (r.substring(r.indexOf(' ') + 1).startsWith(prefix)) {
				out.add(r);
			}
		}
		return out.toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The visible choices of a filter table. */
	private static List<String> texts(Dialog d, int table) {
		List<String> out = new ArrayList<String>();
		TableLayout t = (TableLayout) d.findViewById(table);
		for (int r = 0; r < t.getChildCount(); r++) {
			TableRow row = (TableRow) t.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView tv = (TextView) row.getChildAt(c);
				// Hidden cells are left out, so only the choices the dialog shows are listed.
				if (tv.getVisibility() == View.VISIBLE) {
					out.add(tv.getText().toString());
				}
			}
		}
		return out;
	}

	private static TextView cell(Dialog d, int table, String title) {
		TableLayout t = (TableLayout) d.findViewById(table);
		for (int r = 0; r < t.getChildCount(); r++) {
			TableRow row = (TableRow) t.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView tv = (TextView) row.getChildAt(c);
				if (title.equals(tv.getText().toString())) {
					return tv;
				}
			}
		}
		// A missing title fails the test with an AssertionError naming it.
		throw new AssertionError("no " + title);
	}

	private static int drawableOf(Drawable d) {
		// Returns the resource id the drawable was created from, so backgrounds can be compared
		// with R.drawable ids.
		return shadowOf(d).getCreatedFromResId();
	}

	/** A finger taps the middle of a view on the screen. */
	private static void tap(Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The tap point is the view's window location plus half its width and height.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = a.getWindow().getDecorView();
		// Down at time t and up 50 ms later, both dispatched to the decor view so the touch goes
		// through the whole view tree; idle then runs the posted work.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
