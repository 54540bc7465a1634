/*
 * Stand-in for the AMap SDK's my-location overlay: as a listener of Android's LocationManager it
 * keeps the latest fix it is given, runs a task on the first one and draws it as a dot.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.mapapi.core.GeoPoint;

public class MyLocationOverlay extends Overlay implements LocationListener {

	private final Context context;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location location;
	private Runnable firstFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	/** Follows the fixes of the network and GPS providers; false when neither can be followed. */
	public boolean enableMyLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean following = false;
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				manager.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
				following = true;
			} catch (RuntimeException e) {
			}
		}
		return following;
	}

	/** Runs the task with the first fix, at once when there is one already; true when it ran. */
	public boolean runOnFirstFix(Runnable task) {
		if (location != null) {
			task.run();
			return true;
		}
		firstFix = task;
		return false;
	}

	/** Stops following the providers it was registered with. */
	public void disableMyLocation() {
		try {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		} catch (RuntimeException e) {
		}
	}

	/** The latest fix, or null before the first. */
	public GeoPoint getMyLocation() {
		if (location == null) {
			return null;
		}
		return new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
	}

	@Override
	public void onLocationChanged(Location fix) {
		location = fix;
		mapView.postInvalidate();
		if (firstFix != null) {
			Runnable task = firstFix;
			firstFix = null;
			task.run();
		}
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

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint point = getMyLocation();
		if (shadow || point == null) {
			return;
		}
		Point p = mapView.getProjection().toPixels(point, null);
		paint.setColor(Color.argb(60, 30, 110, 230));
		canvas.drawCircle(p.x, p.y, 16, paint);
		paint.setColor(Color.rgb(30, 110, 230));
		canvas.drawCircle(p.x, p.y, 6, paint);
	}
}
