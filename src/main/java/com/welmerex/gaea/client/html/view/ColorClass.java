package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/**
 * A colour class of a column chart, as sys/biconfig.xml gives it: the background colour or
 * image, the colours of the names, labels and axis lines, the popup's text and background, and
 * one HandSignInfo (colour and its text) per column.
 */
public class ColorClass {
	public String className;
	public int backgroundColor;
	public String backgroundImage;
	public int nameColor;
	public int labelColor;
	public String labelColorName;
	public int lineColor;
	public String lineColorName;
	public String popTextColor;
	public String popBgColor;
	public ArrayList columnColors = new ArrayList();
}
