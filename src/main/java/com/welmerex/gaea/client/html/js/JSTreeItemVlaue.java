package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.TreeItem;
import com.welmerex.gaea.client.html.view.TreeView;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;

/**
 * Script object of one tree item (new TreeItem() in script, or an item of a tree). pItem is the
 * item itself; treeView_ is set once the item belongs to a tree.
 */
public class JSTreeItemVlaue extends JSCtrlValue {

	private static final long serialVersionUID = -1702463957011235734L;

	public TreeItem pItem;
	public TreeView treeView_;

	public JSTreeItemVlaue() {
		pItem = new TreeItem();
	}

	@Override
	public String getClassName() {
		return "TreeItem";
	}

	public void setTreeItem(TreeItem item, TreeView view) {
		pItem = item;
		setView(view);
		treeView_ = view;
	}

	/**
	 * Adds child under this item; the tree is laid out again when the item is in one.
	 */
	public void jsFunction_addTreeItem(Object[] pobj) {
		if (pobj.length > 0 && pobj[0] instanceof JSTreeItemVlaue) {
			JSTreeItemVlaue child = (JSTreeItemVlaue) pobj[0];
			pItem.addItem(null, child.pItem);
			if (treeView_ != null) {
				child.setTreeItem(child.pItem, treeView_);
				treeView_.relayout();
			}
		}
	}

	public boolean jsGet_checked() {
		return pItem.isChecked();
	}

	public Object jsGet_childNodes() {
		ArrayList infoList = new ArrayList(0);
		for (int i = 0; i < pItem.getChildCount(); i++) {
			JSTreeItemVlaue value = new JSTreeItemVlaue();
			value.pItem = (TreeItem) pItem.children.get(i);
			value.treeView_ = treeView_;
			infoList.add(value);
		}
		return new NativeArray(infoList.toArray());
	}

	/**
	 * 1 is expanded, 2 collapsed (as the tree sets its default).
	 */
	public boolean jsGet_expanded() {
		return pItem.expandState == 1;
	}

	public String jsGet_objName() {
		return "treeitem";
	}

	public String jsGet_text() {
		return pItem.text;
	}

	public String jsGet_value() {
		return pItem.value;
	}

	public void jsSet_expanded(boolean expanded) {
		pItem.expandState = expanded ? 1 : 2;
		pItem.expandStateSet = true;
		if (treeView_ != null) {
			treeView_.relayout();
		}
	}

	public void jsSet_text(String text) {
		pItem.text = text;
	}

	public void jsSet_value(String value) {
		pItem.value = value;
	}
}
