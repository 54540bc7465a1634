package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.ColorConst;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * The text between tags (#text, type 45): its text (attribute 201) wrapped at the width it is
 * laid out in, in the colour of the nearest element around it that sets one; inside a link (a, type
 * 12) in the link colour.
 */
public class TextElement extends PageView {

	public TextElement(DomNode node) {
		super(node);
		text = value;
	}

	/** Measures the wrapped text before the view is sized: its widest line and its lines' height. */
	@Override
	public void layoutChildren(int availWidth, int availHeight, int width, int height, Context context) {
		Canvas2 g = GaeaManager.getCanvasDrawer();
		int w = availWidth > 0 ? availWidth : getBaseSize();
		if (g != null && text != null) {
			preferredSize.width = Math.min(g.measureTextWidth(getFont(), text), w);
			preferredSize.height = g.measureTextHeight(getFont(), text, w, -1, null);
		}
	}

	private CellMetrics getFont() {
		if (font == null || font.size != getFontSize()) {
			font = new CellMetrics(8, getFontSize());
		}
		return font;
	}

	@Override
	public void paint(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		int color = 0;
		for (PageView v = parent; v != null && color == 0; v = v.parent) {
			color = v.style != null ? v.style.getColor(0, false) : 0;
			if (color == 0 && v.getType() == 12) {
				color = ColorConst.DEFAULT_COLOR;
			}
		}
		canvas.drawText(text, color != 0 ? color : ResUtil.textColor, rect, 0, 0, getFont(), -1);
	}
}
