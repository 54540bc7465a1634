package com.welmerex.gaea.client.html.view;

/**
 * Redraws the owner's map once its marker overlay has been rebuilt.
 */
final class OverlayRefreshRunnable implements Runnable {
	final BaiduMapView owner;

	OverlayRefreshRunnable(BaiduMapView baiduMapView) {
		this.owner = baiduMapView;
	}

	@Override
	public void run() {
		if (this.owner.mapView != null) {
			this.owner.mapView.refresh();
		}
	}
}
