package com.welmerex.gaea.client.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.html.view.ResizeHandle;

import java.util.ArrayList;

/**
 * The surface page views paint on: text, lines, rectangles, rounded rectangles, images and
 * drawables, over an android.graphics.Canvas of width by height pixels. It keeps one clip rect;
 * setting a clip replaces the previous one, so a clip read with getClip can be put back later.
 * The canvas may be null: such a surface only measures text.
 */
public class Canvas2 {

	/** Round only the left or only the right corners of a rounded rectangle. */
	public static final ResizeHandle CORNERS_LEFT = ResizeHandle.LEFT;
	public static final ResizeHandle CORNERS_RIGHT = ResizeHandle.RIGHT;

	/** Opacity (0-255) that dialog panels are filled with. */
	public static final int DEFAULT_ALPHA = 255;
	/** Colours laid over a pressed button: one darkens it, the other lightens it. */
	public static final int DARK_SHADE = 0x33000000;
	public static final int LIGHT_SHADE = 0x33FFFFFF;

	public Canvas canvas;
	public Canvas nativeCanvas;
	public int width;
	public int height;
	/** Opacity (0-255) that views draw their images with on this surface. */
	public int opacity = 255;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect2 clip;
	private int clipSave;
	/** The clip saves under the saves that the current clip nests in. */
	private ArrayList<Integer> outerClipSaves = new ArrayList<Integer>();

	public Canvas2(Context context, int width, int height, Canvas canvas) {
		this.width = width;
		this.height = height;
		this.canvas = canvas;
		this.nativeCanvas = canvas;
		this.clip = new Rect2(0, 0, width, height);
		if (canvas != null) {
			clipSave = canvas.save();
		}
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Canvas getDrawCanvas() {
		return canvas;
	}

	public Canvas getNativeCanvas() {
		return canvas;
	}

	/**
	 * The paint that fills are drawn with; images drawn "with" it take its alpha.
	 */
	public Paint getPaint() {
		paint.setAlpha(opacity);
		return paint;
	}

	/**
	 * Sets the opacity of bitmaps and images drawn from now on, from 0 (none) to 1 (opaque).
	 */
	public void setAlpha(float alpha) {
		opacity = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
	}

	// ------------------------------------------------------------------ clip

	public Rect2 getClip() {
		return new Rect2(clip);
	}

	public Rect2 getClipRect() {
		return getClip();
	}

	/**
	 * Replaces the clip with r (not the overlap of both). A clip set inside a save made since the
	 * last clip (a page moved to its rect's corner) nests inside it, until that save is restored.
	 */
	public void setClip(Rect2 r) {
		clip.set(r);
		if (canvas != null) {
			int count = canvas.getSaveCount();
			while (count <= clipSave && !outerClipSaves.isEmpty()) {
				clipSave = outerClipSaves.remove(outerClipSaves.size() - 1);
			}
			if (count > clipSave + 1) {
				outerClipSaves.add(clipSave);
				clipSave = count;
			}
			canvas.restoreToCount(clipSave);
			clipSave = canvas.save();
			canvas.clipRect(r.x, r.y, r.x + r.width, r.y + r.height);
		}
	}

	public void clipRect(Rect2 r) {
		setClip(r);
	}

	public void clipTo(Rect2 r) {
		setClip(r);
	}

	// ------------------------------------------------------------------ shapes

	public void drawLine(int x1, int y1, int x2, int y2, int color, float lineWidth) {
		if (canvas == null) {
			return;
		}
		Paint p = shapePaint(color, Paint.Style.STROKE, lineWidth, -1);
		canvas.drawLine(x1, y1, x2, y2, p);
	}

	/**
	 * A rect in color, with corners of the given radius when it is above 0. strokeWidth is the
	 * line width for Paint.Style.STROKE; 0 or less gives a 1-pixel line. A stroke stays inside
	 * the rect.
	 */
	public void drawRect(Rect2 r, int color, int radius, double strokeWidth, Paint.Style style) {
		drawShape(r, color, radius, strokeWidth, -1, style, null);
	}

	public void fillRect(Rect2 r, int color, int radius, double strokeWidth, Paint.Style style) {
		drawShape(r, color, radius, strokeWidth, -1, style, null);
	}

	/**
	 * As fillRect, drawn at the fraction alpha (0 to 1) of the colour's own opacity.
	 */
	public void fillRect(Rect2 r, int color, int radius, int strokeWidth, double alpha,
			Paint.Style style) {
		drawShape(r, color, radius, strokeWidth, alpha, style, null);
	}

	public void fillRect(int color, int x, int y, int w, int h) {
		drawShape(new Rect2(x, y, w, h), color, 0, 0, -1, Paint.Style.FILL, null);
	}

	public void fillRoundRect(Rect2 r, int color, int radius, double strokeWidth,
			Paint.Style style) {
		drawShape(r, color, radius, strokeWidth, -1, style, null);
	}

	/**
	 * Rounds only the corners that corners names: a side (LEFT, TOP, ...) rounds both of its
	 * corners, a corner (LEFT_TOP, ...) only that one, and null or NULL none.
	 */
	public void fillRoundRect(Rect2 r, int color, int radius, double strokeWidth,
			Paint.Style style, ResizeHandle corners) {
		drawShape(r, color, radius, strokeWidth, -1, style, corners == null ? ResizeHandle.NULL
				: corners);
	}

	public void fillCellRect(Rect2 r, int color, int radius, double strokeWidth,
			Paint.Style style, ResizeHandle corners) {
		fillRoundRect(r, color, radius, strokeWidth, style, corners);
	}

	public void drawRoundRect(Rect2 r, int radius, int strokeWidth, int color,
			ResizeHandle corners, Paint.Style style) {
		fillRoundRect(r, color, radius, strokeWidth, style, corners);
	}

	/**
	 * Fills with color at opacity alpha (0-255) instead of the colour's own.
	 */
	public void fillRoundRectWithAlpha(Rect2 r, int radius, int strokeWidth, int color,
			int alpha, Paint.Style style) {
		drawShape(r, (color & 0x00FFFFFF) | (alpha << 24), radius, strokeWidth, -1, style, null);
	}

	/**
	 * As fillRoundRectWithAlpha, then lays the translucent shade colour over it.
	 */
	public void fillShadedRoundRect(Rect2 r, int radius, int strokeWidth, int color, int alpha,
			int shade, Paint.Style style) {
		fillRoundRectWithAlpha(r, radius, strokeWidth, color, alpha, style);
		drawShape(r, shade, radius, strokeWidth, -1, style, null);
	}

	/**
	 * A box filled with fillColor and framed borderWidth pixels wide in borderColor; a
	 * borderWidth of 0 draws no frame. alpha is a fraction (0 to 1) of the colours' opacity, or
	 * below 0 for none.
	 */
	public void drawBox(Rect2 r, int fillColor, int borderColor, int radius, int borderWidth,
			boolean dashed, double alpha) {
		drawShape(r, fillColor, radius, 0, alpha, Paint.Style.FILL, null);
		if (borderWidth > 0 && canvas != null) {
			Paint p = shapePaint(borderColor, Paint.Style.STROKE, borderWidth, alpha);
			if (dashed) {
				p.setPathEffect(new DashPathEffect(new float[] { borderWidth * 3, borderWidth * 2 }, 0));
			}
			float half = borderWidth / 2f;
			RectF rf = new RectF(r.x + half, r.y + half, r.x + r.width - half, r.y + r.height - half);
			canvas.drawRoundRect(rf, radius, radius, p);
		}
	}

	public void drawBorder(Rect2 r, int fillColor, int borderColor, int radius, int borderWidth,
			boolean dashed, double alpha) {
		drawBox(r, fillColor, borderColor, radius, borderWidth, dashed, alpha);
	}

	/**
	 * The circle inscribed in r, filled with color and ringed borderWidth wide in borderColor.
	 */
	public void fillCircle(Rect2 r, int color, int borderWidth, int borderColor) {
		if (canvas == null) {
			return;
		}
		float cx = r.x + r.width / 2f;
		float cy = r.y + r.height / 2f;
		float radius = Math.min(r.width, r.height) / 2f;
		canvas.drawCircle(cx, cy, radius, shapePaint(color, Paint.Style.FILL, 0, -1));
		if (borderWidth > 0) {
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f,
					shapePaint(borderColor, Paint.Style.STROKE, borderWidth, -1));
		}
	}

	public void fillTriangle(Point3 a, Point3 b, Point3 c, int color, Paint.Style style) {
		if (canvas == null) {
			return;
		}
		Path path = new Path();
		path.moveTo(a.x, a.y);
		path.lineTo(b.x, b.y);
		path.lineTo(c.x, c.y);
		path.close();
		canvas.drawPath(path, shapePaint(color, style, 0, -1));
	}

	public void drawTriangle(Point3 a, Point3 b, Point3 c, int color, Paint.Style style) {
		fillTriangle(a, b, c, color, style);
	}

	/**
	 * Stands in for an image that could not be had: a light box with a cross.
	 */
	public void drawErrorFrame(Rect2 r) {
		drawShape(r, 0xFFF2F2F2, 0, 0, -1, Paint.Style.FILL, null);
		drawShape(r, 0xFFBBBBBB, 0, 1, -1, Paint.Style.STROKE, null);
		drawLine(r.x, r.y, r.x + r.width, r.y + r.height, 0xFFCC3333, 1);
		drawLine(r.x + r.width, r.y, r.x, r.y + r.height, 0xFFCC3333, 1);
	}

	/**
	 * Stands in for an image still loading: a light box with a frame.
	 */
	public void drawLoadingFrame(Rect2 r) {
		drawShape(r, 0xFFF2F2F2, 0, 0, -1, Paint.Style.FILL, null);
		drawShape(r, 0xFFBBBBBB, 0, 1, -1, Paint.Style.STROKE, null);
	}

	private Paint shapePaint(int color, Paint.Style style, double strokeWidth, double alpha) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		if (alpha >= 0) {
			p.setAlpha((int) (Color.alpha(color) * Math.min(alpha, 1.0)));
		}
		p.setStyle(style);
		p.setStrokeWidth(strokeWidth > 0 ? (float) strokeWidth : 1f);
		return p;
	}

	private void drawShape(Rect2 r, int color, int radius, double strokeWidth, double alpha,
			Paint.Style style, ResizeHandle corners) {
		if (canvas == null || r == null) {
			return;
		}
		Paint p = shapePaint(color, style, strokeWidth, alpha);
		float inset = style == Paint.Style.FILL ? 0f : p.getStrokeWidth() / 2f;
		RectF rf = new RectF(r.x + inset, r.y + inset, r.x + r.width - inset, r.y + r.height
				- inset);
		if (radius <= 0) {
			canvas.drawRect(rf, p);
		} else if (corners == null) {
			canvas.drawRoundRect(rf, radius, radius, p);
		} else {
			// radii run top-left, top-right, bottom-right, bottom-left, two values each
			boolean lt = corners == ResizeHandle.LEFT || corners == ResizeHandle.TOP
					|| corners == ResizeHandle.LEFT_TOP;
			boolean rt = corners == ResizeHandle.RIGHT || corners == ResizeHandle.TOP
					|| corners == ResizeHandle.RIGHT_TOP;
			boolean rb = corners == ResizeHandle.RIGHT || corners == ResizeHandle.BOTTOM
					|| corners == ResizeHandle.RIGHT_BOTTOM;
			boolean lb = corners == ResizeHandle.LEFT || corners == ResizeHandle.BOTTOM
					|| corners == ResizeHandle.LEFT_BOTTOM;
			float[] radii = new float[8];
			boolean[] round = { lt, rt, rb, lb };
			for (int i = 0; i < 4; i++) {
				radii[2 * i] = radii[2 * i + 1] = round[i] ? radius : 0;
			}
			Path path = new Path();
			path.addRoundRect(rf, radii, Path.Direction.CW);
			canvas.drawPath(path, p);
		}
	}

	// ------------------------------------------------------------------ images

	/**
	 * Draws bitmap unscaled with its top-left corner at r's, cut to r.
	 */
	public void drawBitmap(Bitmap bitmap, Rect2 r) {
		if (canvas == null || bitmap == null || bitmap.isRecycled()) {
			return;
		}
		canvas.save();
		canvas.clipRect(r.x, r.y, r.x + r.width, r.y + r.height);
		canvas.drawBitmap(bitmap, r.x, r.y, getPaint());
		canvas.restore();
	}

	public void drawRegion(Bitmap bitmap, Rect2 r) {
		drawBitmap(bitmap, r);
	}

	/**
	 * Draws the part src of bitmap (all of it when src is null) scaled into dst.
	 */
	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst) {
		if (canvas == null || bitmap == null || bitmap.isRecycled()) {
			return;
		}
		canvas.drawBitmap(bitmap, src, dst, getPaint());
	}

	public void drawBitmapRect(Bitmap bitmap, Rect src, Rect dst) {
		drawBitmap(bitmap, src, dst);
	}

	/**
	 * Draws all of bitmap scaled into r.
	 */
	public void drawImage(Bitmap bitmap, Rect2 r) {
		drawBitmap(bitmap, null, new Rect(r.x, r.y, r.x + r.width, r.y + r.height));
	}

	/**
	 * Draws d into r on target at opacity alpha (0-255). With fit 1 it is stretched over r; with
	 * 0 it keeps its own size, centred in r.
	 */
	private void paintDrawable(Drawable d, Canvas target, int alpha, Rect2 r, int fit) {
		if (d == null || target == null || r == null) {
			return;
		}
		int w = r.width;
		int h = r.height;
		if (fit == 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			w = d.getIntrinsicWidth();
			h = d.getIntrinsicHeight();
		}
		int x = r.x + (r.width - w) / 2;
		int y = r.y + (r.height - h) / 2;
		d.setBounds(x, y, x + w, y + h);
		d.setAlpha(alpha);
		d.draw(target);
		// drawables are shared between views: leave them opaque for the next one
		d.setAlpha(255);
	}

	/**
	 * owner, here and below, is the view that draws the image.
	 */
	public void drawDrawable(Drawable d, int alpha, Rect2 r, int fit, Object owner) {
		paintDrawable(d, canvas, alpha, r, fit);
	}

	public void drawDrawable(Drawable d, Canvas target, Rect2 r, Object owner) {
		paintDrawable(d, target, opacity, r, 1);
	}

	public void drawDrawable(Drawable d, Paint p, Rect2 r, Object owner) {
		paintDrawable(d, canvas, p.getAlpha(), r, 1);
	}

	public void drawImage(Drawable d, Canvas target, Rect2 r, Object owner) {
		paintDrawable(d, target, opacity, r, 1);
	}

	public void drawImage(Drawable d, Canvas target, Rect2 r, int fit, Object owner) {
		paintDrawable(d, target, opacity, r, fit);
	}

	public void drawImage(Drawable d, Paint p, Rect2 r, Object owner) {
		paintDrawable(d, canvas, p.getAlpha(), r, 1);
	}

	public void drawImage(Drawable d, Paint p, Rect2 r, int fit, Object owner) {
		paintDrawable(d, canvas, p.getAlpha(), r, fit);
	}

	// ------------------------------------------------------------------ text

	/**
	 * Width in pixels of text in font; with several lines, of the widest.
	 */
	public int measureTextWidth(CellMetrics font, String text) {
		if (text == null || text.length() == 0) {
			return 0;
		}
		Paint p = textPaint(font, 0);
		float widest = 0;
		for (String line : text.split("\n", -1)) {
			widest = Math.max(widest, p.measureText(line));
		}
		return (int) Math.ceil(widest);
	}

	public int measureText(CellMetrics font, String text) {
		return measureTextWidth(font, text);
	}

	/**
	 * Height of text wrapped at maxWidth, with at most maxLines lines when that is above 0.
	 * textStyle is the view's text style; it changes nothing here.
	 */
	public int measureTextHeight(CellMetrics font, String text, int maxWidth, int maxLines,
			Object textStyle) {
		return wrap(font, text, maxWidth, maxLines).size() * font.lineHeight;
	}

	/**
	 * text cut so that, wrapped at this surface's width, it takes at most maxLines lines (when
	 * above 0) and maxHeight pixels; a cut text ends in suffix. Text that fits comes back as is.
	 */
	public String ellipsize(String text, String suffix, CellMetrics font, int maxLines,
			int maxHeight, Object textStyle) {
		if (text == null) {
			return text;
		}
		int lines = Math.max(1, maxHeight / font.lineHeight);
		if (maxLines > 0) {
			lines = Math.min(lines, maxLines);
		}
		if (wrap(font, text, width, -1).size() <= lines) {
			return text;
		}
		// the longest start of text that still fits with the suffix added
		int lo = 0;
		int hi = text.length();
		while (lo < hi) {
			int mid = (lo + hi + 1) / 2;
			if (wrap(font, text.substring(0, mid) + suffix, width, -1).size() <= lines) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		return text.substring(0, lo) + suffix;
	}

	/**
	 * Draws text in color inside r, wrapped at r's width into as many lines as r's height holds
	 * (at least one), and at most maxLines when that is above 0. hAlign and vAlign place each line
	 * and the block of lines, in percent: 0 left or top, 50 centre, 100 right or bottom.
	 */
	public void drawText(String text, int color, Rect2 r, int hAlign, int vAlign,
			CellMetrics font, int maxLines) {
		int fit = Math.max(1, r.height / font.lineHeight);
		if (maxLines > 0) {
			fit = Math.min(fit, maxLines);
		}
		drawLines(wrap(font, text, r.width, fit), color, r, hAlign, vAlign, font);
	}

	public void drawText(String text, int color, Rect2 r, int hAlign, int vAlign,
			CellMetrics font, int maxLines, Object textStyle) {
		drawText(text, color, r, hAlign, vAlign, font, maxLines);
	}

	public void drawWrappedText(String text, int color, Rect2 r, int hAlign, int vAlign,
			CellMetrics font, int maxLines, Object textStyle) {
		drawText(text, color, r, hAlign, vAlign, font, maxLines);
	}

	/**
	 * Draws text on one line; when it is wider than r it starts at r's left edge and is cut at the
	 * right one.
	 */
	public void drawTextLine(String text, int color, Rect2 r, int hAlign, int vAlign,
			CellMetrics font, int maxLines) {
		if (text == null) {
			return;
		}
		if (measureTextWidth(font, text) > r.width) {
			hAlign = 0;
		}
		ArrayList<String> lines = new ArrayList<String>();
		lines.add(text.replace('\n', ' '));
		drawLines(lines, color, r, hAlign, vAlign, font);
	}

	public void drawClippedText(String text, int color, Rect2 r, int hAlign, int vAlign,
			CellMetrics font, int maxLines, Object textStyle) {
		drawTextLine(text, color, r, hAlign, vAlign, font, maxLines);
	}

	private Paint textPaint(CellMetrics font, int color) {
		font.applyTo(textPaint);
		textPaint.setColor(color);
		textPaint.setStyle(Paint.Style.FILL);
		return textPaint;
	}

	private void drawLines(ArrayList<String> lines, int color, Rect2 r, int hAlign, int vAlign,
			CellMetrics font) {
		if (canvas == null || lines.isEmpty()) {
			return;
		}
		hAlign = Math.max(0, Math.min(100, hAlign));
		vAlign = Math.max(0, Math.min(100, vAlign));
		Paint p = textPaint(font, color);
		int top = r.y + (r.height - lines.size() * font.lineHeight) * vAlign / 100;
		canvas.save();
		canvas.clipRect(r.x, r.y, r.x + r.width, r.y + r.height);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			int w = (int) Math.ceil(p.measureText(line));
			int x = r.x + (r.width - w) * hAlign / 100;
			int base = top + i * font.lineHeight + (font.lineHeight - font.height) / 2 + font.ascent;
			canvas.drawText(line, x, base, p);
		}
		canvas.restore();
	}

	/**
	 * Splits text into lines no wider than maxWidth (no limit when it is 0 or less), breaking at
	 * line feeds and, where it can, after a space; keeps at most maxLines lines when above 0.
	 */
	private ArrayList<String> wrap(CellMetrics font, String text, int maxWidth, int maxLines) {
		ArrayList<String> lines = new ArrayList<String>();
		if (text == null || text.length() == 0) {
			return lines;
		}
		Paint p = textPaint(font, 0);
		for (String para : text.split("\n", -1)) {
			int start = 0;
			do {
				int end = para.length();
				if (maxWidth > 0 && p.measureText(para, start, end) > maxWidth) {
					// the most characters that fit, at least one
					int lo = start + 1;
					int hi = end;
					while (lo < hi) {
						int mid = (lo + hi + 1) / 2;
						if (p.measureText(para, start, mid) <= maxWidth) {
							lo = mid;
						} else {
							hi = mid - 1;
						}
					}
					end = lo;
					int space = para.lastIndexOf(' ', end - 1);
					if (space > start) {
						end = space + 1;
					}
				}
				lines.add(para.substring(start, end).trim());
				if (maxLines > 0 && lines.size() == maxLines) {
					return lines;
				}
				start = end;
			} while (start < para.length());
		}
		return lines;
	}
}
