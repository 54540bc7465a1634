/*
 * Stand-in for the Baidu map SDK's map view listener: MapView reports snapshots, taps on places and
 * the end of loads and moves to it.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public abstract class MKMapViewListener {

	public abstract void onClickMapPoi(MapPoi poi);

	/** The snapshot that MapView.getCurrentMap asked for. */
	public abstract void onGetCurrentMap(Bitmap bitmap);

	public abstract void onMapAnimationFinish();

	public abstract void onMapLoadFinish();

	public abstract void onMapMoveFinish();
}
