/*
 * Shows one order with its consignee details and line items, and lets the user pay it by Alipay,
 * UnionPay or gold coins. The order either arrives as a serialized "order" extra or is fetched by
 * "orderId" on a background thread. That result goes to orderHandler, which fills the screen
 * through initOrder or finishes the activity on failure. Payment replies and user reloads come
 * back through mHandler, tagged by msg.what. A successful gold payment and the ACTION_PAY_SUCCESS
 * broadcast both call wxcsLogin to reload the stored UserInfo. The receiver registered in onCreate
 * is unregistered in onDestroy.
 */
package com.miritor.aijia.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.miritor.aijia.R;
import com.miritor.aijia.adapter.GoodsListAdapter;
import com.miritor.aijia.base.BaseActivity;
import com.miritor.wirelesscity.alipay.CustomerAliPay;
import com.miritor.wirelesscity.entity.Order;
import com.miritor.wirelesscity.entity.UserInfo;
import com.miritor.wirelesscity.manager.ActionManager;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener
{
	TextView stateView, tradeNoView, timeView, nameView, mobileView, addressView, orderPayView;
	TextView emailView;
	ListView listView;
	Button payBtn;
	/**
	 * Indexed directly by order.getPayState(), so pay states must lie in 0 to 5; states 2 and 3
	 * show empty text.
	 */
	private String[] payState =
	{ "未付款", "已付款", "", "", "已使用", "已发货" };
	private String orderId;
	private Order order;
	// 支付方式：1 支付宝，2 银联，3 商城币
	private int payMethod = 1;
	private CustomerAliPay aliPay;
	private final String TN_URL_01 = com.miritor.wirelesscity.setting.PackageSettingLib.TN_URL;
	/**
	 * Passed as the mode argument to UPPayAssistEx.startPayByJAR.
	 */
	private String mMode = "01";

	/**
	 * On a pay-success broadcast, the pay button is greyed out and made unclickable so it cannot
	 * be tapped again, and the user is then reloaded through wxcsLogin.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (ActionManager.ACTION_PAY_SUCCESS.equals(intent.getAction()))
			{
				payBtn.setBackgroundResource(R.drawable.btn_unclickable);
				payBtn.setClickable(false);
				wxcsLogin();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		setBackClickListener();
		setHeader(getString(R.string.header_order_info));
		initWidget();
		initConsignee();
		// An empty or missing orderId means the caller passed the whole Order as a serializable
		// extra; otherwise the order is loaded from the server and initOrder runs later from
		// orderHandler.
		orderId = getIntent().getStringExtra("orderId");
		if (TextUtils.isEmpty(orderId))
		{
			order = (Order) getIntent().getExtras().getSerializable("order");
			initOrder();
		}
		else
		{
			showDialog(this, "正在获取订单信息...");
			new Thread()
			{
				public void run()
				{
					WebService service = new WebService();
					WebListResult<Order> result = service.orderDetail(orderId);
					Message msg = new Message();
					msg.obj = result;
					orderHandler.sendMessage(msg);
				}
			}.start();
		}
		// Like initConsignee, this needs a non-null user in settings.
		aliPay = new CustomerAliPay(this, settings.getUserInfo().getGoodsMail(), CustomerAliPay.OrderTye.GROUPON);
		registerReceiver(receiver, new IntentFilter(ActionManager.ACTION_PAY_SUCCESS));
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initWidget()
	{
		stateView = (TextView) findViewById(R.id.state);
		tradeNoView = (TextView) findViewById(R.id.trade_no);
		timeView = (TextView) findViewById(R.id.trade_time);
		nameView = (TextView) findViewById(R.id.userName);
		mobileView = (TextView) findViewById(R.id.mobile);
		addressView = (TextView) findViewById(R.id.address);
		emailView = (TextView) findViewById(R.id.email);
		listView = (ListView) findViewById(R.id.goods_list);
		orderPayView = (TextView) findViewById(R.id.order_price);
		payBtn = (Button) findViewById(R.id.order_submit);
		payBtn.setOnClickListener(this);
		payBtn.setText("立即支付");
		RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup1);
		// Only these three radio ids change payMethod: gold sets 3, Alipay sets 1 and UnionPay
		// sets 2.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == R.id.order_pay_gold)
				{
					payMethod = 3;
				}
				else if (checkedId == R.id.order_pay_ali)
				{
					payMethod = 1;
				}
				else if (checkedId == R.id.order_pay_union)
				{
					payMethod = 2;
				}
			}
		});
	}

	/**
	 * A null order shows a toast and finishes the activity. Pay state 0 means unpaid: the pay
	 * section is shown, the comment area is hidden, and subject and body are set to the first
	 * commodity's name, or to the share string when there are no commodities. Any other pay state
	 * disables the pay button.
	 */
	void initOrder()
	{
		if (order == null)
		{
			showToast("订单未找到");
			finish();
		}
		else
		{
			if (order.getPayState() == 0)
			{
				findViewById(R.id.pay).setVisibility(View.VISIBLE);
				findViewById(R.id.order_comment).setVisibility(View.GONE);
				String subject = getResources().getString(R.string.commodity_share);
				if (order.getCommodities() != null && order.getCommodities().size() > 0)
					subject = order.getCommodities().get(0).getCommodityName();
				order.setSubject(subject);
				order.setBody(subject);
			}
			else
			{
				payBtn.setBackgroundResource(R.drawable.btn_unclickable);
				payBtn.setClickable(false);
			}
			// Order state 6 replaces the pay-state text with the cancelled label.
			if (order.getOrderState() == 6)
			{
				stateView.setText("已取消");
			}
			else
			{
				stateView.setText(payState[order.getPayState()]);
			}
			tradeNoView.setText(order.getOrderSen());
			if (TextUtils.isEmpty(order.getCreateDate()))
			{
				findViewById(R.id.trade_time_ll).setVisibility(View.GONE);
			}
			else
			{
				timeView.setText(order.getCreateDate());
			}
			orderPayView.setText("￥" + order.getPrice());
			// A price that parses to 0 means a coin-only order, so the total shows getScore() with
			// the coin label instead. A non-numeric price throws NumberFormatException here.
			if (Float.valueOf(order.getPrice()) == 0f)
			{
				orderPayView.setText(order.getScore() + "商城币");
			}
			GoodsListAdapter adapter = new GoodsListAdapter(this, order.getCommodities());
			listView.setAdapter(adapter);
			Utility.setListViewHeightBasedOnChildren(listView);
		}
	}

	/**
	 * Reads the consignee from the stored user and treats the literal string "null" like an empty
	 * value: an empty link mobile falls back to telPhone, and an empty mail hides the email view.
	 */
	void initConsignee()
	{
		UserInfo user = settings.getUserInfo();
		nameView.setText(user.getConsignee());
		mobileView.setText(user.getLinkMobile());
		emailView.setText(user.getGoodsMail());
		if (TextUtils.isEmpty(user.getLinkMobile()) || user.getLinkMobile().equals("null"))
			mobileView.setText(user.getTelPhone());
		if (TextUtils.isEmpty(user.getGoodsMail()) || user.getGoodsMail().equals("null"))
			emailView.setVisibility(View.GONE);
		addressView.setText(user.getGoodsAddress());
	}

	/**
	 * Fetches a fresh UserInfo for the current mobile off the main thread and tags the reply with
	 * what 1, so mHandler stores it in settings.
	 */
	void wxcsLogin()
	{
		new Thread()
		{
			public void run()
			{
				WebService service = new WebService();
				WebListResult<UserInfo> result = service.wxcsUserLogin(settings.getUserInfo().getMobile());
				Message msg = new Message();
				msg.obj = result;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Any failure (no payload, a non-OK code or a null order) shows a toast and finishes the
	 * activity. On success, the id used for the request is set on the returned order before the
	 * screen is filled.
	 */
	@SuppressLint("HandlerLeak")
	Handler orderHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			cancelDialog();
			if (msg.obj == null)
			{
				showToast("数据获取失败");
				OrderInfoActivity.this.finish();
			}
			else
			{
				WebListResult<Order> result = (WebListResult<Order>) msg.obj;
				if (result.getCode() != WebServiceBase.StateEnum.OK || result.getObject() == null)
				{
					showToast("订单查询失败");
					OrderInfoActivity.this.finish();
				}
				else
				{
					order = result.getObject();
					order.setOrderId(orderId);
					initOrder();
				}
			}
		}
	};

	/**
	 * A null payload always shows the network error alert. With what 1, the user is replaced only
	 * when the code is OK and the note is not "failed". Any other reply is read according to the
	 * current payMethod: for 2 the payload is a UnionPay transaction number String, and for 3 it
	 * is the goldPay WebListResult.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg)
		{
			cancelDialog();
			if (msg.obj != null)
			{
				if (msg.what == 1)
				{
					cancelDialog();
					WebListResult<UserInfo> result = (WebListResult<UserInfo>) msg.obj;
					if (result.getCode() == WebServiceBase.StateEnum.OK && !"failed".equals(result.getReturnNote()))
					{
						UserInfo user = result.getObject();
						settings.setUserInfo(user);
					}
				}
				else
				{
					if (payMethod == 2)
					{
						String tn = (String) msg.obj;
						// Starts the UnionPay plugin with the transaction number; its outcome is
						// read in onActivityResult from the pay_result extra.
						UPPayAssistEx.startPayByJAR(OrderInfoActivity.this, com.unionpay.uppay.PayActivity.class, null, null, tn, mMode);
					}
					else if (payMethod == 3)
					{
						WebListResult<String> result = (WebListResult<String>) msg.obj;
						if (result.getCode() == WebServiceBase.StateEnum.OK)
						{
							confirmAlert(OrderInfoActivity.this, "支付结果", result.getReturnNote());
							wxcsLogin();
						}
						else
							confirmAlert(OrderInfoActivity.this, "错误提示", "服务器访问失败，请检查网络链接");
					}
				}
			}
			else
				confirmAlert(OrderInfoActivity.this, "错误提示", "网络连接失败,请重试!");
		}
	};

	/**
	 * Null data returns silently. The pay_result values success, fail and cancel are matched
	 * without regard to case; any other value shows the alert with an empty message.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data == null)
		{
			return;
		}
		String msg = "";
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success"))
		{
			msg = "支付成功！";
		}
		else if (str.equalsIgnoreCase("fail"))
		{
			msg = "支付失败！";
		}
		else if (str.equalsIgnoreCase("cancel"))
		{
			msg = "用户取消了支付";
		}
		confirmAlert(this, "支付结果通知", msg);
	}

	@Override
	public void onClick(View v)
	{
		// The expired-goods check runs for every click, before the button id is examined.
		if (!checkOrder(order.getCommodities()))
		{
			confirmAlert(this, "无法支付", "订单中含有已过期商品");
			return;
		}
		switch (v.getId())
		{
		case R.id.order_submit:
			if (order.getOrderState() == 6)
			{
				confirmAlert(this, "无法支付", "该订单已取消，请重新购买");
				return;
			}
			if (payMethod == 1)
			{
				// A coin-only order is converted to a cash price of score / 10 before Alipay runs;
				// for example, score 250 becomes the price "25.0".
				if (Float.valueOf(order.getPrice()) == 0f)
					order.setPrice(order.getScore() / 10f + "");
				aliPay.pay(order);
			}
			else if (payMethod == 2)
			{
				showDialog(this, "正在提交数据，请稍候...");
				new Thread()
				{
					public void run()
					{
						String tn = null;
						try
						{
							String url = TN_URL_01;
							URL myURL = new URL(url);
							URLConnection ucon = myURL.openConnection();
							// Connect timeout is 120000 ms. The body is read one byte at a time
							// and turned into a string with the default charset. Any exception
							// leaves tn null, which mHandler reports as a network failure.
							ucon.setConnectTimeout(120000);
							InputStream is = ucon.getInputStream();
							int i = -1;
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							while ((i = is.read()) != -1)
							{
								baos.write(i);
							}

							tn = baos.toString();
							is.close();
							baos.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						// 发送交易请求
						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						msg.obj = tn;
						mHandler.sendMessage(msg);
					}
				}.start();

			}
			else if (payMethod == 3)
			{
				showDialog(this, "正在提交数据，请稍候...");
				new Thread()
				{
					public void run()
					{
						// 非纯积分购买时为10倍的价格数
						int score = (int) (Float.valueOf(order.getPrice()) * 10);
						// The cast truncates: a price of "12.34" gives 123.4 and then 123 coins. A
						// price of 0 yields 0, so the order's own score is charged instead.
						if (score == 0)
							score = order.getScore();
						WebService service = new WebService();
						WebListResult<String> result = service.goldPay(order.getOrderSen(), score);
						Message msg = new Message();
						msg.obj = result;
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				}.start();
			}
			break;
		default:
			break;
		}
	}
}
