// Stand-in for the Baidu map SDK's MKTransitRouteResult: a transit route result (never produced here).
package com.baidu.mapapi;

public class MKTransitRouteResult {
}
