package com.garranix.activity.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.garranix.AppTestBase;
import com.garranix.MyApplication;
import com.garranix.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start from its launcher: StrartActivity, the first-run guide, WelcomeActivity, MainActivity. */
public class StartTest extends AppTestBase {

	/** Waits until StrartActivity's registration thread has bound this device at the backend stand-in. */
	private String awaitDevice() throws InterruptedException {
		// Polls up to 400 times at 25 ms (about 10 s), because registration runs on its own thread
		// and idle() alone does not wait for it.
		String udid = MyApplication.getInstance().getMac_address();
		for (int i = 0; i < 400 && !backend.devices.containsKey(udid); i++) {
			Thread.sleep(25);
		}
		// Runs main-thread work posted after the registration, so callers assert on a settled
		// screen.
		idle();
		// Gives null if the device never registered in time, so the caller's assertEquals fails
		// instead of hanging.
		return backend.devices.get(udid);
	}

	private static int background(View v) {
		// The resource the background was inflated from, so each dot is compared by drawable id.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void aFirstRunShowsTheGuideWhoseEndLeadsThroughWelcomeToMain() throws Exception {
		Activity guide = next(start(StrartActivity.class));
		assertTrue(guide instanceof GuideActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view_pager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.guide_dots_ll);
		View in = guide.findViewById(R.id.guide_in);
		View close = guide.findViewById(R.id.guide_close);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		// Goes back to page 1 and then forward to 3 again, so the buttons and dots must follow the
		// current page in both directions.
		for (int page : new int[] { 0, 1, 2, 3, 1, 3 }) {
			pager.setCurrentItem(page);
			idle();
			assertEquals(page == 3 ? View.VISIBLE : View.GONE, in.getVisibility());
			assertEquals(page == 3 ? View.GONE : View.VISIBLE, close.getVisibility());
			for (int d = 0; d < 4; d++) {
				assertEquals(d == page ? R.drawable.guide_point_focus : R.drawable.guide_point_normal,
						background(dots.getChildAt(d)));
			}
		}
		click(in);
		assertTrue(guide.isFinishing());
		Activity welcome = next(guide);
		assertTrue(welcome instanceof WelcomeActivity);
		// After one second nothing has started and after two MainActivity has, so the welcome
		// delay lies between 1 and 2 seconds.
		idleFor(1000);
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		idleFor(1000);
		assertTrue(next(welcome) instanceof MainActivity);
		assertTrue(welcome.isFinishing());
		// nobody is logged in: the device registers without a user
		assertEquals("", awaitDevice());
		assertTrue(backend.requests.contains("POST /ZJ_ios_push/zj/addUDID"));

		// the guide's close (on the first pages) also leads to WelcomeActivity
		Activity again = start(GuideActivity.class);
		click(again.findViewById(R.id.guide_close));
		assertTrue(next(again) instanceof WelcomeActivity);
	}

	@Test
	public void aLaterRunGoesStraightToWelcomeRestoresTheLoginAndRegistersWithTheUser() throws Exception {
		assertTrue(next(start(StrartActivity.class)) instanceof GuideActivity);
		awaitDevice();
		// the device's own id, not the address that Android 6 and later give every app (02:00:00:00:00:00)
		String udid = MyApplication.getInstance().getMac_address();
		assertNotEquals("02:00:00:00:00:00", udid);
		loginAs("13800000001", "123456");
		// the app is started again (a new process: no login in memory)
		MyApplication.getInstance().setLogin(null);
		backend.devices.clear();
		assertTrue(next(start(StrartActivity.class)) instanceof WelcomeActivity);
		assertEquals("1001", MyApplication.getInstance().getLogin().userinfo.uid);
		assertEquals("旅行者小王", MyApplication.getInstance().getLogin().userinfo.nickname);
		assertEquals("1001", awaitDevice());
		assertEquals(udid, MyApplication.getInstance().getMac_address());
		assertTrue(backend.requests.contains("POST /ZJ_ios_push/zj/addloginuid"));
	}
}
