/*
 * Shows one commodity and orders it. The commodity id arrives in the intent; NumberDetailsTask
 * loads it and stores it in commodity, and every onResume refills name, phone and address from the
 * saved user info. Submitting validates the form, then a background thread updates the user info
 * and posts what=1 to mHandler, which builds a one-item order and calls submitOrder; that thread
 * posts what=2, whose reply is split into order id and sequence before the pay prompt. The handler
 * reads commodity, so ordering depends on the load having succeeded.
 */
package com.miritor.aijia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miritor.aijia.base.BaseActivity;
import com.miritor.aijia.login.OrderInfoActivity;
import com.miritor.wirelesscity.entity.Commodity;
import com.miritor.wirelesscity.entity.Order;
import com.miritor.wirelesscity.entity.OrderCommodity;
import com.miritor.wirelesscity.entity.OrderSubmit;
import com.miritor.wirelesscity.entity.UserInfo;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.IDCardUtils;
import com.miritor.wirelesscity.util.LogUtils;
import com.miritor.wirelesscity.util.UiUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NumberDetails extends BaseActivity implements View.OnClickListener {
	TextView nameText, guizeText;
	EditText nameEdit,cardEdit, phoneEdit,addressEdit;
	private String commodityId,orderSen,totalPrice,orderId;
	private Commodity commodity;
	private String name,address,IDCard,phone;
	private OrderSubmit orderSubmit;
	private List<OrderCommodity> commodities;
	 private String gsonStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_number_details);
		setBackClickListener();
		commodityId = getIntent().getStringExtra("commodityId");
		init();
		loadData();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning from login refills the fields and overwrites any
		// edits to them.
		setLocalData();
		super.onResume();
	}

	private void init() {
		nameText = (TextView) findViewById(R.id.commodity_name);
		guizeText = (TextView) findViewById(R.id.commodity_guize);
		nameEdit = (EditText) findViewById(R.id.user_name);
		cardEdit = (EditText) findViewById(R.id.user_card);
		phoneEdit = (EditText) findViewById(R.id.user_phone);
		addressEdit = (EditText) findViewById(R.id.user_address);

		findViewById(R.id.order_submit).setOnClickListener(this);

		TextView txtError = (TextView) findViewById(R.id.btnError);
		txtError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtils.resetLoadingDone(NumberDetails.this);
				loadData();
			}
		});

	}

	private void setLocalData() {
		UserInfo userInfo = settings.getUserInfo();
		if (userInfo != null) {
			nameEdit.setText(contactWay(userInfo.getConsignee()));
			phoneEdit.setText(userInfo.getMobile());
			addressEdit.setText(contactWay(userInfo.getGoodsAddress()));
		}
	}

	private String contactWay(String text) {
		// Maps null, empty and the literal text "null" to an empty string, e.g. a stored consignee
		// of "null" shows an empty field.
		return TextUtils.isEmpty(text) || text.equals("null") ? "" : text;
	}

	@Override
	public void onClick(View v) {

		name = nameEdit.getText().toString();
		IDCard = cardEdit.getText().toString();
		phone = phoneEdit.getText().toString();
		address = addressEdit.getText().toString();
		// Validation runs on every click, but its message is shown only when the phone check
		// passes.
		String validateResult  = IDCardUtils.IDCardValidate(IDCard);
		// An empty phone is treated as not logged in, and the user is sent to login instead of
		// submitting.
		if (TextUtils.isEmpty(phone)) {
			showToast("请登录");
			Intent intent = new Intent(NumberDetails.this, LoginActivity.class);
			startActivity(intent);
		}else if(!"YES".equalsIgnoreCase(validateResult)){
			showToast(validateResult);
		} 
		else if (TextUtils.isEmpty(name) || TextUtils.isEmpty(address)) {
			showToast("请完善个人信息");
		} else {			
			showDialog(this);
			new Thread(){
				public void run() {	
					
					WebService<String> service = new WebService<String>();
					// The network call runs on a plain thread; the result is passed back through
					// mHandler with what=1.
					WebListResult<String> result = service.modifyUserInfo(phone, name, IDCard,address);
			
						Message msg = new Message();
						msg.obj = result;
						msg.what = 1;
						mHandler.sendMessage(msg);				
				}}.start();
		}
	}
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The same handler serves both steps: what=1 after the user info update and what=2
			// after the order submission.
			WebListResult<String> result = (WebListResult<String>) msg.obj;
			// A failed request ends either step here, before what is checked.
			if (result.getCode() != WebServiceBase.StateEnum.OK) {
				cancelDialog();
				showToast("访问服务器失败");
				return;
			}
			if (msg.what == 1) {
				if ("success".equalsIgnoreCase(result.getReturnNote())) {				
					commodities= new ArrayList<OrderCommodity>();
					OrderCommodity oCommodity = new OrderCommodity();
					oCommodity.setID(commodity.getCommodityID());
					oCommodity.setCount(1);					
					String price = commodity.getShowPrice();
					// Drops a trailing "元" so the price parses, e.g. "25元" becomes "25" and then
					// 25.0f.
					if(price.endsWith("元")){
						price = price.substring(0,price.length()-1);
					}
					oCommodity.setPrice(Float.valueOf(price));
					// The price string is kept for submitOrder's total fee and for the Order
					// passed on when paying.
					totalPrice = price;
					commodities.add(oCommodity);
					
					submitOrder();
				} else {				
					cancelDialog();
					showToast("用户信息提交失败");
				}
				
			}
			else if(msg.what == 2){
				cancelDialog();
				// A reply containing a comma is taken as success: the part before the first comma
				// is the order id and the second part the order sequence; any other reply is shown
				// as a message.
				if(result.getReturnNote().contains(",")){
					
					String[] strings = result.getReturnNote().split(",");
					orderId =strings[0];
					orderSen = strings[1];
					showAlert();
				}
				else{
					showToast(result.getReturnNote());
				}
			}
		}
	};

	/**
	 * Builds a single-commodity order from the values set in mHandler, so it must run after the
	 * what=1 branch has filled commodities and totalPrice.
	 */
	void submitOrder() {
		orderSubmit = new OrderSubmit();
		orderSubmit.setPayMethod(2);
		orderSubmit.setPayType(0);
		orderSubmit.setTotalFee(Float.valueOf(totalPrice));
		orderSubmit.setCommodities(commodities);
		
		Gson gson = new Gson();
		Type type = new TypeToken<OrderSubmit>() {}.getType();
		// The order is sent as JSON, URL-encoded as UTF-8 below, together with the saved mobile
		// number.
		gsonStr = gson.toJson(orderSubmit, type);
		LogUtils.i("order",gsonStr );
		new Thread() {
			public void run() {
				WebService<String> service = new WebService<String>();
				WebListResult<String> result = null;
				try {
					result = service.submitOrder(settings.getUserInfo().getMobile(), URLEncoder.encode(gsonStr, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 2;
				msg.obj = result;
				// Result is posted with what=2 so the handler parses the order reply.
				mHandler.sendMessage(msg);
			};
		}.start();

	}

	void loadData() {
		new NumberDetailsTask().execute();
	}

	class NumberDetailsTask extends AsyncTask<Void, Void, Commodity> {

		@Override
		protected Commodity doInBackground(Void... params) {

			WebService<Commodity> service = new WebService<Commodity>();
			WebListResult<Commodity> result = service
					.getCommodityInfo(commodityId);
			if (result.getCode() == WebServiceBase.StateEnum.OK) {
				return result.getObject();
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Commodity result) {
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			// A null result means the request failed, and the error panel with its retry button is
			// shown instead of the content.
			if (result == null || result.equals("failed")) {
				findViewById(R.id.error).setVisibility(View.VISIBLE);
			} else {
				commodity = result;
				bindData(result);
				findViewById(R.id.content).setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}

	void bindData(Commodity commodity) {
		nameText.setText(commodity.getCommodityName());
		guizeText.setText(commodity.getCommodityGuize());
	}
	
	
	void showAlert(){
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();  
	    alertDialog.setTitle("订单提交成功");  
	    alertDialog.setMessage("是否立即支付");
	    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {  
	            dialog.cancel();  
	        
            // setButton is the positive button ("再逛逛") and only finishes; setButton2 is the
            // negative button ("立即支付") and opens OrderInfoActivity with the new order before
            // finishing.
            switch(which){
            case AlertDialog.BUTTON_NEGATIVE:
            	
            	List<Commodity> list = new ArrayList<Commodity>();
            	list.add(commodity);
            	
            	Order order = new Order();
            	order.setOrderSen(orderSen);
            	order.setCommodities(list);
            	order.setOrderId(orderId);
            	order.setPrice(totalPrice);
            	
            	Intent it = new Intent(NumberDetails.this,OrderInfoActivity.class);
            	Bundle bundle = new Bundle();
    		    bundle.putSerializable("order", order);
    		    it.putExtras(bundle);
            	startActivity(it);
            	 finish();
            	break;
            case AlertDialog.BUTTON_POSITIVE:
            	finish();
            	break;
        }  
	        
	    }};  
	    alertDialog.setButton("再逛逛", listener);  
	    alertDialog.setButton2("立即支付", listener);  
	    alertDialog.show();  
	}
}
