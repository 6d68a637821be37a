// Stand-in for the Baidu map SDK's LocationListener: told of each fix on the main thread.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
