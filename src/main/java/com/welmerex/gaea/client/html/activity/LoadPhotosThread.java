package com.welmerex.gaea.client.html.activity;

/**
 * Builds the preview's items off the main thread and hands them to its handler.
 */
final class LoadPhotosThread extends Thread {
	final CameraPreviewActivity owner;

	LoadPhotosThread(CameraPreviewActivity owner) {
		this.owner = owner;
	}

	public void run() {
		owner.handler.sendMessage(owner.handler.obtainMessage(PreviewHandler.PHOTOS_LOADED, owner.buildPhotoItems()));
	}
}
