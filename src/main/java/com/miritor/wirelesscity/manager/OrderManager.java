/*
 * Pushes an order state change to the web service on a new background thread. The call returns at
 * once, and its result is dropped.
 */
package com.miritor.wirelesscity.manager;

import com.miritor.wirelesscity.entity.UserInfo;
import com.miritor.wirelesscity.net.WebService;

public class OrderManager {

	public void updateOrderState(final String result,final String orderId){
		
			new Thread(){
				public void run(){
					WebService<UserInfo> webService = new WebService<UserInfo>();
				    webService.updateOrderState(result, orderId);
				}
			}.start();
		
	
	}
	
	
	
}
