// Stand-in for the Hikvision MCRSDK entry point: no native library, so init and logging do nothing.
package com.hik.mcrsdk;

public class MCRSDK {
	public static void init() {
	}

	public static void setPrint(int level, Object callback) {
	}
}
