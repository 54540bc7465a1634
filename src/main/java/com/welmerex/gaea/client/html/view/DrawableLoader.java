package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Loads and caches the images the page views draw. An image is cached under its path together
 * with the counter of the page it was loaded for, so release(counter) drops the images of a
 * closed page. Names of downloaded images are registered with their local files. The built-in
 * images are plain shapes, coloured by kind. The loader also keeps the records of pictures taken
 * for upload and of the start-up images, in two files of the app's data folder.
 */
public class DrawableLoader {

	private static final String TAG = "DrawableLoader";
	private static final String PHOTO_FILE = "photo_records.json";
	private static final String STARTUP_FILE = "startup_images.json";

	private static DrawableLoader instance;

	private final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();
	private final HashMap<String, Long> cacheCounters = new HashMap<String, Long>();
	/** Local files of downloaded images, by the name they were fetched under. */
	private final HashMap<String, String> files = new HashMap<String, String>();
	private ArrayList<PhotoRecord> photoRecords;
	private ArrayList<StartupImage> startupImages;

	public static synchronized DrawableLoader getInstance() {
		if (instance == null) {
			instance = new DrawableLoader();
		}
		return instance;
	}

	// ------------------------------------------------------------------ images

	/**
	 * The image at path (a registered name, a file or an asset), loaded for the page with the
	 * given counter; null when there is none.
	 */
	public synchronized Drawable load(String path, long counter) {
		if (path == null || path.length() == 0) {
			return null;
		}
		Drawable d = cache.get(path);
		if (d == null) {
			d = decode(path);
			if (d == null) {
				return null;
			}
			cache.put(path, d);
			cacheCounters.put(path, Long.valueOf(counter));
		}
		return d;
	}

	public Drawable getDrawable(String path, long counter) {
		return load(path, counter);
	}

	public Drawable loadDrawable(String path, long counter) {
		return load(path, counter);
	}

	/** The image at path for an app; it stays cached until release(). */
	public Drawable loadDrawable(String path, String appId) {
		return load(path, -1L);
	}

	public synchronized Drawable load(SystemImage image, long counter) {
		String key = "system:" + image.name();
		Drawable d = cache.get(key);
		if (d == null) {
			// the bundled picture (the asset res/img/system/name.png) when there is one, else a plain shape
			d = decode(StringUtil.getSystemImagePath(image));
			if (d == null) {
				d = createSystemImage(image);
			}
			cache.put(key, d);
			cacheCounters.put(key, Long.valueOf(-1L));
		}
		return d;
	}

	public Drawable getDrawable(SystemImage image, long counter) {
		return load(image, counter);
	}

	public Drawable loadImage(SystemImage image, long counter) {
		return load(image, counter);
	}

	private Drawable decode(String path) {
		String file = files.containsKey(path) ? files.get(path) : path;
		if (file.startsWith("file://")) {
			file = file.substring(7);
		}
		Bitmap bitmap = null;
		if (new File(file).isFile()) {
			bitmap = BitmapFactory.decodeFile(file);
		} else {
			Context context = GaeaManager.getAppContext();
			if (context != null) {
				try {
					InputStream in = context.getAssets().open(file.startsWith("assets:/") ? file.substring(8) : file.startsWith("/") ? file.substring(1) : file);
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					bitmap = null;
				}
			}
		}
		if (bitmap == null) {
			return null;
		}
		Context context = GaeaManager.getAppContext();
		return context != null ? new BitmapDrawable(context.getResources(), bitmap) : new BitmapDrawable(bitmap);
	}

	/**
	 * A plain shape for a built-in image: blue for selected states, grey for disabled ones, red
	 * for errors, light grey for waiting (and a preview's preload strip) and a dark grey outline for
	 * the rest.
	 */
	private static Drawable createSystemImage(SystemImage image) {
		String name = image.name();
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(name.contains("RADIO") ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
		// a preview's preload image is the strip its loading words lie on
		shape.setSize(48, name.contains("PRELOAD") ? 8 : 48);
		if (name.endsWith("_DIS") || name.endsWith("_D")) {
			shape.setColor(0xFFBDBDBD);
		} else if (name.contains("SELECTED") || name.endsWith("_S")) {
			shape.setColor(0xFF3A7BD5);
		} else if (name.contains("ERROR")) {
			shape.setColor(0xFFD32F2F);
		} else if (name.contains("WAIT") || name.contains("PRELOAD")) {
			shape.setColor(0xFFE0E0E0);
		} else {
			shape.setColor(0x00000000);
			shape.setStroke(3, 0xFF616161);
		}
		return shape;
	}

	/** Keeps the local file of an image fetched under name. */
	public synchronized void register(String name, String filePath) {
		files.put(name, filePath);
		cache.remove(name);
	}

	public void putCache(String name, String filePath) {
		register(name, filePath);
	}

	/** Drops the images loaded for the page with counter. */
	public synchronized void release(long counter) {
		Iterator<String> it = cacheCounters.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (cacheCounters.get(key).longValue() == counter) {
				cache.remove(key);
				it.remove();
			}
		}
	}

	/** Drops every cached image. */
	public synchronized void release() {
		cache.clear();
		cacheCounters.clear();
	}

	// ------------------------------------------------------------------ photo records

	public synchronized void addRecord(PhotoRecord record) {
		ArrayList<PhotoRecord> records = photoRecords();
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).key.equals(record.key)) {
				records.set(i, record);
				savePhotoRecords();
				return;
			}
		}
		records.add(record);
		savePhotoRecords();
	}

	public synchronized PhotoRecord findRecord(String key) {
		ArrayList<PhotoRecord> records = photoRecords();
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).key.equals(key)) {
				return records.get(i);
			}
		}
		return null;
	}

	public void updateRecord(PhotoRecord record) {
		addRecord(record);
	}

	private ArrayList<PhotoRecord> photoRecords() {
		if (photoRecords == null) {
			photoRecords = new ArrayList<PhotoRecord>();
			JSONArray array = readArray(PHOTO_FILE);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o != null) {
					PhotoRecord r = new PhotoRecord();
					r.key = o.optString("key");
					r.subdir = o.optString("subdir");
					r.desc = o.optString("desc");
					photoRecords.add(r);
				}
			}
		}
		return photoRecords;
	}

	private void savePhotoRecords() {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < photoRecords.size(); i++) {
				PhotoRecord r = photoRecords.get(i);
				array.put(new JSONObject().put("key", r.key).put("subdir", r.subdir).put("desc", r.desc));
			}
		} catch (JSONException e) {
			Log.e(TAG, "savePhotoRecords(): " + e.getMessage());
		}
		writeArray(PHOTO_FILE, array);
	}

	// ------------------------------------------------------------------ start-up images

	public synchronized ArrayList<StartupImage> getStartupImages() {
		if (startupImages == null) {
			startupImages = new ArrayList<StartupImage>();
			JSONArray array = readArray(STARTUP_FILE);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				if (o != null) {
					StartupImage img = new StartupImage();
					img.id = o.optString("id");
					img.url = o.optString("url");
					img.localPath = o.optString("localPath");
					img.startTime = o.optString("startTime");
					img.endTime = o.optString("endTime");
					img.updateTime = o.optString("updateTime");
					img.message = o.optString("message");
					startupImages.add(img);
				}
			}
		}
		return startupImages;
	}

	public synchronized StartupImage findStartupImage(String id) {
		ArrayList<StartupImage> images = getStartupImages();
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).id.equalsIgnoreCase(id)) {
				return images.get(i);
			}
		}
		return null;
	}

	public synchronized void addStartupImage(StartupImage image) {
		removeStartupImage(image.id);
		getStartupImages().add(image);
		saveStartupImages();
	}

	public void updateStartupImage(StartupImage image) {
		addStartupImage(image);
	}

	public synchronized void removeStartupImage(String id) {
		ArrayList<StartupImage> images = getStartupImages();
		for (int i = images.size() - 1; i >= 0; i--) {
			if (images.get(i).id.equalsIgnoreCase(id)) {
				images.remove(i);
			}
		}
		saveStartupImages();
	}

	private void saveStartupImages() {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < startupImages.size(); i++) {
				StartupImage img = startupImages.get(i);
				array.put(new JSONObject().put("id", img.id).put("url", img.url).put("localPath", img.localPath)
						.put("startTime", img.startTime).put("endTime", img.endTime)
						.put("updateTime", img.updateTime).put("message", img.message));
			}
		} catch (JSONException e) {
			Log.e(TAG, "saveStartupImages(): " + e.getMessage());
		}
		writeArray(STARTUP_FILE, array);
	}

	// ------------------------------------------------------------------ record files

	private static File recordFile(String name) {
		Context context = GaeaManager.getAppContext();
		return context != null ? new File(context.getFilesDir(), name) : null;
	}

	private static JSONArray readArray(String name) {
		File file = recordFile(name);
		if (file == null || !file.isFile()) {
			return new JSONArray();
		}
		try {
			byte[] data = Files.readAllBytes(file.toPath());
			return new JSONArray(new String(data, "UTF-8"));
		} catch (IOException | JSONException e) {
			Log.e(TAG, "readArray(" + name + "): " + e.getMessage());
			return new JSONArray();
		}
	}

	private static void writeArray(String name, JSONArray array) {
		File file = recordFile(name);
		if (file == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(array.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "writeArray(" + name + "): " + e.getMessage());
		}
	}
}
