// Stand-in for the Baidu map SDK's MKDrivingRouteResult: a driving route result (never produced here).
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
