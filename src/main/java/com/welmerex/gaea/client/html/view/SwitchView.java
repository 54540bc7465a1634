/*
 * Draws a two-half on/off switch on a page and keeps its state both in the checked field and in
 * the node attributes. The constructor sets a scaled 64 by 32 default size, then loadConfig reads
 * app-level style fallbacks and initView reads the labels and the checked, disabled and read-only
 * flags from the node. paint resolves CSS colours once and fills the two halves by state, with a
 * text label in one half and the background image in the other. A tap without a drag toggles the
 * state and follows the stored link; writeState submits the name and value only while checked.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.StyleConfig;
import com.welmerex.gaea.client.view.ViewFactory;

public class SwitchView extends PageView {
    public int borderWidth;
    public boolean checked;
    public String closeLabel;
    public int cornerRadius;
    /**
     * The checked state read from the node at construction, which reset restores.
     */
    private boolean checkedFlag;
    public int leftPadding;
    /**
     * Font used for the open and close labels, built on the first paint.
     */
    public CellMetrics labelPaint;
    /**
     * Background image drawn in the half that has no label; it is created by loadConfig or by the
     * first paint.
     */
    public ImageInfo labelState;
    public String openLabel;
    public int onColor;
    public int offColor;
    public int rightPadding;
    /**
     * The fixed default size that getResourceValue reports as the measured size.
     */
    public Size style;
    public int textColor;
    public int textSize;
    public int thumbColor;
    public int trackColor;
    public int thumbSize;
    public int trackHeight;
    public int thumbX;
    public int trackWidth;

    public SwitchView(DomNode domNode) {
        super(domNode);
        this.viewFlags |= 1;
        this.style = new Size();
        // This default size is used for measuring whatever size the node's style gives.
        this.style.width = StringUtil.scale(64);
        this.style.height = StringUtil.scale(32);
        this.checked = false;
        // loadConfig fills the fallback fields that paint later passes to cssStyle, such as
        // trackHeight and offColor.
        loadConfig();
        initView();
    }

    private void initView() {
        parseAttributes();
        // Remembers the value parsed from the attributes so that reset can restore it.
        this.initialValue = this.currentValue;
        // Without their attributes, the labels fall back to localised resource strings.
        this.openLabel = this.nodeAttributes.getString(659,
                ResUtil.getString("exmobi_switchview_open", GaeaManager.getAppContext()));
        this.closeLabel = this.nodeAttributes.getString(658,
                ResUtil.getString("exmobi_switchview_close", GaeaManager.getAppContext()));
        boolean bdefault = false;
        // checked comes from attribute 221, the key that setChecked and saveChecked write, and
        // defaults to false.
        this.checked = readBoolean(this.nodeAttributes, 221, bdefault, bdefault);
        this.checkedFlag = this.checked;
        this.disabled = this.nodeAttributes.getBoolean(222, false);
        this.readOnly = this.nodeAttributes.getBoolean(215, false);
        this.keepEnabledStyle = this.nodeAttributes.getBoolean(767, false);
        // Writes the target back in normalised form, so later reads through getFormat see the
        // normalised value.
        this.storeText(this.getFormat());
        this.initStyle();
    }

    @Override
    public int getResourceValue(int key, Context context) {
        // 0 asks for the width, 1 for the height
        switch (key) {
            case 0:
                // The measured size is the constructor's default, not the node's style size.
                this.measuredWidth = this.style.width;
                return this.measuredWidth;
            case 1:
                this.measuredHeight = this.style.height;
                return this.measuredHeight;
            default:
                // Any other key is returned unchanged.
                return key;
        }
    }

    @Override
    public void paint(Canvas2 c, Rect2 r, Context context, DrawContext dc) {
        // Records the rectangle the switch was last painted into.
        this.bounds.set(r);
        Rect2 rc = new Rect2(r);
        // Style values are resolved on the first paint only; once styleResolved is set, the cached
        // fields are reused.
        if (!this.styleResolved) {
            // Each cssStyle getter takes the value from loadConfig as its fallback, so the
            // app-level config applies unless the node's CSS overrides it.
            this.thumbSize = this.cssStyle.getColor(this.trackHeight, false);
            this.thumbX = this.cssStyle.getBackgroundColor(this.trackWidth, true);
            this.thumbColor = this.cssStyle.getCornerRadius(this.trackColor);
            this.leftPadding = this.cssStyle.getBorderColor(this.rightPadding, false);
            this.borderSize = this.cssStyle.getBorderWidth(this.borderSize);
            String path = this.cssStyle.getBackgroundImage();
            if (this.labelState == null) {
                this.labelState = new ImageInfo();
            }
            StringUtil.loadImage(path, this.labelState, this, SystemImage.SYSTEM_COMMON_OVERLAY);
            DrawableLoader mg = GaeaManager.viewManager;
            // An alternate path takes priority over the main one; a preloaded image without an
            // alternate keeps the drawable it already has.
            if (this.labelState.hasAlternate) {
                this.labelState.drawable = mg.load(this.labelState.alternatePath, HtmlPage.getCounter());
            } else if (!this.labelState.preloaded) {
                this.labelState.drawable = mg.load(this.labelState.path, HtmlPage.getCounter());
            }
            this.textColor = this.cssStyle.getOffColor(this.textSize, false);
            this.onColor = this.cssStyle.getOnColor(this.offColor, false);
            this.cornerRadius = this.cssStyle.getSwitchColor(this.borderWidth, true);
            this.thumbSize = this.cssStyle.getColor(this.trackHeight, false);
            int flag = this.cssStyle.getFontStyle();
            int align = this.cssStyle.getTextAlign(8);
            flag |= align;
            // The fallback font size is 0.9em measured against the zoom-adjusted base, and CSS can
            // override it.
            double newSize = StringUtil.applyZoom(1.0d, getZoom());
            this.labelPaint = ResUtil.fontCache.getFont(flag,
                    this.cssStyle.getFontSize((int) StringUtil.parseLength("0.9em", newSize),
                    getZoom()));
            this.styleResolved = true;
        }
        // Working on local copies lets the disabled palette replace colours for this paint only,
        // leaving the resolved fields intact.
        int leftPadding = this.leftPadding;
        int onColor = this.onColor;
        int textColor = this.textColor;
        int cornerRadius = this.cornerRadius;
        int thumbSize = this.thumbSize;
        // Unless keepEnabledStyle is set, a disabled or read-only switch is drawn in the ResUtil
        // disabled colours.
        if (!(this.keepEnabledStyle || (!this.disabled && !this.readOnly))) {
            leftPadding = ResUtil.borderColor;
            onColor = ResUtil.disabledColor;
            textColor = ResUtil.disabledColor;
            cornerRadius = ResUtil.disabledColor;
            thumbSize = ResUtil.textColor;
        }
        boolean rel = false;
        // The border is drawn over the full rectangle before the halves are filled.
        c.drawBorder(rc, leftPadding, leftPadding, this.thumbColor, this.borderSize, rel, -1.0d);
        if (this.borderSize != 0) {
            // The fill area is adjusted by the converted border width plus one; a zero borderSize
            // leaves it as it is.
            rc.inset(-(StringUtil.toBorderWidth(this.borderSize) + 1));
        }
        Rect2 rt1;
        Rect2 rt2;
        // Both states split the area into halves with integer division: a width of 61 gives two
        // halves of 30, the second starting at x + 30.
        if (this.checked) {
            rt1 = new Rect2(rc);
            rt1.width = rc.width / 2;
            rt2 = new Rect2(rc);
            rt2.width = rc.width / 2;
            rt2.x = rt1.x + rt1.width;
            // Checked: the left half takes onColor and the open label, and the right half takes
            // the other fill and the image.
            c.drawRoundRect(rt1, this.thumbColor, 0, onColor, Canvas2.CORNERS_LEFT, Paint.Style.FILL);
            c.drawRoundRect(rt2, this.thumbColor, 0, cornerRadius, Canvas2.CORNERS_RIGHT, Paint.Style.FILL);
            c.drawText(this.openLabel, thumbSize, rt1, 50, 50, this.labelPaint, -1);
            if (!(this.labelState == null || this.labelState.drawable == null)) {
                c.drawImage(this.labelState.drawable, c.getPaint(), rt2, 1, this);
            }
        } else {
            rt1 = new Rect2(rc);
            rt1.width = rc.width / 2;
            rt2 = new Rect2(rc);
            rt2.width = rc.width / 2;
            rt2.x = rt1.x + rt1.width;
            // Unchecked mirrors this: the right half takes textColor and the close label, and the
            // left half takes the image.
            c.drawRoundRect(rt2, this.thumbColor, 0, textColor, Canvas2.CORNERS_RIGHT, Paint.Style.FILL);
            c.drawRoundRect(rt1, this.thumbColor, 0, cornerRadius, Canvas2.CORNERS_LEFT, Paint.Style.FILL);
            if (!(this.labelState == null || this.labelState.drawable == null)) {
                c.drawImage(this.labelState.drawable, c.getPaint(), rt1, 1, this);
            }
            c.drawText(this.closeLabel, thumbSize, rt2, 50, 50, this.labelPaint, -1);
        }
    }

    @Override
    public void attachTo(PageView page, Context ctx) {
        super.attachTo(page, ctx);
    }

    /**
     * Stores the link that getStoredText returns and submitAction follows.
     */
    public void setLabelValue(String value) {
        getAttributes().put(Integer.valueOf(219), value);
    }

    /**
     * Updates the field and attribute 221 together and then repaints; unlike toggle, it ignores
     * the disabled and read-only flags and follows no link.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        StyleAttributes attrs = getAttributes();
        if (this.checked) {
            attrs.put(Integer.valueOf(221), new String("true"));
        } else {
            attrs.put(Integer.valueOf(221), new String("false"));
        }
        repaint();
    }

    @Override
    public boolean writeState(FormData form) {
        StyleAttributes attrs = getAttributes();
        // Nothing is submitted while unchecked or when attribute 222 is true, and an empty name
        // adds nothing; for example, name "notify" with no value adds ("notify", ""). The result
        // is true in every case.
        if (!attrs.getBoolean(222, false) && this.checked) {
            String name = attrs.getString(200, "");
            String value = attrs.getString(201, "");
            if (name.length() > 0) {
                form.add(name, value);
            }
        }
        return true;
    }

    @Override
    public boolean handleClick(PointerEvent evt) {
        // isPointerMoved compares against the downPoint recorded in handleEvent, so a drag does
        // not toggle; the event is consumed either way.
        if (!isPointerMoved(evt.x, evt.y)) {
            toggle();
        }
        return true;
    }

    @Override
    public boolean handleEvent(TouchDownEvent evt) {
        // Where the touch went down, from which handleClick tells a tap from a drag.
        this.downPoint.x = evt.x;
        this.downPoint.y = evt.y;
        // Pressed feedback appears only when the switch can actually be toggled.
        if (!(this.disabled || this.readOnly)) {
            showPressed();
        }
        return true;
    }

    @Override
    public void setDisabled(boolean disabled) {
        // Only the flag changes here; the repaint lets paint pick the disabled colours.
        this.disabled = disabled;
        repaint();
    }

    @Override
    public boolean onRefresh(int itemId, Context context) {
        // Follows the stored link without changing the checked state.
        submitAction();
        return true;
    }

    @Override
    public void reset() {
        // Restores the value and checked state from construction, then copies checked into the
        // attributes through saveChecked.
        this.currentValue = this.initialValue;
        getAttributes().put(Integer.valueOf(201), this.currentValue);
        this.checked = this.checkedFlag;
        saveChecked();
    }

    public void storeText(String format) {
        // Normalises the target by converting it to a target code and back.
        format = StringUtil.toCharsetName(StringUtil.toCharsetCode(format));
        getAttributes().put(Integer.valueOf(234), format);
    }

    public void setCurrentText(String text) {
        // Keeps currentValue and attribute 201 in step; writeState submits attribute 201 as the
        // form value.
        this.currentValue = text;
        getAttributes().put(Integer.valueOf(201), this.currentValue);
    }

    @Override
    public void applyValue(String value) {
        // Any other string, such as "on" or "1", gives false. Only the field changes; the
        // attributes stay as they were.
        if (value.equalsIgnoreCase("true")) {
            this.checked = true;
        } else {
            this.checked = false;
        }
    }

    @Override
    public String getDefaultValue() {
        return this.defaultValue;
    }

    /**
     * Reads the style config for this switch's group and item id; an app without a rule for it
     * gets the defaults given here.
     */
    void loadConfig() {
        HtmlPage page = getPage();
        int groupId = ViewFactory.getInstance().getGroupId(this);
        String itemId = getAttributes().getString(203, "");
        // When no config is found, the fallback fields stay at zero and labelState stays null
        // until paint creates it.
        StyleConfig sc = ViewFactory.getInstance().createView(groupId, page.appId, itemId);
        if (sc != null) {
            this.borderSize = sc.cssStyle.getBorderWidth(this.borderSize);
            this.rightPadding = sc.cssStyle.getBorderColor(ResUtil.borderColor, false);
            this.trackColor = sc.cssStyle.getCornerRadius(4);
            this.trackWidth = sc.cssStyle.getBackgroundColor(ResUtil.backgroundColor, true);
            this.trackHeight = sc.cssStyle.getColor(ResUtil.textColor, false);
            this.textSize = sc.cssStyle.getOffColor(ResUtil.borderColor, false);
            this.offColor = sc.cssStyle.getOnColor(Color.rgb(255, 136, 0), false);
            this.trackHeight = sc.cssStyle.getColor(ResUtil.textColor, false);
            this.borderWidth = sc.cssStyle.getSwitchColor(ResUtil.backgroundColor, true);
            String path = sc.cssStyle.getBackgroundImage();
            this.labelState = new ImageInfo();
            StringUtil.loadImage(path, this.labelState, this, SystemImage.SYSTEM_COMMON_OVERLAY);
        }
    }

    public void toggle() {
        // Only the checked field flips here; attribute 221 is written by setChecked and
        // saveChecked.
        if (!(this.disabled || this.readOnly)) {
            this.checked = !this.checked;
            submitAction();
            repaint();
        }
    }

    public String getStoredText() {
        return getAttributes().getString(219, "");
    }

    @Override
    public String getStringValue() {
        // The reported value follows checked, not currentValue.
        return this.checked ? "true" : "false";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void release() {
        // After release, style and labelPaint are null, so getResourceValue and paint must not run
        // again.
        this.style = null;
        if (this.labelState != null) {
            this.labelState.recycle();
            this.labelState = null;
        }
        this.labelPaint = null;
        super.release();
    }

    public String getFormat() {
        return getAttributes().getString(234, "");
    }

    public String getCurrentValue() {
        // currentValue must not be null, because its length is read directly; an empty value is
        // reported as "on".
        if (this.currentValue.length() <= 0) {
            return "on";
        }
        return this.currentValue;
    }

    public void saveChecked() {
        // When unchecked, the key is removed instead of being set to "false", unlike setChecked.
        if (this.checked) {
            getAttributes().put(Integer.valueOf(221), "true");
        } else {
            getAttributes().remove(221);
        }
    }

    /**
     * Follows the stored link when the switch is enabled and not read-only. Script URLs go to
     * handleScriptUrl. Other URLs open through the page in the target of attribute 234.
     */
    public void submitAction() {
        if (!this.disabled && !this.readOnly) {
            HtmlPage page = getPage();
            StyleAttributes attrs = getAttributes();
            String value = getStoredText();
            if (value != null && value.length() > 0) {
                value = resolveUrl(value);
                if (!handleScriptUrl(value)) {
                    short charset = StringUtil.toCharsetCode(attrs.getString(234, ""));
                    PageLink wlAnchor = new PageLink(value, charset, page.appId);
                    if (wlAnchor != null) {
                        page.handleUrl(wlAnchor, this, false, GaeaManager.getAppContext());
                    }
                }
            }
        }
    }

    public boolean isChecked() {
        return this.checked;
    }
}
