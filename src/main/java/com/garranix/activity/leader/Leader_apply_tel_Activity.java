/*
 * Binds a mobile number to the logged-in account: the screen collects a number, an SMS code and,
 * when the account has neither email nor mobile, a password, then posts them to the server. A
 * one-minute resend countdown lives in DataSaver's static remain_time and mCountDownTimer, so it
 * outlives this screen; onCreate resumes a running one and the send button starts a new one. A
 * successful bind stores the number on the application's login object, refreshes the
 * guide-application status, sends a broadcast and closes the screen. Every request reads token_id
 * and token from application.getLogin().
 */
package com.garranix.activity.leader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.garranix.activity.login.DataSaver;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.MyDialog;
import com.garranix.domain.LeaderApplyItem;
import com.garranix.domain.StatusItem;

import java.util.regex.Pattern;

/**
 * Description: 用户或者领队申请绑定手机号
 */

public class Leader_apply_tel_Activity extends Activity implements View.OnClickListener {

	private EditText bind_tel_number, bind_tel_sms, bind_tel_pass,
			bind_tel_pass2;
	private TextView bind_tel_send, bind_tel_tx;
	private MyApplication application;
	/**
	 * Milliseconds handed to the next CountDownTimer, copied from DataSaver.remain_time just
	 * before a timer is built.
	 */
	private long mSecondRemainTime;
	/**
	 * Launching intent, read by initView for the "type" extra, so it must be assigned before
	 * initView runs.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		intent = getIntent();

		setContentView(R.layout.leader_apply_tellphone);
		application = (MyApplication) getApplication();

		initView();
		// resume a countdown that is still running from an earlier screen
		if (DataSaver.remain_time != 60 * 1000) {

			// A value of exactly 60 * 1000 means idle; anything else is the time left on an
			// earlier countdown, e.g. 42000 starts a new 42-second timer.
			mSecondRemainTime = DataSaver.remain_time;
			// The old timer is cancelled because its callbacks still write to the previous
			// screen's button; only one static timer should tick.
			if (DataSaver.mCountDownTimer != null) {
				DataSaver.mCountDownTimer.cancel();
			}

			DataSaver.mCountDownTimer = new CountDownTimer(mSecondRemainTime,
					1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					bind_tel_send.setClickable(false);

					// Integer division floors the seconds, e.g. 42999 ms shows "42秒后重试".
					bind_tel_send.setText(millisUntilFinished / 1000 + "秒后重试");
					// Saving the remaining time on each tick is what lets a later instance resume
					// the countdown.
					DataSaver.remain_time = millisUntilFinished;

				}

				@Override
				public void onFinish() {
					bind_tel_send.setClickable(true);
					bind_tel_send.setText("发送验证码");
					// Resetting to the idle value makes the next send start a full minute again.
					DataSaver.remain_time = 60 * 1000;
				}
			};

			DataSaver.mCountDownTimer.start();

		}
	}

	private void initView() {

		bind_tel_tx = (TextView) findViewById(R.id.bind_tel_tx);

		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		TextView top_title = (TextView) findViewById(R.id.top_title);

		bind_tel_number = (EditText) findViewById(R.id.bind_tel_number);
		bind_tel_send = (TextView) findViewById(R.id.bind_tel_send);
		bind_tel_sms = (EditText) findViewById(R.id.bind_tel_sms);
		bind_tel_pass = (EditText) findViewById(R.id.bind_tel_pass);
		bind_tel_pass2 = (EditText) findViewById(R.id.bind_tel_pass2);

		View bind_tel_view3 = findViewById(R.id.bind_tel_view3);
		View bind_tel_view2 = findViewById(R.id.bind_tel_view2);

		TextView bind_tel_ok = (TextView) findViewById(R.id.bind_tel_ok);

		top_title.setText("手机绑定");

		top_image.setOnClickListener(this);
		bind_tel_ok.setOnClickListener(this);
		bind_tel_send.setOnClickListener(this);

		application = (MyApplication) getApplication();

		// With no login, all password fields stay visible.
		if (application.getLogin() != null) {

			// the user already has an email or a mobile, so no password is needed
			if ((application.getLogin().userinfo.email != null
					&& !"".equals(application.getLogin().userinfo.email))
					|| (application.getLogin().userinfo.mobile != null
					&& !"".equals(application.getLogin().userinfo.mobile))) {
				bind_tel_pass.setVisibility(View.GONE);
				bind_tel_pass2.setVisibility(View.GONE);
				bind_tel_view2.setVisibility(View.GONE);
				bind_tel_view3.setVisibility(View.GONE);

			}
		}

		// When opened from MySelfActivity the hint text is hidden; INVISIBLE still keeps its space
		// in the layout.
		if ("MySelfActivity".equals(intent.getStringExtra("type"))) {
			bind_tel_tx.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_image:
			finish();
			break;

		case R.id.bind_tel_send:

			// Only emptiness is checked; the number's format is left to the server.
			if (!"".equals(bind_tel_number.getText().toString())
					&& bind_tel_number.getText().toString() != null) {
				// The progress dialog shown here is dismissed in sendSMS's callbacks.
				DialogUtils.progressDialog(this);

				sendSMS();

				// A new timer starts only when the countdown is idle; otherwise the running timer
				// keeps its remaining time.
				if (DataSaver.remain_time == 60 * 1000) {
					mSecondRemainTime = DataSaver.remain_time;
					if (DataSaver.mCountDownTimer != null) {
						DataSaver.mCountDownTimer.cancel();
					}

					// The countdown starts at once, without waiting for the SMS response, so the
					// button stays disabled even if the request fails.
					DataSaver.mCountDownTimer = new CountDownTimer(
							mSecondRemainTime, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							bind_tel_send.setClickable(false);
							bind_tel_send.setText(millisUntilFinished / 1000
									+ "秒后重试");
							DataSaver.remain_time = millisUntilFinished;

						}

						@Override
						public void onFinish() {
							bind_tel_send.setClickable(true);
							bind_tel_send.setText("发送验证码");
							DataSaver.remain_time = 60 * 1000;
						}
					};

					DataSaver.mCountDownTimer.start();
				}

			} else {
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.bind_tel_ok:

			String number = bind_tel_number.getText().toString();
			String sms = bind_tel_sms.getText().toString();
			String pass = bind_tel_pass.getText().toString();
			String pass2 = bind_tel_pass2.getText().toString();

			if (!"".equals(number) && number != null) {
				if (!"".equals(sms) && sms != null) {
					// When getLogin() is null the click does nothing further.
					if (application.getLogin() != null) {
						if ((application.getLogin().userinfo.email != null
								&& !"".equals(application.getLogin().userinfo.email))
								|| (application.getLogin().userinfo.mobile != null
								&& !"".equals(application.getLogin().userinfo.mobile))) {
							DialogUtils.progressDialog(this);
							// Passing null makes bind leave out the password parameter.
							bind(number, sms, null);
						} else {
							if (!"".equals(pass) && pass != null) {
								if (!"".equals(pass2) && pass2 != null) {

									if (!pass.equals(pass2)) {
										Toast.makeText(this, "两次密码不一致，请重新输入",
												Toast.LENGTH_SHORT).show();
										bind_tel_pass.setText("");
										bind_tel_pass2.setText("");
									} else if (pass.length() < 6) {
										Toast.makeText(this, "密码长度范围为6-12",
												Toast.LENGTH_SHORT).show();
									} else {

										// The lookaheads reject strings made only of digits or
										// only of letters, and the body allows 6 to 12 ASCII
										// letters and digits: "abc123" passes, "123456", "abcdef"
										// and "abc_123" fail.
										String rule = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";

										if (!Pattern.matches(rule, pass)) {
											Toast.makeText(this, "密码必须包括字母和数字",
													Toast.LENGTH_SHORT).show();
										} else {
											DialogUtils.progressDialog(this);
											// The password is sent as its SHA1 hash from
											// CommonUtil, not as typed.
											bind(number, sms,
													CommonUtil.SHA1(pass));
										}

									}

								} else {
									Toast.makeText(this, "请输入确认密码",
											Toast.LENGTH_SHORT).show();
								}

							} else {
								Toast.makeText(this, "请输入密码",
										Toast.LENGTH_SHORT).show();
							}
						}
					}

				} else {
					Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	/**
	 * Posts the tokens, mobile, SMS code and optional password; the response status picks the
	 * message: 1 success, 0 failure, -6 wrong code.
	 */
	public void bind(String mobile, String smscode, String pass) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token_id",
				application.getLogin().access_token.token_id);
		params.addBodyParameter("token",
				application.getLogin().access_token.token);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("smscode", smscode);
		if (pass != null) {
			params.addBodyParameter("password", pass);
		}
		LZQHttpUtils.loadData(this, HttpRequest.HttpMethod.POST,
				"https://api.roadtrip.example//acl/mobile_bind", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtils.d("response--" + responseInfo.result);
						Log.i("sss", responseInfo.result);
						final StatusItem statusItem = GsonUtils.jsonTobean(
								responseInfo.result, StatusItem.class);
						String content = "";
						if (statusItem.status == 1) {
							content = "绑定成功!";

							// The status refresh runs while the result dialog is still open,
							// without waiting for the user.
							getApplyStatusData();
						} else if (statusItem.status == 0) {
							content = "绑定失败，请重试!";

						} else if (statusItem.status == -6) {
							content = "验证码错误，请重试!";

						}
						new MyDialog(Leader_apply_tel_Activity.this,
								R.style.add_dialog, true, content, "",
								new MyDialog.DialogClickListener2() {

									@Override
									public void onClick(Dialog dialog) {
										dialog.dismiss();

										// Only on status 1 does closing the dialog update the
										// stored mobile, notify listeners and finish the screen.
										if (statusItem.status == 1) {

											// The stored number is read from the text field when
											// the dialog closes, not taken from the mobile
											// argument.
											application
													.getLogin().userinfo.mobile = bind_tel_number
													.getText().toString();

											Intent intent = new Intent(
													"com.garranix.mySelfActivity_tel_and_email_BroadCast");

											sendBroadcast(intent);
											finish();

										}
									}
								}).show();
						// DialogUtils.progressDialog is the static dialog opened before the
						// request; both callbacks close it.
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Toast.makeText(Leader_apply_tel_Activity.this,
								"网络不给力呀！", Toast.LENGTH_LONG).show();
						DialogUtils.progressDialog.dismiss();

					}
				});
	}

	/**
	 * Asks the server to send a code for the typed number, with type "mobile_bind" naming the
	 * purpose.
	 */
	public void sendSMS() {

		RequestParams params = new RequestParams();

		params.addBodyParameter("token_id",
				application.getLogin().access_token.token_id);
		params.addBodyParameter("token",
				application.getLogin().access_token.token);
		params.addBodyParameter("mobile", bind_tel_number.getText().toString());
		params.addBodyParameter("type", "mobile_bind");
		LZQHttpUtils.loadData(this, HttpRequest.HttpMethod.POST,
				"https://api.roadtrip.example//acl/sendvsms", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				final StatusItem statusItem = GsonUtils.jsonTobean(
						responseInfo.result, StatusItem.class);
				// The server's error text is shown in a dialog whatever the status, so it carries
				// both success and failure messages.
				new MyDialog(Leader_apply_tel_Activity.this,
						R.style.add_dialog, true, statusItem.error, "",
						new MyDialog.DialogClickListener2() {

							@Override
							public void onClick(Dialog dialog) {

								dialog.dismiss();
							}

						}).show();
				DialogUtils.progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				Toast.makeText(Leader_apply_tel_Activity.this, "网络不给力呀！",
						Toast.LENGTH_LONG).show();
				DialogUtils.progressDialog.dismiss();

			}
		});

	}

	/**
	 * Fetches the guide-application audit state with the tokens in the query string; on status 1
	 * four fields are copied into the login's guide_apply.
	 */
	private void getApplyStatusData() {

		LZQHttpUtils.loadData(Leader_apply_tel_Activity.this, HttpRequest.HttpMethod.GET,
				"https://api.roadtrip.example//users/guide_apply" + "?token_id="
						+ application.getLogin().access_token.token_id
						+ "&token="
						+ application.getLogin().access_token.token, null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

						// No progress dialog is open for this request, so failure only shows a
						// toast.
						Toast.makeText(Leader_apply_tel_Activity.this,
								"网络不给力呀！", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("sss", responseInfo.result);

						LeaderApplyItem leaderApplyItem = GsonUtils
								.jsonTobean(responseInfo.result, LeaderApplyItem.class);

						if (leaderApplyItem.status == 1) {
							application.getLogin().guide_apply.audit = leaderApplyItem.data.guide_audit;
							application.getLogin().guide_apply.auditime = leaderApplyItem.data.guide_auditime;
							application.getLogin().guide_apply.auditmsg = leaderApplyItem.data.guide_auditmsg;
							application.getLogin().guide_apply.guide_regtime = leaderApplyItem.data.guide_regtime;
						}
					}

				});

	}

	/**
	 * The page name for analytics is the class name after the last dot, e.g.
	 * "com.garranix.activity.leader.Leader_apply_tel_Activity" becomes
	 * "Leader_apply_tel_Activity".
	 */
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("领队申请绑定手机页面："
				+ this.getClass()
						.getName()
						.substring(
								this.getClass().getName().lastIndexOf(".") + 1,
								this.getClass().getName().length()));

		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();

		// Built the same way as in onResume so page start and end events pair up.
		MobclickAgent.onPageEnd("领队申请绑定手机页面："
				+ this.getClass()
						.getName()
						.substring(
								this.getClass().getName().lastIndexOf(".") + 1,
								this.getClass().getName().length()));

		MobclickAgent.onPause(this);
	}

}
