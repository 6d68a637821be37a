/*
 * Tests for the my-orders list. openList logs in, places an order for c3 that is paid on the
 * server and an unpaid one for c4, then opens the list. The tests switch between the all, unpaid
 * and paid filters, use the long-press menu, and send the pay-success broadcast. rows waits until
 * both the adapter and the laid-out rows reach a count, because every filter change reloads
 * asynchronously.
 */
package com.miritor.aijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.miritor.aijia.login.OrderInfoActivity;
import com.miritor.aijia.login.OrderListActivity;
import com.miritor.wirelesscity.entity.Order;
import com.miritor.wirelesscity.net.WebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders. */
public class OrderListTest extends AppTestBase {
	static final String USER = "13800000001";
	/**
	 * Filled by openList; each holds {orderId, orderSen} as returned by placeOrder.
	 */
	String[] unpaid, paid;

	OrderListActivity openList() throws Exception {
		login(USER);
		paid = PaymentTest.placeOrder(USER, "c3", 99f);
		// Pays the first order on the server before the screen opens, so it loads as 已付款.
		new WebService<String>().goldPay(paid[1], 990);
		unpaid = PaymentTest.placeOrder(USER, "c4", 59f);
		OrderListActivity page = open(OrderListActivity.class);
		waitFor(() -> shown(page, R.id.order_list));
		return page;
	}

	static ListView rows(OrderListActivity page, int count) {
		ListView list = (ListView) page.findViewById(R.id.order_list);
		// The adapter count changes before the ListView lays out rows, and getChildAt needs the
		// rows, so both counts must match.
		waitFor(() -> list.getAdapter().getCount() == count && list.getChildCount() == count);
		return list;
	}

	/** Long-presses a row and picks an entry of its context menu: 0 删除订单, 1 取消订单. */
	static void menu(OrderListActivity page, int row, int entry) {
		((ListView) page.findViewById(R.id.order_list)).getChildAt(row).performLongClick();
		// clickOnItem picks the menu entry; idling runs the handler and any dialog it opens.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Answers yes to the latest alert and lets the resulting request start.
	 */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void togglesFilterOpenAndReloadAfterPayment() throws Exception {
		OrderListActivity page = openList();
		// A row reads commodity name, order number, total and payment state.
		assertTrue(screenText(page).contains("电影票两张 | " + unpaid[1] + " | 59.0 | 未付款"));
		assertTrue(screenText(page).contains("双人套餐 | " + paid[1] + " | 99.0 | 已付款"));
		page.findViewById(R.id.order_notPay).performClick();
		assertEquals(unpaid[1], ((Order) rows(page, 1).getItemAtPosition(0)).getOrderSen());
		page.findViewById(R.id.order_paid).performClick();
		ListView list = rows(page, 1);
		assertEquals(paid[1], ((Order) list.getItemAtPosition(0)).getOrderSen());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent info = nextStarted(page);
		assertEquals(OrderInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(paid[1], ((Order) info.getSerializableExtra("order")).getOrderSen());
		page.findViewById(R.id.order_all).performClick();
		rows(page, 2);

		// After the order is marked paid on the server, the com.ypd.paySuccess broadcast must make
		// the open list reload and show the new state.
		new WebService<String>().updateOrderState("success", unpaid[0]);
		app().sendBroadcast(new Intent("com.ypd.paySuccess"));
		waitFor(() -> screenText(page).contains(unpaid[1] + " | 59.0 | 已付款"));
	}

	@Test
	public void menuCancelsOrDeletesUnpaidOnly() throws Exception {
		OrderListActivity page = openList();
		page.findViewById(R.id.order_paid).performClick();
		rows(page, 1);
		menu(page, 0, 0);
		// Deleting a paid order is refused with an alert and nothing is sent.
		assertEquals("该订单已支付", PaymentTest.alert());

		page.findViewById(R.id.order_all).performClick();
		rows(page, 2);
		// In the all view row 0 is the unpaid order; cancelling asks first and then shows 已取消 in
		// place.
		menu(page, 0, 1);
		assertEquals("是否取消订单", PaymentTest.alert());
		confirm();
		waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> screenText(page).contains(unpaid[1] + " | 59.0 | 已取消"));

		// Row 0 is the order just cancelled, which may now be deleted.
		menu(page, 0, 0);
		confirm();
		waitFor(() -> "订单已删除".equals(ShadowToast.getTextOfLatestToast()));
		rows(page, 1);
		// The server keeps only the paid order.
		assertEquals(1, new WebService<Order>().myOrders(USER, 0).getData().size());
		page.findViewById(R.id.order_notPay).performClick();
		// With no unpaid order left, the unpaid filter shows the no-data panel instead of rows.
		assertTrue(shown(page, R.id.download_no_data));
		rows(page, 0);
	}

	@Test
	public void stoppedServerShowsError() {
		login(USER);
		// The server is stopped before the screen opens, so the first load fails into the error
		// panel.
		server.stop();
		OrderListActivity page = open(OrderListActivity.class);
		waitFor(() -> shown(page, R.id.error));
	}
}
