// Stand-in for the Baidu map SDK's BMapManager: no key check and no map service; it owns the
// location manager, which delivers fixes only while this manager is started, and the Geocoder that
// MKSearch asks (getGeocoder lets a test give it addresses).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class BMapManager {
	private final MKLocationManager locationManager;
	private final Geocoder geocoder;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
		geocoder = new Geocoder(context);
	}

	public boolean init(String key, Object generalListener) {
		return true;
	}

	public boolean start() {
		locationManager.setStarted(true);
		return true;
	}

	public boolean stop() {
		locationManager.setStarted(false);
		return true;
	}

	public void destroy() {
		stop();
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public Geocoder getGeocoder() {
		return geocoder;
	}
}
