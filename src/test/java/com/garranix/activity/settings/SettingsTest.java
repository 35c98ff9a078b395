/*
 * Exercises the settings screen inside MainActivity and the screens its rows start, such as about,
 * feedback, help, terms, the update check and login. openSettings must run first: it stores main,
 * which row() and the assertions read, and row() clicks a row and returns the activity it started
 * through next(main). keepLogin sets a login straight on MyApplication without the login screen.
 * Tests check titles, toasts, dialogs and the URLs the WebView loaded, together with the backend's
 * recorded requests and stored rows.
 */
package com.garranix.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garranix.AppTestBase;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.activity.MainActivity;
import com.garranix.activity.login.LoginActivity;
import com.garranix.backend.Backend;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.domain.LoginItem;
import com.garranix.push.NotificationReceiver;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.zip.ZipFile;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设置 (the side menu's last row) and the screens its rows open. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTestBase {

	/**
	 * Set by openSettings; every helper and test reads the settings rows and side menu through it.
	 */
	private MainActivity main;

	/** Starts the app at MainActivity and opens 设置 from the side menu. */
	private void openSettings() {
		main = start(MainActivity.class);
		click(main.findViewById(R.id.menu_rl_settings));
	}

	/** Taps a row of 设置 and shows the screen it starts. */
	private Activity row(int id) {
		click(main.findViewById(id));
		return next(main);
	}

	/** The login LoginActivity keeps for 旅行者小王 (1001) after a successful /acl. */
	private static void keepLogin() {
		// Lenient Gson JSON with single quotes; the nickname 旅行者小王 is what the login row later
		// shows.
		MyApplication.getInstance().setLogin(GsonUtils.jsonTobean("{userinfo:{uid:'1001',nickname:'旅行者小王'},"
				+ "access_token:{token_id:'t1001',token:'k1001'}}", LoginItem.Login.class));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String loaded(Activity web) {
		// Last URL loaded into the WebView with this id; help, terms, the website and 我的兑换码 all
		// use this screen.
		return shadowOf((WebView) web.findViewById(R.id.setting_help_and_clause_webview)).getLastLoadedUrl();
	}

	private static TextView latestDialogText(int id) {
		return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void aboutShowsItsTextsFollowsTheWeiboAndOpensTheWebsite() throws Exception {
		openSettings();
		screenshot(main, "settings");
		Activity about = row(R.id.setting_about);
		assertEquals("关于我们", text(about, R.id.top_title));
		assertTrue(text(about, R.id.setting_about_bottom_tv).startsWith("示例应用1.0  |  版权所有"));
		screenshot(about, "about");

		// Without a Weibo authorization the first tap shows 取消关注成功.
		click(about.findViewById(R.id.setting_about_focus_weibo));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		// authorizeAs sets an authorization for the second tap; the finally block clears it again
		// whatever the assertion does.
		weibo.authorizeAs("5001", new HashMap<String, Object>());
		try {
			click(about.findViewById(R.id.setting_about_focus_weibo));
			assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		} finally {
			weibo.authorizeAs(null, null);
		}

		click(about.findViewById(R.id.setting_about_visit_website));
		Activity web = next(about);
		assertEquals("官方网站", text(web, R.id.top_title));
		assertEquals("https://www.travel-app.example/", loaded(web));
	}

	@Test
	public void feedbackIsCheckedSentAndThanked() {
		openSettings();
		Activity advise = row(R.id.setting_opinion);
		View submit = advise.findViewById(R.id.top_focus);
		EditText content = (EditText) advise.findViewById(R.id.setting_advise_content);
		EditText contact = (EditText) advise.findViewById(R.id.setting_advise_address);
		// Empty content is rejected first, then an empty contact, and neither sends a feedback
		// request.
		click(submit);
		assertEquals("请填写您的宝贵意见!", ShadowToast.getTextOfLatestToast());
		content.setText("希望多些川西线路");
		click(submit);
		assertEquals("请填写您联系方式!", ShadowToast.getTextOfLatestToast());
		assertFalse(backend.requests.toString().contains("/platform/feedback"));

		contact.setText("13800000009");
		click(submit);
		// A full form is sent: the success toast shows, the progress dialog is closed and the
		// content field is emptied.
		assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(DialogUtils.progressDialog.isShowing());
		assertEquals("", content.getText().toString());
		JsonArray stored = backend.db.getAsJsonArray("feedback");
		// The newest stored feedback row carries the content and contact typed above.
		JsonObject last = stored.get(stored.size() - 1).getAsJsonObject();
		assertEquals("希望多些川西线路", Backend.str(last, "content"));
		assertEquals("13800000009", Backend.str(last, "contact"));
		assertFalse(backend.cleartext.toString(), backend.cleartext.contains("POST /platform/feedback"));
	}

	@Test
	public void helpAndTermsLoadTheirPagesAndAGivenUrlAndTitleWin() {
		openSettings();
		Activity help = row(R.id.setting_help);
		assertEquals("使用帮助", text(help, R.id.top_title));
		assertEquals("https://www.travel-app.example/wap/help", loaded(help));
		Activity clause = row(R.id.setting_clause);
		assertEquals("服务条款", text(clause, R.id.top_title));
		assertEquals("https://www.travel-app.example/wap/clause", loaded(clause));

		// 我的 → 我的兑换码 opens the same screen with its own page and title
		keepLogin();
		click(main.findViewById(R.id.menu_rl_my));
		click(main.findViewById(R.id.my_myorder_dhm));
		Activity dhm = next(main);
		assertEquals("我的兑换码", text(dhm, R.id.top_title));
		// Only the prefix is checked; the token follows it.
		assertTrue(loaded(dhm).startsWith("https://www.travel-app.example/app/index.html#&minecode.html?c=011&ctype=3&token="));
	}

	@Test
	public void aNewerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
		// The backend's version is raised to 1.1 so the check finds a newer one with this download
		// URL.
		JsonObject version = backend.db.getAsJsonObject("app_version");
		version.addProperty("version", "1.1");
		version.addProperty("dl_url", "http://www.travel-app.example/download/garranix-1.1.apk");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The download lands under external storage in Garranix/apk, which must be mounted first.
		File apk = new File(Environment.getExternalStorageDirectory() + "/Garranix/apk", "garranix-1.1.apk");
		openSettings();
		// the device reads the downloaded archive as this app, signed as the installed one
		Signature signature = new Signature("0a0b0c0d");
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo("com.garranix").signatures = new Signature[] { signature };
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.garranix";
		archive.signatures = new Signature[] { signature };
		shadowOf(main.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

		click(main.findViewById(R.id.setting_update));
		assertEquals("发现新版本，确定要下载更新吗？", latestDialogText(R.id.dialog_base_content).getText().toString());
		click(latestDialogText(R.id.dialog_base_ok));
		Dialog download = ShadowDialog.getLatestDialog();
		ProgressBar bar = (ProgressBar) download.findViewById(R.id.dialog_bar);
		Intent install = null;
		// Polls up to 500 times at 20 ms, about 10 s, for the install intent, since the download
		// runs off the main thread.
		for (int i = 0; i < 500 && install == null; i++) {
			Thread.sleep(20);
			idle();
			install = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk, install.getData().toString());
		// The saved file is a zip whose placeholder entry starts with the new version.
		try (ZipFile zip = new ZipFile(apk)) {
			String placeholder = new String(zip.getInputStream(zip.getEntry("assets/placeholder.txt")).readAllBytes(), "UTF-8");
			assertTrue(placeholder.startsWith("Garranix 1.1 "));
		}
		// The progress bar has passed 90 and the label ends in MB when the download finishes.
		assertTrue(bar.getProgress() > 90);
		assertTrue(((TextView) download.findViewById(R.id.dialog_bar_tv)).getText().toString().endsWith("MB"));
		assertFalse(download.isShowing());
		assertTrue(backend.requests.contains("GET /download/garranix-1.1.apk"));
	}

	@Test
	public void theUpdateCheckSaysLatestAndReportsAServerFailure() throws Exception {
		openSettings();
		assertEquals("1.0", text(main, R.id.setting_update_no));
		click(main.findViewById(R.id.setting_update));
		// The check sends the platform and the installed version 1.0, and the answer opens the
		// dialog saying it is already the latest.
		assertTrue(backend.requests.contains("GET /common/compare_version?d=android&v=1.0"));
		assertEquals("已经是最新版本", latestDialogText(R.id.dialog_base11_content).getText().toString());
		assertFalse(DialogUtils.progressDialog.isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// The backend is stopped but its URL stays in the property, so the app still calls it and
		// the request fails.
		String url = backend.url();
		backend.stop();
		System.setProperty(Backend.BACKEND_PROPERTY, url);
		click(main.findViewById(R.id.setting_update));
		// The failure shows a toast and leaves neither the progress dialog nor any other dialog
		// showing.
		assertEquals("网络不给力呀！", ShadowToast.getTextOfLatestToast());
		assertFalse(DialogUtils.progressDialog.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theLoginRowOpensLoginThenShowsTheUserAndTheRedDotShowsNews() {
		openSettings();
		assertEquals("登录", text(main, R.id.setting_login));
		assertEquals(View.GONE, main.findViewById(R.id.setting_exit).getVisibility());
		Activity login = row(R.id.setting_login);
		assertTrue(login instanceof LoginActivity);
		// logged in there: LoginActivity keeps the login and tells 设置
		keepLogin();
		// The broadcast makes 设置 reread the login: the row shows the nickname and the exit row
		// appears.
		login.sendBroadcast(new Intent("com.garranix.Setting_Login_Status_BroadCast"));
		idle();
		assertEquals("旅行者小王", text(main, R.id.setting_login));
		assertEquals(View.VISIBLE, main.findViewById(R.id.setting_exit).getVisibility());
		// Once logged in, tapping the login row starts nothing.
		click(main.findViewById(R.id.setting_login));
		assertNull(shadowOf(main).getNextStartedActivity());

		assertEquals(View.GONE, main.findViewById(R.id.circle_setting).getVisibility());
		// visibleCircle lights the settings red dot on main.
		new NotificationReceiver().visibleCircle(main);
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.circle_setting).getVisibility());
	}
}
