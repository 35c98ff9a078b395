/*
 * Collects feedback text and contact details and posts them to the platform feedback endpoint.
 * Both fields must be non-empty before a request is sent. The user's token and token_id are
 * attached when someone is logged in. A progress dialog stays up while the request runs and is
 * closed in both the success and the failure callback. A status of 1 counts as success and clears
 * the form. Umeng page events are sent in onResume and onPause.
 */
package com.garranix.activity.settings;

import android.app.Activity;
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
import com.garranix.common.tools.DialogUtils;
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.domain.StatusItem;

public class Setting_advise_Activity extends Activity implements View.OnClickListener {
	private EditText setting_advise_content,setting_advise_address;
	private MyApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar must be removed before setContentView inflates the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_advise);
		application = (MyApplication)getApplication();
		initView();
	}
	
	/**
	 * 界面初始化
	 */
	private void initView() {
		ImageView top_image = (ImageView)findViewById(R.id.top_image);//返回
		TextView top_title = (TextView)findViewById(R.id.top_title);//标题
		// The shared top bar's top_focus view is reused as the submit button, so it is relabelled
		// and made visible.
		TextView top_commit = (TextView)findViewById(R.id.top_focus);//提交按钮
		
		//监听
		top_image.setOnClickListener(this);
		top_commit.setOnClickListener(this);
		
		//文字
		top_title.setText("我要提意见");
		top_commit.setText("提交");
		top_commit.setVisibility(View.VISIBLE);

		setting_advise_content = (EditText)findViewById(R.id.setting_advise_content);//意见
		setting_advise_address = (EditText)findViewById(R.id.setting_advise_address);//联系方式
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image:
			finish();
			break;
		case R.id.top_focus:
			String content = setting_advise_content.getText().toString();
			String address = setting_advise_address.getText().toString();
			// Content is checked first, so when both fields are empty only the content prompt is
			// shown, and no request is sent.
			if (content==null || "".equals(content)){
				Toast.makeText(this, "请填写您的宝贵意见!", Toast.LENGTH_SHORT).show();
			}else if (address==null || "".equals(address)) {
				Toast.makeText(this, "请填写您联系方式!", Toast.LENGTH_SHORT).show();
			}else {
				// Opened before the request; each callback below closes it through
				// DialogUtils.progressDialog.
				DialogUtils.progressDialog(Setting_advise_Activity.this);
				RequestParams params = new RequestParams();
				//已登录时附带id和token
				if (application.getLogin() != null) {
					params.addBodyParameter("token_id", application.getLogin().access_token.token_id);
					params.addBodyParameter("token", application.getLogin().access_token.token);
				}
				params.addBodyParameter("content", content);
				params.addBodyParameter("contact", address);
				LZQHttpUtils.loadData(Setting_advise_Activity.this, HttpRequest.HttpMethod.POST, "https://api.travelapp.example//platform/feedback", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is dismissed first, so it closes whatever the parsed status
						// turns out to be.
						DialogUtils.progressDialog.dismiss();
						LogUtils.d("response--"+responseInfo.result);
						Log.i("sss", responseInfo.result);
						StatusItem statusItem = GsonUtils.jsonTobean(responseInfo.result, StatusItem.class);
						// Only status 1 is treated as success and clears both fields. Any other
						// value keeps the text so the user can retry.
						if (statusItem.status == 1) {
							Toast.makeText(Setting_advise_Activity.this, "反馈成功！", Toast.LENGTH_LONG).show();
							setting_advise_content.setText("");
							setting_advise_address.setText("");
						}else {
							Toast.makeText(Setting_advise_Activity.this, "反馈失败，请稍后再试！", Toast.LENGTH_LONG).show();
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure leaves the fields filled, so the user can submit the
						// same text again.
						DialogUtils.progressDialog.dismiss();
						Toast.makeText(Setting_advise_Activity.this, "网络不给力呀！", Toast.LENGTH_SHORT).show();
					}
				});
			}

			break;	
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the simple class name, meaning the text after the last dot of the full class
		// name. onPause builds the same string for the matching end event.
		MobclickAgent.onPageStart("设置提意见页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".")+1, getClass().getName().length()));
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置提意见页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".")+1, getClass().getName().length()));
		MobclickAgent.onPause(this);
	}
}
