package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.gaea.client.apps.DownloadInfo;
import com.welmerex.gaea.client.apps.DownloadManager;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * The download manager's two lists: files being downloaded, with their progress and a cancel
 * button, and finished files, which open on a tap. The tabs switch between them.
 */
public class DownLoadManagerActivity extends Activity implements DownloadListener,
		View.OnClickListener, AdapterView.OnItemClickListener {
	private DownloadManager manager;
	private TaskAdapter downloading;
	private TaskAdapter downloaded;
	private ListView downloadingList;
	private ListView downloadedList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setupBase(this);
		ActivityHelper.setupWindow(this);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_download_layout"));
		GaeaManager.setAppContext(this);
		GaeaManager.pushActivity(this);
		this.manager = DownloadManager.getInstance(null);
		this.downloading = new TaskAdapter(0);
		this.downloaded = new TaskAdapter(1);
		this.downloadingList = (ListView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_downloading_list"));
		this.downloadingList.setAdapter(this.downloading);
		this.downloadedList = (ListView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_downloaded_list"));
		this.downloadedList.setAdapter(this.downloaded);
		this.downloadedList.setOnItemClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_download_operate_downloading")).setOnClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_download_operate_downloaded")).setOnClickListener(this);
		this.manager.addListener(this);
		showList(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GaeaManager.setAppContext(this);
		refreshList();
	}

	/**
	 * Shows the tasks as they are now; may be called from any thread.
	 */
	public void refreshList() {
		runOnUiThread(new Runnable() {
			public void run() {
				downloading.notifyDataSetChanged();
				downloaded.notifyDataSetChanged();
			}
		});
	}

	private void showList(int mode) {
		this.downloadingList.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
		this.downloadedList.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
	}

	public void onProgress(DownloadInfo task) {
		refreshList();
	}

	public void onFinished(DownloadInfo task) {
		refreshList();
	}

	public void onListChanged() {
		refreshList();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == StringUtil.getResourceId(this, "R.id.exmobi_download_operate_downloading")) {
			showList(0);
		} else if (id == StringUtil.getResourceId(this, "R.id.exmobi_download_operate_downloaded")) {
			showList(1);
		} else {
			// A cancel button: its tag is the task. The task's row and partial file go too.
			DownloadInfo task = (DownloadInfo) v.getTag();
			this.manager.removeFile2(task.index, this);
			this.manager.removeItem(0, task);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DownloadInfo task = this.manager.getTask(1, position);
		StringUtil.openFile(task.url, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GaeaManager.popActivity(this);
	}

	/**
	 * Rows of one of the manager's lists: 0 downloading, 1 finished.
	 */
	private final class TaskAdapter extends BaseAdapter {
		private final int mode;

		TaskAdapter(int mode) {
			this.mode = mode;
		}

		public int getCount() {
			return manager.getCount(this.mode);
		}

		public Object getItem(int position) {
			return manager.getTask(this.mode, position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Activity activity = DownLoadManagerActivity.this;
			DownloadInfo task = manager.getTask(this.mode, position);
			View row = convertView;
			if (this.mode == 0) {
				if (row == null) {
					row = LayoutInflater.from(activity).inflate(
							StringUtil.getResourceId(activity, "R.layout.exmobi_downloading_item"), parent, false);
				}
				((TextView) row.findViewById(StringUtil.getResourceId(activity, "R.id.exmobi_downloading_item_info_filename"))).setText(task.folder);
				((TextView) row.findViewById(StringUtil.getResourceId(activity, "R.id.exmobi_downloading_item_info_progress"))).setText(task.getSizeText());
				ProgressBar bar = (ProgressBar) row.findViewById(StringUtil.getResourceId(activity, "R.id.exmobi_downloading_item_info_progress_horizontal"));
				bar.setProgress(task.total > 0 ? (int) (task.current * 100 / task.total) : 0);
				View cancel = row.findViewById(StringUtil.getResourceId(activity, "R.id.exmobi_downloading_item_cancel"));
				cancel.setTag(task);
				cancel.setOnClickListener(DownLoadManagerActivity.this);
			} else {
				if (row == null) {
					row = LayoutInflater.from(activity).inflate(
							StringUtil.getResourceId(activity, "R.layout.exmobi_downloaded_item"), parent, false);
				}
				((TextView) row.findViewById(StringUtil.getResourceId(activity, "R.id.exmobi_downloaded_item_filename"))).setText(task.folder);
				((TextView) row.findViewById(StringUtil.getResourceId(activity, "R.id.exmobi_downloaded_item_filesize"))).setText(task.getSizeText());
			}
			return row;
		}
	}
}
