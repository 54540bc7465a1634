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

	/** The bar the page puts at the top of its root takes the title of the page's head. */
	@Override
	public void initialize(PageView parent, Context context) {
		super.initialize(parent, context);
		DomNode root = node != null ? node.parent : null;
		for (int i = 0; root != null && i < root.getChildCount(); i++) {
			DomNode head = root.getChild(i);
			for (int j = 0; head.getTagType() == 2 && j < head.getChildCount(); j++) {
				DomNode tag = head.getChild(j);
				if (tag.getTagType() == 36 && tag.getChildCount() > 0) {
					title = tag.getChild(0).getAttributes().getString(201, "").trim();
					if (getPage() != null) {
						getPage().title = title;
					}
				}
			}
		}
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
