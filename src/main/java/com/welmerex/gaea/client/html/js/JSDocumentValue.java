package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.ScreenLayoutView;
import com.welmerex.gaea.client.html.view.SwitchView;
import com.welmerex.gaea.client.html.view.TabbarView;
import com.welmerex.gaea.client.html.view.TreeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.NativeArray;

/**
 * The document object of a page's scripts: finds the page's controls and gives each to script as
 * its control object, one object per control.
 */
public class JSDocumentValue extends JSBaseObject {

	private static final long serialVersionUID = -4405163527271150841L;

	public HtmlParser document_;

	/** The control object of each view handed out so far. */
	private HashMap<PageView, JSCtrlValue> controls_ = new HashMap<PageView, JSCtrlValue>();

	public JSDocumentValue() {
	}

	public JSDocumentValue(JSWindowValue window, HtmlParser document) {
		this.glob_ = window;
		this.document_ = document;
	}

	@Override
	public String getClassName() {
		return "Document";
	}

	public Object jsFunction_getElementById(Object[] args) {
		String id = JSUtil.getParamString(args, 0);
		HtmlPage page = getPage();
		if (id == null || page == null) {
			return null;
		}
		return getControl(page.findElement(id));
	}

	public Object jsFunction_getElementsByClassName(Object[] args) {
		String className = JSUtil.getParamString(args, 0);
		HtmlPage page = getPage();
		return toArray(className == null || page == null ? null : page.getElementsByClass(className));
	}

	public Object jsFunction_getElementsByName(Object[] args) {
		String name = JSUtil.getParamString(args, 0);
		HtmlPage page = getPage();
		return toArray(name == null || page == null || page.elementsByName == null ? null
				: (ArrayList) page.elementsByName.get(name));
	}

	public Object jsFunction_getElementsByTagName(Object[] args) {
		String tagName = JSUtil.getParamString(args, 0);
		HtmlPage page = getPage();
		return toArray(tagName == null || page == null ? null : page.getElementsByTag(tagName.toLowerCase()));
	}

	public String jsGet_objName() {
		return "document";
	}

	public String jsGet_title() {
		HtmlPage page = getPage();
		return page == null ? null : page.getTitle();
	}

	/**
	 * The control object of a view: the wrapper of its kind, or the plain control object.
	 */
	public JSCtrlValue getControl(PageView view) {
		if (view == null) {
			return null;
		}
		JSCtrlValue control = controls_.get(view);
		if (control == null) {
			PageView host = view;
			if (view.parent instanceof TabbarView) {
				// a tab bar's cell: the bar's object for the cell at the cell's index
				JSTabbarCellValue cell = new JSTabbarCellValue();
				host = view.parent;
				cell.index_ = ((TabbarView) host).children.indexOf(view);
				cell.cell_ = ((TabbarView) host).getCell(cell.index_);
				control = cell;
			} else if (view instanceof SwitchView) {
				control = new JSSwitchValue();
			} else if (view instanceof TreeView) {
				control = new JSTreeValue();
			} else if (view instanceof GaodeMapView) {
				control = new JSGaodeMapValue();
			} else if (view instanceof BaiduMapView) {
				control = new JSBaiduMapValue();
			} else if (view instanceof ScreenLayoutView) {
				control = new JSSlidingItemValue();
			} else {
				control = new JSCtrlValue();
			}
			control.glob_ = glob_;
			control.setView(host);
			controls_.put(view, control);
		}
		return control;
	}

	public void release() {
		controls_.clear();
		document_ = null;
	}

	private HtmlPage getPage() {
		return glob_ == null ? null : glob_.getPageWindow();
	}

	private NativeArray toArray(ArrayList views) {
		ArrayList result = new ArrayList();
		if (views != null) {
			for (int i = 0; i < views.size(); i++) {
				result.add(getControl((PageView) views.get(i)));
			}
		}
		return new NativeArray(result.toArray());
	}
}
