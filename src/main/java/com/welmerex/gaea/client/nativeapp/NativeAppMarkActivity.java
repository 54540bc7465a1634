package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The native apps the client holds, as a grid. A tap shows the app's details; the category
 * button lists them with their versions.
 */
public class NativeAppMarkActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ArrayList apps = new ArrayList();
	private final ArrayList items = new ArrayList();
	private SimpleAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_native_applaction_mark"));
		GridView grid = (GridView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_native_mark_gridview"));
		this.adapter = new SimpleAdapter(this, this.items,
				StringUtil.getResourceId(this, "R.layout.exmobi_native_grid_item"),
				new String[] { "icon", "name" },
				new int[] { StringUtil.getResourceId(this, "R.id.exmobi_native_grid_item_logo"),
						StringUtil.getResourceId(this, "R.id.exmobi_native_grid_item_name") });
		grid.setAdapter(this.adapter);
		grid.setEmptyView(findViewById(StringUtil.getResourceId(this, "R.id.exmobi_native_appmark_emptylinear")));
		grid.setOnItemClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_native_appmark_fenlei")).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.apps = NativeAppManager.getInstance().getApps();
		this.items.clear();
		String defaultIcon = String.valueOf(StringUtil.getResourceId(this, "R.drawable.exmobi_native_grid_icon"));
		for (int i = 0; i < this.apps.size(); i++) {
			ConnParams app = (ConnParams) this.apps.get(i);
			HashMap item = new HashMap();
			item.put("icon", new File(app.iconPath).isFile() ? app.iconPath : defaultIcon);
			item.put("name", app.name);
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
		startActivity(new Intent(this, NativeCategoryDetailActivity.class));
	}
}
