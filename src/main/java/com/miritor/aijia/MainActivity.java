/*
 * Hosts the app's five tabs in a TabHost, each tab running its own activity. addSpec inflates an
 * indicator from tabhost_node and attaches an Intent for that tab's activity. The "index" extra
 * picks the opening tab. changeTextColor recolors every indicator label at start and on each tab
 * change. Leaving with Back needs two presses within 2 seconds.
 */
package com.miritor.aijia;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.miritor.aijia.app.MyApplication;
import com.miritor.aijia.login.MyInfoActivity;

public class MainActivity extends TabActivity {
	TabHost tabHost;
	/**
	 * Color resource IDs, loaded as ColorStateList in OnTabChange.
	 */
	private int textSelectedColor = R.color.tab_selected;
	private int textUnSelectedColor = R.color.tab_unselected;
	private int index;
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// LoginActivity passes 0 here to come back to the home tab.
		index = getIntent().getIntExtra("index", 0);
		tabHost = getTabHost();
		addSpec("home", "首页", R.drawable.tab_home_selector, HomeActivity.class);
		addSpec("category", "商家", R.drawable.tab_category_selector,
				CategoryActivity.class);
		addSpec("nearby", "附近", R.drawable.tab_nearby_selector,
				NearbyActivity.class);
		addSpec("group", "我", R.drawable.tab_mine_selector, MyInfoActivity.class);
		addSpec("more", "更多", R.drawable.tab_more_selector, MoreActivity.class);
		tabHost.setCurrentTab(index);
		changeTextColor();
		tabHost.setOnTabChangedListener(new OnTabChangeListener());
	}

	void changeTextColor() {
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			// The current tab is found by comparing indicator views by identity.
			if (view == tabHost.getCurrentTabView()) {
				OnTabChange(view, true);
			} else {
				OnTabChange(view, false);
			}
		}
	}

	void OnTabChange(View view, boolean isChecked) {
		ColorStateList cols;
		if (isChecked) {
			cols = getResources().getColorStateList(textSelectedColor);
		} else {
			cols = getResources().getColorStateList(textUnSelectedColor);
		}
		TextView text = (TextView) view.findViewById(R.id.txtName);
		text.setTextColor(cols);
	}

	class OnTabChangeListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			changeTextColor();
		}
	}

	/**
	 * The order of the addSpec calls fixes the tab indexes, from home at 0 to more at 4, which
	 * "index" refers to.
	 */
	private void addSpec(String tabName, String showName, int imgId,
			Class<?> cls) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tabhost_node, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.tab_iv);
		TextView tv = (TextView) layout.findViewById(R.id.txtName);
		iv.setBackgroundResource(imgId);
		tv.setText(showName);
		TabHost.TabSpec spec = tabHost.newTabSpec(tabName);
		spec.setIndicator(layout);
		Intent intent = new Intent();
		intent.setClass(this, cls);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A first press at time t shows app_close and records t. A second press before t+2000
			// clears the settings init flag and finishes; a later press starts the countdown
			// again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(this, R.string.app_close, Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				MyApplication.Settings settings = ((MyApplication) this.getApplication()).settings;
				settings.setInit(false);
				this.finish();
			}
		}
		// Every key, Back or not, returns false without calling super.
		return false;
	}
}
