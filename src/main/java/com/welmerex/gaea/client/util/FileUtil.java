package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.welmerex.gaea.client.core.AppEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers over the client's root folder. A path is taken as:
 * "assets:/x" the bundled asset x; "sys:x" and "file://x" the file root/x and /x; "res:x" the
 * file x of the app shown now (root/apps/appId/x); an absolute path whose folder exists as it is;
 * anything else (also "/data/sys/...") relative to the root folder.
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	private static final String ASSETS = "assets:/";

	/** The absolute file path of path; an asset path is returned unchanged. */
	public static String resolvePath(String path) {
		if (path == null) {
			return "";
		}
		if (path.startsWith(ASSETS)) {
			return path;
		}
		if (path.startsWith("file://")) {
			return path.substring("file://".length());
		}
		if (path.startsWith("sys:")) {
			path = path.substring(4);
		} else if (path.startsWith("res:")) {
			path = "apps/" + AppEnvironment.getInstance().appId + "/" + path.substring(4);
		} else {
			File f = new File(path);
			File parent = f.getParentFile();
			if (f.isAbsolute() && (f.exists() || (parent != null && parent.exists()))) {
				return path;
			}
		}
		String root = AppEnvironment.getRootPath();
		if (root.length() > 0 && path.startsWith(root)) {
			return path;
		}
		while (path.startsWith("/") || path.startsWith("\\")) {
			path = path.substring(1);
		}
		return root + path.replace('\\', '/');
	}

	public static String getFullPath(String path) {
		return resolvePath(path);
	}

	public static String getLocalPath(String path) {
		return resolvePath(path);
	}

	/** The last part of a path or URL, without its query: "http://h/a/b.png?x=1" gives "b.png". */
	public static String getFileName(String path) {
		if (path == null) {
			return "";
		}
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return i >= 0 ? path.substring(i + 1) : path;
	}

	/** A name fit for a file: characters a file system refuses become '_'. */
	static String toSafeName(String name) {
		if (name == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append("\\/:*?\"<>|%&=#".indexOf(c) >= 0 || c < ' ' ? '_' : c);
		}
		return sb.toString();
	}

	/** True when the cached copy of path (named as the cache names it) is in dir. */
	public static boolean existsIn(String path, String dir) {
		if (path == null || dir == null || path.length() == 0) {
			return false;
		}
		return new File(dir, toSafeName(getFileName(path))).exists();
	}

	/** Creates the file and its folders when missing; null when that fails. */
	public static File createFile(String path) {
		File file = new File(resolvePath(path));
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			return file;
		} catch (IOException e) {
			Log.e(TAG, "createFile(): " + e.getMessage());
			return null;
		}
	}

	public static InputStream openStream(String path, Context context) {
		try {
			if (path.startsWith(ASSETS)) {
				if (context == null) {
					context = AppEnvironment.getContext();
				}
				return context.getAssets().open(path.substring(ASSETS.length()));
			}
			File file = new File(resolvePath(path));
			if (file.isFile()) {
				return new FileInputStream(file);
			}
		} catch (Exception e) {
			Log.e(TAG, "openStream(): " + e.getMessage());
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** The bytes of the file; null when it can't be read. */
	public static byte[] readFile(String path, Context context) {
		InputStream in = openStream(path, context);
		if (in == null) {
			return null;
		}
		try {
			return readAll(in);
		} catch (IOException e) {
			Log.e(TAG, "readFile(): " + e.getMessage());
			return null;
		} finally {
			close(in);
		}
	}

	/** The file as UTF-8 text; "" when it can't be read. */
	public static String readText(String path, Context context) {
		byte[] data = readFile(path, context);
		if (data == null) {
			return "";
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return new String(data);
		}
	}

	public static String readString(String path, Context context) {
		return readText(path, context);
	}

	/** Appends the file's text to buffer; false when it can't be read. */
	public static boolean readText(String path, StringBuffer buffer) {
		byte[] data = readFile(path, (Context) null);
		if (data == null) {
			return false;
		}
		try {
			buffer.append(new String(data, "UTF-8"));
		} catch (IOException e) {
			buffer.append(new String(data));
		}
		return true;
	}

	public static boolean readFile(String path, StringBuffer buffer) {
		return readText(path, buffer);
	}

	public static boolean readTextInto(String path, StringBuffer buffer) {
		return readText(path, buffer);
	}

	public static boolean readToBuffer(String path, StringBuffer buffer) {
		return readText(path, buffer);
	}

	/** The cached content of the page at path (root/data/pagecache), or null. */
	public static String readPageCache(String path, Context context) {
		if (path == null || path.length() == 0) {
			return null;
		}
		File file = new File(resolvePath("data/pagecache/" + toSafeName(path)));
		if (!file.isFile()) {
			return null;
		}
		return readText(file.getAbsolutePath(), context);
	}

	/** Writes text as UTF-8, replacing the file; false on failure. */
	public static boolean writeFile(String path, String text) {
		try {
			return writeBytes(path, (text == null ? "" : text).getBytes("UTF-8"));
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean writeText(String path, String text) {
		return writeFile(path, text);
	}

	/** Writes data, replacing the file; false on failure. */
	static boolean writeBytes(String path, byte[] data) {
		File file = createFile(path);
		if (file == null) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "writeFile(): " + e.getMessage());
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * The template file at path with each "${key}" replaced by the map's value; "" when the file
	 * can't be read.
	 */
	public static String fillTemplate(String path, HashMap values, Context context) {
		String text = readText(path, context);
		if (values != null) {
			Iterator it = values.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String value = entry.getValue() == null ? "" : entry.getValue().toString();
				text = text.replace("${" + entry.getKey() + "}", value);
			}
		}
		return text;
	}

	public static boolean copyFile(String from, String to) {
		return copyFile(new File(resolvePath(from)), new File(resolvePath(to)));
	}

	public static boolean copyFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File parent = to.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "copyFile(): " + e.getMessage());
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/** Copies a folder with all it holds; an "assets:/" folder is copied from the assets. */
	public static boolean copyDir(String from, String to, Context context) {
		if (from.startsWith(ASSETS)) {
			if (context == null) {
				context = AppEnvironment.getContext();
			}
			return copyAssets(context, from.substring(ASSETS.length()), resolvePath(to));
		}
		return copyDir(new File(resolvePath(from)), new File(resolvePath(to)));
	}

	private static boolean copyDir(File from, File to) {
		if (from.isFile()) {
			return copyFile(from, to);
		}
		File[] list = from.listFiles();
		if (list == null) {
			return false;
		}
		to.mkdirs();
		boolean result = true;
		for (int i = 0; i < list.length; i++) {
			result &= copyDir(list[i], new File(to, list[i].getName()));
		}
		return result;
	}

	private static boolean copyAssets(Context context, String from, String to) {
		try {
			String[] list = context.getAssets().list(from);
			if (list == null || list.length == 0) {
				InputStream in = context.getAssets().open(from);
				try {
					return writeBytes(to, readAll(in));
				} finally {
					close(in);
				}
			}
			boolean result = true;
			for (int i = 0; i < list.length; i++) {
				result &= copyAssets(context, from + "/" + list[i], to + "/" + list[i]);
			}
			return result;
		} catch (IOException e) {
			Log.e(TAG, "copyAssets(): " + e.getMessage());
			return false;
		}
	}

	/** Moves by copying and deleting, for when File.renameTo can't (across file systems). */
	public static boolean moveFile(File from, File to) {
		if (copyFile(from, to)) {
			return from.delete();
		}
		return false;
	}

	/** Deletes a file, or a folder with all it holds; true when nothing is left. */
	public static boolean delete(String path) {
		return deleteDir(new File(resolvePath(path)));
	}

	public static boolean deleteFile(String path) {
		return delete(path);
	}

	public static boolean deleteDir(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			File[] list = file.listFiles();
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					deleteDir(list[i]);
				}
			}
		}
		return file.delete();
	}

	public static boolean deleteAll(File file) {
		return deleteDir(file);
	}

	public static boolean deleteFolder(File file) {
		return deleteDir(file);
	}

	/** Empties a folder and keeps it. */
	public static boolean clearFolder(String path) {
		File dir = new File(resolvePath(path));
		if (!dir.isDirectory()) {
			return false;
		}
		boolean result = true;
		File[] list = dir.listFiles();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				result &= deleteDir(list[i]);
			}
		}
		return result;
	}

	/** Gzip-compresses data (the body encoding 1 of requests). */
	public static byte[] encode(byte[] data) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(out);
			gz.write(data);
			gz.close();
			return out.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "encode(): " + e.getMessage());
			return data;
		}
	}

	/** Gzip-decompresses data; data that is not gzip comes back unchanged. */
	public static byte[] gunzip(byte[] data) {
		if (data == null || data.length < 2) {
			return data;
		}
		try {
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			try {
				return readAll(in);
			} finally {
				close(in);
			}
		} catch (IOException e) {
			Log.e(TAG, "gunzip(): " + e.getMessage());
			return data;
		}
	}

	/** Gunzips the file from into the file to. */
	public static boolean decompressFile(String from, String to, Context context) {
		byte[] data = readFile(from, context);
		if (data == null) {
			return false;
		}
		try {
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			try {
				return writeBytes(to, readAll(in));
			} finally {
				close(in);
			}
		} catch (IOException e) {
			Log.e(TAG, "decompressFile(): " + e.getMessage());
			return false;
		}
	}

	public static Bitmap loadBitmap(String path, Context context) {
		byte[] data = readFile(path, context);
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Drawable loadDrawable(String path, Context context) {
		if (context == null) {
			context = AppEnvironment.getContext();
		}
		Bitmap bitmap = loadBitmap(path, context);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/** Zips a file or folder into zipPath; 0 on success, -1 on failure. */
	public static int zip(String path, String zipPath) {
		File src = new File(resolvePath(path));
		if (!src.exists()) {
			return -1;
		}
		java.util.ArrayList files = new java.util.ArrayList();
		files.add(src);
		try {
			return ZipUtil.zip(files, new File(resolvePath(zipPath))) ? 0 : -1;
		} catch (IOException e) {
			Log.e(TAG, "zip(): " + e.getMessage());
			return -1;
		}
	}

	/** Unpacks a zip file (or "assets:/" zip) into the folder dir; 0 on success, -1 on failure. */
	public static int unzip(String zipPath, String dir) {
		return unzip(zipPath, dir, null);
	}

	/**
	 * Like unzip(zipPath, dir), except that an app folder at the top of the zip whose name is in
	 * versions is left out when dir already holds that app at the same or a higher version
	 * (its config.xml &lt;version&gt;).
	 */
	public static int unzip(String zipPath, String dir, Map<String, String> versions) {
		InputStream in = openStream(zipPath, null);
		if (in == null) {
			return -1;
		}
		File target = new File(resolvePath(dir));
		HashMap<String, Boolean> skipped = new HashMap<String, Boolean>();
		ZipInputStream zin = new ZipInputStream(in);
		try {
			String base = target.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				String name = entry.getName().replace('\\', '/');
				if (versions != null && isSkipped(name, target, versions, skipped)) {
					continue;
				}
				File file = new File(target, name);
				if (!file.getCanonicalPath().startsWith(base)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					File parent = file.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[4096];
						int n;
						while ((n = zin.read(buffer)) > 0) {
							out.write(buffer, 0, n);
						}
					} finally {
						close(out);
					}
				}
			}
			return 0;
		} catch (IOException e) {
			Log.e(TAG, "unzip(): " + e.getMessage());
			return -1;
		} finally {
			close(zin);
			close(in);
		}
	}

	private static boolean isSkipped(String name, File target, Map<String, String> versions,
			HashMap<String, Boolean> skipped) {
		int slash = name.indexOf('/');
		String folder = slash > 0 ? name.substring(0, slash) : name;
		String app = folder.toLowerCase();
		Boolean known = skipped.get(app);
		if (known == null) {
			String version = versions.containsKey(folder) ? versions.get(folder) : versions.get(app);
			String installed = null;
			if (version != null) {
				File config = new File(new File(target, folder), "config.xml");
				if (config.isFile()) {
					String xml = readText(config.getAbsolutePath(), (Context) null);
					int a = xml.indexOf("<version>");
					int b = xml.indexOf("</version>");
					if (a >= 0 && b > a) {
						installed = xml.substring(a + "<version>".length(), b).trim();
					}
				}
			}
			known = Boolean.valueOf(installed != null && compareVersion(version, installed) <= 0);
			skipped.put(app, known);
		}
		return known.booleanValue();
	}

	/**
	 * Compares dotted versions part by part as numbers: "1.10" is above "1.9", "2.0" equals "2";
	 * a part that is not a number counts as 0. Negative, 0 or positive as a is below, equal to or
	 * above b.
	 */
	static int compareVersion(String a, String b) {
		String[] pa = (a == null ? "" : a.trim()).split("\\.");
		String[] pb = (b == null ? "" : b.trim()).split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			long va = i < pa.length ? toLong(pa[i]) : 0;
			long vb = i < pb.length ? toLong(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
