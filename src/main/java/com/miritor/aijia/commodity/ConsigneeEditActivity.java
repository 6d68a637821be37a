/*
 * Lets the user edit the delivery contact (name, address, mobile, landline, email), with the
 * fields prefilled from the locally stored UserInfo. Pressing the button copies all five fields
 * into instance fields, runs a sensitive-word check and format validation, and only then calls
 * saveConsignee. saveConsignee sends the fields, joined by commas and DES-encrypted, on a worker
 * thread and posts the result to mHandler. On success the handler writes the same captured fields
 * back into settings. The fields must be captured before saveConsignee runs, because both the
 * worker thread and the handler read them.
 */
package com.miritor.aijia.commodity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.miritor.aijia.R;
import com.miritor.aijia.base.BaseActivity;
import com.miritor.aijia.util.DESTool;
import com.miritor.aijia.util.KeyWordFilter;
import com.miritor.wirelesscity.entity.UserInfo;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;

import java.net.URLEncoder;

/**
 * 编辑收货人信息
 * 
 */
public class ConsigneeEditActivity extends BaseActivity {
	EditText consigneeText;
	EditText goodsAddressText;
	EditText linkMobileText;
	EditText telPhoneText;
	EditText goodsMailText;

	/**
	 * Values captured at click time and shared by the worker thread that builds the request and
	 * the handler that stores them locally after success.
	 */
	private String consignee, goodsAddress, linkMobile, telPhone, goodsMail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consignee_edit);
		setBackClickListener();
		setHeader(getString(R.string.header_consignee_new));

		initWidget();
		KeyWordFilter.initPattern(this);

		Button button = (Button) findViewById(R.id.btnOk);
		button.setText("保存");
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				consignee = consigneeText.getText().toString();
				goodsAddress = goodsAddressText.getText().toString();
				linkMobile = linkMobileText.getText().toString();
				telPhone = telPhoneText.getText().toString();
				goodsMail = goodsMailText.getText().toString();

				// Both the address and the name go through doFilter. Only when both results are
				// empty is the input validated; otherwise an alert reports sensitive words.
				String AddStr = KeyWordFilter.doFilter(goodsAddress);
				String ConStr = KeyWordFilter.doFilter(consignee);

				if (TextUtils.isEmpty(AddStr) && TextUtils.isEmpty(ConStr)) {
					// Checks run in order and stop at the first failure: name, then address, then
					// at least one of mobile or landline, then mobile format if given, then email
					// format if given. The landline gets no format check.
					if (TextUtils.isEmpty(consignee)) {
						showToast("请输入联系人姓名");
						return;
					} else if (TextUtils.isEmpty(goodsAddress)) {
						showToast("请输入收货人地址");
						return;
					} else if (TextUtils.isEmpty(linkMobile)
							&& TextUtils.isEmpty(telPhone)) {
						showToast("请输入手机号码或固定电话");
						return;
					} else if (!TextUtils.isEmpty(linkMobile)
							&& !isMobileNO(linkMobile)) {
						showToast("手机号码输入有误");
						return;
					} else if (!TextUtils.isEmpty(goodsMail)
							&& !isEmail(goodsMail)) {
						showToast("邮箱地址输入有误");
						return;
					} else {
						saveConsignee();
					}
				} else {
					confirmAlert(ConsigneeEditActivity.this, "保存失败",
							"您输入的信息包含敏感词");
				}

			}
		});
	}

	void initWidget() {
		consigneeText = (EditText) findViewById(R.id.consignee_new_name);
		goodsAddressText = (EditText) findViewById(R.id.consignee_new_address);
		linkMobileText = (EditText) findViewById(R.id.consignee_new_mobile);
		telPhoneText = (EditText) findViewById(R.id.consignee_new_telephone);
		goodsMailText = (EditText) findViewById(R.id.personal_email);

		// Fields are prefilled only when a goods address is stored; otherwise all fields start
		// blank.
		UserInfo userInfo = settings.getUserInfo();
		if (userInfo.getGoodsAddress() != null) {
			consigneeText.setText(userInfo.getConsignee());
			goodsAddressText.setText(userInfo.getGoodsAddress());
			linkMobileText.setText(contactWay(userInfo.getLinkMobile()));
			telPhoneText.setText(contactWay(userInfo.getTelPhone()));
			goodsMailText.setText(contactWay(userInfo.getGoodsMail()));
		}
	}

	/**
	 * Turns null or the literal text "null" into an empty string, so the field never shows "null".
	 */
	private String contactWay(String str) {
		if (str == null || str.equals("null")) {
			return "";
		}
		return str;
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread and dismisses the progress dialog before any outcome is
			// shown.
			cancelDialog();
			WebListResult<UserInfo> result = (WebListResult<UserInfo>) msg.obj;
			if (result.getCode() == WebServiceBase.StateEnum.OK) {
				// A return note of "failed" counts as a rejection even though the call itself
				// reached the server.
				if (result.getReturnNote().equals("failed")) {
					showToast("保存失败");
				} else {
					showToast("修改成功");

					UserInfo userInfo = settings.getUserInfo();
					userInfo.setConsignee(consignee);
					userInfo.setGoodsAddress(goodsAddress);
					userInfo.setLinkMobile(linkMobile);
					userInfo.setTelPhone(telPhone);
					userInfo.setGoodsMail(goodsMail);
					settings.setUserInfo(userInfo);
				}
			} else {
				showToast("服务器连接失败，请稍后重试");
			}
		}
	};

	void saveConsignee() {
		showDialog(this);
		new Thread() {
			public void run() {
				// The payload order is account mobile, consignee, address, mobile, landline,
				// email. An empty landline, for example, produces two adjacent commas, so the
				// field positions are kept.
				StringBuffer buffer = new StringBuffer();
				buffer.append(settings.getUserInfo().getMobile() + ",");
				buffer.append(consignee + ",");
				buffer.append(goodsAddress + ",");
				buffer.append(linkMobile + ",");
				buffer.append(telPhone + ",");
				buffer.append(goodsMail);
				try {
					// The joined text is encrypted and then URL-encoded with the platform default
					// charset before it is sent.
					String encryptStr = DESTool.encrypt(buffer.toString());
					final WebListResult<String> result = new WebService<String>()
							.saveConsignee(URLEncoder.encode(encryptStr));
					Message msg = new Message();
					msg.obj = result;
					mHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					// When an exception occurs no handler message is sent, so the dialog is
					// dismissed and a failure toast is shown here on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							cancelDialog();
							showToast("保存失败");
						}
					});
				}
			}
		}.start();
	}
}
