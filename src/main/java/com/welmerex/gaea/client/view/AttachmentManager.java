package com.welmerex.gaea.client.view;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

/**
 * The attachments the client downloaded to open: each is kept under its file name in
 * data/attach/ of the client's root, and the address it came from is recorded in
 * data/attach/records.properties.
 */
public class AttachmentManager {

	private static AttachmentManager instance;

	private final Properties records = new Properties();

	private AttachmentManager(Context context) {
		refresh();
	}

	public static synchronized AttachmentManager getInstance(Context context) {
		if (instance == null) {
			instance = new AttachmentManager(context);
		}
		return instance;
	}

	private String getFolder() {
		return AppConfig.getRootPath() + "data/attach/";
	}

	/**
	 * Moves the downloaded file into the attachment folder under fileName and returns its new
	 * path; the old path when it cannot be moved.
	 */
	public synchronized String saveFile(String path, String fileName) {
		File source = new File(path);
		File folder = new File(getFolder());
		if (!folder.exists() && !folder.mkdirs()) {
			return path;
		}
		File target = new File(folder, new File(fileName).getName());
		if (target.getAbsolutePath().equals(source.getAbsolutePath())) {
			return path;
		}
		if (target.exists()) {
			target.delete();
		}
		return source.renameTo(target) ? target.getAbsolutePath() : path;
	}

	public synchronized void addRecord(String url, String path) {
		records.setProperty(url, path);
		save();
	}

	/**
	 * Reads the records again and drops those whose file is gone.
	 */
	public synchronized void refresh() {
		records.clear();
		File file = new File(getFolder(), "records.properties");
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				records.load(in);
			} catch (IOException e) {
				Log.e("AttachmentManager", "refresh(): " + e.getMessage());
			}
		}
		boolean changed = false;
		for (Iterator it = records.values().iterator(); it.hasNext();) {
			if (!new File((String) it.next()).exists()) {
				it.remove();
				changed = true;
			}
		}
		if (changed) {
			save();
		}
	}

	private void save() {
		File folder = new File(getFolder());
		if (!folder.exists() && !folder.mkdirs()) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(new File(folder, "records.properties"))) {
			records.store(out, null);
		} catch (IOException e) {
			Log.e("AttachmentManager", "save(): " + e.getMessage());
		}
	}
}
