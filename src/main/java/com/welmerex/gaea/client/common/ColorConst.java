package com.welmerex.gaea.client.common;

/**
 * Default colours (ARGB ints) and the few default numbers that the views share with them.
 */
public class ColorConst {

	public static final int BLACK = 0xFF000000;
	public static final int WHITE = 0xFFFFFFFF;
	public static final int SILVER = 0xFFC0C0C0;

	/** Behind full-screen content such as an image preview or the signature pad. */
	public static final int BACKGROUND = 0xFFEEEEEE;
	/** The background a style gets when it asks for one and names no colour. */
	public static final int DEFAULT_BACKGROUND = WHITE;
	public static final int DEFAULT_BACKGROUND_COLOR = WHITE;
	public static final int DEFAULT_TEXT = 0xFF333333;
	public static final int TEXT = 0xFF333333;
	public static final int DEFAULT_PEN = BLACK;
	/** Map markers and lines. */
	public static final int DEFAULT_COLOR = 0xFF3385FF;
	public static final int DEFAULT_LINE_COLOR = 0xFF3385FF;
	public static final int SCROLL_BAR = 0x99888888;

	/** A padding or size that is not set yet. */
	public static final int DEFAULT_VALUE = -1;
	/** The plain (not satellite) map type. */
	public static final int DEFAULT = 0;
	/** The zoom level a map opens at when the page gives none. */
	public static final int ZOOM_HIGHT = 16;

	public static int textColor = BLACK;
	public static int backgroundColor = WHITE;
	public static int borderColor = 0xFF999999;
	public static int scrollbarColor = SCROLL_BAR;
}
