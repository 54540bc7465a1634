package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * The container of a page's floating menus: its menus are stacked with a gap between them and
 * it is laid out again at once when one of them changes.
 */
public class MenuContainer extends ContainerElement {

	public MenuContainer(DomNode node) {
		super(node);
	}

	/**
	 * Lays the menus out one under another with gap px between them, in width (the view's own
	 * width when not above 0).
	 */
	public void layoutMenu(int gap, int width, int height, int x, Context context) {
		int w = width > 0 ? width : viewSize.width;
		offsets.clear();
		sizes.clear();
		int y = 0;
		for (int i = 0; i < children.size(); i++) {
			PageView child = children.get(i);
			child.layoutAt(w, -1, -1, -1, context);
			offsets.add(new Point2(0, y));
			sizes.add(new Size(child.viewSize.width, child.viewSize.height));
			child.top = y;
			y += child.viewSize.height + gap;
		}
		contentSize.width = w;
		contentSize.height = Math.max(y - gap, 0);
		repaint();
	}
}
