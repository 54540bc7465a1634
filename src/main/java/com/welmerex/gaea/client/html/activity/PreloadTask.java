package com.welmerex.gaea.client.html.activity;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Loads the picture of one page of the preview, then has the pages redrawn.
 */
final class PreloadTask implements Runnable {
	final CameraPreviewActivity owner;
	final int index;

	PreloadTask(CameraPreviewActivity owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	public void run() {
		PhotoInfo info;
		try {
			info = (PhotoInfo) owner.loadedItems.get(index);
		} catch (IndexOutOfBoundsException e) {
			// The picture was deleted meanwhile.
			return;
		}
		if (info.getThumbnail() != null) {
			return;
		}
		DisplayMetrics dm = owner.getResources().getDisplayMetrics();
		Bitmap bitmap = ImageCacheUtil.load(info.getPath(), dm.widthPixels, dm.heightPixels);
		if (bitmap != null) {
			info.setThumbnail(bitmap);
			owner.refreshUi();
		}
	}
}
