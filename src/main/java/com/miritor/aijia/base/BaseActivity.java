/*
 * Base for the app's screens, whose helpers subclasses call on themselves. onCreate copies the
 * application's Settings into a field, so a subclass must call super.onCreate before reading
 * settings. The header helpers look views up by id, so they need a layout holding header_name and
 * headerbtnBack, set by setContentView. The progressDialog field tracks one dialog, shared by
 * showDialog and cancelDialog.
 */
package com.miritor.aijia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miritor.aijia.R;
import com.miritor.aijia.app.MyApplication;
import com.miritor.wirelesscity.entity.Commodity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base of the screens: the application's Settings, the shared header, toasts, progress and alert
 * dialogs, and a few input checks.
 */
public class BaseActivity extends Activity {
	protected MyApplication.Settings settings;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = ((MyApplication) getApplication()).settings;
	}

	/**
	 * 设置标题
	 */
	public void setHeader(String title) {
		((TextView) findViewById(R.id.header_name)).setText(title);
	}

	/**
	 * 返回按钮关闭当前页面
	 */
	public void setBackClickListener() {
		findViewById(R.id.headerbtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showDialog(Context context) {
		showDialog(context, "正在加载，请稍候...");
	}

	/**
	 * Shows a progress dialog with the message, replacing one still showing; cancelDialog closes it.
	 */
	public void showDialog(Context context, String msg) {
		cancelDialog();
		// The dialog is indeterminate and cancelable, so back can dismiss it; cancelDialog still
		// copes because it checks isShowing.
		progressDialog = ProgressDialog.show(context, null, msg, true, true);
	}

	public void cancelDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The field is cleared even when the dialog had already gone, so a later cancel does
		// nothing.
		progressDialog = null;
	}

	public void confirmAlert(Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	public void confirmAlert(Context context, String msg) {
		confirmAlert(context, "提示", msg);
	}

	/**
	 * 手机号码：1开头，第二位3-9，共11位数字
	 */
	public boolean isMobileNO(String mobiles) {
		// matches needs the whole string to fit, so spaces, a leading +86 or a twelfth digit all
		// fail; a null argument throws NullPointerException.
		return mobiles.matches("1[3-9]\\d{9}");
	}

	public boolean isEmail(String email) {
		// This is a whole-string match, and the part after the last dot must be at least two
		// letters, so a domain ending in .c fails.
		return email.matches("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");
	}

	/**
	 * False when any commodity's end date (yyyy-MM-dd HH:mm:ss) is already past; a commodity
	 * without an end date does not expire.
	 */
	public boolean checkOrder(List<Commodity> commodities) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		for (Commodity commodity : commodities) {
			String endDate = commodity.getEndDate();
			// Plain string comparison works because the fixed-width, zero-padded format sorts in
			// time order. This holds only while end dates use that same format. An empty list
			// returns true.
			if (!TextUtils.isEmpty(endDate) && now.compareTo(endDate) > 0) {
				return false;
			}
		}
		return true;
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network, which counts as not
		// connected.
		return info != null && info.isConnected();
	}
}
