package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.engine.NameAreaType;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.html.dom.TagIds;

import java.util.ArrayList;

/**
 * The base of the chart controls. It keeps the chart's data (rows of cells, the columns taken
 * from the data source, the colours), its titles and legend, and the areas a chart is divided
 * into: title, subtitle and footnote bands, the legend, the value axis, the plot and the table
 * of an "excel" style chart.
 *
 * The markup of a chart holds a source node (type xml or csv, src the file or http url, name the
 * letter of the label column, and one column child per chart column with the data column letter
 * in value and the link column letter in href), a title node (its text, the subtitle in caption
 * and the footnote in title) and optionally a data node whose rows are the data itself.
 */
public class ChartBaseView extends PageView {

	public NameAreaType chartType;
	public NameAreaType dataSourceType = NameAreaType.RT_ERROR;
	public NameAreaType dataMode = NameAreaType.RT_USEDATAERROR;
	public NameAreaType legendPosition = NameAreaType.RT_PROPAREA_HIDDEN;
	public NameAreaType xStyle = NameAreaType.RT_XSTYLE_LABEL;
	public NameAreaType yStyle = NameAreaType.RT_YSTYLE_NORMAL;
	public String dataUrl = "";
	public String layoutClass = "";
	public String colorClass = "";
	/** The chart's own node; its data node when the rows come from the markup. */
	public DomNode rootNode;
	public DomNode domRoot;
	/** Rows of the data; row 0 holds the column titles. */
	public ArrayList rows = new ArrayList();
	public ArrayList columnSpecs = new ArrayList();
	/** Colours of the columns, one HandSignInfo per colour (its kind is the colour). */
	public ArrayList colorList = new ArrayList();
	public int labelColumn;
	public double maxValue;
	public double minValue;
	/** Height in px of one grid step. */
	public double gridUnit;
	public int gridColor;
	public int categoryColor;
	public String textColorName = "#000000";
	public String bgColorName = "#FFFFFF";
	public boolean hasFillColor;
	public boolean showTitle;
	public boolean showSubtitle;
	public boolean showFootnote;
	public boolean showAxisLine;
	public boolean showGridLines;
	public String subtitle = "";
	public String footnote = "";
	public CellMetrics titleFont;
	public CellMetrics subtitleFont;
	public CellMetrics footnoteFont;
	public int titleColor;
	public int subtitleColor;
	public int footnoteColor;
	/** Inner spacing of legend entries and labels, in px. */
	public int padding;
	public int itemGap;
	public int columnGap;
	public int markerSize;
	public int markerWidth;
	public int labelHeight;
	public int categoryWidth;
	public int footnoteWidth;
	public Size legendSize = new Size();
	public Size totalSize = new Size();
	/** Size of the table of an excel style chart. */
	public Size plotOffset = new Size();
	public Rect2 chartRect = new Rect2();
	/** Part of the chart shown when it is larger than the view. */
	public Rect2 viewport = new Rect2();
	public Point2 scrollOffset = new Point2();
	public boolean isTouching;
	public boolean isDragging;

	public ChartBaseView(DomNode node) {
		super(node);
		rootNode = node;
		gridUnit = 1;
	}

	// ------------------------------------------------------------------ markup

	/** Reads the data source: its type, where the data comes from and the chart columns. */
	public void parseSource(DomNode source) {
		StyleAttributes attrs = source.getAttributes();
		String type = attrs.getString(204, "xml").trim();
		dataSourceType = type.equalsIgnoreCase("csv") ? NameAreaType.RT_CSV : NameAreaType.RT_XML;
		String src = attrs.getString(253, "").trim();
		if (src.length() == 0) {
			src = attrs.getString(288, "").trim();
		}
		if (src.length() == 0) {
			dataMode = NameAreaType.RT_USEDATAERROR;
		} else if (src.regionMatches(true, 0, "http:", 0, 5) || src.regionMatches(true, 0, "https:", 0, 6)) {
			dataUrl = src;
			dataMode = NameAreaType.RT_USEHTTPDATA;
		} else {
			dataUrl = resolvePath(src);
			dataMode = NameAreaType.RT_USELOCALDATA;
		}
		String label = attrs.getString(200, "A").trim().toUpperCase();
		labelColumn = label.length() > 0 ? label.charAt(0) - 'A' : 0;
		columnSpecs.clear();
		int n = source.getChildCount();
		for (int i = 0; i < n; i++) {
			DomNode column = source.getChild(i);
			if (column == null || !column.getTagName().equalsIgnoreCase("column")) {
				continue;
			}
			String letter = column.getAttributes().getString(201, "").trim().toUpperCase();
			if (letter.length() > 0) {
				String link = column.getAttributes().getString(216, "").trim().toUpperCase();
				columnSpecs.add(new ColumnSpec(letter.substring(0, 1), link.length() > 0 ? link.substring(0, 1) : ""));
			}
		}
	}

	/** Reads the title (the node's text), the subtitle (caption) and the footnote (title). */
	public void parseTitle(DomNode title) {
		StyleAttributes attrs = title.getAttributes();
		String text = attrs.getString(251, "");
		DomNode first = title.getChild(0);
		if (text.length() == 0 && first != null && first.getTagType() == TagIds.TEXT) {
			text = first.getAttributes().getString(201, "");
		}
		titleText = text.trim();
		showTitle = titleText.length() > 0;
		subtitle = attrs.getString(233, "").trim();
		footnote = attrs.getString(239, "").trim();
	}

	/** Takes the rows from the markup: each child of the data node is a row of cells. */
	public void parseDataNode(DomNode data) {
		domRoot = data;
		dataSourceType = NameAreaType.RT_ELMENT;
		dataMode = NameAreaType.RT_USELOCALDATA;
	}

	// ------------------------------------------------------------------ layout

	/**
	 * Divides total into the chart's areas: title, subtitle and footnote bands, the legend on its
	 * side, the table of an excel chart under the plot, the value axis on the left and the plot
	 * in what is left. gridInfo receives the value of one grid step (first) and the number of
	 * steps (second), which also sets gridUnit.
	 */
	public void layoutAreas(Rect2 total, Rect2 titleArea, Rect2 subtitleArea, Rect2 footnoteArea, Rect2 plotRect,
			Rect2 yAxisArea, Rect2 legendArea, Rect2 excelArea, Rect2 excelHeaderArea, IntPair gridInfo) {
		Rect2 rest = new Rect2(total);
		if (showTitle && titleFont != null) {
			place(titleArea, rest.x, rest.y, rest.width, titleFont.lineHeight);
			rest.y += titleArea.height;
			rest.height -= titleArea.height;
		}
		if (showSubtitle && subtitleFont != null) {
			place(subtitleArea, rest.x, rest.y, rest.width, subtitleFont.lineHeight);
			rest.y += subtitleArea.height;
			rest.height -= subtitleArea.height;
		}
		if (showFootnote && footnoteFont != null) {
			place(footnoteArea, rest.x, rest.y + rest.height - footnoteFont.lineHeight, rest.width,
					footnoteFont.lineHeight);
			rest.height -= footnoteArea.height;
		}
		if (legendPosition == NameAreaType.RT_PROPAREA_TOP) {
			place(legendArea, rest.x, rest.y, rest.width, legendSize.height);
			rest.y += legendSize.height;
			rest.height -= legendSize.height;
		} else if (legendPosition == NameAreaType.RT_PROPAREA_BOTTOM) {
			place(legendArea, rest.x, rest.y + rest.height - legendSize.height, rest.width, legendSize.height);
			rest.height -= legendSize.height;
		} else if (legendPosition == NameAreaType.RT_PROPAREA_RIGHT) {
			place(legendArea, rest.x + rest.width - legendSize.width, rest.y, legendSize.width, rest.height);
			rest.width -= legendSize.width;
		}
		if (xStyle == NameAreaType.RT_XSTYLE_EXCEL) {
			int header = titleFont != null ? titleFont.lineHeight : 0;
			place(excelArea, rest.x, rest.y + rest.height - plotOffset.height, rest.width, plotOffset.height);
			place(excelHeaderArea, rest.x, excelArea.y, categoryWidth, header);
			rest.height -= plotOffset.height;
		} else if (!rows.isEmpty()) {
			// the category labels lie under the plot, above the legend
			rest.height -= ((RowData) rows.get(0)).labelRect.height;
		}
		int steps = 5;
		double step = niceStep(maxValue / steps);
		gridInfo.first = (int) Math.max(1, Math.round(step));
		gridInfo.second = steps;
		// the value axis holds its longest number (a digit about a marker wide); an excel chart's,
		// the table's first column too
		int axisWidth = String.valueOf(gridInfo.first * steps).length() * markerSize + padding * 2;
		if (xStyle == NameAreaType.RT_XSTYLE_EXCEL) {
			axisWidth = Math.max(axisWidth, categoryWidth);
		}
		place(yAxisArea, rest.x, rest.y, axisWidth, rest.height);
		place(plotRect, rest.x + axisWidth, rest.y, Math.max(rest.width - axisWidth, 0), rest.height);
		gridUnit = steps > 0 ? (double) plotRect.height / steps : plotRect.height;
	}

	private static void place(Rect2 r, int x, int y, int width, int height) {
		r.x = x;
		r.y = y;
		r.width = width;
		r.height = height;
	}

	/** The smallest of 1, 2 or 5 times a power of ten that is at least value. */
	static double niceStep(double value) {
		if (value <= 0) {
			return 1;
		}
		double power = Math.pow(10, Math.floor(Math.log10(value)));
		double f = value / power;
		double nice = f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10;
		return nice * power;
	}

	// ------------------------------------------------------------------ touch and drawing

	/**
	 * Whether a release at (x, y) is no tap on the chart: the touch was dragged, or it ends
	 * outside the chart.
	 */
	public boolean hitTest(int x, int y) {
		return isDragging || !bounds.contains(x, y);
	}

	/**
	 * Keeps the scrolled part of a chart larger than its view from before the chart's start and
	 * shows it; the chart stops a drag at its far end by its own size (totalSize is only the strip
	 * of its category labels).
	 */
	public void clampScroll() {
		scrollOffset.x = Math.max(0, scrollOffset.x);
		scrollOffset.y = Math.max(0, scrollOffset.y);
		repaint();
	}

	/** Starts a new rendering of the chart: the background fill is taken from the fill colour. */
	public void resetBitmap() {
		hasFillColor = fillColor != 0;
		drawInitialized = false;
	}

	/** Shows the cell under the finger as highlighted. */
	public void updateHover() {
		repaint();
	}

	@Override
	public void release() {
		super.release();
		rows.clear();
		colorList.clear();
	}
}
