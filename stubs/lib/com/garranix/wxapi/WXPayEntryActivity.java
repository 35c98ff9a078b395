/*
 * Stand-in for the Ping++ pay page (com.pingplusplus.android.PaymentActivity, which the
 * app starts by name as com.garranix.wxapi.WXPayEntryActivity): a billing service, so it
 * takes no payment. It answers RESULT_OK with pay_result "fail" (unpaid), or "fail" with
 * error_msg "invalid_charge" when what came is no charge object. Only a test's own call (payNextCharge)
 * makes it answer "success", once.
 */
package com.garranix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity {
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";
	private static boolean payNext = false;

	/** Lets the next charge be paid; only a test calls it. */
	public static void payNextCharge() {
		payNext = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		Intent result = new Intent();
		if (!isCharge(charge)) {
			result.putExtra("pay_result", "fail");
			result.putExtra("error_msg", "invalid_charge");
		} else if (payNext) {
			payNext = false;
			result.putExtra("pay_result", "success");
		} else {
			result.putExtra("pay_result", "fail");
			result.putExtra("error_msg", "unpaid");
		}
		result.putExtra("extra_msg", "");
		setResult(RESULT_OK, result);
		finish();
	}

	private static boolean isCharge(String charge) {
		try {
			return "charge".equals(new JSONObject(charge).optString("object"));
		} catch (Exception e) {
			return false;
		}
	}
}
