/*
 * A password-recovery screen with two tabs: phone recovery (SMS code plus a new password) and
 * email recovery (a reset mail). Every click goes through onClick, which checks the input, shows
 * the shared progress dialog and calls sendSMS, modify_tel or modify_email. Each of these POSTs a
 * request, and its callbacks dismiss that dialog. The resend countdown for the SMS button lives in
 * DataSaver's static timer and remain_time, where 60000 means idle. onCreate resumes any other
 * remaining value, and the send-code click starts a new countdown only when idle.
 */
package com.garranix.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garranix.R;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.MyDialog;
import com.garranix.domain.StatusItem;

import java.util.regex.Pattern;

public class FindPassActivity extends Activity implements View.OnClickListener {
	private ImageView top_image;

	// 找回密码LL
	private LinearLayout login_find_pass_ll;
	// 两个找回密码TV
	private TextView login_find_pass_for_tel, login_find_pass_for_email;
	// 手机找回密码LL和邮箱找回密码LL
	private LinearLayout login_find_pass_for_email_ll, login_find_pass_for_tel_ll_1;
	// L1和L2
	private LinearLayout login_find_pass_for_email_ll2, login_find_pass_for_tel_ll_12;

	// 电话号码编辑框
	private EditText login_find_pass_for_tel_number;
	// 发送验证码TV
	private TextView login_find_pass_for_tel_sms_tv;
	// 验证码编辑框
	private EditText login_find_pass_for_tel_sms_et;
	// 找回密码修改新密码TV
	private TextView login_find_pass_for_tel_finded_tv;
	// 新密码编辑框
	private EditText login_find_pass_for_tel_new_pass_1, login_find_pass_for_tel_new_pass_2;
	// 邮箱地址
	private EditText login_find_pass_for_email_address;
	// 邮箱找回密码TV
	private TextView login_find_pass_for_email_finded_tv;
	private long mSecondRemainTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_find_pass);
		initView();
		// On the very first open remain_time is still 0, so this branch runs a zero-length timer
		// whose onFinish at once stores 60000, the idle value. If the screen is left with, say,
		// 42000 ms remaining, reopening resumes a roughly 42-second countdown.
		if (DataSaver.remain_time != 60000) {
			// 记录剩余时间
			mSecondRemainTime = DataSaver.remain_time;
			// 启动倒计时
			// 控件按钮不能点击
			if (DataSaver.mCountDownTimer != null) {
				// Stops the timer started by an earlier instance, which would otherwise keep
				// writing remain_time and updating that instance's views alongside this one.
				DataSaver.mCountDownTimer.cancel();
			}
			DataSaver.mCountDownTimer = new CountDownTimer(mSecondRemainTime, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					login_find_pass_for_tel_sms_tv.setClickable(false);
					// Integer division truncates, so 59500 ms shows as 59 seconds. The button
					// stays unclickable on every tick, which blocks repeated sends during the
					// countdown.
					login_find_pass_for_tel_sms_tv.setText(millisUntilFinished / 1000 + "秒后重试");
					// Saving each tick lets a recreated activity resume from this value in
					// onCreate.
					DataSaver.remain_time = millisUntilFinished;
				}

				@Override
				public void onFinish() {
					// 控件按钮可以点击
					login_find_pass_for_tel_sms_tv.setClickable(true);
					login_find_pass_for_tel_sms_tv.setText("发送验证码");
					// Resetting to the 60000 value marks the timer idle, so the next send-code tap
					// starts a fresh 60-second countdown.
					DataSaver.remain_time = 60000;
				}
			};
			DataSaver.mCountDownTimer.start();// 开启倒计时

		}
	}

	/**
	 * Binds the views and registers this activity as the click listener for the back image, both
	 * tab labels, the send-code button and the two submit buttons.
	 */
	private void initView() {
		// 初始化顶部
		top_image = (ImageView) findViewById(R.id.top_image);
		top_image.setOnClickListener(this);
		((TextView) findViewById(R.id.top_title)).setText("找回密码");

		// View 找回密码布局
		login_find_pass_ll = (LinearLayout) findViewById(R.id.login_find_pass_ll);
		// View 找回密码布局
		login_find_pass_for_tel = (TextView) findViewById(R.id.login_find_pass_for_tel);
		login_find_pass_for_tel.setOnClickListener(this);
		// View 找回密码布局
		login_find_pass_for_email = (TextView) findViewById(R.id.login_find_pass_for_email);
		login_find_pass_for_email.setOnClickListener(this);

		login_find_pass_for_tel_ll_1 = (LinearLayout) findViewById(R.id.login_find_pass_for_tel_ll_1);
		login_find_pass_for_email_ll = (LinearLayout) findViewById(R.id.login_find_pass_for_email_ll);

		// 选中时显示
		login_find_pass_for_tel_ll_12 = (LinearLayout) findViewById(R.id.login_find_pass_for_tel_ll_1);
		login_find_pass_for_email_ll2 = (LinearLayout) findViewById(R.id.login_find_pass_for_email_ll);

		// 电话号码编辑框
		login_find_pass_for_tel_number = (EditText) findViewById(R.id.login_find_pass_for_tel_number);
		// 发送验证码TV
		login_find_pass_for_tel_sms_tv = (TextView) findViewById(R.id.login_find_pass_for_tel_sms_tv);
		login_find_pass_for_tel_sms_tv.setOnClickListener(this);
		// 验证码编辑框
		login_find_pass_for_tel_sms_et = (EditText) findViewById(R.id.login_find_pass_for_tel_sms_et);
		// 新密码编辑框
		login_find_pass_for_tel_new_pass_1 = (EditText) findViewById(R.id.login_find_pass_for_tel_new_pass_1);
		// 新密码编辑框
		login_find_pass_for_tel_new_pass_2 = (EditText) findViewById(R.id.login_find_pass_for_tel_new_pass_2);
		// 找回密码修改新密码TV
		login_find_pass_for_tel_finded_tv = (TextView) findViewById(R.id.login_find_pass_for_tel_finded_tv);
		login_find_pass_for_tel_finded_tv.setOnClickListener(this);

		// 邮箱地址
		login_find_pass_for_email_address = (EditText) findViewById(R.id.login_find_pass_for_email_address);
		// 邮箱找回密码TV
		login_find_pass_for_email_finded_tv = (TextView) findViewById(R.id.login_find_pass_for_email_finded_tv);
		login_find_pass_for_email_finded_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. A validation failure inside a case shows a toast
		// and breaks out before any request is made.
		switch (v.getId()) {
		case R.id.top_image:
			finish();
			break;
		case R.id.login_find_pass_for_tel:
			// Phone tab selected: the tab background and text colours switch, the phone panel is
			// shown and the email panel is hidden. The email case below mirrors this.
			login_find_pass_ll.setBackgroundResource(R.drawable.leader_top_left);
			login_find_pass_for_tel.setTextColor(Color.WHITE);
			login_find_pass_for_email.setTextColor(Color.parseColor("#ffff5f09"));

			login_find_pass_for_tel_ll_12.setVisibility(View.VISIBLE);
			login_find_pass_for_email_ll2.setVisibility(View.GONE);
			break;
		case R.id.login_find_pass_for_email:
			login_find_pass_ll.setBackgroundResource(R.drawable.leader_top_right);
			login_find_pass_for_email.setTextColor(Color.WHITE);
			login_find_pass_for_tel.setTextColor(Color.parseColor("#ffff5f09"));

			login_find_pass_for_tel_ll_12.setVisibility(View.GONE);
			login_find_pass_for_email_ll2.setVisibility(View.VISIBLE);
			break;
		case R.id.login_find_pass_for_tel_sms_tv:
			// Only a non-empty phone number is required here. Its format is not checked before
			// sending.
			if (!("".equals(login_find_pass_for_tel_number.getText().toString()))
					&& login_find_pass_for_tel_number.getText().toString() != null) {

				// The progress dialog is shown before the request, and the sendSMS callbacks
				// dismiss it.
				DialogUtils.progressDialog(this);
				sendSMS();
				// 发送验证码

				if (DataSaver.remain_time == 60000) {
					// 记录剩余时间
					mSecondRemainTime = DataSaver.remain_time;
					// 启动倒计时
					// 控件按钮不能点击
					if (DataSaver.mCountDownTimer != null) {
						DataSaver.mCountDownTimer.cancel();
					}
					DataSaver.mCountDownTimer = new CountDownTimer(mSecondRemainTime, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							login_find_pass_for_tel_sms_tv.setClickable(false);
							login_find_pass_for_tel_sms_tv.setText(millisUntilFinished / 1000 + "秒后重试");
							DataSaver.remain_time = millisUntilFinished;
						}

						@Override
						public void onFinish() {
							// 控件按钮可以点击
							login_find_pass_for_tel_sms_tv.setClickable(true);
							login_find_pass_for_tel_sms_tv.setText("发送验证码");
							DataSaver.remain_time = 60000;
						}
					};
					DataSaver.mCountDownTimer.start();
				}
			} else {
				Toast.makeText(FindPassActivity.this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.login_find_pass_for_tel_finded_tv:
			// The phone, code and both password fields are read once. The checks below run in
			// order, and the first one that fails is the only message shown.
			String login_find_pass_for_tel_number_ = login_find_pass_for_tel_number.getText().toString();
			String login_find_pass_for_tel_sms_ = login_find_pass_for_tel_sms_et.getText().toString();
			String login_find_pass_for_tel_new_pass_1_ = login_find_pass_for_tel_new_pass_1.getText().toString();
			String login_find_pass_for_tel_new_pass_2_ = login_find_pass_for_tel_new_pass_2.getText().toString();

			// 验证
			if ("".equals(login_find_pass_for_tel_number_) || login_find_pass_for_tel_number_ == null) {
				Toast.makeText(FindPassActivity.this, "请输入电话号码", Toast.LENGTH_SHORT).show();
				break;
			} else if ("".equals(login_find_pass_for_tel_sms_) || login_find_pass_for_tel_sms_ == null) {
				Toast.makeText(FindPassActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			} else if ("".equals(login_find_pass_for_tel_new_pass_1_) || login_find_pass_for_tel_new_pass_1_ == null) {
				Toast.makeText(FindPassActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				break;
			} else if ("".equals(login_find_pass_for_tel_new_pass_2_) || login_find_pass_for_tel_new_pass_2_ == null) {
				Toast.makeText(FindPassActivity.this, "请输入确认新密码", Toast.LENGTH_SHORT).show();
				break;
			} else if (!login_find_pass_for_tel_new_pass_1_.equals(login_find_pass_for_tel_new_pass_2_)) {
				Toast.makeText(FindPassActivity.this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				// On a mismatch both password fields are cleared, so the user has to enter them
				// again.
				login_find_pass_for_tel_new_pass_1.setText("");
				login_find_pass_for_tel_new_pass_2.setText("");
				break;
			} else if (login_find_pass_for_tel_new_pass_1_.length() < 6) {
				Toast.makeText(FindPassActivity.this, "密码长度范围为6-12", Toast.LENGTH_SHORT).show();
				break;
			} else {
				// The lookaheads reject strings made only of digits or only of letters, and the
				// character class limits the password to 6-12 ASCII letters and digits. For
				// example, "abc123" passes, while "123456" and "abcdef" fail.
				String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";
				if (!Pattern.matches(regex, login_find_pass_for_tel_new_pass_1_)) {
					Toast.makeText(FindPassActivity.this, "密码必须包括字母和数字", Toast.LENGTH_SHORT).show();
					break;
				}
			}

			DialogUtils.progressDialog(this);
			// The new password is sent as the result of CommonUtil.SHA1 on it, not as the typed
			// text. The phone number and SMS code are sent as entered.
			modify_tel(login_find_pass_for_tel_number_, login_find_pass_for_tel_sms_,
					CommonUtil.SHA1(login_find_pass_for_tel_new_pass_1_));
			// 修改密码

			break;
		case R.id.login_find_pass_for_email_finded_tv:
			String login_find_pass_for_email_address_ = login_find_pass_for_email_address.getText().toString();

			if ("".equals(login_find_pass_for_email_address_) || login_find_pass_for_email_address_ == null) {
				Toast.makeText(FindPassActivity.this, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
				break;
			} else {
				String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
				if (Pattern.matches(regex, login_find_pass_for_email_address_)) {
					// 找回密码
					DialogUtils.progressDialog(this);
					modify_email(login_find_pass_for_email_address_);
				} else {
					Toast.makeText(FindPassActivity.this, "请输入正确的邮箱格式", Toast.LENGTH_SHORT).show();
					break;
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * POSTs the address to the reset-mail endpoint. Success is judged by the response's code
	 * field, unlike the phone requests, which read status.
	 */
	private void modify_email(String email) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("email", email);
		LZQHttpUtils.loadData(FindPassActivity.this, HttpRequest.HttpMethod.POST,
				"https://api.roadtrip-app.example//acl/password_reset_mail", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Declared final because the dialog listener below reads it to decide
						// whether closing the dialog should also close the screen.
						final StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result, StatusItem.class);
						String content = "";
						// A code of 1 gets the fixed "mail sent" text. Every other code gets the
						// fixed failure text, whatever the server returned.
						if (statusItem.code == 1) {
							content = "密码重置邮件已发送至您的注册邮箱，请登录邮箱进行操作!";
						} else {
							content = "密码重置邮件发送失败，请稍后重试!";
						}
						new MyDialog(FindPassActivity.this, R.style.add_dialog, true, content, "",
								new MyDialog.DialogClickListener2() {

									@Override
									public void onClick(Dialog dialog) {
										dialog.dismiss();
										if (statusItem.code == 1) {
											// Only a successful send closes the screen. After a
											// failure the user stays and can retry.
											finish();
										}
									}
								}).show();
						// The progress dialog is dismissed on both the success path and the
						// failure path, so it never stays on screen after a response.
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(FindPassActivity.this, "网络不给力呀！", Toast.LENGTH_LONG).show();
						DialogUtils.progressDialog.dismiss();
					}
				});
	}

	/**
	 * POSTs the phone, SMS code and hashed password. On status 1 it shows the server's info text,
	 * and closing that dialog finishes the activity. On any other status it shows the error text,
	 * and the screen stays open.
	 */
	private void modify_tel(final String tel, String sms, String pass) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", tel);
		params.addBodyParameter("smscode", sms);
		params.addBodyParameter("new_pwd", pass);
		LZQHttpUtils.loadData(FindPassActivity.this, HttpRequest.HttpMethod.POST,
				"https://api.roadtrip-app.example//acl/rpwd/check", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result, StatusItem.class);
						if (statusItem.status == 1) {
							new MyDialog(FindPassActivity.this, R.style.add_dialog, true, statusItem.info, "",
									new MyDialog.DialogClickListener2() {

										@Override
										public void onClick(Dialog dialog) {
											dialog.dismiss();
											finish();
										}
									}).show();
						} else {// 失败
							new MyDialog(FindPassActivity.this, R.style.add_dialog, true, statusItem.error, "",
									new MyDialog.DialogClickListener2() {

										@Override
										public void onClick(Dialog dialog) {
											dialog.dismiss();
										}
									}).show();
						}
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(FindPassActivity.this, "网络不给力呀！", Toast.LENGTH_LONG).show();
						DialogUtils.progressDialog.dismiss();
					}
				});

	}

	// 发送重置密码短信验证码
	public void sendSMS() {
		RequestParams params = new RequestParams();
		// The phone number is read again from the field at send time rather than passed in, so it
		// matches what onClick just checked.
		params.addBodyParameter("mobile", login_find_pass_for_tel_number.getText().toString());
		// The type value tells the SMS endpoint that this code is for a password reset.
		params.addBodyParameter("type", "reset_password");
		LZQHttpUtils.loadData(FindPassActivity.this, HttpRequest.HttpMethod.POST,
				"https://api.roadtrip-app.example//acl/sendvsms", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("sss", responseInfo.result);
						StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result, StatusItem.class);
						// Both branches show statusItem.error in a dialog that only dismisses
						// itself. The countdown runs separately from this response.
						if (statusItem.status == 1) {
							new MyDialog(FindPassActivity.this, R.style.add_dialog, true, statusItem.error, "",
									new MyDialog.DialogClickListener2() {

										@Override
										public void onClick(Dialog dialog) {
											dialog.dismiss();
										}
									}).show();
						} else {// 验证码发送失败
							new MyDialog(FindPassActivity.this, R.style.add_dialog, true, statusItem.error, "",
									new MyDialog.DialogClickListener2() {

										@Override
										public void onClick(Dialog dialog) {
											dialog.dismiss();
										}
									}).show();
						}
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure shows only a toast. The countdown started in onClick
						// keeps running, so a retry waits for it to finish.
						Toast.makeText(FindPassActivity.this, "网络不给力呀！", Toast.LENGTH_LONG).show();
						DialogUtils.progressDialog.dismiss();
					}
				});
	}
}
