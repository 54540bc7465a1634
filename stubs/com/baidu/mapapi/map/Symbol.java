/*
 * Stand-in for the Baidu map SDK's symbol: the colour and width a Graphic's line is drawn with.
 */
package com.baidu.mapapi.map;

public class Symbol {

	/** A colour by its channels, each 0 to 255. */
	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha = 255;

		int toArgb() {
			return android.graphics.Color.argb(alpha, red, green, blue);
		}
	}

	Color lineColor;
	int lineWidth = 1;

	public void setLineSymbol(Color color, int width) {
		this.lineColor = color;
		this.lineWidth = width;
	}
}
