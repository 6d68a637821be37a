/*
 * Builds Alipay's order string from an Order and the buyer's mail, then runs PayTask on a new
 * thread. The answer is posted back through a Handler on the main looper. The toast and
 * sendBroadcast therefore run on the main thread, after the blocking pay call has returned.
 */
package com.miritor.wirelesscity.alipay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.miritor.wirelesscity.entity.Order;
import com.miritor.wirelesscity.manager.ActionManager;
import com.miritor.wirelesscity.manager.OrderManager;

/**
 * Pays an order through Alipay off the main thread. A paid answer (resultStatus 9000) is reported to
 * the server and broadcast as ACTION_PAY_SUCCESS; any other answer shows that the payment did not go
 * through.
 */
public class CustomerAliPay {

	public enum OrderTye { GROUPON }

	private final Context context;
	private final String mail;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public CustomerAliPay(Context context, String mail, OrderTye type) {
		this.context = context;
		this.mail = mail;
	}

	public void pay(final Order order) {
		// Each value is wrapped in double quotes and the pairs are joined by &, for example
		// out_trade_no="A1"&subject="...", ending with total_fee="9.90"&buyer_email="...".
		final String orderInfo = "out_trade_no=\"" + order.getOrderSen() + "\"&subject=\"" + order.getSubject()
				+ "\"&body=\"" + order.getBody() + "\"&total_fee=\"" + order.getPrice() + "\"&buyer_email=\"" + mail + "\"";
		new Thread() {
			public void run() {
				final String result = new PayTask().pay(orderInfo);
				handler.post(new Runnable() {
					public void run() {
						// Only a result string containing resultStatus={9000} counts as paid;
						// every other answer goes to the toast.
						if (result.contains("resultStatus={9000}")) {
							new OrderManager().updateOrderState(result, order.getOrderId());
							context.sendBroadcast(new Intent(ActionManager.ACTION_PAY_SUCCESS));
						} else {
							Toast.makeText(context, "支付未成功", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}
}
