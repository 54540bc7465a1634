package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.PageNode;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.core.dispatch.TextEvent;
import com.welmerex.gaea.client.core.engine.PageAttrs;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * A text input (the input tag, type 100): it shows its value in a box and a click opens the
 * screen's native input over it; each change of the text comes back as a TextEvent.
 */
public class TextFieldView extends EmbeddedBrowser implements PageNode {

	public TextFieldView(DomNode node) {
		super(node);
		flags |= 1;
		viewType = 100;
	}

	/** The attributes the native input is opened with. */
	protected PageAttrs inputAttrs() {
		PageAttrs attrs = new PageAttrs();
		attrs.bounds.set(bounds);
		attrs.text = value;
		attrs.textColor = textColor != 0 ? textColor : ResUtil.textColor;
		attrs.passwordMode = "password".equalsIgnoreCase(getInputType());
		attrs.maxLength = attributes != null ? attributes.getInt(StyleAttributes.getId("maxlength"), 0) : 0;
		return attrs;
	}

	@Override
	public boolean handleClickEvent() {
		if (disabled || readOnly) {
			return false;
		}
		if ("submit".equalsIgnoreCase(getInputType())) {
			// A submit button sends the form it is in, else opens its own link.
			for (PageView v = parent; v != null; v = v.parent) {
				if (v instanceof FormField) {
					((FormField) v).submit();
					return true;
				}
			}
			return super.handleClickEvent();
		}
		if ("reset".equalsIgnoreCase(getInputType())) {
			// A reset button puts the form it is in back to its markup values, else opens its own
			// link.
			for (PageView v = parent; v != null; v = v.parent) {
				if (v instanceof FormField) {
					((FormField) v).reset();
					return true;
				}
			}
			return super.handleClickEvent();
		}
		if ("button".equalsIgnoreCase(getInputType())) {
			// a plain button opens its link (onclick) and takes no text
			return super.handleClickEvent();
		}
		GaeaManager.getInstance().showPage(this, inputAttrs(), getPage());
		return true;
	}

	/** The text of the native input changed. */
	public void onTextEvent(TextEvent event) {
		applyValue(event.text);
	}

	/** Without a style height, the field is as high as its height attribute, else one line. */
	@Override
	public int getDimension(int axis, int defaultValue) {
		return super.getDimension(axis, axis == 1 ? StringUtil.parseLength(heightAttr.getValue(), getBaseSize(), false, getFontSize(), getDefaultHeight(false)) : defaultValue);
	}

	@Override
	public void paint(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		// a button (submit, button, reset) is a filled box with its word in the middle
		String type = getInputType();
		boolean button = type.equalsIgnoreCase("submit") || type.equalsIgnoreCase("button") || type.equalsIgnoreCase("reset");
		if (button) {
			canvas.drawRect(rect, pressed ? 0xFFB0BEC5 : 0xFFE0E0E0, 4, -1.0, Paint.Style.FILL);
		}
		canvas.drawRect(rect, focused ? 0xFF3A7BD5 : 0xFF9E9E9E, 4, 1.0, Paint.Style.STROKE);
		if (font == null) {
			font = new CellMetrics(8, getFontSize());
		}
		String shown = value != null ? value : "";
		if ("password".equalsIgnoreCase(getInputType())) {
			shown = shown.replaceAll(".", "*");
		}
		int color = disabled ? 0xFF9E9E9E : (textColor != 0 ? textColor : ResUtil.textColor);
		if (shown.length() == 0 && attributes != null) {
			shown = attributes.getString(198, "");
			color = 0xFF9E9E9E;
		}
		Rect2 inner = new Rect2(rect);
		inner.inset(-StringUtil.dipToPx(4));
		canvas.drawText(shown, color, inner, button ? 50 : 0, 50, font, 1);
	}
}
