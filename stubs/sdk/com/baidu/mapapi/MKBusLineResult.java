// Stand-in for the Baidu map SDK's MKBusLineResult: a bus line search result (never produced here).
package com.baidu.mapapi;

public class MKBusLineResult {
}
