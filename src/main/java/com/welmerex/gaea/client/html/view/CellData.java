package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.Rect2;

/**
 * One value of a chart: its text and number, the link it opens, and the rects of its bar, its
 * table cell and its legend entry.
 */
public class CellData {

	public String text = "";
	public double value;
	public int color;
	public boolean highlighted;
	public boolean isLink;
	public String linkUrl = "";
	/** How the link opens: 0 in the page, 1 a new page, 2 a popup, 3 outside the client. */
	public int linkTarget = 1;
	/** Markup shown in a popup when the cell is tapped. */
	public String popupHtml;
	public Rect2 barRect = new Rect2();
	public Rect2 cellRect = new Rect2();
	public Rect2 legendRect = new Rect2();
	public Rect2 legendTextRect = new Rect2();
	public Rect2 markerRect = new Rect2();
}
