package com.welmerex.gaea.client.html.activity;

/**
 * Redraws the preview's pages after pictures were loaded or released.
 */
final class RefreshUiTask implements Runnable {
	final CameraPreviewActivity owner;

	RefreshUiTask(CameraPreviewActivity owner) {
		this.owner = owner;
	}

	public void run() {
		if (owner.previewAdapter != null) {
			owner.previewAdapter.notifyDataSetChanged();
		}
	}
}
