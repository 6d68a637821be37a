// Stand-in for the Baidu map SDK's MKAddrInfo: the address found for a point.
package com.baidu.mapapi;

public class MKAddrInfo {
	public String strAddr;
}
