/*
 * Hosts an events web page in a WebView and bridges it to native screens. Before loading, cookies,
 * cache and history are cleared, and the href from the intent is loaded with the user's mobile
 * added as a query parameter. Links on the same host stay in the WebView, while other links go to
 * an external viewer. Page script reaches InJSLocalObj under the name "mobile" to log in, open a
 * commodity, pay, show or hide a progress dialog, or fetch a commodity to order; that fetch's
 * result reaches mHandler, which opens the order screen. isLogin records that a login or payment
 * screen was opened, so onResume reloads the page with the current mobile.
 */
package com.miritor.aijia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.miritor.aijia.base.BaseActivity;
import com.miritor.aijia.commodity.OrderActivity;
import com.miritor.aijia.login.OrderInfoActivity;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventsActivity extends BaseActivity {

	WebView webView;

	ProgressBar progressBar;

	/**
	 * Holds the WebView's upload callback between an openFileChooser call and onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMessage;

	private boolean isLogin = false;

	/**
	 * Stays true while network images are blocked, and onProgressChanged clears it once loading
	 * reaches 100.
	 */
	private boolean blockLoadingNetworkImage = false;

	private final static int FILECHOOSER_RESULTCODE = 1;

	private String eventsName = "";
	private String eventsHref = "";
	private String userMobile = "";

	/**
	 * Tags commodity lookup messages through msg.what, so mHandler can tell them apart.
	 */
	private final static int INDEX_KILL   = 0x2;
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events);

		Intent intent = getIntent();
		eventsName = intent.getStringExtra("name");
		eventsHref = intent.getStringExtra("href");

		setHeader(eventsName);
		setBackClickListener();
		
		webView = (WebView) findViewById(R.id.event_web);

		progressBar = (ProgressBar) findViewById(R.id.progress);

		// 支持javascript
		WebSettings set = webView.getSettings();
		// With no cache, every load goes back to the network.
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setJavaScriptEnabled(true);
		set.setAppCacheEnabled(true);
		set.setLoadWithOverviewMode(true);
		set.setUseWideViewPort(true);
		set.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images start blocked so the page text loads first. They are unblocked once
		// progress reaches 100.
		set.setBlockNetworkImage(true);
		set.setSupportZoom(false);
		blockLoadingNetworkImage=true;

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {

				// An alert reading "notmobile" is treated as a login request. Any other alert text
				// is shown in a native dialog.
				if ("notmobile".equals(message)) {
					isLogin = true;
					Intent intent = new Intent(EventsActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					confirmAlert(EventsActivity.this, message);
				}
				// Cancelling the result and returning true suppresses the WebView's own alert and
				// lets the page's script continue.
				result.cancel();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				if (newProgress >= 100 && blockLoadingNetworkImage) {
					webView.getSettings().setBlockNetworkImage(false);
					blockLoadingNetworkImage = false;
				}
				super.onProgressChanged(view, newProgress);
			}

			// All three overloads store the callback and open a chooser under the same request
			// code. The two-argument form accepts any type; the others accept only images.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				EventsActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				EventsActivity.this.startActivityForResult(
						Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				EventsActivity.this.startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}

		});

		webView.setWebViewClient(new WebViewClient() {

			// TextUtils.equals compares hosts, including null ones, so only links with the same
			// host as eventsHref load in place.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the events site gets the page's bridge; other links open in the browser.
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(eventsHref).getHost()))
					view.loadUrl(url);
				else
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				// Returning true means this client handles every navigation itself, whichever
				// branch was taken.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A load error also clears cookies, cache and history, besides showing the
				// description.
				clearCookie();
				showToast(description);
			};

		});
		
		// Page script calls these methods through a global object named "mobile".
		webView.addJavascriptInterface(new InJSLocalObj(), "mobile");
		loadEvents();
		
	}

	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
	    if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage !=null) {  
	        // Delivers null when the chooser was cancelled or returned no intent.
	        Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();  
	        mUploadMessage.onReceiveValue(result);  
	        // The callback is cleared after one delivery, so a later result is not sent to it
	        // again.
	        mUploadMessage = null;  
	    }  
	} 
	
	void clearCookie() {
		// createInstance must be called before getInstance can be used.
		CookieSyncManager.createInstance(this);  
	    CookieSyncManager.getInstance().startSync();  
	    CookieManager.getInstance().removeAllCookie();  
	    webView.clearCache(true);
	    webView.clearHistory();
	}
	
	void loadEvents() {
		// Without user info, userMobile keeps its earlier value, which is empty on the first load.
		if(settings.getUserInfo() != null)
			userMobile = settings.getUserInfo().getMobile();
		
		clearCookie();  
		
		// An href that already has a query gets "&userMobile=" plus the mobile; otherwise
		// "?userMobile=" starts the query.
		webView.loadUrl(eventsHref + (eventsHref.contains("?") ? "&" : "?") + "userMobile=" + userMobile);
	}
	
	@Override
	protected void onResume() {
		// The flag is reset before reloading, so one return from login or payment triggers exactly
		// one reload.
		if(isLogin){
			isLogin = false;
			loadEvents();
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Loading is stopped before the WebView is destroyed and before the activity's own
		// teardown.
		webView.stopLoading();
		webView.destroy();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Back first steps through the WebView's history and only finishes the activity when there
	    // is nothing to go back to.
	    if ( keyCode ==  KeyEvent.KEYCODE_BACK ) {
		      if(webView != null && webView.canGoBack()){
		          webView.goBack();
		      }else{
		          finish();
		      }
		    }
	    return false;
	}
	
/**
 * 和js交互的接口
 */
	final class InJSLocalObj {
		@JavascriptInterface
		public void login() {
			isLogin = true;
			Intent intent = new Intent(EventsActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void commodityDetails(String commodityId) {	
			Intent intent = new Intent(EventsActivity.this,
					CommodityDetailActivity.class);
			
			intent.putExtra("commodityId", commodityId);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void confirmOrder(final String commodityId) {	
			// The dialog opened here is cancelled by mHandler once the lookup result is posted.
			showDialog(EventsActivity.this, "正在获取数据...");
			
			new Thread(){

				@Override
				public void run() {
					WebService service = new WebService();
					WebListResult<Commodity> result = service
							.getCommodityInfo(commodityId);

					Message msg = new Message();
					// Marks the message so mHandler treats it as a commodity lookup.
					msg.what = INDEX_KILL;
					msg.obj = result;
					mHandler.sendMessage(msg);
					super.run();
				}
				
			}.start();
			
		}
		
		@JavascriptInterface
		public void pay(String orderId) {
			// Sets isLogin so the page reloads when the user returns from the order screen.
			isLogin = true;
			Intent intent = new Intent(EventsActivity.this,
					OrderInfoActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
		}

		@JavascriptInterface
		public void dataLoading(String msg) {
			showDialog(EventsActivity.this, msg);
		}
		
		@JavascriptInterface
		public void dataLoaded() {
			cancelDialog();
		}
		
		@JavascriptInterface
		public void confirm(String msg) {
			confirmAlert(EventsActivity.this, "温馨提示", msg);
		}
	}
	

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			cancelDialog();
			if (msg.obj == null) {
				showToast("数据获取失败");
			} else {
				// Only messages tagged INDEX_KILL are handled; any other non-null message is
				// ignored after the dialog closes.
				if (msg.what == INDEX_KILL) {
					@SuppressWarnings("unchecked")
					WebListResult<Commodity> returnResult = (WebListResult<Commodity>) msg.obj;
					if (returnResult.getCode() == WebServiceBase.StateEnum.OK) {

						if (returnResult.getObject() == null) {
							confirmAlert(EventsActivity.this, "商品未找到");
						} else {

							Commodity commodityMomodel = returnResult
									.getObject();
							// The single commodity is wrapped in a list, which is what is sent
							// under the "commodity" key.
							List<Commodity> commodityList = new ArrayList<Commodity>();
							commodityList.add(commodityMomodel);

							Intent intent = new Intent(EventsActivity.this,
									OrderActivity.class);

							Bundle bundle = new Bundle();
							bundle.putSerializable(
									"commodity",
									(Serializable) commodityList);
							intent.putExtras(bundle);
							
							// The "元" suffix is removed before parsing, so "12.5元" becomes 12.5f
							// for the "totalPrice" extra.
							float price = Float.valueOf(commodityMomodel
									.getShowPrice().replace("元", ""));

							intent.putExtra("totalPrice", price);

							startActivity(intent);

						}
					} else {
						showToast("数据获取失败");
					}
				}
			}
		};
	};
	
}
