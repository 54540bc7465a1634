package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;

/**
 * Takes the native map of a destroyed view off the screen view; the screen view then closes the map
 * activity if it is on top.
 */
final class RemoveMapRunnable implements Runnable {
	final BaiduMapView owner;

	RemoveMapRunnable(BaiduMapView baiduMapView) {
		this.owner = baiduMapView;
	}

	@Override
	public void run() {
		GaeaManager.getInstance().setScreenVisible(true);
	}
}
