/*
 * Drives the app's account screens under Robolectric by starting activities, filling EditTexts by
 * id, tapping views and then reading back labels, toasts, dialogs, the application's stored login
 * and the records the inherited backend keeps. The shared main field is set by openLogin,
 * openProfile or a direct start, and the header assertions read it, so one of these must run
 * before main is used. answerDialog reads and dismisses the latest one-button dialog, and sendCode
 * pairs it with AclApi.lastCode so the code typed is the one the backend issued. Avatar checks
 * poll with await and test colours by drawing drawables into a small bitmap.
 */
package com.garranix.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garranix.AppTestBase;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.activity.MainActivity;
import com.garranix.activity.base.ImageViewActivity;
import com.garranix.activity.leader.Leader_apply_tel_Activity;
import com.garranix.activity.my.MySelfActivity;
import com.garranix.activity.my.MySelf_Bind_Email_Activity;
import com.garranix.activity.my.MySelf_Modify_Pass_Activity;
import com.garranix.backend.AclApi;
import com.garranix.backend.Backend;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.SharedPreferencesUtils;
import com.garranix.domain.LoginItem;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, from MainActivity's menu header or the 我的 page, against the backend stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTestBase {

	/**
	 * Null until a helper or test starts MainActivity; a later start replaces it, so menu
	 * assertions always read the newest instance.
	 */
	private MainActivity main;

	/** Starts the app and taps the menu header: the login screen (nobody logged in). */
	private LoginActivity openLogin() {
		// With no saved login the header tap leads to the login screen; the cast makes any other
		// screen fail with a ClassCastException.
		main = start(MainActivity.class);
		click(main.findViewById(R.id.menu_user));
		return (LoginActivity) next(main);
	}

	/** Starts the app and opens 个人资料 (a login kept before). */
	private MySelfActivity openProfile() {
		main = start(MainActivity.class);
		return profile();
	}

	/** 我的 → 个人资料 in the app started. */
	private MySelfActivity profile() {
		// The 我的 tab is tapped before its 个人资料 row, since the row is reached through that tab.
		click(main.findViewById(R.id.menu_rl_my));
		click(main.findViewById(R.id.my_mydata_ll));
		return (MySelfActivity) next(main);
	}

	/** 个人资料 → 修改密码: types the old and the new password, taps 确定 and answers the dialog. */
	private static MySelf_Modify_Pass_Activity changePassword(MySelfActivity self, String old, String shown) {
		// The new password is always abc456 in both fields, so only the old password and the
		// expected dialog text vary per caller; e.g. old "1234567" expects "原密码错误".
		click(self.findViewById(R.id.my_self_modify_password));
		MySelf_Modify_Pass_Activity modify = (MySelf_Modify_Pass_Activity) next(self);
		type(modify, R.id.my_self_modify_password_old, old);
		type(modify, R.id.my_self_modify_password_new, "abc456");
		type(modify, R.id.my_self_modify_password_new2, "abc456");
		click(modify.findViewById(R.id.my_self_modify_password_ok));
		// Asserted before returning, so callers only decide whether the screen should have
		// finished.
		assertEquals(shown, answerDialog());
		return modify;
	}

	/**
	 * Throws ClassCastException if the id names a view that is not an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Works for buttons and EditTexts as well, since both extend TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void logIn(LoginActivity login, String account, String password) {
		type(login, R.id.login_username, account);
		type(login, R.id.login_password, password);
		click(login.findViewById(R.id.login_login));
	}

	/** The text of the one-button dialog (MyDialog) shown last; its button is tapped. */
	private static String answerDialog() {
		// Takes the most recently created dialog, so a different dialog shown last would make the
		// content lookup return null.
		Dialog d = ShadowDialog.getLatestDialog();
		String shown = ((TextView) d.findViewById(R.id.dialog_base11_content)).getText().toString();
		// The text is read before the button is tapped, so callers get the message and the screen
		// carries on as after a user's answer.
		click(d.findViewById(R.id.dialog_base11_ok));
		return shown;
	}

	/** Taps 发送验证码 (the send view given) and returns the code the backend sent to the mobile. */
	private String sendCode(View send, String mobile) {
		click(send);
		// A prefix check because the message continues after the number, e.g. "验证码已发送至13800000009"
		// and more.
		assertTrue(answerDialog().startsWith("验证码已发送至" + mobile));
		// Reading the code from the backend's record lets tests type the real code without parsing
		// the dialog.
		return AclApi.lastCode(backend, mobile);
	}

	private static String savedLogin() {
		// An empty default means "no saved login", which the logout and refusal tests compare
		// against.
		return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "login", "");
	}

	/** The QQ app gives a user to ShareSDK; the app's QQ button logs in with it. */
	private void logInWithQQ(String openid, String nickname) {
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("nickname", nickname);
		// The URL ends in "f=qq" plus the openid, so "qq5001" gives "f=qqqq5001", as asserted
		// later.
		info.put("figureurl_2", "http://img.travel-app.example/img?f=qq" + openid);
		qq.authorizeAs(openid, info);
		try {
			click(openLogin().findViewById(R.id.login_tpl_qq));
		} finally {
			// Cleared in finally so later taps see no signed-in QQ user even when the click
			// throws.
			qq.authorizeAs(null, null);
		}
	}

	/** Waits for image loads that run on their own threads (universal-image-loader). */
	private static void await(java.util.function.BooleanSupplier done) throws Exception {
		// At most 500 rounds of 20 ms, about ten seconds; each round idles the main looper so
		// callbacks posted by loader threads can run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		// Turns a timeout into a test failure rather than a silent pass.
		assertTrue(done.getAsBoolean());
	}

	/** The colour in the middle of a drawable drawn at 40x40. */
	private static int middle(Drawable d) {
		// Scaling any drawable to 40x40 and sampling pixel (20,20) gives the centre colour
		// whatever the drawable's own size or type.
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 40, 40);
		d.draw(new Canvas(b));
		return b.getPixel(20, 20);
	}

	private static boolean red(int c) {
		// Loose bounds because JPEG compression shifts a pure red away from exactly 255, 0, 0.
		return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
	}

	@Test
	public void logInFromTheMenuHeaderShowsTheUser() throws Exception {
		LoginActivity login = openLogin();
		screenshot(login, "account/login");
		logIn(login, "13800000001", "123456");
		// A finishing login screen is how success shows here.
		assertTrue(login.isFinishing());
		assertEquals("1001", MyApplication.getInstance().getLogin().userinfo.uid);
		assertTrue(savedLogin().contains("\"nickname\":\"旅行者小王\""));
		assertEquals("旅行者小王", text(main, R.id.menu_name));
		assertTrue(backend.requests.contains("POST /acl"));
		// The request must reach POST /acl yet be absent from backend.cleartext; the message
		// prints that list if it is not.
		assertFalse(backend.cleartext.toString(), backend.cleartext.contains("POST /acl"));

		// the device id the login sends (udid for push, its SHA-1 as uauth): this device's own, not the
		// MAC placeholder every device reports, and the same at the next login
		await(() -> backend.devices.containsValue("1001"));
		// devices maps a udid to a uid, as containsValue("1001") implies, so the first key is the
		// udid sent.
		String udid = backend.devices.keySet().iterator().next();
		assertFalse(udid, udid.isEmpty() || "02:00:00:00:00:00".equals(udid));
		// Cleared so the second login's entry is the only one and can be compared.
		backend.devices.clear();
		logIn(start(LoginActivity.class), "13800000001", "123456");
		await(() -> backend.devices.containsValue("1001"));
		assertEquals(udid, backend.devices.keySet().iterator().next());
	}

	@Test
	public void thirdPartyLogInSaysACancelAndUsesTheSignedInQQUser() throws Exception {
		// nobody signed in to WeChat: the platform cancels and nothing is sent
		LoginActivity login = openLogin();
		// Cleared after openLogin so that only requests from the WeChat tap would be counted.
		backend.requests.clear();
		click(login.findViewById(R.id.login_tpl_weixin));
		assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertTrue(backend.requests.isEmpty());

		// openLogin inside starts a new MainActivity, so the header check below reads that
		// instance.
		logInWithQQ("qq5001", "QQ游客");
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		assertEquals("QQ游客", text(main, R.id.menu_name));
		JsonObject user = backend.find("users", "oauth_openid", "qq5001");
		assertEquals("qq", Backend.str(user, "oauth_type"));
		assertEquals(Backend.str(user, "uid"), MyApplication.getInstance().getLogin().userinfo.uid);
		assertEquals("http://img.travel-app.example/img?f=qqqq5001", MyApplication.getInstance().getLogin().userinfo.avator);
	}

	@Test
	public void registerWithAnSmsCodeThenLogIn() throws Exception {
		LoginActivity login = openLogin();
		click(login.findViewById(R.id.login_regist_tv));
		RegistActivity regist = (RegistActivity) next(login);
		type(regist, R.id.login_regist_number, "13800000009");
		// Taps the send label and returns the issued code.
		String code = sendCode(regist.findViewById(R.id.login_regist_number_tv), "13800000009");
		// While counting down, the label shows two digits plus 秒后重试 and cannot be clicked again.
		assertTrue(text(regist, R.id.login_regist_number_tv).matches("\\d\\d秒后重试"));
		assertFalse(regist.findViewById(R.id.login_regist_number_tv).isClickable());
		type(regist, R.id.login_regist_sms, code);
		type(regist, R.id.login_regist_nickname, "新来的小周");
		type(regist, R.id.login_regist_pass1, "abc123");
		type(regist, R.id.login_regist_pass2, "abc123");
		screenshot(regist, "account/register");
		click(regist.findViewById(R.id.login_regist_ok));
		assertEquals("注册成功，请使用手机号码登录", answerDialog());
		assertTrue(regist.isFinishing());
		assertFalse(backend.cleartext.toString(), backend.cleartext.contains("POST /acl/reg/mob"));
		// Advancing the clock 60 seconds runs the countdown out, so the label returns to its idle
		// text.
		idleFor(60000);
		assertEquals("发送验证码", text(regist, R.id.login_regist_number_tv));

		// The login screen stays under the registration screen and is reused.
		logIn(login, "13800000009", "abc123");
		assertEquals("新来的小周", text(main, R.id.menu_name));
	}

	@Test
	public void findPasswordByMobileThenLogInAndByEmail() throws Exception {
		LoginActivity login = openLogin();
		click(login.findViewById(R.id.login_find_pass_tv));
		FindPassActivity find = (FindPassActivity) next(login);
		type(find, R.id.login_find_pass_for_tel_number, "13800000001");
		type(find, R.id.login_find_pass_for_tel_sms_et,
				sendCode(find.findViewById(R.id.login_find_pass_for_tel_sms_tv), "13800000001"));
		type(find, R.id.login_find_pass_for_tel_new_pass_1, "new123");
		type(find, R.id.login_find_pass_for_tel_new_pass_2, "new123");
		click(find.findViewById(R.id.login_find_pass_for_tel_finded_tv));
		assertEquals("密码已重置，请使用新密码登录", answerDialog());
		assertTrue(find.isFinishing());
		assertFalse(backend.cleartext.toString(), backend.cleartext.contains("POST /acl/rpwd/check"));

		// Second pass from the same login screen, switched to the e-mail form.
		click(login.findViewById(R.id.login_find_pass_tv));
		find = (FindPassActivity) next(login);
		click(find.findViewById(R.id.login_find_pass_for_email));
		type(find, R.id.login_find_pass_for_email_address, "wang@example.com");
		click(find.findViewById(R.id.login_find_pass_for_email_finded_tv));
		assertEquals("密码重置邮件已发送至您的注册邮箱，请登录邮箱进行操作!", answerDialog());
		assertTrue(find.isFinishing());
		// Lets timers started by these screens run out before logging in.
		idleFor(60000);

		logIn(login, "13800000001", "new123");
		assertEquals("旅行者小王", text(main, R.id.menu_name));
	}

	@Test
	public void profileUploadsANewAvatarThatShowsAndOpensFullSize() throws Exception {
		// Mounted storage is where the camera file and my_self_head.jpg are written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A saved login makes the profile open instead of the login screen.
		loginAs("13800000001", "123456");
		MySelfActivity self = openProfile();
		assertEquals("旅行者小王", text(self, R.id.my_self_nickname));
		assertEquals("13800000001", text(self, R.id.my_self_phone));
		assertEquals("wang@example.com", text(self, R.id.my_self_email));
		screenshot(self, "account/profile");

		// 拍照: the camera writes a photo (a JPEG) to the file the app named, and answers OK
		click(self.findViewById(R.id.my_self_head_rl));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.openCamera));
		ShadowActivity.IntentForResult camera = shadowOf(self).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera writes to the file named by the Uri in EXTRA_OUTPUT.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 64x48 red image, so a red avatar later proves this photo travelled through.
		Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// receiveResult hands the original request intent back, so the app matches it to its
		// request code.
		shadowOf(self).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// the crop screen reads it and gives back the square the app asked for
		ShadowActivity.IntentForResult crop = shadowOf(self).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request's data points at the photo file, which is read and decoded as the crop
		// screen would.
		byte[] jpeg = Files.readAllBytes(new File(crop.intent.getData().getPath()).toPath());
		Bitmap read = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// outputX is the side asked for; a missing extra gives 0.
		int side = crop.intent.getIntExtra("outputX", 0);
		Intent cropped = new Intent().putExtra("data", Bitmap.createScaledBitmap(read, side, side, true));
		shadowOf(self).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		idle();
		// The preview updates before saving.
		assertTrue(red(middle(((ImageView) self.findViewById(R.id.my_self_head)).getDrawable())));

		// top_focus is the save action that uploads the cropped file.
		click(self.findViewById(R.id.top_focus));
		assertEquals("更换头像成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(backend.cleartext.toString(), backend.cleartext.contains("POST /users/avator"));
		String src = MyApplication.getInstance().getLogin().userinfo.avator;
		// The upload's name follows "f=", e.g. "...img?f=u1001" gives "u1001".
		String name = src.substring(src.indexOf("f=") + 2);
		JsonObject upload = backend.find("uploads", "name", name);
		byte[] sent = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "my_self_head.jpg").toPath());
		// The bytes uploaded must equal the file kept on storage, byte for byte.
		assertTrue(Arrays.equals(sent, Base64.getDecoder().decode(Backend.str(upload, "data"))));
		assertEquals(src, Backend.str(backend.user("1001"), "avator"));
		// Server record, app state and saved preferences must all hold the same URL.
		assertEquals(src, GsonUtils.jsonTobean(savedLogin(), LoginItem.Login.class).userinfo.avator);
		ImageView head = (ImageView) main.findViewById(R.id.menu_head);
		// Header and 我的 avatars load on their own threads, so they are polled.
		await(() -> red(middle(head.getDrawable())));
		ImageView myHead = (ImageView) main.findViewById(R.id.leader_apply_head);
		await(() -> red(middle(myHead.getDrawable())));

		// 我的: the avatar opens full size; a tap on it closes it
		click(myHead);
		ImageViewActivity full = (ImageViewActivity) next(main);
		ImageView photoView = (ImageView) full.findViewById(R.id.iv_photo);
		// A hidden progress view means the full-size image has loaded.
		await(() -> full.findViewById(R.id.progress_image).getVisibility() == View.GONE);
		Bitmap shown = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
		// Full size means the cropped side, not a thumbnail.
		assertEquals(side, shown.getWidth());
		assertTrue(red(shown.getPixel(side / 2, side / 2)));
		// Laid out so the touch at 240,400 lands inside the view.
		layout(full);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart form a single tap.
		photoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 400, 0));
		photoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 240, 400, 0));
		// Moves the clock forward so delayed tap handling runs.
		idleFor(500);
		assertTrue(full.isFinishing());
	}

	@Test
	public void anAvatarThatCannotBeKeptLeavesTheProfileUpAndClosingItLetsGoOfItsReceiver() throws Exception {
		loginAs("13800000001", "123456");
		// A controller is kept so the test can drive pause, stop and destroy by hand.
		ActivityController<MySelfActivity> profile = startController(MySelfActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MySelfActivity.class));
		MySelfActivity self = profile.get();
		// 从相册选择 and cropped, but the file the crop is kept in cannot be written
		click(self.findViewById(R.id.my_self_head_rl));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.openPhones));
		ShadowActivity.IntentForResult gallery = shadowOf(self).getNextStartedActivityForResult();
		shadowOf(self).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(self).getNextStartedActivityForResult();
		// A directory at the target path means the cropped image cannot be written there.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "my_self_head.jpg").mkdirs());
		shadowOf(self).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(340, 340, Bitmap.Config.ARGB_8888)));
		// No tag means no new avatar was kept.
		assertNull(self.findViewById(R.id.my_self_head).getTag());
		// The progress dialog is gone even though saving failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		click(self.findViewById(R.id.top_image));
		// Runs the lifecycle to destroy so the receiver check sees the state after teardown.
		profile.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("com.garranix.mySelfActivity_tel_and_email_BroadCast")));
	}

	@Test
	public void changePasswordThenTheNewOneLogsIn() throws Exception {
		loginAs("13800000001", "123456");
		MySelfActivity self = openProfile();
		MySelf_Modify_Pass_Activity modify = changePassword(self, "123456", "修改成功!");
		assertTrue(modify.isFinishing());
		assertFalse(backend.cleartext.toString(), backend.cleartext.contains("POST /acl/rpwd/submit"));
		// loginAs returns the login, so the new password is proven by the same uid.
		assertEquals("1001", loginAs("13800000001", "abc456").userinfo.uid);
	}

	@Test
	public void aThirdPartyUserBindsAnEmailAndAMobileAndTheProfileShowsThem() throws Exception {
		logInWithQQ("qq5002", "绑定的小吴");
		MySelfActivity self = profile();
		assertEquals("未绑定", text(self, R.id.my_self_email));

		// no e-mail nor mobile yet: the e-mail screen asks for a password too
		click(self.findViewById(R.id.my_self_email_ll));
		MySelf_Bind_Email_Activity email = (MySelf_Bind_Email_Activity) next(self);
		// With neither e-mail nor mobile bound, a password must be set with the e-mail.
		assertEquals(View.VISIBLE, email.findViewById(R.id.my_self_bind_email_pass).getVisibility());
		type(email, R.id.my_self_bind_email_email, "wu@example.com");
		type(email, R.id.my_self_bind_email_pass, "wu1234");
		type(email, R.id.my_self_bind_email_pass2, "wu1234");
		click(email.findViewById(R.id.my_self_bind_email_ok));
		assertTrue(answerDialog().startsWith("绑定邮箱操作成功"));
		assertEquals("wu@example.com", text(self, R.id.my_self_email));
		assertFalse(backend.cleartext.toString(), backend.cleartext.contains("POST /acl/email_act"));

		click(self.findViewById(R.id.my_self_phone_ll));
		Leader_apply_tel_Activity tel = (Leader_apply_tel_Activity) next(self);
		// Once an e-mail is bound, the mobile screen no longer asks for a password.
		assertEquals(View.GONE, tel.findViewById(R.id.bind_tel_pass).getVisibility());
		type(tel, R.id.bind_tel_number, "13800000010");
		type(tel, R.id.bind_tel_sms, sendCode(tel.findViewById(R.id.bind_tel_send), "13800000010"));
		click(tel.findViewById(R.id.bind_tel_ok));
		assertEquals("绑定成功!", answerDialog());
		assertEquals("13800000010", text(self, R.id.my_self_phone));
		assertTrue(backend.requests.toString().contains("GET /users/guide_apply?token_id="));
		// Lets the send countdown run out.
		idleFor(60000);

		// the password set with the e-mail logs in by e-mail and by mobile
		assertEquals(loginAs("wu@example.com", "wu1234").userinfo.uid, loginAs("13800000010", "wu1234").userinfo.uid);
	}

	@Test
	public void logOutFromSettingsClearsTheLoginAndTheHeaders() throws Exception {
		loginAs("13800000001", "123456");
		main = start(MainActivity.class);
		assertEquals("旅行者小王", text(main, R.id.menu_name));
		click(main.findViewById(R.id.menu_rl_my));
		assertEquals("你好  旅行者小王", text(main, R.id.leader_apply_top_name));
		click(main.findViewById(R.id.menu_rl_settings));
		click(main.findViewById(R.id.setting_exit));
		assertNull(MyApplication.getInstance().getLogin());
		// Logout clears the stored login to empty, not just the in-memory one.
		assertEquals("", savedLogin());
		assertEquals("点击登录开启\n创意之旅", text(main, R.id.menu_name));
		assertEquals("点击登录 开启创意之旅", text(main, R.id.leader_apply_top_name));
		assertEquals("登录", text(main, R.id.setting_login));
		click(main.findViewById(R.id.menu_user));
		assertTrue(next(main) instanceof LoginActivity);
	}

	// ---- the rules these jobs rest on --------------------------------------------------------

	@Test
	public void wrongPasswordsAndAnInactiveAccountAreRefused() throws Exception {
		LoginActivity login = openLogin();
		logIn(login, "13800000001", "654321");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000002", "123456");
		assertEquals("未激活的用户", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(MyApplication.getInstance().getLogin());
		assertEquals("", savedLogin());

		// A wrong old password must leave the account unchanged; the last loginAs proves "123456"
		// still works.
		loginAs("13800000001", "123456");
		MySelfActivity self = openProfile();
		MySelf_Modify_Pass_Activity modify = changePassword(self, "1234567", "原密码错误");
		assertFalse(modify.isFinishing());
		loginAs("13800000001", "123456");
	}

	@Test
	public void smsCodesMustBeTheLastOneSentOfTheirKindAndFresh() throws Exception {
		LoginActivity login = openLogin();
		click(login.findViewById(R.id.login_regist_tv));
		RegistActivity regist = (RegistActivity) next(login);
		type(regist, R.id.login_regist_number, "13800000001");
		click(regist.findViewById(R.id.login_regist_number_tv));
		// A registered number gets no code.
		assertEquals("该手机号码已注册", answerDialog());
		idleFor(60000);

		type(regist, R.id.login_regist_number, "13800000011");
		String code = sendCode(regist.findViewById(R.id.login_regist_number_tv), "13800000011");
		type(regist, R.id.login_regist_nickname, "小孙");
		type(regist, R.id.login_regist_pass1, "abc123");
		type(regist, R.id.login_regist_pass2, "abc123");
		// Whichever code was issued, a different six-digit value is typed.
		type(regist, R.id.login_regist_sms, code.equals("000000") ? "000001" : "000000");
		click(regist.findViewById(R.id.login_regist_ok));
		assertEquals("验证码错误", answerDialog());
		// The right code after expiry gets the expiry message, not success.
		AclApi.expireCode(backend, "13800000011");
		type(regist, R.id.login_regist_sms, code);
		click(regist.findViewById(R.id.login_regist_ok));
		assertEquals("验证码已过期，请重新获取", answerDialog());
		assertFalse(regist.isFinishing());
		// No user exists for a number whose registration failed.
		assertNull(backend.find("users", "mobile", "13800000011"));
		idleFor(60000);

		// binding a mobile: a register code for it is not a binding code (-6)
		logInWithQQ("qq5003", "小钱");
		MySelfActivity self = profile();
		click(self.findViewById(R.id.my_self_phone_ll));
		Leader_apply_tel_Activity tel = (Leader_apply_tel_Activity) next(self);
		type(tel, R.id.bind_tel_number, "13800000012");
		// Posted straight to the registration SMS endpoint, so the code issued is of the register
		// kind.
		post("/acl/sendvsms", "mobile=13800000012");
		type(tel, R.id.bind_tel_sms, AclApi.lastCode(backend, "13800000012"));
		type(tel, R.id.bind_tel_pass, "qian123");
		type(tel, R.id.bind_tel_pass2, "qian123");
		click(tel.findViewById(R.id.bind_tel_ok));
		assertEquals("验证码错误，请重试!", answerDialog());
		assertFalse(tel.isFinishing());
		assertEquals("未绑定", text(self, R.id.my_self_phone));
		// the same with a token the server no longer knows: a plain failure
		MyApplication.getInstance().getLogin().access_token.token = "0";
		click(tel.findViewById(R.id.bind_tel_ok));
		assertEquals("绑定失败，请重试!", answerDialog());
	}

	@Test
	public void aTokenTheServerNoLongerKnowsIsRefused() throws Exception {
		// a login kept from before the server dropped its token
		loginAs("13800000001", "123456").access_token.token = "0";
		MySelfActivity self = openProfile();
		MySelf_Modify_Pass_Activity modify = changePassword(self, "123456", "修改失败");
		assertFalse(modify.isFinishing());

		// an avatar cropped before: 保存 sends it and the server refuses it
		Bitmap square = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// A file already in place lets 保存 send it without a crop step.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "my_self_head.jpg"))) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		click(self.findViewById(R.id.top_focus));
		assertEquals("更换头像失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// The server keeps the previous avatar after the refusal.
		assertEquals("http://img.travel-app.example/img?f=u1001", Backend.str(backend.user("1001"), "avator"));
		// The password was not changed by the failed attempt.
		loginAs("13800000001", "123456");
	}
}
