/*
 * Runs one of two login calls for the stored mobile number on a new thread and delivers the
 * resulting WebListResult to a Handler in msg.obj.
 */
package com.miritor.wirelesscity.manager;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.miritor.wirelesscity.entity.UserInfo;
import com.miritor.wirelesscity.net.WebListResult;
import com.miritor.wirelesscity.net.WebService;

public class UserManager{

    private Handler mHandler;

    private String mobile;

    @SuppressLint("HandlerLeak")
	public UserManager(Handler handler, String mobile) {
    	this.mobile = mobile;
        // When no handler is given, a Handler that does nothing is created, so results are
        // silently discarded. Creating it needs a Looper on the thread that runs the constructor.
        this.mHandler = handler == null ? new Handler() {
            public void handleMessage(Message msg) {
            }
        } : handler;
        
    }
    
    void wxcsLogin(){
    	new Thread(){
			public void run(){
			 WebService<UserInfo> webService = new WebService<UserInfo>();
			 WebListResult<UserInfo> webServiceback = webService.wxcsUserLogin(mobile);
				Message msg = new Message();
				msg.obj = webServiceback;
				mHandler.sendMessage(msg);
			}
		}.start();
    }
    
    
    void login(){
    	new Thread(){
			public void run(){
			 WebService<UserInfo> webService = new WebService<UserInfo>();
			 WebListResult<UserInfo> webServiceback = webService.userLogin(mobile, "");
				// Both login methods leave msg.what at 0, so a receiver cannot tell from the
				// message which call produced it.
				Message msg = new Message();
				msg.obj = webServiceback;
				mHandler.sendMessage(msg);
			}
		}.start();
    }



}
