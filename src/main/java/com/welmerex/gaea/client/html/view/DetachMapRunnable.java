package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;

/**
 * Hides the native map of a view destroyed inside an active block; the map stays on the screen view
 * for the block's other pages.
 */
final class DetachMapRunnable implements Runnable {
	final BaiduMapView owner;

	DetachMapRunnable(BaiduMapView baiduMapView) {
		this.owner = baiduMapView;
	}

	@Override
	public void run() {
		GaeaManager.getInstance().setScreenVisible(false);
	}
}
