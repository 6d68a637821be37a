/*
 * Static settings shared across the app; the two addresses stay null until they are set, and tests
 * overwrite them to reach a local server.
 */
package com.miritor.wirelesscity.setting;

/**
 * Settings read by the app: database version, map key, the web-service base address (ends with "/")
 * and the UnionPay TN address. SettingUitls.initSettingParams() fills the addresses.
 */
public class PackageSettingLib {

	public static int SQLLITE_VERSION = 1;

	public static String MAP_KEY = "";

	public static String WEB_SERVICE_URL;

	public static String TN_URL;
}
