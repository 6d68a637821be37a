// Stand-in for the UnionPay payment plugin's PayActivity: a billing stand-in that finishes at once
// with "pay_result" = "cancel" (unpaid) unless a test called setPayResult("success") or "fail".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static String payResult = "cancel";

	public static void setPayResult(String result) {
		payResult = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
		finish();
	}
}
