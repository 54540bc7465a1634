package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.html.dom.DomNode;

import java.util.ArrayList;

/**
 * A tab bar (the tabbar tag): its cells sit side by side in equal widths; the selected one is
 * marked, and selecting a cell shows the block page bound to it.
 */
public class TabbarView extends ContainerElement {

	public int selectedIndex = -1;

	/** The state of each cell by index: its id (valueC) and its tip, shown or not, and its text. */
	public ArrayList<ElementLayoutState> cells = new ArrayList<ElementLayoutState>();

	private MenuCell.Tip tip = new MenuCell.Tip();
	private MenuScroller scroller = new MenuScroller();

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

	/** The state of cell index, read from its element's id, istip and tiptext when first asked for. */
	public ElementLayoutState getCell(int index) {
		while (cells.size() <= index) {
			PageView child = children.get(cells.size());
			ElementLayoutState cell = new ElementLayoutState();
			cell.valueC = child.attributes.getString(228, "");
			cell.visibleState = child.attributes.getString(680, "").equalsIgnoreCase("true");
			cell.extras.setText(child.attributes.getString(681, ""));
			cells.add(cell);
		}
		return cells.get(index);
	}

	/** The tip of each cell that shows one, a badge at the cell's top right. */
	@Override
	public void onDraw(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		scroller.owner = this;
		for (int i = 0; i < children.size() && i < offsets.size(); i++) {
			ElementLayoutState cell = getCell(i);
			if (cell.visibleState && cell.extras.text.length() > 0) {
				tip.setTipText(cell.extras.text);
				Size size = tip.measure(scroller);
				tip.draw(canvas, new Rect2(rect.x + offsets.get(i).x + sizes.get(i).width - size.width,
						rect.y + offsets.get(i).y, size.width, size.height), tip, scroller);
			}
		}
	}
}
