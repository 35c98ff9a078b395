/*
 * Collects a tour-leader application: the user picks one of three roles, fills in name, ID number,
 * city, optional QQ and a statement, attaches a cropped ID-card scan and optionally a new avatar,
 * and the form is posted as a multipart request. Images travel from the chooser dialog through the
 * gallery or camera, then the system crop activity, back into onActivityResult, which saves the
 * cropped bitmap under a fixed name in the cache directory. Submission later reads those same
 * files back by name. The choosingAvatar flag, set before the dialog opens, carries which image is
 * being picked across these asynchronous steps.
 */
package com.garranix.activity.leader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.garranix.MyApplication;
import com.garranix.R;
import com.garranix.common.tools.AnimateFirstDisplayListener;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.SharedPreferencesUtils;
import com.garranix.domain.StatusItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 领队申请页面
 * 
 * @ClassName: Leader_apply_Activity
 */
public class Leader_apply_Activity extends Activity implements View.OnClickListener {
	private MyApplication application;
	private ImageView leader_apply_head, leader_apply_id_card_iv;
	private RadioButton leader_apply_radiogButton_1, leader_apply_radiogButton_2, leader_apply_radiogButton_3;
	/**
	 * Role code sent to the server: "c", "a" or "b" depending on the checked radio button; it
	 * stays empty until the user chooses, and submission is blocked while it is empty.
	 */
	String role = "";
	/**
	 * True while picking the avatar, false while picking the ID-card scan; it decides the crop
	 * shape and size, the cache file name and which ImageView is updated.
	 */
	boolean choosingAvatar;
	private EditText leader_apply_city, leader_apply_name, leader_apply_id_number, leader_apply_qq, leader_apply_intro;
	private TextView leader_apply_tel;
	/**
	 * Holds the most recently shown chooser dialog, so the cancel button and getImageToView close
	 * the current one.
	 */
	Dialog dialog;

	/**
	 * Request codes let onActivityResult tell the gallery, camera and crop results apart.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;

	// 拍照临时文件名
	private static final String IMAGE_FILE_NAME = "image.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leader_apply);
		application = (MyApplication) getApplication();
		initView();
	}

	private void initView() {
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		TextView leader_apply_next = (TextView) findViewById(R.id.leader_apply_next);
		RelativeLayout leader_apply_head_rl = (RelativeLayout) findViewById(R.id.leader_apply_head_rl);
		leader_apply_head = (ImageView) findViewById(R.id.leader_apply_head);
		leader_apply_id_card_iv = (ImageView) findViewById(R.id.leader_apply_id_card_iv);
		RadioGroup leader_apply_radiogroup = (RadioGroup) findViewById(R.id.leader_apply_radiogroup);
		leader_apply_radiogButton_1 = (RadioButton) findViewById(R.id.leader_apply_radiogButton_1);
		leader_apply_radiogButton_2 = (RadioButton) findViewById(R.id.leader_apply_radiogButton_2);
		leader_apply_radiogButton_3 = (RadioButton) findViewById(R.id.leader_apply_radiogButton_3);
		leader_apply_name = (EditText) findViewById(R.id.leader_apply_name);
		leader_apply_id_number = (EditText) findViewById(R.id.leader_apply_id_number);
		leader_apply_city = (EditText) findViewById(R.id.leader_apply_city);
		leader_apply_tel = (TextView) findViewById(R.id.leader_apply_tel);
		leader_apply_qq = (EditText) findViewById(R.id.leader_apply_qq);
		leader_apply_intro = (EditText) findViewById(R.id.leader_apply_intro);

		// The phone number is shown read-only from the login record rather than entered by the
		// user.
		leader_apply_tel.setText(application.getLogin().userinfo.mobile);
		// Tag 0 means no ID-card scan has been chosen yet; getImageToView sets it to 1 and the
		// submit check tests for 0.
		leader_apply_id_card_iv.setTag(0);

		// Full URLs are loaded as-is; any other value gets a size query appended, e.g. an avatar
		// value without "http:" becomes value + "&w=160&h=160".
		if (application.getLogin().userinfo.avator.contains("http:")) {
			application.imageLoader.displayImage(application.getLogin().userinfo.avator, leader_apply_head,
					application.options, new AnimateFirstDisplayListener());
		} else {
			application.imageLoader.displayImage(application.getLogin().userinfo.avator + "&w=160&h=160",
					leader_apply_head, application.options, new AnimateFirstDisplayListener());
		}

		leader_apply_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch records the role and swaps all three backgrounds so only the checked
				// button shows its highlighted drawable.
				switch (checkedId) {
				case R.id.leader_apply_radiogButton_1:
					role = "c";
					leader_apply_radiogButton_1.setBackgroundResource(R.drawable.leader_type_11);
					leader_apply_radiogButton_2.setBackgroundResource(R.drawable.leader_type_2);
					leader_apply_radiogButton_3.setBackgroundResource(R.drawable.leader_type_3);
					break;
				case R.id.leader_apply_radiogButton_2:
					role = "a";
					leader_apply_radiogButton_1.setBackgroundResource(R.drawable.leader_type_1);
					leader_apply_radiogButton_2.setBackgroundResource(R.drawable.leader_type_22);
					leader_apply_radiogButton_3.setBackgroundResource(R.drawable.leader_type_3);
					break;
				case R.id.leader_apply_radiogButton_3:
					role = "b";
					leader_apply_radiogButton_1.setBackgroundResource(R.drawable.leader_type_1);
					leader_apply_radiogButton_2.setBackgroundResource(R.drawable.leader_type_2);
					leader_apply_radiogButton_3.setBackgroundResource(R.drawable.leader_type_33);
					break;
				}
			}
		});

		top_title.setText("申请领队");

		top_image.setOnClickListener(this);
		leader_apply_head_rl.setOnClickListener(this);
		leader_apply_id_card_iv.setOnClickListener(this);
		leader_apply_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image:
			finish();
			break;
		case R.id.leader_apply_head_rl:// 选择头像
			choosingAvatar = true;
			showDialog();
			break;
		case R.id.leader_apply_id_card_iv:// 选择身份证
			choosingAvatar = false;
			showDialog();
			break;
		case R.id.leader_apply_next:
			// Checks run in order and stop at the first failure, so only one toast is shown per
			// tap; QQ is not checked because it is optional.
			if ("".equals(role)) {
				Toast.makeText(Leader_apply_Activity.this, "请选择领队身份", Toast.LENGTH_SHORT).show();
			} else if ("".equals(leader_apply_name.getText().toString()) || leader_apply_name.getText().toString() == null) {
				Toast.makeText(Leader_apply_Activity.this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
			} else if ("".equals(leader_apply_id_number.getText().toString())
					|| leader_apply_id_number.getText().toString() == null) {
				Toast.makeText(Leader_apply_Activity.this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
			} else if (!isValidID(leader_apply_id_number.getText().toString())) {
				Toast.makeText(Leader_apply_Activity.this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
			} else if ("".equals(leader_apply_city.getText().toString()) || leader_apply_city.getText().toString() == null) {
				Toast.makeText(Leader_apply_Activity.this, "请输入现居城市", Toast.LENGTH_SHORT).show();
			} else if (leader_apply_id_card_iv.getTag().equals(0)) {
				Toast.makeText(Leader_apply_Activity.this, "请选择身份证扫描件", Toast.LENGTH_SHORT).show();
			} else if ("".equals(leader_apply_intro.getText().toString()) || leader_apply_intro.getText().toString() == null) {
				Toast.makeText(Leader_apply_Activity.this, "请输入领队宣言", Toast.LENGTH_SHORT).show();
			} else {
				// The progress dialog opened here is dismissed by both the success and the failure
				// callback of the request.
				DialogUtils.progressDialog(Leader_apply_Activity.this);
				getLeaderApplyCategoryData();
			}
			break;
		// These three ids belong to buttons inside the chooser dialog, which showDialog wires to
		// this same listener.
		case R.id.openPhones:
			openPhones();
			break;
		case R.id.openCamera:
			openCamera();
			break;
		case R.id.cancel:
			dialog.cancel();
			break;
		default:
			break;
		}
	}

	/**
	 * 判断身份证号码格式（15位数字，或18位且最后一位可为字母）
	 * 
	 * @param str
	 * @return
	 */
	public boolean isValidID(String str) {
		// Stays false unless the loop reaches the last character without breaking; a wrong length
		// skips the loop entirely.
		boolean IDCardValidate = false;
		if (str.length() == 15 || str.length() == 18) {
			for (int i = 0; i < str.length(); i++) {
				// For 18 characters, the first 17 must be digits, while the last may be a digit or
				// an ASCII letter of either case, e.g. seventeen digits followed by 'x' passes.
				if (str.length() == 18 && i != (str.length() - 1)) {
					if (str.charAt(i) > '9' || str.charAt(i) < '0') {
						break;
					}
				} else if (str.length() == 18 && i == (str.length() - 1)) {
					if (str.charAt(i) < '0'
							|| (str.charAt(i) > '9' && (str.charAt(i) < 'A' || str.charAt(i) > 'Z')
									&& (str.charAt(i) < 'a' || str.charAt(i) > 'z'))) {
						break;
					}
				} else if (str.length() == 15 && (str.charAt(i) > '9' || str.charAt(i) < '0')) {
					break;
				}
				// Reached only when the current character passed its check, so arriving here on
				// the last index means the whole string is valid.
				if (i == str.length() - 1) {
					IDCardValidate = true;
				}
			}
		}
		return IDCardValidate;
	}

	/**
	 * 相机拍照
	 */
	private void openCamera() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			// The camera writes to this DCIM path; onActivityResult rebuilds the same path to find
			// the photo, so both places must stay in step.
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
		}
		// Without mounted storage no output location is given, yet the camera is still launched.
		startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
	}

	/**
	 * 相册中选择
	 */
	private void openPhones() {
		Intent intentFromGallery = new Intent();
		// Any image type from any app that offers content; the returned Uri is handed straight to
		// the crop step.
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	/**
	 * 提示窗口对象
	 */
	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		// A new dialog is built on every call and replaces the field, so the click handler's
		// cancel acts on the latest one.
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		view.findViewById(R.id.openPhones).setOnClickListener(this);
		view.findViewById(R.id.openCamera).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		Window window = dialog.getWindow();

		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the full display height pushes the window to the bottom edge, and together
		// with MATCH_PARENT width it shows as a full-width bottom sheet.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled step, whether picking, capturing or cropping, ends the flow with no change
		// to the form.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE: // 如果是直接从相册获取
				// The gallery result carries the chosen image's Uri, which goes straight into the
				// crop step.
				startPhotoZoom(data.getData());
				break;

			case CAMERA_REQUEST_CODE:// 如果是调用相机拍照
				// 判断存储卡是否可以用，可用进行存储
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(path, IMAGE_FILE_NAME);
					// The camera returns no data Uri because it wrote to EXTRA_OUTPUT, so the
					// photo is read back from the file chosen in openCamera.
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
				break;

			case RESULT_REQUEST_CODE: // 取得裁剪后的图片
				if (data != null) {
					// The crop result is the last step; its bitmap is saved and displayed by
					// getImageToView.
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Uses the crop action intent; choosingAvatar selects a 1:1 crop at 340x340 for the
		// avatar, or a 3:2 crop for the ID-card scan.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		if (choosingAvatar) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		} else {
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 2);
		}

		// outputX outputY 是裁剪图片宽高
		if (choosingAvatar) {
			intent.putExtra("outputX", 340);
			intent.putExtra("outputY", 340);
		} else {
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 480);
		}

		// return-data asks the crop activity to put the bitmap in the result's extras under
		// "data", which getImageToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped image arrives as a Bitmap in the "data" extra rather than as a file.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(getResources(), photo);
			if (choosingAvatar) {
				// The preview is updated only if the file was written, so what is shown matches
				// what submission will upload.
				if (saveBitmap2file(photo, "avator.jpg")) {
					leader_apply_head.setImageDrawable(drawable);
				}
			} else {
				if (saveBitmap2file(photo, "idcard_scan.jpg")) {
					leader_apply_id_card_iv.setImageDrawable(drawable);
					// Marks the ID-card scan as chosen so the submit check passes.
					leader_apply_id_card_iv.setTag(1);
				}
			}
			// Closes the chooser dialog only once a cropped image has been handled.
			dialog.cancel();
		}
	}

	/**
	 * 把bitmop保存成新的文件
	 * 
	 * @param bmp
	 * @param filename
	 */
	public boolean saveBitmap2file(Bitmap bmp, String filename) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			// Writes into the app cache directory under the given name, replacing any earlier
			// image of the same name.
			stream = new FileOutputStream(getCacheDir() + "/" + filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (stream == null) {
			// Returns false when the file cannot be opened, so the caller leaves the preview
			// unchanged.
			return false;
		}
		// JPEG at quality 100; the result of compress is returned as the success flag after the
		// stream is closed.
		boolean saved = bmp.compress(format, quality, stream);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return saved;
	}

	private void getLeaderApplyCategoryData() {
		RequestParams params = new RequestParams();
		// 添加请求参数
		try {
			// QQ is optional and sent only when the field is non-empty.
			if (leader_apply_qq.getText().toString() != null && !"".equals(leader_apply_qq.getText().toString())) {
				params.addBodyParameter("qq", leader_apply_qq.getText().toString());
			}
			params.addBodyParameter("token_id", application.getLogin().access_token.token_id);
			params.addBodyParameter("token", application.getLogin().access_token.token);
			params.addBodyParameter("role", role);
			// Free-text fields (name, city, statement) are URL-encoded as UTF-8 before sending,
			// while the ID number is sent as typed.
			params.addBodyParameter("real_name", URLEncoder.encode(leader_apply_name.getText().toString(), "utf-8"));
			params.addBodyParameter("id_type", "IDC");
			params.addBodyParameter("idcard_no", leader_apply_id_number.getText().toString());
			params.addBodyParameter("location", URLEncoder.encode(leader_apply_city.getText().toString(), "utf-8"));
			params.addBodyParameter("intro", URLEncoder.encode(leader_apply_intro.getText().toString(), "utf-8"));
			// The avatar file exists only if the user cropped a new one during this session,
			// because onDestroy deletes it; otherwise no avatar part is sent.
			File file = new File(getCacheDir() + "/avator.jpg");
			if (file.exists()) {
				params.addBodyParameter("avator", file);
			}
			// The ID-card scan is always attached, since submission is allowed only after one has
			// been saved.
			params.addBodyParameter("idcard_scan", new File(getCacheDir() + "/idcard_scan.jpg"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LZQHttpUtils.loadData(Leader_apply_Activity.this, HttpRequest.HttpMethod.POST, "https://api.travel.example//users/guides?page=", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--" + responseInfo.result);
						Log.i("sss", responseInfo.result);
						StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result, StatusItem.class);
						// Status 1 means accepted: the registration time comes from the response,
						// audit 0 marks the application as pending, and the updated login is saved
						// as JSON under "login" so it survives a restart.
						if (statusItem.status == 1) {
							application.getLogin().guide_apply.guide_regtime = statusItem.time;// 注册时间
							application.getLogin().guide_apply.audit = 0;// 审核中
							SharedPreferencesUtils.saveString(Leader_apply_Activity.this, "login", GsonUtils.beanTojson(application.getLogin()));
							// The success page reads guide_regtime from the login record, so it
							// must be set before this page starts.
							Intent intent = new Intent(Leader_apply_Activity.this, Leader_apply_approve_success_Activity.class);
							startActivity(intent);
						} else {
							// Any other status shows the server's error text and leaves the form
							// open for another try.
							Toast.makeText(Leader_apply_Activity.this, statusItem.error, Toast.LENGTH_SHORT).show();
						}
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Leader_apply_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
						DialogUtils.progressDialog.dismiss();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name is the class name after the last dot, prefixed with the page label;
		// onPause builds the same string so start and end pair up.
		MobclickAgent.onPageStart("领队申请页面：" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1, this.getClass().getName().length()));
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("领队申请页面：" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1, this.getClass().getName().length()));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开页面后删除头像、身份证图片和拍照临时文件
		new File(getCacheDir() + "/avator.jpg").delete();
		new File(getCacheDir() + "/idcard_scan.jpg").delete();
		new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), IMAGE_FILE_NAME).delete();
	}
	
}
