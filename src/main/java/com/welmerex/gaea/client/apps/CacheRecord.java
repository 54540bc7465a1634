package com.welmerex.gaea.client.apps;

/**
 * 下载缓存数据库(DownloadCaches)中的一条记录
 */
public class CacheRecord {
	/** 下载Url */
	public String url = "";

	/** 数据缓存类型 */
	public String type = "";

	/** 已下载文件的本地路径 */
	public String filePath = "";

	/** 文件名 */
	public String fileName = "";

	/** 文件总大小 */
	public int totalSize = 0;

	/** 已下载大小,断点续传从这里开始 */
	public int downloadedSize = 0;

	/** 最后更新时间 */
	public String updateTime = "";
}
