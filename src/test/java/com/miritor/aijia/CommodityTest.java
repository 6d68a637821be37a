/*
 * Exercises the commodity detail screen for a coupon (c1), a group-buy item (c3) and an expired
 * item (c7), plus the coupon-use screen and the outlet map. openCommodity opens the detail page
 * for an id and waits until the loading panel is hidden. click presses a view and waits for one of
 * three outcomes: a showing non-progress dialog, a started activity or a toast. It returns the
 * latest dialog, which is only meaningful when a dialog was the outcome. started waits for the
 * next started activity, consumes it and returns its class name. The group-buy button behaves
 * differently before and after login, so the coupon test logs in midway and keeps using the same
 * page.
 */
package com.miritor.aijia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.miritor.aijia.commodity.CartActivity;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.net.WebService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Commodity page, coupon in use, map of an outlet. */
public class CommodityTest extends AppTestBase {

	static CommodityDetailActivity openCommodity(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailActivity.class).putExtra("commodityId", id);
		CommodityDetailActivity page = open(CommodityDetailActivity.class, intent);
		// Only the loading panel hiding is awaited, so the page may end with content or with the
		// error view, as the last test relies on.
		waitFor(() -> !shown(page, R.id.loadingPanel));
		return page;
	}

	static AlertDialog click(Activity page, int id) {
		page.findViewById(id).performClick();
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Progress dialogs shown while a request runs do not count as an outcome; since &&
			// binds tighter than ||, the instanceof check applies only to the dialog branch.
			return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)
					|| shadowOf(page).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null;
		});
		// Returned even when the wait ended on an activity or toast, so callers use it only where
		// they expect a dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String started(Activity page) {
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		return nextStarted(page).getComponent().getClassName();
	}

	@Test
	public void couponDownloadCollectAndUse() throws Exception {
		CommodityDetailActivity page = openCommodity("c1");
		assertEquals("返回 | 商品详情 | 分享 | 购物车 | 全场8.5折 | 有效期至：2030-12-31 23:59:59 | 已领： | 12 | 味道餐厅王府井店 | "
				+ "电话:010-88880001 | 地址:东城区王府井大街1号 | 公交:1路;52路 | 收藏 | 展示使用 | ", screenText(page));
		String details = shadowOf((WebView) page.findViewById(R.id.event_web)).getLastLoadedUrl();
		// The web view's last URL is converted to a file path and read as UTF-8, so the detail
		// HTML must have been loaded from a local file URI; Paths.get throws for any other scheme.
		assertTrue(new String(Files.readAllBytes(Paths.get(URI.create(details))), "UTF-8").contains("凭券全场菜品8.5折"));
		AlertDialog login = click(page, R.id.commodity_groupBuyBtn);
		assertEquals("您还未登录，是否立即登录", shadowOf(login).getMessage());
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The login prompt's positive button opens LoginActivity, while the detail page stays open
		// and is reused after logging in.
		assertEquals(LoginActivity.class.getName(), started(page));

		String mobile = login("13800000001").getMobile();
		// Logged in, the same button downloads the coupon and starts the use screen with a numeric
		// code extra equal to the service's stored verification code.
		click(page, R.id.commodity_groupBuyBtn);
		Intent use = nextStarted(page);
		String code = use.getStringExtra("code");
		assertTrue(code, code.matches("\\d+"));
		List<Commodity> coupons = new WebService<Commodity>().getCouponBymobile(mobile).getData();
		assertEquals(code, coupons.get(0).getVationCode());
		assertEquals("c1", coupons.get(0).getCommodityID());

		click(page, R.id.commodity_collectBtn);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("c1", new WebService<Commodity>().getCollectionList(mobile).getData().get(0).getCommodityID());
		page.findViewById(R.id.btnShare).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStarted(page).getAction());
		page.findViewById(R.id.btnOk).performClick();
		assertEquals(CartActivity.class.getName(), started(page));

		// The captured use intent opens CommodityDown directly, so it shows the same code.
		Activity down = open(CommodityDown.class, use);
		assertTrue(screenText(down).startsWith("返回 | 优惠券下载 | 全场8.5折 | 每桌限用一张，不与其他优惠同享 | " + code + " | "));
		assertTrue(screenText(down).endsWith(" | 味道餐厅王府井店 | 电话:010-88880001 | 地址:东城区王府井大街1号 | 公交:1路;52路 | "));
		down.findViewById(R.id.complain).performClick();
		assertEquals("tel:4000000000", nextStarted(down).getDataString());
	}

	@Test
	public void groupBuyToCartAndOutletMap() throws Exception {
		String mobile = login("13800000001").getMobile();
		// Two c3 orders are placed, and only the first is paid, with 99 taken from element 1 of
		// placeOrder's result. The page then shows 已购 as 1, so the unpaid order is not counted.
		new WebService<String>().goldPay(PaymentTest.placeOrder(mobile, "c3", 99f)[1], 99);
		PaymentTest.placeOrder(mobile, "c3", 99f);
		CommodityDetailActivity page = openCommodity("c3");
		assertTrue(screenText(page).startsWith("返回 | 商品详情 | 分享 | 购物车 | 双人套餐 | ￥99.00元 | ￥168.00 | "
				+ "有效期至：2030-12-31 23:59:59 | 已购： | 1 | 库存： | 50 | 味道餐厅王府井店 | "));
		// For a group-buy item, the same button adds to the cart and reports through a dialog
		// rather than starting an activity.
		AlertDialog added = click(page, R.id.commodity_groupBuyBtn);
		assertEquals("商品已成功加入购物车", shadowOf(added).getMessage());
		assertEquals("c3", new WebService<Commodity>().myShopCart(mobile).getData().get(0).getCommodityID());
		added.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(CartActivity.class.getName(), started(page));

		ListView outlets = (ListView) page.findViewById(R.id.commodity_business);
		outlets.getChildAt(0).findViewById(R.id.business_phone).performClick();
		assertEquals("tel:01088880001", nextStarted(page).getDataString());
		// Robolectric now checks that started activities are declared in the manifest, which
		// covers the MapActivity launch from the address tap.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		outlets.getChildAt(0).findViewById(R.id.business_address).performClick();
		Activity map = open(MapActivity.class, nextStarted(page));
		assertEquals("味道餐厅王府井店 | ", screenText(map));
	}

	@Test
	public void expiredAndUnreachableCommodities() {
		String mobile = login("13800000001").getMobile();
		CommodityDetailActivity page = openCommodity("c7");
		// The expired commodity is refused with a dialog, and nothing reaches the cart.
		assertEquals("商品未找到或已过期", shadowOf(click(page, R.id.commodity_groupBuyBtn)).getMessage());
		assertTrue(new WebService<Commodity>().myShopCart(mobile).getData().isEmpty());

		// With the stub server stopped, a new detail page ends in the error view; openCommodity
		// still returns because it waits only for the loading panel to hide.
		server.stop();
		assertTrue(shown(openCommodity("c1"), R.id.error));
	}
}
