package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Ends the album. 1000 comes from SaveSelectedThread with the saved files, which go back as the
 * "pathlist" extra of the album's own intent; 2000 leaves without a result.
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
			// the album's own intent goes back, so that its caller's extras return with the files
			Intent intent = owner.getIntent();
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
