/*
 * String action names gathered as constants so that the code sending an action and the code
 * receiving it compare exactly the same text.
 */
package com.miritor.wirelesscity.manager;

public class ActionManager {
	public static final String ACTION_PAY_SUCCESS="com.ypd.paySuccess";
	public static final String ACTION_START="com.ypd.start";
	public static final String ACTION_LOGIN_SUCCESS="com.ypd.loginSuccess";
	public static final String ACTION_ORDER_SUBMIT="com.ypd.orderSubmit";

}
