/*
 * Gives detail screens three shared services: posting to social platforms through ShareSDK, a
 * payment flow, and alert dialogs. Every public share method builds a Platform.ShareParams and
 * passes it to share(). That method attaches one shared listener, which turns the SDK's
 * completion, error or cancel callback into a toast. Payment runs in a fixed order. A subclass
 * starts PaymentTask with a channel and an order number, and the task posts them as JSON. It hands
 * the returned charge text to a payment screen under request code 10. onActivityResult then maps
 * the screen's pay_result either to paySuccess(), which subclasses override, or to a dialog.
 */
package com.garranix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 
 * 描述: 详情页面的基类: 分享, 支付(结果以 requestCode 10 返回), 提示对话框.
 */
public class BaseActivity extends Activity {

	// 分享结果
	private final PlatformActionListener shareListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			showShareResult("分享成功");
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			showShareResult("分享失败");
		}

		@Override
		public void onCancel(Platform platform, int action) {
			showShareResult("取消分享");
		}
	};

	/**
	 * Posted through runOnUiThread so the toast can be shown whichever thread the share callback
	 * runs on.
	 */
	private void showShareResult(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Looks the platform up by its NAME constant and attaches shareListener before share(), so
	 * every outcome of this share reaches showShareResult.
	 */
	private void share(String platform, Platform.ShareParams sp) {
		Platform plat = ShareSDK.getPlatform(this, platform);
		plat.setPlatformActionListener(shareListener);
		plat.share(sp);
	}

	/** 微信的网页分享 */
	private void share_webpage(String platform, String text, String title, Bitmap image, String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Webpage type with the picture passed as Bitmap data; share_link below sets no share type
		// and passes the picture as a URL instead.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setText(text);
		sp.setTitle(title);
		sp.setImageData(image);
		sp.setUrl(url);
		share(platform, sp);
	}

	/** QQ的链接分享 */
	private void share_link(String platform, String text, String title, String titleUrl, String imageUrl) {
		// No share type is set here; the link goes into titleUrl, and the picture is referenced by
		// imageUrl rather than sent as bitmap data.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(text);
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl);
		sp.setImageUrl(imageUrl);
		share(platform, sp);
	}

	/** 分享给微信好友 */
	public void share_to_weixin(String text, String title, Bitmap image, String url) {
		share_webpage(Wechat.NAME, text, title, image, url);
	}

	/** 分享到微信朋友圈 */
	public void share_to_weixin_friend(String text, String title, Bitmap image, String url) {
		share_webpage(WechatMoments.NAME, text, title, image, url);
	}

	/** 分享给QQ好友 */
	public void share_to_qq(String text, String title, String titleUrl, String imageUrl) {
		share_link(QQ.NAME, text, title, titleUrl, imageUrl);
	}

	/** 分享到QQ空间 */
	public void share_to_zone(String text, String title, String titleUrl, String imageUrl) {
		share_link(QZone.NAME, text, title, titleUrl, imageUrl);
	}

	/** 分享到新浪微博 */
	public void share_to_sina(String text, String imageUrl) {
		// Only text and an image URL are set for this platform; no title or link field is filled.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		share(SinaWeibo.NAME, sp);
	}

	/**
	 * Serialized by Gson in PaymentTask, so the field names channel and order_no become the JSON
	 * keys, e.g. {"channel":"wx","order_no":"..."}; renaming a field changes what the server
	 * receives.
	 */
	public class PaymentRequest {
		String channel;
		String order_no;

		/**
		 * c is the payment channel and u the order number, in that order.
		 */
		public PaymentRequest(String c, String u) {
			channel = c;
			order_no = u;
		}
	}

	/** 向服务器取得支付凭据(charge), 交给支付页面 */
	public class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

		@Override
		protected String doInBackground(PaymentRequest... pr) {
			// Only pr[0] is sent; any further requests passed to execute() are ignored.
			try {
				RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
						new Gson().toJson(pr[0]));
				Request request = new Request.Builder().url("https://api.travelhub.example/pingpp/theme_pay").post(body)
						.build();
				// The whole response body is returned as the charge text. Any exception on the
				// way, network or otherwise, returns null instead, which onPostExecute treats as
				// "no charge".
				return new OkHttpClient().newCall(request).execute().body().string();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String data) {
			Log.d("charge", String.valueOf(data));
			if (data == null) {// 没有取得支付凭据, 不打开支付页面
				Toast.makeText(BaseActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			// The payment screen is addressed by class name inside this app's own package, so the
			// name resolves to <package>.wxapi.WXPayEntryActivity; the charge string goes in under
			// the extra key shown.
			intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".wxapi.WXPayEntryActivity"));
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
			// Request code 10 is the value onActivityResult filters on; changing one requires
			// changing the other.
			startActivityForResult(intent, 10);
		}
	}

	/**
	 * 支付页面返回的结果(requestCode 10): 成功时 paySuccess(), 其他结果给出提示.
	 * 支付结果pay_result: 成功 success, 失败 fail, 取消 cancel, 插件未安装 invalid
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for any other request code are ignored by this implementation.
		if (requestCode != 10) {
			return;
		}
		if (resultCode == RESULT_OK) {
			// With RESULT_OK the intent is expected to carry extras. A pay_result other than the
			// four strings below produces no message at all.
			String result = data.getExtras().getString("pay_result");
			if ("cancel".equals(result)) {
				showMsg("用户中途取消支付。", "", "");
			} else if ("success".equals(result)) {
				paySuccess();
			} else if ("fail".equals(result)) {
				showMsg("支付失败，请稍候再试。", "", "");
			} else if ("invalid".equals(result)) {
				showDownloadMsg("银联支付插件尚未安装，是否现在安装。", "", "");
			}
		} else if (resultCode == RESULT_CANCELED) {
			// RESULT_CANCELED is reported like a user cancel; any other result code falls through
			// silently.
			showMsg("用户中途取消支付。", "", "");
		}
	}

	/** 支付成功, 由需要支付的页面回传后台 */
	public void paySuccess() {
	}

	/**
	 * Appends each non-empty part on its own line: ("A", "B", "") gives "A\nB", and ("A", "", "")
	 * gives just "A". msg1 and msg2 must not be null, since length() is called on them.
	 */
	private String message(String title, String msg1, String msg2) {
		String str = title;
		if (msg1.length() != 0)
			str += "\n" + msg1;
		if (msg2.length() != 0)
			str += "\n" + msg2;
		return str;
	}

	public void showMsg(String title, String msg1, String msg2) {
		// A single OK button with no listener, so dismissing the dialog has no side effect.
		new AlertDialog.Builder(this).setMessage(message(title, msg1, msg2)).setTitle("提示")
				.setPositiveButton("OK", null).create().show();
	}

	/** 提示安装银联支付插件(随应用附带在assets中) */
	public void showDownloadMsg(String title, String msg1, String msg2) {
		// Only the positive button acts; 取消 just closes the dialog.
		new AlertDialog.Builder(this).setMessage(message(title, msg1, msg2)).setTitle("提示")
				.setNegativeButton("取消", null).setPositiveButton("立刻安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						installPayPlugin();
					}
				}).create().show();
	}

	/**
	 * Copies the bundled asset into the app cache as an .apk file in 1024-byte chunks and makes it
	 * readable by all. It then hands the file URI to the system package installer through
	 * ACTION_VIEW. If any step of the copy throws, the method returns before the installer is
	 * started.
	 */
	private void installPayPlugin() {
		File file = new File(getCacheDir(), "UPPayPluginExPro.apk");// 本应用自己的目录, 别的应用改不了
		try {
			InputStream in = getAssets().open("UPPayPluginEx1.mp3");
			OutputStream out = new FileOutputStream(file);
			byte[] buff = new byte[1024];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			out.close();
			in.close();
			file.setReadable(true, false);// 安装程序要能读取
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer is opened in a new task rather than on top of this activity's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
