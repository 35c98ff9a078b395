/*
 * Acts as the launch screen. It derives a device id from the Wi-Fi MAC address, starts the push
 * service with it and stores it in the application. It then opens the guide on first launch or the
 * welcome screen afterwards, restores any saved login from preferences, and registers the device
 * with the push server on a background thread. is_first becomes true once the guide has been
 * shown, so true means the guide is skipped.
 */
package com.garranix.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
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
import com.garranix.common.tools.GsonUtils;
import com.garranix.common.tools.LZQHttpUtils;
import com.garranix.common.tools.NetUtils;
import com.garranix.common.tools.SharedPreferencesUtils;
import com.garranix.domain.LoginItem;
import com.garranix.push.ServiceManager;

public class StrartActivity extends Activity {
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
								WifiManager wifi = (WifiManager) this
										.getSystemService(Context.WIFI_SERVICE);
								WifiInfo info = wifi.getConnectionInfo();
								// The id passed to the push service and the application comes from
								// CommonUtil.deviceId, given the Wi-Fi MAC address.
								String mac_address =CommonUtil.deviceId(this, info.getMacAddress());
			
								ServiceManager manager = new ServiceManager(this,
								mac_address);
								manager.setNotificationIcon(R.drawable.ic_launcher);
		
								manager.startService();
								
								// Must be stored before registerMacAddress runs, because the
								// request reads the id back from the application.
								MyApplication.getInstance().setMac_address(mac_address);
			
		
		// A stored true sends the user to the welcome screen. Otherwise the flag is saved as true
		// and the guide opens once.
		if (SharedPreferencesUtils.getBoolean(this, "is_first",false)) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			SharedPreferencesUtils.saveBoolean(this, "is_first", true);
			Intent intent = new Intent(this,
					GuideActivity.class);
			startActivity(intent);
			finish();
		}
		
		// finish() does not end onCreate, so the login restore and registration below still run
		// after navigation.
		if (SharedPreferencesUtils.getString(this, "login", "")!=null&&!"".equals(SharedPreferencesUtils.getString(this, "login", ""))){
			// The saved JSON becomes the shared login, which decides which registration endpoint
			// is called below.
			LoginItem.Login login=GsonUtils.jsonTobean(SharedPreferencesUtils.getString(this, "login", ""), LoginItem.Login.class);
			MyApplication.getInstance().setLogin(login);
		}

		
		
		registerMacAddress();

		
		 
	}

	
	// Registers the device with the push server, with the user id when logged in
	private void registerMacAddress(){
		// The request is started from a new thread rather than the main thread.
		Runnable r=new Runnable() {
			
			@Override
			public void run() {
				
				System.out.println(Thread.currentThread().getName()+"start");
				
				RequestParams params = new RequestParams();
				params.addBodyParameter("udid", MyApplication.getInstance().getMac_address());
				
				// When offline, nothing is sent, and this launch makes no later attempt.
				if (NetUtils.isConnected(StrartActivity.this)) { 
					
					// A logged-in device sends udid, uid and device_type to addloginuid; otherwise
					// only udid goes to addUDID.
					if (MyApplication.getInstance().getLogin()!=null) {
						params.addBodyParameter("uid", MyApplication.getInstance().getLogin().userinfo.uid);
						
						params.addBodyParameter("device_type", "android");
						LZQHttpUtils.loadData(StrartActivity.this, HttpRequest.HttpMethod.POST,
								"https://api.example:8080/ZJ_ios_push/zj/addloginuid", params, new RequestCallBack<String>() {
	
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										
									}
	
									@Override
									public void onFailure(HttpException error,
											String msg) {
										// A failed request only shows a short toast; the
										// registration is not retried.
										Toast.makeText(StrartActivity.this,
												"网络不给力呀！", Toast.LENGTH_SHORT)
												.show();
									}
								});
					}else{	
					LZQHttpUtils.loadData(StrartActivity.this, HttpRequest.HttpMethod.POST,
							"https://api.example:8080/ZJ_ios_push/zj/addUDID", params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									Toast.makeText(StrartActivity.this,
											"网络不给力呀！", Toast.LENGTH_SHORT)
											.show();
								}
							});}
				}
				
		
				System.out.println(Thread.currentThread().getName()+"end.");
			}
				
				
		};
		Thread t=new Thread(r);
		t.start();
		
		
		
	}
	
	protected void onResume() {
		super.onResume();
		// Same short-name page tracking as the guide screen, with this screen's own label.
		MobclickAgent.onPageStart("启动页面："+this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1,
				this.getClass().getName().length()));
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("启动页面："+this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1,
				this.getClass().getName().length()));
		MobclickAgent.onPause(this);
	}
	

}
