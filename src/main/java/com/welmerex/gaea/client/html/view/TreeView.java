package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.html.dom.TagIds;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;

/**
 * A tree of items, one row each, indented by level. Tapping the sign of an item with children
 * shows or hides them, tapping its box (in a checkbox tree) checks it, and tapping its text opens
 * its link. The items come from the item nodes under the tree (text, value, id, href, checked);
 * mode "expand" shows every level at first, type "checkbox" gives the items boxes.
 */
public class TreeView extends PageView {

	public TreeItem rootItem;
	public boolean expandedByDefault;
	public boolean checkbox;
	public String iconOpen = "";
	public String iconClose = "";
	public String iconLeaf = "";
	/** The item last tapped, or null. */
	public TreeItem selectedItem;
	private final ArrayList<TreeItem> rows = new ArrayList<TreeItem>();
	private int rowHeight;

	public TreeView(DomNode node) {
		super(node);
		flags |= 1;
		rootItem = new TreeItem();
		rootItem.level = -1;
		rootItem.expandState = 1;
		if (attributes != null) {
			expandedByDefault = attributes.getString(663, "").equalsIgnoreCase("expand");
			checkbox = attributes.getString(204, "").equalsIgnoreCase("checkbox");
			rootItem.id = attributes.getString(228, "");
			rootItem.value = attributes.getString(201, "");
		}
		if (node != null) {
			readItems(node, rootItem);
		}
	}

	private void readItems(DomNode parentNode, TreeItem parentItem) {
		for (int i = 0; i < parentNode.getChildCount(); i++) {
			DomNode child = parentNode.getChild(i);
			if (child == null || child.getTagType() == TagIds.TEXT) {
				continue;
			}
			StyleAttributes attrs = child.getAttributes();
			TreeItem item = new TreeItem();
			item.id = attrs.getString(228, "");
			item.value = attrs.getString(201, "");
			item.href = attrs.getString(216, "");
			item.checked = getBoolAttr(attrs, 221, true, false);
			item.text = attrs.getString(251, "");
			DomNode first = child.getChild(0);
			if (item.text.length() == 0 && first != null && first.getTagType() == TagIds.TEXT) {
				item.text = first.getAttributes().getString(201, "").trim();
			}
			item.expandState = expandedByDefault ? 1 : 2;
			parentItem.addItem(null, item);
			readItems(child, item);
		}
	}

	/** The items shown now: every item whose ancestors are all expanded, in tree order. */
	private void collectRows(TreeItem item, ArrayList<TreeItem> into) {
		for (int i = 0; i < item.getChildCount(); i++) {
			TreeItem child = (TreeItem) item.children.get(i);
			into.add(child);
			if (child.isExpanded()) {
				collectRows(child, into);
			}
		}
	}

	private int rowHeight() {
		if (font == null) {
			font = new CellMetrics(8, getFontSize());
		}
		rowHeight = font.lineHeight + StringUtil.dipToPx(12);
		return rowHeight;
	}

	@Override
	public int getDimension(int axis, int defaultValue) {
		if (axis == 1) {
			rows.clear();
			collectRows(rootItem, rows);
			return rows.size() * rowHeight();
		}
		return super.getDimension(axis, defaultValue);
	}

	@Override
	public void paint(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		rows.clear();
		collectRows(rootItem, rows);
		int h = rowHeight();
		int indent = StringUtil.dipToPx(20);
		int color = textColor != 0 ? textColor : ResUtil.textColor;
		for (int i = 0; i < rows.size(); i++) {
			TreeItem item = rows.get(i);
			Rect2 row = new Rect2(rect.x, rect.y + i * h, rect.width, h);
			item.rowRect.set(row);
			if (item == selectedItem) {
				canvas.drawRect(row, 0x223A7BD5, 0, -1.0, Paint.Style.FILL);
			}
			int x = row.x + item.level * indent;
			Rect2 sign = new Rect2(x, row.y, indent, h);
			String icon = item.getChildCount() > 0 ? (item.isExpanded() ? iconOpen : iconClose) : iconLeaf;
			Drawable d = icon.length() > 0 ? DrawableLoader.getInstance().load(resolvePath(icon), HtmlPage.getCounter()) : null;
			if (d != null) {
				canvas.drawDrawable(d, canvas.getPaint(), sign, this);
			} else if (item.getChildCount() > 0) {
				canvas.drawText(item.isExpanded() ? "-" : "+", color, sign, 50, 50, font, 1);
			}
			x += indent;
			if (checkbox) {
				int box = font.lineHeight;
				Rect2 boxRect = new Rect2(x, row.y + (h - box) / 2, box, box);
				canvas.drawRect(boxRect, color, 0, 1.0, Paint.Style.STROKE);
				if (item.checked) {
					Rect2 mark = new Rect2(boxRect);
					mark.inset(-box / 4);
					canvas.drawRect(mark, color, 0, -1.0, Paint.Style.FILL);
				}
				x += box + StringUtil.dipToPx(6);
			}
			canvas.drawText(item.text, color, new Rect2(x, row.y, Math.max(row.x + row.width - x, 0), h), 0, 50, font, 1);
		}
	}

	/** A tap on a row: the sign toggles the children, the box the check, the text the link. */
	@Override
	public boolean onClick(PointerEvent event) {
		if (!touchTracking) {
			return false;
		}
		touchTracking = false;
		endPress();
		int indent = StringUtil.dipToPx(20);
		for (int i = 0; i < rows.size(); i++) {
			TreeItem item = rows.get(i);
			if (!item.rowRect.contains(event.x, event.y)) {
				continue;
			}
			selectedItem = item;
			int x = item.rowRect.x + item.level * indent;
			if (event.x < x + indent && item.getChildCount() > 0) {
				item.setExpanded(!item.isExpanded());
				relayout();
			} else if (checkbox && event.x < x + indent + font.lineHeight + StringUtil.dipToPx(6)) {
				item.checked = !item.checked;
				repaint();
			} else if (item.href.length() > 0) {
				openUrl(item.href);
			} else if (item.getChildCount() > 0) {
				item.setExpanded(!item.isExpanded());
				relayout();
			} else {
				repaint();
			}
			return true;
		}
		return true;
	}

	/** Shows the children of the selected item, or of every top item when none is selected. */
	public void expand() {
		setExpanded(true);
	}

	public void collapse() {
		setExpanded(false);
	}

	private void setExpanded(boolean expanded) {
		if (selectedItem != null) {
			selectedItem.setExpanded(expanded);
		} else {
			for (int i = 0; i < rootItem.getChildCount(); i++) {
				((TreeItem) rootItem.children.get(i)).setExpanded(expanded);
			}
		}
		relayout();
	}

	public void expandAll() {
		rootItem.setExpandedAll(true);
		relayout();
	}

	public void collapseAll() {
		rootItem.setExpandedAll(false);
		rootItem.expandState = 1;
		relayout();
	}

	public TreeItem findItemById(String itemId) {
		return rootItem.findItemById(itemId);
	}

	public void removeItemById(String itemId) {
		TreeItem item = findItemById(itemId);
		if (item != null && item.parent != null) {
			item.parent.removeItem(item);
			if (selectedItem != null && containsItem(item, selectedItem)) {
				selectedItem = null;
			}
			relayout();
		}
	}

	private static boolean containsItem(TreeItem item, TreeItem target) {
		if (item == target) {
			return true;
		}
		for (int i = 0; i < item.getChildCount(); i++) {
			if (containsItem((TreeItem) item.children.get(i), target)) {
				return true;
			}
		}
		return false;
	}

	public HtmlPage getOwnerPage() {
		return getPage();
	}

	public String getId() {
		return id;
	}

	public String getCssClassName() {
		return className;
	}

	public void setCssClassName(String className) {
		setClassName(className);
		relayout();
	}

	public boolean isCheckbox() {
		return checkbox;
	}

	public void setCheckbox(boolean checkbox) {
		this.checkbox = checkbox;
		repaint();
	}

	public String getIconOpen() {
		return iconOpen;
	}

	public String getIconClose() {
		return iconClose;
	}

	public String getIconLeaf() {
		return iconLeaf;
	}

	/** Sets the icon of expanded items of tree. */
	public void setIconOpen(TreeView tree, String icon) {
		tree.iconOpen = icon;
		tree.repaint();
	}

	public void setIconClose(TreeView tree, String icon) {
		tree.iconClose = icon;
		tree.repaint();
	}

	public void setIconLeaf(TreeView tree, String icon) {
		tree.iconLeaf = icon;
		tree.repaint();
	}

	@Override
	public String getValue() {
		return rootItem.value;
	}
}
