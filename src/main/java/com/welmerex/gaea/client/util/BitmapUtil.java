package com.welmerex.gaea.client.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writing bitmaps to files.
 */
public class BitmapUtil {

	/**
	 * Writes the bitmap at width x height (its own size when either is 0 or less) to path, as
	 * PNG when the name ends with ".png" and as JPEG at quality otherwise.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, int width, int height, int quality)
			throws IOException {
		if (bitmap == null) {
			return false;
		}
		Bitmap out = bitmap;
		if (width > 0 && height > 0 && (width != bitmap.getWidth() || height != bitmap.getHeight())) {
			out = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		File file = FileUtil.createFile(path);
		if (file == null) {
			return false;
		}
		FileOutputStream stream = new FileOutputStream(file);
		try {
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			return out.compress(format, quality, stream);
		} finally {
			stream.close();
			if (out != bitmap) {
				out.recycle();
			}
		}
	}
}
