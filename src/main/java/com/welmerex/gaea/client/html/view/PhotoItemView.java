package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * One picture of a photo container (the photoitem tag): the picture at src, scaled into the
 * cell, with its description written under it. A tap shows it in the preview.
 */
public class PhotoItemView extends PageView {

	private String desc = "";

	public PhotoItemView(DomNode node) {
		super(node);
		flags |= 1;
	}

	public String getPath() {
		return attributes != null ? attributes.getString(253, "") : "";
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc != null ? desc : "";
		repaint();
	}

	@Override
	public int getDimension(int axis, int defaultValue) {
		if (axis == 1) {
			// the height its cell (ScreenLayoutView) gives it, else its style's
			int h = StringUtil.parseInt(heightAttr.getValue(), -1);
			if (h <= 0) {
				h = style != null ? style.getHeight(0, -1) : -1;
			}
			return h > 0 ? h : getBaseSize() / 3;
		}
		return super.getDimension(axis, defaultValue);
	}

	/** A tap shows the photos of its container in the preview, from this one. */
	@Override
	public boolean handleClickEvent() {
		PageView container = parent != null ? parent.parent : null;
		if (disabled || !(container instanceof PhotoContainerView)) {
			return false;
		}
		((PhotoContainerView) container).showPreview(getPath());
		return true;
	}

	@Override
	public void paint(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		Rect2 picture = new Rect2(rect);
		if (font == null) {
			font = new CellMetrics(8, getFontSize());
		}
		if (desc.length() > 0) {
			picture.height = Math.max(rect.height - font.lineHeight, 0);
		}
		Drawable d = DrawableLoader.getInstance().load(getPath(), HtmlPage.getCounter());
		if (d != null) {
			canvas.drawDrawable(d, canvas.getPaint(), picture, this);
		} else {
			canvas.drawLoadingFrame(picture);
		}
		if (desc.length() > 0) {
			Rect2 text = new Rect2(rect.x, picture.y + picture.height, rect.width, font.lineHeight);
			canvas.drawText(desc, textColor != 0 ? textColor : 0xFF333333, text, 50, 50, font, 1);
		}
	}
}
