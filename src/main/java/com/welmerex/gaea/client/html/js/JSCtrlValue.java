package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.PageView;

/**
 * Script object of a page control. The control wrappers (switch, tree, tab, sliding item) extend
 * it; a control without a wrapper of its own is given to script as this class. setView binds the
 * view and its style object, and must run before script touches the control.
 */
public class JSCtrlValue extends JSBaseObject {

	private static final long serialVersionUID = -6470203744718250392L;

	public PageView view_;

	/** The control's style object (element.style). */
	public JSStyleValue style;

	public JSCtrlValue() {
	}

	@Override
	public String getClassName() {
		return "Control";
	}

	public void setView(PageView view) {
		view_ = view;
		style = new JSStyleValue();
		style.setView(view);
	}

	public String jsGet_name() {
		return view_.getName();
	}

	public String jsGet_objName() {
		return "control";
	}

	public Object jsGet_style() {
		return style;
	}

	public String jsGet_value() {
		return view_.getValue();
	}

	public void jsSet_value(String value) {
		view_.setValue(value);
	}
}
