/*
 * Shows the signed-in user's profile (avatar, nickname, phone, email) and lets the user pick a new
 * avatar from the gallery or the camera, crop it, save it and upload it. The avatar path runs
 * showDialog, then openPhones or openCamera, then onActivityResult, then startPhotoZoom, then
 * onActivityResult again, then getImageToView and saveBitmap2file. That path leaves a JPEG at the
 * external-storage root, which saveHeadImageView later posts to the server. The shared `flag`
 * field picks between a square head crop and a 3:2 crop saved under a second file name. A receiver
 * registered in onCreate and unregistered in onDestroy refreshes the phone and email labels when
 * its action is broadcast.
 */
package com.garranix.activity.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.activity.leader.Leader_apply_tel_Activity;
import com.garranix.activity.leader.Leader_why_to_be_Activity;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.RoundImageView;
import com.garranix.common.tools.SharedPreferencesUtils;
import com.garranix.domain.StatusItem;
import com.garranix.common.tools.Common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MySelfActivity extends Activity implements View.OnClickListener {
	/* 用来标识请求照相功能的activity */
	private static final int CAMERA_REQUEST_CODE = 1;
	/* 用来标识请求gallery的activity */
	private static final int IMAGE_REQUEST_CODE = 0;
	/* 用来标识请求裁剪图片后的activity */
	private static final int RESULT_REQUEST_CODE = 2;
	/* 拍照后照片的存储的位置及照片的名字 */
	private static final String IMAGE_FILE_NAME = "image.jpg";

	private LinearLayout my_self_modify_password, my_self_apply;
	private RoundImageView my_self_head;
	private TextView my_self_nickname, my_self_phone, my_self_email;
	private RelativeLayout my_self_head_rl;
	private LinearLayout my_self_phone_ll, my_self_email_ll;
	/**
	 * Chooser dialog built by showDialog; the cancel button in onClick and getImageToView both
	 * call cancel on it, so they rely on showDialog having run first.
	 */
	Dialog dialog;
	/**
	 * Read by startPhotoZoom and getImageToView; the head-row click is the only place shown that
	 * assigns it, so it stays false until that row is tapped.
	 */
	boolean flag;// true:更换头像,false:扫描身份证
	private MySelfActivity_tel_and_email_BroadCast mySelfActivity_tel_and_email_BroadCast;
	private MyApplication application;

	/**
	 * Re-reads mobile and email from the application's login object on every broadcast and shows
	 * each value, or the unbound label when it is empty or null; it does not re-attach or remove
	 * the row click listeners.
	 */
	class MySelfActivity_tel_and_email_BroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "".equals(...) returns false for null without throwing, so the null test that
			// follows it still runs safely.
			if (!"".equals(application.getLogin().userinfo.mobile)
					&& application.getLogin().userinfo.mobile != null) {
				my_self_phone.setText(application.getLogin().userinfo.mobile);
			} else {
				my_self_phone.setText("未绑定");
			}
			if (!"".equals(application.getLogin().userinfo.email)
					&& application.getLogin().userinfo.email != null) {
				my_self_email.setText(application.getLogin().userinfo.email);
			} else {
				my_self_email.setText("未绑定");
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The platform requires window features to be requested before setContentView, so this
		// call must stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_self);

		mySelfActivity_tel_and_email_BroadCast = new MySelfActivity_tel_and_email_BroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garranix.mySelfActivity_tel_and_email_BroadCast");
		// Only senders holding Common.BROADCAST_PERMISSION can reach this receiver; with a null
		// handler, onReceive runs on the main thread after onCreate returns, by which time
		// `application` is already set.
		this.registerReceiver(mySelfActivity_tel_and_email_BroadCast, filter, Common.BROADCAST_PERMISSION, null);
		application = (MyApplication) getApplication();
		// initView must run before initData, because initData writes into the views it looks up.
		initView();
		initData();
	}

	private void initData() {
		// Without a login object the views keep their layout defaults and the phone and email rows
		// get no click listener.
		if (application.getLogin() != null) {
			if (MyApplication.getInstance().getLogin().userinfo.avator != null
					&& !"".equals(MyApplication.getInstance().getLogin().userinfo.avator)) {
				// An avatar value containing "http:" is loaded as-is; any other value gets the
				// size query appended, so "abc" becomes "abc&w=160&h=160".
				if (MyApplication.getInstance().getLogin().userinfo.avator.contains("http:")) {
					MyApplication.getInstance().imageLoader
							.displayImage(MyApplication.getInstance().getLogin().userinfo.avator, my_self_head,
									MyApplication.getInstance().options, new AnimateFirstDisplayListener());
				} else {
					MyApplication.getInstance().imageLoader
							.displayImage(MyApplication.getInstance().getLogin().userinfo.avator + "&w=160&h=160",
									my_self_head, MyApplication.getInstance().options, new AnimateFirstDisplayListener());
				}
			} else {
				MyApplication.getInstance().imageLoader
						.displayImage(MyApplication.getInstance().getLogin().userinfo.avator + "&w=160&h=160",
								my_self_head, MyApplication.getInstance().options, new AnimateFirstDisplayListener());
			}
			// 判断是否已提交申请
			if (application.getLogin().guide_apply.audit == 1) {
				// 已提交申请
				my_self_apply.setVisibility(View.GONE);
			}
			// Nickname is shown as stored, with no empty or null check.
			my_self_nickname.setText(application.getLogin().userinfo.nickname);
			// 判断用户是否绑定了手机号
			if ("".equals(application.getLogin().userinfo.mobile) || application.getLogin().userinfo.mobile == null) {
				// The listener is attached only when no phone is bound, so a bound row does
				// nothing when tapped.
				my_self_phone_ll.setOnClickListener(this);
				my_self_phone.setText("未绑定");
			} else {
				my_self_phone.setText(application.getLogin().userinfo.mobile);
			}
			if ("".equals(application.getLogin().userinfo.email) || application.getLogin().userinfo.email == null) {
				my_self_email_ll.setOnClickListener(this);
				my_self_email.setText("未绑定");
			} else {
				my_self_email.setText(application.getLogin().userinfo.email);
			}

		}
	}

	private void initView() {
		my_self_head_rl = (RelativeLayout) findViewById(R.id.my_self_head_rl);
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		top_image.setOnClickListener(this);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("个人资料");
		// The header's top_focus view is reused here as the Save button.
		TextView top_save = (TextView) findViewById(R.id.top_focus);
		top_save.setOnClickListener(this);
		top_save.setVisibility(View.VISIBLE);
		top_save.setText("保存");
		my_self_head = (RoundImageView) findViewById(R.id.my_self_head);
		my_self_nickname = (TextView) findViewById(R.id.my_self_nickname);
		my_self_phone = (TextView) findViewById(R.id.my_self_phone);
		my_self_email = (TextView) findViewById(R.id.my_self_email);
		my_self_phone_ll = (LinearLayout) findViewById(R.id.my_self_phone_ll);
		my_self_email_ll = (LinearLayout) findViewById(R.id.my_self_email_ll);
		my_self_modify_password = (LinearLayout) findViewById(R.id.my_self_modify_password);
		my_self_apply = (LinearLayout) findViewById(R.id.my_self_apply);
		my_self_head_rl.setOnClickListener(this);
		my_self_modify_password.setOnClickListener(this);
		my_self_apply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The chooser dialog's three buttons also route here, through the listeners set in
		// showDialog.
		switch (v.getId()) {// 响应每个按钮
		case R.id.top_image:
			finish();
			break;
		case R.id.top_focus:
			// 保存头像
			saveHeadImageView();
			break;
		case R.id.my_self_head_rl:
			// 弹出头像选择对话框
			flag = true;
			showDialog();
			break;
		case R.id.my_self_phone_ll:
			// Checks again at tap time, since the binding may have changed after initData attached
			// the listener.
			if ("".equals(application.getLogin().userinfo.mobile) || application.getLogin().userinfo.mobile == null) {
				Intent intent_phone = new Intent(this, Leader_apply_tel_Activity.class);
				// The phone-binding screen receives the caller's name as its "type" extra.
				intent_phone.putExtra("type", "MySelfActivity");
				startActivity(intent_phone);
			}
			break;
		case R.id.my_self_email_ll:
			if ("".equals(application.getLogin().userinfo.email) || application.getLogin().userinfo.email == null) {
				// 绑定邮箱
				Intent intent2 = new Intent(this, MySelf_Bind_Email_Activity.class);
				startActivity(intent2);
			}
			break;
		case R.id.my_self_modify_password:
			// 修改密码
			Intent intent_modify = new Intent(this, MySelf_Modify_Pass_Activity.class);
			startActivity(intent_modify);
			break;
		case R.id.my_self_apply:
			// 申请成为领队
			Intent intent = new Intent(this, Leader_why_to_be_Activity.class);
			startActivity(intent);
			break;
		case R.id.openPhones:
			openPhones();
			break;
		case R.id.openCamera:
			openCamera();
			break;
		case R.id.cancel:
			// Closes the chooser without touching any saved image.
			dialog.cancel();
			break;

		default:
			break;
		}
	}

	private void saveHeadImageView() {
		// This file is written by saveBitmap2file when flag is true and deleted by openPhones, so
		// its presence means a cropped head is waiting to be uploaded.
		File file = new File(Environment.getExternalStorageDirectory() + "/my_self_head.jpg");
		if (file.exists()) {
			// 上传图片到服务器
			DialogUtils.progressDialog(this);
			RequestParams params = new RequestParams();
			params.addBodyParameter("token_id", application.getLogin().access_token.token_id);
			params.addBodyParameter("token", application.getLogin().access_token.token);
			params.addBodyParameter("avator", file);
			// Multipart POST carrying the token pair and the image file as the "avator" part.
			LZQHttpUtils.loadData(this, HttpRequest.HttpMethod.POST, "https://api.travel.example//users/avator", params,
					new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result, StatusItem.class);
					// Status 1 means success; the returned src becomes the new avatar URL.
					if (statusItem.status == 1) {
						application.getLogin().userinfo.avator = statusItem.src;
						// Writes the new URL through both the activity's application reference and
						// the singleton.
						MyApplication.getInstance().getLogin().userinfo.avator = statusItem.src;
						// Saves the whole login object as JSON under "login", so the new avatar is
						// still there after a restart.
						SharedPreferencesUtils.saveString(MySelfActivity.this, "login",
								GsonUtils.beanTojson(MyApplication.getInstance().getLogin()));
						// Two broadcasts tell other screens that login data and the head image
						// have changed.
						Intent intent = new Intent("com.garranix.LoginSuccessStatusBroadCast");
						sendBroadcast(intent);
						Intent intent2 = new Intent("com.garranix.MyHeadImageBroadCast");
						sendBroadcast(intent2);
						Toast.makeText(MySelfActivity.this, "更换头像成功！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MySelfActivity.this, "更换头像失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					DialogUtils.progressDialog.dismiss();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(MySelfActivity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					DialogUtils.progressDialog.dismiss();
				}
			});
		} else {
			// No pending head file means there is nothing to upload.
			Toast.makeText(this, "您的个人资料无任何修改。", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so a phone bound in the binding screen stops being
		// tappable.
		if (!"".equals(application.getLogin().userinfo.mobile) && application.getLogin().userinfo.mobile != null) {
			my_self_phone_ll.setClickable(false);
		}
		if (!"".equals(application.getLogin().userinfo.email) && application.getLogin().userinfo.email != null) {
			my_self_email.setClickable(false);
		}
		super.onResume();
		// The page name is the simple class name: everything after the last dot of
		// "com.garranix.activity.my.MySelfActivity" gives "MySelfActivity".
		MobclickAgent.onPageStart("我的个人资料页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1,
				getClass().getName().length()));
		MobclickAgent.onResume(MySelfActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的个人资料页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1,
				getClass().getName().length()));
		MobclickAgent.onPause(MySelfActivity.this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mySelfActivity_tel_and_email_BroadCast);
		super.onDestroy();
	}

	private void showDialog() {
		// 获取布局填充器，得到View实例
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		// 创建Dialog对象
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// 设置响应事件
		view.findViewById(R.id.openPhones).setOnClickListener(this);
		view.findViewById(R.id.openCamera).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the screen height places the dialog at the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void openCamera() {
		// Camera capture is started for CAMERA_REQUEST_CODE, whose result handler reads the photo
		// back from the same DCIM path.
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			File file = new File(path, IMAGE_FILE_NAME);
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}

	private void openPhones() {
		// Removes any earlier cropped head before the gallery opens.
		File file = new File(Environment.getExternalStorageDirectory() + "/my_self_head.jpg");
		if (file.exists()) {
			file.delete();
		}
		Intent intentFromGallery = new Intent();
		// 设置文件类型
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		// The gallery result comes back under IMAGE_REQUEST_CODE, carrying the picked image's Uri.
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results of all three requests are ignored, but super is still called.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery returns the chosen image as the data Uri, which is sent on to the
				// crop step.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					// Rebuilds the exact DCIM path that openCamera handed to the camera, so the
					// crop reads the photo just taken.
					File tempFile = new File(path, IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// The crop screen returns its bitmap inside the Intent because of the return-data
				// extra.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Launches the crop screen; its result returns under RESULT_REQUEST_CODE and is handled by
		// getImageToView.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		if (flag) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		} else {
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 2);
		}

		// outputX outputY 是裁剪图片宽高
		if (flag) {
			// Head crops come out 340x340 to match the 1:1 ratio above; the other mode asks for
			// 640x480.
			intent.putExtra("outputX", 340);
			intent.putExtra("outputY", 340);
		} else {
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 480);
		}
		// return-data true makes the crop screen put the bitmap in the "data" extra that
		// getImageToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap arrives in the "data" extra set up by startPhotoZoom.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(this.getResources(), photo);
			if (flag) {
				// The preview is updated only if the file was written, so the screen never shows a
				// head that saveHeadImageView could not upload.
				if (saveBitmap2file(photo, "my_self_head.jpg")) {
					my_self_head.setImageDrawable(drawable);
					// Tags the head view with 1 once a new image has been saved.
					my_self_head.setTag(Integer.valueOf(1));
				}
			} else {
				// Stored under a separate name; the return value is not checked here.
				saveBitmap2file(photo, "idcard_scan.jpg");
			}

			// Closes the chooser only after the image is handled; if the extras are null the
			// dialog stays open.
			dialog.cancel();
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to the external-storage root under the given name;
	 * it returns false when the file cannot be opened and otherwise returns the result of
	 * compress.
	 */
	public boolean saveBitmap2file(Bitmap bmp, String filename) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			// The path has no directory prefix beyond the storage root, so it matches the path
			// that saveHeadImageView and openPhones build.
			stream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;// 文件无法写入时不保存
		}
		return bmp.compress(format, quality, stream);
	}
}
