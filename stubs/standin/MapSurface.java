/*
 * Stand-in map view base for the Baidu and AMap map view stand-ins. It renders no tiles: it paints
 * a plain background (grid lines, the known places of standin.PlaceTable as small squares), then
 * the subclass's overlays and, when asked, zoom buttons; it places child views at a map point or at
 * x/y, pans on drag and hands taps to the subclass. Points are in millionths of a degree.
 */
package standin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public abstract class MapSurface extends ViewGroup {

	/** Where a child view goes: at a map point, or at x/y in the view. */
	public static class Anchor extends ViewGroup.LayoutParams {
		/** The child's bottom centre sits on the point or on x/y. */
		public static final int BOTTOM_CENTER = 0;
		/** The child's top left corner sits on the point or on x/y. */
		public static final int TOP_LEFT = 1;

		public int x;
		public int y;
		public int alignment;
		protected boolean atPoint = false;
		protected int latitudeE6;
		protected int longitudeE6;

		public Anchor(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		public Anchor(int width, int height, int latitudeE6, int longitudeE6, boolean atPoint, int alignment) {
			super(width, height);
			this.atPoint = atPoint;
			this.latitudeE6 = latitudeE6;
			this.longitudeE6 = longitudeE6;
			this.alignment = alignment;
		}
	}

	public static final int MIN_ZOOM = 3;
	public static final int MAX_ZOOM = 19;

	protected int centerLatitudeE6 = 39915000;
	protected int centerLongitudeE6 = 116404000;
	protected int zoom = 12;
	protected boolean satellite = false;
	private boolean zoomControls = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY;
	private boolean dragging = false;

	protected MapSurface(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	/** Draws the overlays over the background. */
	protected abstract void drawOverlays(Canvas canvas);

	/** A tap at the map point under pixel x/y; true when an overlay took it. */
	protected abstract boolean tapOverlays(int latitudeE6, int longitudeE6, int x, int y);

	/** A tap none of the overlays took landed on a known place. */
	protected void onPlaceTapped(PlaceTable.Place place) {
	}

	/** The centre or the zoom changed. */
	protected void onMoved(boolean animated) {
	}

	public void setSatellite(boolean satellite) {
		this.satellite = satellite;
		invalidate();
	}

	public void setBuiltInZoomControls(boolean on) {
		this.zoomControls = on;
		invalidate();
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void moveTo(int latitudeE6, int longitudeE6, boolean animated) {
		centerLatitudeE6 = latitudeE6;
		centerLongitudeE6 = longitudeE6;
		moved(animated);
	}

	/** Kept within the zoom levels; returns the level set. */
	public int zoomTo(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		moved(false);
		return zoom;
	}

	private void moved(boolean animated) {
		postInvalidate();
		requestLayout();
		onMoved(animated);
	}

	/** The pixel of this view where the point is drawn. */
	public Point pixelOf(int latitudeE6, int longitudeE6, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(Mercator.x(longitudeE6, zoom) - Mercator.x(centerLongitudeE6, zoom) + getWidth() / 2.0);
		out.y = (int) Math.round(Mercator.y(latitudeE6, zoom) - Mercator.y(centerLatitudeE6, zoom) + getHeight() / 2.0);
		return out;
	}

	/** The map point under a pixel of this view, as {latitudeE6, longitudeE6}. */
	public int[] pointAt(int x, int y) {
		double wx = Mercator.x(centerLongitudeE6, zoom) + x - getWidth() / 2.0;
		double wy = Mercator.y(centerLatitudeE6, zoom) + y - getHeight() / 2.0;
		return new int[] { Mercator.latitudeE6(wy, zoom), Mercator.longitudeE6(wx, zoom) };
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0, y = 0, align = Anchor.TOP_LEFT;
			if (child.getLayoutParams() instanceof Anchor) {
				Anchor a = (Anchor) child.getLayoutParams();
				if (a.atPoint) {
					pixelOf(a.latitudeE6, a.longitudeE6, p);
					x = p.x;
					y = p.y;
				} else {
					x = a.x;
					y = a.y;
				}
				align = a.alignment;
				w = a.width > 0 ? a.width : w;
				h = a.height > 0 ? a.height : h;
			}
			if (align == Anchor.BOTTOM_CENTER) {
				x -= w / 2;
				y -= h;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(46, 74, 52) : Color.rgb(238, 234, 222));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(satellite ? Color.rgb(70, 104, 78) : Color.rgb(214, 208, 192));
		double ox = Mercator.x(centerLongitudeE6, zoom) - getWidth() / 2.0;
		double oy = Mercator.y(centerLatitudeE6, zoom) - getHeight() / 2.0;
		for (double x = 256 - (ox % 256); x < getWidth(); x += 256) {
			canvas.drawLine((float) x, 0, (float) x, getHeight(), paint);
		}
		for (double y = 256 - (oy % 256); y < getHeight(); y += 256) {
			canvas.drawLine(0, (float) y, getWidth(), (float) y, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		Point p = new Point();
		for (PlaceTable.Place place : PlaceTable.all()) {
			pixelOf((int) (place.latitude * 1e6), (int) (place.longitude * 1e6), p);
			canvas.drawRect(p.x - 3, p.y - 3, p.x + 3, p.y + 3, paint);
		}
		drawOverlays(canvas);
		if (zoomControls) {
			paint.setColor(Color.WHITE);
			canvas.drawRect(getWidth() - 48, getHeight() - 96, getWidth(), getHeight(), paint);
			paint.setColor(Color.DKGRAY);
			paint.setTextSize(32);
			canvas.drawText("+", getWidth() - 34, getHeight() - 60, paint);
			canvas.drawText("-", getWidth() - 30, getHeight() - 12, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (dragging || Math.abs(dx) > 8 || Math.abs(dy) > 8) {
				dragging = true;
				int[] c = pointAt((int) (getWidth() / 2 - dx), (int) (getHeight() / 2 - dy));
				centerLatitudeE6 = c[0];
				centerLongitudeE6 = c[1];
				downX = event.getX();
				downY = event.getY();
				invalidate();
				requestLayout();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				moved(false);
			} else {
				tap((int) event.getX(), (int) event.getY());
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** Zoom buttons first, then the overlays, then the known places. */
	public boolean tap(int x, int y) {
		if (zoomControls && x >= getWidth() - 48 && y >= getHeight() - 96) {
			zoomTo(zoom + (y < getHeight() - 48 ? 1 : -1));
			return true;
		}
		int[] at = pointAt(x, y);
		if (tapOverlays(at[0], at[1], x, y)) {
			return true;
		}
		Point p = new Point();
		for (PlaceTable.Place place : PlaceTable.all()) {
			pixelOf((int) (place.latitude * 1e6), (int) (place.longitude * 1e6), p);
			if (Math.abs(p.x - x) <= 12 && Math.abs(p.y - y) <= 12) {
				onPlaceTapped(place);
				return true;
			}
		}
		return false;
	}
}
