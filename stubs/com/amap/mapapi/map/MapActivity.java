/*
 * Stand-in for the AMap SDK's map activity: the activity that hosts MapViews. On pause it stops
 * their my-location overlays from following the location.
 */
package com.amap.mapapi.map;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public abstract class MapActivity extends Activity {

	final List<MapView> mapViews = new ArrayList<MapView>();

	/** Whether a route is shown on the map. */
	protected abstract boolean isRouteDisplayed();

	@Override
	protected void onPause() {
		for (MapView mapView : mapViews) {
			mapView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapViews.clear();
		super.onDestroy();
	}
}
