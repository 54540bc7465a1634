package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.apps.SrvManager;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * One native app, given as the "appid" extra: its name, version, size and description. Its
 * package is downloaded from the app server, or installed once it is here; delete removes what
 * the client holds of it. refreshView shows the app again after a download.
 */
public class NativeAppDetialActivity extends Activity implements View.OnClickListener {
	private String appId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_native_appdetial"));
		GaeaManager.setAppContext(this);
		GaeaManager.pushActivity(this);
		this.appId = getIntent().getStringExtra("appid");
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_native_install_btn")).setOnClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_native_delete_btn")).setOnClickListener(this);
		refreshView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The download result is reported to the app context.
		GaeaManager.setAppContext(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GaeaManager.popActivity(this);
	}

	public void refreshView() {
		ConnParams app = NativeAppManager.getInstance().findApp(this.appId);
		if (app == null) {
			finish();
			return;
		}
		setText("R.id.exmobi_appdetial_name", app.name);
		setText("R.id.exmobi_appdetial_version", ResUtil.getString("exmobi_nativeappdetial_version", this) + app.version);
		setText("R.id.exmobi_appdetial_size", app.size);
		setText("R.id.exmobi_app_detail_summary_info_text", app.description);
		setText("R.id.exmobi_native_install_btn", ResUtil.getString(
				NativeAppManager.getInstance().findApk(this.appId) != null ? "exmobi_res_msg_nowinstall"
						: "exmobi_nativeshare_downloadapp", this));
	}

	private void setText(String id, String text) {
		((TextView) findViewById(StringUtil.getResourceId(this, id))).setText(text);
	}

	public void onClick(View v) {
		if (v.getId() == StringUtil.getResourceId(this, "R.id.exmobi_native_delete_btn")) {
			NativeAppManager.getInstance().remove(this.appId);
			Toast.makeText(this, ResUtil.getString("exmobi_nativeappmanager_deleteappsucess", this), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		String apk = NativeAppManager.getInstance().findApk(this.appId);
		if (apk != null) {
			StringUtil.installApk(apk);
		} else {
			ConnParams app = NativeAppManager.getInstance().findApp(this.appId);
			SrvManager.sendUpdateCommand(this.appId, app != null ? app.version : "", true);
		}
	}
}
