package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Ends the album. 1000 comes from SaveSelectedThread with the saved files, which go back as the
 * "pathlist" extra; 2000 leaves without a result.
 */
final class AlbumHandler extends Handler {
	final CameraAlbumActivity owner;

	AlbumHandler(CameraAlbumActivity owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			if (owner.progressDialog != null) {
				owner.progressDialog.dismiss();
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("pathlist", (ArrayList) msg.obj);
			intent.putStringArrayListExtra("selectedList", owner.selectedList);
			owner.setResult(Activity.RESULT_OK, intent);
			owner.finish();
			break;
		case 2000:
			owner.setResult(Activity.RESULT_CANCELED);
			owner.finish();
			break;
		default:
			break;
		}
	}
}
