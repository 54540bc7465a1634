package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.common.Rect2;

import java.util.ArrayList;

/**
 * The writing surface of the handwriting screen: the finger draws strokes in the current colour,
 * as wide as the line width of the sizes (or the font size when writing text).
 */
public class HandImage extends View {

	private final ViewStyleSizes sizes;
	private final Rect2 area;
	private final ArrayList<Path> strokes = new ArrayList<Path>();
	private final ArrayList<Paint> paints = new ArrayList<Paint>();
	private Path current;
	private int color = Color.BLACK;
	private int mode = ViewStyleSizes.writeMode;

	public HandImage(Context context, Rect2 area, ViewStyleSizes sizes, int viewId) {
		super(context);
		this.area = area;
		this.sizes = sizes;
		if (HandwritingView.editing != null) {
			mode = HandwritingView.editing.getMode();
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** Removes everything written. */
	public void clear() {
		strokes.clear();
		paints.clear();
		invalidate();
	}

	public boolean isEmpty() {
		return strokes.isEmpty();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(area.width, area.height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			current = new Path();
			current.moveTo(x, y);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setColor(color);
			paint.setStrokeWidth(mode == ViewStyleSizes.lineMode ? sizes.getLineWidth()
					: Math.max(sizes.getFontSize() / 8, 1));
			strokes.add(current);
			paints.add(paint);
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				current.lineTo(x, y);
			}
			break;
		default:
			current = null;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		for (int i = 0; i < strokes.size(); i++) {
			canvas.drawPath(strokes.get(i), paints.get(i));
		}
	}
}
