package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The desktop: a grid of the installed apps. Tapping one opens it in GaeaAndroid; once its first
 * page stack is open the page manager closes the desktop. A long tap shows the app's details.
 */
public class DeskTopActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {
	private final ArrayList apps = new ArrayList();
	private final ArrayList items = new ArrayList();
	private SimpleAdapter adapter;
	private View emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setupBase(this);
		ActivityHelper.setupWindow(this);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_appdesktop"));
		GaeaManager.init(this);
		GaeaManager.setAppContext(this);
		GaeaManager.pushActivity(this);
		GridView grid = (GridView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_gridView"));
		// The icon is a file path or, for apps without one, the default icon's resource id.
		this.adapter = new SimpleAdapter(this, this.items,
				StringUtil.getResourceId(this, "R.layout.exmobi_desktop_grid_item"),
				new String[] { "icon", "name", "version" },
				new int[] { StringUtil.getResourceId(this, "R.id.exmobi_desktop_grid_item_icon"),
						StringUtil.getResourceId(this, "R.id.exmobi_desktop_grid_item_name"),
						StringUtil.getResourceId(this, "R.id.exmobi_desktop_grid_item_version") });
		grid.setAdapter(this.adapter);
		grid.setOnItemClickListener(this);
		grid.setOnItemLongClickListener(this);
		this.emptyView = findViewById(StringUtil.getResourceId(this, "R.id.exmobi_empty"));
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_desktop_appmange")).setOnClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_desktop_more")).setOnClickListener(this);
		refreshApps();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GaeaManager.setAppContext(this);
		// apps installed or removed on the screens opened over it
		refreshApps();
	}

	/**
	 * Reads the installed apps again and shows them.
	 */
	public void refreshApps() {
		this.apps.clear();
		StringUtil.loadLocalApps(this.apps);
		this.items.clear();
		String defaultIcon = String.valueOf(StringUtil.getResourceId(this, "R.drawable.exmobi_desktopview_defaultlogo"));
		for (int i = 0; i < this.apps.size(); i++) {
			ConnParams app = (ConnParams) this.apps.get(i);
			HashMap item = new HashMap();
			String icon = app.iconPath;
			item.put("icon", icon != null && new File(icon).exists() ? icon : defaultIcon);
			item.put("name", app.name);
			item.put("version", app.version);
			this.items.add(item);
		}
		this.adapter.notifyDataSetChanged();
		this.emptyView.setVisibility(this.items.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Leaves the desktop for the app that has been opened over it; without animation the screen
	 * changes at once.
	 */
	public void closeDesktop(boolean animated) {
		GaeaManager.popActivity(this);
		if (!animated) {
			overridePendingTransition(0, 0);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ConnParams app = (ConnParams) this.apps.get(position);
		Intent intent = new Intent(this, GaeaAndroid.class);
		intent.putExtra("appid", app.appId);
		startActivity(intent);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ConnParams app = (ConnParams) this.apps.get(position);
		Intent intent = new Intent(this, AppViewActivity.class);
		intent.putExtra("appid", app.appId);
		startActivity(intent);
		return true;
	}

	public void onClick(View v) {
		if (v.getId() == StringUtil.getResourceId(this, "R.id.exmobi_desktop_appmange")) {
			startActivity(new Intent(this, DemoAppManagerActivity.class));
		} else {
			startActivity(new Intent(this, DownLoadManagerActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GaeaManager.popActivity(this);
	}
}
