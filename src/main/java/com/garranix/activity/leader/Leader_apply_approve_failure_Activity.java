/*
 * Shows when a leader application was submitted and why it was rejected, using the login record's
 * guide_apply data, and lets the user reopen the application form to resubmit it.
 */
package com.garranix.activity.leader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garranix.MyApplication;
import com.garranix.R;

/**
 * 领队审核失败页面
 * 
 * @ClassName: Leader_apply_approve_failure_Activity
 */
public class Leader_apply_approve_failure_Activity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leader_apply_approve_failure);
		MyApplication application = (MyApplication) getApplication();

		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		TextView leader_apply_approve_failure_time = (TextView) findViewById(R.id.leader_apply_approve_failure_time);
		TextView leader_apply_approve_failure_cause = (TextView) findViewById(R.id.leader_apply_approve_failure_cause);
		TextView leader_apply_approve_failure_resubmit = (TextView) findViewById(R.id.leader_apply_approve_failure_resubmit);

		// Both texts are set once at creation from the in-memory login record, so they do not
		// refresh while the page stays open.
		leader_apply_approve_failure_time.setText("提交时间:" + application.getLogin().guide_apply.auditime);
		leader_apply_approve_failure_cause.setText("失败原因:" + application.getLogin().guide_apply.auditmsg);
		leader_apply_approve_failure_resubmit.setOnClickListener(this);
		top_title.setText("领队认证");

		top_image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_image:
			finish();
			break;
		case R.id.leader_apply_approve_ok:
			finish();
			break;
		case R.id.leader_apply_approve_failure_resubmit:
			// Opens a fresh application form and finishes this page, so pressing back from the
			// form does not return to the rejection notice.
			Intent intent = new Intent(Leader_apply_approve_failure_Activity.this, Leader_apply_Activity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
}
