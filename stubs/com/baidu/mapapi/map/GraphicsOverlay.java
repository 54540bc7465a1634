/*
 * Stand-in for the Baidu map SDK's graphics overlay: it draws its graphics as lines over the map
 * and removes them by id.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {

	private final MapView mapView;
	private final List<Graphic> graphics = new ArrayList<Graphic>();
	private long nextId = 1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicsOverlay(MapView mapView) {
		this.mapView = mapView;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	/** Adds the graphic and returns its id. */
	public long setData(Graphic graphic) {
		graphic.id = nextId++;
		graphics.add(graphic);
		mapView.postInvalidate();
		return graphic.id;
	}

	public void removeGraphic(long id) {
		for (int i = graphics.size() - 1; i >= 0; i--) {
			if (graphics.get(i).id == id) {
				graphics.remove(i);
			}
		}
		mapView.postInvalidate();
	}

	public void removeAll() {
		graphics.clear();
		mapView.postInvalidate();
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		Point p = new Point();
		for (Graphic graphic : new ArrayList<Graphic>(graphics)) {
			if (graphic.geometry.points.length < 2) {
				continue;
			}
			Path path = new Path();
			for (int i = 0; i < graphic.geometry.points.length; i++) {
				mapView.toPixels(graphic.geometry.points[i], p);
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			Symbol symbol = graphic.symbol;
			paint.setColor(symbol != null && symbol.lineColor != null ? symbol.lineColor.toArgb() : android.graphics.Color.BLUE);
			paint.setStrokeWidth(symbol != null ? symbol.lineWidth : 1);
			canvas.drawPath(path, paint);
		}
	}
}
