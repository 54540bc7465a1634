/*
 * Holds one page's display values: font flags, margins, paddings, opacity and, further down, size,
 * position and scale. Every margin and padding starts at -1, like width and height, and opacity
 * and scale both start at 0.7.
 */
package com.welmerex.gaea.client.html;

public class DisplayStyle {
	public boolean italic;
	public int marginBottom;
	public int paddingLeft;
	public int paddingRight;

	public DisplayStyle(HtmlPage owner) {
		this.owner = owner;

		this.fontStyle = "normal";
		this.marginTop = -1;
		this.marginBottom = -1;
		this.marginLeft = -1;
		this.marginRight = -1;
		this.paddingTop = -1;
		this.paddingBottom = -1;
		this.paddingLeft = -1;
		this.paddingRight = -1;

		this.bold = false;
		this.italic = false;
		this.opacity = 0.7D;
	}

	/**
	 * Fields declared after the constructor still hold their initial values before its body runs,
	 * because Java runs field initializers first.
	 */
	final HtmlPage owner;
	public double opacity;
	public boolean bold;
	public String fontStyle;
	public int marginTop;
	public int marginLeft;
	public int marginRight;
	public int paddingTop;
	public int paddingBottom;
	/** The page's size (-1 unset), where it sits and how it scales, as fetchPageInfo reads them. */
	public int width = -1;
	public int height = -1;
	public String position = "normal";
	public int x;
	public int y;
	public int top = -1;
	public int bottom = -1;
	public int left = -1;
	public int right = -1;
	public boolean fullScreen;
	public boolean fixedSize;
	public double scale = 0.7;
}
