/*
 * Signs a user in, either with account and password or through a social platform via ShareSDK,
 * then posts the credentials to the server. Both routes end in processLoginData. On success it
 * stores the returned login data in shared preferences and on the application object, registers
 * the device for push on a background thread, sends a set of broadcasts and closes the screen.
 * Social login runs authorize(), then the ShareSDK listener methods, then the handler, then
 * handleMessage, which builds the oauth_login request. The device id in mac_address is computed
 * once in initView and used by both request paths and by the push registration.
 */
package com.garranix.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.SharedPreferencesUtils;
import com.garranix.domain.LoginItem;

import java.util.HashMap;

/**
 * One instance serves as the click listener for every button, as the callback of its own handler
 * and as the ShareSDK listener, so all three routes run through methods of this class.
 */
public class LoginActivity extends Activity implements View.OnClickListener, Handler.Callback, PlatformActionListener {
	/**
	 * Built in initView with this activity as the callback and bound to the thread that runs
	 * onCreate. The ShareSDK listener methods only post messages to it, and the UI work happens in
	 * handleMessage.
	 */
	private Handler handler;
	  private static final int MSG_SMSSDK_CALLBACK = 1;

		/**
		 * Message codes posted by onCancel, onError and onComplete and switched on in
		 * handleMessage.
		 */
		private static final int MSG_AUTH_CANCEL = 2;

		private static final int MSG_AUTH_ERROR= 3;

		private static final int MSG_AUTH_COMPLETE = 4;

	private EditText login_username;
	private EditText login_password;
	/**
	 * Comes from the Wi-Fi MAC address in initView. It is sent SHA1-hashed as uauth in both login
	 * requests and unhashed as udid in the push registration.
	 */
	private String mac_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); ;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
	}

	private void initView() {
		// ShareSDK is initialised here, before any getPlatform call in onClick can run.
		ShareSDK.initSDK(this);
		handler = new Handler(this);
		TextView login_regist_tv = (TextView) findViewById(R.id.login_regist_tv);
		TextView login_find_pass_tv = (TextView) findViewById(R.id.login_find_pass_tv);
		TextView login_login = (TextView) findViewById(R.id.login_login);
		ImageView login_back = (ImageView) findViewById(R.id.login_back);
		ImageView login_tpl_weixin = (ImageView) findViewById(R.id.login_tpl_weixin);
		ImageView login_tpl_qq = (ImageView) findViewById(R.id.login_tpl_qq);
		ImageView login_tpl_weibo = (ImageView) findViewById(R.id.login_tpl_weibo);
		login_username = (EditText) findViewById(R.id.login_username);
		login_password = (EditText) findViewById(R.id.login_password);
		login_regist_tv.setOnClickListener(this);
		login_find_pass_tv.setOnClickListener(this);
		login_back.setOnClickListener(this);
		login_login.setOnClickListener(this);
		login_tpl_weixin.setOnClickListener(this);
		login_tpl_qq.setOnClickListener(this);
		login_tpl_weibo.setOnClickListener(this);
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		mac_address = CommonUtil.deviceId(this, info.getMacAddress());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_regist_tv:
			Intent intent = new Intent(this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.login_find_pass_tv:
			Intent intent2 = new Intent(this, FindPassActivity.class);
			startActivity(intent2);
			break;
		case R.id.login_back:
			finish();
			break;
		case R.id.login_login:
			// The progress dialog opened here is dismissed in both callbacks below; on success
			// that happens only after processLoginData has run.
			DialogUtils.progressDialog(this);
			RequestParams params = new RequestParams();
			params.addBodyParameter("account", login_username.getText()
					.toString());
			params.addBodyParameter("password",
					CommonUtil.SHA1(login_password.getText().toString()));
			params.addBodyParameter("uauth", CommonUtil.SHA1(mac_address));
			LZQHttpUtils.loadData(this, HttpRequest.HttpMethod.POST,
					"https://api.travelapp.example//acl", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							LogUtils.d("response--" + responseInfo.result);
							Log.i("sss", responseInfo.result);
							processLoginData(responseInfo.result);
							DialogUtils.progressDialog.dismiss();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(LoginActivity.this, "网络不给力呀！",
									Toast.LENGTH_SHORT).show();
							DialogUtils.progressDialog.dismiss();
						}
					});
			break;
		case R.id.login_tpl_weixin:
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			authorize(wechat);
			break;
		case R.id.login_tpl_qq:
			Platform qzone = ShareSDK.getPlatform(QQ.NAME);
			authorize(qzone);
			break;
		case R.id.login_tpl_weibo:
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			// The follow is requested before authorization starts for this platform.
			sina.followFriend("示例账号");
			authorize(sina);
			break;
		default:
			break;
		}

	}

	/**
	 * A null platform is ignored. showUser(null) asks for the signed-in user's profile, and the
	 * outcome comes back through onComplete, onError or onCancel with action ACTION_USER_INFOR.
	 */
	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	/**
	 * Only status 1 counts as a login. Statuses 0, -1 and -2 each show their own toast, and any
	 * other status does nothing. For example, a reply with status -1 shows the wrong-credentials
	 * toast and leaves the screen open.
	 */
	private void processLoginData(String result) {
		LoginItem loginItem = GsonUtils.jsonTobean(result, LoginItem.class);
		if (loginItem.status == 1) {
			SharedPreferencesUtils.saveString(LoginActivity.this, "login", GsonUtils.beanTojson(loginItem.data));
			MyApplication application = (MyApplication) getApplication();
			// setLogin must run before registerChatUser, because that method reads the uid from
			// application.getLogin().
			application.setLogin(loginItem.data);
			registerChatUser();
			// These broadcasts tell other screens that the login state changed. Each action string
			// must match a receiver registered elsewhere in the app.
			Intent intent = new Intent("com.garranix.LeaderReceiver");
			sendBroadcast(intent);
			Intent intent2 = new Intent("com.garranix.LeaderDetailReceiver");
			sendBroadcast(intent2);
			Intent intent3 = new Intent("com.garranix.LoginSuccessStatusBroadCast");
			sendBroadcast(intent3);
			Intent intent4 = new Intent("com.garranix.LineDetailCollectReceiver");
			sendBroadcast(intent4);
			Intent intent5 = new Intent("com.garranix.ScreenageDetailCollectReceiver");
			sendBroadcast(intent5);
			Intent intent6 = new Intent("com.garranix.GewaiDetailCollectReceiver");
			sendBroadcast(intent6);
			Intent intent7 = new Intent("com.garranix.MyHeadImageBroadCast");
			sendBroadcast(intent7);
			Intent intent8 = new Intent("com.garranix.Setting_Login_Status_BroadCast");
			sendBroadcast(intent8);
			finish();
		} else if (loginItem.status == 0) {

			Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
		} else if (loginItem.status == -1) {
			Toast.makeText(this, "用户名或密码错误", Toast.LENGTH_LONG).show();
		} else if (loginItem.status == -2) {
			Toast.makeText(this, "未激活的用户", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posts the device id, the user's uid and the device type to the push endpoint from a new
	 * thread. The response is only logged; a failure shows a toast.
	 */
	private void registerChatUser() {

		Runnable r = new Runnable() {

			public void run() {
				System.out.println(Thread.currentThread().getName() + "start");

				RequestParams params = new RequestParams();
				MyApplication application = (MyApplication) getApplication();
				params.addBodyParameter("udid", mac_address);
				// This reads the login that processLoginData has just stored, so calling this
				// method before a successful login would find no user.
				params.addBodyParameter("uid", application.getLogin().userinfo.uid);
				params.addBodyParameter("device_type", "android");
				LZQHttpUtils.loadData(LoginActivity.this, HttpRequest.HttpMethod.POST,
						"https://www.travelapp.example:8080/ZJ_ios_push/zj/adduid", params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								LogUtils.d("response--" + responseInfo.result);
								Log.i("sss", responseInfo.result);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(LoginActivity.this, "网络不给力呀！",
										Toast.LENGTH_SHORT).show();
							}
						});
				System.out.println(Thread.currentThread().getName() + "end.");
			}

		};
		Thread t = new Thread(r);
		t.start();

	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only the user-info action is forwarded to the handler, and any other action is dropped.
		if(action == Platform.ACTION_USER_INFOR)
		{
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// The platform name goes at index 0 and the profile map at index 1; handleMessage
			// unpacks them by these same indexes.
			msg.obj = new Object[] {platform.getName(), res};
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if(action == Platform.ACTION_USER_INFOR)
		{
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The stack trace is printed for every action, including those that were not forwarded.
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if(action == Platform.ACTION_USER_INFOR)
		{
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_COMPLETE:
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
			Object[] objs = (Object[]) msg.obj;
			String platform = (String) objs[0];
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
			DialogUtils.progressDialog(this);
			RequestParams params = new RequestParams();
			// The empty defaults are always replaced in each branch. String.valueOf on a missing
			// key yields the four-letter text "null", so a profile without avatar_large sends
			// "null" as the avatar.
			String name = "",openid="",headimgurl="";
			// Each platform's profile map uses different keys, so the name, id and avatar are
			// picked per platform. Any name other than SinaWeibo or QQ is handled as WeChat.
			if(platform.equals("SinaWeibo")){
				params.addBodyParameter("type", "sina");
				name = String.valueOf(res.get("name"));
				openid = String.valueOf(res.get("id"));
				headimgurl = String.valueOf(res.get("avatar_large"));
			}else if(platform.equals("QQ")){
				Platform qzone = ShareSDK.getPlatform(this, QQ.NAME);
				// For QQ the openid comes from the platform's stored user id rather than from the
				// profile map.
				openid = qzone.getDb().getUserId();
				params.addBodyParameter("type", "qq");
				name = String.valueOf(res.get("nickname"));
				headimgurl = String.valueOf(res.get("figureurl_2"));
			}else {
				openid = String.valueOf(res.get("openid"));
				name = String.valueOf(res.get("nickname"));
				headimgurl = String.valueOf(res.get("headimgurl"));
				params.addBodyParameter("type", "weixin");
			}
			params.addBodyParameter("openid", openid);
			params.addBodyParameter("avator", headimgurl);
			params.addBodyParameter("nickname", name);
			params.addBodyParameter("uauth", CommonUtil.SHA1(mac_address));
			// The server reply goes through the same processLoginData as the password login.
			LZQHttpUtils.loadData(this, HttpRequest.HttpMethod.POST,
					"https://api.travelapp.example//acl/oauth_login", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							LogUtils.d("response--" + responseInfo.result);
							Log.i("sss", responseInfo.result);
							processLoginData(responseInfo.result);
							DialogUtils.progressDialog.dismiss();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(LoginActivity.this, "网络不给力呀！",
									Toast.LENGTH_SHORT).show();
							DialogUtils.progressDialog.dismiss();
						}
					});
			break;
		case MSG_AUTH_ERROR:
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_CANCEL:
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			break;
		}
		return false;
	}

}
