package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.welmerex.gaea.client.apps.SrvManager;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manages the apps: the installed ones and those the app server offers (asked for when the screen
 * opens, shown when the list comes), each row with its version and state. Tapping a row fetches
 * the app's package from the server and installs it, over an older version. The result is shown
 * over this screen, which stays open.
 */
public class DemoAppManagerActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private final ArrayList apps = new ArrayList();
	private final ArrayList items = new ArrayList();
	private SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setupBase(this);
		ActivityHelper.setupWindow(this);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_demo_appmanager"));
		GaeaManager.setAppContext(this);
		GaeaManager.pushActivity(this);
		ListView list = (ListView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_pagetwo_appmange_list"));
		this.adapter = new SimpleAdapter(this, this.items,
				StringUtil.getResourceId(this, "R.layout.exmobi_desktop_appmanage_item"),
				new String[] { "name", "version" },
				new int[] { StringUtil.getResourceId(this, "R.id.exmobi_desktop_appview_list_item_text"),
						StringUtil.getResourceId(this, "R.id.exmobi_desktop_appview_list_item_conment") });
		list.setAdapter(this.adapter);
		list.setEmptyView(findViewById(StringUtil.getResourceId(this, "R.id.exmobi_appmark_demo_emptylinear1")));
		list.setOnItemClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_desktop_taskbar_goback_demo")).setOnClickListener(this);
		showApps();
		SrvManager.openHomePage(null, this);
	}

	/**
	 * Shows the installed apps merged with the server's list (the last one that came): installed,
	 * local only, newer here, update available, not installed.
	 */
	public void showApps() {
		this.apps.clear();
		StringUtil.loadLocalApps(this.apps);
		if (SrvManager.installedApps != null) {
			SrvManager.mergeAppLists(this.apps, new ArrayList(SrvManager.installedApps));
		}
		String versionLabel = ResUtil.getString("exmobi_appviewactivity_appversion", this);
		// by AppStatus
		String[] states = { "exmobi_res_msg_notsetup", "exmobi_res_msg_setuped", "exmobi_res_msg_localsetup",
				"exmobi_res_inter_needupdate", "exmobi_res_msg_hightversion" };
		this.items.clear();
		for (int i = 0; i < this.apps.size(); i++) {
			ConnParams app = (ConnParams) this.apps.get(i);
			HashMap item = new HashMap();
			item.put("name", app.name);
			String version = app.version.length() > 0 ? app.version : app.serverVersion;
			String state = app.status >= 0 && app.status < states.length ? ResUtil.getString(states[app.status], this) : "";
			item.put("version", versionLabel + version + "  " + state);
			this.items.add(item);
		}
		this.adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GaeaManager.setAppContext(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ConnParams app = (ConnParams) this.apps.get(position);
		SrvManager.sendUpdateCommand(app.appId, app.serverVersion.length() > 0 ? app.serverVersion : app.version, false);
	}

	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GaeaManager.popActivity(this);
	}
}
