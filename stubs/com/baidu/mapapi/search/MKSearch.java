/*
 * Stand-in for the Baidu map SDK's search: geocoding and place search answered from the stand-in
 * place table (standin.PlaceTable) on a worker thread, with the result handed to the listener on
 * the main thread. No network is used.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import standin.PlaceTable;

public class MKSearch {

	/** The type of a place list result. */
	public static final int TYPE_POI_LIST = 11;
	/** Error: nothing matched. */
	public static final int ERROR_RESULT_NOT_FOUND = 100;
	/** Error: the search was not started with a ready manager and a listener. */
	public static final int ERROR_NOT_INIT = 2;
	/** Error: the request was empty. */
	public static final int ERROR_BAD_REQUEST = 4;

	private final Handler main = new Handler(Looper.getMainLooper());
	private BMapManager manager;
	private MKSearchListener listener;

	/** False when the manager has taken no key or there is no listener. */
	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return ready();
	}

	private boolean ready() {
		return manager != null && manager.isReady() && listener != null;
	}

	/**
	 * Looks the address up in the city. Returns 0 when the search starts (the result comes to
	 * onGetAddrResult), -1 when it cannot start; an empty address is answered with an error.
	 */
	public int geocode(final String address, final String city) {
		if (listener == null) {
			return -1;
		}
		final MKSearchListener target = listener;
		final boolean ready = ready();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MKAddrInfo info = null;
				int error;
				if (!ready) {
					error = ERROR_NOT_INIT;
				} else if (address == null || address.trim().length() == 0) {
					error = ERROR_BAD_REQUEST;
				} else {
					List<PlaceTable.Place> found = PlaceTable.geocode(address, city, 1);
					if (found.isEmpty()) {
						error = ERROR_RESULT_NOT_FOUND;
					} else {
						PlaceTable.Place place = found.get(0);
						info = new MKAddrInfo();
						info.name = place.name;
						info.strAddr = place.address;
						info.city = place.city;
						info.geoPt = new GeoPoint((int) (place.latitude * 1e6), (int) (place.longitude * 1e6));
						error = 0;
					}
				}
				final MKAddrInfo result = info;
				final int code = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						target.onGetAddrResult(result, code);
					}
				});
			}
		}).start();
		return 0;
	}

	/**
	 * Looks places matching the key up in the city. Returns 0 when the search starts (the result
	 * comes to onGetPoiResult), -1 when it cannot start; an empty key is answered with an error.
	 */
	public int poiSearchInCity(final String city, final String key) {
		if (listener == null) {
			return -1;
		}
		final MKSearchListener target = listener;
		final boolean ready = ready();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MKPoiResult poiResult = null;
				int error;
				if (!ready) {
					error = ERROR_NOT_INIT;
				} else if (key == null || key.trim().length() == 0) {
					error = ERROR_BAD_REQUEST;
				} else {
					ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
					for (PlaceTable.Place place : PlaceTable.search(key, city)) {
						MKPoiInfo poi = new MKPoiInfo();
						poi.name = place.name;
						poi.address = place.address;
						poi.city = place.city;
						poi.pt = new GeoPoint((int) (place.latitude * 1e6), (int) (place.longitude * 1e6));
						pois.add(poi);
					}
					if (pois.isEmpty()) {
						error = ERROR_RESULT_NOT_FOUND;
					} else {
						poiResult = new MKPoiResult(pois);
						error = 0;
					}
				}
				final MKPoiResult result = poiResult;
				final int code = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						target.onGetPoiResult(result, TYPE_POI_LIST, code);
					}
				});
			}
		}).start();
		return 0;
	}
}
