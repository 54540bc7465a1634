/*
 * Renders a select element as a closed box that, when tapped, opens an overlay of its options: a
 * full-width sheet with a cancel row at the bottom of the screen ("list"), or a panel with an
 * arrow anchored to the view ("menu"). The constructor reads the mode, caption mode, orientation
 * and base font size, and onAddedTo then turns the DOM children of node into MenuItem2 entries and
 * builds the font that every layout method measures with. handleClickEvent lays the overlay out,
 * installs an OverlayView on the page and animates the panel open. From then on, drawContent and
 * the touch handlers use panelRect, cancelRect and each item's bounds, and collapsePanel clears
 * the page overlay again. insertItem, updateItem, removeItem and clearItems edit node.children and
 * options together, position for position.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.html.parser.HtmlUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;

/**
 * Drop-down for a select element. Display mode "list" shows a full-width sheet with a cancel row
 * at the bottom of the screen, "menu" shows a panel with an arrow anchored to this view, and any
 * other value ("normal", the default, among them) becomes "list". Options are kept as MenuItem2
 * entries in step with the DOM children of node.
 */
public class SelectView extends PageView {
    /**
     * Set by initColors on the first overlay draw, from the option-background-color style property
     * or a mode default; it fills each list row, and in menu mode it paints the whole panel and
     * its arrow.
     */
    public int backgroundColor;
    /**
     * Background of the option under the finger: the list row in drawOptions, the highlight in
     * drawItemHighlight; 0 there means no highlight is drawn.
     */
    public int clickBackgroundColor;
    /**
     * Background behind the current option in menu mode, drawn by drawItemHighlight unless it is
     * 0.
     */
    public int currentBackgroundColor;
    /**
     * textColor, clickTextColor and currentTextColor colour idle, pressed and current captions;
     * list rows use only the first two, while menu items, through drawItem, use all three with
     * pressed taking precedence.
     */
    public int textColor;
    public int clickTextColor;
    public int currentTextColor;
    /**
     * Shown in the closed box by paint when no option's value equals the select's value.
     */
    public String title;
    /**
     * After readAttributes this is "list" or a case variant of "menu", and every mode check below
     * is case-insensitive.
     */
    public String displayMode;
    /**
     * "mix" gives each menu item a 24dp icon slot beside or above its caption; any other value
     * lays out text only.
     */
    public String captionMode;
    /**
     * "vertical" stacks menu items in one column; any other value lays them out in rows of five
     * across the screen.
     */
    public String orientation;
    /**
     * Set by positionPanel when the panel would start above contentTop and is moved below the
     * view; drawPanel then draws the arrow with its point at the top, and expandPanel and
     * collapsePanel keep the panel's top edge fixed.
     */
    boolean openUpward;
    /**
     * Screen rectangle of the open panel. List item bounds and cancelRect use screen coordinates,
     * while menu item bounds are relative to this rectangle, which is why the menu touch code
     * subtracts panelRect.x and y.
     */
    Rect2 panelRect = new Rect2();
    /**
     * Created by layoutPanel and null until then, so updateItemOffsets, drawOptions and the list
     * touch code rely on layoutPanel having run.
     */
    Rect2 cancelRect;
    Rect2 cancelTextRect;
    /**
     * Rectangle of the menu arrow between the view and the panel, set by positionPanel.
     */
    Rect2 indicatorRect = new Rect2();
    /**
     * Font built in onAddedTo; layoutPanel, positionPanel and layoutItems measure with it, so they
     * only work once the view has been added.
     */
    CellMetrics textStyle;
    /**
     * System overlay image loaded in readAttributes and drawn over the cancel row and every list
     * row.
     */
    private ImageInfo overlayView;
    /**
     * Holds a font size: it is set from ResUtil.fonts.scaledSize, zoomed in onAddedTo and passed
     * to getFont.
     */
    private int itemWidth;
    public static final int defaultTextSize = StringUtil.scaleFont(20);
    public static final int arrowSize = StringUtil.scaleLength(18);
    /**
     * True while the cancel row is held down, which draws it orange; the next touch-move event in
     * list mode clears it.
     */
    private boolean pressed;
    final int defaultItemHeight = 50;
    final int itemsPerRow = 5;
    /**
     * MenuItem2 entries built from node's children, at the same positions as those children, so
     * removeItem and updateItem can use one index for both lists.
     */
    public ArrayList options = new ArrayList();
    /**
     * Shared by every select: when false, touch-move events on an open overlay are neither acted
     * on nor passed on.
     */
    public static boolean interactive = true;

    public SelectView(DomNode node) {
        super(node);
        // a tap on the select opens its options
        this.flags |= 1;
        title = "";
        // Runs in the constructor so that displayMode, captionMode and the base font size exist
        // before onAddedTo builds the options.
        readAttributes();
    }

    @Override
    public void reset() {
        super.reset();
    }

    /**
     * Draws one row of the list sheet: a box in the given colours, then the loaded overlay image
     * stretched over it, then the text inside textRect, which layoutPanel has already centred
     * horizontally.
     */
    private void drawCancelView(Canvas2 canvas, Rect2 boxRect, String text, Rect2 textRect,
            int backgroundColor, int textColor) {
        Rect2 newBoxRect = new Rect2();
        Rect2.offset(boxRect, panelRect, newBoxRect);
        canvas.drawBox(newBoxRect, backgroundColor, ResUtil.defaultBorderType, cornerRadius, borderSize,
                false, -1.0);

        // The overlay drawable is only set when readAttributes found the system image, so without
        // it rows are plain boxes.
        if (overlayView.drawable != null) {
            canvas.drawImage(overlayView.drawable, canvas.getNativeCanvas(), newBoxRect, this);
        }

        Rect2 textRect2 = new Rect2(newBoxRect);
        textRect2.inset(-StringUtil.getBorderWidth(borderSize));
        canvas.drawText(text, textColor, textRect, 50, 50,
                textStyle, -1);
    }

    /**
     * Draws one menu item inside the panel rectangle rect; item bounds, icon and text rectangles
     * are panel-relative, so each is shifted by rect.x and rect.y before drawing.
     */
    private void drawItem(MenuItem2 item, int index, Canvas2 canvas, Rect2 rect,
                         int alignment) {
        Rect2 itemRect = new Rect2(item.bounds);
        itemRect.x += rect.x;
        itemRect.y += rect.y;
        DrawableLoader loader = GaeaManager.viewManager;
        Rect2 imageRect = new Rect2(item.iconRect);
        imageRect.x += rect.x;
        imageRect.y += rect.y;
        // Image choice: a pressed item shows clickImage, a current item shows currentImage, and in
        // both cases the plain image is used if that one does not exist; an idle item shows only
        // the plain image.
        if (item.pressed) {
            if (item.clickImage != null && item.clickImage.exists) {
                Drawable image = loader.loadDrawable(item.clickImage.getFullPath(), getApp());
                if (image != null) {
                    canvas.drawImage(image, canvas.nativeCanvas, imageRect, 1, this);
                }
            } else if (item.image != null && item.image.exists) {
                Drawable image = loader.loadDrawable(item.image.getFullPath(), getApp());
                if (image != null) {
                    canvas.drawImage(image, canvas.nativeCanvas, imageRect, 1, this);
                }
            }
        } else if (item.current) {
            if (item.currentImage != null && item.currentImage.exists) {
                Drawable image = loader.loadDrawable(item.currentImage.getFullPath(), getApp());
                if (image != null) {
                    canvas.drawImage(image, canvas.nativeCanvas, imageRect, 1, this);
                }
            } else if (item.image != null && item.image.exists) {
                Drawable image = loader.loadDrawable(item.image.getFullPath(), getApp());
                if (image != null) {
                    canvas.drawImage(image, canvas.nativeCanvas, imageRect, 1, this);
                }
            }
        } else {
            if (item.image != null && item.image.exists) {
                Drawable image = loader.loadDrawable(item.image.getFullPath(), getApp());
                if (image != null) {
                    canvas.drawImage(image, canvas.nativeCanvas, imageRect, 1, this);
                }
            }
        }

        Rect2 titleRect = new Rect2(item.textRect);
        titleRect.x += rect.x;
        titleRect.y += rect.y;
        int rectTextColor = 0;
        // Text colour follows the same precedence as the image: pressed before current before
        // idle.
        if (item.pressed) {
            rectTextColor = clickTextColor;
        } else if (item.current) {
            rectTextColor = currentTextColor;
        } else {
            rectTextColor = textColor;
        }
        // The alignment from drawPanel is 0 for vertical menus and 50 for horizontal ones,
        // combined here with 0x32.
        canvas.drawText(item.caption, rectTextColor, titleRect, alignment | 0x32,
                50, textStyle, -1);
    }

    /**
     * Draws the list sheet: background, cancel row, then one row per option, all in screen
     * coordinates already set by layoutPanel and updateItemOffsets.
     */
    private void drawOptions(Canvas2 canvas, boolean isRender) {
        // When the screen width no longer equals the sheet width, the sheet is laid out again
        // before drawing, so a changed screen width never draws stale rows.
        if (panelRect.width != AppConfig.getInstance().screenWidth) {
            layoutPanel();
        }

        this.borderType = ResUtil.defaultBorderType;
        // draw panel background
        int color = Color.parseColor("#f4f4f4");
        canvas.fillRect(panelRect, color, cornerRadius, 0, 1.0,
                Paint.Style.FILL);

        // draw cancel button
        int color2 = Color.parseColor("#787878");
        int color3 = Color.parseColor("#ffffff");
        // The cancel row turns orange only while onTouchDownEvent has marked it pressed.
        if (this.pressed) {
            color2 = Color.parseColor("#ff8800");
        }
        drawCancelView(canvas, cancelRect, ResUtil.getString("exmobi_cancel", GaeaManager.getAppContext()), cancelTextRect,
                color2, color3);

        for (int i = 0; i < options.size(); i++) {
            MenuItem2 option = (MenuItem2) options.get(i);
            int backgroundColor = 0;
            int foregroundColor = 0;
            // A pressed row takes the click colours even when it is disabled, although the touch
            // handlers never press a disabled option.
            if (option.pressed) {
                backgroundColor = this.clickBackgroundColor;
                foregroundColor = this.clickTextColor;
            } else {
                if (option.disabled) {
                    foregroundColor = ResUtil.disabledTextColor;
                    backgroundColor = ResUtil.disabledBackgroundColor;
                } else {
                    foregroundColor = this.textColor;
                    backgroundColor = this.backgroundColor;
                }
            }
            drawCancelView(canvas, option.bounds, option.caption, option.textRect,
                    backgroundColor, foregroundColor);
        }
    }

    /**
     * Marks the option at selectedIndex as pressed and clears both flags on every other option;
     * the chosen option keeps its current flag. With -1, as the list touch-move path passes, every
     * pressed and current flag is cleared.
     */
    private void selectItem(int selectedIndex) {
        int i;
        for (i = 0; i < this.options.size(); ++i) {
            MenuItem2 item = (MenuItem2) this.options.get(i);
            if (i == selectedIndex) {
                item.pressed = true;
            } else {
                item.current = false;
                item.pressed = false;
            }
        }
    }

    /**
     * Serialises an item as a self-closing option tag so HtmlUtil can parse it into a DOM node for
     * node.children. Only id, disabled, onclick, target, caption and value are written, and empty
     * ones are left out; for example, id "a" and value x"y with nothing else give <option  id="a"
     * value="x&quot;y" />.
     */
    private String buildOptionHtml(MenuItem2 item) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("<option ");
        if (item.id != null && item.id.length() > 0) {
            strBuilder.append(" id=\"" + escapeAttr(item.id)).append("\"");
        }

        if (item.disabled) {
            strBuilder.append(" disabled=\"" + item.disabled).append("\"");
        }

        if (item.onclick != null && item.onclick.length() > 0) {
            strBuilder.append(" onclick=\"" + escapeAttr(item.onclick)).append("\"");
        }

        if (item.target != null && item.target.length() > 0) {
            strBuilder.append(" target=\"" + escapeAttr(item.target)).append("\"");
        }

        if (item.caption != null && item.caption.length() > 0) {
            strBuilder.append(" caption=\"" + escapeAttr(item.caption)).append("\"");
        }

        if (item.value != null && item.value.length() > 0) {
            strBuilder.append(" value=\"" + escapeAttr(item.value)).append("\"");
        }

        strBuilder.append(" />");
        return strBuilder.toString();
    }

    /**
     * The ampersand is replaced first so that the &quot; entities added next are not escaped a
     * second time; a&"b becomes a&amp;&quot;b. Callers pass only non-null, non-empty strings.
     */
    private static String escapeAttr(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;");
    }

    /**
     * Leaves exactly one option current, whose value becomes the select's. An out-of-range index
     * clears all of them.
     */
    private void highlightItem(int selectedIndex) {
        int i;
        for (i = 0; i < this.options.size(); ++i) {
            MenuItem2 item = (MenuItem2) this.options.get(i);
            if (i == selectedIndex) {
                item.current = true;
                item.pressed = false;
                // applyValue runs only for the matched index, so an out-of-range index clears the
                // flags but leaves the select's value as it was.
                applyValue(item.value);
            } else {
                item.current = false;
                item.pressed = false;
            }
        }
    }

    /**
     * Display modes other than "menu" are normalised to "list": the sheet is the panel that is
     * laid out, drawn and touched for them.
     */
    private void readAttributes() {
        StyleAttributes attrs = getAttributes();
        // Attributes are looked up by numeric keys with a default for each; the same keys 228, 287
        // and 357 are also used for options and in dispatchItemAction.
        title = attrs.getString(239, "");
        id = attrs.getString(228, "");
        displayMode = attrs.getString(663, "normal");
        captionMode = attrs.getString(734, "mix");
        orientation = attrs.getString(666, "vertical");
        if (!displayMode.equalsIgnoreCase("menu")) {
            displayMode = "list";
            // This is a font size, not a width: 20 for lists, 18 for menus, and 20 for text-only
            // menus; onAddedTo then zooms it with the page scale.
            itemWidth = ResUtil.fonts.scaledSize(20);
            cornerRadius = StringUtil.dp(4);
        } else if (displayMode.equalsIgnoreCase("menu")) {
            itemWidth = ResUtil.fonts.scaledSize(18);
            if (captionMode.equalsIgnoreCase("text")) {
                itemWidth = ResUtil.fonts.scaledSize(20);
            }
        }

        // A new ImageInfo is created on each call, and its drawable is loaded only when parseImage
        // reports it loaded, so drawCancelView must null-check it.
        overlayView = new ImageInfo();
        // 加载overlay view
        StringUtil.parseImage("", overlayView, this,
                SystemImage.SYSTEM_COMMON_OVERLAY);
        if (overlayView.loaded) {
            DrawableLoader loader = GaeaManager.viewManager;
            overlayView.drawable = loader.loadDrawable(overlayView.path, getApp());
        }
    }

    /**
     * Recomputes the y of every list row and the cancel row from panelRect.y while the sheet
     * slides. With font height 20 and dp as identity, the row pitch is 16 + 44 = 60, so with
     * panelRect.y 500 and three options the rows sit at 516, 576 and 636 and the cancel row at
     * 696. These are the same positions layoutPanel gives when the panel is fully open.
     */
    private void updateItemOffsets() {
        int titleBarHeight = StringUtil.getFontHeight(textStyle);
        int itemHeight = titleBarHeight + StringUtil.dp(24);
        int itemCount = options.size();
        // The cancel row is placed as if it were option number itemCount, one pitch below the last
        // option.
        this.cancelRect.y = panelRect.y + (StringUtil.dp(16) + itemHeight) * itemCount +
                StringUtil.dp(16);
        this.cancelTextRect.y = cancelRect.y + StringUtil.dp(12);
        for (int i = 0; i < itemCount; ++i) {
            MenuItem2 item = (MenuItem2) options.get(i);
            item.bounds.y = panelRect.y + (StringUtil.dp(16) + itemHeight) * i + StringUtil.dp(16);
            item.textRect.y = item.bounds.y + StringUtil.dp(12);
        }
    }

    /**
     * Resolves the six colours from style properties, falling back to light defaults for the list
     * and dark ones for the menu; drawContent calls it once, on the first overlay draw.
     */
    private void initColors() {
        if (!displayMode.equalsIgnoreCase("normal")) {
            int orgBackgroundColor = Color.parseColor("#eeeeee");
            int orgClickBackgroundColor = Color.parseColor("#ff8800");
            int orgCurrentBackgroundColor = Color.parseColor("#000000");
            int orgTextColor = Color.parseColor("#000000");
            int orgClickTextColor = Color.parseColor("#aaaaaa");
            int orgCurrentTextColor = Color.parseColor("#ff8400");

            if (displayMode.equalsIgnoreCase("menu")) {
                orgBackgroundColor = Color.parseColor("#222222");
                orgClickBackgroundColor = Color.parseColor("#000000");
                orgCurrentBackgroundColor = Color.parseColor("#000000");
                orgTextColor = Color.parseColor("#bababa");
                orgClickTextColor = Color.parseColor("#ff8400");
                orgCurrentTextColor = Color.parseColor("#ff8400");
            }

            backgroundColor = style.getColorProperty(orgBackgroundColor, true, "option-background-color");
            clickBackgroundColor = style.getColorProperty(orgClickBackgroundColor, false, "option-background-click-color");
            currentBackgroundColor = style.getColorProperty(orgCurrentBackgroundColor, false, "option-background-current-color");
            textColor = style.getColorProperty(orgTextColor, false, "color");
            clickTextColor = style.getColorProperty(orgClickTextColor, false, "click-color");
            currentTextColor = style.getColorProperty(orgCurrentTextColor, false, "current-color");
        }
    }

    /**
     * Finds an option by id, not by identity. Options read from the page default to an empty id,
     * so an item with an empty id matches the first option whose id is also empty.
     */
    public int indexOfItem(MenuItem2 item) {
        if (options == null || item == null) {
            return -1;
        }
        if (item.id == null) {
            return -1;
        }

        int c = options.size();
        for (int i = 0; i < c; i++) {
            if (item.id.equals(((MenuItem2) options.get(i)).id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the option and its DOM child at the same index, relying on the two lists being
     * aligned; an index out of range does nothing.
     */
    public void removeItem(int index) {
        if (index >= 0 && index < options.size()) {
            node.children.remove(index);
            options.remove(index);
            HtmlPage page = getPage();
            // Clearing the page link makes the page build it again, so it no longer refers to the
            // removed option.
            page.pageLink = null;
            repaint();
        }
    }

    @Override
    public void layoutAt(int left, int top, int width, int height, Context context) {
        super.layoutAt(left, top, width, height, context);
    }

    @Override
    public void drawContent(Canvas2 canvas, Rect2 rect, Context context, DrawContext threadContext) {
        // Closed, the select shows in the page as a box with its chosen option (paint), also
        // while another view's overlay is up.
        if (getPage().overlayView == null || getPage().overlayView.owner != this) {
            super.drawContent(canvas, rect, context, threadContext);
            return;
        }
        // viewRect keeps the rectangle passed in for this draw.
        viewRect.set(rect);
        // Draw gray background
        if (displayMode.equalsIgnoreCase("list")) {
            // The dimming layer's alpha is the page scale times 255, truncated; a scale of 0.25
            // gives 63.
            int bgColor = Color.argb((int) (getPage().scale * 255),
                    0x40, 0x40, 0x40);
            canvas.nativeCanvas.drawColor(bgColor);
        }

        // Colors are resolved once, on the first draw.
        if (!styleInitialized) {
            initColors();
            styleInitialized = true;
        }

        // Every mode other than "menu" is "list" (readAttributes), which uses the list drawing.
        if (displayMode.equalsIgnoreCase("menu")) {
            drawPanel(canvas, threadContext.rendering);
        } else {
            drawOptions(canvas, threadContext.rendering);
        }
    }

    /** The box of the closed select: the caption of the option whose value it has, else its title. */
    @Override
    public void paint(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
        canvas.drawRect(rect, 0xFF9E9E9E, 4, 1.0, Paint.Style.STROKE);
        String caption = title;
        // The loop does not stop at the first match, so when two options share a value the caption
        // of the later one is shown.
        for (int i = 0; i < options.size(); i++) {
            MenuItem2 option = (MenuItem2) options.get(i);
            if (option.value != null && option.value.equals(getValue())) {
                caption = option.caption;
            }
        }
        Rect2 inner = new Rect2(rect);
        inner.inset(-StringUtil.dipToPx(4));
        canvas.drawText(caption, ResUtil.textColor, inner, 0, 50, ResUtil.fonts.getFont(8, getFontSize()), 1);
    }

    /** A tap opens the options over the page, laid out for the display mode. */
    @Override
    public boolean handleClickEvent() {
        // With no options nothing opens, which also keeps layoutPanel from copying a cancel row
        // out of an empty list.
        if (disabled || options.size() == 0) {
            return false;
        }
        // Layout runs before the overlay is installed and expandPanel runs after it, so the
        // animation starts from the final panel rectangle.
        if (displayMode.equalsIgnoreCase("menu")) {
            positionPanel();
            layoutItems();
        } else {
            layoutPanel();
        }
        getPage().overlayView = new OverlayView(this);
        expandPanel();
        return true;
    }

    /**
     * Draws the menu panel, each item's highlight and content, and the arrow; nothing is drawn
     * while the panel has no area.
     */
    public void drawPanel(Canvas2 canvas, boolean isRender) {
        if (panelRect.width <= 0 || panelRect.height <= 0) {
            return;
        }
        Rect2 clipRect = canvas.getClip();
        // Outside a render pass, drawing is clipped first to the panel and then to the arrow, and
        // the caller's clip is restored at the end.
        if (!isRender) {
            canvas.setClip(panelRect);
        }
        Rect2 newPanelRect = new Rect2(panelRect);
        int backgroundCornerRadius = 2 * StringUtil.dp(4);
        // draw panel background
        canvas.fillRoundRect(newPanelRect, backgroundColor, backgroundCornerRadius,
                0, Paint.Style.FILL);
        // draw each item
        for (int i = 0; i < options.size(); i++) {
            MenuItem2 option = (MenuItem2) options.get(i);
            // The highlight is drawn before the item so the icon and caption stay on top of it.
            drawItemHighlight(option, i, canvas, newPanelRect);
            if (orientation.equalsIgnoreCase("vertical")) {
                drawItem(option, i, canvas, newPanelRect, 0);
            } else {
                drawItem(option, i, canvas, newPanelRect, 50);
            }
        }
        // draw arrow
        if (!isRender) {
            canvas.setClip(indicatorRect);
        }
        // With indicatorRect (100, 200, 8, 5), the upward case gives the corners (100, 205), (108,
        // 205) and (104, 200), so the point faces the view above it; the other case mirrors this
        // with the point at y 205.
        if (openUpward) {
            Point3 p1 = new Point3();
            p1.x = indicatorRect.x;
            p1.y = indicatorRect.y + indicatorRect.height;
            Point3 p2 = new Point3();
            p2.x = indicatorRect.x + indicatorRect.width;
            p2.y = indicatorRect.y + indicatorRect.height;
            Point3 p3 = new Point3();
            p3.x = indicatorRect.x + indicatorRect.width / 2;
            p3.y = indicatorRect.y;
            canvas.drawTriangle(p1, p2, p3, backgroundColor,
                    Paint.Style.FILL);
        } else {
            Point3 p1 = new Point3();
            p1.x = indicatorRect.x;
            p1.y = indicatorRect.y;
            Point3 p2 = new Point3();
            p2.x = indicatorRect.x + indicatorRect.width;
            p2.y = indicatorRect.y;
            Point3 p3 = new Point3();
            p3.x = indicatorRect.x + indicatorRect.width / 2;
            p3.y = indicatorRect.y + indicatorRect.height;
            canvas.drawTriangle(p1, p2, p3, backgroundColor,
                    Paint.Style.FILL);
        }
        if (!isRender) {
            canvas.setClip(clipRect);
        }
    }

    /**
     * Rebuilds options from scratch from node's children, then zooms the font size and builds
     * textStyle, then restores the current option.
     */
    @Override
    public void onAddedTo(PageView pageView, Context context) {
        super.onAddedTo(pageView, context);
        int optionCount = node.getChildCount();
        this.options.clear();
        for (int i = 0; i < optionCount; i++) {
            // List mode stops after the option at index 6, so at most seven options are read; menu
            // mode reads them all.
            if (displayMode.equalsIgnoreCase("list") && i > 6) {
                break;
            }
            MenuItem2 option = new MenuItem2();
            DomNode optionNode = node.getChild(i);
            option.index = i;
            option.title = optionNode.attributes.getString(238, "");
            option.value = optionNode.attributes.getString(201, "");
            option.onclick = optionNode.attributes.getString(219, "");
            option.method = optionNode.attributes.getString(224, "get");
            option.target = optionNode.attributes.getString(234, "_blank");
            option.caption = optionNode.attributes.getString(233, "");
            // Key 232 feeds selected, current and, in menu mode, checked.
            option.selected = optionNode.attributes.getInt(232, 0) > 0;
            option.src = optionNode.attributes.getString(287, "");
            option.refSrc = optionNode.attributes.getString(357, "");
            option.id = optionNode.attributes.getString(228, "");
            option.disabled = optionNode.attributes.getBoolean(222, false);
            option.hidden = optionNode.attributes.getString(610, "block").equalsIgnoreCase("none");
            option.current = optionNode.attributes.getBoolean(232, false);
            if (displayMode.equalsIgnoreCase("menu")) {
                StringUtil.parseImage(optionNode.attributes.getString(258, ""), option.image,
                        this, null);
                StringUtil.parseImage(optionNode.attributes.getString(279, ""), option.clickImage,
                        this, null);
                StringUtil.parseImage(optionNode.attributes.getString(665, ""),
                        option.currentImage, this, null);
                option.checked = optionNode.attributes.getBoolean(232, false);
            }

            // An option with no caption attribute takes attribute 201 of its first child, but only
            // when that child's type is 45.
            if (option.caption.length() == 0) {
                DomNode childNode = optionNode.getChild(0);
                if (childNode != null && childNode.getType() == 45) {
                    option.caption = childNode.attributes.getString(201, "");
                }
            }

            parseOptionStyle(option, optionNode);

            this.options.add(option);
        }

        // The font size is scaled here, after the options exist and before any layout measures
        // with textStyle.
        itemWidth = style.getFontSize(itemWidth, getPageScale());
        textStyle = ResUtil.fonts.getFont(8, itemWidth);

        // Walking backwards, the first current option found is highlighted, and highlightItem
        // clears current on every other option. Lower current options are therefore skipped: with
        // options 1 and 3 current, only option 3 stays current and its value is applied.
        for (int i = this.options.size() - 1; i >= 0; i--) {
            MenuItem2 option = (MenuItem2) options.get(i);
            if (option.current) {
                highlightItem(i);
            }
        }
    }

    /**
     * Fills the background of a pressed or current menu item; item.corner, set by layoutItems,
     * passes the item's position in the panel to fillRoundRect along with the corner radius.
     */
    void drawItemHighlight(MenuItem2 item, int index, Canvas2 canvas, Rect2 rect) {
        Rect2 newItemRect = new Rect2(item.bounds);
        newItemRect.x += rect.x;
        newItemRect.y += rect.y;
        int backgroundCornerRadius = StringUtil.dp(4) * 2;
        if (item.pressed) {
            // draw background
            if (this.clickBackgroundColor != 0) {
                canvas.fillRoundRect(newItemRect, this.clickBackgroundColor, backgroundCornerRadius,
                        0, Paint.Style.FILL, item.corner);
            }
        } else if (item.current) {
            if (this.currentBackgroundColor != 0) {
                canvas.fillRoundRect(newItemRect, this.currentBackgroundColor, backgroundCornerRadius,
                        0, Paint.Style.FILL, item.corner);
            }
        }
    }

    /**
     * With the overlay open, this event ends the press: in list mode it picks an option, presses
     * cancel, or does nothing; in menu mode it picks an option or closes the panel.
     */
    @Override
    public boolean onTouchMoveEvent(PointerEvent event) {
        boolean eventHandled = false;
        HtmlPage page = getPage();
        if (page.overlayView == null) {
            return super.onTouchMoveEvent(event);
        }
        if (!interactive) {
            return eventHandled;
        }
        // consumeTouch gets the first chance at the point; if it claims it, nothing below runs.
        if (consumeTouch(event.x, event.y)) {
            return true;
        }

        if (displayMode.equalsIgnoreCase("list")) {
            int x = event.x;
            int y = event.y;

            // Every pressed and current flag is cleared first, so the sheet shows no selection
            // while it closes.
            pressed = false;
            selectItem(-1);
            if (cancelRect.contains(x, y)) {
                collapsePanel();
            } else {
                for (int i = 0; i < options.size(); i++) {
                    MenuItem2 option = (MenuItem2) options.get(i);
                    if (option.bounds.contains(x, y)) {
                        if (option.disabled) {
                            return true;
                        }
                        collapsePanel();
                        dispatchItemAction(option);
                        return true;
                    }
                }
            }

            // In list mode the event is always consumed, even when it hit nothing.
            return true;
        } else {
            int x = event.x;
            int y = event.y;
            // Menu item bounds are panel-relative, so the touch point is moved into panel
            // coordinates first.
            x -= panelRect.x;
            y -= panelRect.y;
            for (int i = 0; i < options.size(); i++) {
                MenuItem2 option = (MenuItem2) options.get(i);
                if (option.bounds.contains(x, y)) {
                    if (option.disabled) {
                        return true;
                    }
                    collapsePanel();
                    highlightItem(i);
                    dispatchItemAction(option);
                    return true;
                }
            }
            // A touch outside every menu item closes the panel and returns false.
            collapsePanel();
        }
        return eventHandled;
    }

    /**
     * While the overlay is open, a list sheet consumes every drag, and a menu consumes only drags
     * over one of its items, tested in panel coordinates.
     */
    @Override
    public boolean onTouchDragEvent(MoveEvent event) {
        boolean eventHandled = false;
        HtmlPage page = getPage();
        if (page.overlayView != null) {
            if (displayMode.equalsIgnoreCase("list")) {
                return true;
            } else {
                int x = event.x;
                int y = event.y;
                x -= panelRect.x;
                y -= panelRect.y;
                for (int i = 0; i < options.size(); i++) {
                    MenuItem2 option = (MenuItem2) options.get(i);
                    if (option.bounds.contains(x, y)) {
                        return true;
                    }
                }
            }
        }
        return eventHandled;
    }

    /**
     * A touch inside the open panel presses the option under it, or the cancel row in list mode,
     * and is always consumed; a touch elsewhere while the overlay is open returns false.
     */
    @Override
    public boolean onTouchDownEvent(TouchDownEvent event) {
        boolean eventHandled = false;
        HtmlPage page = getPage();
        if (page.overlayView != null && panelRect.contains(event.x, event.y)) {
            int x = event.x;
            int y = event.y;
            // Only menu bounds are panel-relative; list bounds are already screen coordinates.
            if (displayMode.equalsIgnoreCase("menu")) {
                x -= panelRect.x;
                y -= panelRect.y;
            }

            for (int i = 0; i < options.size(); i++) {
                MenuItem2 option = (MenuItem2) options.get(i);
                if (option.bounds.contains(x, y)) {
                    if (option.disabled) {
                        return true;
                    }
                    selectItem(i);
                    repaint();
                    return true;
                }
            }
            // The cancel row is tested after the options; it sits below them, so the two cannot
            // overlap.
            if (displayMode.equalsIgnoreCase("list")) {
                if (cancelRect.contains(x, y)) {
                    pressed = true;
                    repaint();
                }
            }
            return true;
        }

        // With no overlay the normal page handling applies; with one, touches outside the panel
        // are left unconsumed.
        return page.overlayView == null && super.onTouchDownEvent(event);
    }

    /**
     * Parses the item into a DOM node and inserts both at selectedIndex. An index below 0 or past
     * the last option appends; with three options, index 3 appends and index 1 inserts before the
     * second. Returns false only for a null item.
     */
    public boolean insertItem(MenuItem2 item, int selectedIndex) {
        boolean insertResult = true;
        if (item != null) {
            HtmlPage page = getPage();
            HtmlParser parser = new HtmlParser(page);
            DomNode optionNode = new HtmlUtil().parse(buildOptionHtml(item), parser);

            if (selectedIndex < 0 || selectedIndex > options.size() - 1) {
                node.children.add(optionNode);
                this.options.add(item);
            } else {
                node.children.add(selectedIndex, optionNode);
                options.add(selectedIndex, item);
            }
            // The page link is dropped so it is rebuilt with the new option, and the view
            // refreshes itself.
            page.pageLink = null;
            refresh((PageView) null, true, true);//刷新自己
        } else {
            insertResult = false;
        }

        return insertResult;
    }

    /**
     * Replaces the option and its DOM child at item.index and, for either mode, lays the overlay
     * out again so changed captions get new sizes.
     */
    public void updateItem(MenuItem2 item) {
        if (item == null || options == null) {
            return;
        }

        // item.index must fit both lists, or nothing is changed.
        if (item.index >= options.size() || node.children == null
                || item.index >= node.children.size()) {
            return;
        }

        HtmlPage page = getPage();
        HtmlParser parser = new HtmlParser(page);
        DomNode optionNode = new HtmlUtil().parse(buildOptionHtml(item), parser);

        node.children.set(item.index, optionNode);
        options.set(item.index, item);
        refresh((PageView) null, true, true);
        if (displayMode.equalsIgnoreCase("menu")) {
            positionPanel();
            layoutItems();
        } else if (displayMode.equalsIgnoreCase("list")) {
            layoutPanel();
        }
    }

    /**
     * The chosen option becomes the current one and gives the select its value; one without an
     * onclick does nothing more. The option's src and refSrc are copied into this view's
     * attributes before the link is built, and navigation happens only if createLink returns a
     * link.
     */
    void dispatchItemAction(MenuItem2 option) {
        highlightItem(options.indexOf(option));
        if (option.onclick == null || option.onclick.length() <= 0) {
            return;
        }
        // src and refSrc are written under the same keys onAddedTo reads them from on options, so
        // the link is built from the chosen option's sources.
        this.source = option.src;
        getAttributes().put(Integer.valueOf(287), option.src);
        getAttributes().put(Integer.valueOf(357), option.refSrc);

        HtmlPage page = getPage();
        PageLink target = createLink(option.onclick,
                option.src, option.refSrc,
                StringUtil.parseTarget(option.target));
        if (target != null) {
            page.handleUrl(target, this, false, GaeaManager.getAppContext());
        }
    }

    /**
     * Animates opening in five steps of height / 5, with a repaint after each. Integer division
     * can fall short, so the last step snaps back to the saved height and y: a height of 256 grows
     * in steps of 51 to 255 and then snaps to 256.
     */
    public void expandPanel() {
        int i;
        if (displayMode.equalsIgnoreCase("list")) {
            int templen = 5;
            int filterh = panelRect.height;
            int filtery = panelRect.y;
            // A list sheet grows upward from the bottom of the screen, and updateItemOffsets moves
            // the rows with it on every step.
            int curh = filterh / templen;
            panelRect.y += panelRect.height;
            panelRect.height = 0;
            for (i = 0; i < templen; ++i) {
                panelRect.height += curh;
                panelRect.y -= curh;
                cancelRect.y -= curh;
                updateItemOffsets();
                repaint();
            }
            if (panelRect.height != filterh || panelRect.y != filtery) {
                panelRect.height = filterh;
                panelRect.y = filtery;
                updateItemOffsets();
                repaint();
            }
        } else if (displayMode.equalsIgnoreCase("menu")) {
            int templen = 5;
            int filterh = panelRect.height;
            int filtery = panelRect.y;
            int curh = filterh / templen;
            // A panel below the view keeps its top edge and grows downward; a panel above the view
            // keeps its bottom edge and grows upward toward it.
            if (openUpward) {
                panelRect.height = 0;
                for (i = 0; i < templen; ++i) {
                    panelRect.height += curh;
                    repaint();
                }
            } else {
                panelRect.y += panelRect.height;
                panelRect.height = 0;
                for (i = 0; i < templen; ++i) {
                    panelRect.height += curh;
                    panelRect.y -= curh;
                    repaint();
                }
            }
            if (panelRect.height != filterh || panelRect.y != filtery) {
                panelRect.height = filterh;
                panelRect.y = filtery;
                repaint();
            }
        }
    }

    /**
     * Shrinks the panel in five steps and then removes the page overlay. Unlike expandPanel there
     * is no final snap, so a height of 256 ends at 1; every open lays the panel out again, so the
     * leftover size is never shown.
     */
    public void collapsePanel() {
        int i;

        if (displayMode.equalsIgnoreCase("list")) {
            int templen = 5;
            int curh = panelRect.height / templen;
            for (i = 0; i < templen; ++i) {
                panelRect.height -= curh;
                panelRect.y += curh;
                cancelRect.y += curh;
                updateItemOffsets();
                repaint();
            }
        } else if (displayMode.equalsIgnoreCase("menu")) {
            int templen = 5;
            int curh = panelRect.height / templen;
            if (openUpward) {
                for (i = 0; i < templen; ++i) {
                    panelRect.height -= curh;
                    repaint();
                }
            } else {
                for (i = 0; i < templen; ++i) {
                    panelRect.height -= curh;
                    panelRect.y += curh;
                    repaint();
                }
            }
        }
        // Clearing the page overlay is what turns drawing back to the closed box and touch
        // handling back to the page.
        HtmlPage page = getPage();
        page.overlayView = null;
        GaeaManager.getInstance().hideSwitchView();
        repaint();
    }

    /**
     * Releases every option and the overlay image; options is left empty, so the view has nothing
     * to draw or open afterwards.
     */
    @Override
    public void release() {
        if (this.options != null && !this.options.isEmpty()) {
            for (int i = 0; i < this.options.size(); i++) {
                ((MenuItem2) this.options.get(i)).release();
            }
            this.options.clear();
        }

        if (overlayView != null) {
            overlayView.release();
            overlayView = null;
        }
    }

    /**
     * Lays out the list sheet: full screen width, bottom-aligned, with one row per option plus the
     * cancel row. With dp as identity and font height 20, rows are 44 high at a 60 pitch, so three
     * options give a height of 60 * 4 + 16 = 256.
     */
    public void layoutPanel() {
        int titleBarHeight = StringUtil.getFontHeight(textStyle);
        int itemHeight = titleBarHeight + StringUtil.dp(24);
        // This local is a row width in pixels: the screen width less 16 on each side. It hides the
        // font-size field of the same name.
        int itemWidth = AppConfig.getInstance().screenWidth - StringUtil.dp(32);
        panelRect.x = 0;
        panelRect.width = AppConfig.getInstance().screenWidth;
        int itemCount = this.options.size();
        panelRect.height = (StringUtil.dp(16) + itemHeight) * (itemCount + 1) + StringUtil.dp(16);
        panelRect.y = AppConfig.getInstance().screenHeight - panelRect.height;

        Canvas2 canvas = GaeaManager.getCanvasDrawer();
        // Rows are laid out from the bottom of the screen: option i ends count - i + 1 pitches
        // above the bottom edge, leaving the lowest pitch for the cancel row.
        for (int i = itemCount - 1; i >= 0; --i) {
            MenuItem2 item = (MenuItem2) this.options.get(i);
            // Layout button
            item.bounds.width = itemWidth;
            item.bounds.height = itemHeight;
            item.bounds.y = AppConfig.getInstance().screenHeight - (itemCount - i + 1) *
                    (StringUtil.dp(16) + itemHeight);
            item.bounds.x = StringUtil.dp(16);
            // A textWidth of -1 marks a caption that has not been measured yet, so each caption is
            // measured once and then reused.
            if (item.textWidth == -1) {
                item.textWidth = canvas.measureText(textStyle, item.caption);
            }
            // layout title
            item.textRect.x = item.bounds.x + (itemWidth - item.textWidth) / 2;
            item.textRect.y = item.bounds.y + StringUtil.dp(12);
            item.textRect.width = item.textWidth;
            item.textRect.height = titleBarHeight;
        }

        // The cancel row copies the last option's bounds and moves down one pitch, so there must
        // be at least one option.
        cancelRect = new Rect2(((MenuItem2) this.options.get(--itemCount)).bounds);
        cancelRect.y += itemHeight + StringUtil.dp(16);
        cancelTextRect = new Rect2();
        cancelTextRect.width = canvas.measureText(textStyle,
                ResUtil.getString("exmobi_cancel", GaeaManager.getAppContext()));
        cancelTextRect.height = titleBarHeight;
        cancelTextRect.x = cancelRect.x + (itemWidth - cancelTextRect.width) / 2;
        cancelTextRect.y = cancelRect.y + StringUtil.dp(12);
    }

    /**
     * Sizes the menu panel and its arrow around viewRect. The panel sits above the view, centred
     * on it and kept 2dp inside the screen edges, and moves below the view when it would start
     * above contentTop.
     */
    public void positionPanel() {
        if (options.size() > 0) {
            if (orientation.equalsIgnoreCase("vertical")) {
                CellMetrics style = textStyle;
                int bgFillPadding = StringUtil.dp(8);
                int maxTextWidth = 0;
                int maxTextHeight = 24;
                int itemHeight = 0;
                // In mix mode a row is tall enough for the taller of the text and the 24dp icon,
                // plus 8dp above and below.
                if (captionMode.equalsIgnoreCase("mix")) {
                    itemHeight = bgFillPadding * 2
                            + Math.max(StringUtil.getFontHeight(style), StringUtil.dp(maxTextHeight)); // margin * 2 + icon
                } else {
                    itemHeight = bgFillPadding * 2 + StringUtil.getFontHeight(style);
                }

                int menuHeight = options.size() * itemHeight;
                Canvas2 canvas = GaeaManager.getCanvasDrawer();
                for (int i = 0, n = options.size(); i < n; i++) {
                    MenuItem2 item = (MenuItem2) options.get(i);
                    item.textWidth = canvas.measureText(style, item.caption);
                    maxTextWidth = item.textWidth > maxTextWidth ? item.textWidth
                            : maxTextWidth;
                }

                // The width is the widest caption plus padding, plus 28dp for the icon in mix
                // mode.
                int menuWidth = 0;
                if (captionMode.equalsIgnoreCase("mix")) {
                    menuWidth = StringUtil.dp(28) + maxTextWidth + bgFillPadding * 2; // icon + margin * 2
                } else {
                    menuWidth = maxTextWidth + bgFillPadding * 2;
                }

                panelRect.width = menuWidth;
                panelRect.height = menuHeight;
                // With viewRect (100, 400, 120, 40), a 150 by 120 panel and dp as identity: the
                // centre is 160, panel x = 85, y = 400 - 120 - 6 = 274, and the arrow is at (156,
                // 394) with size 8 by 5.
                panelRect.y = viewRect.y - panelRect.height;
                Rect2 ctArea = new Rect2(viewRect);
                int ctMiddle = ctArea.x + ctArea.width / 2;
                panelRect.x = ctMiddle - panelRect.width / 2;

                // Layout arrow
                int checkingResult = StringUtil.dp(5) + StringUtil.dp(1);
                indicatorRect.x = ctMiddle - StringUtil.dp(8) / 2;
                indicatorRect.y = viewRect.y - checkingResult;
                indicatorRect.width = StringUtil.dp(8);
                indicatorRect.height = StringUtil.dp(5);

                // The panel is lifted by the arrow height plus a 1dp gap so the arrow fits between
                // it and the view.
                panelRect.y -= checkingResult;
                if (panelRect.x + panelRect.width > StringUtil.getScreenWidth() - StringUtil.dp(2)) {
                    panelRect.x = StringUtil.getScreenWidth() - StringUtil.dp(2)
                            - panelRect.width;
                }
                if (panelRect.x < StringUtil.dp(2)) {
                    panelRect.x = StringUtil.dp(2);
                }


                this.openUpward = false;
                // Continuing the example, if 274 is above contentTop the arrow moves to y 441 and
                // the panel to y 446, below the view.
                if (panelRect.y < AppConfig.getInstance().contentTop) {
                    indicatorRect.y = viewRect.y + viewRect.height
                            + StringUtil.dp(1);
                    panelRect.y = indicatorRect.y
                            + indicatorRect.height;
                    this.openUpward = true;
                }
            } else {
                // Horizontal menus use fixed 50dp rows five items wide across the screen, less 2dp
                // on each side.
                int itemHeight = StringUtil.dp(50);
                // Rounds up: seven options give (7 - 1) / 5 + 1 = 2 rows.
                int rowCount = (options.size() - 1) / 5 + 1;
                int menuHeight = rowCount * itemHeight;

                int menuWidth = AppConfig.getInstance().screenWidth - StringUtil.dp(2) * 2;
                panelRect.width = menuWidth;
                panelRect.height = menuHeight;
                panelRect.x = StringUtil.dp(2);
                panelRect.y = viewRect.y - panelRect.height;
                Rect2 ctArea = new Rect2(viewRect);
                int ctMiddle = ctArea.x + ctArea.width / 2;

                // Layout arrow
                int checkingResult = StringUtil.dp(5) + StringUtil.dp(1);
                indicatorRect.x = ctMiddle - StringUtil.dp(8) / 2;
                indicatorRect.y = viewRect.y - checkingResult;
                indicatorRect.width = StringUtil.dp(8);
                indicatorRect.height = StringUtil.dp(5);

                panelRect.y -= checkingResult;
                this.openUpward = false;
                if (panelRect.y < AppConfig.getInstance().contentTop) {
                    indicatorRect.y = viewRect.y + viewRect.height
                            + StringUtil.dp(1);
                    panelRect.y = indicatorRect.y
                            + indicatorRect.height;
                    this.openUpward = true;
                }
            }
        }
    }

    /**
     * Places each menu item's bounds, icon and text inside the panel in panel-relative
     * coordinates, using the panel size set by positionPanel, and tags each item's position with a
     * corner so its highlight is rounded accordingly.
     */
    public void layoutItems() {
        int width = 0, height = 0;
        int titleBarHeight = 24;
        if (options.size() > 0) {
            if (orientation.equalsIgnoreCase("vertical")) {
                int margin = StringUtil.dp(8);
                int margin2 = StringUtil.dp(8);
                int iconWidth = StringUtil.dp(titleBarHeight);
                int iconHeight = StringUtil.dp(titleBarHeight);
                int itemHeight;

                if (captionMode.equalsIgnoreCase("mix")) {
                    itemHeight = margin * 2
                            + Math.max(StringUtil.getFontHeight(textStyle), iconHeight); // margin * 2 + icon
                } else {
                    itemHeight = margin * 2 + StringUtil.getFontHeight(textStyle);
                }

                int count = options.size();
                for (int i = 0, y = 0; i < count; i++, y += itemHeight) {
                    MenuItem2 item = (MenuItem2) options.get(i);
                    // A single item is tagged TOP only, since the first test wins.
                    if (i == 0) {
                        item.corner = ResizeHandle.TOP;
                    } else if (i == count - 1) {
                        item.corner = ResizeHandle.BOTTOM;
                    }
                    // Layout button
                    item.bounds.width = panelRect.width;
                    item.bounds.height = itemHeight;
                    item.bounds.y = y;
                    item.bounds.x = 0;
                    // layout icon
                    if (captionMode.equalsIgnoreCase("mix")) {
                        item.iconRect.x = margin;
                        item.iconRect.y = item.bounds.y + margin2;
                        item.iconRect.width = iconWidth;
                        item.iconRect.height = iconHeight;
                        // layout title
                        item.textRect.x = item.iconRect.x + item.iconRect.width
                                + margin;
                        item.textRect.y = item.bounds.y;
                        item.textRect.width = item.textWidth;
                        item.textRect.height = itemHeight;
                    } else {
                        // layout title
                        item.textRect.width = item.textWidth;
                        // Text-only captions are centred before any clipping, so an over-wide
                        // caption starts left of the edge while its width is trimmed to leave 8dp
                        // margins.
                        item.textRect.x = (item.bounds.width - item.textRect.width) / 2;
                        item.textRect.y = item.bounds.y;
                        if (item.textRect.width > item.bounds.width - margin * 2) {
                            item.textRect.width = item.bounds.width - margin * 2;
                        }
                        item.textRect.height = itemHeight;
                    }
                }
            } else {
                int margin = StringUtil.dp(4);
                int itemsPerRow = 5;
                int itemHeight = StringUtil.dp(50);
                int count = options.size();
                int iconWidth = StringUtil.dp(24);
                int iconHeight = StringUtil.dp(24);

                // Up to five items share one row equally: a 356-wide panel with three items gives
                // widths of 118 at x 0, 118 and 236.
                if (count <= itemsPerRow) {
                    int x = 0;
                    for (int i = 0; i < count; i++, x += width) {
                        MenuItem2 item = (MenuItem2) options.get(i);
                        if (i == 0) {
                            item.corner = ResizeHandle.LEFT;
                        } else if (i == count - 1) {
                            item.corner = ResizeHandle.RIGHT;
                        }

                        // x is advanced by the previous item's width in the loop header, so width
                        // must be set here before it is used for the next x.
                        width = panelRect.width / count;
                        height = itemHeight;
                        // Layout button
                        item.bounds.width = width;
                        item.bounds.height = height;
                        item.bounds.y = 0;
                        item.bounds.x = x;
                        // layout icon
                        if (captionMode.equalsIgnoreCase("mix")) {
                            item.iconRect.x = item.bounds.x + (width - iconWidth) / 2;
                            item.iconRect.y = item.bounds.y + margin;
                            item.iconRect.width = iconWidth;
                            item.iconRect.height = iconHeight;
                        } else {
                            // Without icons, margin becomes the space that centres the text
                            // vertically in the 50dp row.
                            margin = (height - textStyle.height) / 2;
                        }
                        // layout title
                        item.textRect.x = item.bounds.x + StringUtil.dp(2);
                        item.textRect.y = item.iconRect.y + item.iconRect.height + margin;
                        item.textRect.width = item.bounds.width - StringUtil.dp(2) * 2;
                        item.textRect.height = textStyle.height;
                    }
                } else {
                    int x = 0;
                    int y = 0;
                    // All items are panel width / 5 wide except the last in each row, which takes
                    // the remainder: a 356 panel gives 71, 71, 71, 71 and 72.
                    int lastWidth = panelRect.width - panelRect.width / 5
                            * 4;
                    for (int i = 0; i < count; i++) {
                        MenuItem2 item = (MenuItem2) options.get(i);

                        // With seven items, index 0 is LEFT_TOP, index 4 is RIGHT_TOP and index (7
                        // - 1) / 5 * 5 = 5 is LEFT_BOTTOM; since 7 % 5 is not 0 no item is
                        // RIGHT_BOTTOM.
                        if (i == 0) {
                            item.corner = ResizeHandle.LEFT_TOP;
                        } else if (i == itemsPerRow - 1) {
                            item.corner = ResizeHandle.RIGHT_TOP;
                        } else if (i == (count - 1) / itemsPerRow * itemsPerRow) {
                            item.corner = ResizeHandle.LEFT_BOTTOM;
                        } else if (i == count - 1 && count % itemsPerRow == 0) {
                            item.corner = ResizeHandle.RIGHT_BOTTOM;
                        }

                        width = panelRect.width / itemsPerRow;
                        height = itemHeight;
                        // the last item of a row takes the remaining width
                        if ((i + 1) % itemsPerRow == 0) {
                            width = lastWidth;
                        }
                        // Layout button
                        item.bounds.width = width;
                        item.bounds.height = height;
                        item.bounds.y = y;
                        item.bounds.x = x;
                        // layout icon
                        if (captionMode.equalsIgnoreCase("mix")) {
                            item.iconRect.x = item.bounds.x + (width - iconWidth) / 2;
                            item.iconRect.y = item.bounds.y + margin;
                            item.iconRect.width = iconWidth;
                            item.iconRect.height = iconHeight;
                        } else {
                            margin = (height - textStyle.height) / 2;
                        }
                        // layout title
                        item.textRect.x = item.bounds.x + StringUtil.dp(2);
                        item.textRect.y = item.iconRect.y + item.iconRect.height + margin;
                        item.textRect.width = item.bounds.width - StringUtil.dp(2) * 2;
                        item.textRect.height = textStyle.height;

                        x += width;
                        // The wrap test uses >=, so a row ends once the widths placed add up to
                        // the panel width.
                        if (x >= panelRect.width) {
                            y = y + height;
                            x = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the DOM children and the options together and returns true; it does not repaint or
     * reset the page link.
     */
    public boolean clearItems() {
        if (node.children != null) {
            node.children.clear();
        }
        options.clear();
        return true;
    }
}
