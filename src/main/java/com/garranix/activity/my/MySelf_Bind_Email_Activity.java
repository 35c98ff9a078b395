/*
 * Lets a logged-in user bind an email address to the account. initView hides the password fields
 * when the cached login already has a non-empty email or mobile, and onClick tests the same
 * condition again to decide whether a password must be checked and sent. A valid submission shows
 * the shared DialogUtils progress dialog and calls bind, whose xUtils callbacks dismiss it. On
 * status 1 the cached userinfo email is updated, a broadcast announces the change and the activity
 * finishes.
 */
package com.garranix.activity.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.garranix.common.tools.CommonUtil;
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.MyDialog;
import com.garranix.domain.StatusItem;

import java.util.regex.Pattern;

/**
 * 绑定邮箱
 */
public class MySelf_Bind_Email_Activity extends Activity implements View.OnClickListener {

	private EditText my_self_bind_email_email;
	private EditText my_self_bind_email_pass;
	private EditText my_self_bind_email_pass2;

	/**
	 * Holds the cached login; its tokens and userinfo are read here, and its email is written
	 * after a successful bind.
	 */
	private MyApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_self_bind_email);
		initView();
	}
	private void initView() {
		ImageView top_image=(ImageView) findViewById(R.id.top_image);
		top_image.setOnClickListener(this);
		TextView top_title=(TextView) findViewById(R.id.top_title);
		top_title.setText("绑定邮箱");
		
		View my_self_bind_email_view_1=findViewById(R.id.my_self_bind_email_view_1);
		View my_self_bind_email_view_2=findViewById(R.id.my_self_bind_email_view_2);
		
		this.my_self_bind_email_email=(EditText) findViewById(R.id.my_self_bind_email_email);
		this.my_self_bind_email_pass=(EditText) findViewById(R.id.my_self_bind_email_pass);
		this.my_self_bind_email_pass2=(EditText) findViewById(R.id.my_self_bind_email_pass2);
		
		TextView my_self_bind_email_ok=(TextView) findViewById(R.id.my_self_bind_email_ok);
		my_self_bind_email_ok.setOnClickListener(this);
		
		application=(MyApplication) getApplication();
		// With no cached login every field stays visible; onClick then stops after the email
		// checks without sending anything.
		if(application.getLogin()!=null){
			// 已有邮箱或手机号时不需要设置密码
			if ((application.getLogin().userinfo.email!=null&& !"".equals(application.getLogin().userinfo.email))|| (application.getLogin().userinfo.mobile!=null&& !"".equals(application.getLogin().userinfo.mobile))) {
			my_self_bind_email_pass.setVisibility(View.GONE);
			my_self_bind_email_pass2.setVisibility(View.GONE);
			my_self_bind_email_view_1.setVisibility(View.GONE);
			my_self_bind_email_view_2.setVisibility(View.GONE);
		}
		}
	} 
	
	
	/**
	 * 校验邮箱格式；未绑定邮箱和手机号时还需校验密码，并将要提交的密码加密
	 * 然后向服务器提交绑定请求
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image:
			finish();
			break;
		case R.id.my_self_bind_email_ok:
		
			String email=my_self_bind_email_email.getText().toString();
			String pass=my_self_bind_email_pass.getText().toString();
			String pass2=my_self_bind_email_pass2.getText().toString();
			if ("".equals(email)||email==null) {
				Toast.makeText(MySelf_Bind_Email_Activity.this, "请输入邮箱地址", Toast.LENGTH_SHORT).show();
				break;
			}
		
			String rule="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			
			if (!Pattern.matches(rule, email)) {
				Toast.makeText(MySelf_Bind_Email_Activity.this, "请输入正确的邮箱格式", Toast.LENGTH_SHORT).show();
				break;
			}
			// bind reads getLogin() without checking it, so this guard keeps it from running
			// without a login.
			if (application.getLogin()==null) {
				break;
			}
			// This is the inverse of the test initView uses to hide the password fields: only an
			// account with neither email nor mobile must set a password here.
			if ((application.getLogin().userinfo.email==null||"".equals(application.getLogin().userinfo.email))&& (application.getLogin().userinfo.mobile==null||"".equals(application.getLogin().userinfo.mobile))) {
				if ("".equals(pass)||pass==null) {
					Toast.makeText(MySelf_Bind_Email_Activity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					break;
				}
				if ("".equals(pass2)||pass2==null) {
					Toast.makeText(MySelf_Bind_Email_Activity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
					break;
				}
				if (!pass.equals(pass2)) {
					Toast.makeText(MySelf_Bind_Email_Activity.this, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
					my_self_bind_email_pass.setText("");
					my_self_bind_email_pass2.setText("");
					break;
				}
				if (pass.length()<6) {
					Toast.makeText(MySelf_Bind_Email_Activity.this, "密码长度范围为6-12", Toast.LENGTH_SHORT).show();
					break;
				}
				// The password must be 6 to 12 letters or digits, and not all digits or all
				// letters. "abc123" passes, while "123456" and "abcdef" fail. A 13-character value
				// passes the length check above but is rejected here.
				String rule2="^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";

				if (!Pattern.matches(rule2, pass)) {
					Toast.makeText(MySelf_Bind_Email_Activity.this, "密码必须包括字母和数字", Toast.LENGTH_SHORT).show();
					break;
				}

				// The progress dialog lives in the static DialogUtils.progressDialog field, which
				// the callbacks in bind dismiss, so it must be shown before the request starts.
				DialogUtils.progressDialog(MySelf_Bind_Email_Activity.this);
				bind(email,CommonUtil.SHA1(pass));
			} else {
				DialogUtils.progressDialog(MySelf_Bind_Email_Activity.this);
				// A null password makes bind leave out the password parameter.
				bind(email,null);
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Posts token_id, token and email, and adds password only when it is non-null; callers must
	 * make sure a cached login exists.
	 */
	public void bind(String email,String pass){
		RequestParams params=new RequestParams();
		params.addBodyParameter("token_id", application.getLogin().access_token.token_id);
		params.addBodyParameter("token", application.getLogin().access_token.token);
		params.addBodyParameter("email",email);
		if (pass!=null) {
			params.addBodyParameter("password",pass);
		}
	
		LZQHttpUtils.loadData(
				MySelf_Bind_Email_Activity.this,
				HttpRequest.HttpMethod.POST, "https://api.app.example//acl/email_act",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("response--" + responseInfo.result);
						Log.i("sss", responseInfo.result);
						
						// Only status 1 counts as success; every other value gets the generic
						// failure text.
						final StatusItem statusItem=GsonUtils.jsonTobean(responseInfo.result, StatusItem.class);
						String content="";
						if (statusItem.status==1) {
							content="绑定邮箱操作成功，已向您的邮箱发送验证邮件，您需激活即可开启!";
						} else {
							content="绑定失败，请重试!";
						}
						new MyDialog(MySelf_Bind_Email_Activity.this, R.style.add_dialog, true, content, "", new MyDialog.DialogClickListener2() {
							@Override
							public void onClick(Dialog dialog) {
								dialog.dismiss();
								// The stored email is read again from the input field when the
								// dialog is dismissed. The broadcast goes out before this screen
								// closes.
								if (statusItem.status==1) {
									
									application.getLogin().userinfo.email=my_self_bind_email_email.getText().toString();
									Intent intent = new Intent(("com.garranix.mySelfActivity_tel_and_email_BroadCast"));
									sendBroadcast(intent);
									finish();									
								}
								
							}
						}).show();
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MySelf_Bind_Email_Activity.this, "网络不给力呀！", Toast.LENGTH_LONG).show();
						DialogUtils.progressDialog.dismiss();
					}
				});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page name is the text after the last dot of the class name, e.g.
		// "MySelf_Bind_Email_Activity". onPause ends the page with the same string.
		MobclickAgent.onPageStart("我的个人资料绑定邮箱页面："+getClass().getName().substring(getClass().getName().lastIndexOf(".")+1, getClass().getName().length())); //统计页面
	    MobclickAgent.onResume(this); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的个人资料绑定邮箱页面："+getClass().getName().substring(getClass().getName().lastIndexOf(".")+1, getClass().getName().length())); 
		  MobclickAgent.onPause(this);
	}

}
