package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.welmerex.gaea.client.util.BitmapUtil;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * The title bar's OK: the handwriting is saved as a PNG, in the folder and under the name the
 * screen was opened with (else the handwriting folder, named by the time), and its path goes back
 * to the page that asked for it as "file".
 */
final class TaskbarOkClickListener implements View.OnClickListener {
	final HandwritingActivity owner;

	TaskbarOkClickListener(HandwritingActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		Intent intent = owner.getIntent();
		String dir = intent.getStringExtra("path");
		String name = intent.getStringExtra("filename");
		if (dir == null || dir.length() == 0) {
			dir = StringUtil.resolvePath("sys:data/handwriting");
		}
		if (name == null || name.length() == 0) {
			name = String.valueOf(System.currentTimeMillis());
		}
		String file = dir + "/" + name + ".png";
		Bitmap bitmap = Bitmap.createBitmap(owner.handImage.getWidth(), owner.handImage.getHeight(), Bitmap.Config.ARGB_8888);
		owner.handImage.draw(new Canvas(bitmap));
		try {
			if (BitmapUtil.saveBitmap(bitmap, file, 0, 0, 100)) {
				intent.putExtra("file", file);
			}
		} catch (java.io.IOException e) {
			Log.e("HandwritingActivity", "saving " + file + ": " + e.getMessage());
		}
		bitmap.recycle();
		owner.setResult(Activity.RESULT_OK, intent);
		owner.finish();
	}
}
