/*
 * Tests for the lucky-number order screen NumberDetails and for several screens opened straight
 * from an intent: invoice, buy list, about and membership. The number tests fill in an ID card and
 * submit. They check the validation toast, the login requirement, the order and ID card stored on
 * the server, and the pay-now dialog that leads to the order info screen. The last test checks
 * that each of the other screens saves, forwards or sends what it should.
 */
package com.miritor.aijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.miritor.aijia.commodity.BuyListActivity;
import com.miritor.aijia.commodity.CartActivity;
import com.miritor.aijia.commodity.InvoiceActivity;
import com.miritor.aijia.login.OrderInfoActivity;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.entity.Order;
import com.miritor.wirelesscity.net.WebService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Lucky number order, screens nothing in the app opens. */
public class NumberAndOtherScreensTest extends AppTestBase {

	/**
	 * The commodity details load asynchronously, so callers get the page only after the content
	 * panel is shown.
	 */
	static NumberDetails openNumber() {
		Intent intent = new Intent(app(), NumberDetails.class).putExtra("commodityId", "c5");
		NumberDetails page = open(NumberDetails.class, intent);
		waitFor(() -> shown(page, R.id.content));
		return page;
	}

	/**
	 * Validation and the login check run on click, before any request reaches the server.
	 */
	static void submit(NumberDetails page, String idCard) {
		((EditText) page.findViewById(R.id.user_card)).setText(idCard);
		page.findViewById(R.id.order_submit).performClick();
	}

	@Test
	public void luckyNumberOrderThenPayNow() {
		login("13800000001");
		NumberDetails page = openNumber();
		assertTrue(screenText(page).contains("13800138888 | 月租38元，预存话费100元 | 张三 | 13800000001 | 北京市东城区王府井大街1号"));
		// Only the final check digit is wrong here, which gives the same message as IDCardUtils in
		// RulesTest.
		submit(page, "110105194912310021");
		assertEquals("身份证校验码错误，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());

		// The same number with X as check digit passes, and the dialog appears only after the
		// server has stored the order.
		submit(page, "11010519491231002X");
		PaymentTest.alertShows("是否立即支付");
		assertEquals("11010519491231002X", server.getUser("13800000001").get("idCard").getAsString());
		// The new order is listed first among the user's orders of type 2.
		List<Order> orders = new WebService<Order>().myOrders("13800000001", 2).getData();
		assertEquals("13800138888", orders.get(0).getCommodities().get(0).getCommodityName());
		// In this dialog the negative button is the one that goes on to payment: it opens
		// OrderInfoActivity and finishes the page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pay = nextStarted(page);
		assertEquals(OrderInfoActivity.class.getName(), pay.getComponent().getClassName());
		Order order = (Order) pay.getSerializableExtra("order");
		assertEquals(orders.get(0).getOrderSen(), order.getOrderSen());
		// The order handed to the payment screen keeps the server's order number and carries the
		// price 500.00.
		assertEquals("500.00", order.getPrice());
		assertTrue(page.isFinishing());
	}

	@Test
	public void luckyNumberNeedsLogin() {
		// Without login, submitting gives the 请登录 toast and starts LoginActivity instead of
		// ordering.
		NumberDetails page = openNumber();
		submit(page, "11010519491231002X");
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());
	}

	@Test
	public void invoiceBuyListMoreInfoAndMembership() {
		InvoiceActivity invoice = open(InvoiceActivity.class);
		// Saving works with every field left empty and closes the screen.
		invoice.findViewById(R.id.btnOk).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(invoice.isFinishing());

		List<Commodity> goods = new ArrayList<Commodity>();
		goods.add(new WebService<Commodity>().getCommodityInfo("c3").getObject());
		// The list goes in as a Serializable extra, which is why the ArrayList is cast.
		Intent intent = new Intent(app(), BuyListActivity.class).putExtra("commodity", (java.io.Serializable) goods);
		BuyListActivity buyList = open(BuyListActivity.class, intent);
		assertTrue(screenText(buyList).contains("商品清单 | 修改 | 双人套餐 | ￥99.00元 | x1"));
		// Confirming passes the same list on to CartActivity and finishes the buy list.
		buyList.findViewById(R.id.btnOk).performClick();
		Intent cart = nextStarted(buyList);
		assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals(goods.size(), ((List<?>) cart.getSerializableExtra("commodity")).size());
		assertTrue(buyList.isFinishing());

		assertTrue(screenText(open(MoreInfoActivity.class)).startsWith("关于我们 | " + app().getString(R.string.app_info)));

		OrderCZActivity member = open(OrderCZActivity.class);
		// Membership sends a prepared SMS through ACTION_SENDTO instead of calling the server.
		member.findViewById(R.id.order_cz).performClick();
		Intent sms = nextStarted(member);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10690000", sms.getDataString());
		assertEquals("KTHY", sms.getStringExtra("sms_body"));
	}
}
