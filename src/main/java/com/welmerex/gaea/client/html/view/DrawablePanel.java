/*
 * A container element whose size is read directly from its content size. When a child changes, it
 * asks an enclosing MenuContainer parent to lay out its menu again, then queues one more relayout
 * on a handler. Drawing, attaching, moving and disposal go to the superclass unchanged.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;

public class DrawablePanel extends ContainerElement {

	public Drawable icon;

	public DrawablePanel(DomNode node) {
		super(node);
		setup();
	}

	private void setup() {
	}

	@Override
	public int measure(int wOrH, Context context) {
		// wOrH 0 asks for the width; any other value gets the height.
		if (wOrH == 0) {
			return contentSize.width;
		}

		return contentSize.height;
	}

	@Override
	public void draw(Canvas2 renderer, Rect2 rect, Context context, DrawContext dc) {
		super.draw(renderer, rect, context, dc);
	}

	@Override
	public void attach(PageView parent, Context context) {
		super.attach(parent, context);
	}

	@Override
	public void onChildChanged(PageView v, boolean notify, boolean keepTitle) {
		PageView parentView = getParentView();
		// Only a MenuContainer parent reacts; with any other parent, or none, a child change does
		// nothing here.
		if (parentView != null && parentView instanceof MenuContainer) {
			MenuContainer container = (MenuContainer) parentView;
			// Lays the menu out at once with the configured gap; the three -1 arguments are passed
			// as they are.
			container.layoutMenu(
					AppConfig.getInstance().menuGap, -1, -1, -1,
					GaeaManager.appContext);
			// Posting RelayoutRunnable runs a second pass later on the handler's thread rather
			// than inside this call.
			Handler handler = StringUtil.getHandler();
			Runnable relayoutRunner = new RelayoutRunnable(this);
			handler.post(relayoutRunner);
		}
	}

	@Override
	public boolean onMove(MoveEvent move) {
		return super.onMove(move);
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
