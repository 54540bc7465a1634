/*
 * Holds four string fields read from an application's configuration; the constructor starts each
 * one as an empty string, not null.
 */
package com.welmerex.gaea.client.apps;

/**
 * 读取的应用配置文件信息
 */
public class AppInfo {

	/** 应用名称 */
	public String appName;
	/** 应用帮助版本号 */
	public String helpVersion;
	/** 应用包所在的SD卡路径 */
	public String sdPath;
	/** 应用首页 */
	public String startPage;

	public AppInfo() {
		appName = "";
		helpVersion = "";
		sdPath = "";
		startPage = "";
	}
}
