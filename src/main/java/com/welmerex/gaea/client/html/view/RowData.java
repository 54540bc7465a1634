package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.Rect2;

import java.util.ArrayList;

/**
 * One row of a chart's data: its label, its cells and where its group of columns is drawn.
 * Row 0 holds the column titles.
 */
public class RowData {

	public String label = "";
	/** The cells of the row, one CellData per chart column. */
	public ArrayList cells = new ArrayList();
	public Rect2 bounds = new Rect2();
	public Rect2 labelRect = new Rect2();
	public double maxValue;
}
