/*
 * Reads and writes typed values under string keys in one private preferences file; each write is
 * saved before the setter returns.
 */
package com.miritor.wirelesscity.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's "config" preferences. Unset values read "", 0 and true.
 */
public class SharedPreferencesUtils {
	private final SharedPreferences share;

	public SharedPreferencesUtils(Context context) {
		share = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public String getStringValue(String key) {
		return share.getString(key, "");
	}

	public void setStringValue(String key, String value) {
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		share.edit().putString(key, value).commit();
	}

	public float getFloatValue(String key) {
		return share.getFloat(key, 0);
	}

	public void setFloatValue(String key, float value) {
		share.edit().putFloat(key, value).commit();
	}

	/**
	 * Doubles are kept as their long bits.
	 */
	public double getDoubleValue(String key) {
		// SharedPreferences has no double type; the default bits of 0 decode back to 0.0.
		return Double.longBitsToDouble(share.getLong(key, Double.doubleToLongBits(0)));
	}

	public void setDoubleValue(String key, double value) {
		// The long bits round-trip exactly, whereas a float would lose precision.
		share.edit().putLong(key, Double.doubleToLongBits(value)).commit();
	}

	public boolean getBooleanValue(String key) {
		return share.getBoolean(key, true);
	}

	public void setBooleanValue(String key, boolean value) {
		share.edit().putBoolean(key, value).commit();
	}
}
