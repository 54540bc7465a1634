/*
 * Stand-in for the AMap SDK's my-location overlay: while enabled it follows the fixes of Android's
 * LocationManager, draws the latest as a dot and runs the first-fix task once.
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
	private boolean enabled = false;
	private Runnable firstFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	/** Starts following the network and GPS providers; false when neither can be asked. */
	public boolean enableMyLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean any = false;
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				manager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && location == null) {
					onLocationChanged(last);
				}
				any = true;
			} catch (RuntimeException e) {
				// provider missing or not permitted
			}
		}
		enabled = any;
		return any;
	}

	public void disableMyLocation() {
		if (!enabled) {
			return;
		}
		enabled = false;
		try {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		} catch (RuntimeException e) {
		}
	}

	/** Runs the task on the first fix, or now when there is one already. */
	public boolean runOnFirstFix(Runnable task) {
		if (location != null) {
			task.run();
			return true;
		}
		firstFix = task;
		return false;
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
