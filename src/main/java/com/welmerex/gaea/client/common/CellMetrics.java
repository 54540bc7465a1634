package com.welmerex.gaea.client.common;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A text font: its style bits and its size in pixels, with the heights measured for them. The
 * style bits are the ones the style sheet gives: 8 normal, 16 bold, 32 italic (combined with or).
 */
public class CellMetrics {

	static final int BOLD = 16;
	static final int ITALIC = 32;

	public int style;
	public int size;
	/** Height of the glyphs, from the top of the highest to the bottom of the lowest. */
	public int height;
	/** Distance from one line's baseline to the next. */
	public int lineHeight;
	/** How far the baseline lies below the top of a line. */
	int ascent;

	public CellMetrics(int style, int size) {
		this.style = style;
		this.size = size;
		Paint paint = new Paint();
		applyTo(paint);
		Paint.FontMetrics fm = paint.getFontMetrics();
		this.ascent = (int) Math.ceil(-fm.ascent);
		this.height = (int) Math.ceil(fm.descent - fm.ascent);
		this.lineHeight = (int) Math.ceil(paint.getFontSpacing());
		// Without font data the metrics come back 0: the size stands in for them.
		if (this.height <= 0) {
			this.height = size;
			this.ascent = size * 4 / 5;
		}
		this.lineHeight = Math.max(1, Math.max(this.lineHeight, this.height));
	}

	/**
	 * Sets the typeface and text size of paint to this font.
	 */
	public void applyTo(Paint paint) {
		int typeStyle = Typeface.NORMAL;
		if ((style & BOLD) != 0 && (style & ITALIC) != 0) {
			typeStyle = Typeface.BOLD_ITALIC;
		} else if ((style & BOLD) != 0) {
			typeStyle = Typeface.BOLD;
		} else if ((style & ITALIC) != 0) {
			typeStyle = Typeface.ITALIC;
		}
		paint.setTypeface(Typeface.defaultFromStyle(typeStyle));
		paint.setTextSize(size);
	}
}
