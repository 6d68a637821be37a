/*
 * Overwrites the global server addresses that the network code reads.
 */
package com.miritor.aijia.util;

import com.miritor.wirelesscity.setting.PackageSettingLib;

public class SettingUitls {

	/**
	 * Points the server and UnionPay TN addresses at this machine.
	 */
	public static void initSettingParams() {
		// WebService appends method names directly onto this value, so it needs its trailing
		// slash.
		PackageSettingLib.WEB_SERVICE_URL = "http://127.0.0.1:8090/";
		PackageSettingLib.TN_URL = "http://127.0.0.1:8090/gettn";
	}
}
