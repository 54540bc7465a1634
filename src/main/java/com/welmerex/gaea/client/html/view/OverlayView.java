package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * A layer over the whole page, as the option panel of a select view: the page is dimmed under
 * it and every touch goes to its owner view. Closing it gives the page back its touches.
 */
public class OverlayView extends PageView {

	/** Whether clicks reach the views; a popup menu link holds them back until the next touch. */
	public static boolean allowClick = true;

	/** The view the layer belongs to. */
	public PageView owner;

	public OverlayView(DomNode node) {
		super(node);
	}

	public OverlayView(PageView owner) {
		super(owner != null ? owner.node : null);
		this.owner = owner;
		this.page = owner != null ? owner.getPage() : null;
	}

	@Override
	public boolean handleEvent(AppPaths event) {
		if (owner != null) {
			owner.dispatchEvent(event);
		}
		return true;
	}

	/** A touch down, which the page hands on under this name, goes to the owner as well. */
	@Override
	public boolean handleEvent(TouchDownEvent event) {
		return handleEvent((AppPaths) event);
	}

	@Override
	public void draw(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		bounds.set(rect);
		canvas.drawRect(rect, 0x66000000, 0, -1.0, Paint.Style.FILL);
		if (owner != null) {
			owner.drawContent(canvas, owner.bounds, context, dc);
		}
	}

	/** Takes the layer off its page. */
	public void close() {
		HtmlPage p = getPage();
		if (p != null && p.overlayView == this) {
			p.overlayView = null;
		}
		allowClick = true;
		if (owner != null) {
			owner.repaint();
		}
	}
}
