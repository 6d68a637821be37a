/*
 * Drives the cart, order confirmation and consignee editing against the stub server. Each test
 * logs a user in and fills the server-side cart through WebService before the screen opens, so the
 * screen's first load sees those items. Assertions check both what the screen shows and what was
 * stored, such as the cart after a delete, the order after submission and the consignee after a
 * save.
 */
package com.miritor.aijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miritor.aijia.commodity.CartActivity;
import com.miritor.aijia.commodity.ConsigneeEditActivity;
import com.miritor.aijia.commodity.OrderActivity;
import com.miritor.aijia.login.OrderInfoActivity;
import com.miritor.wirelesscity.entity.Order;
import com.miritor.wirelesscity.net.WebService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cart, order confirmation, consignee edit. */
public class CartOrderTest extends AppTestBase {
	static final String USER = "13800000001";

	static CartActivity openCart(String... ids) {
		login(USER);
		for (String id : ids) {
			// Joining the same id twice adds it twice, which gives that row a count of 2.
			new WebService<String>().joinShopCart(USER, id);
		}
		CartActivity cart = open(CartActivity.class);
		waitFor(() -> !shown(cart, R.id.loadingPanel));
		return cart;
	}

	static ListView rows(CartActivity cart) {
		ListView list = (ListView) cart.findViewById(R.id.buy_list);
		// The ListView creates row views during layout; waiting until every adapter row has one
		// lets tests reach rows by index.
		waitFor(() -> list.getChildCount() == list.getAdapter().getCount());
		return list;
	}

	static void click(CartActivity cart, int row, int id) {
		rows(cart).getChildAt(row).findViewById(id).performClick();
		// A click can change the list, so the rows are awaited again before the next step.
		rows(cart);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void cartSelectCountDeleteAndPay() {
		CartActivity cart = openCart("c3", "c3", "c5", "c4");
		assertTrue(screenText(cart).contains("双人套餐 | ￥99.00元 | ￥198.00 | 2"));
		// Nothing is selected at first, so the total is zero; selecting the first row adds 2 ×
		// 99.00 = 198.00.
		assertEquals("合计：￥0.00", text(cart, R.id.car_total));
		click(cart, 0, R.id.select_item);
		assertEquals("合计：￥198.00", text(cart, R.id.car_total));
		assertEquals("商品金额：￥198.00", text(cart, R.id.car_price_goods));

		click(cart, 0, R.id.goods_count);
		// Changing the count on the first row is refused with a toast; the second row opens a
		// count dialog.
		assertEquals("虚拟商品只能单件购买", ShadowToast.getTextOfLatestToast());
		click(cart, 1, R.id.goods_count);
		Dialog count = ShadowDialog.getLatestDialog();
		count.findViewById(R.id.dialog_goods_increase).performClick();
		count.findViewById(R.id.dialog_goods_increase).performClick();
		count.findViewById(R.id.dialog_goods_reduce).performClick();
		// Two increases and one decrease leave the count at 2, so the row shows 2 × 500.00 =
		// 1000.00.
		assertEquals("2", ((EditText) count.findViewById(R.id.dialog_goods_count_edit)).getText().toString());
		count.findViewById(R.id.dialog_button_ok).performClick();
		rows(cart);
		assertTrue(screenText(cart).contains("13800138888 | ￥500.00元 | ￥1000.00 | 2"));
		click(cart, 1, R.id.goods_count);
		count = ShadowDialog.getLatestDialog();
		((EditText) count.findViewById(R.id.dialog_goods_count_edit)).setText("");
		count.findViewById(R.id.dialog_button_ok).performClick();
		rows(cart);
		assertTrue(screenText(cart).contains("13800138888 | ￥500.00元 | ￥1000.00 | 2"));

		cart.findViewById(R.id.select_total).performClick();
		rows(cart);
		// Selecting all adds the three rows: 198.00 + 1000.00 + 59.00 = 1257.00.
		assertEquals("合计：￥1257.00", text(cart, R.id.car_total));

		// delete the third row (电影票两张) after confirming
		click(cart, 0, R.id.select_item);
		click(cart, 1, R.id.select_item);
		// btnOk asks for confirmation; the dialog's positive button deletes the rows that are
		// still selected.
		cart.findViewById(R.id.btnOk).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已成功删除1件商品".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> shown(cart, R.id.buy_list));
		assertEquals(2, rows(cart).getAdapter().getCount());
		// The server's cart is checked as well, so the delete reached the server and not only the
		// list.
		assertEquals(2, new WebService<Object>().myShopCart(USER).getData().size());

		cart.findViewById(R.id.btnPay).performClick();
		assertEquals("请选择至少一种商品", ShadowToast.getTextOfLatestToast());
		click(cart, 1, R.id.select_item);
		cart.findViewById(R.id.btnPay).performClick();
		Intent order = nextStarted(cart);
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		// The order intent carries the selected total as a float and the selected items as a
		// serializable list.
		assertEquals(500f, order.getFloatExtra("totalPrice", 0), 0.001);
		assertEquals(1, ((java.util.List<?>) order.getSerializableExtra("commodity")).size());
	}

	@Test
	public void emptyCartAndStoppedServer() {
		CartActivity cart = openCart();
		// An empty cart shows the no-data panel, not the error panel; with the server stopped, a
		// newly opened cart shows the error panel.
		assertTrue(shown(cart, R.id.download_no_data));
		assertFalse(shown(cart, R.id.error));
		server.stop();
		CartActivity offline = open(CartActivity.class);
		waitFor(() -> shown(offline, R.id.error));
	}

	@Test
	public void closedCartStopsListening() {
		login(USER);
		Robolectric.buildActivity(CartActivity.class).setup().destroy();
		// After destroy, no receiver for the order-submitted action is left registered with the
		// application.
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent("com.ypd.orderSubmit")));
	}

	@Test
	public void orderSubmittedFromCartThenPayNow() {
		CartActivity cart = openCart("c3", "c3", "c4");
		cart.findViewById(R.id.select_total).performClick();
		rows(cart);
		cart.findViewById(R.id.btnPay).performClick();
		// The order screen is opened with the exact intent the cart started, so it receives the
		// cart's extras.
		OrderActivity page = open(OrderActivity.class, nextStarted(cart));
		String screen = screenText(page);
		assertTrue(screen, screen.contains("确认订单 | 张三 | 13800000001 | 北京市东城区王府井大街1号 |"));
		// The total 257.00 is 2 × 99.00 + 59.00.
		assertTrue(screen, screen.contains("双人套餐 | ￥99.00元 | x2 | 电影票两张 | ￥59.00元 | x1 | ￥257.00 | ￥0.00 | ￥257.0"));

		page.findViewById(R.id.order_consignee).performClick();
		assertEquals(ConsigneeEditActivity.class.getName(), nextStarted(page).getComponent().getClassName());

		page.findViewById(R.id.order_submit).performClick();
		PaymentTest.alertShows("是否立即支付");
		// Submission is checked on the server: one order holding both cart lines, and a cart left
		// empty.
		java.util.List<Order> orders = new WebService<Order>().myOrders(USER, 0).getData();
		assertEquals(1, orders.size());
		assertEquals(2, orders.get(0).getCommodities().size());
		assertEquals("购物车中没有任何物品!", new WebService<Object>().myShopCart(USER).getReturnNote());
		// The cart screen, still open, reloads after the submission and shows its no-data panel.
		waitFor(() -> shown(cart, R.id.download_no_data));

		// The negative button leads to OrderInfoActivity with the submitted order and finishes the
		// order screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pay = nextStarted(page);
		assertEquals(OrderInfoActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(orders.get(0).getOrderSen(), ((Order) pay.getSerializableExtra("order")).getOrderSen());
		assertTrue(page.isFinishing());
	}

	@Test
	public void orderNeedsConsignee() {
		// For this second user, submitting is refused with a toast that asks for consignee
		// details.
		login("13800000002");
		new WebService<String>().joinShopCart("13800000002", "c4");
		CartActivity cart = open(CartActivity.class);
		waitFor(() -> shown(cart, R.id.buy_list));
		click(cart, 0, R.id.select_item);
		cart.findViewById(R.id.btnPay).performClick();
		OrderActivity page = open(OrderActivity.class, nextStarted(cart));
		page.findViewById(R.id.order_submit).performClick();
		assertEquals("请完善收货人信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void consigneeChecksThenEncryptedSave() {
		login(USER);
		ConsigneeEditActivity edit = open(ConsigneeEditActivity.class);
		// The form opens filled in from the logged-in user.
		assertEquals("张三", text(edit, R.id.consignee_new_name));
		String[][] bad = { { "", "", "", "请输入联系人姓名" }, { "王五", "123", "", "手机号码输入有误" },
				{ "王五", "13900000000", "wang@", "邮箱地址输入有误" } };
		// Each bad row fails a different check, namely empty name, short mobile and malformed
		// email, and each is refused by toast.
		for (String[] b : bad) {
			fill(edit, b[0], "上海市南京路8号", b[1], "", b[2]);
			assertEquals(b[3], ShadowToast.getTextOfLatestToast());
		}
		fill(edit, "王五", "代开发票", "13900000000", "", "");
		// A sensitive word in the address is refused with an alert, not a toast.
		assertEquals("您输入的信息包含敏感词", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());

		fill(edit, "王五", "上海市南京路8号", "13900000000", "021-5555", "wang@example.com");
		// The save runs in the background, so the test waits for its toast, then checks the server
		// record under the user's mobile and the local user info, including the telephone.
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		com.google.gson.JsonObject user = server.getUser(USER);
		assertEquals("王五", user.get("consignee").getAsString());
		assertEquals("上海市南京路8号", user.get("goodsAddress").getAsString());
		assertEquals("13900000000", user.get("linkMobile").getAsString());
		assertEquals("wang@example.com", user.get("goodsMail").getAsString());
		assertEquals("王五", app().settings.getUserInfo().getConsignee());
		assertEquals("021-5555", app().settings.getUserInfo().getTelPhone());
	}

	/**
	 * Fills the five fields in the order name, address, mobile, telephone, email, then presses
	 * save.
	 */
	static void fill(ConsigneeEditActivity edit, String name, String address, String mobile, String tel, String mail) {
		((EditText) edit.findViewById(R.id.consignee_new_name)).setText(name);
		((EditText) edit.findViewById(R.id.consignee_new_address)).setText(address);
		((EditText) edit.findViewById(R.id.consignee_new_mobile)).setText(mobile);
		((EditText) edit.findViewById(R.id.consignee_new_telephone)).setText(tel);
		((EditText) edit.findViewById(R.id.personal_email)).setText(mail);
		edit.findViewById(R.id.btnOk).performClick();
	}
}
