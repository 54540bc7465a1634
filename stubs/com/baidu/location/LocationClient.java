/*
 * Stand-in for the Baidu location SDK's client: it takes its fixes from Android's LocationManager
 * (network and, when asked, GPS providers) and hands them to the registered listeners on the main
 * thread. A fix that has not changed since the last report is handed out as a cache fix.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import standin.PlaceTable;

public class LocationClient {

	/** requestLocation: the request is under way. */
	static final int REQUEST_OK = 0;
	/** requestLocation: the client has not been started. */
	static final int REQUEST_NOT_STARTED = 1;
	/** requestLocation: no listener would receive the fix. */
	static final int REQUEST_NO_LISTENER = 2;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;
	private Location lastReported;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** Takes effect at the next start. */
	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	/** With a scan span of a second or more, fixes are reported as the providers give them. */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		if (option.scanSpan >= 1000) {
			LocationManager manager = manager();
			for (String provider : providers()) {
				try {
					manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
				} catch (RuntimeException e) {
					// provider missing or not permitted: the other one may still report
				}
			}
		}
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		try {
			manager().removeUpdates(updates);
		} catch (RuntimeException e) {
		}
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Reports the providers' last fix to the listeners, the first provider in the option's order
	 * that has one. Nothing is reported while no provider has a fix.
	 */
	public int requestLocation() {
		if (!started) {
			return REQUEST_NOT_STARTED;
		}
		if (listeners.isEmpty()) {
			return REQUEST_NO_LISTENER;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				LocationManager manager = manager();
				for (String provider : providers()) {
					Location location = null;
					try {
						location = manager.getLastKnownLocation(provider);
					} catch (RuntimeException e) {
					}
					if (location != null) {
						report(location);
						return;
					}
				}
			}
		});
		return REQUEST_OK;
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The providers to ask, in the option's order; GPS only when the option opens it. */
	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (option.openGps && option.priority == LocationClientOption.GpsFirst) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		if (option.openGps && option.priority != LocationClientOption.GpsFirst) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		return providers;
	}

	private void report(Location location) {
		if (!started) {
			return;
		}
		int type;
		if (lastReported != null && lastReported.getTime() == location.getTime()
				&& lastReported.getLatitude() == location.getLatitude()
				&& lastReported.getLongitude() == location.getLongitude()) {
			type = BDLocation.TypeCacheLocation;
		} else if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
			type = BDLocation.TypeGpsLocation;
		} else {
			type = BDLocation.TypeNetWorkLocation;
		}
		lastReported = new Location(location);
		String address = null;
		if ("all".equals(option.addrType)) {
			List<PlaceTable.Place> near = PlaceTable.near(location.getLatitude(), location.getLongitude(), 3000, 1);
			if (!near.isEmpty()) {
				address = near.get(0).address;
			}
		}
		BDLocation fix = new BDLocation(location, type, address);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
