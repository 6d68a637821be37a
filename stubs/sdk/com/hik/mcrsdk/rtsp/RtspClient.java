// Stand-in for the Hikvision RTSP player's RtspClient: no native player library to load.
package com.hik.mcrsdk.rtsp;

public class RtspClient {
	public static boolean initLib() {
		return true;
	}
}
