// Stand-in for the Baidu map SDK's MapController: centre and zoom of a map that draws no tiles.
package com.baidu.mapapi;

public class MapController {
	public void setCenter(GeoPoint center) {
	}

	public int setZoom(int zoom) {
		return zoom;
	}
}
