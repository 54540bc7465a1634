package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.apps.DownloadInfo;

/**
 * Told by DownloadManager about its tasks; listeners are held weakly.
 */
public interface DownloadListener {
	/** A downloading task has received more data. */
	void onProgress(DownloadInfo task);

	/** A task has received all its data. */
	void onFinished(DownloadInfo task);

	/** Tasks were added, removed or moved between the lists. */
	void onListChanged();
}
