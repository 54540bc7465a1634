/*
 * Exposes a sliding-item screen element to scripts: the getters read straight from the attached
 * ScreenLayoutView. The id and innerHTML setters write to that view when one is attached and
 * otherwise keep the value in id_ or innerHTML_. setView must run before any getter or the
 * className setter, because those use the view without a null check.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.ScreenLayoutView;

public class JSSlidingItemValue extends JSCtrlValue {

	private static final long serialVersionUID = 4428433064865604493L;


	public ScreenLayoutView slidingItemView_;
	/**
	 * Holds an id assigned while no view is attached; once a view exists, jsSet_id writes to the
	 * view instead and this field is left as it was.
	 */
	public String id_;
	public String innerHTML_;

	public JSSlidingItemValue(){
		
	}
	

	@Override
	public String getClassName() {
		return "JSSlidingItemValue";
	}
	
	public ScreenLayoutView getView() {
		return slidingItemView_;
	}
	
	public String jsGet_className() {
		return slidingItemView_.getClassName();
	}

	public String jsGet_id() {
		return slidingItemView_.id;
	}

	public int jsGet_index() {
		return slidingItemView_.getSelectedIndex();
	}

	public String jsGet_innerHTML() {
		return slidingItemView_.getInnerHTML();
	}

	public String jsGet_name() {
		return slidingItemView_.name;
	}

	public String jsGet_objName() {
		return "slidingitem";
	}

	@Override
	public Object jsGet_style() {
		return style;
	}

	public void jsSet_className(String className) {
		slidingItemView_.setClassName(className);
	}


	public void jsSet_id(String id) {
		if (slidingItemView_ != null) {
			slidingItemView_.id = id;
			slidingItemView_.getAttributes().setAttribute(
					Integer.valueOf(228), id);
		} else {
			id_ = id;
		}
	}

	public void jsSet_innerHTML(String html) {
		if (slidingItemView_ != null) {
			slidingItemView_.setInnerHTML(html, com.welmerex.gaea.client.base.GaeaManager.getAppContext());
		}else{
			innerHTML_=html;
		}
	}


	@Override
	public void setView(PageView view) {
		super.setView(view);
		slidingItemView_ = (ScreenLayoutView)view;
	}
}
