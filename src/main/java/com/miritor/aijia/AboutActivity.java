/*
 * Shows the app's version on the about screen, taking it from the package manager's record for
 * this app's own package. If that lookup fails, the fixed text "1.0.0" is shown instead.
 */
package com.miritor.aijia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.miritor.aijia.base.BaseActivity;

public class AboutActivity extends BaseActivity {
	
	TextView textView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setBackClickListener();
		textView=(TextView) findViewById(R.id.app_version);
		PackageManager pm=getPackageManager();
		PackageInfo packInfo=null;
		try {
			packInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version=null;
		// packInfo stays null only when the lookup threw NameNotFoundException, so the fallback
		// covers that case.
		if(packInfo==null){
			version="1.0.0";
		}else
			version=packInfo.versionName;
		textView.setText(String.format(getString(R.string.app_version), version));
	}
}
