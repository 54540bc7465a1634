package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * A tab bar (the tabbar tag): its cells sit side by side in equal widths; the selected one is
 * marked, and selecting a cell shows the block page bound to it.
 */
public class TabbarView extends ContainerElement {

	public int selectedIndex = -1;

	public TabbarView(DomNode node) {
		super(node);
	}

	/** Marks cell index as selected and repaints. */
	public void selectTab(int index) {
		if (index < 0 || index >= children.size()) {
			return;
		}
		selectedIndex = index;
		for (int i = 0; i < children.size(); i++) {
			children.get(i).setSelected(i == index);
		}
		repaint();
	}

	/** Cells side by side, each an equal share of the width. */
	@Override
	public void relayout(int innerWidth, Context context) {
		offsets.clear();
		sizes.clear();
		int n = children.size();
		int cell = n > 0 ? innerWidth / n : 0;
		int height = 0;
		for (int i = 0; i < n; i++) {
			PageView child = children.get(i);
			child.layoutAt(cell, -1, cell, -1, context);
			height = Math.max(height, child.viewSize.height);
		}
		for (int i = 0; i < n; i++) {
			PageView child = children.get(i);
			offsets.add(new Point2(i * cell, 0));
			sizes.add(new Size(cell, height));
			child.left = i * cell;
			child.top = 0;
		}
		contentSize.width = innerWidth;
		contentSize.height = height;
	}
}
