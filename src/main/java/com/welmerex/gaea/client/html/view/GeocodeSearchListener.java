package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKSearchListener;
import com.welmerex.gaea.client.html.activity.MapMarkerInfo;

/**
 * Geocodes a marker of the page that came without coordinates. When found, the marker gets the
 * place's coordinates and is shown; either way the next queued search starts.
 */
final class GeocodeSearchListener extends MKSearchListener {
	final BaiduMapView owner;
	final String name;
	final String city;
	final MapMarkerInfo marker;

	GeocodeSearchListener(BaiduMapView baiduMapView, String name, String city, MapMarkerInfo marker) {
		this.owner = baiduMapView;
		this.name = name;
		this.city = city;
		this.marker = marker;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int error) {
		if ((error == 0) && (result != null) && (result.geoPt != null) && (this.owner.markers != null)) {
			this.marker.latitude = result.geoPt.getLatitudeE6() / 1e6;
			this.marker.longitude = result.geoPt.getLongitudeE6() / 1e6;
			this.owner.addMarker(this.marker);
		}
		this.owner.searchStarted = false;
		this.owner.processPendingSearch();
	}
}
