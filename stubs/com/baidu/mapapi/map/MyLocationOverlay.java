/*
 * Stand-in for the Baidu map SDK's my-location overlay: it draws the fix it is given as a dot in
 * an accuracy circle.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

	private final MapView mapView;
	private LocationData data;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
		mapView.postInvalidate();
	}

	public LocationData getMyLocation() {
		return data;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		if (data == null) {
			return;
		}
		Point p = mapView.toPixels(new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)), null);
		double metersPerPixel = 40075016.0 * Math.cos(Math.toRadians(data.latitude)) / (256.0 * Math.pow(2, mapView.getZoomLevel()));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(60, 30, 110, 230));
		canvas.drawCircle(p.x, p.y, (float) Math.max(data.accuracy / metersPerPixel, 8), paint);
		paint.setColor(Color.rgb(30, 110, 230));
		canvas.drawCircle(p.x, p.y, 6, paint);
	}
}
