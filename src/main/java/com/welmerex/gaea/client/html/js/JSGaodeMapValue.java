package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.html.view.PageView;

import org.mozilla.javascript.Function;

/**
 * Script object of a gaodemap element: the map view's searches, geocoding and callback setters
 * under their own names. The searches answer through the callbacks set here.
 */
public class JSGaodeMapValue extends JSCtrlValue {

	private static final long serialVersionUID = -1849826378212375406L;

	private GaodeMapView map_;

	public JSGaodeMapValue() {
	}

	@Override
	public String getClassName() {
		return "JSGaodeMapValue";
	}

	public void jsFunction_geocodeAddress(String addr, String city) {
		map_.geocodeAddress(addr, city);
	}

	public void jsFunction_loadForecast(String keyword, String city) {
		map_.loadForecast(keyword, city);
	}

	public void jsFunction_loadTraffic(String keyword, String city) {
		map_.loadTraffic(keyword, city);
	}

	public void jsFunction_loadWeather(String keyword, String city) {
		map_.loadWeather(keyword, city);
	}

	public void jsFunction_reverseGeocode(String pos, String city) {
		map_.reverseGeocode(pos, city);
	}

	public void jsFunction_setCloseCallback(Function callback) {
		map_.setCloseCallback(callback);
	}

	public void jsFunction_setLocationCallback(Function callback) {
		map_.setLocationCallback(callback);
	}

	public void jsFunction_setMarkerCallback(Function callback) {
		map_.setMarkerCallback(callback);
	}

	public void jsFunction_setOverlayCallback(Function callback) {
		map_.setOverlayCallback(callback);
	}

	public String jsGet_objName() {
		return "gaodemap";
	}

	@Override
	public void setView(PageView view) {
		super.setView(view);
		map_ = (GaodeMapView) view;
	}
}
