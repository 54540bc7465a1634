package com.welmerex.gaea.client.html.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Shows the items LoadPhotosThread built: the gallery gets its adapter and opens at the picture
 * that was tapped, and the loading dialog goes.
 */
final class PreviewHandler extends Handler {
	static final int PHOTOS_LOADED = 1;
	final CameraPreviewActivity owner;

	PreviewHandler(CameraPreviewActivity owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != PHOTOS_LOADED || owner.isFinishing()) {
			return;
		}
		owner.loadedItems = (ArrayList) msg.obj;
		owner.removeDialog(0);
		if (owner.loadedItems.size() == 0) {
			owner.finishWithResult();
			return;
		}
		owner.previewAdapter = new PreviewAdapter(owner);
		owner.gallery.setAdapter(owner.previewAdapter);
		if (owner.initialPosition >= 0 && owner.initialPosition < owner.loadedItems.size()) {
			owner.gallery.setSelection(owner.initialPosition);
		}
	}
}
