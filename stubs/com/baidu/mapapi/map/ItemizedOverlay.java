/*
 * Stand-in for the Baidu map SDK's itemized overlay: a list of markers drawn with their bottom
 * centre on their points; a tap on a marker goes to onTap(index).
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay extends Overlay {

	private final List<OverlayItem> items = new ArrayList<OverlayItem>();
	private final Drawable defaultMarker;
	protected final MapView mapView;

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	public boolean removeItem(OverlayItem item) {
		return items.remove(item);
	}

	public void removeAll() {
		items.clear();
	}

	public OverlayItem getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	/** A tap on the item at this index; true when taken. */
	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(OverlayItem item) {
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}

	/** Where the item's marker is drawn, its bottom centre on the point. */
	private Rect boundsOf(OverlayItem item, MapView mapView) {
		Drawable marker = markerOf(item);
		int w = marker == null ? 16 : Math.max(marker.getIntrinsicWidth(), 16);
		int h = marker == null ? 16 : Math.max(marker.getIntrinsicHeight(), 16);
		Point p = mapView.toPixels(item.getPoint(), null);
		return new Rect(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		for (OverlayItem item : new ArrayList<OverlayItem>(items)) {
			Drawable marker = markerOf(item);
			if (marker != null) {
				marker.setBounds(boundsOf(item, mapView));
				marker.draw(canvas);
			}
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point p = mapView.toPixels(point, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (boundsOf(items.get(i), mapView).contains(p.x, p.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
