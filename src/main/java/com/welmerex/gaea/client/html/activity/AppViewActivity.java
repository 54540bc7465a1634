package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.apps.SrvManager;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;

/**
 * One installed app, given as the "appid" extra: its icon, name and version, with buttons to open,
 * update or remove it. After a removal the result alert closes this screen.
 */
public class AppViewActivity extends Activity implements View.OnClickListener {
	private String appId;
	private ConnParams app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setupBase(this);
		ActivityHelper.setupWindow(this);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_widget_info"));
		GaeaManager.setAppContext(this);
		GaeaManager.pushActivity(this);
		this.appId = getIntent().getStringExtra("appid");
		this.app = GaeaManager.loadConfig(StringUtil.getAppPath(this.appId, "config.xml"), this);
		TextView name = (TextView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_widget_name"));
		TextView info = (TextView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_widgetInfo"));
		ImageView icon = (ImageView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_widget_icon"));
		if (this.app != null) {
			name.setText(this.app.name);
			info.setText(ResUtil.getString("exmobi_appviewactivity_appversion", this) + this.app.version);
			if (this.app.iconPath != null && new File(this.app.iconPath).exists()) {
				icon.setImageBitmap(BitmapFactory.decodeFile(this.app.iconPath));
			}
		} else {
			name.setText(this.appId);
		}
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_widget_button_on")).setOnClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_widget_view_operate_update")).setOnClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_widget_view_operate_uninstall")).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GaeaManager.setAppContext(this);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == StringUtil.getResourceId(this, "R.id.exmobi_widget_button_on")) {
			Intent intent = new Intent(this, GaeaAndroid.class);
			intent.putExtra("appid", this.appId);
			startActivity(intent);
			finish();
		} else if (id == StringUtil.getResourceId(this, "R.id.exmobi_widget_view_operate_update")) {
			SrvManager.sendUpdateCommand(this.appId, this.app != null ? this.app.version : "", false);
		} else {
			// The result comes back to this screen: success answers with script:closeactivity.
			SrvManager.startAppAction(this.appId, "", this, null, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GaeaManager.popActivity(this);
	}
}
