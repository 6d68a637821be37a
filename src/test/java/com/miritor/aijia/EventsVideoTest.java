/*
 * Drives the events web page by calling the JavaScript interface object registered under "mobile"
 * directly, as page script would, and checks the intents, dialogs and reloads each call causes.
 * The controller is kept so the activity can be paused and resumed, which reloads the page with
 * the logged-in mobile appended. The video test fills the SDK singleton's resource list and clears
 * it both before and in finally, because that list outlives a single test.
 */
package com.miritor.aijia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.miritor.aijia.commodity.OrderActivity;
import com.miritor.aijia.login.OrderInfoActivity;
import com.miritor.aijia.video.ResourceListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Events page driven through its JavaScript interface, video resources. */
public class EventsVideoTest extends AppTestBase {

	@Test
	public void eventsPageCalls() {
		String href = com.miritor.wirelesscity.setting.PackageSettingLib.WEB_SERVICE_URL + "events";
		ActivityController<EventsActivity> controller = Robolectric.buildActivity(EventsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class).putExtra("name", "春季活动").putExtra("href", href)).setup();
		EventsActivity events = controller.get();
		WebView web = (WebView) events.findViewById(R.id.event_web);
		assertTrue(screenText(events).contains("春季活动"));
		// Before login, the userMobile parameter is empty.
		assertEquals(href + "?userMobile=", shadowOf(web).getLastLoadedUrl());
		EventsActivity.InJSLocalObj page = (EventsActivity.InJSLocalObj) shadowOf(web).getJavascriptInterface("mobile");

		page.login();
		assertEquals(LoginActivity.class.getName(), nextStarted(events).getComponent().getClassName());
		login("13800000001");
		// A pause and resume after login reloads the page with the mobile filled in.
		controller.pause().resume();
		assertEquals(href + "?userMobile=13800000001", shadowOf(web).getLastLoadedUrl());

		page.commodityDetails("c3");
		assertEquals("c3", nextStarted(events).getStringExtra("commodityId"));
		page.pay("7");
		Intent pay = nextStarted(events);
		assertEquals(OrderInfoActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("7", pay.getStringExtra("orderId"));

		page.confirmOrder("c3");
		// confirmOrder finishes asynchronously, so the started order screen is awaited before it
		// is consumed.
		waitFor(() -> shadowOf(events).peekNextStartedActivity() != null);
		Intent order = nextStarted(events);
		assertEquals(99f, order.getFloatExtra("totalPrice", 0), 0);
		assertTrue(screenText(open(OrderActivity.class, order)).contains(" | 双人套餐 | ￥99.00元 | x1 | "));
		page.confirmOrder("none");
		// The wait skips the progress dialog shown while the unknown id is looked up; the error
		// dialog replaces it.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("商品未找到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// dataLoading and dataLoaded show and then dismiss the same dialog.
		page.dataLoading("报名中");
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(loading.isShowing());
		page.dataLoaded();
		assertFalse(loading.isShowing());
		page.confirm("报名成功");
		assertEquals("温馨提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("报名成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client returns true for both URLs. A URL under href is loaded in the web view
		// itself, while the other host leaves the last loaded URL unchanged and starts an
		// ACTION_VIEW intent instead.
		assertTrue(client.shouldOverrideUrlLoading(web, href + "/rules"));
		assertEquals(href + "/rules", shadowOf(web).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/page"));
		assertEquals(href + "/rules", shadowOf(web).getLastLoadedUrl());
		Intent outside = nextStarted(events);
		assertEquals(Intent.ACTION_VIEW + " http://other.example/page", outside.getAction() + " " + outside.getDataString());
	}

	@Test
	public void videoResources() {
		VMSNetSDK.getInstance().getResources().clear();
		try {
			ResourceListActivity list = open(ResourceListActivity.class);
			assertEquals("返回 | 视频列表 | 暂无数据 | ", screenText(list));
			VMSNetSDK.getInstance().addResource("东门监控");
			VMSNetSDK.getInstance().addResource("停车场");
			// A new screen is opened so the two added resources are listed.
			list = open(ResourceListActivity.class);
			assertEquals("返回 | 视频列表 | 东门监控 | 停车场 | ", screenText(list));
		} finally {
			VMSNetSDK.getInstance().getResources().clear();
		}
	}
}
