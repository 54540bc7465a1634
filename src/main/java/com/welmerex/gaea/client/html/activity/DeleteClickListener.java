package com.welmerex.gaea.client.html.activity;

import android.view.View;

import java.io.File;

/**
 * Deletes the shown picture's file. The caller learns of it through the refreshed result; when no
 * picture is left the preview ends.
 */
final class DeleteClickListener implements View.OnClickListener {
	final CameraPreviewActivity owner;

	DeleteClickListener(CameraPreviewActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		if (owner.loadedItems.size() == 0) {
			return;
		}
		PhotoInfo info = (PhotoInfo) owner.loadedItems.remove(owner.currentPosition);
		new File(info.getPath()).delete();
		ImageCacheUtil.removeFromCache(info.getPath());
		owner.refreshed = true;
		owner.selectNums--;
		if (owner.loadedItems.size() == 0) {
			owner.finishWithResult();
			return;
		}
		if (owner.currentPosition >= owner.loadedItems.size()) {
			owner.currentPosition = owner.loadedItems.size() - 1;
		}
		owner.previewAdapter.notifyDataSetChanged();
		owner.gallery.setSelection(owner.currentPosition);
		owner.totalView.setText((owner.currentPosition + 1) + "/" + owner.loadedItems.size());
	}
}
