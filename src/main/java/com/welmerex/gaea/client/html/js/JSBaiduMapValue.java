package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.PageView;

import org.mozilla.javascript.Function;

/**
 * Script object of a map element: the map view's searches and callback setters under their own
 * names. The searches answer through the callbacks set here.
 */
public class JSBaiduMapValue extends JSCtrlValue {

	private static final long serialVersionUID = 6170927432581066543L;

	private BaiduMapView map_;

	public JSBaiduMapValue() {
	}

	@Override
	public String getClassName() {
		return "JSBaiduMapValue";
	}

	public void jsFunction_addGeoMarkByName(String name, String city) {
		map_.addGeoMarkByName(name, city);
	}

	public void jsFunction_searchAddress(String name, String city) {
		map_.searchAddress(name, city);
	}

	public void jsFunction_searchGeoMark(String name, String city) {
		map_.searchGeoMark(name, city);
	}

	public void jsFunction_searchMarksByName(String name, String city) {
		map_.searchMarksByName(name, city);
	}

	public void jsFunction_setClickCallback(Function callback) {
		map_.setClickCallback(callback);
	}

	public void jsFunction_setGeoCallback(Function callback) {
		map_.setGeoCallback(callback);
	}

	public void jsFunction_setPoiCallback(Function callback) {
		map_.setPoiCallback(callback);
	}

	public void jsFunction_setRouteCallback(Function callback) {
		map_.setRouteCallback(callback);
	}

	public String jsGet_objName() {
		return "map";
	}

	@Override
	public void setView(PageView view) {
		super.setView(view);
		map_ = (BaiduMapView) view;
	}
}
