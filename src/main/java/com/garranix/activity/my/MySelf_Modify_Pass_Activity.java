/*
 * Lets a logged-in user change their password. onClick checks the old, new and confirmation fields
 * in turn and stops at the first failure with a toast. It then shows the shared DialogUtils
 * progress dialog and calls modify with both passwords passed through CommonUtil.SHA1. modify
 * posts them with the cached login's tokens, and its callbacks dismiss the progress dialog and
 * turn the returned status into a message. The activity closes only after a status-1 dialog is
 * dismissed.
 */
package com.garranix.activity.my;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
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
 * 修改密码
 */
public class MySelf_Modify_Pass_Activity extends Activity implements View.OnClickListener{
	/**
	 * Supplies the access tokens used by modify; the cast in onCreate requires the application
	 * class to be MyApplication.
	 */
	private MyApplication application;

	private EditText my_self_modify_password_old;
	private EditText my_self_modify_password_new;
	private EditText my_self_modify_password_new2;
	private TextView my_self_modify_password_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_self_modify_password);
		application=(MyApplication) getApplication();
		ImageView top_image=(ImageView) findViewById(R.id.top_image);
		top_image.setOnClickListener(this);
		TextView top_title=(TextView) findViewById(R.id.top_title);
		top_title.setText("修改密码");
		
		my_self_modify_password_old=(EditText) findViewById(R.id.my_self_modify_password_old);
		my_self_modify_password_new=(EditText) findViewById(R.id.my_self_modify_password_new);
		my_self_modify_password_new2=(EditText) findViewById(R.id.my_self_modify_password_new2);
		my_self_modify_password_ok=(TextView) findViewById(R.id.my_self_modify_password_ok);
		my_self_modify_password_ok.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image:
			finish();
			break;
		case R.id.my_self_modify_password_ok:
			String old=my_self_modify_password_old.getText().toString();
			String pass=my_self_modify_password_new.getText().toString();
			String pass2=my_self_modify_password_new2.getText().toString();
			// The old password is only checked for being non-empty; the server reports a wrong one
			// as status -1.
			if ("".equals(old)) {
				Toast.makeText(MySelf_Modify_Pass_Activity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(pass)||pass==null) {
				Toast.makeText(MySelf_Modify_Pass_Activity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(pass2)||pass2==null) {
				Toast.makeText(MySelf_Modify_Pass_Activity.this, "请输入确认新密码", Toast.LENGTH_SHORT).show();
				break;
			}
			// On a mismatch both new-password fields are cleared so the pair is retyped, while the
			// old password is kept.
			if (!pass.equals(pass2)) {
				Toast.makeText(MySelf_Modify_Pass_Activity.this, "两次新密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				my_self_modify_password_new.setText("");
				my_self_modify_password_new2.setText("");
				break;
			}
			if (pass.length()<6) {
				Toast.makeText(MySelf_Modify_Pass_Activity.this, "新密码长度范围为6-12", Toast.LENGTH_SHORT).show();
				break;
			}
			// The new password must be 6 to 12 letters or digits, and not all of one kind.
			// "pass12" passes and "123456" fails. A 13-character value passes the length check
			// above but fails here with the letters-and-digits message.
			String rule="^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,12}$";
			
			if (!Pattern.matches(rule, pass)) {
				Toast.makeText(MySelf_Modify_Pass_Activity.this, "新密码必须包括字母和数字", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Shown before the request because both callbacks dismiss this same static
			// DialogUtils.progressDialog field.
			DialogUtils.progressDialog(MySelf_Modify_Pass_Activity.this);
			modify(CommonUtil.SHA1(old),CommonUtil.SHA1(pass));
			break;

		default:
			break;
		}
	}
	

	/**
	 * cur_pwd 原密码
	 * new_pwd 新密码
	 */
	private void modify(String cur_pwd,String new_pwd){
		// Requires a cached login, since the access token is read here without a null check.
		RequestParams params=new RequestParams();
		params.addBodyParameter("token_id", application.getLogin().access_token.token_id);
		params.addBodyParameter("token", application.getLogin().access_token.token);
		
		params.addBodyParameter("cur_pwd",cur_pwd);
		params.addBodyParameter("new_pwd", new_pwd);
		
		LZQHttpUtils.loadData(
				MySelf_Modify_Pass_Activity.this,
				HttpRequest.HttpMethod.POST, "https://api.app.example//acl/rpwd/submit",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					
						final StatusItem statusItem=GsonUtils.jsonTobean(responseInfo.result, StatusItem.class);
						String content="";
						// Statuses 1, 0, -1 and -2 each have a message. Any other value leaves
						// content empty, so the dialog shows no text and the activity stays open.
						if (statusItem.status==1) {
							content="修改成功!";
						} else if(statusItem.status==0){
							content="修改失败";
						}else if(statusItem.status==-1){
							content="原密码错误";
						}else if(statusItem.status==-2){
							content="没有选择操作类型";
						}
						new MyDialog(MySelf_Modify_Pass_Activity.this, R.style.add_dialog, true, content, "", new MyDialog.DialogClickListener2() {
							@Override
							public void onClick(Dialog dialog) {
								dialog.dismiss();
								// Only success closes the screen; on any other status the fields
								// keep their text for a corrected resubmit.
								if (statusItem.status==1) {
									finish();									
								}
								
							}
						}).show();
						DialogUtils.progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(MySelf_Modify_Pass_Activity.this, "网络不给力呀！", Toast.LENGTH_LONG).show();
						DialogUtils.progressDialog.dismiss();
					}
				});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page name is the class name cut after its last dot. onPause passes the same string
		// to onPageEnd so the page's start and end pair up.
		MobclickAgent.onPageStart("我的个人资料修改密码页面："+getClass().getName().substring(getClass().getName().lastIndexOf(".")+1, getClass().getName().length())); //统计页面
	    MobclickAgent.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的个人资料修改密码页面："+getClass().getName().substring(getClass().getName().lastIndexOf(".")+1, getClass().getName().length())); 
		  MobclickAgent.onPause(this);
	}
}
