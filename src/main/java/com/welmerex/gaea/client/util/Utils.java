package com.welmerex.gaea.client.util;

import android.content.Context;
import android.os.Handler;

import java.io.File;

/**
 * The file and name helpers of the download manager.
 */
public class Utils {

	public static final Handler handler = StringUtil.mainHandler;

	/** A file of the client's folders, as StringUtil.getPath places it. */
	public static String buildPath(String dir, String name) {
		return StringUtil.getPath(dir, name);
	}

	public static String resolvePath(String path) {
		return FileUtil.resolvePath(path);
	}

	/** Where a page's path leads, as StringUtil.resolveUrl finds it. */
	public static String getFullPath(String appId, String path, Object base, String pushId) {
		return StringUtil.resolveUrl(appId, path, base, pushId, null);
	}

	public static int parseInt(String s, int def) {
		return StringUtil.parseInt(s, def);
	}

	public static String getMimeType(File file) {
		return StringUtil.getMimeType(file);
	}

	public static int getResourceId(Context context, String name) {
		return StringUtil.getResourceId(context, name);
	}

	/** The file name a URL ends with, decoded, without its query. */
	public static String getUrlFileName(String url) {
		return StringUtil.decodeFileName(FileUtil.getFileName(url));
	}

	/** name, or "name(1).ext", "name(2).ext"... when dir already holds a file of that name. */
	public static String getUniqueFileName(String dir, String name) {
		if (!new File(dir, name).exists()) {
			return name;
		}
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		int i = 1;
		while (new File(dir, base + "(" + i + ")" + ext).exists()) {
			i++;
		}
		return base + "(" + i + ")" + ext;
	}

	/** Moves a file, by renaming when it can and by copying when it can't. */
	public static boolean moveFile(String from, String to) {
		File src = new File(from);
		File dst = new File(to);
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return src.renameTo(dst) || FileUtil.moveFile(src, dst);
	}
}
