// Stand-in for the Baidu map SDK's MKLocationManager: fixes come from Android's LocationManager
// (last known GPS/network fix, then its updates) and reach the listeners on the main thread while
// the map manager is started, the provider enabled and a listener requested.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final LocationManager system;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean started, enabled = true, listening;
	private int minSeconds;

	private final android.location.LocationListener systemListener = new android.location.LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	MKLocationManager(Context context) {
		system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean setNotifyInternal(int maxSeconds, int minSeconds) {
		this.minSeconds = minSeconds;
		return true;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
		refresh();
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
		refresh();
	}

	public boolean enableProvider(int provider) {
		enabled = true;
		refresh();
		return true;
	}

	public boolean disableProvider(int provider) {
		enabled = false;
		refresh();
		return true;
	}

	void setStarted(boolean started) {
		this.started = started;
		refresh();
	}

	private void refresh() {
		boolean on = started && enabled && !listeners.isEmpty();
		if (on == listening)
			return;
		listening = on;
		if (!on) {
			system.removeUpdates(systemListener);
			return;
		}
		Location last = null;
		for (String provider : PROVIDERS) {
			if (!system.getAllProviders().contains(provider))
				continue;
			system.requestLocationUpdates(provider, minSeconds * 1000L, 0, systemListener, Looper.getMainLooper());
			Location l = system.getLastKnownLocation(provider);
			if (l != null && (last == null || l.getTime() > last.getTime()))
				last = l;
		}
		final Location fix = last;
		if (fix != null)
			handler.post(new Runnable() {
				public void run() {
					deliver(fix);
				}
			});
	}

	private void deliver(Location location) {
		if (!listening)
			return;
		for (LocationListener listener : new ArrayList<LocationListener>(listeners))
			listener.onLocationChanged(location);
	}
}
