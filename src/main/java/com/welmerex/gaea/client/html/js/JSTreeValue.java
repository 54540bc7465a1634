/*
 * Exposes a TreeView to Rhino scripts, using the jsFunction_, jsGet_ and jsSet_ member naming for
 * methods and properties. setView binds the view and must run before the other members, since they
 * read treeView. Each call that hands tree items to scripts wraps them in a new JSTreeItemVlaue
 * bound to the same tree view. Adding or removing root children by index calls relayout
 * afterwards.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.html.view.TreeView;
import com.welmerex.gaea.client.html.view.TreeItem;
import com.welmerex.gaea.client.html.view.PageView;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeArray;

public class JSTreeValue extends JSCtrlValue {

	private TreeView treeView;
	
	/**
	 * Walks the subtree depth-first, adding each checked item before its children and counting it
	 * in count.x, so count.x equals the number of items added. Example: root unchecked, checked
	 * child A with checked child A1, then checked child B gives A, A1, B and count.x 3.
	 */
	private void getAllCheckItem(TreeItem currentItem,Point3 count,ArrayList resultList){
		if(currentItem.isChecked()){
			resultList.add(currentItem);
			count.x++;
		}
		
		int childCount = currentItem.getChildCount();
		for(int i = 0; i < childCount; i++){
			TreeItem child = (TreeItem)currentItem.children.get(i);
			getAllCheckItem(child, count, resultList);
		}
	}
	
	/**
	 * pobj[0] must be a JSTreeItemVlaue; the item is appended under the root, and nothing happens
	 * when no view is bound.
	 */
	public void jsFunction_addTreeItem(Object[] pobj) {
		JSTreeItemVlaue treeItemValue = (JSTreeItemVlaue)pobj[0];
		if(treeView != null){
			// Only items whose expand state was not set explicitly take the tree default: 1 when
			// expandedByDefault is true, otherwise 2.
			if(!treeItemValue.pItem.expandStateSet){
				if(treeView.expandedByDefault){
					treeItemValue.pItem.expandState = 1;
				} else {
					treeItemValue.pItem.expandState = 2;
				}
			} 
			treeItemValue.setView(treeView);
			treeView.rootItem.addItem(null, treeItemValue.pItem);
			treeView.relayout();
		}
		
	}

	public void jsFunction_collapse() {
		treeView.collapse();
	}

	public void jsFunction_collapseAll() {
		treeView.collapseAll();
	}

	public void jsFunction_expand() {
		treeView.expand();
	}

	public void jsFunction_expandAll() {
		treeView.expandAll();
	}

	public Object jsFunction_getSelectedItem() {
		treeView.getOwnerPage().selectedElement = null;
		
		ArrayList resultList = new ArrayList(0);
		Point3 count = new Point3(0,0);//count.x,代表所有选中项数目

		getAllCheckItem(treeView.rootItem, count, resultList);
		NativeArray infoArray = null;
		// Returns null rather than an empty array when no item is checked.
		if(count.x != 0){
			JSTreeItemVlaue treeItemValue;
			List infoList = new ArrayList(0);
			for(int i = 0; i < count.x;i++){
				TreeItem treeItem = (TreeItem) resultList.get(i);
				
				treeItemValue = new JSTreeItemVlaue();
				treeItemValue.setTreeItem(treeItem,treeView);
				infoList.add(treeItemValue);
			}
			infoArray = new NativeArray(infoList.toArray());
		}
		return infoArray;
	}

	
	/**
	 * Returns null when the id argument is absent or no item carries that id.
	 */
	public Object jsFunction_getTreeItemById(Object[] pobj) {
		JSTreeItemVlaue treeItemValue = null;
		String id = JSUtil.getParamString(pobj, 0);
		if(id != null){
			TreeItem treeItem = this.treeView.findItemById(id);
			if(treeItem != null){
				treeItemValue = new JSTreeItemVlaue();
				treeItemValue.setTreeItem(treeItem,this.treeView);
			}
		}
		return treeItemValue;
	}

	public void jsFunction_removeItemById(Object[] pobj) {
		String id = JSUtil.getParamString(pobj, 0);
		if (id != null) {
			if(treeView != null){
				if (treeView.rootItem != null) {
					treeView.removeItemById(id);
				}
			}
		}
	}

	public void jsFunction_removeTreeItemAt(Object[] pobj) {
		Integer index = JSUtil.getParamInteger(pobj, 0);
		if(index != null) {
			if(treeView != null){
				if (treeView.rootItem != null) {
					// The index counts only the root's direct children.
					treeView.rootItem.removeItemAt(null, index.intValue());
					treeView.relayout();
				}
			}
		}
	}

	public boolean jsGet_checkbox() {
		return treeView.isCheckbox();
	}

	/**
	 * Lists only the root's direct children, never deeper items, and yields an empty array when
	 * the root is null.
	 */
	public Object jsGet_childNodes() {
		TreeItem root = this.treeView.rootItem;
		List infoList = new ArrayList(0);
		if (root != null) {
			int childCount = root.getChildCount();
			for (int i = 0; i < childCount; i++) {
				TreeItem item = (TreeItem) root.children.get(i);
				JSTreeItemVlaue treeItemValue = new JSTreeItemVlaue();
				treeItemValue.setTreeItem(item,this.treeView);
				infoList.add(treeItemValue);
			}
		}
		NativeArray infoArray = new NativeArray(infoList.toArray());
		return infoArray;
	}

	public String jsGet_className() {
		return treeView.getCssClassName();
	}

	public String jsGet_iconclose() {
		return treeView.getIconClose();
	}

	public String jsGet_iconleaf() {
		return treeView.getIconLeaf();
	}

	public String jsGet_iconopen() {
		return treeView.getIconOpen();
	}

	public String jsGet_id() {
		return treeView.getId();
	}

	public String jsGet_name() {
		return this.treeView.getName();
	}

	public String jsGet_objName() {
		return "tree";
	}
	
	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}

	public String jsGet_text() {
		return treeView.rootItem.text;
	}

	public String jsGet_value() {
		String value = this.treeView.getValue();
		// A missing tree value is reported to scripts as an empty string.
		if (value == null) {
			value = "";
		}
		return value;
	}

	public void jsSet_checkbox(boolean checkbox) {
		this.treeView.setCheckbox(checkbox);
	}

	public void jsSet_className(String className) {
		this.treeView.setCssClassName(className);
	}

	public void jsSet_iconclose(String iconclose) {
		// Null or empty icon names are ignored, leaving the current icon in place; the leaf and
		// open icon setters keep the same rule.
		if (iconclose != null && iconclose.length() > 0) {
			this.treeView.setIconClose(this.treeView, iconclose);
		}
	}

	public void jsSet_iconleaf(String iconleaf) {
		if (iconleaf != null && iconleaf.length() > 0) {
			this.treeView.setIconLeaf(this.treeView, iconleaf);
		}
	}

	public void jsSet_iconopen(String iconopen) {
		if (iconopen != null && iconopen.length() > 0) {
			this.treeView.setIconOpen(this.treeView, iconopen);
		}
	}

	/**
	 * The text and value setters write the root item's fields directly, without a relayout.
	 */
	public void jsSet_text(String text) {
		this.treeView.rootItem.text = text;
	}

	public void jsSet_value(String value) {
		this.treeView.rootItem.value = value;
	}
	
	@Override
	public String getClassName() {
		return "JSTreeValue";
	}

	
	@Override
	public void setView(PageView pobjView) {
		// The view must be a TreeView, otherwise the cast throws ClassCastException after
		// super.setView has already run.
		super.setView(pobjView);
		this.treeView = (TreeView) pobjView;

	}

	private static final long serialVersionUID = 2353356116355761345L;

}
