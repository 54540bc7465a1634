/*
 * Plain holder of marker style settings: name, label, type, fill and stroke colors, hint, text and
 * background color strings, and an item list.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.ColorConst;

import java.util.ArrayList;

public class MarkerStyleInfo {

	public String name;
	public String label = "";
	public int type;
	public int fillColor =  ColorConst.DEFAULT_COLOR;
	public int strokeColor =  ColorConst.DEFAULT_COLOR;
	
	public String hint = "";
	public String textColor = "#000000";
	public String backColor = "#FFFFFF";
	
	/**
	 * Starts empty with capacity 0 and holds untyped elements.
	 */
	public ArrayList items = new ArrayList(0);

}
