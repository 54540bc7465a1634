package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.Rect2;

import java.util.ArrayList;

/**
 * One item of a tree view: its text, value and link, whether it is checked, whether its children
 * show (expandState 1) or not (2), and its children.
 */
public class TreeItem {

	public String id = "";
	public String text = "";
	public String value = "";
	public String href = "";
	public boolean checked;
	/** 1 when the children show, 2 when they are hidden. */
	public int expandState = 2;
	/** Whether the item set its own expand state, so the tree default does not apply. */
	public boolean expandStateSet;
	public int level;
	public TreeItem parent;
	public ArrayList children = new ArrayList();
	/** Where the item's row was last drawn. */
	public Rect2 rowRect = new Rect2();

	/** Adds item after the child after, or at the end when after is null or not a child. */
	public void addItem(TreeItem after, TreeItem item) {
		item.parent = this;
		item.setLevel(level + 1);
		int index = after != null ? children.indexOf(after) : -1;
		if (index >= 0) {
			children.add(index + 1, item);
		} else {
			children.add(item);
		}
	}

	private void setLevel(int newLevel) {
		level = newLevel;
		for (int i = 0; i < children.size(); i++) {
			((TreeItem) children.get(i)).setLevel(newLevel + 1);
		}
	}

	/** Removes the child at index; owner is the tree that shows it and may be null. */
	public void removeItemAt(TreeView owner, int index) {
		if (index >= 0 && index < children.size()) {
			TreeItem removed = (TreeItem) children.remove(index);
			removed.parent = null;
		}
	}

	public boolean removeItem(TreeItem item) {
		int index = children.indexOf(item);
		if (index >= 0) {
			removeItemAt(null, index);
			return true;
		}
		return false;
	}

	/** The item with the id among this one and everything under it, or null. */
	public TreeItem findItemById(String itemId) {
		if (itemId.equals(id)) {
			return this;
		}
		for (int i = 0; i < children.size(); i++) {
			TreeItem found = ((TreeItem) children.get(i)).findItemById(itemId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public int getChildCount() {
		return children.size();
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isExpanded() {
		return expandState == 1;
	}

	public void setExpanded(boolean expanded) {
		expandState = expanded ? 1 : 2;
		expandStateSet = true;
	}

	/** Expands or collapses this item and every item under it. */
	public void setExpandedAll(boolean expanded) {
		setExpanded(expanded);
		for (int i = 0; i < children.size(); i++) {
			((TreeItem) children.get(i)).setExpandedAll(expanded);
		}
	}
}
