package com.welmerex.gaea.client.core.cache;

import android.content.Context;

import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.factory.CoreFactory;
import com.welmerex.gaea.client.util.FileUtil;

/**
 * The client's cache of fetched images.
 */
public class CacheManager {

	/**
	 * Deletes the cached images and their records; returns whether the folder was emptied.
	 */
	public static boolean clearCache(Context context) {
		boolean cleared = FileUtil.clearFolder(AppPaths.imageCachePath);
		CoreFactory.getInstance(context).getDatabase().execSQL("delete from ImgInfoCacheTab");
		return cleared;
	}
}
