package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.canvas.CanvasOptions;

/**
 * Draws the current page (type 9) into the rect x, y, width, height. transition holds the
 * frame options of an animated switch; forcePage is drawn instead of the top page.
 */
public class PaintEvent extends AppPaths {
	public static final int TYPE = 9;
	public int x;
	public int y;
	public int width;
	public int height;
	public Canvas2 canvas;
	public CanvasOptions transition;
	public HtmlPage page;
	public HtmlPage forcePage;
	public boolean isClear;
	public boolean skip;
	public boolean readonlyMode;
	public boolean keepAspect;

	public PaintEvent(Rect2 rect) {
		super(TYPE);
		if (rect != null) {
			x = rect.x;
			y = rect.y;
			width = rect.width;
			height = rect.height;
		}
	}
}
