package com.welmerex.gaea.client.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * The folder and file helpers of the download manager.
 */
public class FileUtils {

	/** Adds the files and folders directly in path to files. */
	public static void listFiles(String path, ArrayList files) {
		File[] list = new File(FileUtil.resolvePath(path)).listFiles();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				files.add(list[i]);
			}
		}
	}

	public static boolean deleteFile(String path) {
		return FileUtil.delete(path);
	}

	public static String readText(String path, Context context) {
		return FileUtil.readText(path, context);
	}
}
