/*
 * Checks a server for a newer app version, asks the user, downloads the APK to external storage
 * and starts its installer. checkUpdateInfo reads the installed versionName and sends it in a GET
 * request. The JSON reply becomes a StatusItem whose status picks either a confirm dialog or a
 * one-button notice. Confirming starts a worker thread that writes progress, sizes and the file
 * name into fields and posts codes to mHandler. mHandler redraws the bar, and on DOWN_OVER it
 * calls installApk, which installs only when the file's signatures match the running app's.
 */
package com.garranix.common.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garranix.R;
import com.garranix.domain.StatusItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

/**
 * @ClassName: UpdateManager
 * @Description: 检查更新信息--->显示提示更新对话框--->下载apk--->安装apk
 */

public class UpdateManager {

	/**
	 * These are message codes for mHandler; only DOWN_UPDATE, DOWN_OVER and DOWNLOAD_APK_ERROR
	 * have cases there, and any other code reaches only the final dismiss.
	 */
	private static final int DOWNLOAD_APK_ERROR = 5;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_UPDATE = 1;
	private static final int GET_UPDATEINFO_ERROR = 3;
	private static final int NOT_UPDATE_SUCCESS = 0;
	private static final int UPDATE_SUCCESS = 4;
	private String apkFileSize;
	private TextView dialog_bar_tv;
	private Dialog downloadDialog;
	/**
	 * Set on the UI thread by the cancel button and read by the download loop after each chunk is
	 * written.
	 */
	private boolean interceptFlag = false;
	private Context mContext;

	/**
	 * Reads progress, tmpFileSize and apkFileSize as written by the worker, so each message shows
	 * the latest values rather than the values at the time it was sent.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				dialog_bar_tv.setText(tmpFileSize + "/" + apkFileSize);

				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;

			case DOWNLOAD_APK_ERROR:
				// 下载失败
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

			// Runs after every message, including each progress update, and closes the progress
			// dialog held by DialogUtils.
			DialogUtils.progressDialog.dismiss();
		}
	};
	private ProgressBar mProgress;
	String versionName;
	private String tmpFileSize;
	private Dialog noticeDialog;
	private String name;
	private int progress;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * @Title: checkUpdateInfo
	 * @Description: 对外提供的检查更新请求接口
	 * @return void
	 * 
	 */
	public void checkUpdateInfo() {
		try {
			versionName = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		checkNewVersion();
	}

	// 弹出对话框

	private void showUpdateDialog(String result) {
		final StatusItem statusItem = GsonUtils.jsonTobean(result, StatusItem.class);
		// Status 0 means an update exists; 1 gives the up-to-date notice, -1 to -3 give the
		// failure notice, and any other value gives an empty message.
		if (statusItem.status == 0) {
			new MyDialog(mContext, R.style.add_dialog, false, "发现新版本", "发现新版本，确定要下载更新吗？", "暂不更新", "马上更新", new MyDialog.DialogClickListener() {

				@Override
				public void onRightBtnClick(Dialog dialog) {
					showDownloadDialog(statusItem.dl_url);
					dialog.dismiss();
				}

				@Override
				public void onLeftBtnClick(Dialog dialog) {
					dialog.dismiss();
				}
			}).show();
		} else {

			String content = "";
			if (statusItem.status == 1) {
				content = "已经是最新版本";
			} else if (statusItem.status == -1 || statusItem.status == -2 || statusItem.status == -3) {
				content = "检测版本失败或者错误";
			}
			new MyDialog(mContext, R.style.add_dialog, true, content, "", new MyDialog.DialogClickListener2() {

				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
				}
			}).show();
		}
		DialogUtils.progressDialog.dismiss();
	}

	// 显示下载对话框

	public void showDownloadDialog(String address) {
		View diaView = View.inflate(mContext, R.layout.dialog_update_down, null);
		downloadDialog = new Dialog(mContext, R.style.add_dialog);
		downloadDialog.setContentView(diaView);
		// 设置宽度为屏幕的0.9倍,高度为自动
		Window window = downloadDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
		// Same 0.9 width rule as MyDialog: a display 1080 px wide gives 972 px.
		lp.width = (int) (d.getWidth() * 0.9f);
		window.setAttributes(lp);

		TextView dialog_cancel_2 = (TextView) diaView.findViewById(R.id.dialog_base11_cancel);
		mProgress = (ProgressBar) diaView.findViewById(R.id.dialog_bar);
		dialog_bar_tv = (TextView) diaView.findViewById(R.id.dialog_bar_tv);

		// 取消--->停止下载
		dialog_cancel_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadDialog.dismiss();
				interceptFlag = true;
			}
		});
		// The dialog is shown before the download starts, so mProgress and dialog_bar_tv exist
		// when the first DOWN_UPDATE arrives.
		downloadDialog.show();
		// 下载文件
		downloadNewApk(address);
	}

	/**
	 * @Method: downloadNewApk
	 * @Description: 下载APK新版本
	 * 
	 */

	public void downloadNewApk(final String path) {
		// 判断SD卡是否存在，并且是否具有读写权限
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// When external storage is not mounted, no thread starts and no handler message
			// follows.
			Toast.makeText(mContext, "找不到SD卡，下载失败！", Toast.LENGTH_LONG).show();
		} else {
			// 下载的子线程
			new Thread() {
				@Override
				public void run() {
					try {

						URL url = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						// Asking for the identity encoding keeps the transfer uncompressed, so
						// getContentLength matches the bytes read and the percentage works out.
						conn.setRequestProperty("Accept-Encoding", "identity");
						conn.connect();

						// 获取文件大小
						int length = conn.getContentLength();
						InputStream is = conn.getInputStream();

						DecimalFormat df = new DecimalFormat("0.00");

						// For 5242880 bytes, 5242880 / 1024 / 1024 = 5.00, shown as "5.00MB".
						apkFileSize = df.format((float) length / 1024 / 1024) + "MB";

						// Keeps the text after the last slash, so a path ending in /app.apk is
						// saved as app.apk; installApk rebuilds the same path from this field.
						name = path.substring(path.lastIndexOf("/") + 1);

						File fileDir = new File(Environment.getExternalStorageDirectory() + "/Garranix/apk");
						if (!fileDir.exists()) {
							fileDir.mkdirs();
						}
						File file = new File(Environment.getExternalStorageDirectory() + "/Garranix/apk", name);
						FileOutputStream fos = new FileOutputStream(file);
						int count = 0;

						byte[] buf = new byte[1024];
						do {
							int numread = is.read(buf);
							count += numread;
							tmpFileSize = df.format((float) count / 1024 / 1024) + "MB";
							// Half of that file, 2621440 bytes, gives (2621440 / 5242880) * 100 =
							// 50.
							progress = (int) (((float) count / length) * 100);
							// 更新进度
							mHandler.sendEmptyMessage(DOWN_UPDATE);
							// A read of zero or less ends the stream and posts DOWN_OVER to start
							// the install; a cancel leaves through the loop condition instead and
							// posts no DOWN_OVER.
							if (numread <= 0) {
								// 下载完成通知安装
								mHandler.sendEmptyMessage(DOWN_OVER);
								break;
							}
							fos.write(buf, 0, numread);
						} while (!interceptFlag);// 点击取消就停止下载.
						fos.close();
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
						// 下载失败
						Message msg = Message.obtain();
						msg.what = DOWNLOAD_APK_ERROR;
						mHandler.sendMessage(msg);

					}

				}
			}.start();
		}
	}

	/**
	 * @Method: installApk
	 * @description: 安装apk
	 */

	private void installApk() {

		File apkfile = new File(Environment.getExternalStorageDirectory() + "/Garranix/apk", name);
		if (!apkfile.exists()) {
			return;
		}
		// A file whose signatures differ from the installed app's is deleted and reported as a
		// failed download, so the installer never receives it.
		if (!hasSameSignature(apkfile)) {
			apkfile.delete();
			Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);

	}

	private boolean hasSameSignature(File apkfile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be read, one with no signatures, or one whose package
			// name differs from this app's.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Compares the signatures as sets, so signer order and duplicates do not matter; both
			// sets must hold exactly the same signatures.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @Description: 获取当前客户端版本名称
	 * 
	 * @return String
	 * @throws Exception
	 */

	public String getVersionName() throws Exception {
		// 包管理器
		PackageManager pm = mContext.getPackageManager();

		// 包的详细信息
		// 获取版本号配置文件的标签，也就是mainfested下面的所有内容
		PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);

		// Flags of 0 suffice because only versionName is needed; a missing package throws to the
		// caller.
		return packageInfo.versionName;

	}

	/**
	 * @Title: Description: 检测服务器端最新版本号
	 * 
	 */

	private void checkNewVersion() {

		// versionName is sent as the v query parameter, and the reply text goes straight to
		// showUpdateDialog.
		LZQHttpUtils.loadData(mContext, HttpRequest.HttpMethod.GET, "https://api.travel-app.example//common/compare_version?d=android&v=" + versionName, null, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				showUpdateDialog(responseInfo.result);

				DialogUtils.progressDialog.dismiss();

			}

			@Override
			public void onFailure(HttpException error, String msg) {

				Toast.makeText(mContext, "网络不给力呀！", Toast.LENGTH_SHORT).show();
				DialogUtils.progressDialog.dismiss();

			}
		});
	}

}
