/*
 * Shows the order confirmation screen: the items and total passed in the intent, the delivery
 * contact from local settings, and a submit button. loadData turns the Commodity list into
 * OrderCommodity entries and the prices into display strings. onResume reloads the contact so that
 * edits made in ConsigneeEditActivity appear on return. Submitting serializes an OrderSubmit to
 * JSON, posts it on a worker thread and hands the result to mHandler. On success the handler locks
 * the button, broadcasts ACTION_ORDER_SUBMIT and asks whether to pay now.
 */
package com.miritor.aijia.commodity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miritor.aijia.R;
import com.miritor.aijia.adapter.GoodsListAdapter;
import com.miritor.aijia.base.BaseActivity;
import com.miritor.aijia.login.OrderInfoActivity;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.entity.Order;
import com.miritor.wirelesscity.entity.OrderCommodity;
import com.miritor.wirelesscity.entity.OrderSubmit;
import com.miritor.wirelesscity.entity.UserInfo;
import com.miritor.wirelesscity.manager.ActionManager;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.Utility;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout consigneeView;
	TextView freightText, goodsPriceText, totalPriceText, priceText;
	Button submitBtn;
	TextView nameView, mobileView, addressView;
	ListView listView;

	/**
	 * Items received in the intent under "commodity". The same list is passed to the cart screen
	 * and to the Order built for payment.
	 */
	private List<Commodity> list;
	private float totalPrice;
	private String goodsPrice;
	private String freight = "0.00";
	// 收件人信息
	private String name, address, mobile;

	/**
	 * Built from list in loadData; stays null when list is null or empty.
	 */
	private List<OrderCommodity> commodities;
	private OrderSubmit orderSubmit;
	private String gsonStr;
	/**
	 * orderId and orderSen are both filled from the submit response and read by the listener in
	 * showAlert.
	 */
	private String orderId;
	private String orderSen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		setBackClickListener();
		setHeader(getString(R.string.header_order));

		initWidget();
	}

	private void initWidget() {
		consigneeView = (RelativeLayout) findViewById(R.id.order_consignee);
		goodsPriceText = (TextView) findViewById(R.id.order_goods_price);
		freightText = (TextView) findViewById(R.id.order_freight);
		totalPriceText = (TextView) findViewById(R.id.order_total_price);
		priceText = (TextView) findViewById(R.id.order_price);
		submitBtn = (Button) findViewById(R.id.order_submit);
		nameView = (TextView) findViewById(R.id.userName);
		mobileView = (TextView) findViewById(R.id.mobile);
		addressView = (TextView) findViewById(R.id.address);
		listView = (ListView) findViewById(R.id.goods_list);

		// loadData must run before the price texts are set, because it assigns totalPrice,
		// goodsPrice and freight.
		setListener();
		loadData();
		stringFormat(goodsPriceText, goodsPrice);
		stringFormat(freightText, freight);
		stringFormat(totalPriceText, String.valueOf(totalPrice));
		// Shows the raw float, so 12.5 appears as "￥12.5" while goodsPriceText shows "￥12.50".
		priceText.setText("￥" + totalPrice);
	}

	@Override
	protected void onResume() {
		// Reloaded on every resume rather than only in onCreate, so returning from the consignee
		// editor shows the saved contact.
		loadConsignee();
		super.onResume();
	}

	void loadConsignee() {
		UserInfo userInfo = settings.getUserInfo();// 首先加载本地数据
		name = userInfo.getConsignee();
		address = userInfo.getGoodsAddress();
		nameView.setText(userInfo.getConsignee());
		mobileView.setText("");
		// The contact number prefers a link mobile that passes isMobileNO, and otherwise uses a
		// landline whose text starts with a digit. If neither qualifies, the view stays blank.
		if (userInfo.getLinkMobile() != null
				&& isMobileNO(userInfo.getLinkMobile())) {
			mobileView.setText(userInfo.getLinkMobile());
			mobile = userInfo.getLinkMobile();
		} else if (userInfo.getTelPhone() != null
				&& userInfo.getTelPhone().matches("\\d.*")) {
			mobileView.setText(userInfo.getTelPhone());
			mobile = userInfo.getTelPhone();
		}
		addressView.setText(userInfo.getGoodsAddress());
	}

	@SuppressWarnings("unchecked")
	private void loadData() {
		// A missing "totalPrice" extra gives 0, which is shown as "0.00".
		totalPrice = getIntent().getFloatExtra("totalPrice", 0);
		goodsPrice = priceFormat(totalPrice);
		freight = priceFormat(0.00f);

		list = (List<Commodity>) getIntent().getExtras().getSerializable(
				"commodity");

		if (list != null && !list.isEmpty()) {
			commodities = new ArrayList<OrderCommodity>();
			for (Commodity comm : list) {
				OrderCommodity commodity = new OrderCommodity();
				commodity.setID(comm.getCommodityID());
				commodity.setCount(comm.getBuyCount());
				// Every item gets the same fixed point value.
				commodity.setPoint(156);
				String price = comm.getShowPrice();
				// Strips a trailing 元 so the price can be parsed; for example "25.00元" becomes
				// 25.0f. Any other non-numeric text makes Float.valueOf throw.
				if (price.endsWith("元")) {
					price = price.substring(0, price.length() - 1);
				}
				commodity.setPrice(Float.valueOf(price));
				commodities.add(commodity);
			}
		}

		// The adapter receives list itself, not commodities. The list view's height is then set
		// from its children.
		GoodsListAdapter adapter = new GoodsListAdapter(this, list);
		listView.setAdapter(adapter);
		Utility.setListViewHeightBasedOnChildren(listView);
	}

	/**
	 * 在价格前加上人民币符号并显示
	 */
	private void stringFormat(TextView view, String str) {
		view.setText("￥" + str);
	}

	/**
	 * 对商品价格进位小数处理
	 * 
	 * @param price
	 * @return
	 */
	private String priceFormat(float price) {
		// Always gives two decimals and at least one integer digit: 3f gives "3.00" and 0.5f gives
		// "0.50".
		DecimalFormat df = new DecimalFormat("##0.00");
		return df.format(price);
	}

	private void setListener() {
		consigneeView.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		findViewById(R.id.order_goods_modify).setOnClickListener(this);
	}

	private void startOtherActivity(Class<?> class1) {
		Intent intent = new Intent(OrderActivity.this, class1);
		startActivity(intent);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_submit:
			// Submission needs a name, an address and a contact number, all of which are set by
			// loadConsignee.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)
					|| TextUtils.isEmpty(mobile)) {
				Toast.makeText(this, "请完善收货人信息", Toast.LENGTH_SHORT).show();
			} else {
				submitOrder();
			}
			break;
		case R.id.order_consignee:
			startOtherActivity(ConsigneeEditActivity.class);
			break;
		case R.id.order_goods_modify:
			Intent intent = new Intent(this, CartActivity.class);
			Bundle bundle = new Bundle();
			// Passes the same list back to CartActivity so the items can be changed.
			bundle.putSerializable("commodity", (Serializable) list);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	void submitOrder() {
		showDialog(this);
		orderSubmit = new OrderSubmit();
		// Payment method, pay type and total points are fixed values; only the total fee and the
		// items come from this screen.
		orderSubmit.setPayMethod(2);
		orderSubmit.setPayType(0);
		orderSubmit.setTotalFee(totalPrice);
		orderSubmit.setTotalPoint(256);

		orderSubmit.setCommodities(commodities);

		Gson gson = new Gson();
		Type type = new TypeToken<OrderSubmit>() {
		}.getType();
		// The JSON is logged, then URL-encoded as UTF-8 and sent along with the user's account
		// mobile.
		gsonStr = gson.toJson(orderSubmit, type);
		Log.i("order", gsonStr);
		new Thread() {
			public void run() {
				WebListResult<String> result = null;
				try {
					result = new WebService<String>().submitOrder(settings
							.getUserInfo().getMobile(), URLEncoder.encode(
							gsonStr, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					// If encoding fails, result stays null, and the handler then shows the
					// connection error.
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			cancelDialog();
			// A null message object means the request never produced a result.
			if (msg.obj != null) {
				WebListResult<String> result = (WebListResult<String>) msg.obj;
				if (result.getCode() == WebServiceBase.StateEnum.OK) {
					// A return note containing a comma is the success form "orderId,orderSen"; for
					// example "A1,B2" gives orderId "A1" and orderSen "B2". Any other note is
					// shown to the user as the error text.
					if (result.getReturnNote().contains(",")) {
						// Making the button unclickable and greying it prevents the same order
						// from being submitted twice.
						submitBtn.setClickable(false);
						OrderActivity.this.sendBroadcast(new Intent(
								ActionManager.ACTION_ORDER_SUBMIT));
						submitBtn.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.btn_unclickable));
						String str[] = result.getReturnNote().split(",");
						orderId = str[0];
						orderSen = str[1];
						showAlert();
					} else {
						showToast(result.getReturnNote());
					}
				} else {
					showToast("服务器连接失败，请检查网络连接");
				}
			} else {
				showToast("服务器连接失败，请检查网络连接");
			}
		}
	};

	void showAlert() {
		AlertDialog dialog = new AlertDialog.Builder(OrderActivity.this)
				.create();
		dialog.setTitle("订单提交成功");
		dialog.setMessage("是否立即支付");

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed before either choice is handled.
				dialog.cancel();
				switch (which) {
				// The second button, "立即支付", arrives here and builds an Order for
				// OrderInfoActivity. With no break, it continues into the positive case, so both
				// buttons end by finishing this activity.
				case DialogInterface.BUTTON_NEGATIVE:
					Order order = new Order();
					order.setOrderSen(orderSen);
					order.setCommodities(list);
					order.setOrderId(orderId);
					order.setPrice(String.valueOf(totalPrice));
					Intent intent = new Intent(OrderActivity.this,
							OrderInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", order);
					intent.putExtras(bundle);
					startActivity(intent);
				case DialogInterface.BUTTON_POSITIVE:
					finish();
				}
			}
		};

		// setButton registers the positive button and setButton2 the negative one, and the
		// listener's switch depends on that mapping.
		dialog.setButton("再逛逛", listener);
		dialog.setButton2("立即支付", listener);
		dialog.show();
	}
}
