/*
 * Robolectric tests for the personal-info screen and the web login page, built on AppTestBase
 * helpers such as open, login, nextStarted, waitFor and the shared server. myInfo first checks
 * that a visit without a stored user is sent to LoginActivity. It then checks that each row opens
 * its screen, that sharing reaches the server and that logout clears the stored user.
 * loginByPageAlert drives the login WebView's chrome client directly with JavaScript alerts whose
 * message is a mobile number, and checks which page addresses and numbers lead to a stored login.
 */
package com.miritor.aijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.miritor.aijia.commodity.CartActivity;
import com.miritor.aijia.commodity.ConsigneeEditActivity;
import com.miritor.aijia.login.MyInfoActivity;
import com.miritor.aijia.login.OrderListActivity;
import com.miritor.aijia.login.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyInfoLoginTest extends AppTestBase {

	@Test
	public void myInfo() {
		// With no user stored, opening MyInfoActivity at once starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), nextStarted(open(MyInfoActivity.class)).getComponent().getClassName());

		login("13800000001");
		MyInfoActivity me = open(MyInfoActivity.class);
		assertEquals("13800000001", ((TextView) me.findViewById(R.id.info_accText)).getText().toString());
		assertEquals("商城币:1000.0", ((TextView) me.findViewById(R.id.info_pointsText)).getText().toString());

		// ids and screens are parallel arrays: clicking ids[i] must start screens[i], so a new row
		// has to go in at the same index in both.
		int[] ids = { R.id.relBuy, R.id.relNotPay, R.id.relPurchased, R.id.relCart, R.id.relCollect, R.id.relDownload,
				R.id.relComment, R.id.relPay, R.id.relAddress };
		Class<?>[] screens = { OrderListActivity.class, OrderListActivity.class, OrderListActivity.class, CartActivity.class,
				CollectListActivity.class, DownloadListActivity.class, ReviewActivity.class, PayActivity.class,
				ConsigneeEditActivity.class };
		for (int i = 0; i < ids.length; i++) {
			me.findViewById(ids[i]).performClick();
			Intent started = nextStarted(me);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// The first three rows all open OrderListActivity and differ only by the orderType
			// extra; relNotPay (i == 1) must send 2 and relPurchased (i == 2) must send 1, while
			// relBuy's extra is not checked.
			if (i == 1 || i == 2) {
				assertEquals(i == 1 ? 2 : 1, started.getIntExtra("orderType", 0));
			}
		}

		me.findViewById(R.id.relShare).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.share_number)).setText("13900000009");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.showedToast("推荐成功"));
		// The server records the sharer's mobile and then the shared number, which is why the
		// record reads in that order.
		assertEquals("[13800000001,13900000009]", server.getRecords().toString());

		me.findViewById(R.id.info_logoutBtn).performClick();
		// Logout must clear the stored user before MainActivity is started.
		assertNull(app().settings.getUserInfo());
		assertEquals(MainActivity.class.getName(), nextStarted(me).getComponent().getClassName());
	}

	@Test
	public void loginByPageAlert() {
		LoginActivity login = open(LoginActivity.class);
		assertTrue(shadowOf((WebView) login.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("https://login.example/"));
		// A volume key is not treated as back: the screen keeps running and starts nothing.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(login.isFinishing());
		assertNull(nextStarted(login));
		login("13800000001");
		// An alert from a page outside the login host is ignored, so no dialog or toast follows.
		alert(login, "https://other.example/", "13800000001");
		assertNull(ShadowDialog.getLatestDialog());
		// A correct login address with a mobile other than the one passed to login() fails: toast
		// 登录失败, no stored user, screen stays open.
		alert(login, "https://login.example/User/APPLogin/1.html", "13900000009");
		waitFor(() -> ShadowToast.showedToast("登录失败"));
		assertNull(app().settings.getUserInfo());
		assertFalse(login.isFinishing());

		// The same address with the logged-in mobile stores that user, toasts 登录成功 and finishes
		// the screen.
		alert(login, "https://login.example/User/APPLogin/1.html", "13800000001");
		waitFor(() -> login.isFinishing());
		assertEquals("13800000001", app().settings.getUserInfo().getMobile());
		assertTrue(ShadowToast.showedToast("登录成功"));
	}

	/**
	 * Calls onJsAlert on the client the WebView holds; the JsResult callback does nothing, and the
	 * client must return true, which tells the WebView the alert was handled.
	 */
	private static void alert(LoginActivity login, String url, String message) {
		WebView webView = (WebView) login.findViewById(R.id.webView);
		JsResult result = new JsResult(r -> { });
		assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, url, message, result));
	}
}
