package com.welmerex.gaea.client.core.action;

/**
 * What the page host shows: the pages (ShowNormal), the connection progress view (ShowNcView),
 * the download manager, or the progress of installing, removing or setting up an app in the
 * background.
 */
public enum DisplayMode {
	ShowNormal, ShowNcView, ShowDownLoadManager, showSetupApp, showRemoveApp, BGappSetup
}
