package com.welmerex.gaea.client.html.view;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Moves the owner's map to the point. Posted with a delay, so the map may have been released by
 * then; nothing happens without a controller.
 */
final class CenterMapRunnable implements Runnable {
	final BaiduMapView owner;
	final GeoPoint point;

	CenterMapRunnable(BaiduMapView baiduMapView, GeoPoint point) {
		this.owner = baiduMapView;
		this.point = point;
	}

	@Override
	public void run() {
		if ((this.owner.mapController != null) && (this.owner.mapView != null)) {
			this.owner.mapController.animateTo(this.point);
			this.owner.mapView.refresh();
		}
	}
}
