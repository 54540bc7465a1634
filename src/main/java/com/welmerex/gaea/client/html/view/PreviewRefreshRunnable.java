package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;

/**
 * Redraws the image preview screen after its picture moved.
 */
final class PreviewRefreshRunnable implements Runnable {

	final ImagePreview owner;

	PreviewRefreshRunnable(ImagePreview owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		GaeaManager.getInstance().renderPage(null, false);
	}
}
