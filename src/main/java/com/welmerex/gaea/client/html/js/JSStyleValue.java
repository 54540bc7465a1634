/*
 * Backs the script-visible style object of a page element: each getter reads one CSS-named key
 * from the bound view's styleProperties map, and each setter writes that key and then updates the
 * view. Most setters pass the whole styleProperties map to applyStyleMap. The click, current, min
 * and max background colors, background-color and the r-prefixed keys are instead put straight
 * into viewStyle.properties. Setters then call markDirty(false) and relayout, only relayout, or
 * only markDirty. setStyle parses a whole CSS declaration string at once, and setView must be
 * called before any other member because view is used without null checks.
 */
package com.welmerex.gaea.client.html.js;

import android.util.Log;

import com.welmerex.gaea.client.html.style.CssParser;
import com.welmerex.gaea.client.html.view.PageView;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.ScriptableObject;

/**
 * Implementation of dom element 'style' property.
 */
public class JSStyleValue extends JSBaseObject {
	private static final long serialVersionUID = 8884238661653828186L;
	/**
	 * Log tag used when a height string cannot be parsed.
	 */
	public static final String tag = "JSStyleValue";
	/**
	 * The element whose style this object reflects; null until setView, and every getter and
	 * setter dereferences it directly.
	 */
	private PageView view;

	public JSStyleValue() {
	}

	@Override
	public String getClassName() {
		return "Style";
	}

	/**
	 * Each getter returns the raw stored string, or null when the key is absent; a non-String
	 * value stored under the key would throw ClassCastException at the cast.
	 */
	public String jsGet_align() {
		return (String) view.styleProperties.get("align");
	}

	public String jsGet_backgroundClickColor() {
		return (String) view.styleProperties.get("background-click-color");
	}

	public String jsGet_backgroundColor() {
		return (String) view.styleProperties.get("background-color");
	}

	public String jsGet_backgroundImage() {
		return (String) view.styleProperties.get("background-image");
	}

	public String jsGet_backgroundRepeat() {
		return (String) view.styleProperties.get("background-repeat");
	}

	public String jsGet_border() {
		return (String) view.styleProperties.get("border");
	}

	public String jsGet_borderBottom() {
		return (String) view.styleProperties.get("border-bottom");
	}

	public String jsGet_borderBottomColor() {
		return (String) view.styleProperties.get("border-bottom-color");
	}

	public String jsGet_borderBottomStyle() {
		return (String) view.styleProperties.get("border-bottom-style");
	}

	public String jsGet_borderBottomWidth() {
		return (String) view.styleProperties.get("border-bottom-width");
	}

	public String jsGet_borderColor() {
		return (String) view.styleProperties.get("border-color");
	}

	public String jsGet_borderLeft() {
		return (String) view.styleProperties.get("border-left");
	}

	public String jsGet_borderLeftColor() {
		return (String) view.styleProperties.get("border-left-color");
	}

	public String jsGet_borderLeftStyle() {
		return (String) view.styleProperties.get("border-left-style");
	}

	public String jsGet_borderLeftWidth() {
		return (String) view.styleProperties.get("border-left-width");
	}

	public String jsGet_borderRight() {
		return (String) view.styleProperties.get("border-right");
	}

	public String jsGet_borderRightColor() {
		return (String) view.styleProperties.get("border-right-color");
	}

	public String jsGet_borderRightStyle() {
		return (String) view.styleProperties.get("border-right-style");
	}

	public String jsGet_borderRightWidth() {
		return (String) view.styleProperties.get("border-right-width");
	}

	public String jsGet_borderStyle() {
		return (String) view.styleProperties.get("border-style");
	}

	public String jsGet_borderTop() {
		return (String) view.styleProperties.get("border-top");
	}

	public String jsGet_borderTopColor() {
		return (String) view.styleProperties.get("border-top-color");
	}

	public String jsGet_borderTopStyle() {
		return (String) view.styleProperties.get("border-top-style");
	}

	public String jsGet_borderTopWidth() {
		return (String) view.styleProperties.get("border-top-width");
	}

	public String jsGet_borderWidth() {
		return (String) view.styleProperties.get("border-width");
	}

	public String jsGet_bottom() {
		return (String) view.styleProperties.get("bottom");
	}

	public String jsGet_color() {
		return (String) view.styleProperties.get("color");
	}

	public String jsGet_display() {
		return (String) view.styleProperties.get("display");
	}

	public String jsGet_fontSize() {
		return (String) view.styleProperties.get("font-size");
	}

	public String jsGet_fontStyle() {
		return (String) view.styleProperties.get("font-style");
	}

	public String jsGet_fontWeight() {
		return (String) view.styleProperties.get("font-weight");
	}

	public String jsGet_height() {
		return (String) view.styleProperties.get("height");
	}

	public String jsGet_left() {
		return (String) view.styleProperties.get("left");
	}

	public String jsGet_lineHeight() {
		return (String) view.styleProperties.get("line-height");
	}

	public String jsGet_margin() {
		return (String) view.styleProperties.get("margin");
	}

	public String jsGet_marginBottom() {
		return (String) view.styleProperties.get("margin-bottom");
	}

	public String jsGet_marginLeft() {
		return (String) view.styleProperties.get("margin-left");
	}

	public String jsGet_marginRight() {
		return (String) view.styleProperties.get("margin-right");
	}

	public String jsGet_marginTop() {
		return (String) view.styleProperties.get("margin-top");
	}

	public String jsGet_maxBackgroundColor() {
		return (String) view.styleProperties.get("max-background-color");
	}

	public String jsGet_minBackgroundColor() {
		return (String) view.styleProperties.get("min-background-color");
	}
	
	public String jsGet_padding() {
		return (String) view.styleProperties.get("padding");
	}

	public String jsGet_paddingBottom() {
		return (String) view.styleProperties.get("padding-bottom");
	}

	public String jsGet_paddingLeft() {
		return (String) view.styleProperties.get("padding-left");
	}

	public String jsGet_paddingRight() {
		return (String) view.styleProperties.get("padding-right");
	}

	public String jsGet_paddingTop() {
		return (String) view.styleProperties.get("padding-top");
	}

	/**
	 * The preview keys have no hyphen after "preview", as in "previewbackground-color", and a key
	 * must match that spelling exactly to be found.
	 */
	public String jsGet_previewbackgroundColor() {
		return (String) view.styleProperties.get("previewbackground-color");
	}

	public String jsGet_previewbackgroundImage() {
		return (String) view.styleProperties.get("previewbackground-image");
	}

	public String jsGet_previewcolor() {
		return (String) view.styleProperties.get("previewcolor");
	}

	public String jsGet_previewfontSize() {
		return (String) view.styleProperties.get("previewfont-size");
	}

	public String jsGet_right() {
		return (String) view.styleProperties.get("right");
	}

	public String jsGet_textAlign() {
		return (String) view.styleProperties.get("text-align");
	}

	public String jsGet_textDecoration() {
		return (String) view.styleProperties.get("text-decoration");
	}
	public String jsGet_top() {
		return (String) view.styleProperties.get("top");
	}

	public String jsGet_verticalAlign() {
		return (String) view.styleProperties.get("vertical-align");
	}

	public String jsGet_visibility() {
		return (String) view.styleProperties.get("visibility");
	}

	public String jsGet_width() {
		return (String) view.styleProperties.get("width");
	}

	/**
	 * The value is stored in styleProperties first, and then the whole map, not just this key, is
	 * handed to applyStyleMap.
	 */
	public void jsSet_align(String align_) {

		view.styleProperties.put("align", align_);
		view.viewStyle.applyStyleMap(view.styleProperties);

		// In every setter that calls both, markDirty(false) comes before relayout(null, true,
		// true).
		view.markDirty(false);
		view.relayout(null, true, true);
	}

	/**
	 * The value bypasses applyStyleMap and goes straight into viewStyle.properties, and only
	 * markDirty follows, with no relayout; the min and max background color setters take the same
	 * path.
	 */
	public void jsSet_backgroundClickColor(String css) {
		view.styleProperties.put("background-click-color", css);
		view.viewStyle.properties.put("background-click-color", css);
		view.markDirty(false);
	}

	public void jsSet_backgroundColor(String color) {

		// Background-color is written directly into viewStyle.properties instead of reapplying the
		// whole map, and both markDirty and relayout then run.
		view.styleProperties.put("background-color", color);
		view.viewStyle.properties.put("background-color", color);

		view.markDirty(false);
		view.relayout(null, true, true);
	}
	
	/**
	 * Uses the same direct-write path as backgroundColor, for the background-current-color key.
	 */
	public void jsSet_backgroundCurrentColor(String currentcolor) {

		view.styleProperties.put("background-current-color", currentcolor);
		view.viewStyle.properties.put("background-current-color", currentcolor);

		view.markDirty(false);
		view.relayout(null, true, true);
	}

	public void jsSet_backgroundImage(String image) {

		// Unlike background-color, background-image goes through applyStyleMap over the whole map.
		view.styleProperties.put("background-image", image);
		view.viewStyle.applyStyleMap(view.styleProperties);

		view.markDirty(false);
		view.relayout(null, true, true);
	}

	/**
	 * There is no markDirty here; only relayout follows applyStyleMap, as in the border, margin,
	 * padding and position setters.
	 */
	public void jsSet_backgroundRepeat(String repeat) {

		view.styleProperties.put("background-repeat", repeat);
		view.viewStyle.applyStyleMap(view.styleProperties);

		view.relayout(null, true, true);
	}

	public void jsSet_border(String border) {

		view.styleProperties.put("border", border);
		view.viewStyle.applyStyleMap(view.styleProperties);

		view.relayout(null, true, true);
	}

	/**
	 * The passed string is stored unparsed under the border-bottom shorthand key; border-left,
	 * border-right and border-top work the same way.
	 */
	public void jsSet_borderBottom(String color) {

		view.styleProperties.put("border-bottom", color);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);

		}

	public void jsSet_borderBottomColor(String color) {

		view.styleProperties.put("border-bottom-color", color);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderBottomStyle(String style) {

		view.styleProperties.put("border-bottom-style", style);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderBottomWidth(String width) {

		view.styleProperties.put("border-bottom-width", width);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderColor(String color) {

		view.styleProperties.put("border-color", color);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderLeft(String color) {

		view.styleProperties.put("border-left", color);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderLeftColor(String color) {

		view.styleProperties.put("border-left-color", color);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderLeftStyle(String style) {

		view.styleProperties.put("border-left-style", style);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderLeftWidth(String width) {

		view.styleProperties.put("border-left-width", width);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderRight(String color) {

		view.styleProperties.put("border-right", color);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
		}

	public void jsSet_borderRightColor(String color) {

		view.styleProperties.put("border-right-color", color);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderRightStyle(String style) {

		view.styleProperties.put("border-right-style", style);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderRightWidth(String width) {

		view.styleProperties.put("border-right-width", width);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderStyle(String style) {

		view.styleProperties.put("border-style", style);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderTop(String color) {

		view.styleProperties.put("border-top", color);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderTopColor(String color) {

		view.styleProperties.put("border-top-color", color);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderTopStyle(String style) {

		view.styleProperties.put("border-top-style", style);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderTopWidth(String width) {

		view.styleProperties.put("border-top-width", width);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_borderWidth(String width) {

		view.styleProperties.put("border-width", width);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_bottom(String bottom) {

		view.styleProperties.put("bottom", bottom);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_color(String color) {

		view.styleProperties.put("color", color);
		view.viewStyle.applyStyleMap(view.styleProperties);

		view.markDirty(false);
		view.relayout(null, true, true);
	}

	public void jsSet_display(String display) {

		// newFlag is 1 only for "none" in any letter case and 0 for null or any other value:
		// "NONE" gives 1 and "block" gives 0.
		int newFlag = display != null
				&& display.equalsIgnoreCase("none") ? 1 : 0;
		// The current flag is read before anything is written, so the comparison is against the
		// state the view held before this call.
		int flag = view.viewStyle
				.getDisplayFlag(-1);
		// Because newFlag is only 0 or 1, the update runs whenever the current flag differs,
		// including a current flag of -1. When the flags match, for example "inline" while the
		// flag is already 0, nothing is stored, so jsGet_display keeps returning the old string.
		if (flag == -1 || flag != newFlag) {
			view.markDirty(false);
			view.styleProperties.put("display", display);
			view.viewStyle.applyStyleMap(view.styleProperties);
			view.relayout(null, true, true);

		}
	}

	/**
	 * Stores the value under font-size and, like color and width, both marks dirty and relayouts;
	 * fontStyle and fontWeight only relayout.
	 */
	public void jsSet_fontSize(String color) {

		view.styleProperties.put("font-size", color);
		view.viewStyle.applyStyleMap(view.styleProperties);

		view.markDirty(false);
		view.relayout(null, true, true);
	}

	public void jsSet_fontStyle(String color) {

		view.styleProperties.put("font-style", color);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);

	}

	public void jsSet_fontWeight(String color) {

		view.styleProperties.put("font-weight", color);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_height(String height) {
		try {
			// Null or empty heights return silently without changing anything.
			if (height != null && height.length() > 0) {
				String strVal = height;
				// The string is only checked here: "px" is stripped when it appears after at least
				// one character and a trailing "%" is stripped, then parseInt must succeed. For
				// example "120px" checks "120" and "50%" checks "50", while "auto", "1.5px" or a
				// bare "px" fail.
				if(strVal.indexOf("px")>0){
					strVal = strVal.replace("px", "");
                	
				}else if(strVal.endsWith("%")){
					strVal = strVal.replace("%", "");
				}
				// The parsed number is discarded; the original string, unit included, is what gets
				// stored below.
				Integer.parseInt(strVal);
			} else {
				return;
			}

		} catch (NumberFormatException e) {
			
			// A failed parse is logged and the style is left unchanged, so the script sees no
			// error.
			Log.e(tag, "jsSet_height():String can not be parsed to Integer!");
			return;
		}
		// these two view types ignore height changes
		if( 71==view.getViewType() ||
				73==view.getViewType()){
			return;
		}

		view.styleProperties.put("height", height);
		view.viewStyle.applyStyleMap(view.styleProperties);

		view.markDirty(false);
		view.relayout(null, true, true);
	}

	public void jsSet_left(String left) {

		view.styleProperties.put("left", left);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_lineHeight(String color) {

		view.styleProperties.put("line-height", color);
		view.viewStyle.applyStyleMap(view.styleProperties);

		view.markDirty(false);
		view.relayout(null, true, true);
	}

	public void jsSet_margin(String value) {

		view.styleProperties.put("margin", value);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_marginBottom(String value) {

		view.styleProperties.put("margin-bottom", value);
		view.viewStyle.applyStyleMap(view.styleProperties);
		
		// This is the only margin setter that also calls updateMargins, and it does so after
		// relayout has run.
		view.relayout(null, true, true);
		view.updateMargins();
	}

	public void jsSet_marginLeft(String value) {

		view.styleProperties.put("margin-left", value);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_marginRight(String value) {

		view.styleProperties.put("margin-right", value);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_marginTop(String value) {
		view.styleProperties.put("margin-top", value);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}
	
	public void jsSet_maxBackgroundColor(String css) {
		
		view.styleProperties.put("max-background-color", css);
		view.viewStyle.properties.put("max-background-color", css);
		view.markDirty(false);
	}

	public void jsSet_minBackgroundColor(String css) {

		view.styleProperties.put("min-background-color", css);
		view.viewStyle.properties.put("min-background-color", css);	
		view.markDirty(false);
	}
	
	public void jsSet_padding(String value) {

		view.styleProperties.put("padding", value);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_paddingBottom(String value) {

		view.styleProperties.put("padding-bottom", value);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_paddingLeft(String value) {

		view.styleProperties.put("padding-left", value);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_paddingRight(String value) {

		view.styleProperties.put("padding-right", value);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	public void jsSet_paddingTop(String value) {

		view.styleProperties.put("padding-top", value);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	/**
	 * The preview setters reapply the map and mark the view dirty but never call relayout.
	 */
	public void jsSet_previewbackgroundColor(String color) {

		view.styleProperties.put("previewbackground-color", color);
		view.viewStyle.applyStyleMap(view.styleProperties);

		view.markDirty(false);
	}

	public void jsSet_previewbackgroundImage(String image) {

		view.styleProperties.put("previewbackground-image", image);
		view.viewStyle.applyStyleMap(view.styleProperties);

		view.markDirty(false);
	}

	public void jsSet_previewcolor(String color) {

		view.styleProperties.put("previewcolor", color);
		view.viewStyle.applyStyleMap(view.styleProperties);

		view.markDirty(false);
	}

	public void jsSet_previewfontSize(String color) {

		view.styleProperties.put("previewfont-size", color);
		view.viewStyle.applyStyleMap(view.styleProperties);

		view.markDirty(false);
	}
	
	/**
	 * The r-prefixed setters write directly into viewStyle.properties, as backgroundColor does,
	 * then mark dirty and relayout.
	 */
	public void jsSet_rcolor(String color) {

		view.styleProperties.put("rcolor", color);
		view.viewStyle.properties.put("rcolor", color);

		view.markDirty(false);
		view.relayout(null, true, true);
	}

	/**
	 * Writes the same "riconfont-size" key as jsSet_riconfontSize, so the two setters have the
	 * same effect and the last call wins.
	 */
	public void jsSet_rfontSize(String color) {
		view.styleProperties.put("riconfont-size", color);
		view.viewStyle.properties.put("riconfont-size", color);
		view.markDirty(false);
		view.relayout(null, true, true);
	}
	
	public void jsSet_riconfontSize(String color) {

		view.styleProperties.put("riconfont-size", color);
		view.viewStyle.properties.put("riconfont-size", color);
		view.markDirty(false);
		view.relayout(null, true, true);
	}
	
	public void jsSet_ricontextcolor(String color) {

		view.styleProperties.put("ricontextcolor", color);
		view.viewStyle.properties.put("ricontextcolor", color);
		view.markDirty(false);
		view.relayout(null, true, true);
	}

	public void jsSet_right(String right) {

		view.styleProperties.put("right", right);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);

	}

	public void jsSet_textAlign(String align) {
		view.styleProperties.put("text-align", align);
		view.viewStyle.applyStyleMap(view.styleProperties);

		view.markDirty(false);
		view.relayout(null, true, true);
	}

	public void jsSet_textDecoration(String decor) {

		view.styleProperties.put("text-decoration", decor);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
		
	}
	public void jsSet_top(String top) {

		view.styleProperties.put("top", top);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);

	}

	public void jsSet_verticalAlign(String value) {

		view.styleProperties.put("vertical-align", value);
		view.viewStyle.applyStyleMap(view.styleProperties);

		view.markDirty(false);
		view.relayout(null, true, true);
	}

	/**
	 * Unlike jsSet_display, there is no comparison with the current state; the value is always
	 * stored and relayout runs.
	 */
	public void jsSet_visibility(String visibility) {

		view.styleProperties.put("visibility", visibility);
		view.viewStyle.applyStyleMap(view.styleProperties);
		view.relayout(null, true, true);
	}

	/**
	 * Width gets none of the numeric check that jsSet_height applies, so any string, including
	 * "auto" or an empty one, reaches applyStyleMap.
	 */
	public void jsSet_width(String width) {

		view.styleProperties.put("width", width);
		view.viewStyle.applyStyleMap(view.styleProperties);

		view.markDirty(false);
		view.relayout(null, true, true);
	}

	/**
	 * Parses a CSS declaration string into a fresh map and merges each pair into both viewStyle,
	 * through putProperty, and styleProperties; null or whitespace-only text returns before
	 * anything, relayout included. relayout_ is passed only to CssParser.parseStyle, while update
	 * alone decides whether relayout runs.
	 */
	public void setStyle(String newStyleText, boolean relayout_, boolean update) {
		if(newStyleText==null|| newStyleText.trim().length()==0){
			return ;
		}
		HashMap styleMap = new HashMap();
		CssParser.parseStyle(newStyleText, styleMap, relayout_);
		// When parsing yields no pairs, nothing is stored or marked dirty, but relayout still runs
		// if update is true.
		if (styleMap.size() > 0) {
			for (Object entry : styleMap.entrySet()) {
				Map.Entry pair = (Map.Entry) entry;
				final String key = (String) pair.getKey();
				final String value = (String) pair.getValue();
				view.viewStyle.putProperty(key, value);
				// A parsed key overwrites any value set earlier for it through a single-property
				// setter.
				view.styleProperties.put(key, value);
			}
			// Parsed pairs are also copied into styleProperties, so the getters report them.
			view.viewStyle.applyStyleMap(view.styleProperties);

			view.markDirty(false);
			styleMap.clear();
		}
		if (update) {
			view.relayout(null, true, true);
		}
	}
	/**
	 * Assigning again rebinds this object, and later getters and setters act on the new view.
	 */
	public void setView(PageView view) {
		this.view = view;
	}

	@Override
	public String toString() {
		return "[object:style property of dom element]";
	}
}
