// Stand-in for the Baidu map SDK's MKSearch: reverse geocoding through android.location.Geocoder
// on a background thread; the answer reaches the listener on the main thread (error 0 = found).
package com.baidu.mapapi;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class MKSearch {
	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint point) {
		new Thread() {
			public void run() {
				MKAddrInfo info = null;
				try {
					List<Address> found = manager.getGeocoder().getFromLocation(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
					if (found != null && !found.isEmpty()) {
						Address address = found.get(0);
						StringBuilder text = new StringBuilder();
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
							text.append(address.getAddressLine(i));
						info = new MKAddrInfo();
						info.strAddr = text.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final MKAddrInfo result = info;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onGetAddrResult(result, result == null ? 100 : 0);
					}
				});
			}
		}.start();
		return 0;
	}
}
