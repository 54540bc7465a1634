package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKSearchListener;
import com.welmerex.gaea.client.html.activity.MapMarkerInfo;
import com.welmerex.gaea.client.html.js.JSMapMark;

/**
 * Geocodes a name in a city for the script: the geo callback gets the place as a mark and 0, or
 * null and -1 when it is not found. Then the next queued search starts.
 */
final class GeoResultSearchListener extends MKSearchListener {
	final BaiduMapView owner;
	final String name;
	final String city;

	GeoResultSearchListener(BaiduMapView baiduMapView, String name, String city) {
		this.owner = baiduMapView;
		this.name = name;
		this.city = city;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int error) {
		if ((this.owner.getGeoCallback() != null) && (this.owner.htmlView != null)) {
			if ((error == 0) && (result != null) && (result.geoPt != null)) {
				MapMarkerInfo marker = new MapMarkerInfo();
				marker.name = this.name;
				marker.city = this.city;
				marker.description = result.strAddr;
				marker.latitude = result.geoPt.getLatitudeE6() / 1e6;
				marker.longitude = result.geoPt.getLongitudeE6() / 1e6;
				JSMapMark mark = new JSMapMark();
				mark.setMarkInfo(marker);
				this.owner.htmlView.jsEngine.callJSFunction(this.owner.getGeoCallback(), new Object[] { mark, Integer.valueOf(0) });
			} else {
				this.owner.htmlView.jsEngine.callJSFunction(this.owner.getGeoCallback(), new Object[] { null, Integer.valueOf(-1) });
			}
		}
		this.owner.searchStarted = false;
		this.owner.processPendingSearch();
	}
}
