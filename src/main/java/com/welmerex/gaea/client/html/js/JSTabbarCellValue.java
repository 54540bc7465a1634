/*
 * Exposes one tab of a tab bar to scripts. Its id, tooltip text and tooltip visibility live in its
 * own ElementLayoutState cell, and index_ is returned as stored.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.ElementLayoutState;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.TabbarView;

public class JSTabbarCellValue extends JSCtrlValue {

	private static final long serialVersionUID = 6755047358893377361L;

	public TabbarView tabbarView_;
	public ElementLayoutState cell_;
	public int index_;

	public JSTabbarCellValue(){
		cell_=new ElementLayoutState();
	}

	@Override
	public String getClassName() {
		return "Tab";
	}
	
	public String jsGet_id() {
		return cell_.valueC;
	}
	
	public int jsGet_index() {
		return index_;
	}
	
	public boolean jsGet_isshowtip(){
		return cell_.visibleState;
	}
	
	public String jsGet_objName() {
		return "tab";
	}
	
	public String jsGet_tiptext(){
		return cell_.extras.text;
	}
	
	public void jsSet_isshowtip(String isshowtip){
		// Any value other than a case-insensitive "true" hides the tip, and a null argument throws
		// NullPointerException.
		if (isshowtip.equalsIgnoreCase("true")) {
			cell_.visibleState = true;
		}else {
			cell_.visibleState = false;
		}	
	}
	
	public void jsSet_tiptext(String tiptext){
		// Null or empty text is ignored, so the previous tip text stays in place.
		if (tiptext!= null && tiptext.length()>0) {
			cell_.extras.setText(tiptext);	
		}
		
	}
	
	@Override
	public void setView(PageView view) {
		super.setView(view);
		tabbarView_ = (TabbarView)view;
	}

}
