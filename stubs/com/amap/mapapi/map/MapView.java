/*
 * Stand-in for the AMap SDK's map view: a standin.MapSurface (plain background, no tiles) that
 * draws the project's overlays, keeps its centre, zoom and satellite mode and places child views
 * by MapView.LayoutParams.
 */
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.amap.mapapi.core.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import standin.MapSurface;

public class MapView extends MapSurface {

	/** Where a child view goes: at a map point, or at x/y in the view. */
	public static class LayoutParams extends MapSurface.Anchor {
		public GeoPoint point;

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height, x, y, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height, point.getLatitudeE6(), point.getLongitudeE6(), true, alignment);
			this.point = point;
		}
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context) {
		super(context);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	/** The overlays, drawn in list order; taps go to the last one first. Null entries are skipped. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Takes the view in at these params when it is not a child yet. */
	@Override
	public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
		if (view.getParent() == this) {
			super.updateViewLayout(view, params);
		} else {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			addView(view, params);
		}
	}

	@Override
	protected void drawOverlays(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			if (overlay != null) {
				overlay.draw(canvas, this, true);
				overlay.draw(canvas, this, false);
			}
		}
	}

	@Override
	protected boolean tapOverlays(int latitudeE6, int longitudeE6, int x, int y) {
		GeoPoint point = new GeoPoint(latitudeE6, longitudeE6);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (overlay != null && overlay.onTap(point, this)) {
				return true;
			}
		}
		return false;
	}
}
