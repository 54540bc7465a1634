package com.welmerex.gaea.client.html.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.welmerex.gaea.client.util.ImageUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes the album's thumbnails off the main thread and keeps the recent ones. A cell that has
 * been reused for another picture by the time its thumbnail is ready is left alone.
 */
class AlbumImageLoader {
	private final LruCache cache = new LruCache(64);
	private static final ExecutorService pool = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int size;

	AlbumImageLoader(int size) {
		this.size = size;
	}

	void load(final String path, final ImageView view) {
		view.setTag(path);
		Bitmap bitmap = (Bitmap) cache.get(path);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageDrawable(null);
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap thumb = ImageUtil.decodeSampledBitmap(path, size, size);
				if (thumb == null) {
					return;
				}
				cache.put(path, thumb);
				handler.post(new Runnable() {
					public void run() {
						if (path.equals(view.getTag())) {
							view.setImageBitmap(thumb);
						}
					}
				});
			}
		});
	}
}
