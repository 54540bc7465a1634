package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welmerex.gaea.client.common.Canvas2;

/**
 * An off-screen surface a window draws a page on, of the window's size.
 */
public class PageSurface {

	public final Bitmap bitmap;
	public final Canvas2 canvas;

	public PageSurface(Context context, int width, int height) {
		bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		canvas = new Canvas2(context, bitmap.getWidth(), bitmap.getHeight(), new Canvas(bitmap));
	}

	public void release() {
		bitmap.recycle();
	}
}
