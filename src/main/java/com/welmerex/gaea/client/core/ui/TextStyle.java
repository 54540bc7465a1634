package com.welmerex.gaea.client.core.ui;

/**
 * How text is drawn: fontStyle is the style code of the font (bold, italic, monospace, ...),
 * textSize its size in pixels, 0 for the default.
 */
public class TextStyle {
	public int fontStyle;
	public int textSize;
}
