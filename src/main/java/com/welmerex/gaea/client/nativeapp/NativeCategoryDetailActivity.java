package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The native apps as a list with their versions and whether their package is downloaded; a tap
 * shows the app's details. refreshView reads them again after a download.
 */
public class NativeCategoryDetailActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ArrayList apps = new ArrayList();
	private final ArrayList items = new ArrayList();
	private SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_native_category_layout"));
		ListView list = (ListView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_emp_category_detail_list"));
		this.adapter = new SimpleAdapter(this, this.items,
				StringUtil.getResourceId(this, "R.layout.exmobi_native_applist_item"),
				new String[] { "name", "version" },
				new int[] { StringUtil.getResourceId(this, "R.id.exmobi_emp_category_app_name"),
						StringUtil.getResourceId(this, "R.id.exmobi_emp_category_app_version") });
		list.setAdapter(this.adapter);
		list.setOnItemClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_emp_category_taskbar_goback")).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshView();
	}

	public void refreshView() {
		NativeAppManager manager = NativeAppManager.getInstance();
		this.apps = manager.getApps();
		this.items.clear();
		String versionLabel = ResUtil.getString("exmobi_nativeappdetial_version", this);
		String notDownloaded = ResUtil.getString("exmobi_nativecategory_nodownload", this);
		for (int i = 0; i < this.apps.size(); i++) {
			ConnParams app = (ConnParams) this.apps.get(i);
			HashMap item = new HashMap();
			item.put("name", app.name);
			item.put("version", versionLabel + app.version
					+ (manager.findApk(app.appId) == null ? "  " + notDownloaded : ""));
			this.items.add(item);
		}
		this.adapter.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, NativeAppDetialActivity.class);
		intent.putExtra("appid", ((ConnParams) this.apps.get(position)).appId);
		startActivity(intent);
	}

	public void onClick(View v) {
		finish();
	}
}
