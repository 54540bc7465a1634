/*
 * Exposes a switch control to scripts by forwarding checked state, disabled state, value, class
 * name, target and clicks to the SwitchView bound in setView. The members that use the view do not
 * check for null, so setView must run first.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.SwitchView;

public class JSSwitchValue extends JSCtrlValue {

	private static final long serialVersionUID = 3558511492531147003L;

	private SwitchView button_;

	public JSSwitchValue(){
		
	}
	

	@Override
	public String getClassName() {
		return "JSSwitchValue";
	}
	
	public SwitchView getView() {
		return button_;
	}
	
	public void jsFunction_click() {
		// pendingClick is cleared before toggling, so any click already queued in the event state
		// is dropped before the switch flips.
		button_.getEventState().pendingClick=null;
		button_.toggle();
	}
	public boolean jsGet_checked() {
		return button_.isChecked();
	}
	
	public String jsGet_className() {
		return button_.getClassName();
	}

	public boolean jsGet_disabled() {
		return button_.isDisabled();
	}

	/**
	 * The script id is taken from the view's default value, not from a separate id field.
	 */
	public String jsGet_id() {
		return button_.getDefaultValue();
	}

	public String jsGet_name() {
		return button_.getName();
	}

	public String jsGet_objName() {
		return "switch";
	}
	
	 public String jsGet_onclick(){
		 return button_.getStoredText();		 
	 }

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}

	/**
	 * Reads attribute 234, the target, and returns "_blank" when it is absent.
	 */
	public String jsGet_target(){
		return button_.getAttributes().attribute(
				234,"_blank");
	}

	public String jsGet_value() {
		return button_.getCurrentValue();
	}

	public void jsSet_checked(boolean checked) {
		button_.setChecked(checked);
	}

	public void jsSet_className(String className) {
		button_.setClassName(className);
	}

	public void jsSet_disabled(boolean disabled) {
		button_.setDisabled(disabled);
	}

	 public  void  jsSet_onclick(String onclick){
		 button_.setLabelValue(onclick);
	 }

	public void jsSet_target(String target){
		button_.storeText(target);
	}
	
	public void jsSet_value(String v) {
		button_.setCurrentText(v);
	}

	@Override
	public void setView(PageView view) {
		super.setView(view);
		// The cast throws ClassCastException for any view that is not a SwitchView.
		button_ = (SwitchView)view;
	}

}
