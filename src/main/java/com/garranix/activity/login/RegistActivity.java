/*
 * Registers a new account with a phone number, an SMS code, a nickname and a password. A click on
 * the number view requests an SMS code and starts a 60-second resend countdown. The countdown
 * timer and its remaining time live in static DataSaver fields, so a countdown keeps going after
 * the screen is left, and onCreate takes it over when the screen reopens. DataSaver.remain_time
 * equal to 60000 means no countdown is running, and any other value is the milliseconds left.
 * Submitting the form validates the fields in order and then posts them with the password
 * SHA1-hashed.
 */
package com.garranix.activity.login;

import android.app.Activity;
import android.app.Dialog;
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
import com.garranix.R;
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.MyDialog;
import com.garranix.domain.StatusItem;

import java.util.regex.Pattern;

/**
 * Listens for clicks on the back button, the submit button and the send-code view.
 */
public class RegistActivity extends Activity implements View.OnClickListener {
	private TextView login_regist_number_tv;
	private TextView login_regist_ok;
	private EditText login_regist_number;
	private EditText login_regist_sms;
	private EditText login_regist_nickname;
	private EditText login_regist_pass1;
	private EditText login_regist_pass2;
	/**
	 * Start length for each newly built timer, copied from DataSaver.remain_time just before the
	 * timer is created.
	 */
	private long mSecondRemainTime;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); ;
 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_regedit);
		initView();
		// resume a countdown still running from an earlier visit
		if (DataSaver.remain_time != 60000) {
			// The new timer starts with whatever time is left. For example, if the screen was left
			// at 42000 ms, it counts down from 42 seconds.
			mSecondRemainTime = DataSaver.remain_time;
			// The old timer is cancelled first because its callbacks still update the previous
			// instance's view.
			if (DataSaver.mCountDownTimer != null) {
				DataSaver.mCountDownTimer.cancel();
			}
			DataSaver.mCountDownTimer = new CountDownTimer(mSecondRemainTime, 1000) {
				// Integer division drives the label, so 59400 ms shows 59. Each tick saves the
				// remaining time so a later onCreate can resume from it.
				public void onTick(long millisUntilFinished) {
					login_regist_number_tv.setClickable(false);
					login_regist_number_tv.setText(millisUntilFinished / 1000
							+ "秒后重试");
					DataSaver.remain_time = millisUntilFinished;
 
				}
 
				public void onFinish() {
					login_regist_number_tv.setClickable(true);
					login_regist_number_tv.setText("发送验证码");
					// Restoring the 60000 sentinel lets the next click start a new countdown and
					// stops onCreate from resuming one.
					DataSaver.remain_time = 60000;
				}
			};
			DataSaver.mCountDownTimer.start();
		}
	}
 
	private void initView() {
		ImageView login_back = (ImageView) findViewById(R.id.login_back2);
		login_regist_number_tv = (TextView) findViewById(R.id.login_regist_number_tv);
		login_regist_ok = (TextView) findViewById(R.id.login_regist_ok);
		login_regist_number = (EditText) findViewById(R.id.login_regist_number);
		login_regist_sms = (EditText) findViewById(R.id.login_regist_sms);
		login_regist_nickname = (EditText) findViewById(R.id.login_regist_nickname);
		login_regist_pass1 = (EditText) findViewById(R.id.login_regist_pass1);
		login_regist_pass2 = (EditText) findViewById(R.id.login_regist_pass2);
		login_regist_number_tv.setOnClickListener(this);
		login_regist_ok.setOnClickListener(this);
		login_back.setOnClickListener(this);
	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back2:
			finish();
			break;
		case R.id.login_regist_ok:
			// Checks run in this order, and the first failing check shows its toast and stops the
			// submit.
			String tel_number = login_regist_number.getText().toString();
			String sms_number = login_regist_sms.getText().toString();
			String nickName = login_regist_nickname.getText().toString();
			String pass1 = login_regist_pass1.getText().toString();
			String pass2 = login_regist_pass2.getText().toString();
			if ("".equals(tel_number) || tel_number == null) {
				Toast.makeText(this, "请输入电话号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(sms_number) || sms_number == null) {
				Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(nickName) || nickName == null) {
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(pass1) || pass1 == null) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(pass2) || pass2 == null) {
				Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!pass1.equals(pass2)) {
				Toast.makeText(this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				// On a mismatch both password fields are cleared, so the user must type them
				// again.
				login_regist_pass1.setText("");
				login_regist_pass2.setText("");
				return;
			}
			// This only catches short passwords. The pattern below also rejects anything over 12
			// characters, so a 13-character password gets the letters-and-digits toast.
			if (pass1.length() < 6) {
				Toast.makeText(this, "密码长度范围为6-12", Toast.LENGTH_SHORT).show();
				return;
			}
			// 6-12 letters and digits, neither all digits nor all letters
			String rule = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";
			// For example, abc123 passes, 123456 fails as all digits and abcdef fails as all
			// letters.
			if (!Pattern.matches(rule, pass1)) {
				Toast.makeText(this, "密码必须包括字母和数字", Toast.LENGTH_SHORT).show();
				return;
			}
			DialogUtils.progressDialog(this);
			Log.i("sss", tel_number+","+sms_number+","+nickName);
			// The progress dialog opened above is dismissed in regist's callbacks.
			regist(tel_number, sms_number, nickName, CommonUtil.SHA1(pass1));
			break;
		case R.id.login_regist_number_tv:
			// The code is requested only when a phone number has been typed.
			if (!"".equals(login_regist_number.getText().toString())
					&& login_regist_number.getText().toString() != null) {
				DialogUtils.progressDialog(this);
				// The request is sent on every accepted click. The sentinel check below only stops
				// a running countdown from being replaced; during a countdown, onTick keeps the
				// view unclickable.
				sendSMS();
				if (DataSaver.remain_time == 60000) {
					mSecondRemainTime = DataSaver.remain_time;
					if (DataSaver.mCountDownTimer != null) {
						DataSaver.mCountDownTimer.cancel();
					}
					DataSaver.mCountDownTimer = new CountDownTimer(
							mSecondRemainTime, 1000) {
						public void onTick(long millisUntilFinished) {
							login_regist_number_tv.setClickable(false);
							login_regist_number_tv
									.setText(millisUntilFinished / 1000
											+ "秒后重试");
							DataSaver.remain_time = millisUntilFinished;
 
						}
 
						public void onFinish() {
							login_regist_number_tv.setClickable(true);
							login_regist_number_tv.setText("发送验证码");
							DataSaver.remain_time = 60000;
						}
					};
					DataSaver.mCountDownTimer.start();
				}
			} else {
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		default:
			break;
		}
 
	}
 
	/**
	 * Posts the phone number to request a verification code. Both status branches show the
	 * server's error text in a dialog, and the progress dialog is dismissed once the reply is
	 * handled.
	 */
	public void sendSMS() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", login_regist_number.getText()
				.toString());
		LZQHttpUtils.loadData(RegistActivity.this, HttpRequest.HttpMethod.POST,
				"https://api.travelapp.example//acl/sendvsms", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--" + responseInfo.result);
						Log.i("sss", responseInfo.result);
						StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result,StatusItem.class);
						if(statusItem.status==1){
							new MyDialog(RegistActivity.this,R.style.add_dialog, true,statusItem.error, "",new MyDialog.DialogClickListener2() {
								@Override
								public void onClick(Dialog dialog) {
									dialog.dismiss();
								}
							}).show();
						}else{
							new MyDialog(RegistActivity.this,R.style.add_dialog, true,statusItem.error, "",new MyDialog.DialogClickListener2() {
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
						Toast.makeText(RegistActivity.this, "网络不给力呀！",
								Toast.LENGTH_LONG).show();
						DialogUtils.progressDialog.dismiss();
					}
				});
	}
 
	/**
	 * Expects the password already SHA1-hashed by the caller. On status 1 the dialog shows
	 * statusItem.data, and closing it leaves the screen. Any other status shows statusItem.error
	 * and keeps the form open for another try.
	 */
	public void regist(String account, String smscode, String nickname,
			String password) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", account);
		params.addBodyParameter("password", password);
		params.addBodyParameter("nickname", nickname);
		params.addBodyParameter("smscode", smscode);
		LZQHttpUtils.loadData(RegistActivity.this, HttpRequest.HttpMethod.POST,
				"https://api.travelapp.example//acl/reg/mob", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--" + responseInfo.result);
						Log.i("sss", responseInfo.result);
						StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result,StatusItem.class);
						if(statusItem.status==1){
							new MyDialog(RegistActivity.this,R.style.add_dialog, true,statusItem.data, "",new MyDialog.DialogClickListener2() {
								@Override
								public void onClick(Dialog dialog) {
									dialog.dismiss();
									// The dialog is dismissed before finish so the activity does
									// not close with the dialog still attached.
									finish();
								}
							}).show();
						}else{
							new MyDialog(RegistActivity.this,R.style.add_dialog, true,statusItem.error, "",new MyDialog.DialogClickListener2() {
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
						Toast.makeText(RegistActivity.this, "网络不给力呀！",
								Toast.LENGTH_LONG).show();
						DialogUtils.progressDialog.dismiss();
					}
				});
	}
 
}
