/*
 * Registration-notes screen: fills three text views from the "byo", "subtitle" and "notice" string
 * extras of the launching intent under the fixed title 报名须知, and the top image closes it.
 */
package com.garranix.activity.line;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garranix.R;

/**
 * 报名须知页面: 自备物品, 提供物资, 特别说明
 */
public class Line_detail_note_application_Activity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView; here it even precedes
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_detaile_note_application);
		ImageView top_image = (ImageView) findViewById(R.id.top_image);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_image.setOnClickListener(this);
		top_title.setText("报名须知");
		// A missing extra gives null, which TextView.setText shows as empty text.
		Intent intent = getIntent();
		((TextView) findViewById(R.id.line_detail_note_application_byo)).setText(intent.getStringExtra("byo"));
		((TextView) findViewById(R.id.line_detail_note_application_subtitle)).setText(intent.getStringExtra("subtitle"));
		((TextView) findViewById(R.id.line_detail_note_application_notice)).setText(intent.getStringExtra("notice"));
	}

	@Override
	public void onClick(View v) {
		// Only the top image reacts; any other clicked view falls to the default branch and does
		// nothing.
		switch (v.getId()) {
		case R.id.top_image:
			finish();
			break;
		default:
			break;
		}
	}
}
