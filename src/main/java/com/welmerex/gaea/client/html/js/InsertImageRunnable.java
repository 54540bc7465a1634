package com.welmerex.gaea.client.html.js;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.welmerex.gaea.client.base.GaeaManager;

final class InsertImageRunnable
implements Runnable {

	InsertImageRunnable(JSUtil util, String fullPath) {
		this.jsUtil = util;
		this.fullPath = fullPath;
	}

	@Override
	public void run() {
		// decodeFile gives null for a missing or undecodable file. In that case nothing is
		// inserted or broadcast.
		Bitmap bitmap = BitmapFactory.decodeFile(fullPath);
		if(bitmap != null){

			String url = MediaStore.Images.Media.insertImage(GaeaManager.appContext.getContentResolver(), bitmap, "", "");
			if(url != null){
				// Sent only after the insert returns a URI. It asks the media scanner to scan
				// the new image, so media listeners pick it up.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url));
				GaeaManager.appContext.sendBroadcast(intent);
			}
		}
	}

	final JSUtil jsUtil;
	final String fullPath;
}
