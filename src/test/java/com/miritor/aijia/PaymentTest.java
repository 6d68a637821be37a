/*
 * Tests for paying an order on OrderInfoActivity with mall coins, Alipay or UnionPay, and for
 * recharging on PayActivity; the static helpers are also used by the order-list and lucky-number
 * tests. placeOrder submits orders straight through WebService, openOrder logs in, places one and
 * opens it, and unionPayAnswer runs the activity the screen starts for its result and hands that
 * result back. PayTask's result status is static and shared across tests, so the Alipay test
 * restores it in a finally block.
 */
package com.miritor.aijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.miritor.aijia.login.OrderInfoActivity;
import com.miritor.aijia.login.PayActivity;
import com.miritor.wirelesscity.entity.Order;
import com.miritor.wirelesscity.net.WebService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Order payment, recharge, order state after an Alipay payment. */
public class PaymentTest extends AppTestBase {

	/** Submits a one-item order as the order screens do; returns {orderId, orderSen}. */
	static String[] placeOrder(String mobile, String id, float price) throws Exception {
		// The price is concatenated as a float, so 99f is sent as 99.0; the return note is
		// "orderId,orderSen", split into the two-element array.
		String json = "{\"TotalFee\":" + price + ",\"Commodities\":[{\"ID\":\"" + id + "\",\"Count\":1}]}";
		return new WebService<String>().submitOrder(mobile, java.net.URLEncoder.encode(json, "utf-8")).getReturnNote().split(",");
	}

	/**
	 * Reads the order as the server holds it, independent of what the screen shows.
	 */
	static Order serverOrder(String orderId) {
		return new WebService<Order>().orderDetail(orderId).getObject();
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Waits until the latest alert (not the progress dialog) says msg. */
	static void alertShows(String msg) {
		// Before any alert exists getLatestAlertDialog returns null, so it is checked first to
		// keep alert() from failing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && msg.equals(alert()));
	}

	static OrderInfoActivity openOrder(String mobile, String commodity, float price) throws Exception {
		login(mobile);
		String[] order = placeOrder(mobile, commodity, price);
		Intent intent = new Intent(app(), OrderInfoActivity.class).putExtra("orderId", order[0]);
		OrderInfoActivity page = open(OrderInfoActivity.class, intent);
		// The pay panel appears only after the order has loaded from the server.
		waitFor(() -> shown(page, R.id.pay));
		return page;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Feeds the UnionPay stand-in's answer back to the screen that started it. */
	static void unionPayAnswer(Activity payer) {
		// The screen starts the payment activity for a result, with a tn extra of exactly 18
		// digits.
		waitFor(() -> shadowOf(payer).peekNextStartedActivityForResult() != null);
		Intent started = shadowOf(payer).getNextStartedActivityForResult().intent;
		assertEquals(com.unionpay.uppay.PayActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getStringExtra("tn").matches("\\d{18}"));
		// Building the activity with the same intent runs it through setup, which sets its result
		// code and result intent; receiveResult then delivers them to the payer's
		// onActivityResult.
		Activity plugin = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, started).setup().get();
		shadowOf(payer).receiveResult(started, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
	}

	@Test
	public void goldPayReducesBalance() throws Exception {
		OrderInfoActivity page = openOrder("13800000001", "c3", 99f);
		assertEquals("未付款", text(page, R.id.state));
		assertEquals("￥99.0", text(page, R.id.order_price));
		assertTrue(screenText(page).contains("双人套餐 | ￥99.00元 | x1"));
		page.findViewById(R.id.order_pay_gold).performClick();
		page.findViewById(R.id.order_submit).performClick();
		alertShows("支付成功");
		// Both the server and the stored user must end with a balance of 10 mall coins.
		assertEquals(10f, server.getUser("13800000001").get("gold").getAsFloat(), 0.01);
		waitFor(() -> app().settings.getUserInfo().getGold() == 10f);
	}

	@Test
	public void goldPayRefusedWhenShort() throws Exception {
		OrderInfoActivity page = openOrder("13800000002", "c4", 59f);
		page.findViewById(R.id.order_pay_gold).performClick();
		page.findViewById(R.id.order_submit).performClick();
		// The alert states the current balance, 0.0 here, and the order stays unpaid (payState 0).
		alertShows("商城币余额不足，当前余额0.0");
		assertEquals(0, serverOrder(page.getIntent().getStringExtra("orderId")).getPayState());
	}

	/** Alipay: the paid answer reaches the server through OrderManager.updateOrderState. */
	@Test
	public void alipayUnpaidThenPaid() throws Exception {
		OrderInfoActivity page = openOrder("13800000001", "c3", 99f);
		String orderId = page.getIntent().getStringExtra("orderId");
		// With no method picked, submit uses Alipay; under the default status the answer is
		// unpaid, giving the 支付未成功 toast.
		page.findViewById(R.id.order_submit).performClick();
		waitFor(() -> "支付未成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, serverOrder(orderId).getPayState());
		// Under this status PayTask answers paid; finally puts back the default so later tests see
		// an unpaid answer.
		PayTask.setResultStatus("9000");
		try {
			page.findViewById(R.id.order_submit).performClick();
			waitFor(() -> serverOrder(orderId).getPayState() == 1);
			// Once paid, the submit button must stop being clickable.
			waitFor(() -> !page.findViewById(R.id.order_submit).isClickable());
		} finally {
			PayTask.setResultStatus("6001");
		}
	}

	@Test
	public void alipayOfAPointsOrderPaysATenthOfThePoints() throws Exception {
		login("13800000001");
		// A points-only order: TotalFee 0 and TotalPoint 15.
		String json = "{\"TotalFee\":0,\"TotalPoint\":15,\"Commodities\":[{\"ID\":\"c3\",\"Count\":1}]}";
		String orderId = new WebService<String>().submitOrder("13800000001", java.net.URLEncoder.encode(json, "utf-8")).getReturnNote().split(",")[0];
		OrderInfoActivity page = open(OrderInfoActivity.class, new Intent(app(), OrderInfoActivity.class).putExtra("orderId", orderId));
		waitFor(() -> shown(page, R.id.pay));
		assertEquals("15商城币", text(page, R.id.order_price));
		page.findViewById(R.id.order_submit).performClick();
		// The private order field is read by reflection: for Alipay its price becomes a tenth of
		// the points, 15 giving 1.5.
		assertEquals("1.5", ((Order) ReflectionHelpers.getField(page, "order")).getPrice());
	}

	@Test
	public void unionPayCancelShown() throws Exception {
		OrderInfoActivity page = openOrder("13800000001", "c3", 99f);
		page.findViewById(R.id.order_pay_union).performClick();
		page.findViewById(R.id.order_submit).performClick();
		unionPayAnswer(page);
		// The plugin's answer is shown as a cancel alert.
		assertEquals("用户取消了支付", alert());
	}

	@Test
	public void rechargeAmountsAndMethods() {
		login("13800000001");
		PayActivity pay = open(PayActivity.class);
		assertEquals("13800000001", text(pay, R.id.txtPhone));
		// The default amount is ￥5.00, paySecond gives ￥10.00, and payOther shows the input panel
		// and returns to ￥5.00 until a number is typed.
		assertEquals("￥5.00", text(pay, R.id.txtMoney));
		pay.findViewById(R.id.paySecond).performClick();
		assertEquals("￥10.00", text(pay, R.id.txtMoney));
		assertFalse(shown(pay, R.id.linPay));
		pay.findViewById(R.id.payOther).performClick();
		assertTrue(shown(pay, R.id.linPay));
		assertEquals("￥5.00", text(pay, R.id.txtMoney));
		((EditText) pay.findViewById(R.id.payAmount)).setText("120");
		// A typed amount is divided by ten: 120 gives ￥12.00.
		assertEquals("￥12.00", text(pay, R.id.txtMoney));

		// Alipay is the default method here too; afterwards pay_union switches to UnionPay for the
		// second submit.
		pay.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> "支付未成功".equals(ShadowToast.getTextOfLatestToast()));
		pay.findViewById(R.id.pay_union).performClick();
		pay.findViewById(R.id.btnSubmit).performClick();
		unionPayAnswer(pay);
		assertEquals("用户取消了支付", alert());
	}
}
