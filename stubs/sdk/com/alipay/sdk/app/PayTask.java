// Stand-in for the Alipay SDK's PayTask: a billing stand-in that answers unpaid
// (resultStatus={6001}) unless a test called setResultStatus("9000").
package com.alipay.sdk.app;

public class PayTask {
	private static String resultStatus = "6001";

	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public String pay(String orderInfo) {
		return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
	}
}
