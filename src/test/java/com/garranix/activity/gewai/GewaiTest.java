/*
 * Drives MainActivity's story section: its pull-to-refresh list, the new-story dot broadcasts, the
 * search dialog, a story page with collect and share, and the comment screen with paging, posting
 * and login prompts. section starts MainActivity through a controller and opens the section.
 * openStory taps a row and starts the story page from the intent main queued, using a second
 * controller, so a test can destroy both screens later and check that their receivers are gone.
 * tokenOf and post act as another account directly on the backend, without touching the app's
 * login.
 */
package com.garranix.activity.gewai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garranix.AppTestBase;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.activity.MainActivity;
import com.garranix.activity.login.LoginActivity;
import com.garranix.common.tools.CommonUtil;
import com.garranix.domain.GewaiItem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The story (格外) section, a story's page and its comments, from MainActivity's menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GewaiTest extends AppTestBase {

	private MainActivity main;
	/**
	 * Both controllers are kept so a test can drive the screens through pause, stop and destroy
	 * once it is done with them.
	 */
	private ActivityController<MainActivity> mainController;
	private ActivityController<Gewai_detail_Activity> storyController;

	private PullToRefreshListView section() {
		// Each call starts a new MainActivity and replaces both main and mainController.
		mainController = startController(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		main = mainController.get();
		click(main.findViewById(R.id.menu_rl_gewai));
		return (PullToRefreshListView) main.findViewById(R.id.gewai_pullfresh_listView);
	}

	/**
	 * Subtracting the footers leaves only data rows, so a full first page counts 10 even with the
	 * load-more footer.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}

	private static String title(ListView list, int position) {
		return ((GewaiItem.GewaiData) list.getItemAtPosition(position)).story_title;
	}

	/** Taps the row of a story in the section: its page opens. */
	private Gewai_detail_Activity openStory(PullToRefreshListView list, int position) {
		ListView lv = list.getRefreshableView();
		// main is laid out first so the list has child views to click. The child index is the
		// position less the first visible position.
		layout(main);
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
		idle();
		// The story page is started from the intent main queued, rather than taken with next, so
		// the test holds its controller.
		storyController = startController(Gewai_detail_Activity.class, shadowOf(main).getNextStartedActivity());
		return storyController.get();
	}

	/** Whether a receiver is still registered for an action of the app. */
	private static boolean received(String action) {
		// hasReceiverForIntent checks the application's registered receivers, so after a screen is
		// destroyed it shows whether that screen unregistered its own.
		return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action));
	}

	private static Gewai_detail_comment_Activity comments(Gewai_detail_Activity story) {
		click(story.findViewById(R.id.gewai_detail_comment));
		return (Gewai_detail_comment_Activity) next(story);
	}

	private static void send(Activity comments, String text) {
		EditText edit = (EditText) comments.findViewById(R.id.gewai_detail_comment_edittext);
		edit.setText(text);
		// 4 is EditorInfo.IME_ACTION_SEND, the keyboard's send key.
		edit.onEditorAction(4);
		idle();
	}

	private static ListView commentList(Activity comments) {
		return (ListView) comments.findViewById(R.id.gewai_detail_comment_listView);
	}

	private static String commentText(ListView list, int position) {
		// getView with a null convertView inflates a fresh row for any position, so the text is
		// read without laying out the list.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.line_detaile_tourists_evaluation_content)).getText().toString();
	}

	/** The token fields of another device's login. */
	private String tokenOf(String mobile) throws Exception {
		// Logs in with the SHA-1 of the password and turns data.access_token into the token_id and
		// token form fields that the backend endpoints take.
		String answer = post("/acl", "account=" + mobile + "&password=" + CommonUtil.SHA1("123456"));
		JsonObject t = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("access_token");
		return "token_id=" + t.get("token_id").getAsString() + "&token=" + t.get("token").getAsString();
	}

	@Test
	public void sectionListsStoriesAndOpensOne() throws Exception {
		PullToRefreshListView list = section();
		ListView lv = list.getRefreshableView();
		assertEquals(10, rows(lv));
		assertEquals("格外故事：洱海骑行", title(lv, 0));
		screenshot(main, "gewai/section");

		backend.requests.clear();
		pullDown(list);
		// A refresh asks for page 1 again and replaces the rows instead of adding to them, so the
		// count stays 10.
		assertTrue(backend.requests.contains("GET /stories?page=1"));
		assertEquals(10, rows(lv));

		View dot = main.findViewById(R.id.circle_gewai);
		assertEquals(View.GONE, dot.getVisibility());
		// The dot is hidden until the visible action is broadcast, and then it shows.
		main.sendBroadcast(new Intent("com.garranix.Circle_Visible_Gewai_BraoadReceiver"));
		idle();
		assertEquals(View.VISIBLE, dot.getVisibility());

		click(main.findViewById(R.id.gewai_search));
		Dialog search = ShadowDialog.getLatestDialog();
		assertTrue(search.isShowing());
		assertNotNull(search.findViewById(R.id.line_search_etSearch));
		search.dismiss();

		Gewai_detail_Activity story = openStory(list, 1);
		assertTrue(backend.requests.contains("GET /stories/808"));
		// The tapped row's picture reaches the story page as a non-empty byte-array extra under
		// "bitmap".
		assertTrue(story.getIntent().getByteArrayExtra("bitmap").length > 0);

		// the story page and then the main screen close: their receivers go with them
		click(story.findViewById(R.id.gewai_detail_back));
		// The story page is destroyed before main, so each check shows the receivers of one screen
		// gone after its own destroy.
		storyController.pause().stop().destroy();
		assertFalse(received("com.garranix.GewaiDetailCollectReceiver"));
		mainController.pause().stop().destroy();
		assertFalse(received("com.garranix.Circle_Visible_Gewai_BraoadReceiver"));
		assertFalse(received("com.garranix.Circle_Gone_Gewai_BraoadReceiver"));
	}

	@Test
	public void storyPageCollectsAndShares() throws Exception {
		// Collect posts a follow for user 1001 and story 809 and swaps the two buttons; uncollect
		// removes it. Neither the story reload nor the follow calls go unencrypted, and the
		// share_weixin choice ends with the 分享成功 toast.
		loginAs("13800000001", "123456");
		Gewai_detail_Activity story = openStory(section(), 0);
		WebView html = (WebView) story.findViewById(R.id.gewai_detail_html);
		assertEquals("http://www.travel-app.example/wap/story_h5?id=809", shadowOf(html).getLastLoadedUrl());
		View collect = story.findViewById(R.id.gewai_detaile_cover_collect);
		View uncollect = story.findViewById(R.id.gewai_detaile_cover_un_collect);
		assertEquals(View.VISIBLE, collect.getVisibility());

		click(collect);
		assertEquals(View.VISIBLE, uncollect.getVisibility());
		assertEquals(View.GONE, collect.getVisibility());
		assertTrue(followed("1001", "809"));
		screenshot(story, "gewai/story");

		click(uncollect);
		assertEquals(View.VISIBLE, collect.getVisibility());
		assertFalse(followed("1001", "809"));
		assertTrue(backend.cleartext.toString(), backend.cleartext.stream().noneMatch(r -> r.startsWith("GET /stories/") || r.startsWith("POST /platform/follows")));

		click(story.findViewById(R.id.gewai_detail_share));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	private boolean followed(String uid, String storyId) {
		// The match needs the follows row to serialize uid, related_type and related_id next to
		// each other in that order; Gson writes object members in insertion order.
		return backend.db.getAsJsonArray("follows").toString()
				.contains("\"uid\":\"" + uid + "\",\"related_type\":\"story\",\"related_id\":\"" + storyId + "\"");
	}

	@Test
	public void commentsListAndPost() throws Exception {
		// Another account's comment exists before the page opens, so the list starts with one row.
		post("/platform/comments", tokenOf("13900000001") + "&related_type=story&related_id=809&content=" + URLEncoder.encode("骑行路线很美", "UTF-8"));
		loginAs("13800000001", "123456");
		Gewai_detail_comment_Activity comments = comments(openStory(section(), 0));
		ListView list = commentList(comments);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("骑行路线很美", commentText(list, 0));

		backend.cleartext.clear();// the comment above came from another device
		send(comments, "去过洱海，风很大");
		assertFalse(backend.cleartext.toString(), backend.cleartext.contains("POST /platform/comments"));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getAdapter().getCount());
		// A new comment goes to the top: position 0 is the one just sent, and the count grows from
		// 1 to 2.
		assertEquals("去过洱海，风很大", commentText(list, 0));
		screenshot(comments, "gewai/comments");
	}

	@Test
	public void storyListStopsAtTheEmptyPage() throws Exception {
		// Thirteen stories load as 10 plus 3. A third page request returns nothing and turns off
		// more data, and a further scroll to the end sends no request.
		PullToRefreshListView list = section();
		scrollToEnd(list);
		assertEquals(13, rows(list.getRefreshableView()));
		assertTrue(backend.requests.contains("GET /stories?page=3"));
		assertFalse(list.hasMoreData());

		backend.requests.clear();
		scrollToEnd(list);
		assertEquals(13, rows(list.getRefreshableView()));
		assertTrue(backend.requests.toString(), backend.requests.stream().noneMatch(r -> r.startsWith("GET /stories?")));
	}

	@Test
	public void collectAndCommentAskForLoginFirst() throws Exception {
		// The follow exists on the server, but without a login the page cannot show it, so collect
		// stays visible. Both the comment send and the collect tap open LoginActivity without
		// posting.
		post("/platform/follows", tokenOf("13800000001") + "&related_type=story&related_id=809");
		backend.requests.clear();
		Gewai_detail_Activity story = openStory(section(), 0);
		View collect = story.findViewById(R.id.gewai_detaile_cover_collect);
		assertEquals(View.VISIBLE, collect.getVisibility());

		Gewai_detail_comment_Activity comments = comments(story);
		send(comments, "没登录也想说");
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
		assertFalse(backend.requests.toString(), backend.requests.contains("POST /platform/comments"));

		click(collect);
		Activity login = next(story);
		assertTrue(login instanceof LoginActivity);
		assertFalse(backend.requests.contains("POST /platform/follows"));
		((EditText) login.findViewById(R.id.login_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		// The login returns to the story page, which reloads the story with the new token over an
		// encrypted connection and now shows the existing follow as uncollect.
		click(login.findViewById(R.id.login_login));
		assertTrue(backend.requests.toString(), backend.requests.stream().anyMatch(r -> r.startsWith("GET /stories/809?token_id=")));
		assertTrue(backend.cleartext.toString(), backend.cleartext.stream().noneMatch(r -> r.startsWith("GET /stories/")));
		assertEquals(View.GONE, collect.getVisibility());
		View uncollect = story.findViewById(R.id.gewai_detaile_cover_un_collect);
		assertEquals(View.VISIBLE, uncollect.getVisibility());

		// the login is gone (退出登录): 取消收藏 asks for it again
		MyApplication.getInstance().setLogin(null);
		// Without a login, uncollect only asks for one, and the follow stays on the server.
		click(uncollect);
		assertEquals(LoginActivity.class.getName(), shadowOf(story).getNextStartedActivity().getComponent().getClassName());
		assertTrue(followed("1001", "809"));
	}

	@Test
	public void commentsPagingEndsAndPostingReloadsTheFirstPage() throws Exception {
		// Eleven comments from another account, 第1条 oldest to 第11条 newest. The first page of ten
		// starts with 第11条, and the second page holds only 第1条.
		String other = tokenOf("13900000001");
		for (int i = 1; i <= 11; i++) {
			post("/platform/comments", other + "&related_type=story&related_id=809&content=" + URLEncoder.encode("第" + i + "条", "UTF-8"));
		}
		loginAs("13800000001", "123456");
		Gewai_detail_comment_Activity comments = comments(openStory(section(), 0));
		ListView list = commentList(comments);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("第11条", commentText(list, 0));

		View more = comments.findViewById(R.id.pull_refresh_load_more);
		click(more);
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("第1条", commentText(list, 10));
		backend.requests.clear();
		click(more);
		// The last page came back shorter than ten, so another load-more tap sends no request at
		// all.
		assertTrue(backend.requests.toString(), backend.requests.isEmpty());

		// Posting reloads the first page rather than adding a row: the count drops from 11 to 10,
		// with the new comment first.
		send(comments, "新的评论");
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("新的评论", commentText(list, 0));
	}
}
