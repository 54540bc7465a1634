package com.welmerex.gaea.client.html.activity;

import android.graphics.Bitmap;

import com.welmerex.gaea.client.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full-screen bitmaps of the pictures the preview gallery shows, by path. The gallery keeps only
 * the pictures around the current one.
 */
final class ImageCacheUtil {
	private static final HashMap cache = new HashMap();

	/**
	 * The cached bitmap of path, decoded to about width by height when it is not cached yet.
	 */
	static Bitmap load(String path, int width, int height) {
		synchronized (cache) {
			Bitmap bitmap = (Bitmap) cache.get(path);
			if (bitmap != null) {
				return bitmap;
			}
		}
		Bitmap bitmap = ImageUtil.decodeSampledBitmap(path, width, height);
		if (bitmap != null) {
			synchronized (cache) {
				cache.put(path, bitmap);
			}
		}
		return bitmap;
	}

	static void removeFromCache(String path) {
		synchronized (cache) {
			cache.remove(path);
		}
	}

	/**
	 * Drops the bitmaps of the items outside left..right; returns the same list.
	 */
	static ArrayList releaseOutOfRange(ArrayList items, int left, int right) {
		for (int i = 0; i < items.size(); i++) {
			if (i < left || i > right) {
				PhotoInfo info = (PhotoInfo) items.get(i);
				removeFromCache(info.getPath());
				info.setThumbnail(null);
			}
		}
		return items;
	}
}
