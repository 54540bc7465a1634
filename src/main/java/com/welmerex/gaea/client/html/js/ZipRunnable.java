/*
 * Compresses folderPath into zipPath and reports the outcome through JSUtil.zipFileCallBack.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.util.FileUtil;

final class ZipRunnable
implements Runnable {

	ZipRunnable(JSUtil util, String zipPath, String folderPath) {
		this.jsUtil = util;
		this.zipPath = zipPath;
		this.folderPath = folderPath;
	}

	@Override
	public void run() {

		// Starts as the failure code, so only a zero return from FileUtil.zip yields 0; if zip
		// throws, the callback still gets 2, with zipPath as the message.
		int errCode =2;
		String msg = zipPath;
		
		try {
			//压缩源文件 --》 压缩包路径
			if(FileUtil.zip(folderPath, zipPath) != 0) {
				msg = null;
			} else {
				errCode = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		JSUtil.zipFileCallBack(errCode, msg);

	}

	final JSUtil jsUtil;
	final String zipPath;
	final String folderPath;
}
