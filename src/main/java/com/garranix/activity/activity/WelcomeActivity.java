/*
 * Splash screen: shows the welcome layout without a title bar, then after 2000 ms opens
 * MainActivity and finishes itself.
 */
package com.garranix.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.garranix.R;

/**
 * 
 * 描述: 欢迎页, 停留片刻后进入主界面.
 */
public class WelcomeActivity extends Activity {

	private static final long SPLASH_TIME = 2000;

	private final Handler handler = new Handler();

	private final Runnable gotoMain = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the window feature cannot be
		// applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		handler.postDelayed(gotoMain, SPLASH_TIME);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending runnable stops MainActivity from opening when the splash is closed,
		// for example by Back, before the delay ends.
		handler.removeCallbacks(gotoMain);
		super.onDestroy();
	}
}
