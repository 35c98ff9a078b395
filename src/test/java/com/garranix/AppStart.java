package com.garranix;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.garranix.activity.activity.GuideActivity;
import com.garranix.activity.activity.MainActivity;
import com.garranix.activity.activity.StrartActivity;
import com.garranix.activity.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), no test: starts the backend stand-in on this machine and
 * launches the app from its manifest launcher as a phone does, following each activity it
 * starts (tapping through the first-run guide as a new user would) up to MainActivity,
 * printing each activity shown and saving a picture of it under target/screenshots/start.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("backend stand-in at " + backend.url());
		// Begins where the launcher does and from there only follows the intents each activity
		// starts.
		Activity activity = start(StrartActivity.class);
		int shown = 0;
		while (true) {
			String name = activity.getClass().getSimpleName();
			System.out.println("shown: " + name);
			// The counter numbers the files in the order activities were shown.
			screenshot(activity, "start/" + (++shown) + "-" + name);
			if (activity instanceof MainActivity) {
				break;
			}
			if (activity instanceof GuideActivity) {
				ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_view_pager);
				// Page 0 is already in the screenshot above; the file names count pages from 1, so
				// page index 1 is saved as page2.
				for (int page = 1; page < pager.getAdapter().getCount(); page++) {
					pager.setCurrentItem(page);
					idle();
					screenshot(activity, "start/" + shown + "-" + name + "-page" + (page + 1));
				}
				// The guide's enter button is what starts the next activity.
				click(activity.findViewById(R.id.guide_in));
			} else if (activity instanceof WelcomeActivity) {
				// WelcomeActivity is given 3 s of looper time, so its delayed posts run before
				// next() looks for a started activity.
				idleFor(3000);
			}
			// next() throws when nothing was started, so a screen that leads nowhere ends the run
			// instead of looping.
			activity = next(activity);
		}
	}
}
