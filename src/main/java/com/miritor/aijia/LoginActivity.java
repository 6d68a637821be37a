/*
 * Logs the user in through a web login page, then confirms the account with a web service. If user
 * info is already stored, it logs in at once with the saved mobile; otherwise a JavaScript alert
 * from LOGIN_SITE carries the account, and onJsAlert picks it up. wxcsLogin calls the service on a
 * background thread and posts the result to handler. On success handler saves the user and
 * finishes; on failure it clears the saved credentials and shows a toast. Cookies and cache are
 * cleared before loading and on page errors, so each visit starts without a prior session.
 */
package com.miritor.aijia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.miritor.aijia.base.BaseActivity;
import com.miritor.wirelesscity.entity.UserInfo;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.SharedPreferencesUtils;

public class LoginActivity extends BaseActivity {

	// The login page's site; only its alerts carry the account.
	private static final String LOGIN_SITE = "https://login.example/";
	WebView webView;
	private String account;
	/**
	 * When set by the "isReturn" extra, Back simply finishes instead of walking web history or
	 * returning to the main tabs.
	 */
	private boolean isReturn = false;
	ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setHeader(getResources().getString(R.string.app_name));

		isReturn = getIntent().getBooleanExtra("isReturn", false);
		UserInfo info = settings.getUserInfo();
		if (info != null) {
			account = info.getMobile();
			// This starts before the WebView is configured; the login page still loads below.
			wxcsLogin();
		}
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		WebSettings set = webView.getSettings();
		// No cache, and no saved password or form data, for the login page.
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setSavePassword(false);
		set.setSaveFormData(false);
		set.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// cancel dismisses the alert without showing it, and returning true tells the
				// WebView the alert was handled.
				result.cancel();
				// Alerts from any other site are swallowed without starting a login.
				if (url != null && url.startsWith(LOGIN_SITE)) {
					account = message;
					wxcsLogin();
				}
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this same WebView rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				clearCookie();
				Toast.makeText(LoginActivity.this,
						"Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
		});
		clearCookie();
		webView.loadUrl(LOGIN_SITE + "User/APPLogin/1.html");
	}

	void clearCookie() {
		// The sync manager must be created before getInstance can be used.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeAllCookie();
		webView.clearCache(true);
		webView.clearHistory();
	}

	public void showToast(int resId) {
		super.showToast(getString(resId));
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			cancelDialog();
			WebListResult<UserInfo> result = (WebListResult<UserInfo>) msg.obj;
			// Success needs both an OK code and a return note other than "failed".
			if (result.getCode() == WebServiceBase.StateEnum.OK
					&& !result.getReturnNote().equals("failed")) {
				UserInfo user = result.getObject();
				account = user.getMobile();
				settings.setUserInfo(user);
				showToast(R.string.login_success);
				finish();
			} else {
				// Clearing the saved mobile, password and user info means the next onCreate finds
				// no user info and does not log in automatically.
				SharedPreferencesUtils share = new SharedPreferencesUtils(
						LoginActivity.this);
				share.setStringValue("mobile", "");
				share.setStringValue("passWord", "");
				settings.setUserInfo(null);
				showToast(R.string.login_failed);
			}
		}
	};

	void wxcsLogin() {
		showDialog(this);
		new Thread() {
			@Override
			public void run() {
				WebListResult<UserInfo> result = new WebService<UserInfo>()
						.wxcsUserLogin(account);
				Message msg = new Message();
				msg.obj = result;
				// Posting through handler runs the result handling, dialog cancel included, on the
				// main thread.
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		webView.stopLoading();
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back is reported as handled unless the last branch leaves for MainActivity.
		boolean status = true;

		if (keyCode != KeyEvent.KEYCODE_BACK) {
			status = super.onKeyDown(keyCode, event);
		} else if (isReturn) {
			finish();
		} else {
			// Back walks web history first; at its start it returns to MainActivity on tab 0,
			// clearing the activities above it.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("index", 0);
				startActivity(intent);
				finish();
				status = false;
			}
		}
		return status;
	}
}
