/*
 * Shows the signed-in account's mobile number, a fixed membership label and its gold balance, and
 * sends taps on each row to the order, cart, favorites, review, address, download and payment
 * screens. The user comes from settings and is read again in every onResume, so coming back from
 * login or from any child screen refreshes the display. The share row opens a dialog whose confirm
 * button checks a phone number, calls judgeRecord on a background thread and posts the result to
 * mHandler, which closes the progress dialog and shows a toast. Logout clears the in-memory user
 * and the stored credentials, then opens MainActivity.
 */
package com.miritor.aijia.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritor.aijia.CollectListActivity;
import com.miritor.aijia.DownloadListActivity;
import com.miritor.aijia.LoginActivity;
import com.miritor.aijia.MainActivity;
import com.miritor.aijia.R;
import com.miritor.aijia.ReviewActivity;
import com.miritor.aijia.base.BaseActivity;
import com.miritor.aijia.commodity.CartActivity;
import com.miritor.aijia.commodity.ConsigneeEditActivity;
import com.miritor.wirelesscity.entity.UserInfo;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.SharedPreferencesUtils;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Sent as the "name" extra when ReviewActivity is opened from the comment row.
	 */
	public final static String MY_COMMENTS = "mycomments";
	TextView accText, typeText, pointsText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		setHeader(getString(R.string.header_aijia));
		initWidget();
	}

	/**
	 * Keeps the three text views that bindInfo fills and routes every row and the logout button to
	 * this activity's onClick; a row that is not registered here never reaches onClick.
	 */
	void initWidget()
	{
		accText = (TextView) findViewById(R.id.info_accText);
		typeText = (TextView) findViewById(R.id.info_typeText);
		pointsText = (TextView) findViewById(R.id.info_pointsText);
		findViewById(R.id.info_logoutBtn).setOnClickListener(this);
		findViewById(R.id.relNotPay).setOnClickListener(this);
		findViewById(R.id.relPurchased).setOnClickListener(this);
		findViewById(R.id.relCollect).setOnClickListener(this);
		findViewById(R.id.relComment).setOnClickListener(this);
		findViewById(R.id.relBuy).setOnClickListener(this);
		findViewById(R.id.relCart).setOnClickListener(this);
		findViewById(R.id.relPay).setOnClickListener(this);
		findViewById(R.id.relAddress).setOnClickListener(this);
		findViewById(R.id.relDownload).setOnClickListener(this);
		findViewById(R.id.relShare).setOnClickListener(this);
	}

	/**
	 * With no stored user, LoginActivity is started without finishing this screen, so the user is
	 * bound on the next onResume after login; otherwise the current user is bound each time the
	 * screen comes back to the front.
	 */
	@Override
	protected void onResume()
	{
		if (settings.getUserInfo() == null)
		{
			Intent intent = new Intent(MyInfoActivity.this, LoginActivity.class);
			startActivity(intent);
		}
		else
		{
			bindInfo(settings.getUserInfo());
		}
		super.onResume();
	}

	/**
	 * Expects a non-null UserInfo; the membership label is fixed text and does not come from
	 * userInfo, while the balance is a label followed by getGold().
	 */
	void bindInfo(UserInfo userInfo)
	{
		accText.setText(userInfo.getMobile());
		typeText.setText("黄金会员");
		pointsText.setText("商城币:" + userInfo.getGold());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// All three order rows open the same list screen: buy passes no orderType, unpaid passes 2
		// and purchased passes 1.
		case R.id.relBuy:
			Intent intent = new Intent(MyInfoActivity.this, OrderListActivity.class);
			startActivity(intent);
			break;
		case R.id.relNotPay:
			intent = new Intent(MyInfoActivity.this, OrderListActivity.class);
			intent.putExtra("orderType", 2);
			startActivity(intent);
			break;
		case R.id.relPurchased:
			intent = new Intent(MyInfoActivity.this, OrderListActivity.class);
			intent.putExtra("orderType", 1);
			startActivity(intent);
			break;
		case R.id.relDownload:
			intent = new Intent(MyInfoActivity.this, DownloadListActivity.class);
			startActivity(intent);
			break;
		case R.id.relCart:
			intent = new Intent(MyInfoActivity.this, CartActivity.class);
			startActivity(intent);
			break;
		case R.id.relCollect:
			intent = new Intent(MyInfoActivity.this, CollectListActivity.class);
			startActivity(intent);
			break;
		case R.id.relPay:
			intent = new Intent(MyInfoActivity.this, PayActivity.class);
			startActivity(intent);
			break;
		case R.id.relComment:
			intent = new Intent(MyInfoActivity.this, ReviewActivity.class);
			intent.putExtra("name", MY_COMMENTS);
			startActivity(intent);
			break;
		case R.id.relAddress:
			intent = new Intent(MyInfoActivity.this, ConsigneeEditActivity.class);
			startActivity(intent);
			break;
		case R.id.relShare:
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("请输入好友手机号码");
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_edittext, null);
			dialog.setView(layout);
			final EditText editText = (EditText) layout.findViewById(R.id.share_number);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Cancel, and confirm after a rejected number, both break to dialog.cancel();
					// only a button id outside these two returns early and leaves the dialog open.
					switch (which)
					{
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					case DialogInterface.BUTTON_POSITIVE:
						final String str = editText.getText().toString();
						if (!isMobileNO(str))
						{
							showToast("号码输入有误");
							break;
						}
						// mHandler closes this progress dialog with cancelDialog when the reply
						// arrives.
						showDialog(MyInfoActivity.this, "正在验证，请稍候...");
						new Thread()
						{
							@Override
							public void run()
							{
								// Runs judgeRecord off the main thread with the current user's
								// mobile and the friend's number; the result goes to mHandler as
								// msg.obj whatever it holds.
								WebService service = new WebService();
								WebListResult<String> webListResult = service.judgeRecord(settings.getUserInfo().getMobile(), str);
								Message msg = new Message();
								msg.obj = webListResult;
								mHandler.sendMessage(msg);
							}
						}.start();
						break;
					default:
						return;
					}
					dialog.cancel();
				}
			};
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listener);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
			dialog.show();
			break;
		// The in-memory user is cleared first, so if this screen is shown again its onResume check
		// sends the user to LoginActivity.
		case R.id.info_logoutBtn:
			settings.setUserInfo(null);
			// 跳转主界面时清空自动登录的信息
			SharedPreferencesUtils share = new SharedPreferencesUtils(this);
			share.setStringValue("userName","");
			share.setStringValue("passWord", "");
			intent = new Intent(MyInfoActivity.this, MainActivity.class);
			intent.putExtra("index", 0);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it runs on the
	 * main looper and can show toasts. A non-OK code shows the generic network failure toast; OK
	 * shows the server's return note.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler()
	{
		@SuppressWarnings(
		{ "unchecked", "deprecation" })
		public void handleMessage(Message msg)
		{
			cancelDialog();
			if (msg == null)
			{
				showToast("网络链接失败");
			}
			else
			{
				WebListResult<String> result = (WebListResult<String>) msg.obj;
				if (result.getCode() != WebServiceBase.StateEnum.OK)
				{
					showToast("网络链接失败");
				}
				else
				{
					showToast(result.getReturnNote());
				}
			}
		}
	};

	/**
	 * Returns false for every key without calling the superclass, so the activity's default key
	 * handling is not run here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
}
