// Stand-in for the Baidu map SDK's MKWalkingRouteResult: a walking route result (never produced here).
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
