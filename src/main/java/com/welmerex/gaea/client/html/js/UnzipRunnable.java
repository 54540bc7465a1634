/*
 * Extracts zipPath into folderPath and reports the outcome through JSUtil.unzipFileCallBack.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.util.FileUtil;

final class UnzipRunnable
implements Runnable {

	UnzipRunnable(JSUtil util, String folderPath, String zipPath) {
		this.jsUtil = util;
		this.folderPath = folderPath;
		this.zipPath = zipPath;
	}

	@Override
	public void run() {

		int errCode =0;
		String msg = folderPath;

		// A nonzero result from FileUtil.unzip means failure and sends code 2 with a null message;
		// success sends 0 and the folder path.
		if(FileUtil.unzip(zipPath, folderPath) != 0) {
			errCode = 2;
			msg = null;
		}

		JSUtil.unzipFileCallBack(errCode, msg);
	}

	final JSUtil jsUtil;
	final String folderPath;
	final String zipPath;
}
