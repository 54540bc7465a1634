/*
 * Holds one view's font size and border width in pixels, converted from dip with
 * StringUtil.dipToPx, alongside static bounds and defaults shared by all instances.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.util.StringUtil;

public class ViewStyleSizes {
	public static int minFontSize = StringUtil.dipToPx(14);
	public static int maxFontSize = StringUtil.dipToPx(32);
	public static int defaultFontSize = StringUtil.dipToPx(16);
	public static int writeMode = 11;
	public static int lineMode = 12;
	public static int indentSize = 3;
	public static int defaultLineWidth = StringUtil.dipToPx(1);
	public int lineWidth = defaultLineWidth;
	/**
	 * Starts at the minimum size, not at defaultFontSize.
	 */
	public int fontSize = minFontSize;

	/**
	 * 设置边框宽度。
	 * 
	 * @param width
	 *            边框宽度。
	 */
	public void setLineWidth(int width) {
		lineWidth = width;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getMaxFontSize() {
		return maxFontSize;
	}

	/**
	 * Values below minFontSize (14 dip in pixels) are ignored and the current size is kept;
	 * maxFontSize is not enforced here.
	 */
	public void setFontSize(int value) {
		if (value >= minFontSize) {
			fontSize = value;
		}
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public int getDefaultFontSize() {
		return defaultFontSize;
	}

	public int getDefaultLineWidth() {
		return defaultLineWidth;
	}

}
