/*
 * Stand-in for the AMap SDK's itemized overlay: the subclass gives its items through size() and
 * createItem(), read again at each populate(); each marker is drawn with its bounds around its
 * point, and a tap on a marker goes to onTap(index).
 */
package com.amap.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay extends Overlay {

	private final Drawable defaultMarker;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();
	private OverlayItem focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its bottom centre is at 0,0; returns it. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		if (marker != null) {
			int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 16;
			int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 16;
			marker.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return marker;
	}

	protected abstract OverlayItem createItem(int index);

	public abstract int size();

	/** Reads the items again from size() and createItem(). */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
		if (focus != null && !items.contains(focus)) {
			focus = null;
		}
	}

	public void setFocus(OverlayItem item) {
		this.focus = item;
	}

	/** A tap on the item at this index; true when taken. */
	protected boolean onTap(int index) {
		return false;
	}

	private Rect boundsOf(OverlayItem item, MapView mapView) {
		Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
		Rect r = marker != null ? new Rect(marker.getBounds()) : new Rect(-8, -16, 8, 0);
		if (r.isEmpty()) {
			r.set(-8, -16, 8, 0);
		}
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		r.offset(p.x, p.y);
		return r;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		for (OverlayItem item : new ArrayList<OverlayItem>(items)) {
			Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
			if (marker == null) {
				continue;
			}
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point p = mapView.getProjection().toPixels(point, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (boundsOf(items.get(i), mapView).contains(p.x, p.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
