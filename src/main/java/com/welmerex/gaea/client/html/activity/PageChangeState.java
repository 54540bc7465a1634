package com.welmerex.gaea.client.html.activity;

/**
 * The page the preview turned to; a later turn makes it stale.
 */
final class PageChangeState {
	final CameraPreviewActivity owner;
	final int position;

	PageChangeState(CameraPreviewActivity owner) {
		this.owner = owner;
		this.position = owner.currentPosition;
	}

	boolean isCurrent() {
		return position == owner.currentPosition;
	}
}
