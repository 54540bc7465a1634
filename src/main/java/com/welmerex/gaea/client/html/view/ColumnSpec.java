package com.welmerex.gaea.client.html.view;

/**
 * A chart column taken from the data: the letter of the data column holding its values and the
 * letter of the column holding their links ("" for none).
 */
public class ColumnSpec {

	public String column = "A";
	public String linkColumn = "";

	public ColumnSpec() {
	}

	public ColumnSpec(String column, String linkColumn) {
		this.column = column;
		this.linkColumn = linkColumn;
	}
}
