/*
 * Shows an invoice screen whose save button only displays a success toast and closes the activity;
 * nothing entered on the screen is read or stored.
 */
package com.miritor.aijia.commodity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.miritor.aijia.R;
import com.miritor.aijia.base.BaseActivity;

public class InvoiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice);
		setBackClickListener();
		setHeader(getString(R.string.header_invoice));

		Button button = (Button) findViewById(R.id.btnOk);
		button.setText("保存");
		button.setOnClickListener(new View.OnClickListener() {
			// No validation or request happens before the toast.
			public void onClick(View v) {
				Toast.makeText(InvoiceActivity.this, "保存成功", Toast.LENGTH_SHORT)
						.show();
				InvoiceActivity.this.finish();
			}
		});
	}

}
