/*
 * Drives the search dialog that MainActivity's route, video and story sections open, plus the
 * leader variant reached only through SearchUtils, and follows each search into its results screen
 * and on into a detail screen. dialogOf starts MainActivity, keeps it in main and returns the
 * dialog. search, box, history and rows operate the dialog and read its lists, while list, open
 * and pageToEnd work on the results activity that main started. Stored histories are read back
 * from SharedPreferences with record. The backend's request lists show what the app asked for and
 * whether a request went unencrypted.
 */
package com.garranix.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garranix.AppTestBase;
import com.garranix.R;
import com.garranix.activity.activity.MainActivity;
import com.garranix.activity.gewai.Gewai_detail_Activity;
import com.garranix.activity.leader.Leader_detail_Activity;
import com.garranix.activity.line.Line_detail_Activity;
import com.garranix.activity.screenage.Screenage_detail_Activity;
import com.garranix.common.tools.SharedPreferencesUtils;
import com.garranix.domain.GewaiItem;
import com.garranix.domain.LeaderItem;
import com.garranix.domain.LineItem;
import com.garranix.domain.Search_Instance_Item;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search dialog of the route, video and story sections and the results it opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest extends AppTestBase {

	/**
	 * Set by each dialogOf call. Tests read it afterwards to take the results activity that main
	 * started and to open another section's dialog on the same screen.
	 */
	private MainActivity main;

	/** Opens a section from the side menu and taps its search button: the search dialog. */
	private Dialog dialogOf(int menuRow, int searchButton) {
		// Each call makes a fresh MainActivity and replaces main. The tests here call dialogOf at
		// most once and reuse main when they switch sections.
		main = start(MainActivity.class);
		click(main.findViewById(menuRow));
		click(main.findViewById(searchButton));
		// getLatestDialog returns the dialog shown most recently, so this relies on the search
		// button showing its dialog during the click; the isShowing check fails the test
		// otherwise.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private static EditText box(Dialog d) {
		return (EditText) d.findViewById(R.id.line_search_etSearch);
	}

	/** Types a keyword and presses the keyboard's search key. */
	private static void search(Dialog d, String keyword) {
		// The idle after setText lets text-change handling and any instant-suggestion request
		// finish before the search key arrives. The idle after the action lets the results screen
		// start.
		box(d).setText(keyword);
		idle();
		box(d).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	/**
	 * Maps each adapter item to the text its row shows: history items are plain strings, instant
	 * suggestions give keywords, and results give a route title, a leader nickname or a story
	 * title; anything else falls back to String.valueOf. Positions run from 0 to the count less
	 * the footers, so the list is taken to have no header views. For ten results plus a load-more
	 * footer, getCount is 11 and ten texts come back.
	 */
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			out.add(o instanceof String ? (String) o : o instanceof Search_Instance_Item.Search_Instance
					? ((Search_Instance_Item.Search_Instance) o).keywords : o instanceof LineItem.Line ? ((LineItem.Line) o).route_title
					: o instanceof LeaderItem.Leader ? ((LeaderItem.Leader) o).nickname
					: o instanceof GewaiItem.GewaiData ? ((GewaiItem.GewaiData) o).story_title : String.valueOf(o));
		}
		return out;
	}

	private static ListView history(Dialog d) {
		return (ListView) d.findViewById(R.id.line_search_listview);
	}

	/**
	 * The default "" makes a key never written and a cleared history read the same. The story
	 * history is joined newest first: searching 洱海 then 古镇 gives 古镇,洱海.
	 */
	private static String record(String key) {
		return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), key, "");
	}

	private static PullToRefreshListView list(Activity results) {
		return (PullToRefreshListView) results.findViewById(R.id.search_result_pullRefreshListViewView);
	}

	/** Taps the row at a position of the results. */
	private static Activity open(Activity results, int position) {
		// Selecting and laying out twice puts the target row among the laid-out children before
		// getChildAt is asked for it.
		ListView lv = list(results).getRefreshableView();
		for (int i = 0; i < 2; i++) {
			lv.setSelection(position);
			layout(results);
		}
		// The child index is the adapter position less the first visible one, so position 12 with
		// first visible position 5 is child 7; a row outside the children would give a null view.
		lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, position);
		idle();
		return next(results);
	}

	/** The first page shows 10 results with more to come; scrolling to its end loads the rest, the last request given. */
	private void pageToEnd(PullToRefreshListView list, String lastRequest, int all) {
		assertEquals(10, rows(list.getRefreshableView()).size());
		assertTrue(list.hasMoreData());
		scrollToEnd(list);
		// The request list is the failure message, so a missing page shows what was asked for
		// instead.
		assertTrue(backend.requests.toString(), backend.requests.contains(lastRequest));
		assertEquals(all, rows(list.getRefreshableView()).size());
		assertFalse(list.hasMoreData());
	}

	/** Lays the dialog's window out at the screen size. */
	private static View layout(Dialog d) {
		// The EXACTLY specs of 480 by 800 match the bitmap in shot, so the drawn window fills the
		// picture. Calls with an Activity go to the inherited layout, not to this overload.
		View root = d.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return root;
	}

	/** Saves a picture of the dialog's window under target/screenshots. */
	private static void shot(Dialog d, String name) throws Exception {
		// GraphicsMode NATIVE on the class makes Robolectric draw real pixels, which this picture
		// needs. PNG encoding ignores the quality of 100, and mkdirs lets the first run create
		// target/screenshots.
		View root = layout(d);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void routeSearchFromTheRouteSection() throws Exception {
		// A logged-in user opens the route search. Opening the dialog asks for hot keywords,
		// typing alone asks for instant suggestions, and the search key stores the keyword and
		// opens a results screen titled with it.
		loginAs("13800000001", "123456");
		Dialog d = dialogOf(R.id.menu_rl_leader, R.id.line_top_ll_search);
		assertTrue(backend.requests.contains("GET /platform/hot_keywords"));
		TableRow hot = (TableRow) ((TableLayout) d.findViewById(R.id.line_city_hot_search_tl)).getChildAt(0);
		assertEquals("拉萨", ((TextView) hot.getChildAt(0)).getText().toString());
		assertEquals("搜索路线", box(d).getHint().toString());
		shot(d, "search/dialog");

		box(d).setText("昆明");
		idle();
		// Only the instant request exists at this point; the search key has not been pressed yet.
		assertTrue(backend.requests.toString(), backend.requests.contains("GET /platform/search_instant?words=%E6%98%86%E6%98%8E"));
		ListView suggestions = (ListView) d.findViewById(R.id.line_search_lv_layout_2);
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		assertEquals("[昆明-大理7日自驾, 昆明-丽江8日自驾, 昆明-西双版纳3日自驾, 昆明-香格里拉8日自驾]", rows(suggestions).toString());
		search(d, "昆明");
		assertEquals("昆明", record("line_search_record"));

		Activity results = next(main);
		assertEquals("昆明", ((TextView) results.findViewById(R.id.top_title)).getText().toString());
		ListView lv = list(results).getRefreshableView();
		assertEquals("[昆明-大理7日自驾, 昆明-丽江8日自驾, 昆明-西双版纳3日自驾, 昆明-香格里拉8日自驾]", rows(lv).toString());
		screenshot(results, "search/routes");
		Activity route = open(results, 0);
		assertTrue(route instanceof Line_detail_Activity);
		// the detail is asked for with the user's token: over https
		assertTrue(backend.cleartext.toString(), backend.cleartext.stream().noneMatch(r -> r.startsWith("GET /routes/")));
	}

	@Test
	public void routeResultsPageByTheirTotalAndRefresh() throws Exception {
		// After the second page, scrolling to the end sends no further /routes? request, because
		// 12 rows already came. A pull-down asks for page 1 again and resets the list to 10 rows
		// with more to load.
		search(dialogOf(R.id.menu_rl_leader, R.id.line_top_ll_search), "自驾");
		Activity results = next(main);
		PullToRefreshListView list = list(results);
		pageToEnd(list, "GET /routes?page=2&search=%E8%87%AA%E9%A9%BE", 12);
		// Clearing the requests lets the noneMatch check see only what the second scroll asked
		// for.
		backend.requests.clear();
		scrollToEnd(list);
		assertTrue(backend.requests.toString(), backend.requests.stream().noneMatch(r -> r.startsWith("GET /routes?")));

		pullDown(list);
		assertTrue(backend.requests.contains("GET /routes?page=1&search=%E8%87%AA%E9%A9%BE"));
		assertEquals(10, rows(list.getRefreshableView()).size());
		assertTrue(list.hasMoreData());
	}

	@Test
	public void historyIsKeptPerTypeAndCleared() throws Exception {
		// Story and video histories live under separate keys. A video search leaves
		// gewai_search_record as it was, and the video dialog starts with an empty history.
		Dialog story = dialogOf(R.id.menu_rl_gewai, R.id.gewai_search);
		assertEquals("搜索格外", box(story).getHint().toString());
		search(story, "洱海");
		search(story, "古镇");
		assertEquals("古镇,洱海", record("gewai_search_record"));
		// Cancel closes the dialog, so the next section's search button opens a new one that
		// getLatestDialog returns.
		click(story.findViewById(R.id.line_search_cancel));

		click(main.findViewById(R.id.menu_rl_screenage));
		click(main.findViewById(R.id.screenage_search));
		Dialog video = ShadowDialog.getLatestDialog();
		assertEquals("搜索视频", box(video).getHint().toString());
		assertEquals("[]", rows(history(video)).toString());
		search(video, "西南");
		assertEquals("西南", record("screenage_search_record"));
		assertEquals("古镇,洱海", record("gewai_search_record"));
		click(video.findViewById(R.id.line_search_cancel));

		click(main.findViewById(R.id.menu_rl_gewai));
		click(main.findViewById(R.id.gewai_search));
		story = ShadowDialog.getLatestDialog();
		ListView lv = history(story);
		assertEquals("[古镇, 洱海]", rows(lv).toString());

		// Keys move down the history and past its end: the footer is no row to pick (GAPS §4.11).
		layout(story);
		// requestFocusFromTouch gives the list focus so the D-pad events below move its selection.
		lv.requestFocusFromTouch();
		for (int key : new int[] { KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_DPAD_CENTER }) {
			lv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			lv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			idle();
		}
		// The center press picked 洱海, the last history row, and picking moves it to the front of
		// the record.
		assertEquals("洱海,古镇", record("gewai_search_record"));
		// Drops the results screen that the pick started from main's queue of started activities.
		shadowOf(main).clearNextStartedActivities();
		// Clearing empties only the story history. The video record stays, the list shows no rows,
		// and the clear footer is hidden.
		click(story.findViewById(R.id.line_search_lv_foot_clear));
		assertEquals("", record("gewai_search_record"));
		assertEquals("西南", record("screenage_search_record"));
		assertEquals("[]", rows(lv).toString());
		assertEquals(View.GONE, story.findViewById(R.id.line_search_lv_foot_clear).getVisibility());
	}

	@Test
	public void leaderSearchFilesItsHotWordUnderLeaders() throws Exception {
		// No screen opens the leader search (LeaderFragment2 is never shown): SearchUtils is called as it would.
		main = start(MainActivity.class);
		// Type 2 is the leader variant: its dialog carries the 搜索领队 hint and keeps history under
		// leader_search_record, not the route key. The dialog is read only after idle, once the
		// hot-keyword fetch has run.
		new SearchUtils(main, 2).getSearchHotCategoryData();
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("搜索领队", box(d).getHint().toString());
		TableRow hot = (TableRow) ((TableLayout) d.findViewById(R.id.line_city_hot_search_tl)).getChildAt(0);
		// The second hot keyword, 大理, matches no leader. The results screen asks /users/guides for
		// it and shows the no-result view instead of the list.
		click(hot.getChildAt(1));
		assertEquals("大理", record("leader_search_record"));
		assertEquals("", record("line_search_record"));

		Activity none = next(main);
		assertTrue(backend.requests.contains("GET /users/guides?page=1&search=%E5%A4%A7%E7%90%86"));
		assertEquals(View.VISIBLE, none.findViewById(R.id.search_result_no_result).getVisibility());
		assertEquals(View.GONE, list(none).getVisibility());

		box(d).setText("阿");
		idle();
		ListView suggestions = (ListView) d.findViewById(R.id.line_search_lv_layout_2);
		assertEquals("[北京-阿尔山5日自驾, 阿梅]", rows(suggestions).toString());
		// Suggestions mix route titles and leader nicknames. Position 1 is the leader 阿梅, picked
		// without a row view, and its single result opens leader 2002.
		suggestions.performItemClick(null, 1, 1);
		assertEquals("大理,阿梅", record("leader_search_record"));
		Activity results = next(main);
		assertEquals("[阿梅]", rows(list(results).getRefreshableView()).toString());
		assertFalse(list(results).hasMoreData());
		assertTrue(open(results, 0) instanceof Leader_detail_Activity);
		assertTrue(backend.requests.contains("GET /users/guides/2002"));
	}

	@Test
	public void videoAndStoryResultsEndAtTheEmptyPage() throws Exception {
		// Video results take two pages, the second ending the list. Each list row holds two clips
		// side by side, so the left one of row 0 opens clip 707. A story search then pages to 13
		// rows, its last row opens story 801, and a pull-down returns to the first page with more
		// to load.
		search(dialogOf(R.id.menu_rl_screenage, R.id.screenage_search), "西南");
		Activity videos = next(main);
		assertTrue(backend.requests.contains("GET /clips?page=2&search=%E8%A5%BF%E5%8D%97"));
		assertFalse(list(videos).hasMoreData());
		ListView grid = list(videos).getRefreshableView();
		assertEquals(2, grid.getCount() - grid.getFooterViewsCount());
		layout(videos);
		View row = grid.getChildAt(0);
		assertEquals("西南自驾影像第7集", ((TextView) row.findViewById(R.id.screenage_lv_left_tv)).getText().toString());
		assertEquals("西南自驾影像第12集", ((TextView) row.findViewById(R.id.screenage_lv_right_tv)).getText().toString());
		screenshot(videos, "search/videos");
		click(row.findViewById(R.id.screenage_lv_ll_left));
		assertTrue(next(videos) instanceof Screenage_detail_Activity);
		assertTrue(backend.requests.contains("GET /clips/707"));

		click(main.findViewById(R.id.menu_rl_gewai));
		click(main.findViewById(R.id.gewai_search));
		search(ShadowDialog.getLatestDialog(), "格外故事");
		Activity stories = next(main);
		PullToRefreshListView list = list(stories);
		pageToEnd(list, "GET /stories?page=3&search=%E6%A0%BC%E5%A4%96%E6%95%85%E4%BA%8B", 13);
		// Position 12 is the last of the 13 stories; open scrolls it into view before tapping.
		Activity story = open(stories, 12);
		assertTrue(story instanceof Gewai_detail_Activity);
		assertTrue(backend.requests.contains("GET /stories/801"));

		backend.requests.clear();
		pullDown(list);
		assertTrue(backend.requests.contains("GET /stories?page=1&search=%E6%A0%BC%E5%A4%96%E6%95%85%E4%BA%8B"));
		assertEquals(10, rows(list.getRefreshableView()).size());
		assertTrue(list.hasMoreData());
	}
}
