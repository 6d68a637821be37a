// Stand-in for the Baidu map SDK's MKPoiResult: a place search result (never produced here).
package com.baidu.mapapi;

public class MKPoiResult {
}
