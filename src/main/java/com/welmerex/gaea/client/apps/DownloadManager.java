/*
 * Keeps two in-memory lists of DownloadInfo tasks, one for downloads in progress and one for
 * finished files, and mirrors partial downloads as rows of a DownloadCaches table built from
 * hand-assembled SQL strings. In each DownloadInfo, message holds the remote URL, url holds the
 * local file path, folder holds the display file name and index holds the message ID that most
 * lookups match on. loadAllTasks and findTask turn query results back into CacheRecord objects,
 * reading rows from element 1 onward. Most methods that add or remove tasks hold the byte-array
 * lock, and listeners are kept as weak references and told about progress and list changes. One
 * instance is built by getInstance, and its constructor creates the cache folders on disk.
 */
package com.welmerex.gaea.client.apps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.welmerex.gaea.client.base.ClientApplication;
import com.welmerex.gaea.client.common.DateTime;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.db.DbHandle;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.manager.CancelEvent;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.DownloadListener;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.view.DownloadView;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadManager {
	public static String cacheDirName = "downloadcache";
	public static DownloadManager instance = null;
	/**
	 * Holds WeakReference wrappers, not listeners themselves; the notify methods drop entries
	 * whose listener has been collected.
	 */
	private ArrayList listeners = new ArrayList();
	/**
	 * addTask, findFilePath, removeTask, removeFile2, processRemove, moveToCompleted and download
	 * synchronize on this array around their work.
	 */
	public byte[] lock = new byte[0];// 下载任务队列同步锁
	/**
	 * Mode 0 in getCount, getTask and getTaskList selects this list; restored entries come from
	 * loadDownloadingTasks.
	 */
	public ArrayList downloadingTasks;
	/**
	 * Any mode other than 0 selects this list; moveToCompleted inserts at position 0, so the
	 * newest completed task comes first.
	 */
	public ArrayList completedTasks;
	private Context context;
	public static String normalDirName = "normal";
	public static String clientDirName = "client";
	public static String appDirName = "app";
	public static String TYPE_DATA = "0"; // 普通文件类型
	public static String TYPE_APK = "1"; // APK安装类型
	public static String TYPE_ZIP = "2"; // ZIP安装类型
	public static String TYPE_SOFTWARE = "3"; // 下载安装类型

	/**
	 * openFile resolves file names against this data/download folder, which differs from the
	 * data/downloadcache tree that getNormalDir, getAppDir and getClientDir build.
	 */
	private final String cachePath = AppConfig.getRootPath()
			+ "data/download/";
	private DbHandle database;
	public boolean initialized = false;
	/** The folder the file browser chose to save downloads in. */
	public String downloadPath;

	/**
	 * A null handle leaves database null, so every later method that runs SQL needs a handle
	 * passed on the first getInstance call.
	 */
	private DownloadManager(DbHandle database) {
		if (database != null)
			this.database = database;
		downloadingTasks = new ArrayList();
		completedTasks = new ArrayList();
		view = null;
		state = 0;
		name = "";
		// The cast assumes the dispatcher's manager in slot 0 is a PageManager.
		appInfo = (PageManager) EventDispatcher
				.getInstance().getManager(0);
		// Creates the cache folder tree up front so the paths getCachePath returns have existing
		// parent folders.
		init();
	}

	/**
	 * The database argument is used only when the instance is first created; later calls return
	 * the existing instance and ignore it.
	 */
	public static DownloadManager getInstance(DbHandle database) {
		if (instance == null) {
			instance = new DownloadManager(database);
		}
		return instance;
	}

	/**
	 * Returns null when the row or the cell is null; an index past the end of the row throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String getColumn(String[] infos, int index) {
		String value = null;
		if (infos != null && infos[index] != null) {
			value = infos[index].toString();
		}
		return value;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
		// becomes it''s; a null stays null, and appending it to a StringBuffer writes the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Moves the file at task.url into the current app's download folder under a unique name based
	 * on task.folder, then points url and folder at the new location; when the source file is
	 * missing the task is left unchanged.
	 */
	private void renameFile(DownloadInfo task) {
		String projPath = AppConfig.getCurrentApp()
				.getDownloadPath();
		String name = Utils.getUniqueFileName(projPath,
				task.folder);
		StringBuffer fullName = new StringBuffer();
		fullName.append(projPath).append('/').append(name);
		String to = fullName.toString();
		File file = new File(task.url);
		if (file.exists()) {
			Utils.moveFile(task.url, to);
			task.url = to;
			task.folder = name;
		}
		file = null;
	}

	/**
	 * The type filter is added only for a non-empty type, e.g. url a'b and type 0 give: delete
	 * from DownloadCaches where url = 'a''b'  and downloadtype = '0';
	 */
	private String buildDeleteSql(String url, String type) {
		StringBuffer sqlbuffer = new StringBuffer();
		sqlbuffer.append("delete from DownloadCaches where ");
		sqlbuffer.append("url = '").append(escapeSql(url)).append("' ");
		if (null != type && type.length() > 0) {
			sqlbuffer.append(" and downloadtype = ").append("'").append(escapeSql(type))
					.append("'");
		}
		sqlbuffer.append(';');

		return sqlbuffer.toString();
	}

	/**
	 * Grants read access to all users on the folder and the file so an outside viewer app can open
	 * it, ignoring any error from that step, then sends an ACTION_VIEW intent with the file's URI
	 * and the MIME type from Utils; the activity starts only if the file exists, and a failed
	 * launch is logged.
	 */
	private void openFile(String fileName) {
		try {
			// 修改文件权限
			File dir = new File(cachePath);
			dir.setReadable(true, false);
			dir.setExecutable(true, false);
			File target = new File(cachePath + fileName);
			target.setReadable(true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 调用系统组件打开文件
		Intent intent = new Intent();
		// Required because the activity is started from the application context rather than from
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		File file = new File(cachePath + fileName);
		String type = Utils.getMimeType(file);
		intent.setDataAndType(Uri.fromFile(file), type);
		if (file != null && file.exists()) {
			try {
				ClientApplication.appContext.startActivity(intent);
			} catch (Exception e) {
				// 暂时只捕获异常
				Log.e("DownLoadManager", "openFile():Can NOT open file, path = "
						+ file.getPath(), e);
			}
		}
	}

	/**
	 * Deletes records from the front of loadAllTasks' result, in the order the query returned
	 * them, until at most limit remain; e.g. 23 records with limit 20 remove the first 3, and
	 * limit 0 removes all. A local file is deleted only when its row delete succeeded.
	 */
	private void trimTasks(final int limit) {
		final ArrayList tmpTasks = loadAllTasks();
		if (tmpTasks.size() > limit) {
			// 逐个删除最早的记录
			while (tmpTasks.size() > limit) {
				CacheRecord task = (CacheRecord) tmpTasks.get(0);
				// 删除数据库中的记录
				String sqlstr = buildDeleteSql(task.url, task.type);
				if (database.execute(sqlstr)) {
					// 删除本地文件
					File file = new File(task.filePath);
					if (file.exists()) {
						if (!file.delete()) {
							Log.e("DownLoadManager",
									"deleteDataByCount():Can NOT delete file, path = "
											+ task.filePath);
						}
					}
				}

				// Dropping the entry even when the SQL failed is what lets the loop end.
				tmpTasks.remove(0);
			}
		}
	}

	/**
	 * Each regular file in the current app's download folder becomes a completed task with state 1
	 * and current equal to total equal to its length; completedTasks is appended to, not cleared,
	 * so each call adds the files again. The in-progress list is then rebuilt from the database.
	 */
	public void loadLocalFiles(Context context) {
		String projPath = AppConfig.getCurrentApp()
				.getDownloadPath();
		ArrayList files = new ArrayList();
		FileUtils.listFiles(projPath, files);
		for (int i = 0; i < files.size(); i++) {
			File file = (File) files.get(i);
			if (file != null && !file.isDirectory()) {
				DownloadInfo task = new DownloadInfo();
				task.state = 1;
				task.folder = file.getName();
				task.url = file.getPath();
				task.total = file.length();
				task.current = task.total;
				completedTasks.add(task);
			}
		}
		loadDownloadingTasks();
		files = null;
	}

	/**
	 * Creates data/downloadcache and its normal, app and client subfolders; a failed mkdirs is
	 * only logged and the method returns true in every case. The locals cachePath and cacheDirName
	 * hide the fields of the same names here.
	 */
	private boolean checkCacheDirectory2() {
		String cachePath = Utils.buildPath("data",
				cacheDirName);
		File cacheDirName = new File(cachePath);
		if (!cacheDirName.exists()) {
			if (!cacheDirName.mkdirs()) {
				Log.e("DownLoadManager",
						"checkCacheDirectory():Can NOT make directory, path = "
								+ cachePath);
			}
		}

		cachePath = getNormalDir();
		cacheDirName = new File(cachePath);
		if (!cacheDirName.exists()) {
			if (!cacheDirName.mkdirs()) {
				Log.e("DownLoadManager",
						"checkCacheDirectory():Can NOT make directory, path = "
								+ cachePath);
			}
		}

		cachePath = getAppDir();
		cacheDirName = new File(cachePath);
		if (!cacheDirName.exists()) {
			if (!cacheDirName.mkdirs()) {
				Log.e("DownLoadManager",
						"checkCacheDirectory():Can NOT make directory, path = "
								+ cachePath);
			}
		}

		cachePath = getClientDir();
		cacheDirName = new File(cachePath);
		if (!cacheDirName.exists()) {
			if (!cacheDirName.mkdirs()) {
				Log.e("DownLoadManager",
						"checkCacheDirectory():Can NOT make directory, path = "
								+ cachePath);
			}
		}

		return true;
	}

	/**
	 * Rebuilds the in-progress list from database records of type 0 only; a record whose type is
	 * null throws here.
	 */
	private void loadDownloadingTasks() {
		downloadingTasks.clear();
		ArrayList tasks = loadAllTasks();
		for (int i = 0; i < tasks.size(); i++) {
			CacheRecord task = (CacheRecord) tasks.get(i);
			if (task.type.equalsIgnoreCase(TYPE_DATA)) {
				DownloadInfo dTask = new DownloadInfo();
				boolean resumable = true;

				dTask.message = task.url;
				// Restored tasks are marked paused (state 2) and resumable, with the remote URL in
				// message and the local path in url.
				dTask.state = 2;
				// -1 matches no message ID, so findFilePath can later bind the task by its URL.
				dTask.index = -1;
				dTask.resumable = resumable;
				dTask.folder = task.fileName;
				dTask.url = task.filePath;
				dTask.total = task.totalSize;
				dTask.loaded = task.downloadedSize;
				downloadingTasks.add(dTask);
			}
		}
	}

	/**
	 * Gives the downloadcache folder path followed by /client; getAppDir and getNormalDir append
	 * app and normal the same way.
	 */
	private String getClientDir() {
		StringBuffer fullPath = new StringBuffer();
		fullPath.append(Utils.buildPath("data",
				cacheDirName));
		fullPath.append("/").append(clientDirName);
		return fullPath.toString();
	}

	private String getAppDir() {
		StringBuffer fullPath = new StringBuffer();
		fullPath.append(Utils.buildPath("data",
				cacheDirName));
		fullPath.append("/").append(appDirName);
		return fullPath.toString();
	}

	private String getNormalDir() {
		StringBuffer fullPath = new StringBuffer();
		fullPath.append(Utils.buildPath("data",
				cacheDirName));
		fullPath.append("/").append(normalDirName);
		return fullPath.toString();
	}

	/**
	 * Mode 0 counts in-progress tasks; any other value counts completed ones.
	 */
	public int getCount(int mode) {
		return mode == 0 ? downloadingTasks.size() : completedTasks.size();
	}

	public DownloadInfo getTask(int mode, int index) {
		return mode == 0 ? (DownloadInfo) downloadingTasks.get(index)
				: (DownloadInfo) completedTasks.get(index);
	}

	/**
	 * For each task in order, an index match returns its local path at once; otherwise a paused
	 * (state 2) task with the same remote URL is bound to this index. Either way folder is set to
	 * filename, and an empty string means no task matched.
	 */
	public String findFilePath(int index, String url, String filename) {
		synchronized (lock) {
			for (int i = 0; i < downloadingTasks.size(); i++) {
				DownloadInfo task = (DownloadInfo) downloadingTasks.get(i);
				if (task.index == index) {
					task.folder = filename;
					return task.url;
				}
				if (task.state == 2
						&& task.message.equals(url)) {
					task.folder = filename;
					task.index = index;
					return task.url;
				}
			}
			return "";
		}
	}

	/**
	 * Picks folder and extension by type: 2 gives the app folder and .zip, 1 the client folder and
	 * .apk, 0, 3 and 5 the normal folder and .data, so type 1 yields client dir/name.apk. Any
	 * other type returns an empty string, and a null type throws.
	 */
	public String getCachePath(String url, int index, String type) {
		String filePath = "";
		if (type.equalsIgnoreCase(TYPE_ZIP)) {
			// ZIP安装类型
			String fullPath = getAppDir();
			StringBuffer buffer = new StringBuffer();
			String fileName = Utils.getUrlFileName(url);
			buffer.append(fullPath).append('/').append(fileName).append(".zip");
			filePath = buffer.toString();
		} else if (type.equalsIgnoreCase(TYPE_APK)) {
			// APK安装类型
			String fullPath = getClientDir();
			StringBuffer buffer = new StringBuffer();
			String fileName = Utils.getUrlFileName(url);
			buffer.append(fullPath).append('/').append(fileName).append(".apk");
			filePath = buffer.toString();
		} else if (type.equalsIgnoreCase(TYPE_DATA)
				|| type.equalsIgnoreCase(TYPE_SOFTWARE)
				|| type.equalsIgnoreCase("5")) {// 普通下载
			// 普通文件类型
			String fullPath = getNormalDir();
			StringBuffer buffer = new StringBuffer();
			String fileName = Utils.getUrlFileName(url);
			buffer.append(fullPath).append('/').append(fileName).append(".data");
			filePath = buffer.toString();
		}
		return filePath;
	}

	/**
	 * A task is a duplicate only when both the remote URL and the index match. A new task is
	 * always type 0 and resumes from the database record when findTask returns one, otherwise it
	 * gets a fresh cache path. save and refresh run whether or not a task was added, and the given
	 * fileName is returned as passed.
	 */
	public String addTask(String fileName, int index, String url,
			Context context) {
		synchronized (lock) {
			boolean bFound = false;
			for (int i = 0; i < downloadingTasks.size(); i++) {
				DownloadInfo task = (DownloadInfo) downloadingTasks.get(i);
				if (task.message.equals(url) && task.index == index) {
					bFound = true;
					break;
				}
			}
			if (!bFound) {
				DownloadInfo task = new DownloadInfo();
				task.total = 0;
				task.current = 0;
				task.state = 0;
				task.index = index;
				String type = TYPE_DATA;
				// findTask also deletes the row when its local file is gone, so a stale record
				// yields a fresh path here.
				CacheRecord tCache = findTask(url.toString(), type.toString());
				if (tCache != null) {
					task.url = tCache.filePath;
					task.loaded = tCache.downloadedSize;
					task.total = tCache.totalSize;
					task.resumable = true;
				} else {
					task.url = getCachePath(url, index, type);
				}
				if (fileName != null) {
					task.folder = fileName.toString();
				}
				task.message = url;
				downloadingTasks.add(task);
			}
			save(context);
			refresh();
			return fileName;
		}
	}

	/**
	 * Same shape as buildDeleteSql but selects the rows; a null or empty type matches every type
	 * for the URL.
	 */
	public String buildQuerySql(String url, String type) {
		StringBuffer sqlbuffer = new StringBuffer();
		sqlbuffer.append("select * from DownloadCaches where ");
		sqlbuffer.append("url = '").append(escapeSql(url)).append("' ");
		if (null != type && type.length() > 0) {
			sqlbuffer.append(" and downloadtype = ").append("'").append(escapeSql(type))
					.append("'");
		}
		sqlbuffer.append(';');

		return sqlbuffer.toString();
	}

	public void init() {
		checkCacheDirectory2();
	}

	public void postProgress(int current, int total, int index,
			Context context) {
		// Posting to Utils.handler moves listener work onto that handler's thread;
		// ProgressUpdateRunnable takes current, index and total in that order, which differs from
		// this method's parameter order.
		Utils.handler
				.post(new ProgressUpdateRunnable(this, current, index, total));
	}

	public void refresh() {
	}

	/**
	 * Removes the first task with this index from memory only; unlike removeFile2, its database
	 * row and local file are kept.
	 */
	public void removeTask(int index, Context context) {
		synchronized (lock) {
			for (int i = 0; i < downloadingTasks.size(); i++) {
				DownloadInfo task = (DownloadInfo) downloadingTasks.get(i);
				if (task.index == index) {
					task.url = "";
					downloadingTasks.remove(i);
					break;
				}
			}
			save(context);
		}
	}

	/**
	 * Removes by equals, without the lock, then tells every live listener that the list changed.
	 */
	public void removeItem(int mode, DownloadInfo task) {
		if (mode == 0)
			downloadingTasks.remove(task);
		else {
			completedTasks.remove(task);
		}
		notifyCompleted();
	}

	public void save(Context context) {
	}

	/**
	 * 下载完成后进行数据库记录插入
	 */
	public void saveToDatabase(int msgID, String url, String type,
			String path, int totalSize) {
		// 只保存最新的20条数据记录
		trimTasks(20);

		// trimTasks(20) runs before the insert, so the table can hold 21 rows afterwards. For type
		// 0, each in-progress task with this message ID and a known total is checked against its
		// file on disk: a non-empty file makes the task paused and resumable and its row is
		// updated or inserted. Types 1, 2 and 3 record path and totalSize instead; any other type
		// writes nothing.
		if (type.equalsIgnoreCase(TYPE_DATA)) {
			// 普通类型
			for (int i = 0; i < downloadingTasks.size(); i++) {
				DownloadInfo task = (DownloadInfo) downloadingTasks.get(i);

				if (task.index != msgID || task.total <= 0)
					continue;
				DateTime date = new DateTime();
				int updateTime = date.getSeconds();
				File file = new File(task.url);
				int size = file.exists() ? (int) file.length() : 0;
				if (size > 0) {
					task.state = 2;
					task.resumable = true;
					task.loaded = size;

					// Looks up by the url parameter, not by task.message.
					CacheRecord tCache = findTask(url, type);
					if (tCache != null) {
						// 更新
						updateSize(url, size, task.total);
					} else {
						// 存数据库
						StringBuffer sqlBuffer = new StringBuffer();
						sqlBuffer
								.append("insert into DownloadCaches(url,downloadtype,filename,downloadedfilesize,totalfilesize,downloadedfilename,updatetime) values(");
						sqlBuffer.append('\'').append(escapeSql(url)).append('\'');
						sqlBuffer.append(",").append('\'').append(escapeSql(type))
								.append('\'');
						sqlBuffer.append(",").append('\'').append(escapeSql(task.folder))
								.append('\'');
						sqlBuffer.append(",").append('\'').append(size)
								.append('\'');
						sqlBuffer.append(",").append('\'').append(task.total)
								.append('\'');
						sqlBuffer.append(",").append('\'').append(escapeSql(task.url))
								.append('\'');
						sqlBuffer.append(",").append('\'')
								.append(updateTime + "").append('\'');
						sqlBuffer.append(");");
						String sql = sqlBuffer.toString();
						database.execute(sql);
					}

				} else {
					// Reached with an existing file only when that file is empty; it is deleted.
					if (file.exists()) {
						if (!file.delete()) {
							Log.e("DownLoadManager",
									"insertDataBase():Can NOT make directory, path = "
											+ task.url);
						}
					}
				}
			}
		} else {
			// Client类型
			if (type.equalsIgnoreCase(TYPE_ZIP)
					|| type.equalsIgnoreCase(TYPE_APK)
					|| type.equalsIgnoreCase(TYPE_SOFTWARE)) {
				DateTime date = new DateTime();
				int updateTime = date.getSeconds();

				File file = new File(path);
				int size = file.exists() ? (int) file.length() : 0;
				CacheRecord tCache = findTask(url, type);
				if (tCache != null) {
					// 更新
					updateSize(url, size, totalSize);
				} else {
					// 存数据库
					StringBuffer sqlBuffer = new StringBuffer();
					sqlBuffer
							.append("insert into DownloadCaches(url,downloadtype,filename,downloadedfilesize,totalfilesize,downloadedfilename,updatetime) values(");
					sqlBuffer.append('\'').append(escapeSql(url)).append('\'');
					sqlBuffer.append(",").append('\'').append(escapeSql(type)).append('\'');
					sqlBuffer.append(",").append('\'').append(
							"appinfo.dat").append('\'');
					sqlBuffer.append(",").append('\'').append(size).append('\'');
					sqlBuffer.append(",").append('\'').append(totalSize)
							.append('\'');
					sqlBuffer.append(",").append('\'').append(escapeSql(path))
							.append('\'');
					sqlBuffer.append(",").append('\'')
							.append(updateTime + "").append('\'');
					sqlBuffer.append(");");
					String sql = sqlBuffer.toString();
					database.execute(sql);
				}
			}

		}
	}

	/**
	 * 添加监听器
	 */
	public void addListener(DownloadListener listener) {
		// A weak reference lets the listener be collected while registered; there is no duplicate
		// check, so adding one listener twice notifies it twice.
		WeakReference e = new WeakReference(listener);
		listeners.add(e);
	}

	/**
	 * 清理监听器list
	 */
	public void clearListeners() {
		if (listeners != null)
			listeners.clear();
	}

	/**
	 * Walks from the end so removing a dead entry at i leaves the unvisited indices unchanged.
	 * onFinished also fires whenever current is at least total, e.g. current 0 and total 0.
	 */
	public void notifyProgress(DownloadInfo task) {
		ArrayList list = listeners;
		for (int i = list.size() - 1; i >= 0; i--) {
			DownloadListener listener = (DownloadListener) ((WeakReference) list
					.get(i)).get();
			if (listener != null) {
				listener.onProgress(task);

				if (task.current >= task.total)
					listener.onFinished(task);
			} else {
				list.remove(i);
			}
		}
	}

	/**
	 * Same backward walk and cleanup as notifyProgress, with onListChanged as the only callback.
	 */
	public void notifyCompleted() {
		ArrayList list = listeners;
		for (int i = list.size() - 1; i >= 0; i--) {
			DownloadListener listener = (DownloadListener) ((WeakReference) list
					.get(i)).get();
			if (listener != null) {
				listener.onListChanged();
			} else {
				list.remove(i);
			}
		}
	}

	public boolean download(CacheRecord record, String url, String filename, String md5sign,
			JsCallBack cbFunc, String cbParam, Context context) {
		synchronized (lock) {
			return true;
		}
	}

	/**
	 * 删除指定URL的缓存记录及其本地文件（APK和下载安装类型保留文件）
	 */
	public void deleteTask(String url) {
		// Matches the URL ignoring case and handles only the last matching record in query order,
		// because of the break. The file is removed only when the row delete succeeded and the
		// file exists.
		ArrayList records = loadAllTasks();
		for (int i = records.size() - 1; i >= 0; i--) {
			CacheRecord record = (CacheRecord) records.get(i);
			if (!record.url.equalsIgnoreCase(url)) {
				continue;
			}
			String sqlstr = buildDeleteSql(record.url, record.type);
			if (database.execute(sqlstr) && new File(record.filePath).exists()
					&& !record.type.equalsIgnoreCase(TYPE_APK)
					&& !record.type.equalsIgnoreCase(TYPE_SOFTWARE)) {
				FileUtils.deleteFile(record.filePath);
			}
			break;
		}
	}

	/**
	 * 更新已下载文件大小
	 */
	public void updateSize(String url, long size, long totalsize) {
		// Updates every row with this URL whatever its type; both sizes are written as quoted
		// literals.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("UPDATE DownloadCaches SET ");
		sqlBuffer.append("downloadedfilesize = '").append(size).append("'");
		sqlBuffer.append(',').append("totalfilesize = '").append(totalsize)
				.append("'");
		sqlBuffer.append("WHERE url = '").append(escapeSql(url)).append("';");
		String sql = sqlBuffer.toString();
		database.execute(sql);
	}

	/**
	 * 当检测到之前的文件下载不完整时，删除之前的缓存
	 */
	public boolean checkFile2(String url, String type, int msgID,
			int totalSize, int cmd) {
		// 查找数据库中已经下载的本地文件
		CacheRecord tmpCache = findTask(url, type);
		// No usable record returns true; a matching total also returns true so the cached bytes
		// can be reused. A different total resets the stored downloaded size to 0 and returns
		// false; cmd 4 also deletes the cached file, cmd 9 drops the first in-progress task with
		// this URL, and other cmd values change only the row.
		if (tmpCache != null) {
			if (tmpCache.totalSize == totalSize) {
				return true;
			} else {
				updateSize(url, 0, totalSize);
				if (cmd == 4) {
					// 删掉之前下载的文件
					File file = new File(tmpCache.filePath);
					if (file.exists()) {
						if (!file.delete()) {
							Log.e("DownLoadManager",
									"checkFile():Can NOT delete file, path = "
											+ tmpCache.filePath);
						}
					}
				}
				if (cmd == 9) {
					// 删除pending里的记录
					for (int i = 0; i < downloadingTasks.size(); i++) {
						DownloadInfo task = (DownloadInfo) downloadingTasks
								.get(i);
						if (task.message.equals(url)) {
							downloadingTasks.remove(i);
							break;
						}
					}
				}
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Reads the start and total of a header like bytes 200-999/1000: offset is 5 and the first
	 * dash is at 9, so " 200" gives 200; the slash is at 13, so "1000" gives 1000, returning [200,
	 * 1000]. An unparseable number becomes -1, and a value with no dash throws.
	 */
	public int[] parseContentRange(String range, final int cProgress,
			final int cTotal) {
		int[] progress = new int[2];
		String content = "bytes";
		int offset = range.indexOf(content) + content.length();
		int index = range.indexOf('-');

		progress[0] = Utils.parseInt(range.substring(offset, index)
				.trim(), -1);

		index = range.indexOf("/", index);
		progress[1] = Utils.parseInt(range.substring(index + 1).trim(),
				-1);

		return progress;
	}

	/**
	 * 在数据库中查找任务
	 * 
	 * @param url
	 *            数据缓存URL
	 * @param type
	 *            数据缓存类型
	 * @return 已缓存的任务信息，未缓存时为null
	 */
	public CacheRecord findTask(String url, String type) {
		// Only the first row after element 0 is used. A null file-path column returns null and
		// keeps the row; a missing file deletes the row and returns null.
		CacheRecord tCache = null;
		String sqlStr = buildQuerySql(url, type);
		ArrayList list = database.query(sqlStr);
		if (list != null && list.size() > 1) {
			String[] listStr = (String[]) list.get(1);
			String path = getColumn(listStr, DownloadCacheColumn.DOWNLOADED_FILE_NAME);
			if (path != null) {
				File file = new File(path);
				if (file.exists() == true) {
					tCache = new CacheRecord();
					tCache.filePath = path;
					tCache.type = getColumn(listStr, DownloadCacheColumn.DOWNLOAD_TYPE);
					tCache.url = getColumn(listStr,
							DownloadCacheColumn.URL);
					tCache.totalSize = Utils.parseInt(
							getColumn(listStr, DownloadCacheColumn.TOTAL_SIZE), 0);
					tCache.downloadedSize = Utils.parseInt(
							getColumn(listStr, DownloadCacheColumn.DOWNLOADED_SIZE), 0);
					tCache.updateTime = getColumn(listStr, DownloadCacheColumn.UPDATE_TIME);
					tCache.fileName = getColumn(listStr, DownloadCacheColumn.FILE_NAME);
					// 检查文件大小是否和数据库中记录一致
					long tmpSize = file.length();
					if (tmpSize != tCache.downloadedSize) {
						// Keeps the row in step with the disk so a resume starts from the real
						// byte count, e.g. a stored 500 with an 800-byte file writes and returns
						// 800.
						updateSize(tCache.url, (long) (int) tmpSize, tCache.totalSize);
						tCache.downloadedSize = (int) tmpSize;
					}
				} else {
					// 如果本地没有文件
					// 删除数据库中的记录
					String sqlstr = buildDeleteSql(url, type);
					database.execute(sqlstr);
				}
			}
		}
		return tCache;
	}

	/**
	 * 读取全部数据库记录
	 */
	public ArrayList loadAllTasks() {
		// Rows with a null file path are skipped, and unlike findTask the file is not checked on
		// disk; a null result or one with only element 0 yields an empty list.
		ArrayList retList = new ArrayList();
		ArrayList tmpTasks = new ArrayList();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select * from DownloadCaches;");
		String sqlStr = sqlBuffer.toString();
		tmpTasks = database.query(sqlStr);
		sqlBuffer.delete(0, sqlBuffer.length());
		if (tmpTasks != null && tmpTasks.size() > 1) {
			for (int i = 1; i < tmpTasks.size(); i++) {
				String[] listStr = (String[]) tmpTasks.get(i);
				String path = getColumn(listStr,
						DownloadCacheColumn.DOWNLOADED_FILE_NAME);
				if (path != null) {
					CacheRecord tmpRecord = new CacheRecord();
					tmpRecord.filePath = path;
					tmpRecord.type = getColumn(listStr, DownloadCacheColumn.DOWNLOAD_TYPE);
					tmpRecord.url = getColumn(listStr,
							DownloadCacheColumn.URL);
					tmpRecord.fileName = getColumn(listStr,
							DownloadCacheColumn.FILE_NAME);
					tmpRecord.totalSize = Utils
							.parseInt(
									getColumn(listStr,
											DownloadCacheColumn.TOTAL_SIZE), 0);
					tmpRecord.downloadedSize = Utils
							.parseInt(
									getColumn(listStr,
											DownloadCacheColumn.DOWNLOADED_SIZE), 0);
					tmpRecord.updateTime = getColumn(listStr,
							DownloadCacheColumn.UPDATE_TIME);
					// 返回当前list中所有数据库记录
					retList.add(tmpRecord);
					tmpRecord = null;
				}
			}
		}
		tmpTasks = null;
		return retList;
	}

	/**
	 * Returns the live list, so changes a caller makes alter the manager's state.
	 */
	public ArrayList getTaskList(int mode) {
		return mode == 0 ? downloadingTasks : completedTasks;
	}

	/**
	 * Like removeTask, but also deletes the type 0 row for the task's remote URL and its local
	 * file before removing it.
	 */
	public void removeFile2(int index, Context context) {
		synchronized (lock) {
			for (int i = 0; i < downloadingTasks.size(); i++) {
				DownloadInfo task = (DownloadInfo) downloadingTasks.get(i);
				if (task.index == index) {
					// 删除数据库中的记录
					String url = task.message.toString();
					String type = TYPE_DATA;
					String sqlstr = buildDeleteSql(url, type);
					database.execute(sqlstr);
					// 删除本地文件
					File file = new File(task.url);
					if (file.exists()) {
						if (!file.delete()) {
							Log.e("DownLoadManager",
									"removeFile():Can NOT delete file, path = "
											+ task.url);
						}
					}
					downloadingTasks.remove(i);
					break;
				}
			}
			save(context);
		}
	}

	/**
	 * 创建下载缓存表
	 */
	public void createTable(Context context) {
		// Runs the table-creation script read from the sys path through FileUtils, as one
		// statement string.
		String sqlName = "createdownloadtable.sql";
		String sqlStr = FileUtils.readText(Utils.buildPath("sys",
				sqlName), context);
		database.execute(sqlStr);
	}

	public void deleteExpired(String cacheStr) {
		Resources ar = ClientApplication.getAppContext()
				.getResources();
		// A null setting or the never string resource skips expiry. Otherwise the unit text is
		// stripped and the rest parsed as days, 3 when parsing fails; zero or fewer days removes
		// every record through trimTasks(0).
		if (null != cacheStr
				&& !cacheStr
						.equalsIgnoreCase(ar
								.getString(Utils.getResourceId(
										ClientApplication.getAppContext(),
										"R.string.exmobi_cache_threshold_day_never")))) {
			String cacheDayStr = cacheStr.replace(
					ar.getString(Utils.getResourceId(
							ClientApplication.getAppContext(),
							"R.string.exmobi_cache_threshold_unit")), "");
			int cacheDay = Utils.parseInt(cacheDayStr, 3);
			if (cacheDay <= 0) {
				trimTasks(0);
				return;
			}
			DateTime date = new DateTime();
			int nowTime = date.getSeconds();
			int timeInDay = 86400;
			// For 7 days with now at 1000000 seconds, the cutoff is 1000000 - 604800 = 395200, and
			// rows updated before that are removed.
			int cacheTime = nowTime - timeInDay * cacheDay;

			ArrayList retList = new ArrayList();
			ArrayList tmpTasks = new ArrayList();
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer
					.append("select * from DownloadCaches where updatetime < ")
					.append(cacheTime).append("; ");
			String sqlStr = sqlBuffer.toString();
			sqlBuffer.delete(0, sqlBuffer.length());
			tmpTasks = database.query(sqlStr);
			if (tmpTasks != null && tmpTasks.size() > 1) {
				for (int i = 1; i < tmpTasks.size(); i++) {
					String[] listStr = (String[]) tmpTasks.get(i);
					String path = getColumn(listStr,
							DownloadCacheColumn.DOWNLOADED_FILE_NAME);
					if (path != null) {
						CacheRecord tCache = new CacheRecord();
						tCache.filePath = path;
						tCache.type = getColumn(listStr,
								DownloadCacheColumn.DOWNLOAD_TYPE);
						tCache.url = getColumn(listStr,
								DownloadCacheColumn.URL);
						tCache.fileName = getColumn(listStr,
								DownloadCacheColumn.FILE_NAME);
						tCache.totalSize = Utils.parseInt(
								getColumn(listStr, DownloadCacheColumn.TOTAL_SIZE), 0);
						tCache.downloadedSize = Utils.parseInt(
								getColumn(listStr, DownloadCacheColumn.DOWNLOADED_SIZE), 0);
						tCache.updateTime = getColumn(listStr,
								DownloadCacheColumn.UPDATE_TIME);
						// 返回当前list中所有数据库记录
						retList.add(tCache);
					}
				}
				// A file is deleted only when its row delete succeeded.
				for (int j = retList.size() - 1; j >= 0; j--) {
					CacheRecord tmpRecord = (CacheRecord) retList.get(j);
					File file = new File(tmpRecord.filePath);
					// 清除数据库
					String sqlstr = buildDeleteSql(tmpRecord.url,
							tmpRecord.type);
					if (database.execute(sqlstr)) {
						if (file.exists()) {
							if (!file.delete()) {
								Log.e("DownLoadManager",
										"deleteDataByTime():Can NOT delete file, path = "
												+ tmpRecord.filePath);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * messageid that fails to parse becomes -1. An in-progress match is cancelled through a
	 * CancelEvent sent as event 3 and removed; otherwise a completed match has its file in the app
	 * download folder deleted and is removed. save runs only when no in-progress task matched.
	 */
	public void processRemove(String messageid, Context context) {
		synchronized (lock) {
			int index = Utils.parseInt(messageid, -1);

			boolean bFound = false;
			for (int i = 0; i < downloadingTasks.size(); i++) {
				DownloadInfo task = (DownloadInfo) downloadingTasks.get(i);
				if (task.index == index) {
					CancelEvent cancel = new CancelEvent(
							task.index);
					EventDispatcher.getInstance().sendEvent(
							3, cancel, context);

					// The size check covers the list having shrunk while the cancel event was
					// handled.
					if (downloadingTasks.size() > i) {
						downloadingTasks.remove(i);
					}
					bFound = true;
					break;
				}
			}
			if (!bFound) {
				for (int j = 0; j < completedTasks.size(); j++) {
					DownloadInfo task = (DownloadInfo) completedTasks.get(j);
					if (task.index == index) {
						StringBuffer buffer = new StringBuffer();
						buffer.append(AppConfig
								.getCurrentApp().getDownloadPath())
								.append("/").append(task.folder);
						File file = new File(buffer.toString());
						if (file.exists()) {
							if (!file.delete()) {
								Log.e("DownLoadManager",
										"processRemovefileandtask():Can NOT delete file, path = "
												+ buffer.toString());
							}
						}
						completedTasks.remove(j);
						break;
					}
				}
			}
			if (!bFound) {
				save(context);
			}
		}
	}

	/**
	 * Expires old records first, then deletes each regular file under data/downloadcache whose
	 * path string does not equal the stored path of some record; matching is exact string
	 * equality.
	 */
	public void checkFiles2() {
		deleteExpired(AppConfig.getSettings().cacheTime);
		boolean bExists = true;
		String path = Utils.resolvePath("sys:data/downloadcache");
		File fPath = new File(path);
		if (!fPath.exists())
			bExists = false;

		if (bExists) {
			ArrayList files = new ArrayList();
			FileUtils.listFiles(path, files);

			ArrayList binds = loadAllTasks();
			// 如果download文件没找到下载记录
			for (int i = 0; i < files.size(); i++) {
				File file = (File) files.get(i);
				if (!file.isDirectory()) {
					boolean bFound = false;
					for (int j = 0; j < binds.size(); j++) {
						CacheRecord cache = (CacheRecord) binds.get(j);
						if (file.getPath().equals(cache.filePath)) {
							bFound = true;
							break;
						}
					}
					if (!bFound) {
						if (file.exists()) {
							if (!file.delete()) {
								Log.e("DownLoadManager",
										"checkFiles():Can NOT delete file, path = "
												+ file.getPath());
							}
						}
					}
				}
			}

			binds = null;
			files = null;
		}
	}

	public void openTaskFile(int messageid) {
		// messageid is a position in the completed list, not a task's index field, and the file is
		// resolved under cachePath.
		openFile(instance.getTask(1, messageid).folder);
	}

	/**
	 * The row is deleted before markDone; current is set to total so listeners see full progress,
	 * the file is moved into the app download folder, and the task goes to the front of the
	 * completed list.
	 */
	public void moveToCompleted(int index, Context context) {
		synchronized (lock) {
			for (int i = 0; i < downloadingTasks.size(); i++) {
				DownloadInfo task = (DownloadInfo) downloadingTasks.get(i);
				if (task.index == index) {
					// 删除数据库中的记录
					String url = task.message.toString();
					String type = TYPE_DATA;
					String sqlstr = buildDeleteSql(url, type);
					database.execute(sqlstr);

					task.markDone();
					downloadingTasks.remove(i);

					// When the size was never known, the received count is used, e.g. total 0 and
					// current 4096 both end at 4096.
					if (task.total <= 0 && task.current > 0) {
						task.total = task.current;
					}
					task.current = task.total;

					// 将文件名重命名
					renameFile(task);
					completedTasks.add(0, task);
					if (this.context instanceof DownLoadManagerActivity) {
						((DownLoadManagerActivity) this.context).refreshList();
					}
					save(context);
					break;
				}
			}
		}
	}

	/**
	 * Deletes the file named by each task's folder in the app download folder, not the cache file
	 * at task.url, then empties the list; save runs only when there were tasks.
	 */
	public void clearUnfinished(Context context) {
		boolean changed = (downloadingTasks.size() > 0);

		for (int i = 0; i < downloadingTasks.size(); i++) {
			DownloadInfo task = (DownloadInfo) downloadingTasks.get(i);
			StringBuffer buffer = new StringBuffer();
			buffer.append(AppConfig.getCurrentApp().getDownloadPath())
					.append('/').append(task.folder);
			File file = new File(buffer.toString());
			if (file.exists()) {
				if (!file.delete()) {
					Log.e("DownLoadManager",
							"clearAllUnfinishedTask():Can NOT delete file, path = "
									+ buffer.toString());
				}
			}
		}
		downloadingTasks.clear();

		if (changed) {
			save(context);
		}
	}

	public void onStart(String url, Context context) {
	}

	public void onStop(String url, Context context) {
	}

	public String getTaskPath(int index) {
		// index is a position in the completed list, and the path is resolved from
		// sys:data/download plus the task's folder.
		DownloadInfo task = instance.getTask(1, index);
		String url = Utils.getFullPath("", "sys:data/download/"
				+ task.folder, "", null);
		return url;
	}

	/**
	 * Uses the same position and path as getTaskPath; the result of delete is ignored, and
	 * removeItem then notifies listeners.
	 */
	public void deleteTaskFile(int index) {
		DownloadInfo info = instance.getTask(1, index);
		String path = Utils.getFullPath("", "sys:data/download/"
				+ info.folder, "", null);
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		instance.removeItem(1, info);
	}

	public void removeDownloading(int index) {
		// The break right after remove stops the loop before the iterator would throw
		// ConcurrentModificationException.
		for (DownloadInfo downloadInfo : (ArrayList<DownloadInfo>) downloadingTasks) {
			if (downloadInfo.index == index) {
				downloadingTasks.remove(downloadInfo);
				break;
			}
		}
	}

	public DownloadView view;
	public int state;
	public String name;
	public String sourceName;
	public PageManager appInfo;

}
