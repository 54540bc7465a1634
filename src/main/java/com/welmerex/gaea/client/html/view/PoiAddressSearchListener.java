package com.welmerex.gaea.client.html.view;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.welmerex.gaea.client.html.js.JSAddrInfo;

import java.util.ArrayList;

/**
 * Searches places by name in a city for the script: the poi callback gets the places as address
 * entries and 0, or null and -1 when none is found. Then the next queued search starts.
 */
final class PoiAddressSearchListener extends MKSearchListener {
	final BaiduMapView owner;
	final String city;

	PoiAddressSearchListener(BaiduMapView baiduMapView, String city) {
		this.owner = baiduMapView;
		this.city = city;
	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int error) {
		if ((this.owner.getPoiCallback() != null) && (this.owner.htmlView != null)) {
			if ((error == 0) && (result != null) && (result.getNumPois() > 0)) {
				ArrayList addrList = new ArrayList();
				for (MKPoiInfo poi : result.getAllPoi()) {
					JSAddrInfo addrInfo = new JSAddrInfo();
					addrInfo.latitude = poi.pt.getLatitudeE6() / 1e6 + "";
					addrInfo.longitude = poi.pt.getLongitudeE6() / 1e6 + "";
					addrInfo.name = poi.name;
					addrInfo.address = poi.address;
					addrInfo.city = this.city;
					addrList.add(addrInfo);
				}
				this.owner.htmlView.jsEngine.callJSFunction(this.owner.getPoiCallback(), new Object[] { addrList.toArray(), Integer.valueOf(0) });
			} else {
				this.owner.htmlView.jsEngine.callJSFunction(this.owner.getPoiCallback(), new Object[] { null, Integer.valueOf(-1) });
			}
		}
		this.owner.searchStarted = false;
		this.owner.processPendingSearch();
	}
}
