/*
 * Builds and shows map markers for a GaodeMapView. refreshItems turns the owner's visible marker
 * infos into OverlayItems in the owner's overlayItems list. populate then makes the base
 * ItemizedOverlay fetch them through createItem and size, and both of these read that same list.
 * Tapping an item records it as selected and lets the owner show a popup; tapping elsewhere hides
 * the popup view.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapView;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.activity.MapMarkerInfo;
import com.welmerex.gaea.client.util.FileUtil;

class MapItemOverlay extends ItemizedOverlay {
	final GaodeMapView owner;

	/**
	 * Fallback icon, used when a marker has no icon of its own or its icon fails to load.
	 */
	private Drawable defaultMarker;

	public MapItemOverlay(GaodeMapView caller, Drawable defaultMarker,
            Context context) {
		super(boundCenterBottom(defaultMarker));
		owner = caller;
		this.defaultMarker = defaultMarker;
		// populate reads the items through size and createItem, so the owner's overlayItems list
		// must exist before this constructor runs.
		populate();
	}

	public void refreshItems() {

		owner.overlayItems.clear();

		for (MapMarkerInfo markerInfo : owner.markers) {
			if (markerInfo.visible) {
				// A marker with any negative latitude or longitude is skipped.
				if (markerInfo.latitude < 0 || markerInfo.longitude < 0) {
					continue;
				}

				// Degrees are scaled to microdegrees and truncated to int: for example, 31.5
				// becomes 31500000.
				GeoPoint marker = new GeoPoint(
						(int) (markerInfo.latitude * 1E6), // lat
						(int) (markerInfo.longitude * 1E6) // lon
				);

				OverlayItem overlayItem = new OverlayItem(marker, markerInfo.title,
						markerInfo.description);

				Drawable drawable = null;
				try {
					if (markerInfo.icon != null && markerInfo.icon.length() > 0) {
						drawable = FileUtil.loadDrawable(
								FileUtil.getFullPath(markerInfo.icon),
								GaeaManager.appContext);
					}
				} catch (Exception e) {
				}
				if (drawable == null) {
					drawable = defaultMarker;
				}
				// Anchors the icon's bottom center on the map point.
				overlayItem.setMarker(boundCenterBottom(drawable));

				owner.overlayItems.add(overlayItem);

			}
		}

		// populate must run after the list is rebuilt so the base overlay re-reads the items;
		// postInvalidate may be called from a non-UI thread.
		populate();
		owner.mapView.postInvalidate();
	}

	// rebuild the overlay items from the markers
	public void refresh() {

		refreshItems(); // refresh local markers
	}

	@Override
	protected OverlayItem createItem(int i) {
		return owner.overlayItems.get(i);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		mapView.getProjection();
		// Nothing is drawn while there are no items.
		if (size() > 0) {
			super.draw(canvas, mapView, shadow);

			boundCenterBottom(defaultMarker);

		}
	}

	@Override
	protected boolean onTap(int i) {

		boolean ret = true;
		// With either list empty, the tap is consumed by returning true, and nothing is selected.
		if (owner.overlayItems.size() <= 0 || owner.markers.size() <= 0) {
			return ret;
		}

		// record the selected pos
		owner.selectedMarkerPos = i;

		owner.mapReady = true;
		owner.mapLoaded = false;

		setFocus(owner.overlayItems.get(i));
		ret = owner.showPopup(i, this,
				owner.markers, owner.overlayItems);

		return ret;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// deselect marker
		owner.popView.setVisibility(View.GONE);
		// The popup is hidden first; the base class then does its own tap handling.
		return super.onTap(p, mapView);
	}

	@Override
	public int size() {
		return owner.overlayItems.size();
	}
}
