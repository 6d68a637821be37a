/*
 * Acts as a startup screen. It stores screen metrics in settings and, when a user is saved,
 * refreshes that user's data in the background. With a network connection it checks for a newer
 * app version; without one it goes straight to the delayed start. Background threads report back
 * through two main-thread handlers. mHandler decides between offering an update and starting.
 * handler saves the login result when what is 2, and for any other message it opens MainActivity
 * and finishes. An ACTION_START broadcast also leads to the same delayed start.
 */
package com.miritor.aijia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.miritor.aijia.base.BaseActivity;
import com.miritor.wirelesscity.entity.UserInfo;
import com.miritor.wirelesscity.entity.Version;
import com.miritor.wirelesscity.manager.ActionManager;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;
import com.miritor.wirelesscity.net.WebServiceBase;
import com.miritor.wirelesscity.util.UpdateManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class WelcomeActivity extends BaseActivity {

	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// A what of 2 comes only from wxcsLogin. Every other message, including the empty one
			// from startThread, takes the else branch and leaves this screen.
			if(msg.what == 2){
				WebListResult<UserInfo> result = (WebListResult<UserInfo>) msg.obj;
				if(result.getCode()==WebServiceBase.StateEnum.OK
						&& !"failed".equals(result.getReturnNote())){
					UserInfo user = result.getObject();
					settings.setUserInfo(user);
				}
			}else{
				Intent intent=new Intent(WelcomeActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initDisplayInfo();
		IntentFilter filter=new IntentFilter();
		filter.addAction(ActionManager.ACTION_START);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		this.registerReceiver(receiver, filter);
		
		// The login refresh runs in parallel with the update check or delayed start that follows.
		if(settings.getUserInfo()!=null){
			wxcsLogin();
		}
		
		if(isNetworkConnected(this)){
			update();
		}else{
			startThread();
		}
		
	}
	
	void wxcsLogin(){
		new Thread(){
			@Override
			public void run() {
				WebListResult<UserInfo> result = new WebService<UserInfo>().wxcsUserLogin(settings.getUserInfo().getMobile());
				Message msg = new Message();
				msg.obj = result;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * 获取网络时间
	 */
	void getNetDate(){
		new Thread(){
			
			public void run() {
				Date date=null;
				try {
					// If the connection throws, date stays null and the message is still sent,
					// carrying a null obj.
					URL url=new URL("http://www.baidu.com");
					URLConnection uc=url.openConnection();
					uc.connect();
					long ld=uc.getDate();
					date=new Date(ld);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Message msg=new Message();
				msg.obj=date;
				msg.what=1;
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}
	
	BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action=intent.getAction();
			// Only this action is acted on. It ends in the same 500 ms delayed start as the other
			// paths.
			if(ActionManager.ACTION_START.equals(action)){
				startThread();
			}
		}
	};
	
	
	void update(){
		new Thread(){
			@Override
			public void run() {
				WebListResult<Version> result = new WebService<Version>().update();
				Message msg = new Message();
				msg.obj = result;
				// what is left at 0; mHandler does not look at it.
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	@SuppressLint("HandlerLeak")
	final Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			WebListResult<Version> result = (WebListResult<Version>) msg.obj;
			if(result.getCode()==WebServiceBase.StateEnum.OK
					&& !"failed".equals(result.getReturnNote())){
				PackageManager pckMan=getPackageManager();
				PackageInfo packInfo = null;
				try {
					packInfo = pckMan.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				Version version = result.getObject();
				// With no usable version there is nothing to offer, so the screen moves on.
				if(version==null || TextUtils.isEmpty(version.getVersion())){
					startThread();
					return ;
				}
				String curVersion = packInfo.versionName;
				// Versions are compared part by part as numbers, so 1.10 counts as newer than 1.9.
				int i = UpdateManager.compareVersion(curVersion, version.getVersion());
				// A result of zero or more means the installed version is equal or newer, so
				// startup goes on; a negative result means the server's version is newer.
				if(i>=0){
					startThread();
				}else{
					UpdateManager update=new UpdateManager(WelcomeActivity.this,true);
					// The download file name carries the server version: for example, version
					// "2.1" gives "DZWirelesscity2.1.apk".
					update.checkUpdate(version.getUrl(),version.getContent(),
							"DZWirelesscity"+version.getVersion()+".apk");
				}
			}else{
				startThread();
			}
		};
	};
	
	/**
	 * 发送延迟msg
	 */
	public void startThread(){
		new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				// handler was created on the main thread, so this empty message is handled there
				// about 500 ms later. The message has what 0, so it opens MainActivity.
				handler.sendMessageDelayed(msg, 500);
			}
		}.start();
	}
	
	/**
	 * 获取屏幕信息
	 */
	void initDisplayInfo(){
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stores the width in density-independent units: for example, 1080 px at density 3.0 gives
		// 360.
		settings.setXdip(dm.widthPixels / dm.density);
		settings.setXwidth(dm.widthPixels);
		settings.setDensity(dm.density);
	}

}
