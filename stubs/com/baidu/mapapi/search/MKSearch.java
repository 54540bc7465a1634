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
	static final int TYPE_POI_LIST = 1;
	/** Error: the search was not started with a ready manager and a listener. */
	static final int ERROR_NOT_INIT = 1;
	/** Error: the request was empty. */
	static final int ERROR_BAD_REQUEST = 2;
	/** Error: nothing matched. */
	static final int ERROR_RESULT_NOT_FOUND = 3;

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
	public int geocode(String address, String city) {
		return start(true, address, city);
	}

	/**
	 * Looks places matching the key up in the city. Returns 0 when the search starts (the result
	 * comes to onGetPoiResult), -1 when it cannot start; an empty key is answered with an error.
	 */
	public int poiSearchInCity(String city, String key) {
		return start(false, key, city);
	}

	private int start(final boolean geocoding, final String text, final String city) {
		if (listener == null) {
			return -1;
		}
		final MKSearchListener target = listener;
		final boolean ready = ready();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int error = 0;
				List<PlaceTable.Place> found = new ArrayList<PlaceTable.Place>();
				if (!ready) {
					error = ERROR_NOT_INIT;
				} else if (text == null || text.trim().length() == 0) {
					error = ERROR_BAD_REQUEST;
				} else {
					found = geocoding ? PlaceTable.geocode(text, city, 1) : PlaceTable.search(text, city);
					error = found.isEmpty() ? ERROR_RESULT_NOT_FOUND : 0;
				}
				final int code = error;
				final List<PlaceTable.Place> places = found;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (geocoding) {
							target.onGetAddrResult(code == 0 ? addrInfo(places.get(0)) : null, code);
						} else {
							target.onGetPoiResult(code == 0 ? poiResult(places) : null, TYPE_POI_LIST, code);
						}
					}
				});
			}
		}).start();
		return 0;
	}

	private static GeoPoint pointOf(PlaceTable.Place place) {
		return new GeoPoint((int) (place.latitude * 1e6), (int) (place.longitude * 1e6));
	}

	private static MKAddrInfo addrInfo(PlaceTable.Place place) {
		MKAddrInfo info = new MKAddrInfo();
		info.name = place.name;
		info.strAddr = place.address;
		info.city = place.city;
		info.geoPt = pointOf(place);
		return info;
	}

	private static MKPoiResult poiResult(List<PlaceTable.Place> places) {
		ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		for (PlaceTable.Place place : places) {
			MKPoiInfo poi = new MKPoiInfo();
			poi.name = place.name;
			poi.address = place.address;
			poi.city = place.city;
			poi.pt = pointOf(place);
			pois.add(poi);
		}
		return new MKPoiResult(pois);
	}
}
