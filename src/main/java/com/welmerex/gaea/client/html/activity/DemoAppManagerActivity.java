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
 * Manages the installed apps: each row shows an app and its version, and tapping a row asks the
 * server for its latest version. The update result is shown over this screen, which stays open.
 */
public class DemoAppManagerActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private final ArrayList apps = new ArrayList();
	private final ArrayList items = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setupBase(this);
		ActivityHelper.setupWindow(this);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_demo_appmanager"));
		GaeaManager.setAppContext(this);
		GaeaManager.pushActivity(this);
		StringUtil.loadLocalApps(this.apps);
		String versionLabel = ResUtil.getString("exmobi_appviewactivity_appversion", this);
		for (int i = 0; i < this.apps.size(); i++) {
			ConnParams app = (ConnParams) this.apps.get(i);
			HashMap item = new HashMap();
			item.put("name", app.name);
			item.put("version", versionLabel + app.version);
			this.items.add(item);
		}
		ListView list = (ListView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_pagetwo_appmange_list"));
		list.setAdapter(new SimpleAdapter(this, this.items,
				StringUtil.getResourceId(this, "R.layout.exmobi_desktop_appmanage_item"),
				new String[] { "name", "version" },
				new int[] { StringUtil.getResourceId(this, "R.id.exmobi_desktop_appview_list_item_text"),
						StringUtil.getResourceId(this, "R.id.exmobi_desktop_appview_list_item_conment") }));
		list.setEmptyView(findViewById(StringUtil.getResourceId(this, "R.id.exmobi_appmark_demo_emptylinear1")));
		list.setOnItemClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_desktop_taskbar_goback_demo")).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GaeaManager.setAppContext(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ConnParams app = (ConnParams) this.apps.get(position);
		SrvManager.sendUpdateCommand(app.appId, app.version, false);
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
