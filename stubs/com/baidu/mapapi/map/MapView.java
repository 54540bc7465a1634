/*
 * Stand-in for the Baidu map SDK's map view: a standin.MapSurface (plain background, no tiles)
 * that draws the project's overlays, keeps its centre, zoom and satellite mode, places child views
 * by MapView.LayoutParams and reports snapshots, moves and taps on places to its listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import standin.MapSurface;
import standin.PlaceTable;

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
	private final MapController controller;
	private boolean loaded = false;
	private MKMapViewListener listener;

	public MapView(Context context) {
		super(context);
		controller = new MapController(this);
	}

	public MapController getController() {
		return controller;
	}

	/** The overlays, drawn in list order; taps go to the last one first. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	/** Redraws the map with its overlays as they are now. */
	public void refresh() {
		postInvalidate();
		requestLayout();
	}

	/** Paints the map into a bitmap and hands it to the listener's onGetCurrentMap. */
	public boolean getCurrentMap() {
		if (listener == null) {
			return false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
						Bitmap.Config.ARGB_8888);
				draw(new Canvas(bitmap));
				if (listener != null) {
					listener.onGetCurrentMap(bitmap);
				}
			}
		});
		return true;
	}

	public void onPause() {
	}

	public void onResume() {
		invalidate();
	}

	/** Drops the overlays, the listener and the child views; the view is not used afterwards. */
	public void destroy() {
		overlays.clear();
		listener = null;
		removeAllViews();
	}

	/** The pixel of this view where the point is drawn. */
	public Point toPixels(GeoPoint point, Point out) {
		return pixelOf(point.getLatitudeE6(), point.getLongitudeE6(), out);
	}

	@Override
	protected void drawOverlays(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			if (overlay != null) {
				overlay.draw(canvas, this);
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

	@Override
	protected void onPlaceTapped(PlaceTable.Place place) {
		if (listener != null) {
			listener.onClickMapPoi(new MapPoi(place.name,
					new GeoPoint((int) (place.latitude * 1e6), (int) (place.longitude * 1e6))));
		}
	}

	@Override
	protected void onMoved(final boolean animated) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onMapMoveFinish();
					if (animated) {
						listener.onMapAnimationFinish();
					}
				}
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!loaded && listener != null) {
			loaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onMapLoadFinish();
					}
				}
			});
		}
	}
}
