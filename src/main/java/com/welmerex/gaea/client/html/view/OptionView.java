package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.PhotoEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * The option list of a popup page a view opened (the option tag): one row per item, showing its
 * caption. A tap on a row closes the popup and hands the row's index to the view that opened it
 * (the page's parentView) as a type 16 event.
 */
public class OptionView extends PageView {

	public OptionView(DomNode node) {
		super(node);
		flags |= 1;
	}

	private int getRowHeight() {
		return StringUtil.dp(48);
	}

	@Override
	public int getDimension(int axis, int defaultValue) {
		if (axis == 1) {
			return node.getChildCount() * getRowHeight();
		}
		return super.getDimension(axis, defaultValue);
	}

	@Override
	public void paint(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		if (font == null) {
			font = new CellMetrics(8, getFontSize());
		}
		int h = getRowHeight();
		for (int i = 0; i < node.getChildCount(); i++) {
			Rect2 row = new Rect2(rect.x, rect.y + i * h, rect.width, h);
			canvas.drawRect(row, 0xFFFFFFFF, 0, -1.0, Paint.Style.FILL);
			canvas.drawRect(row, 0xFFB0B0B0, 0, 1, Paint.Style.STROKE);
			canvas.drawText(node.getChild(i).getAttributes().getString(233, ""), 0xFF333333, row, 50, 50, font, 1);
		}
	}

	@Override
	public boolean handleClickEvent() {
		int index = (downPoint.y - bounds.y) / getRowHeight();
		HtmlPage popup = getPage();
		if (disabled || index < 0 || index >= node.getChildCount() || popup == null) {
			return false;
		}
		ClosePageRequest close = new ClosePageRequest();
		close.page = popup;
		EventDispatcher.getInstance().dispatch(0, close, GaeaManager.getAppContext());
		if (popup.parentView instanceof PageView) {
			PhotoEvent chosen = new PhotoEvent();
			chosen.source = chosen.pageIndex = chosen.index = index;
			((PageView) popup.parentView).handleEvent(chosen, GaeaManager.getAppContext());
		}
		return true;
	}
}
