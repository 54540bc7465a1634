package com.welmerex.gaea.client.html.view.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.FileDataRequest;
import com.welmerex.gaea.client.core.event.HttpRequestData;
import com.welmerex.gaea.client.core.module.PendingRequest;
import com.welmerex.gaea.client.html.view.BrowserPageView;
import com.welmerex.gaea.client.html.view.ImagePreview;
import com.welmerex.gaea.client.html.view.SignatureView;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the files the server sends for preview and keeps them in a cache folder, under the MD5 of
 * the request, so a file asked for again opens without a request. It also knows the preview
 * screen, signature view and previewing browser view that are open.
 */
public class PreviewManager {

	private static final String TAG = "PreviewManager";
	private static PreviewManager instance;

	public BrowserPageView currentPage;
	public SignatureView activeView;
	/** The preview screen waiting for a page of its file. */
	public ImagePreview currentPreview;

	public static synchronized PreviewManager getInstance() {
		if (instance == null) {
			instance = new PreviewManager();
		}
		return instance;
	}

	/** The preview kinds of a "filepreview" header: its values split at commas and semicolons. */
	public String[] getPreviewTypes(String header) {
		if (header == null || header.trim().length() == 0) {
			return new String[0];
		}
		return header.trim().split("\\s*[,;]\\s*");
	}

	/**
	 * The cache key of a page of a previewed file: the md5 of the file request (url as request and
	 * file, page, type) that the data module asks the page with, which showPreview keeps the answer
	 * under; the type keeps a page asked as text apart from its image.
	 */
	public String getObjectId(HttpRequestData data) {
		return StringUtil.md5(data.url + "#" + data.url + "#" + data.page + "#" + data.pageParam);
	}

	public String getRequestMd5(FileDataRequest req) {
		return StringUtil.md5(req.requestUrl + "#" + req.fileUrl + "#" + req.pageNumber + "#" + req.fileType);
	}

	private static File cacheFile(Context context, String key, String fileName) {
		File dir = new File(context.getCacheDir(), "preview");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Log.e(TAG, "cannot create " + dir);
		}
		String ext = "";
		if (fileName != null && fileName.lastIndexOf('.') > 0) {
			ext = fileName.substring(fileName.lastIndexOf('.'));
		}
		return new File(dir, key + ext);
	}

	/**
	 * Gives the waiting preview screen the cached page of oid; false when it is not cached or no
	 * preview waits.
	 */
	public boolean loadCached(HttpRequestData data, String oid, Context context, String prePageUrl) {
		File file = cacheFile(context, oid, null);
		if (!file.isFile() || currentPreview == null) {
			return false;
		}
		// "" keeps the preview's mode, as showPreview does: pageParam is the request's type, not a mode
		currentPreview.onResourceLoaded(file.getAbsolutePath(), oid, data.page, "", false);
		return true;
	}

	/** Opens the cached file of a request; false when it is not cached. */
	public boolean openCachedFile(FileDataRequest req, String md5, Context context, String fileName) {
		File file = cacheFile(context, md5, fileName);
		if (!file.isFile()) {
			return false;
		}
		openFile(file, context);
		return true;
	}

	/**
	 * Keeps the data of a preview response and shows it: in the waiting preview screen, else in
	 * the app the system has for its kind.
	 */
	public void showPreview(PendingRequest req, byte[] data, String[] types, Context context, int previewMode,
			String fileName) {
		String key = req.md5 != null ? req.md5 : StringUtil.md5(req.appId + "#" + req.pagePath + "#" + fileName + "#" + req.requestId);
		File file = cacheFile(context, key, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "showPreview(): " + e.getMessage());
			return;
		}
		if (currentPreview != null) {
			currentPreview.onResourceLoaded(file.getAbsolutePath(), key, req.pageNumber != null ? req.pageNumber : "1", "", false);
		} else {
			openFile(file, context);
		}
	}

	public void showDownloadPreview(PendingRequest req, byte[] data, String[] types, Object downloadInfo,
			Context context, int previewMode, String fileName) {
		showPreview(req, data, types, context, previewMode, fileName);
	}

	private static void openFile(File file, Context context) {
		String name = file.getName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// the cache is private: the viewer reads the file through PreviewFileProvider
		intent.setDataAndType(PreviewFileProvider.uriFor(file, context.getPackageName()), StringUtil.getMimeType(file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Activity top = GaeaManager.getTopActivity();
		try {
			if (top != null) {
				top.startActivity(intent);
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "no viewer for " + name + ": " + e.getMessage());
		}
	}
}
