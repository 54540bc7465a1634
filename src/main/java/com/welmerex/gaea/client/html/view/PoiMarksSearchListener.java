package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.welmerex.gaea.client.html.activity.MapMarkerInfo;

/**
 * Searches places by name in a city and adds each as a marker (the place's name, its address as the
 * description); nothing is added when none is found. Then the next queued search starts.
 */
final class PoiMarksSearchListener extends MKSearchListener {
	final BaiduMapView owner;
	final String city;

	PoiMarksSearchListener(BaiduMapView baiduMapView, String city) {
		this.owner = baiduMapView;
		this.city = city;
	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int error) {
		if ((error == 0) && (result != null) && (this.owner.markers != null)) {
			for (MKPoiInfo poi : result.getAllPoi()) {
				MapMarkerInfo marker = new MapMarkerInfo();
				marker.name = poi.name;
				marker.city = this.city;
				marker.description = poi.address;
				marker.latitude = poi.pt.getLatitudeE6() / 1e6;
				marker.longitude = poi.pt.getLongitudeE6() / 1e6;
				this.owner.markers.add(marker);
			}
			this.owner.refreshOverlay();
		}
		this.owner.searchStarted = false;
		this.owner.processPendingSearch();
	}
}
