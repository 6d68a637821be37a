/*
 * Shows a plain screen titled with the about string; the text view is looked up but keeps whatever
 * the layout gives it.
 */
package com.miritor.aijia;

import android.os.Bundle;
import android.widget.TextView;

import com.miritor.aijia.base.BaseActivity;

/**
 * 设置页面 
 */
public class MoreInfoActivity extends BaseActivity {
	TextView textView ;
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_moreinfo);
 		initUI();
 		
 	}
 	
 	void initUI(){
 		textView = (TextView) findViewById(R.id.txtContent);
 		setHeader(getString(R.string.more_about));
 	}
}
