package com.welmerex.gaea.client.core.conn;

/**
 * The queue of file transfers (downloads, uploads and file previews), so that a long transfer
 * does not hold up the page requests.
 */
public class DownloadConnManager extends HttpConnManager {
	private static DownloadConnManager instance;

	public static synchronized DownloadConnManager getInstance() {
		if (instance == null) {
			instance = new DownloadConnManager();
		}
		return instance;
	}
}
