package com.garranix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garranix.backend.Backend;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.SharedPreferencesUtils;
import com.garranix.device.MediaStoreProvider;
import com.garranix.domain.LoginItem;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the backend stand-in started for each test (fresh state from
 * its seed) with its push server connected to this app, the device's media store stand-in,
 * the app's requests run at once (their answers come through the main looper: idle()), and
 * small steps a user takes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		// AsyncTask bodies run at once on the calling thread, so a request is done when execute
		// returns; its results still wait on the main looper for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A new backend per test, so no state carries over from one test to the next.
		backend = Backend.start();
		connectPush(backend);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);// the device's media store
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** The push server hands its messages to this app as the androidpn client would. */
	public static void connectPush(Backend backend) {
		// Posted rather than sent at once, so a push arrives on the main thread and only when a
		// test idles the looper.
		backend.pushChannel = (udid, title, json) -> new Handler(Looper.getMainLooper()).post(() -> {
			Intent intent = new Intent("com.garranix.push.SHOW_NOTIFICATION");
			// nanoTime gives every message an id of its own.
			intent.putExtra("NOTIFICATION_ID", String.valueOf(System.nanoTime()));
			intent.putExtra("NOTIFICATION_API_KEY", "");
			intent.putExtra("NOTIFICATION_TITLE", title);
			intent.putExtra("NOTIFICATION_MESSAGE", json);
			intent.putExtra("NOTIFICATION_URI", "");
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
		});
	}

	/** A context of another app installed beside this one, which doesn't hold the app's broadcast permission. */
	public static Context anotherApp() throws Exception {
		PackageInfo other = new PackageInfo();
		// The name installed here must be the one createPackageContext asks for below.
		other.packageName = "com.example.other";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
		return RuntimeEnvironment.getApplication().createPackageContext("com.example.other", 0);
	}

	/** Runs what is waiting on the main looper: answers of requests, broadcasts, posts. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper (delayed posts run). */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return startController(cls, intent).get();
	}

	/** Starts an activity as start() does, keeping its controller (for a configuration change). */
	public static <T extends Activity> ActivityController<T> startController(Class<T> cls, Intent intent) {
		// setup() runs create, start and resume; idle() then runs what those steps posted.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return controller;
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	public static Activity next(Activity from) {
		// This takes the intent off the activity's queue, so each call needs a start of its own.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void click(View v) {
		// performClick is false when no click listener is set, so a view with nothing behind it
		// fails the test here.
		if (!v.performClick()) {
			throw new AssertionError("nothing handles a click on " + v);
		}
		idle();
	}

	/** Lays a window out at the screen size (480x800) so that touches land on its views. */
	public static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** A finger scrolls the list back to its top and pulls it down: a refresh. */
	public static void pullDown(PullToRefreshListView list) {
		// setSelection takes effect at the next layout; it is done twice so the list is settled at
		// its top before the drag starts.
		for (int i = 0; i < 2; i++) {
			list.getRefreshableView().setSelection(0);
			layout((Activity) list.getContext());
		}
		// The finger moves 400 px downward, from y 100 to 500.
		drag(list, 100, 500);
	}

	/** A finger scrolls the list to its end: a scroll load where more is to come. */
	public static void scrollToEnd(PullToRefreshListView list) {
		layout((Activity) list.getContext());
		ListView listView = list.getRefreshableView();
		for (int i = 0; i < 2; i++) {
			listView.setSelection(listView.getCount() - 1);
			layout((Activity) list.getContext());
		}
		// The finger moves 400 px upward, from y 500 to 100.
		drag(list, 500, 100);
	}

	private static void drag(View v, float fromY, float toY) {
		// All events of one drag share the down time t, as one gesture's events do.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 30 ms apart in equal steps, e.g. from 100 to 500 in steps of 40: 140, 180,
			// …, 500.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, 240,
					fromY + (toY - fromY) * i / 10, 0));
		}
		// The finger lifts 30 ms after the last move at t + 300.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, 240, toY, 0));
		// One second of looper time lets what the release posted run (refresh or load, and their
		// animations).
		idleFor(1000);
	}

	/** Logs in as the app does after /acl: the login kept in MyApplication and the preference "login". */
	protected LoginItem.Login loginAs(String account, String password) throws Exception {
		// The account is URL-encoded, the password goes as its SHA1 and uauth is empty.
		String body = "account=" + URLEncoder.encode(account, "UTF-8") + "&password=" + CommonUtil.SHA1(password)
				+ "&uauth=";
		LoginItem item = GsonUtils.jsonTobean(post("/acl", body), LoginItem.class);
		// Any status other than 1 means the backend refused the login.
		if (item.status != 1) {
			throw new AssertionError("login refused: " + item.status);
		}
		// Both places are set, so code that reads either the preference or MyApplication sees the
		// same login.
		SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "login", GsonUtils.beanTojson(item.data));
		MyApplication.getInstance().setLogin(item.data);
		return item.data;
	}

	/** Sends a form straight to the backend stand-in, as another user's device would. */
	protected String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The body is written and closed before the answer is read.
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an HTTP error status, so a refused request fails the test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Saves a picture of an activity's window under target/screenshots (only where the test class
	 * runs with @GraphicsMode(GraphicsMode.Mode.NATIVE); elsewhere nothing is drawn).
	 */
	public static File screenshot(Activity activity, String name) throws Exception {
		// Laying out at 480x800 first gives the views their sizes; the bitmap below has the same
		// size.
		layout(activity);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		// Names may hold folders, e.g. "start/1-StrartActivity", so the parent folders are made
		// first.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
