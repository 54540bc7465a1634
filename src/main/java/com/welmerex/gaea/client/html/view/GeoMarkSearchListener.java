package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKSearchListener;
import com.welmerex.gaea.client.html.activity.MapMarkerInfo;

/**
 * Geocodes a name in a city and adds the place found as a marker with that name; nothing is added
 * when it is not found. Then the next queued search starts.
 */
final class GeoMarkSearchListener extends MKSearchListener {
	final BaiduMapView owner;
	final String name;
	final String city;

	GeoMarkSearchListener(BaiduMapView baiduMapView, String name, String city) {
		this.owner = baiduMapView;
		this.name = name;
		this.city = city;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int error) {
		if ((error == 0) && (result != null) && (result.geoPt != null) && (this.owner.markers != null)) {
			MapMarkerInfo marker = new MapMarkerInfo();
			marker.name = this.name;
			marker.city = this.city;
			marker.description = result.strAddr;
			marker.latitude = result.geoPt.getLatitudeE6() / 1e6;
			marker.longitude = result.geoPt.getLongitudeE6() / 1e6;
			this.owner.addMarker(marker);
		}
		this.owner.searchStarted = false;
		this.owner.processPendingSearch();
	}
}
