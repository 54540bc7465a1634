/*
 * Stand-in for the AMap SDK's map activity: the activity that hosts MapViews.
 */
package com.amap.mapapi.map;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether a route is shown on the map. */
	protected abstract boolean isRouteDisplayed();
}
