package com.welmerex.gaea.client.html.activity;

/**
 * Loads the pictures around a page the preview turned to, once the gallery has rested on it for a
 * moment; pages only flicked past load nothing.
 */
final class PageLoadThread extends Thread {
	final CameraPreviewActivity owner;
	final PageChangeState state;

	PageLoadThread(CameraPreviewActivity owner, PageChangeState state) {
		this.owner = owner;
		this.state = state;
	}

	public void run() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			return;
		}
		if (!state.isCurrent() || owner.loadedItems == null) {
			return;
		}
		owner.currentIndex = state.position;
		owner.preloadImages(state.position);
	}
}
