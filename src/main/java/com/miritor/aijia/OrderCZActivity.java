/*
 * Opens the SMS composer addressed to the number in cz_order_num with the body from
 * cz_order_content, so the user sends the membership request message from their own messaging app.
 */
package com.miritor.aijia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.miritor.aijia.base.BaseActivity;

public class OrderCZActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_cz);
		setHeader("开通会员");
		setBackClickListener();
		findViewById(R.id.order_cz).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("smsto:"+getString(R.string.cz_order_num));
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri); 
				intent.putExtra("sms_body", getString(R.string.cz_order_content));
				startActivity(intent);
			}
		});
	}
}
