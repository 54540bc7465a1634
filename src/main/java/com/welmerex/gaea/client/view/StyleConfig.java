package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.style.CssStyle;

/**
 * The style an app gives one kind of view (and style class): the properties of its rule in the
 * app's style sheet. The views read the one CssStyle under the names style, attributes, cssStyle,
 * values and styleSheet.
 */
public class StyleConfig {

	public CssStyle style;
	public CssStyle attributes;
	public CssStyle cssStyle;
	public CssStyle values;
	public CssStyle styleSheet;

	public StyleConfig(CssStyle style) {
		this.style = style;
		this.attributes = style;
		this.cssStyle = style;
		this.values = style;
		this.styleSheet = style;
	}
}
