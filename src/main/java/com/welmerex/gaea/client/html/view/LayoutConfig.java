package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.engine.NameAreaType;

/**
 * A chart layout class of the chart configuration: which titles and lines show, where the
 * legend goes and the widths and gaps of the columns (in em).
 */
public class LayoutConfig {

	public String className = "";
	public boolean showTitle;
	public boolean showSubtitle;
	public boolean showFootnote;
	public boolean showAxisY;
	public boolean showLine;
	public boolean verticalLabels;
	public NameAreaType legendPosition = NameAreaType.RT_PROPAREA_HIDDEN;
	public NameAreaType xStyle = NameAreaType.RT_XSTYLE_LABEL;
	public String columnGap = "1em";
	public String columnSpace = "0em";
	public String columnWidth = "1em";
	/** Label format, "$VALUE" followed by a suffix; "" for none. */
	public String labelFormat = "";
}
