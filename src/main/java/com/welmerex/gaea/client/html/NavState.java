package com.welmerex.gaea.client.html;

/**
 * Which map a map activity shows: the map view that opens it sets HtmlPage.navState first.
 */
public enum NavState {
	None,
	BaiduMap,
	GaoDeMap
}
