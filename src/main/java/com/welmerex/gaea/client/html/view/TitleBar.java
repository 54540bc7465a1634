package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * The title bar at the top of a page: the page's title centred in a bar as high as the
 * configured title bar height. It is shown only while the page has a title.
 */
public class TitleBar extends PageView {

	public TitleBar(DomNode node) {
		super(node);
		title = "";
	}

	public void setTitle(String title) {
		this.title = title != null ? title.trim() : "";
		relayout();
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public boolean isShown() {
		return title != null && title.length() > 0 && super.isShown();
	}

	@Override
	public int getDimension(int axis, int defaultValue) {
		if (axis == 1) {
			return isShown() ? AppConfig.getInstance().titleBarHeight : 0;
		}
		return AppConfig.getInstance().getScreenWidth();
	}

	@Override
	public void paint(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		if (!isShown()) {
			return;
		}
		if (font == null) {
			font = new CellMetrics(8, getFontSize());
		}
		canvas.drawText(title, textColor != 0 ? textColor : ResUtil.textColor, rect, 50, 50, font, 1);
	}
}
