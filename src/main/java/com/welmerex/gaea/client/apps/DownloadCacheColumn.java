package com.welmerex.gaea.client.apps;

/**
 * 下载缓存表(DownloadCaches)各列在查询结果行中的位置，与 sys/createdownloadtable.sql 的列顺序一致
 */
final class DownloadCacheColumn {
	static final int URL = 0;
	static final int DOWNLOAD_TYPE = 1;
	static final int FILE_NAME = 2;
	static final int DOWNLOADED_SIZE = 3;
	static final int TOTAL_SIZE = 4;
	static final int DOWNLOADED_FILE_NAME = 5;
	static final int UPDATE_TIME = 6;

	private DownloadCacheColumn() {
	}
}
