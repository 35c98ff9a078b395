/*
 * Shows the about screen with the app version and year, a button to follow an official Weibo
 * account, and a button that opens the website page. The follow result comes back on a ShareSDK
 * callback; it is turned into a Message and sent to the handler, which shows a toast on the main
 * thread. onResume and onPause report page start and end to Umeng analytics, using the same page
 * name.
 */
package com.garranix.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.umeng.analytics.MobclickAgent;
import com.garranix.R;

import java.util.Calendar;
import java.util.HashMap;

public class Setting_about_Activity extends Activity implements View.OnClickListener,PlatformActionListener {
	private ImageView top_image;
	private LinearLayout setting_about_focus_weibo,setting_about_visit_website;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);
		top_image = (ImageView)findViewById(R.id.top_image);//返回
		TextView top_title = (TextView)findViewById(R.id.top_title);//标题
		setting_about_focus_weibo = (LinearLayout)findViewById(R.id.setting_about_focus_weibo);//关注微博
		setting_about_visit_website = (LinearLayout)findViewById(R.id.setting_about_visit_website);//访问网站

		top_title.setText("关于我们");
		
		//监听
		setting_about_focus_weibo.setOnClickListener(this);
		setting_about_visit_website.setOnClickListener(this);
		top_image.setOnClickListener(this);
		
		//设置程序版本号
		TextView setting_about_bottom_tv = (TextView)findViewById(R.id.setting_about_bottom_tv);//版本号
		// If getVersionName throws, the exception is only printed and the text view keeps its
		// layout default. The year comes from the device clock.
		try {
			setting_about_bottom_tv.setText("示例应用"+getVersionName()+"  |  版权所有 Copyright \n "+Calendar.getInstance().get(Calendar.YEAR)+" travelapp.example \n All rights reserved");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
/** 
  * 获取版本号名称 
  *  
  * @return 应用版本名
  */  
 private String getVersionName() throws Exception// 应用版本号  
 {   
     // 获取packagemanager的实例  
     PackageManager packageManager = getPackageManager();  
     // 获取当前应用的包信息  
     PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);  
     // Reads versionName from the PackageManager entry for this app's own package.
     return packInfo.versionName;  
}  

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image://返回
			finish();
			break;
		case R.id.setting_about_focus_weibo://关注微博
			Platform weibo = ShareSDK.getPlatform(Setting_about_Activity.this, SinaWeibo.NAME); 
			// This listener is replaced by the anonymous one set just below, so follow results are
			// delivered to that anonymous listener.
			weibo.setPlatformActionListener(Setting_about_Activity.this); // 设置事件回调  
			weibo.SSOSetting(true); // 设置是否使用SSO  
			weibo.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					System.out.println("关注好友失败,请查看微博名是否存在或为空！");
					Message msg = new Message();
					msg.what = FOLLOW_MSG_SHOW_ERROR;
					handler.sendMessage(msg);
				}
				
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					System.out.println("关注好友成功");
					Message msg = new Message();
					msg.what = FOLLOW_MSG_SHOW_COMPLETE;
					handler.sendMessage(msg);
				}
				
				@Override
				public void onCancel(Platform arg0, int arg1) {
					System.out.println("取消关注好友");
					Message msg = new Message();
					msg.what = FOLLOW_MSG_SHOW_CANCEL;
					handler.sendMessage(msg);
				}
			});
			// Starts the follow request for the fixed account name; its result arrives on one of
			// the callbacks above.
			weibo.followFriend("示例账号");
			break;
		case R.id.setting_about_visit_website://访问网站
			// Opens the help and clause screen with type "website" as the extra that selects its
			// content.
			Intent intent3 = new Intent(Setting_about_Activity.this, Setting_help_and_clause_Activity.class);
			intent3.putExtra("type", "website");
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
	        	Toast.makeText(Setting_about_Activity.this, "关注成功", Toast.LENGTH_SHORT);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Toast.makeText(Setting_about_Activity.this, "关注失败，请稍后再试", Toast.LENGTH_SHORT);
	}
	
	/**
	 * Codes 1–3 and 4–6 share one handler, so every value must stay distinct for the switch to
	 * route messages correctly.
	 */
	static final int MSG_SHOW_COMPLETE = 1;
	static final int MSG_SHOW_ERROR = 2;
	static final int MSG_SHOW_CANCEL = 3;
	static final int FOLLOW_MSG_SHOW_COMPLETE = 4;
	static final int FOLLOW_MSG_SHOW_ERROR = 5;
	static final int FOLLOW_MSG_SHOW_CANCEL = 6;
	
	//主线程处理微博回调消息
	Handler handler = new Handler(){
		// Runs on the looper of the thread that created the activity, so toasts shown here are
		// safe to display. Codes not listed are ignored.
		public void handleMessage(Message msg) {
			System.out.println("进入消息处理");
			switch (msg.what) {
			case MSG_SHOW_COMPLETE:
				Toast.makeText(Setting_about_Activity.this, "获取好友成功", Toast.LENGTH_SHORT).show();
				// Reads an "information" string from the message's data bundle.
				Bundle bundle2 = msg.getData();
				String information = bundle2.getString("information");
				break;
			case MSG_SHOW_ERROR:
				Toast.makeText(Setting_about_Activity.this, "获取关注失败", Toast.LENGTH_SHORT).show();
				break;
			case MSG_SHOW_CANCEL:
				Toast.makeText(Setting_about_Activity.this, "取消获取好友", Toast.LENGTH_SHORT).show();
				break;
			case FOLLOW_MSG_SHOW_COMPLETE:
				Toast.makeText(Setting_about_Activity.this, "关注成功", Toast.LENGTH_SHORT).show();
				break;
			case FOLLOW_MSG_SHOW_ERROR:
				Toast.makeText(Setting_about_Activity.this, "关注失败", Toast.LENGTH_SHORT).show();
				break;
			case FOLLOW_MSG_SHOW_CANCEL:
				Toast.makeText(Setting_about_Activity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// The page name is the simple class name, found by taking the part after the last dot:
		// "com.garranix.activity.settings.Setting_about_Activity" gives "Setting_about_Activity".
		// onPause builds the same string so the start and end events match.
		MobclickAgent.onPageStart("设置关于我们页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".")+1, getClass().getName().length()));
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置关于我们页面：" + getClass().getName().substring(getClass().getName().lastIndexOf(".")+1, getClass().getName().length()));
		MobclickAgent.onPause(this);
	}
}
