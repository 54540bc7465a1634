/*
 * Draws a grouped column chart from tabular data into an off-screen bitmap and reacts to touches
 * on it. onAddedTo applies a named layout class and color class from a shared XML config, then
 * node attributes that override them, then loads XML, CSV or child-element data into rows. Row 0
 * holds the series names; each later row is a category with one cell per column spec.
 * createChartBitmap measures, lays out and paints everything once, and drawContent copies the
 * bitmap to the screen. An inline instance opens a preview page on touch; a preview instance
 * copies its state from that page's cached element, then scrolls, frames bars and opens links or
 * popups.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.net.http.HttpRequest;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.engine.NameAreaType;
import com.welmerex.gaea.client.core.event.OpenDataRequest;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.ColorConst;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.common.xml.ConfigNode;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.util.CssUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Fields such as rows, columnSpecs, colorList, legendSize, plotOffset and the title, subtitle and
 * footnote settings are not declared here and come from the base class. The parse, measure, layout
 * and draw methods below fill and read them in the order that createChartBitmap sets.
 */
public class ColumnChartView extends ChartBaseView
{
    /**
     * Cell last framed as hovered. drawSelection repaints it plain, then frames the current hover
     * cell and copies hoverRow and hoverColumn here, so the persistent bitmap never keeps an old
     * frame.
     */
    private int selectedColumn;
    /**
     * Row and column of the last framed active bar. drawSelection clears that bar before framing
     * the current active bar, then records the active indices here for the next draw.
     */
    private int pressedRow;
    private int pressedColumn;
    /**
     * Width of each category label and of each excel data cell. measureLayout sets it equal to
     * groupWidth.
     */
    public int labelWidth;
    /**
     * Pixel gap before each category group, converted from groupGapStyle in measureLayout. The
     * first group also starts one gap in from the plot's left edge.
     */
    public int groupGap;
    /**
     * Off-screen image that holds the fully painted chart. drawContent copies all of it, or a
     * scrolled window of it, to the screen; drawSelection repaints single bars inside it.
     */
    private Bitmap chartBitmap;
    private Canvas chartCanvas;
    /**
     * Drawing helper wrapped around chartCanvas. measureLayout and measureExcelCells also use it
     * to measure text, which is why createChartBitmap creates it before measuring.
     */
    private Canvas2 chartRenderer;
    /**
     * Bitmap size in pixels; onTouchDragEvent keeps the scrolled window inside these bounds.
     */
    private int chartWidth;
    private int chartHeight;
    /**
     * Copy of the plot rectangle from layoutAreas. Bar placement in layoutColumns and the
     * right-edge test in drawColumns and drawValueLabels read it.
     */
    private Rect2 plotArea;
    private int selectedRow;
    /**
     * Reused source and destination rectangles for the blit in drawContent; release sets both to
     * null.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    /**
     * Bar width in pixels. It starts at 15 but measureLayout replaces it with barWidthStyle
     * clamped between 0.8em and 4em.
     */
    public int barWidth;
    /**
     * True when the root node's boolean attribute 520 is set. The view then copies its state from
     * the page's cached element, draws a scrollable window and handles bar touches, instead of
     * opening a preview when touched.
     */
    private boolean fromParent;
    /**
     * Pixel gap between neighbouring bars inside one group. onAddedTo forces it to 0 when there is
     * only one series.
     */
    public int barSpacing;
    /**
     * Page of the cached element, set in copyFromParent; onTouchMoveEvent hands javascript: links
     * to it.
     */
    private HtmlPage hostView;
    /**
     * Hover cell indices, copied from the cached element, with -1 meaning none. drawSelection
     * frames the hover cell only while this view is its page's modal element.
     */
    private int hoverRow;
    private int hoverColumn;
    /**
     * Bar under the last touch down in the preview, with -1 meaning none. It is framed in a
     * different color from the hover cell, and onTouchMoveEvent resets it.
     */
    private int activeRow;
    private int activeColumn;
    /**
     * When true, value labels are drawn along an upward vertical path above each bar instead of as
     * a centered horizontal line.
     */
    public boolean verticalLabels;
    /**
     * Text appended to each value label. It is what follows the first six characters, the length
     * of "$VALUE", of the label format string.
     */
    public String labelSuffix;
    public NameAreaType labelFormat;
    /**
     * Size strings in em units, turned into pixels by measureLayout. Config classes and node
     * attributes are only taken when they end in "em".
     */
    public String barWidthStyle;
    public String barSpacingStyle;
    public String groupGapStyle;
    public String labelColorName;
    /**
     * Turns on the value scale beside the plot. It is set true in the constructor and not changed
     * in this class.
     */
    private boolean showYAxisScale;
    /**
     * groupWidth is the width of one category group, its bars plus 4 dip, and at least 2em for a
     * single series. The next field is the bars alone; half the difference is the left inset that
     * centers the bars.
     */
    public int groupWidth;
    public int barsWidth;

    /**
     * Sets every style and layout field to a default before onAddedTo applies config classes, node
     * attributes and data. Sizes that depend on fonts or em units stay provisional until
     * measureLayout runs.
     */
    public ColumnChartView(DomNode node)
    {
        super(node);
        this.flags |= 1;
        this.chartType = NameAreaType.RT_COLUMNCHART;
        this.dataSourceType = NameAreaType.RT_ERROR;
        this.dataMode = NameAreaType.RT_USEDATAERROR;
        this.titleText = "";
        this.dataUrl = "";
        this.labelColumn = 0;
        this.layoutClass = "";
        this.colorClass = "";
        this.domRoot = null;
        this.measuredHeight = -1;
        this.barWidth = 15;
        // Height in pixels of one grid step, twice the pixel size of one dip. layoutColumns,
        // drawGridLines and drawYAxisScale all space their steps by it.
        this.gridUnit = StringUtil.dipToPx(1.0D, getContext()) * 2;
        this.fromParent = false;
        this.maxValue = 0.0D;
        this.minValue = 0.0D;
        // Legend marker edge of 10 dip. measureLayout shrinks it to the font line height minus 4
        // when it is taller than a line.
        this.markerSize = StringUtil.dipToPxX(10);
        this.barSpacing = 0;
        this.hostView = null;
        // -1 in the hover and active indices means no bar; every reader checks the range before
        // indexing rows.
        this.hoverRow = -1;
        this.hoverColumn = -1;
        this.activeRow = -1;
        this.activeColumn = -1;
        this.padding = StringUtil.dipToPxX(2);
        this.itemGap = StringUtil.dipToPxY(4);
        this.verticalLabels = false;

        this.showTitle = false;
        this.titleText = "";
        // All three text blocks start with the same small font. computeChartSize adds titleFont's
        // line height to the chart height when the title is shown.
        this.titleFont = ResUtil.getInstance().createFont(8, StringUtil.dipToPx(1.0D, getContext()));
        this.titleColor = ColorConst.BLACK;

        this.showSubtitle = false;
        this.subtitle = "";
        this.subtitleFont = ResUtil.getInstance().createFont(8, StringUtil.dipToPx(1.0D, getContext()));
        this.subtitleColor = ColorConst.BLACK;

        this.showFootnote = false;
        this.footnote = "";
        this.footnoteFont = ResUtil.getInstance().createFont(8, StringUtil.dipToPx(1.0D, getContext()));
        this.footnoteColor = ColorConst.BLACK;

        // The legend is hidden and labels are plain by default; loadLayoutStyle and
        // parseLayoutAttributes may change both.
        this.legendPosition = NameAreaType.RT_PROPAREA_HIDDEN;
        this.xStyle = NameAreaType.RT_XSTYLE_LABEL;
        this.showAxisLine = false;
        this.showGridLines = false;

        this.labelSuffix = "";
        this.labelFormat = NameAreaType.RT_LABELFORMAT_NULL;
        this.barWidthStyle = "1em";
        this.barSpacingStyle = "0em";
        this.groupGapStyle = "1em";

        this.backgroundImagePath = "";
        // A background color of 0 with no image sends drawBackground down its own fill path.
        // drawChartBitmap then skips the inline blit unless that path sets the color to -1.
        this.backgroundColor = 0;
        this.gridColor = ColorConst.BLACK;
        this.categoryColor = ColorConst.BLACK;
        this.textColor = ColorConst.BLACK;
        // Popup colors are kept as CSS strings because showDetailPopup writes them straight into
        // the popup's HTML.
        this.textColorName = "#000000";
        this.bgColorName = "#FFFFFF";

        this.labelColorName = "#000000";

        this.markerWidth = this.markerSize;

        this.showYAxisScale = true;

        this.groupWidth = 0;
        this.barsWidth = 0;
        this.categoryWidth = 0;

        this.chartRect = new Rect2();
    }

    /**
     * Opens a small HTML page near the touched bar that shows a cell's popupHtml, and returns at
     * once when there is no popup text. anchorX and anchorY are the viewport position plus the
     * touch point passed in by onTouchMoveEvent.
     */
    private void showDetailPopup(int anchorX, int anchorY, CellData cd)
    {
        if ((cd.popupHtml == null) || (cd.popupHtml.length() <= 0))
            return;
        HtmlPage page = getPage();

        // The popup page takes the chart page's base URL, so relative references in the popup text
        // resolve as they do on that page. It also takes the chart's popup colors for body
        // background and text.
        StringBuffer html = new StringBuffer();
        html.append("<html>");
        html.append("<head>\r\n");
        html.append("<title show=\"false\" />");
        html.append("<base href=\"").append(page.baseUrl).append("\" />");
        html.append("</head>\r\n");

        html.append("<body ");
        html.append("style=\"background-color:").append(this.bgColorName).append("; ");
        html.append("margin:0;padding:0;");
        // An empty text color name falls back to black.
        if (this.textColorName.length() > 0)
            html.append("color:").append(this.textColorName).append("\" ");
        else
            html.append("color:#000000\" ");
        html.append(" >\r\n");

        // Two 5% side columns frame a 90% wide center column that holds the popup text.
        html.append("<div style=\"width:5%;align:left\"> ").append("</div>");
        html.append("<div style=\"width:90%;margin:0 5 0 0;align:center\"> ").append(cd.popupHtml).append("</div>");
        html.append("<div style=\"width:5%;align:right\"> ").append("</div>");

        html.append("</body>");
        html.append("</html>");

        // Sizes are measured with the app-wide canvas drawer rather than chartRenderer, because
        // the popup is laid out on the screen and not in the chart bitmap.
        Canvas2 canvas = GaeaManager.getCanvasDrawer();
        CellMetrics font = ResUtil.instance.createFont(8, StringUtil.dipToPx(1.0D, getContext()));

        // First guess at the popup size: half the text's single-line width, and at least 50 px in
        // each direction.
        int maxSize = StringUtil.screenWidth() / 2;
        Size textSize1 = new Size();
        textSize1.height = canvas.measureTextHeight(font, cd.popupHtml, maxSize, -1, null);
        textSize1.width = (canvas.measureTextWidth(font, cd.popupHtml) / 2);
        if (textSize1.width <= 50)
            textSize1.width = 50;
        if (textSize1.height <= 50)
            textSize1.height = 50;

        // Second pass at 90% of that width: if the whole text is narrower, the popup shrinks by
        // the slack. Example: text 30 px wide gives 15, raised to 50; 90% of 50 is 45; 30 is less
        // than 45, so the width becomes 50 - 15 = 35. The height is re-measured at the 90% width
        // and again kept at least 50.
        int maxSize2 = (int)(textSize1.width * 0.9D);
        Size textSize2 = new Size();
        textSize2.height = canvas.measureTextHeight(font, cd.popupHtml, maxSize2, -1, null);
        textSize2.width = canvas.measureTextWidth(font, cd.popupHtml);
        if (textSize2.width < maxSize2)
            textSize1.width -= maxSize2 - textSize2.width;
        textSize1.height = textSize2.height;
        if (textSize1.height <= 50)
            textSize1.height = 50;

        // The popup opens as a page that is not kept in history and not full screen. Its rect is
        // the popup box and its sender is this view.
        OpenPageRequest request = new OpenPageRequest();

        request.content = html.toString();
        request.keepHistory = false;
        request.fullScreen = false;
        // the anchor is in the chart's page, the popup's rect on the screen, where that page lies at its own rect
        Rect2 bounds = new Rect2(page.screenRect.x + this.chartRect.x + anchorX, page.screenRect.y + this.chartRect.y + anchorY, textSize1.width, textSize1.height);
        // keep the popup inside the screen
        if (bounds.x + bounds.width > StringUtil.screenWidth()) {
            bounds.x = (StringUtil.screenWidth() - bounds.width);
        }
        if (bounds.y + bounds.height > StringUtil.screenHeight()) {
            bounds.y = (StringUtil.screenHeight() - bounds.height);
        }
        request.rect = bounds;
        request.sender = this;

        request.openType = 1;
        EventDispatcher.getInstance().dispatch(0, request, GaeaManager.getAppContext());
    }

    /**
     * Copies the inline chart bitmap into bounds, but only when a background image or a nonzero
     * background color is set. drawBackground sets the color to -1 when it fills a chart that has
     * no background but has a fill color, and that lets this blit happen.
     */
    private void drawChartBitmap(Canvas2 canvas, Rect2 bounds) {
        if ((this.backgroundImagePath.length() > 0) || (this.backgroundColor != 0))
        {
            canvas.drawBitmap(this.chartBitmap, bounds);
        }
    }

    /**
     * Builds the bitmap for bounds and paints the whole chart into it. Only the size of bounds is
     * used, because drawing starts at 0,0 inside the bitmap. Any previous bitmap is recycled
     * first, so no caller may keep using it.
     */
    private void createChartBitmap(Rect2 bounds) {
        if ((this.chartBitmap != null) && (!this.chartBitmap.isRecycled())) {
            this.chartBitmap.recycle();
        }
        try
        {
            // ARGB_4444 stores two bytes per pixel. On OutOfMemoryError the code asks for a
            // garbage collection and a memory trim, logs the size and tries once more; a second
            // failure propagates to the caller.
            this.chartBitmap = Bitmap.createBitmap(bounds.width, bounds.height, Bitmap.Config.ARGB_4444);
        } catch (OutOfMemoryError ex) {
            System.gc();
            ActivityHelper.trimMemory(GaeaManager.appContext, true);

            Log.e("ColumnChartView", "init(): bitmap OOM width = " + bounds.width + ", height = " + bounds.height);

            this.chartBitmap = Bitmap.createBitmap(bounds.width, bounds.height, Bitmap.Config.ARGB_4444);
        }

        // The renderer must exist before measureLayout, which measures label and legend text
        // through it.
        this.chartCanvas = new Canvas(this.chartBitmap);
        this.chartRenderer = new Canvas2(GaeaManager.getAppContext(), bounds.width, bounds.height, this.chartCanvas);
        this.chartWidth = bounds.width;
        this.chartHeight = bounds.height;

        // Measuring comes first because it fixes barWidth, groupWidth, labelWidth and the legend
        // item sizes. The excel and legend measures and the area split all read those values.
        measureLayout(bounds);

        Rect2 titleArea = new Rect2();
        Rect2 subtitleArea = new Rect2();
        Rect2 footnoteArea = new Rect2();
        Rect2 plotRect = new Rect2();
        Rect2 yAxisArea = new Rect2();
        Rect2 legendArea = new Rect2();
        Rect2 excelArea = new Rect2();
        Rect2 excelHeaderArea = new Rect2();
        // first: value per grid line, second: number of grid lines
        IntPair gridInfo = new IntPair();

        // A copy of bounds moved to the origin and shrunk with inflate(-5); computeChartSize grows
        // the chart by the matching inflate(5).
        Rect2 totalArea = new Rect2(bounds);
        totalArea.x = 0;
        totalArea.y = 0;
        totalArea.inflate(-5);
        // Both measures store their results in fields, plotOffset and legendSize. layoutAreas,
        // from the base class, uses them to split totalArea into the areas below and to fill
        // gridInfo.
        measureExcelCells(totalArea);
        measureLegend(totalArea);

        layoutAreas(totalArea, titleArea, subtitleArea, footnoteArea, plotRect,
            yAxisArea, legendArea, excelArea, excelHeaderArea,
            gridInfo);

        // plotArea must be set before layoutColumns, which reads it rather than its rect argument
        // to place the groups.
        this.plotArea = new Rect2(plotRect);

        // footnoteWidth and categoryWidth are kept for computeChartSize and for the divider lines
        // that drawExcelGrid draws.
        this.footnoteWidth = footnoteArea.width;
        this.categoryWidth = yAxisArea.width;
        layoutLegend(legendArea);

        layoutColumns(plotRect, gridInfo.first, gridInfo.second);

        layoutExcelCells(excelArea);

        // The background covers the whole bitmap, not the inset area. It is drawn first so that
        // every later shape lies on top of it.
        totalArea.setFrom(bounds);
        totalArea.x = 0;
        totalArea.y = 0;
        drawBackground(totalArea);
        drawTitle(titleArea);
        drawSubtitle(subtitleArea);
        drawFootnote(footnoteArea);
        // With no column specs, the chart keeps only the background, title, subtitle and footnote.
        if ((this.columnSpecs == null) || (this.columnSpecs.size() <= 0))
        {
            return;
        }
        // Drawing order sets overlap: labels, legend, table and grid go down first, then the bars,
        // and the value labels last so that they sit above the bars.
        drawCategoryLabels(plotRect);
        drawLegend(legendArea);
        drawExcelGrid(excelArea, excelHeaderArea, plotRect);
        drawGridLines(plotRect, gridInfo.second);
        drawYAxisScale(yAxisArea, gridInfo.second, gridInfo.first);

        drawColumns(plotRect);
        drawValueLabels(plotRect);
    }

    private void drawGridLines(Rect2 rect, int lineCount)
    {
        if (this.showGridLines)
        {
            for (int i = 0; i <= lineCount; i++)
            {
                int y = rect.y + rect.height - (int)(i * this.gridUnit);
                if (y >= rect.y)
                    this.chartRenderer.drawLine(rect.x, y, rect.x + rect.width, y, this.gridColor, 1.0F);
            }
        }
        if (this.showAxisLine)
        {
            this.chartRenderer.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height, this.gridColor, 1.0F);
        }
        this.chartRenderer.drawLine(rect.x, rect.y + rect.height, rect.x + rect.width, rect.y + rect.height, this.gridColor, 1.0F);
    }

    /**
     * Places each category group left to right, starting one groupGap after plotArea.x, each
     * groupWidth wide with groupGap between groups, and sizes its bars. Row 0, the series header,
     * is skipped. The rect argument supplies only the bottom edge where category labels start.
     */
    private void layoutColumns(Rect2 rect, int stepValue, int lineCount)
    {
        int gX = this.plotArea.x;
        int offsetX = this.groupGap + gX;

        for (int i = 1; i < this.rows.size(); i++)
        {
            RowData rd = (RowData)this.rows.get(i);

            rd.bounds.width = this.groupWidth;
            rd.bounds.height = this.plotArea.height;
            rd.bounds.x = offsetX;
            rd.bounds.y = this.plotArea.y;
            rd.labelRect.y = (rect.y + rect.height);
            rd.labelRect.x = offsetX;

            // Left inset that centers the bars in their group; cell j sits (barWidth+barSpacing)*j
            // further right. Example: groupWidth 76 and barsWidth 68 give an inset of 4.
            int original = (this.groupWidth - this.barsWidth) / 2;

            int iBinding = 0;
            int maxHeight = 0;
            for (int j = 0; j < rd.cells.size(); j++)
            {
                CellData cd = (CellData)rd.cells.get(j);
                cd.barRect.x = ((this.barWidth + this.barSpacing) * j + original + rd.bounds.x);

                cd.barRect.width = this.barWidth;

                // Bar height grows by gridUnit pixels for each whole grid step, and proportionally
                // inside the step that holds the value. A value at or beyond lineCount steps is
                // capped at lineCount*gridUnit. Example: stepValue 10, gridUnit 4, value 25: steps
                // 0 and 1 add 4 each, step 2 adds (25-20)*4/10 = 2, for a total of 10.
                double value = cd.value;

                // each grid line step is gridUnit pixels high
                int h = 0;
                for (int k = 0; k < lineCount; k++)
                {
                    if (value < (k + 1) * stepValue)
                    {
                        h += (int)((value - k * stepValue) * this.gridUnit / stepValue);
                        break;
                    }
                    h = (int)(h + this.gridUnit);
                }

                maxHeight = h > maxHeight ? h : maxHeight;
                cd.barRect.height = h;
                // Bars stand on the plot bottom, so y is the bottom minus the height.
                cd.barRect.y = (this.plotArea.y + (this.plotArea.height - cd.barRect.height));

                // iBinding restarts at 0 for each row and wraps, so cell j takes colorList entry j
                // modulo the list size. With an empty list the cell keeps the color it had.
                if ((iBinding >= 0) && (iBinding < this.colorList.size()))
                {
                    cd.color = ((HandSignInfo)this.colorList.get(iBinding)).kind;
                    iBinding++;
                    if (iBinding >= this.colorList.size())
                        iBinding = 0;
                }
            }
            offsetX = this.groupWidth + this.groupGap + offsetX;

            // Row bounds shrink to the tallest bar, so the row tests in onTouchDownEvent and
            // onTouchMoveEvent cover only the drawn bars.
            rd.bounds.y = (this.plotArea.y + (this.plotArea.height - maxHeight));
            rd.bounds.height = maxHeight;
        }
    }

    /**
     * In excel style, draws the data as a table under the plot, turned sideways. Each column spec
     * is a table row, headed by its series name and color marker. Each category row is a table
     * column aligned with its bar group. Cell rects come from measureExcelCells and
     * layoutExcelCells.
     */
    private void drawExcelGrid(Rect2 excelArea, Rect2 headerArea, Rect2 plotRect)
    {
        if (this.xStyle == NameAreaType.RT_XSTYLE_EXCEL) {
            CellMetrics font = ResUtil.instance.createFont(8, StringUtil.dipToPx(1.0D, getContext()));

            Point3 start = new Point3();
            Point3 end = new Point3();

            // Header cells take colorList entry i directly, with no wrapping; a series beyond the
            // list keeps the color it had.
            RowData titleRowData = (RowData)this.rows.get(0);
            for (int i = 0; i < titleRowData.cells.size(); i++)
            {
                CellData cd = (CellData)titleRowData.cells.get(i);
                if ((i >= 0) && (i < this.colorList.size()))
                {
                    cd.color = ((HandSignInfo)this.colorList.get(i)).kind;
                }
            }
            // The outer loop walks table rows (series) and the inner loop walks table columns (the
            // rows list, header first).
            boolean columnLinesDrawn = false;
            for (int i = 0; i < this.columnSpecs.size(); i++)
            {
                for (int j = 0; j < this.rows.size(); j++) {
                    RowData rd = (RowData)this.rows.get(j);
                    if (j == 0) {
                        if ((i >= 0) && (i < rd.cells.size()))
                        {
                            CellData cd = (CellData)rd.cells.get(i);

                            this.chartRenderer.fillRect(cd.markerRect, cd.color, 0, -1.0D, Paint.Style.FILL);

                            Rect2 textArea = new Rect2(cd.cellRect);
                            textArea.x = (cd.markerRect.x + cd.markerRect.width + this.padding);
                            textArea.width = this.labelHeight;
                            int textHeight = this.chartRenderer.measureTextHeight(font, cd.text, textArea.width, -1, null);

                            textArea.y += (textArea.height - textHeight) / 2;
                            textArea.height = textHeight;
                            this.chartRenderer.drawText(cd.text, this.textColor, textArea, 50, 50, font, -1, null);

                            // A table row's horizontal rule starts at the table's left edge, level
                            // with the bottom of its header cell.
                            start.x = excelArea.x;
                            start.y = (cd.cellRect.y + cd.cellRect.height);
                        }
                    }
                    else if ((i >= 0) && (i < rd.cells.size()))
                    {
                        CellData cd = (CellData)rd.cells.get(i);
                        Rect2 textArea = new Rect2(cd.cellRect);
                        int textHeight = this.chartRenderer.measureTextHeight(font, cd.text, textArea.width, -1, null);

                        textArea.y += (textArea.height - textHeight) / 2;
                        textArea.height = textHeight;
                        this.chartRenderer.drawText(cd.text, this.textColor, textArea, 50, 50, font, -1, null);

                        // The rule ends half a groupGap past the last data cell, in the middle of
                        // the gap after it.
                        if (j == this.rows.size() - 1) {
                            end.x = (cd.cellRect.x + cd.cellRect.width + this.groupGap / 2);
                            end.y = (cd.cellRect.y + cd.cellRect.height);
                        }

                        // vertical separators are drawn only once, on the first column pass
                        if (!columnLinesDrawn)
                        {
                            Point3 top = new Point3();
                            Point3 bottom = new Point3();
                            top.x = (cd.cellRect.x + cd.cellRect.width + this.groupGap / 2);
                            top.y = headerArea.y;
                            bottom.x = top.x;
                            bottom.y = (cd.cellRect.y + excelArea.height);
                            this.chartRenderer.drawLine(top.x, top.y, bottom.x, bottom.y, this.gridColor, 1.0F);
                        }
                    }
                }

                // The rule is drawn once per table row. columnLinesDrawn is then set so that later
                // rows do not redraw the vertical separators.
                this.chartRenderer.drawLine(start.x, start.y, end.x, end.y, this.gridColor, 1.0F);
                columnLinesDrawn = true;
            }
            // After the loop, end holds the right end of the last rule, which serves as the far
            // corner for the closing lines.
            Point3 corner = new Point3(end.x, end.y);
            // Closing lines: the table's left border, a rule under the header area across the
            // table, and the divider after the series-name column.
            start.x = excelArea.x;
            start.y = (headerArea.y + headerArea.height);
            end.x = excelArea.x;
            end.y = (excelArea.y + excelArea.height);
            this.chartRenderer.drawLine(start.x, start.y, end.x, end.y, this.gridColor, 1.0F);
            start.x = excelArea.x;
            start.y = (headerArea.y + headerArea.height);
            end.x = corner.x;
            end.y = (headerArea.y + headerArea.height);
            this.chartRenderer.drawLine(start.x, start.y, end.x, end.y, this.gridColor, 1.0F);
            start.x = (headerArea.x + this.categoryWidth);
            start.y = headerArea.y;
            end.x = (headerArea.x + this.categoryWidth);
            end.y = (excelArea.y + excelArea.height);
            this.chartRenderer.drawLine(start.x, start.y, end.x, end.y, this.gridColor, 1.0F);
        }
    }

    /**
     * Applies the named layout class from the shared config, falling back to class "A" when the
     * name is not found. If that fails too, the constructor defaults stay. parseLayoutAttributes
     * may override every value afterwards.
     */
    private void loadLayoutStyle(String layoutClass)
    {
        LayoutConfig config = readLayoutConfig(layoutClass);
        if (config == null)
        {
            Log.e("ColumnChartView", "Parse layout style failed, class = " + layoutClass);
            config = readLayoutConfig("A");
        }

        if (config != null)
        {
            this.showSubtitle = config.showSubtitle;
            this.showFootnote = config.showFootnote;
            this.showTitle = config.showTitle;
            this.legendPosition = config.legendPosition;
            this.xStyle = config.xStyle;
            this.showAxisLine = config.showAxisY;
            this.groupGapStyle = config.columnGap;
            this.labelSuffix = config.labelFormat;
            this.showGridLines = config.showLine;
            this.barSpacingStyle = config.columnSpace;
            this.labelSuffix = config.labelFormat;
            // A format containing "$VALUE" turns value labels on and keeps the text after its
            // first six characters as the suffix, so "$VALUE%" leaves "%".
            if ((this.labelSuffix != null) && (this.labelSuffix.indexOf("$VALUE") >= 0))
            {
                this.labelFormat = NameAreaType.RT_LABELFORMAT_VALUE;

                this.labelSuffix = this.labelSuffix.substring(6);
            }

            this.barWidthStyle = config.columnWidth;
        }
    }

    /**
     * Rebuilds rows from raw data according to dataSourceType: XML with an excel root, CSV lines,
     * or the children of domRoot. Each row keeps one cell per column spec whose letter is in
     * range, so a row may hold fewer cells than there are specs. Every other method treats the
     * first row as the series-name header. Each branch that builds rows ends with
     * computeValueRange.
     */
    private void parseData(byte[] data)
    {
        if (this.dataSourceType == NameAreaType.RT_XML)
        {
            // The XML is decoded with the platform default charset, unlike the CSV branch, which
            // asks for UTF-8. A root not named excel leaves the previous rows untouched.
            ConfigNode root = XmlParser.parse(new String(data));
            if ((root != null) && (root.getName().equalsIgnoreCase("excel")))
            {
                this.rows.clear();
                ArrayList rowNodes = root.getChildren("row");
                if (rowNodes != null)
                {
                    for (int i = 0; i < rowNodes.size(); i++)
                    {
                        RowData rd = new RowData();

                        ArrayList cellNodes = ((ConfigNode)rowNodes.get(i)).getChildren("cell");
                        if (cellNodes != null)
                        {
                            // A spec's column letter becomes a zero-based cell index from its
                            // first character only, so "C" gives 2.
                            for (int j = 0; j < this.columnSpecs.size(); j++)
                            {
                                ColumnSpec col = (ColumnSpec)this.columnSpecs.get(j);

                                int index = col.column.charAt(0) - 'A';
                                if ((index >= 0) && (index < cellNodes.size()))
                                {
                                    String text = ((ConfigNode)cellNodes.get(index)).getText().trim();

                                    CellData cd = new CellData();
                                    cd.text = text;
                                    // Text that is not a number, such as a header name, is logged
                                    // and counts as 0, while its text is kept for labels.
                                    try
                                    {
                                        cd.value = Double.parseDouble(text);
                                    } catch (NumberFormatException nfe) {
                                        Log.e("ColumnChartView", "Parse double value failed,value = " + text);

                                        cd.value = 0.0D;
                                    }
                                    // A one-letter link column names a cell whose text is either a
                                    // link or popup content for this value.
                                    if (col.linkColumn.length() == 1)
                                    {
                                        int linkIndex = col.linkColumn.charAt(0) - 'A';
                                        if ((linkIndex >= 0) && (linkIndex < cellNodes.size()))
                                        {
                                            String url = ((ConfigNode)cellNodes.get(linkIndex)).getText();
                                            // Text with one of these scheme prefixes is a link.
                                            // Anything else, even an empty string, is kept as
                                            // popupHtml for showDetailPopup, which ignores empty
                                            // text.
                                            if ((url.startsWith("http:")) ||
                                                    (url.startsWith("res:")) ||
                                                    (url.startsWith("sys:")) ||
                                                    (url.startsWith("download@")) ||
                                                    (url.startsWith("javascript:")) ||
                                                    (url.startsWith("file:")) ||
                                                    (url.startsWith("script:")) ||
                                                    (url.startsWith("tel:")) ||
                                                    (url.startsWith("open:")) ||
                                                    (url.startsWith("browser:")) ||
                                                    (url.startsWith("ftp:")) ||
                                                    (url.startsWith("sftp:")) ||
                                                    (url.startsWith("sendsms:")) ||
                                                    (url.startsWith("https:")))
                                            {
                                                cd.isLink = true;
                                                // Text before the first semicolon is the URL and
                                                // text after it is the target: _self gives 0,
                                                // _parent 2, _top 3. Any other target, including
                                                // none, gives 1.
                                                int sepIndex = url.indexOf(';');
                                                String target = "";
                                                String urlValue;
                                                if (-1 != sepIndex)
                                                {
                                                    urlValue = url.substring(0, sepIndex);
                                                    target = url.substring(sepIndex + 1);
                                                }
                                                else
                                                {
                                                    urlValue = url;
                                                }
                                                cd.linkUrl = urlValue;
                                                if (target.equalsIgnoreCase("_self"))
                                                {
                                                    cd.linkTarget = 0;
                                                }
                                                else if (target.equalsIgnoreCase("_parent"))
                                                {
                                                    cd.linkTarget = 2;
                                                }
                                                else if (target.equalsIgnoreCase("_top"))
                                                {
                                                    cd.linkTarget = 3;
                                                }
                                                else cd.linkTarget = 1;
                                            }
                                            else
                                            {
                                                cd.popupHtml = url;
                                            }
                                        }
                                    }
                                    rd.cells.add(cd);
                                }
                            }

                            // labelColumn is a numeric index, not a letter, into the same cells.
                            if ((this.labelColumn >= 0) && (this.labelColumn < cellNodes.size()))
                            {
                                rd.label = ((ConfigNode)cellNodes.get(this.labelColumn)).getText();
                            }
                        }

                        // Every row node adds a row, even one with no cell children.
                        this.rows.add(rd);
                    }
                }

                computeValueRange();
            }
        }
        else if (this.dataSourceType == NameAreaType.RT_CSV)
        {
            // The CSV text is read as UTF-8; an encoding failure leaves the rows empty.
            this.rows.clear();

            String csvText;
            try
            {
                csvText = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("ColumnChartView", "Can not create UTF-8 string! ");
                csvText = "";
            }

            // Splits on LF or CRLF. Each line is trimmed, and a blank line adds no row.
            String[] lines = csvText.split("\n|\r\n");
            if (lines != null)
            {
                for (int i = 0; i < lines.length; i++)
                {
                    RowData rd = new RowData();

                    String text = lines[i].trim();
                    if (text.length() > 0)
                    {
                        // Fields are split on every comma with no quoting, so a comma inside a
                        // value starts a new field.
                        String[] item = text.split("\\,");
                        if (item != null)
                        {
                            for (int j = 0; j < this.columnSpecs.size(); j++)
                            {
                                ColumnSpec col = (ColumnSpec)this.columnSpecs.get(j);
                                int index = col.column.charAt(0) - 'A';
                                if ((index >= 0) && (index < item.length))
                                {
                                    String valueText = item[index].trim();
                                    CellData cd = new CellData();
                                    cd.text = valueText;
                                    try
                                    {
                                        cd.value = Double.parseDouble(valueText);
                                    } catch (NumberFormatException nfe) {
                                        Log.e("ColumnChartView", "Parse double value failed,value = " + valueText);

                                        cd.value = 0.0D;
                                    }
                                    if (col.linkColumn.length() == 1)
                                    {
                                        int linkIndex = col.linkColumn.charAt(0) - 'A';
                                        if ((linkIndex >= 0) && (linkIndex < item.length))
                                        {
                                            // Unlike the value, the link text is used untrimmed.
                                            String str = item[linkIndex];
                                            if ((str.startsWith("http:")) ||
                                                    (str.startsWith("res:")) ||
                                                    (str.startsWith("sys:")) ||
                                                    (str.startsWith("download@")) ||
                                                    (str.startsWith("javascript:")) ||
                                                    (str.startsWith("file:")) ||
                                                    (str.startsWith("script:")) ||
                                                    (str.startsWith("tel:")) ||
                                                    (str.startsWith("open:")) ||
                                                    (str.startsWith("browser:")) ||
                                                    (str.startsWith("ftp:")) ||
                                                    (str.startsWith("sftp:")) ||
                                                    (str.startsWith("sendsms:")) ||
                                                    (str.startsWith("https:")))
                                            {
                                                cd.isLink = true;
                                                int sepIndex = str.indexOf(';');
                                                String target = "";
                                                String urlValue;
                                                if (-1 != sepIndex)
                                                {
                                                    urlValue = str.substring(0, sepIndex);
                                                    target = str.substring(sepIndex + 1);
                                                }
                                                else
                                                {
                                                    urlValue = str;
                                                }
                                                cd.linkUrl = urlValue;
                                                if (target.equalsIgnoreCase("_self"))
                                                {
                                                    cd.linkTarget = 0;
                                                }
                                                else if (target.equalsIgnoreCase("_parent"))
                                                {
                                                    cd.linkTarget = 2;
                                                }
                                                else if (target.equalsIgnoreCase("_top"))
                                                {
                                                    cd.linkTarget = 3;
                                                }
                                                else cd.linkTarget = 1;
                                            }
                                            else
                                            {
                                                cd.popupHtml = str;
                                            }
                                        }
                                    }
                                    rd.cells.add(cd);
                                }
                            }

                            if ((this.labelColumn >= 0) && (this.labelColumn < item.length))
                            {
                                rd.label = item[this.labelColumn];
                            }
                        }
                        this.rows.add(rd);
                    }
                }

                computeValueRange();
            }
        }
        else if ((this.dataSourceType == NameAreaType.RT_ELMENT) && (this.domRoot != null))
        {
            // Each child of domRoot is a row and each of its children a cell. A cell's first child
            // carries the text in attribute 201, the same attribute read for links and labels.
            int rowCount = this.domRoot.getChildCount();
            for (int i = 0; i < rowCount; i++)
            {
                DomNode rowNode = this.domRoot.getChild(i);
                if (rowNode != null)
                {
                    RowData rd = new RowData();

                    int itemCount = rowNode.getChildCount();
                    for (int j = 0; j < this.columnSpecs.size(); j++)
                    {
                        ColumnSpec col = (ColumnSpec)this.columnSpecs.get(j);

                        int index = col.column.charAt(0) - 'A';
                        if ((index >= 0) && (index < itemCount))
                        {
                            DomNode valueNode = rowNode.getChild(index).getChild(0);
                            if (valueNode != null)
                            {
                                String text = valueNode.getAttributes().getString(201, "").trim();

                                CellData cd = new CellData();
                                cd.text = text;
                                try
                                {
                                    cd.value = Double.parseDouble(text);
                                } catch (NumberFormatException nfe) {
                                    Log.e("ColumnChartView", "Parse double value failed,value = " + text);

                                    cd.value = 0.0D;
                                }
                                if (col.linkColumn.length() == 1)
                                {
                                    int linkIndex = col.linkColumn.charAt(0) - 'A';
                                    if ((linkIndex >= 0) && (linkIndex < itemCount))
                                    {
                                        DomNode linkNode = rowNode.getChild(linkIndex).getChild(0);
                                        // an empty link cell: a bar with no link and no popup
                                        String url = linkNode == null ? "" : linkNode.getAttributes().getString(201, "");
                                        if ((url.startsWith("http:")) ||
                                                (url.startsWith("res:")) ||
                                                (url.startsWith("sys:")) ||
                                                (url.startsWith("download@")) ||
                                                (url.startsWith("javascript:")) ||
                                                (url.startsWith("file:")) ||
                                                (url.startsWith("script:")) ||
                                                (url.startsWith("tel:")) ||
                                                (url.startsWith("open:")) ||
                                                (url.startsWith("browser:")) ||
                                                (url.startsWith("ftp:")) ||
                                                (url.startsWith("sftp:")) ||
                                                (url.startsWith("sendsms:")) ||
                                                (url.startsWith("https:")))
                                        {
                                            cd.isLink = true;
                                            int sepIndex = url.indexOf(';');
                                            String target = "";
                                            String urlValue;
                                            if (-1 != sepIndex)
                                            {
                                                urlValue = url.substring(0, sepIndex);
                                                target = url.substring(sepIndex + 1);
                                            }
                                            else
                                            {
                                                urlValue = url;
                                            }
                                            cd.linkUrl = urlValue;
                                            if (target.equalsIgnoreCase("_self"))
                                            {
                                                cd.linkTarget = 0;
                                            }
                                            else if (target.equalsIgnoreCase("_parent"))
                                            {
                                                cd.linkTarget = 2;
                                            }
                                            else if (target.equalsIgnoreCase("_top"))
                                            {
                                                cd.linkTarget = 3;
                                            }
                                            else cd.linkTarget = 1;
                                        }
                                        else
                                        {
                                            cd.popupHtml = url;
                                        }
                                    }
                                }

                                rd.cells.add(cd);
                            }
                        }
                    }

                    // The label comes from the first child of the labelColumn cell, when that
                    // child exists.
                    if ((this.labelColumn >= 0) && (this.labelColumn < itemCount))
                    {
                        DomNode labelNode = rowNode.getChild(this.labelColumn).getChild(0);
                        if (labelNode != null)
                        {
                            rd.label = labelNode.getAttributes().getString(201, "");
                        }
                    }

                    this.rows.add(rd);
                }
            }

            computeValueRange();
        }
    }

    /**
     * Writes i*stepValue beside each grid line, in a band gridUnit tall centered on the line, from
     * 0 at the bottom upward. Example: stepValue 10 and lineCount 5 give 0, 10, 20, 30, 40, 50.
     * Once a band would start above the area top, the label is still drawn if it is the top one,
     * and the loop stops.
     */
    private void drawYAxisScale(Rect2 rect, int lineCount, int stepValue)
    {
        if (this.showYAxisScale)
        {
            CellMetrics font = ResUtil.instance.createFont(8, StringUtil.dipToPx(1.0D, getContext()));

            Rect2 area = new Rect2();
            for (int i = 0; i <= lineCount; i++)
            {
                int y = rect.y + rect.height - (int)(i * this.gridUnit);
                // Labels are integers, since stepValue is an int.
                String text = Integer.toString(i * stepValue);

                area.setBounds(rect.x, (int)(y - this.gridUnit / 2.0D), rect.width, (int)this.gridUnit);
                if (area.y >= rect.y)
                {
                    this.chartRenderer.drawText(text, ColorConst.BLACK, area, 50, 50, font, -1, null);
                }
                else
                {
                    if (i == lineCount)
                    {
                        this.chartRenderer.drawText(text, ColorConst.BLACK, area, 50, 50, font, -1, null);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Parses the shared config file on each call. Returns the first layout under
     * layoutclasses/columnchart whose class attribute matches, ignoring case, or null when the
     * file, a section or a match is missing.
     */
    private LayoutConfig readLayoutConfig(String layoutClass)
    {
        ConfigNode root = XmlParser.parseFile("/data/sys/biconfig.xml", GaeaManager.getAppContext());
        if (root == null) {
            return null;
        }
        ConfigNode layoutsNode = root.getChild("layoutclasses");
        if (layoutsNode == null) {
            return null;
        }
        ConfigNode chartNode = layoutsNode.getChild("columnchart");
        if (chartNode == null) {
            return null;
        }

        ArrayList layouts = chartNode.getChildren("layout");
        if (layouts == null) {
            return null;
        }
        ConfigNode node;
        for (int i = 0; i < layouts.size(); i++)
        {
            node = (ConfigNode)layouts.get(i);
            String layoutClassName = node.getAttribute("class");
            if (layoutClassName.equalsIgnoreCase(layoutClass))
            {
                String showTitleStr = node.getAttribute("showtitle");
                // The subtitle and footnote switches come from the showtitlex and showtitley
                // attributes, and proparea gives the legend position.
                String showSubtitleStr = node.getAttribute("showtitlex");
                String showFootnoteStr = node.getAttribute("showtitley");
                String legendPositionStr = node.getAttribute("proparea");
                String xStyleStr = node.getAttribute("xstyle");
                String showAxisLineStr = node.getAttribute("showaxisy");
                String groupGapStyle = node.getAttribute("columngap");
                String barSpacingStyle = node.getAttribute("columnspace");
                String labelFormatStr = node.getAttribute("columnlabelformat");
                String showLineStr = node.getAttribute("showline");
                String barWidthStyle = node.getAttribute("columnwidth");
                String labelDirectionStr = node.getAttribute("columnlabeldirection");

                LayoutConfig config = new LayoutConfig();
                config.className = layoutClassName;

                config.showTitle = showTitleStr.equalsIgnoreCase("true");
                config.showSubtitle = showSubtitleStr.equalsIgnoreCase("true");
                config.showFootnote = showFootnoteStr.equalsIgnoreCase("true");

                // An unknown or missing position hides the legend, and any xstyle but excel gives
                // plain labels.
                if (legendPositionStr.equalsIgnoreCase("top"))
                    config.legendPosition = NameAreaType.RT_PROPAREA_TOP;
                else if (legendPositionStr.equalsIgnoreCase("bottom"))
                    config.legendPosition = NameAreaType.RT_PROPAREA_BOTTOM;
                else if (legendPositionStr.equalsIgnoreCase("right"))
                    config.legendPosition = NameAreaType.RT_PROPAREA_RIGHT;
                else config.legendPosition = NameAreaType.RT_PROPAREA_HIDDEN;

                if (xStyleStr.equalsIgnoreCase("excel"))
                    config.xStyle = NameAreaType.RT_XSTYLE_EXCEL;
                else {
                    config.xStyle = NameAreaType.RT_XSTYLE_LABEL;
                }
                config.showAxisY = showAxisLineStr.equalsIgnoreCase("true");

                // Gap, spacing and width are only taken when they end in em, the unit that
                // measureLayout parses.
                if (groupGapStyle.endsWith("em"))
                {
                    config.columnGap = groupGapStyle;
                }
                if (barSpacingStyle.endsWith("em"))
                {
                    config.columnSpace = barSpacingStyle;
                }
                if (labelFormatStr.length() > 0)
                {
                    // Upper-cased, so the "$VALUE" test in loadLayoutStyle matches any case.
                    config.labelFormat = labelFormatStr.toUpperCase();
                }
                config.showLine = showLineStr.equalsIgnoreCase("true");

                if ((barWidthStyle != null) && (barWidthStyle.length() > 0) && (barWidthStyle.endsWith("em")))
                    config.columnWidth = barWidthStyle;
                if ((labelDirectionStr != null) && (labelDirectionStr.length() > 0))
                {
                    config.verticalLabels = labelDirectionStr.equalsIgnoreCase("y");
                }
                return config;
            }
        }
        return null;
    }

    /**
     * Only with the value label format: writes each bar's value plus labelSuffix above the bar.
     * Bars whose right edge reaches the plot's right edge are skipped, as drawColumns skips them.
     */
    private void drawValueLabels(Rect2 rect)
    {
        if (this.labelFormat == NameAreaType.RT_LABELFORMAT_VALUE)
        {
            CellMetrics font = ResUtil.getInstance().createFont(8, StringUtil.dipToPx(1.0D, getContext()));
            Canvas2 canvas = GaeaManager.getCanvasDrawer();

            for (int i = 1; i < this.rows.size(); i++)
            {
                RowData row = (RowData)this.rows.get(i);
                for (int j = 0; j < row.cells.size(); j++)
                {
                    CellData cd = (CellData)row.cells.get(j);
                    if (cd.barRect.x + cd.barRect.width < this.plotArea.x + this.plotArea.width)
                    {
                        Rect2 textRect = new Rect2();
                        textRect.x = cd.barRect.x;
                        textRect.y = this.plotArea.y;
                        textRect.width = cd.barRect.width;
                        textRect.height = (cd.barRect.y - this.plotArea.y);

                        // One decimal, then every ".0" removed, so 12.0 shows as "12" and 12.5
                        // stays "12.5".
                        DecimalFormat dfs = new DecimalFormat("0.0");
                        String num_str;
                        try
                        {
                            num_str = dfs.format(cd.value);
                        } catch (IllegalArgumentException iae) {
                            num_str = "NumberError";
                            Log.e("ColumnChartView", "Can not foramt this double, numdata.num_ = " + cd.value);
                        }

                        if (num_str.endsWith(".0"))
                            num_str = num_str.replace(".0", "");
                        String text = num_str + this.labelSuffix;
                        // Text is measured with the app-wide drawer but drawn with chartRenderer
                        // into the bitmap.
                        int textWidth = canvas.measureTextWidth(font, text);
                        int textHeight = font.lineHeight;
                        // The path runs from half a line below the bar top, at the bar's right
                        // edge, upward by the text width plus the width of "10". Math.abs keeps
                        // the end coordinate from going negative near the top. Text centered on an
                        // upward path reads from bottom to top.
                        if (this.verticalLabels)
                        {
                            int width2 = canvas.measureTextWidth(font, "10");

                            // draw the label upwards along a vertical path
                            Path path = new Path();
                            Paint p = new Paint();
                            p.setColor(this.textColor);
                            p.setTextSize(font.lineHeight);
                            p.setTextAlign(Paint.Align.CENTER);
                            int prev_x = cd.barRect.x + this.barWidth;
                            int prev_y = cd.barRect.y + textHeight / 2;
                            path.moveTo(prev_x, prev_y);
                            path.lineTo(prev_x, Math.abs(prev_y - textWidth - width2));
                            this.chartRenderer.nativeCanvas.drawTextOnPath(text, path, 0.0F, 0.0F, p);
                        }
                        else {
                            // Horizontal label: centered on the bar with its bottom at the bar
                            // top. Example: a bar at x 100, width 20, with text 12 wide gives x
                            // 104; y is barRect.y minus the line height.
                            int offset = cd.barRect.x;
                            textRect.x = ((cd.barRect.width - textWidth) / 2 + offset);
                            textRect.y = (textRect.y + textRect.height - textHeight);
                            textRect.width = textWidth;
                            textRect.height = textHeight;

                            this.chartRenderer.drawTextLine(text, this.textColor, textRect, 50, 50, font, -1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts the em styles to pixels and derives group, bar and label sizes and each header
     * cell's legend size. It must run after rows and columnSpecs are filled and after
     * chartRenderer exists.
     */
    private void measureLayout(Rect2 rect)
    {
        int maxColumnWidth = (int)StringUtil.parseEm("4em", StringUtil.dipToPx(1.0D, getContext()));
        int minColumnWidth = (int)StringUtil.parseEm("0.8em", StringUtil.dipToPx(1.0D, getContext()));

        this.groupGap = (int)StringUtil.parseEm(this.groupGapStyle, StringUtil.dipToPx(1.0D, getContext()));
        this.barSpacing = ((int)StringUtil.parseEm(this.barSpacingStyle, StringUtil.dipToPx(1.0D, getContext())));
        this.barWidth = ((int)StringUtil.parseEm(this.barWidthStyle, StringUtil.dipToPx(1.0D, getContext())));

        // The bar width is clamped between 0.8em and 4em whatever the style asks for.
        if (this.barWidth > maxColumnWidth)
            this.barWidth = maxColumnWidth;
        if (this.barWidth < minColumnWidth) {
            this.barWidth = minColumnWidth;
        }
        CellMetrics font = ResUtil.getInstance().createFont(8, StringUtil.dipToPx(1.0D, getContext()));

        if (this.markerSize > font.lineHeight) {
            this.markerSize = (font.lineHeight - 4);
        }
        this.markerWidth = this.markerSize;

        this.categoryWidth = (this.markerWidth + this.padding * 2 + this.labelHeight);

        // Example: 3 series with barWidth 20 and barSpacing 4 give barsWidth 3*20 + 2*4 = 68, and
        // groupWidth is 68 plus 4 dip.
        this.barsWidth = (this.columnSpecs.size() * this.barWidth + (this.columnSpecs.size() - 1) * this.barSpacing);

        this.groupWidth = (this.barsWidth + StringUtil.dipToPxX(4));

        if (this.columnSpecs.size() == 1)
        {
            int minGroupWidth = (int)StringUtil.parseEm("2em", StringUtil.dipToPx(1.0D, getContext()));
            if (this.groupWidth < minGroupWidth) {
                this.groupWidth = minGroupWidth;
            }
        }
        this.labelWidth = this.groupWidth;

        // Labels are wrapped to labelWidth, and every row then takes the tallest height so that
        // all labels share one band. The header row is measured too, and each row adds labelWidth
        // to totalSize.width.
        int maxHeight = 0;
        for (int i = 0; i < this.rows.size(); i++)
        {
            RowData rd = (RowData)this.rows.get(i);
            int tmpHeight = this.chartRenderer.measureTextHeight(font, rd.label, this.labelWidth, -1, null);
            rd.labelRect.width = this.chartRenderer.measureTextWidth(font, rd.label);
            rd.labelRect.height = tmpHeight;
            maxHeight = tmpHeight > maxHeight ? tmpHeight : maxHeight;
        }
        for (int i = 0; i < this.rows.size(); i++)
        {
            RowData rd = (RowData)this.rows.get(i);
            rd.labelRect.width = this.labelWidth;
            rd.labelRect.height = maxHeight;

            this.totalSize.width += this.labelWidth;
        }
        this.totalSize.height = maxHeight;

        // Top and bottom legends wrap text at the full width less padding and marker; a right
        // legend wraps it at labelHeight.
        int maxSize = rect.width - this.padding * 2 - this.markerSize;
        if (this.legendPosition != NameAreaType.RT_PROPAREA_HIDDEN)
        {
            RowData headerData = (RowData)this.rows.get(0);
            for (int i = 0; i < headerData.cells.size(); i++)
            {
                CellData cd = (CellData)headerData.cells.get(i);
                Size textSize = new Size();
                if ((this.legendPosition != NameAreaType.RT_PROPAREA_BOTTOM) && (this.legendPosition != NameAreaType.RT_PROPAREA_TOP))
                {
                    textSize.height = this.chartRenderer.measureTextHeight(font, cd.text, this.labelHeight, -1, null);
                    textSize.width = this.chartRenderer.measureTextWidth(font, cd.text);
                }
                else
                {
                    textSize.height = this.chartRenderer.measureTextHeight(font, cd.text, maxSize, -1, null);
                    textSize.width = this.chartRenderer.measureTextWidth(font, cd.text);
                }
                cd.legendTextRect.width = textSize.width;
                cd.legendTextRect.height = textSize.height;
                // A legend item is padding, marker, padding and text, side by side.
                cd.legendRect.width = (this.padding * 2 + this.markerSize + cd.legendTextRect.width);
                cd.legendRect.height = cd.legendTextRect.height;
            }
        }
    }

    /**
     * Applies the named color class, falling back to class "A". colorList is replaced only when a
     * class is found. parseColorAttributes may override the result afterwards.
     */
    private void loadColorStyle(String colorClass)
    {
        ColorClass style = readColorConfig(colorClass);
        if (style == null)
        {
            Log.e("ColumnChartView", "Parse color class failed, Class = " + colorClass);
            style = readColorConfig("A");
        }

        if (style != null)
        {
            this.backgroundImagePath = style.backgroundImage;
            this.backgroundColor = style.backgroundColor;

            this.textColor = style.labelColor;
            this.categoryColor = style.nameColor;
            this.gridColor = style.lineColor;

            this.textColorName = style.popTextColor;
            this.bgColorName = style.popBgColor;

            this.labelColorName = style.labelColorName;

            this.colorList.clear();

            for (int i = 0; i < style.columnColors.size(); i++)
            {
                HandSignInfo bindingData = (HandSignInfo)style.columnColors.get(i);
                this.colorList.add(bindingData);
            }
        }
    }

    /**
     * Parses the shared config file on each call and returns the first color entry under
     * colorclasses/columnchart whose class matches, ignoring case, or null when any level is
     * missing.
     */
    private ColorClass readColorConfig(String colorClass)
    {
        ConfigNode root = XmlParser.parseFile("/data/sys/biconfig.xml", GaeaManager.getAppContext());
        if (root == null) {
            return null;
        }
        ConfigNode colorsNode = root.getChild("colorclasses");
        if (colorsNode == null) {
            return null;
        }
        ConfigNode chartNode = colorsNode.getChild("columnchart");
        if (chartNode == null) {
            return null;
        }

        ArrayList colors = chartNode.getChildren("color");
        if (colors == null) {
            return null;
        }
        ConfigNode node;
        for (int i = 0; i < colors.size(); i++)
        {
            node = (ConfigNode)colors.get(i);
            String colorClassName = node.getAttribute("class");
            if (colorClassName.equalsIgnoreCase(colorClass))
            {
                String bgColorStr = node.getAttribute("backgroundcolor");
                String colorsStr = node.getAttribute("columncolors");

                String bgImgStr = node.getAttribute("backgroundimg");

                String titleColorStr = node.getAttribute("namecolor");

                String trackColorStr = node.getAttribute("labelcolor");

                String axisLineColorStr = node.getAttribute("linecolor");

                String popTextColor = node.getAttribute("popcolor");
                String popBgColor = node.getAttribute("popbackcolor");

                ColorClass style = new ColorClass();
                style.className = colorClassName;
                style.backgroundColor = CssUtil.parseColorValue(bgColorStr, 0, false);
                style.backgroundImage = bgImgStr;
                // A background image path that points to no existing file is dropped, so
                // drawBackground falls back to the color.
                if ((style.backgroundImage != null) && (style.backgroundImage.length() > 0) && (!new File(style.backgroundImage).exists()))
                {
                    style.backgroundImage = "";
                }
                if ((popTextColor != null) && (popTextColor.length() > 0))
                {
                    style.popTextColor = popTextColor;
                }
                if ((popBgColor != null) && (popBgColor.length() > 0))
                {
                    style.popBgColor = popBgColor;
                }
                if ((axisLineColorStr != null) && (axisLineColorStr.length() > 0))
                {
                    style.lineColorName = axisLineColorStr;
                }
                style.lineColor = CssUtil.parseColorValue(axisLineColorStr, ColorConst.BLACK, false);

                style.nameColor = CssUtil.parseColorValue(titleColorStr, ColorConst.BLACK, false);

                if ((trackColorStr != null) && (trackColorStr.length() > 0))
                {
                    style.labelColorName = trackColorStr;
                }
                style.labelColor = CssUtil.parseColorValue(trackColorStr, ColorConst.BLACK, false);

                if ((trackColorStr != null) && (trackColorStr.length() > 0))
                    style.labelColorName = trackColorStr;
                // Column colors are separated by semicolons. An entry that cannot be parsed still
                // becomes a list item, with color 0.
                ArrayList colorStrList = StringUtil.splitList(colorsStr, ';');
                if (colorStrList != null)
                {
                    for (int j = 0; j < colorStrList.size(); j++)
                    {
                        String colorStr = (String)colorStrList.get(j);
                        HandSignInfo bindingData = new HandSignInfo();
                        bindingData.kind = CssUtil.parseColorValue(colorStr, 0, false);
                        if ((colorStr != null) && (colorStr.length() > 0))
                        {
                            bindingData.path = colorStr;
                        }
                        style.columnColors.add(bindingData);
                    }
                }
                return style;
            }
        }
        return null;
    }

    /**
     * Sizes the excel table cells and records the table's total size in plotOffset, both zero
     * outside excel style. Each column spec is a table row: its height is the tallest wrapped text
     * among its cells, with header text wrapped at labelHeight and data text at labelWidth.
     */
    private void measureExcelCells(Rect2 rect)
    {
        this.plotOffset.width = 0;
        this.plotOffset.height = 0;
        if (this.xStyle == NameAreaType.RT_XSTYLE_EXCEL) {
            CellMetrics font = ResUtil.instance.createFont(8, StringUtil.dipToPx(1.0D, getContext()));

            // The width is summed on the first spec only. Example: 3 category rows give
            // categoryWidth + 3*(groupWidth + groupGap).
            boolean firstColumnDone = false;
            for (int i = 0; i < this.columnSpecs.size(); i++) {
                int maxColumnHeight = 0;
                for (int j = 0; j < this.rows.size(); j++)
                {
                    RowData rd = (RowData)this.rows.get(j);
                    if (j == 0)
                    {
                        if ((i >= 0) && (i < rd.cells.size()))
                        {
                            CellData cd = (CellData)rd.cells.get(i);
                            int tmpHeight = this.chartRenderer.measureTextHeight(font, cd.text, this.labelHeight, -1, null);

                            if (tmpHeight > maxColumnHeight)
                                maxColumnHeight = tmpHeight;
                            if (!firstColumnDone)
                                this.plotOffset.width += this.categoryWidth;
                        }
                    }
                    else if ((i >= 0) && (i < rd.cells.size()))
                    {
                        CellData cd = (CellData)rd.cells.get(i);
                        int tmpHeight = this.chartRenderer.measureTextHeight(font, cd.text, this.labelWidth, -1, null);

                        if (tmpHeight > maxColumnHeight)
                            maxColumnHeight = tmpHeight;
                        if (!firstColumnDone)
                            this.plotOffset.width += this.groupWidth + this.groupGap;
                    }
                }
                // The table height is the sum of all table-row heights.
                this.plotOffset.height += maxColumnHeight;
                for (int j = 0; j < this.rows.size(); j++)
                {
                    RowData rd = (RowData)this.rows.get(j);
                    if ((i >= 0) && (i < rd.cells.size()))
                    {
                        CellData cd = (CellData)rd.cells.get(i);
                        if (j == 0)
                        {
                            cd.cellRect.width = this.categoryWidth;
                            cd.cellRect.height = maxColumnHeight;
                        }
                        else {
                            cd.cellRect.width = this.labelWidth;
                            cd.cellRect.height = maxColumnHeight;
                        }
                    }
                }
                firstColumnDone = true;
            }
        }
    }

    /**
     * Overrides layout settings from the layout child of biconfig. An empty attribute keeps the
     * value set by the layout class.
     */
    private void parseLayoutAttributes(DomNode layoutNode)
    {
        StyleAttributes attrs = layoutNode.getAttributes();

        String showTitleStr = attrs.getString(502, "");
        if (showTitleStr.length() > 0)
        {
            this.showTitle = showTitleStr.equalsIgnoreCase("true");
        }

        String showSubtitleStr = attrs.getString(511, "");
        if (showSubtitleStr.length() > 0)
        {
            this.showSubtitle = showSubtitleStr.equalsIgnoreCase("true");
        }

        String showFootnoteStr = attrs.getString(512, "");
        if (showFootnoteStr.length() > 0)
        {
            this.showFootnote = showFootnoteStr.equalsIgnoreCase("true");
        }

        String legendPosStr = attrs.getString(513, "");
        if (legendPosStr.length() > 0)
        {
            if (legendPosStr.equalsIgnoreCase("top"))
                this.legendPosition = NameAreaType.RT_PROPAREA_TOP;
            else if (legendPosStr.equalsIgnoreCase("bottom"))
                this.legendPosition = NameAreaType.RT_PROPAREA_BOTTOM;
            else if (legendPosStr.equalsIgnoreCase("right"))
                this.legendPosition = NameAreaType.RT_PROPAREA_RIGHT;
            else this.legendPosition = NameAreaType.RT_PROPAREA_HIDDEN;
        }

        String xStyleStr = attrs.getString(514, "");
        if (xStyleStr.length() > 0)
        {
            if (xStyleStr.equalsIgnoreCase("excel"))
                this.xStyle = NameAreaType.RT_XSTYLE_EXCEL;
            else {
                this.xStyle = NameAreaType.RT_XSTYLE_LABEL;
            }
        }
        String showAxisLineStr = attrs.getString(515, "");
        if (showAxisLineStr.length() > 0)
        {
            this.showAxisLine = showAxisLineStr.equalsIgnoreCase("true");
        }

        String groupGapStr = attrs.getString(516, "");
        if (groupGapStr.length() > 0)
        {
            // Values that are not in em reset to the constructor defaults rather than keeping the
            // class value.
            if (groupGapStr.endsWith("em"))
                this.groupGapStyle = groupGapStr;
            else {
                this.groupGapStyle = "1em";
            }
        }

        String bar_spacing_str = attrs.getString(523, "");
        if (bar_spacing_str.length() > 0)
        {
            if (bar_spacing_str.endsWith("em"))
                this.barSpacingStyle = bar_spacing_str;
            else {
                this.barSpacingStyle = "0em";
            }
        }

        String bar_width_str = attrs.getString(521, "");
        if (bar_width_str.length() > 0)
        {
            if (bar_width_str.endsWith("em"))
                this.barWidthStyle = bar_width_str;
            else {
                this.barWidthStyle = "1em";
            }
        }

        String labelFormatStr = attrs.getString(517, "");
        if (labelFormatStr.length() > 0)
        {
            // The whole format is upper-cased before the suffix is taken, so "$value kg" yields "
            // KG".
            String upperFormat = labelFormatStr.toUpperCase();
            if (upperFormat.contains("$VALUE"))
            {
                this.labelFormat = NameAreaType.RT_LABELFORMAT_VALUE;

                this.labelSuffix = upperFormat.substring(6);
            }
            else
            {
                this.labelFormat = NameAreaType.RT_LABELFORMAT_NULL;

                this.labelSuffix = "";
            }
        }

        String showGridLinesStr = attrs.getString(518, "");
        if (showGridLinesStr.length() > 0)
        {
            this.showGridLines = showGridLinesStr.equalsIgnoreCase("true");
        }

        String labelDirStr = attrs.getString(525, "");
        if (labelDirStr.length() > 0)
        {
            this.verticalLabels = labelDirStr.equalsIgnoreCase("y");
        }

        // "original" selects the original y style and any other value the normal one.
        String yStyleStr = attrs.getString(600, "");
        if (yStyleStr.length() > 0)
        {
            if (yStyleStr.equalsIgnoreCase("original"))
                this.yStyle = NameAreaType.RT_YSTYLE_ORIGINAL;
            else
                this.yStyle = NameAreaType.RT_YSTYLE_NORMAL;
        }
    }

    /**
     * Computes legendSize. A right legend is as wide as its widest item and as tall as all items
     * plus two itemGaps each; a hidden legend is zero. A top or bottom legend spans rect's width,
     * and its height counts one item height per wrapped line.
     */
    private void measureLegend(Rect2 rect)
    {
        if ((this.legendPosition != NameAreaType.RT_PROPAREA_TOP) && (this.legendPosition != NameAreaType.RT_PROPAREA_BOTTOM))
        {
            if (this.legendPosition == NameAreaType.RT_PROPAREA_RIGHT)
            {
                RowData rd = (RowData)this.rows.get(0);

                int maxWidth = 0;
                int maxHeight = 0;
                for (int i = 0; i < rd.cells.size(); i++)
                {
                    CellData cd = (CellData)rd.cells.get(i);

                    maxHeight += cd.legendRect.height + this.itemGap * 2;

                    maxWidth = cd.legendRect.width > maxWidth ? cd.legendRect.width : maxWidth;
                }
                this.legendSize.width = maxWidth;
                this.legendSize.height = maxHeight;
            }
            else
            {
                this.legendSize.width = 0;
                this.legendSize.height = 0;
            }
        }
        else
        {
            RowData rd = (RowData)this.rows.get(0);

            boolean newRow = true;
            int lineWidth = 0;
            int maxHeight = 0;
            for (int i = 0; i < rd.cells.size(); i++)
            {
                CellData cd = (CellData)rd.cells.get(i);

                // columnGap, not groupGap, separates legend items.
                int w = cd.legendRect.width + this.columnGap;
                lineWidth += w;
                // Example: width 100 and items of 40 including the gap: item 0 opens a line (40),
                // item 1 fits (80), and item 2 reaches 120, so it wraps and starts a second line
                // at 40, for two item heights in all.
                if (lineWidth >= rect.width)
                {
                    // the item wraps to a new line
                    maxHeight += cd.legendRect.height;
                    if (w >= rect.width)
                    {
                        newRow = true;
                        lineWidth = w;
                    }
                    else
                    {
                        lineWidth = w;
                    }
                }
                else if (newRow)
                {
                    maxHeight += cd.legendRect.height;
                    newRow = false;
                }
            }

            this.legendSize.width = rect.width;
            this.legendSize.height = maxHeight;
        }
    }

    /**
     * Overrides colors from the color child of biconfig; an empty attribute keeps the color class
     * value.
     */
    private void parseColorAttributes(DomNode colorNode)
    {
        StyleAttributes attrs = colorNode.getAttributes();

        String bgColorStr = attrs.getString(505, "");
        if (bgColorStr.length() > 0)
        {
            this.backgroundColor = CssUtil.parseColorValue(bgColorStr, 0, true);
        }

        String bgImageStr = attrs.getString(506, "");
        if ((bgImageStr != null) && (bgImageStr.length() > 0))
        {
            this.backgroundImagePath = resolveUrl(bgImageStr, "");
            if (!new File(this.backgroundImagePath).exists())
            {
                this.backgroundImagePath = "";
            }
        }
        // A color without an image clears any image set by the color class, so the color shows.
        if ((bgColorStr.length() > 0) && (bgImageStr.length() <= 0))
        {
            this.backgroundImagePath = "";
        }

        String nameColorStr = attrs.getString(507, "");
        if (nameColorStr.length() > 0)
        {
            this.categoryColor = CssUtil.parseColorValue(nameColorStr, ColorConst.BLACK, false);
        }

        String labelColorStr = attrs.getString(508, "");
        if (labelColorStr.length() > 0)
        {
            this.textColor = CssUtil.parseColorValue(labelColorStr, ColorConst.BLACK, false);
            this.labelColorName = labelColorStr;
            // A label color that parses to black, or fails and falls back to black, gets the name
            // "#000000".
            if (this.textColor == ColorConst.BLACK)
            {
                this.labelColorName = "#000000";
            }
        }

        String popColorStr = attrs.getString(510, "");
        if (popColorStr.length() > 0)
        {
            // Popup colors that are not valid CSS colors, and a transparent text color, fall back
            // to black text on white.
            if ((CssUtil.isColor(popColorStr)) && (!"transparent".equalsIgnoreCase(popColorStr)))
                this.textColorName = popColorStr;
            else
                this.textColorName = "black";
        }

        String popBgColorStr = attrs.getString(522, "");
        if (popBgColorStr.length() > 0)
        {
            if (CssUtil.isColor(popBgColorStr))
                this.bgColorName = popBgColorStr;
            else
                this.bgColorName = "white";
        }

        String lineColorStr = attrs.getString(524, "");
        if (lineColorStr.length() > 0)
        {
            this.gridColor = CssUtil.parseColorValue(lineColorStr, ColorConst.BLACK, false);
        }

        String columnColorsStr = attrs.getString(519, "");
        if (columnColorsStr.length() > 0)
        {
            ArrayList colorStrList = StringUtil.splitList(columnColorsStr, ';');
            if ((colorStrList != null) && (colorStrList.size() > 0))
            {
                // One entry parsing to 0 replaces the whole list with the built-in five-color
                // palette, instead of dropping just that entry.
                boolean hasInvalidColor = false;
                for (int i = 0; i < colorStrList.size(); i++)
                {
                    if (CssUtil.parseColorValue((String)colorStrList.get(i), 0, false) == 0)
                    {
                        hasInvalidColor = true;
                        break;
                    }
                }
                if (hasInvalidColor)
                {
                    // fall back to the default palette
                    this.colorList.clear();
                    ArrayList defaultColors = StringUtil.splitList("#efddd9;#dfc3c0;#c1a8a4;#b1928f;#a07b73", ';');
                    if (defaultColors != null)
                    {
                        for (int i = 0; i < defaultColors.size(); i++)
                        {
                            String colorStr = (String)defaultColors.get(i);
                            HandSignInfo bindingData = new HandSignInfo();
                            bindingData.kind = CssUtil.parseColorValue(colorStr, 0, false);
                            if ((colorStr != null) && (colorStr.length() > 0))
                            {
                                bindingData.path = colorStr;
                            }
                            this.colorList.add(bindingData);
                        }
                    }
                }
                else
                {
                    // With all entries valid, they replace colorList in order.
                    this.colorList.clear();
                    for (int i = 0; i < colorStrList.size(); i++)
                    {
                        String colorStr = (String)colorStrList.get(i);
                        int color = CssUtil.parseColorValue(colorStr, 0, false);
                        if ((colorStr != null) && (colorStr.length() > 0) && (color != 0))
                        {
                            HandSignInfo bindingData = new HandSignInfo();
                            bindingData.kind = color;
                            bindingData.path = colorStr;
                            this.colorList.add(bindingData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Positions each header cell's legend item, its marker and its text from the sizes
     * measureLayout stored.
     */
    private void layoutLegend(Rect2 rect)
    {
        if ((this.legendPosition != NameAreaType.RT_PROPAREA_TOP) && (this.legendPosition != NameAreaType.RT_PROPAREA_BOTTOM))
        {
            if (this.legendPosition == NameAreaType.RT_PROPAREA_RIGHT)
            {
                RowData headerRow = (RowData)this.rows.get(0);

                int totalHeight = 0;
                for (int i = 0; i < headerRow.cells.size(); i++)
                {
                    totalHeight += ((CellData)headerRow.cells.get(i)).legendRect.height + this.itemGap * 2;
                }

                int offsetX = rect.x;
                // A right legend is centered vertically in rect as one block.
                int offsetY = (rect.height - totalHeight) / 2 + rect.y;
                for (int i = 0; i < headerRow.cells.size(); i++)
                {
                    CellData cd = (CellData)headerRow.cells.get(i);

                    cd.legendRect.x = offsetX;
                    cd.legendRect.y = offsetY;

                    cd.markerRect.x = (cd.legendRect.x + this.padding);
                    cd.markerRect.y = cd.legendRect.y;
                    cd.markerRect.width = this.markerWidth;
                    cd.markerRect.height = this.markerSize;
                    cd.markerRect.y = (cd.legendRect.y + (cd.legendRect.height - this.markerSize) / 2);

                    cd.legendTextRect.x = (cd.legendRect.x + this.markerWidth + this.padding * 2);
                    cd.legendTextRect.y = cd.legendRect.y;

                    // Items advance by their height plus one itemGap.
                    offsetY = cd.legendRect.height + this.itemGap + offsetY;
                }
            }
        }
        else
        {
            RowData headerRow = (RowData)this.rows.get(0);

            int itemsWidth = 0;
            for (int i = 0; i < headerRow.cells.size(); i++)
            {
                itemsWidth += ((CellData)headerRow.cells.get(i)).legendRect.width;
            }
            // Total width is the item widths plus columnGap between neighbours. Example: rect 300
            // wide and items totalling 200 put the first item at x 50.
            int totalWidth = (headerRow.cells.size() - 1) * this.columnGap + itemsWidth;

            if (totalWidth <= rect.width)
            {
                // everything fits on one centered line
                int offsetX = (rect.width - totalWidth) / 2;
                int offsetY = rect.y;
                for (int i = 0; i < headerRow.cells.size(); i++)
                {
                    CellData cd = (CellData)headerRow.cells.get(i);
                    cd.legendRect.x = offsetX;
                    cd.legendRect.y = offsetY;

                    cd.markerRect.x = (cd.legendRect.x + this.padding);
                    cd.markerRect.width = this.markerWidth;
                    cd.markerRect.height = this.markerSize;
                    cd.markerRect.y = (cd.legendRect.y + (cd.legendRect.height - this.markerSize) / 2);

                    cd.legendTextRect.x = (cd.legendRect.x + this.markerWidth + this.padding * 2);
                    cd.legendTextRect.y = cd.legendRect.y;

                    offsetX = cd.legendRect.width + this.columnGap + offsetX;
                }
            }
            else
            {
                int offsetX = this.columnGap;
                int offsetY = rect.y;
                for (int i = 0; i < headerRow.cells.size(); i++)
                {
                    CellData cd = (CellData)headerRow.cells.get(i);
                    cd.legendRect.x = offsetX;
                    cd.legendRect.y = offsetY;

                    cd.markerRect.x = (cd.legendRect.x + this.padding);
                    cd.markerRect.y = cd.legendRect.y;
                    cd.markerRect.width = this.markerWidth;
                    cd.markerRect.height = this.markerSize;
                    cd.markerRect.y = (cd.legendRect.y + (cd.legendRect.height - this.markerSize) / 2);

                    cd.legendTextRect.x = (cd.legendRect.x + this.markerWidth + this.padding * 2);
                    cd.legendTextRect.y = cd.legendRect.y;

                    // Running right edge after this item. If it passes rect.width the item moves
                    // to a new line, one previous-item height lower and starting at columnGap.
                    offsetX += cd.legendRect.width + this.columnGap;

                    if (offsetX > rect.width)
                    {
                        // wrap the item to the next line
                        int startX = this.columnGap;
                        offsetY = i == 0 ? rect.y : ((CellData)headerRow.cells.get(i - 1)).legendRect.height + offsetY;

                        cd.legendRect.x = startX;
                        cd.legendRect.y = offsetY;

                        cd.markerRect.x = (cd.legendRect.x + this.padding);
                        cd.markerRect.y = cd.legendRect.y;
                        cd.markerRect.width = this.markerWidth;
                        cd.markerRect.height = this.markerSize;
                        cd.markerRect.y = (cd.legendRect.y + (cd.legendRect.height - this.markerSize) / 2);

                        cd.legendTextRect.x = (cd.legendRect.x + this.padding * 2 + this.markerWidth);
                        cd.legendTextRect.y = cd.legendRect.y;

                        offsetX = cd.legendRect.width + this.columnGap + startX;
                    }
                }
            }
        }
    }

    /**
     * Clears the bitmap and paints the background: an image scaled over the whole bitmap, with the
     * fill color beneath it when set, or else a color fill.
     */
    private void drawBackground(Rect2 rect)
    {
        resetBitmap();

        Rect2 imageRect = new Rect2(0, 0, this.chartRenderer.width, this.chartRenderer.height);
        if (this.backgroundImagePath.length() > 0)
        {
            if (this.hasFillColor)
            {
                this.chartRenderer.fillRect(imageRect, this.fillColor, 0, -1.0D, Paint.Style.FILL);
            }

            Drawable d = DrawableLoader.getInstance().load(this.backgroundImagePath, HtmlPage.getCounter());
            if (d != null)
            {
                d.setBounds(imageRect.x, imageRect.y, imageRect.right(), imageRect.bottom());
                d.draw(this.chartRenderer.nativeCanvas);
            }
        }
        else if (this.backgroundColor == 0)
        {
            if (this.hasFillColor)
            {
                // With a fill color but no background, backgroundColor becomes -1, which lets
                // drawChartBitmap blit the inline bitmap.
                this.chartRenderer.fillRect(imageRect, Color.rgb(252, 0, 255), 0, 0.0D, Paint.Style.FILL);

                this.backgroundColor = (-1);
            }
            else
            {
                this.chartRenderer.fillRect(imageRect, Color.rgb(252, 0, 255), 0, 0.0D, Paint.Style.FILL);
            }
        }
        else this.chartRenderer.fillRect(imageRect, this.backgroundColor, 0, -1.0D, Paint.Style.FILL);
    }

    private void drawTitle(Rect2 rect)
    {
        if (this.showTitle)
        {
            this.chartRenderer.drawText(this.titleText, this.titleColor, rect, 50, 50, this.titleFont, -1, null);
        }
    }

    /**
     * Width from the style relative to the screen width; a width that is not positive means the
     * full screen width.
     */
    private int computeWidth()
    {
        int screenWidth = StringUtil.screenWidth();
        int width = style.getWidth(screenWidth, -1);
        if (width <= 0) {
            width = screenWidth;
        }
        return width;
    }

    private void drawSubtitle(Rect2 rect)
    {
        if (this.showSubtitle)
        {
            this.chartRenderer.drawText(this.subtitle, this.subtitleColor, rect, 50, 50, this.subtitleFont, -1, null);
        }
    }

    /**
     * Copies state from the page's cached element, the view whose openPreview request opened this
     * page. rows, columnSpecs, colorList, plotOffset, legendSize and totalSize are shared by
     * reference, so layout done here rewrites the rects inside the cached element's rows. Returns
     * without change when there is no page or no cached element.
     */
    private void copyFromParent()
    {
        HtmlPage page = getPage();
        if ((page == null) || (page.cachedElement == null))
            return;
        ColumnChartView cachedElement = (ColumnChartView)page.cachedElement;
        this.rows = cachedElement.rows;
        this.backgroundColor = cachedElement.backgroundColor;
        this.backgroundImagePath = cachedElement.backgroundImagePath;

        this.legendPosition = cachedElement.legendPosition;
        this.xStyle = cachedElement.xStyle;
        this.showAxisLine = cachedElement.showAxisLine;
        this.groupGapStyle = cachedElement.groupGapStyle;
        this.showGridLines = cachedElement.showGridLines;
        this.labelSuffix = cachedElement.labelSuffix;

        this.categoryColor = cachedElement.categoryColor;
        this.textColor = cachedElement.textColor;
        this.labelColorName = cachedElement.labelColorName;
        this.textColorName = cachedElement.textColorName;

        this.showTitle = cachedElement.showTitle;
        this.titleText = cachedElement.titleText;
        this.titleFont = cachedElement.titleFont;
        this.titleColor = cachedElement.titleColor;

        this.showSubtitle = cachedElement.showSubtitle;
        this.subtitle = cachedElement.subtitle;
        this.subtitleFont = cachedElement.subtitleFont;
        this.subtitleColor = cachedElement.subtitleColor;

        this.showFootnote = cachedElement.showFootnote;
        this.footnote = cachedElement.footnote;
        this.footnoteFont = cachedElement.footnoteFont;
        this.footnoteColor = cachedElement.footnoteColor;

        this.measuredHeight = cachedElement.measuredHeight;
        this.barWidth = cachedElement.barWidth;
        this.gridColor = cachedElement.gridColor;
        this.maxValue = cachedElement.maxValue;
        this.minValue = cachedElement.minValue;
        this.labelHeight = cachedElement.labelHeight;
        this.labelWidth = cachedElement.labelWidth;

        this.plotOffset = cachedElement.plotOffset;
        this.columnSpecs = cachedElement.columnSpecs;
        this.groupGap = cachedElement.groupGap;
        this.labelColumn = cachedElement.labelColumn;

        this.barSpacing = cachedElement.barSpacing;
        this.barSpacingStyle = cachedElement.barSpacingStyle;
        this.labelFormat = cachedElement.labelFormat;
        this.labelSuffix = cachedElement.labelSuffix;
        this.barWidthStyle = cachedElement.barWidthStyle;
        this.bgColorName = cachedElement.bgColorName;

        this.hoverRow = cachedElement.hoverRow;
        this.hoverColumn = cachedElement.hoverColumn;

        // javascript: links touched in the preview go to the page of the chart that opened it.
        this.hostView = cachedElement.getPage();

        this.verticalLabels = cachedElement.verticalLabels;

        this.colorList = cachedElement.colorList;

        this.groupWidth = cachedElement.groupWidth;
        this.barsWidth = cachedElement.barsWidth;

        this.categoryWidth = cachedElement.categoryWidth;
        this.markerWidth = cachedElement.markerWidth;

        this.legendSize = cachedElement.legendSize;
        this.totalSize = cachedElement.totalSize;

        this.footnoteWidth = cachedElement.footnoteWidth;
        this.yStyle = cachedElement.yStyle;
    }

    /**
     * Draws the footnote centered vertically in rect, using its height when wrapped to rect's
     * width.
     */
    private void drawFootnote(Rect2 rect)
    {
        if (this.showFootnote)
        {
            Rect2 textRect = new Rect2(rect);
            textRect.height = this.chartRenderer.measureTextHeight(this.footnoteFont, this.footnote, rect.width, -1, null);

            textRect.y = (rect.y + (rect.height - textRect.height) / 2);

            this.chartRenderer.drawText(this.footnote, this.footnoteColor, textRect, 50, 50, this.footnoteFont, -1, null);
        }
    }

    /**
     * Sets the overall and per-row maxima and the overall minimum over data rows. maxValue starts
     * at 0, so all-negative data leaves it at 0, and minValue stays 2147483647 when there is no
     * data row.
     */
    private void computeValueRange()
    {
        this.maxValue = 0.0D;
        this.minValue = 2147483647.0D;

        // row 0 holds the series names
        for (int i = 1; i < this.rows.size(); i++)
        {
            RowData rd = (RowData)this.rows.get(i);
            rd.maxValue = 0.0D;
            for (int j = 0; j < rd.cells.size(); j++)
            {
                CellData cd = (CellData)rd.cells.get(j);
                if (cd.value > rd.maxValue)
                    rd.maxValue = cd.value;
                if (cd.value > this.maxValue)
                    this.maxValue = cd.value;
                if (cd.value < this.minValue)
                    this.minValue = cd.value;
            }
        }
    }

    /**
     * Draws each category label in its labelRect, and only when the label ends within the plot's
     * right edge.
     */
    private void drawCategoryLabels(Rect2 rect)
    {
        CellMetrics font = ResUtil.instance.createFont(8, StringUtil.dipToPx(1.0D, getContext()));

        for (int i = 1; i < this.rows.size(); i++)
        {
            RowData rd = (RowData)this.rows.get(i);
            if (rd.labelRect.x + rd.labelRect.width <= rect.x + rect.width)
            {
                this.chartRenderer.drawText(rd.label, this.categoryColor, rd.labelRect, 50, 50, font, -1, null);
            }
        }
    }

    /**
     * Draws each legend item's text, then fills its marker in the series color, when the legend is
     * not hidden.
     */
    private void drawLegend(Rect2 rect)
    {
        CellMetrics font = ResUtil.instance.createFont(8, StringUtil.dipToPx(1.0D, getContext()));

        if (this.legendPosition != NameAreaType.RT_PROPAREA_HIDDEN)
        {
            RowData headerData = (RowData)this.rows.get(0);
            int iBinding = 0;
            for (int i = 0; i < headerData.cells.size(); i++)
            {
                CellData cd = (CellData)headerData.cells.get(i);

                this.chartRenderer.drawText(cd.text, this.textColor, cd.legendTextRect, 50, 50, font, -1, null);

                if ((i >= 0) && (i < this.colorList.size()))
                {
                    cd.color = ((HandSignInfo)this.colorList.get(i)).kind;
                }
                else if (!this.fromParent) {
                    if ((iBinding >= 0) && (iBinding < this.colorList.size()))
                    {
                        cd.color = ((HandSignInfo)this.colorList.get(iBinding)).kind;
                        iBinding++;
                        if (iBinding >= this.colorList.size())
                            iBinding = 0;
                    }
                    else
                    {
                        cd.color = ColorConst.BLACK;
                    }
                }

                this.chartRenderer.fillRect(cd.markerRect, cd.color, 0, -1.0D, Paint.Style.FILL);
            }
        }
    }

    /**
     * Fills each data bar with the color set in layoutColumns. A bar whose right edge reaches the
     * plot's right edge is not drawn.
     */
    private void drawColumns(Rect2 rect)
    {
        for (int i = 1; i < this.rows.size(); i++)
        {
            RowData rd = (RowData)this.rows.get(i);
            for (int j = 0; j < rd.cells.size(); j++)
            {
                CellData cd = (CellData)rd.cells.get(j);
                if (cd.barRect.x + cd.barRect.width < this.plotArea.x + this.plotArea.width) {
                    this.chartRenderer.fillRect(cd.barRect, cd.color, 0, -1.0D, Paint.Style.FILL);
                }
            }
        }
    }

    /**
     * Gives excel table cells their positions. Each table row starts at rect.x, header cell first,
     * and cells advance by their width plus groupGap. After the last category the next table row
     * starts one row height lower. Header cells also get the marker rect that drawExcelGrid fills.
     */
    private void layoutExcelCells(Rect2 rect)
    {
        if (this.xStyle == NameAreaType.RT_XSTYLE_EXCEL)
        {
            int offsetX = rect.x;
            int offsetY = rect.y;
            for (int i = 0; i < this.columnSpecs.size(); i++)
            {
                for (int j = 0; j < this.rows.size(); j++)
                {
                    RowData rd = (RowData)this.rows.get(j);
                    if (j == 0) {
                        if ((i >= 0) && (i < rd.cells.size()))
                        {
                            CellData cd = (CellData)rd.cells.get(i);
                            cd.legendRect.width = cd.cellRect.width;
                            cd.legendRect.height = cd.cellRect.height;
                            cd.legendRect.x = offsetX;
                            cd.legendRect.y = offsetY;

                            cd.markerRect.x = (this.padding + offsetX);
                            cd.markerRect.width = this.markerSize;
                            cd.markerRect.height = this.markerSize;
                            cd.markerRect.y = (cd.legendRect.y + (cd.cellRect.height - cd.markerRect.height) / 2);

                            cd.cellRect.x = offsetX;
                            cd.cellRect.y = offsetY;

                            offsetX += cd.cellRect.width + this.groupGap;
                        }
                    }
                    else if ((i >= 0) && (i < rd.cells.size()))
                    {
                        CellData cd = (CellData)rd.cells.get(i);
                        cd.legendRect.width = (this.markerWidth + this.padding * 2 + cd.cellRect.width);
                        cd.legendRect.height = cd.cellRect.height;
                        cd.legendRect.x = offsetX;
                        cd.legendRect.y = offsetY;

                        cd.markerRect.x = (this.padding + offsetX);
                        cd.markerRect.y = (cd.legendRect.y + (cd.cellRect.height - cd.markerRect.height) / 2);
                        cd.markerRect.width = this.markerSize;
                        cd.markerRect.height = this.markerSize;

                        cd.cellRect.x = offsetX;
                        cd.cellRect.y = offsetY;

                        offsetX += this.labelWidth + this.groupGap;
                        if (j == this.rows.size() - 1)
                        {
                            offsetY += cd.cellRect.height;
                            offsetX = rect.x;
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens a full preview page for this chart when there is at least one data row. The page holds
     * a report element marked as a preview and hides the menu bar.
     */
    private void openPreview()
    {
        if (this.rows.size() > 1)
        {
            HtmlPage page = getPage();
            StringBuffer html = new StringBuffer();
            html.append("<html>\r\n");
            html.append("<head>\r\n");
            html.append("<base href=\"").append(page.baseUrl).append("\" />");
            html.append("</head>\r\n");

            html.append("<body ");
            html.append("style=\"background-color:#FFFFFF;");
            html.append("margin:0\" >\r\n");

            html.append("<report type=\"columnchart\" ispreview=\"true\">\r\n");
            html.append("</report>\r\n");
            html.append("</body>\r\n");

            html.append("<menubar show=\"false\" />  ");

            html.append("</html>");

            OpenDataRequest request = new OpenDataRequest();
            request.content = html.toString();

            request.openType = 1;
            request.keepHistory = false;
            // The preview page takes 80 percent of the height and receives this view as its cached
            // element, which copyFromParent reads back.
            request.heightPercent = 80;
            request.cachedElement = this;
            request.cacheIndex = 0;
            EventDispatcher.getInstance().dispatch(0, request, GaeaManager.getAppContext());
        }
    }

    /**
     * Computes the preview chart size from content, so it can exceed the screen and be scrolled.
     * Example: 4 categories with groupWidth 60, groupGap 16 and leftWidth 40 give 4*60 + 5*16 + 40
     * = 360 px wide.
     */
    private void computeChartSize()
    {
        int extraWidth;
        if (this.showFootnote) {
            extraWidth = this.footnoteWidth + 0;
        } else {
            extraWidth = 0;
        }
        int excelHeight;
        int leftWidth;
        if (this.xStyle == NameAreaType.RT_XSTYLE_EXCEL)
        {
            excelHeight = this.plotOffset.height + 0;
            leftWidth = extraWidth + this.categoryWidth;
        }
        else
        {
            leftWidth = extraWidth + this.labelHeight;
            excelHeight = 0;
        }
        int maxWidth = (this.rows.size() - 1) * this.groupWidth + this.rows.size() * this.groupGap + leftWidth;

        // rows.get(1) needs a data row; drawContent calls this only when rows.size() is greater
        // than 1. The height is the label band, the excel table and 200 dip.
        int maxHeight = ((RowData)this.rows.get(1)).labelRect.height + excelHeight + StringUtil.dipToPxY(200);

        // A right legend adds its width and may raise the height; a top or bottom legend adds its
        // wrapped height.
        if ((this.legendPosition != NameAreaType.RT_PROPAREA_TOP) && (this.legendPosition != NameAreaType.RT_PROPAREA_BOTTOM))
        {
            if (this.legendPosition == NameAreaType.RT_PROPAREA_RIGHT)
            {
                measureLegend(new Rect2(0, 0, maxWidth, 0));
                maxWidth = this.legendSize.width + maxWidth;

                if (this.legendSize.height > maxHeight) {
                    maxHeight = this.legendSize.height;
                }
            }
        }
        else
        {
            measureLegend(new Rect2(0, 0, maxWidth, 0));
            maxHeight += this.legendSize.height;
        }
        // The chart is at least the screen height less the status bar, and at least the screen
        // width.
        int chartHeightPx = StringUtil.screenHeight() - AppConfig.getConfig().statusBarHeight;
        if (maxHeight >= chartHeightPx)
            chartHeightPx = maxHeight;

        int chartWidthPx = maxWidth < StringUtil.screenWidth() ? StringUtil.screenWidth() : maxWidth;

        this.chartRect.width = chartWidthPx;
        if (this.showTitle)
        {
            Canvas2 canvas = GaeaManager.getCanvasDrawer();

            Size titleSize = new Size();
            titleSize.height = canvas.measureTextHeight(this.titleFont, this.titleText, this.chartRect.width, -1, null);
            titleSize.width = canvas.measureTextWidth(this.titleFont, this.titleText);

            chartHeightPx += this.titleFont.lineHeight;
        }

        this.chartRect.height = chartHeightPx;

        // Grown with inflate(5) to undo the inflate(-5) in createChartBitmap.
        Rect2 chartRect2 = new Rect2(0, 0, this.chartRect.width, this.chartRect.height);
        chartRect2.inflate(5);

        this.chartRect.width = chartRect2.width;
        this.chartRect.height = chartRect2.height;
    }

    /**
     * Updates frames on the persistent bitmap: the old frame is removed by repainting its bar
     * plain, then the new one is stroked. The hover frame is handled only while this view is its
     * page's modal element; the active frame is handled every time.
     */
    private void drawSelection()
    {
        HtmlPage page = getPage();

        Rect2 rect = new Rect2();

        if ((page != null) && (page.modalElement == this))
        {
            if ((this.selectedRow >= 1) && (this.selectedRow < this.rows.size()))
            {
                RowData row = (RowData)this.rows.get(this.selectedRow);
                if ((this.selectedColumn >= 0) && (this.selectedColumn < row.cells.size()))
                {
                    CellData cd = (CellData)row.cells.get(this.selectedColumn);

                    // Clipping to the bar and clearing it removes the old frame, then the bar is
                    // refilled in its color.
                    rect.setFrom(cd.barRect);

                    // repaint the previous selection without its frame
                    this.chartCanvas.save();
                    this.chartCanvas.clipRect(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
                    this.chartCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

                    this.chartRenderer.fillRect(rect, cd.color, 0, -1.0D, Paint.Style.FILL);
                    this.chartCanvas.restore();
                }
            }

            if ((this.hoverRow >= 1) && (this.hoverRow < this.rows.size()))
            {
                RowData row = (RowData)this.rows.get(this.hoverRow);
                if ((this.hoverColumn >= 0) && (this.hoverColumn < row.cells.size()))
                {
                    rect.setFrom(((CellData)row.cells.get(this.hoverColumn)).barRect);
                    // The frame is inset by one pixel so that it stays within the bar.
                    rect.inflate(-1);

                    this.chartRenderer.fillRect(rect, Color.rgb(119, 153, 209), 1, -1.0D, Paint.Style.STROKE);

                    // The hover cell becomes the selected one, so the next draw clears this frame
                    // first.
                    this.selectedColumn = this.hoverColumn;
                }
                this.selectedRow = this.hoverRow;
            }
        }

        // The last pressed bar is repainted plain, then the active bar is framed and recorded as
        // pressed for the next draw.
        if ((this.pressedRow >= 1) && (this.pressedRow < this.rows.size()))
        {
            RowData row = (RowData)this.rows.get(this.pressedRow);
            if ((this.pressedColumn >= 0) && (this.pressedColumn < row.cells.size()))
            {
                CellData cd = (CellData)row.cells.get(this.pressedColumn);

                rect.setFrom(cd.barRect);

                this.chartCanvas.save();
                this.chartCanvas.clipRect(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
                this.chartCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

                this.chartRenderer.fillRect(rect, cd.color, 0, -1.0D, Paint.Style.FILL);
                this.chartCanvas.restore();
            }
        }

        if ((this.activeRow >= 1) && (this.activeRow < this.rows.size()))
        {
            RowData row = (RowData)this.rows.get(this.activeRow);
            if ((this.activeColumn >= 0) && (this.activeColumn < row.cells.size()))
            {
                rect.setFrom(((CellData)row.cells.get(this.activeColumn)).barRect);
                rect.inflate(-1);

                this.chartRenderer.fillRect(rect, Color.rgb(255, 203, 46), 1, -1.0D, Paint.Style.STROKE);

                this.pressedColumn = this.activeColumn;
            }
            this.pressedRow = this.activeRow;
        }
    }

    /**
     * Type 0 gives the width and type 1 the height; any other type gives 0.
     */
    @Override
    public int measureDimension(int specType, Context context)
    {
        int result;
        switch (specType)
        {
        case 0:
            this.measuredWidth = computeWidth();
            result = this.measuredWidth;

            break;
        case 1:
            // the full view fills its page, which may take part of the screen
            int measuredHeightPx = this.fromParent ? getAvailableHeight(false) : StringUtil.screenHeight();
            int measuredHeight_m = style.getHeight(measuredHeightPx, -1);

            if (measuredHeight_m > 0) {
                this.measuredHeight = measuredHeight_m;
                result = this.measuredHeight;
            }
            else {
                if (AppConfig.getConfig().hasStatusBar)
                    this.measuredHeight = (measuredHeightPx - AppConfig.getConfig().statusBarHeight);
                else {
                    this.measuredHeight = measuredHeightPx;
                }
                result = this.measuredHeight;
            }

            break;
        default:
            result = 0;
        }

        return result;
    }

    /**
     * Preview mode: builds an oversized bitmap once, draws the selection frames into it, then
     * copies the scrolled window. HTTP mode still loading: shows a wait image. Otherwise, with
     * data rows: builds a bitmap the size of rect once and blits it.
     */
    @Override
    public void drawContent(Canvas2 canvas, Rect2 rect, Context context, DrawContext par)
    {
        this.bounds.set(rect);
        this.chartRect.setFrom(rect);
        if (this.fromParent)
        {
            if (this.rows.size() > 1)
            {
                this.viewport.setFrom(rect);
                if (!this.initialized)
                {
                    this.initialized = true;

                    // A preview with no background gets white.
                    if ((this.backgroundColor == 0) &&
                            (this.backgroundImagePath.length() <= 0))
                    {
                        this.backgroundColor = ColorConst.WHITE;
                    }

                    // The chart size comes from the content, so the bitmap may be larger than rect
                    // and is shown through scrollOffset.
                    computeChartSize();

                    createChartBitmap(this.chartRect);
                    this.scrollOffset.x = 0;
                    this.scrollOffset.y = 0;
                }

                drawSelection();

                // Example: scroll x 120 and rect width 320 copy bitmap columns 120 to 440.
                this.srcRect.set(this.scrollOffset.x, this.scrollOffset.y, this.scrollOffset.x + rect.width, this.scrollOffset.y + rect.height);

                this.dstRect.set(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
                canvas.drawBitmapRect(this.chartBitmap, this.srcRect, this.dstRect);
            }
        }
        else if (this.dataMode == NameAreaType.RT_USEHTTPDATA)
        {
            // data is still loading: show the wait image
            Rect2 tmpRect = new Rect2();
            // The wait image fits in a 16 dip square, shrunk to rect if needed, at its top left
            // over white.
            tmpRect.width = StringUtil.dipToPxX(16);
            tmpRect.height = StringUtil.dipToPxY(16);

            if (tmpRect.width > rect.width) {
                tmpRect.width = rect.width;
            }
            if (tmpRect.height > rect.height) {
                tmpRect.height = rect.height;
            }
            canvas.fillRect(rect, ColorConst.WHITE, 0, -1.0D, Paint.Style.FILL);

            tmpRect.x = rect.x;
            tmpRect.y = rect.y;
            Drawable d = DrawableLoader.getInstance().load(SystemImage.SYSTEM_IMAGE_WAIT, HtmlPage.getCounter());

            if (d != null)
            {
                canvas.drawDrawable(d, canvas.getDrawCanvas(), tmpRect, this);
            }
        }
        else if (this.rows.size() > 1)
        {
            // Inline: the bitmap is sized to rect and built once, and later draws only blit it.
            if (!this.initialized)
            {
                this.initialized = true;

                createChartBitmap(rect);
            }

            drawChartBitmap(canvas, rect);
        }
    }

    /**
     * Sets the view up when it joins a page. A preview copies its state from the cached element.
     * Otherwise the view reads its child nodes, tidies the settings and starts loading data, but
     * only when the node has children.
     */
    @Override
    public void onAddedTo(PageView view, Context context)
    {
        super.onAddedTo(view, context);
        DomNode node = this.rootNode;

        this.fromParent = node.getAttributes().getBoolean(520, false);

        if (this.fromParent)
        {
            copyFromParent();
        }
        else
        {
            int len = node.getChildCount();
            if (len > 0)
            {
                for (int i = 0; i < len; i++)
                {
                    DomNode child = node.getChild(i);
                    if (child != null)
                    {
                        String nodeName = child.getTagName();
                        // source, title and data nodes are handled by base-class parsers; biconfig
                        // carries the style classes.
                        if (nodeName.equalsIgnoreCase("source"))
                        {
                            parseSource(child);
                        }
                        else if (nodeName.equalsIgnoreCase("title"))
                        {
                            parseTitle(child);
                        }
                        else if (nodeName.equalsIgnoreCase("data"))
                        {
                            parseDataNode(child);
                        }
                        else if (nodeName.equalsIgnoreCase("biconfig"))
                        {
                            // Config classes load before the layout and color children, so node
                            // attributes override class values.
                            StyleAttributes attrs = child.getAttributes();
                            this.layoutClass = attrs.getString(500, "");
                            loadLayoutStyle(this.layoutClass);

                            this.colorClass = attrs.getString(501, "");
                            loadColorStyle(this.colorClass);

                            int subLen = child.getChildCount();
                            for (int j = 0; j < subLen; j++)
                            {
                                DomNode subNode = child.getChild(j);
                                if (subNode != null)
                                {
                                    String subName = subNode.getTagName();
                                    if (subName.equalsIgnoreCase("layout"))
                                    {
                                        parseLayoutAttributes(subNode);
                                    }
                                    else if (subName.equalsIgnoreCase("color"))
                                    {
                                        parseColorAttributes(subNode);
                                    }
                                }
                            }
                        }
                    }
                }

                // Excel style shows series names in the table, so the legend is hidden.
                if (this.xStyle == NameAreaType.RT_XSTYLE_EXCEL)
                {
                    this.legendPosition = NameAreaType.RT_PROPAREA_HIDDEN;
                }
                // The footnote and subtitle are turned off when their text is empty.
                if ((this.showFootnote) && ((this.footnote == null) || (this.footnote.length() <= 0)))
                {
                    this.showFootnote = false;
                }

                if ((this.showSubtitle) && ((this.subtitle == null) || (this.subtitle.length() <= 0)))
                {
                    this.showSubtitle = false;
                }

                // A single series needs no spacing between bars.
                if (this.columnSpecs.size() == 1)
                {
                    this.barSpacing = 0;
                    this.barSpacingStyle = "0em";
                }

                // parseData relies on dataSourceType, columnSpecs and labelColumn as they stand
                // after the loop. Local data is read and parsed at once.
                if (this.dataMode == NameAreaType.RT_USELOCALDATA)
                {
                    parseData(FileUtil.readFile(this.dataUrl, context));
                }
                else if (this.dataMode == NameAreaType.RT_USEHTTPDATA)
                {
                    HtmlPage page = getPage();
                    if (page != null)
                    {
                        HttpRequest r = new HttpRequest(page.appId, 9);
                        r.params.put("appid", page.appId);

                        r.params.put("url", this.dataUrl);
                        r.configType = 3;
                        if (page.charset.length() > 0)
                        {
                            r.params.put("charset", page.charset);
                        }
                        r.flags = 0;
                        r.page = page;
                        // This view is the listener, so onDataReceived parses the response.
                        r.listener = this;
                        r.sessionKey = page.sessionKey;

                        EventDispatcher.getInstance().dispatch(3, r, context);
                    }
                }
                else if (this.dataMode == NameAreaType.RT_ERROR) {
                }
            }
        }
    }

    /**
     * Parses the fetched data, reloads the content, and switches dataMode to local so that
     * drawContent stops showing the wait image.
     */
    @Override
    public void onDataReceived(byte[] blob, int stateCode, int sessionKey, String responseHeader)
    {
        parseData(blob);

        loadContent((PageView)null, true, true);
        this.dataMode = NameAreaType.RT_USELOCALDATA;
    }

    /**
     * When not locked and hitTest reports false: a preview that is being touched treats this as a
     * tap on the bars, and an inline view opens the preview. Either way the touch and drag flags
     * are cleared, except when a tapped row returns early. It always returns true.
     */
    @Override
    public boolean onTouchMoveEvent(PointerEvent event)
    {
        if ((!isLocked()) && (!hitTest(event.x, event.y)))
        {
            if (this.fromParent)
            {
                if (this.isTouching)
                {
                    if ((this.activeRow >= 1) && (this.activeRow < this.rows.size()))
                    {
                        RowData row = (RowData)this.rows.get(this.activeRow);
                        if ((this.activeColumn >= 0) && (this.activeColumn < row.cells.size()))
                        {
                            ((CellData)row.cells.get(this.activeColumn)).highlighted = false;
                        }
                    }
                    this.activeRow = -1;
                    this.activeColumn = -1;

                    // The active frame is dropped before the hit test.
                    clampScroll();

                    // Touch points become bitmap coordinates by adding the scroll offset.
                    int x = this.scrollOffset.x + event.x;
                    int y = this.scrollOffset.y + event.y;
                    for (int i = 1; i < this.rows.size(); i++)
                    {
                        RowData row = (RowData)this.rows.get(i);

                        // enlarge very small hit areas to 10 pixels
                        Rect2 boundsSelected = new Rect2(row.bounds);
                        // Example: a bar 4 px tall becomes 10 px tall, grown upward by 6, so its
                        // bottom stays put.
                        if (boundsSelected.height <= 10)
                        {
                            int nPad = 10 - boundsSelected.height;
                            boundsSelected.height = 10;
                            boundsSelected.y -= nPad;
                        }

                        if (boundsSelected.contains(x, y))
                        {
                            for (int j = 0; j < row.cells.size(); j++)
                            {
                                CellData cd = (CellData)row.cells.get(j);

                                Rect2 cellBounds = new Rect2(cd.barRect);
                                if (cellBounds.height <= 10)
                                {
                                    int nPad = 10 - cellBounds.height;
                                    cellBounds.height = 10;
                                    cellBounds.y -= nPad;
                                }

                                if (cellBounds.contains(x, y))
                                {
                                    // A link bar opens its URL, resolved against the page; a bar
                                    // without a link shows its popup text, if any.
                                    if (cd.isLink)
                                    {
                                        String url = resolveUrl(cd.linkUrl, "");
                                        if (url.startsWith("javascript:"))
                                        {
                                            PageLink link = new PageLink(url, cd.linkTarget, this.hostView.appId);

                                            if (link != null)
                                            {
                                                this.hostView.handleUrl(link, this, false, GaeaManager.getAppContext());
                                            }
                                        }
                                        else
                                        {
                                            HtmlPage page = getPage();

                                            PageLink link = new PageLink(url, cd.linkTarget, page.appId);

                                            if (link != null)
                                            {
                                                page.handleUrl(link, this, false, GaeaManager.getAppContext());
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // The popup anchor is the viewport position plus the touch
                                        // point, not the scrolled position.
                                        x = this.viewport.x + event.x;
                                        y = event.y + this.viewport.y;

                                        showDetailPopup(x, y, cd);
                                    }
                                }
                            }
                            // A tapped row ends handling here, before the flags below are cleared.
                            return true;
                        }
                    }
                }
            }
            else
            {
                openPreview();
            }
            this.isDragging = false;
            this.isTouching = false;
        }

        return true;
    }

    /**
     * Scrolls the preview while a touch is down. An axis moves only once the finger has gone at
     * least 5 px from the last anchor, so small moves add up. Example: a touch down at x 100 that
     * moves to 103 does nothing; a move to 94 scrolls right by 6 and makes 94 the new anchor.
     */
    @Override
    public boolean onTouchDragEvent(MoveEvent event)
    {
        boolean rt = false;
        if ((this.isTouching) && (this.fromParent))
        {
            int offset_x = this.downPoint.x - event.x;
            int offset_y = this.downPoint.y - event.y;

            if (Math.abs(offset_x) >= 5)
            {
                this.downPoint.x = event.x;
                this.isDragging = true;
                this.scrollOffset.x += offset_x;
                // The scroll is clamped to the range 0 to chartWidth minus viewport width. The
                // test for 0 comes last, so a chart narrower than the viewport stays at 0.
                if (this.scrollOffset.x + this.viewport.width > this.chartWidth) {
                    this.scrollOffset.x = (this.chartWidth - this.viewport.width);
                }
                if (this.scrollOffset.x <= 0) {
                    this.scrollOffset.x = 0;
                }
            }
            if (Math.abs(offset_y) >= 5)
            {
                this.downPoint.y = event.y;
                this.isDragging = true;
                this.scrollOffset.y += offset_y;
                if (this.scrollOffset.y + this.viewport.height > this.chartHeight) {
                    this.scrollOffset.y = (this.chartHeight - this.viewport.height);
                }
                if (this.scrollOffset.y <= 0) {
                    this.scrollOffset.y = 0;
                }
            }
            clampScroll();
            rt = this.isDragging;
        }
        return rt;
    }

    /**
     * In a preview, starts a touch: records the anchor point, then finds the row under the point
     * in bitmap coordinates and marks it active. It always returns true.
     */
    @Override
    public boolean onTouchDownEvent(TouchDownEvent event)
    {
        if (this.fromParent)
        {
            super.setPressed(true);
            this.isTouching = true;
            this.isDragging = false;

            this.downPoint.x = event.x;
            this.downPoint.y = event.y;

            this.movePoint.x = event.x;
            this.movePoint.y = event.y;

            int x = this.scrollOffset.x + event.x;
            int y = this.scrollOffset.y + event.y;
            for (int i = 1; i < this.rows.size(); i++)
            {
                RowData row = (RowData)this.rows.get(i);
                if (row.bounds.contains(x, y))
                {
                    if ((this.activeRow >= 1) && (this.activeRow < this.rows.size()))
                    {
                        RowData prevRow = (RowData)this.rows.get(this.activeRow);
                        if ((this.activeColumn >= 0) && (this.activeColumn < prevRow.cells.size()))
                        {
                            ((CellData)prevRow.cells.get(this.activeColumn)).highlighted = false;
                        }
                    }

                    this.activeRow = i;
                    // activeColumn takes the last bar that contains the point; if no bar does, it
                    // keeps its previous value.
                    for (int j = 0; j < row.cells.size(); j++)
                    {
                        if (((CellData)row.cells.get(j)).barRect.contains(x, y)) {
                            this.activeColumn = j;
                        }
                    }

                    updateHover();
                    clampScroll();
                }
            }
        }
        return true;
    }

    /**
     * Frees the bitmap and drops drawing references. A preview skips super.release; it holds the
     * same row and column lists as the cached element that opened it.
     */
    @Override
    public void release()
    {
        if (!this.fromParent)
        {
            super.release();
        }
        if ((this.chartBitmap != null) && (!this.chartBitmap.isRecycled())) {
            this.chartBitmap.recycle();
        }
        this.chartCanvas = null;
        this.chartRenderer = null;
        this.hostView = null;

        this.srcRect = null;
        this.dstRect = null;
    }
}
