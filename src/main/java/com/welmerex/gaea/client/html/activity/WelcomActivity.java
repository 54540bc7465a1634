package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;

/**
 * The launcher. It shows the splash while the client is set up: the engine and its configuration,
 * the root folder, and the apps, wrapper and camera sounds bundled in the assets. Then the home
 * app opens in GaeaAndroid, or the desktop lists the installed apps when there is no home app;
 * when the bundled apps cannot be installed the client offers only a restart.
 * The splash stays until the first page is shown, which closes it through GaeaManager.
 */
public class WelcomActivity extends Activity {
	public static WelcomActivity instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		ActivityHelper.setupBase(this);
		ActivityHelper.setupWindow(this);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_splashlayout"));
		GaeaManager.setAppContext(this);
		// Configuration and modules first: the root folder is only known after it.
		GaeaManager.init(this);
		GaeaManager.pushActivity(this);
		showWelcomeImage();
		// Copying the bundled files may take a while, so it runs beside the splash.
		new Thread() {
			public void run() {
				final boolean installed = setUp();
				runOnUiThread(new Runnable() {
					public void run() {
						openStartScreen(installed);
					}
				});
			}
		}.start();
	}

	/**
	 * The start-up image the server chose last time, if one was kept, covers the splash.
	 */
	private void showWelcomeImage() {
		File[] images = new File(AppConfig.getRootPath() + "data/welcomeimage/").listFiles();
		if (images != null && images.length > 0) {
			Drawable image = Drawable.createFromPath(images[0].getPath());
			if (image != null) {
				findViewById(StringUtil.getResourceId(this, "R.id.exmobi_splashlayout")).setBackgroundDrawable(image);
			}
		}
	}

	/**
	 * Creates the root folder and installs the bundled files; false when the preload apps could
	 * not be installed.
	 */
	boolean setUp() {
		File apps = new File(AppConfig.getRootPath() + "apps/");
		if (!apps.exists() && !apps.mkdirs()) {
			Log.e("WelcomActivity", "setUp(): can NOT make directory " + apps.getPath());
		}
		GaeaManager.installWrapper(this);
		GaeaManager.installCameraAudio(this);
		return GaeaManager.installPreload2(this);
	}

	/**
	 * Opens the home app when it is installed, the desktop otherwise.
	 */
	void openStartScreen(boolean installed) {
		if (isFinishing()) {
			return;
		}
		if (!installed) {
			// The bundled apps are missing or broken: the client can only be restarted.
			new AlertDialog.Builder(this)
					.setTitle(ResUtil.getString("EXMOBI_RES_MSG_TIP", this))
					.setMessage(ResUtil.getString("exmobi_res_msg_installfail", this))
					.setCancelable(false)
					.setPositiveButton(ResUtil.getString("exmobi_res_msg_restartclient", this),
							new RestartAppClickListener(new ActivityHolder(this)))
					.show();
			return;
		}
		String homeAppId = AppConfig.homeAppId;
		if (homeAppId != null && homeAppId.length() > 0
				&& new File(AppConfig.getRootPath() + "apps/" + homeAppId.toLowerCase()).exists()) {
			Intent intent = new Intent(this, GaeaAndroid.class);
			intent.putExtra("appid", homeAppId);
			startActivity(intent);
		} else {
			startActivity(new Intent(this, DeskTopActivity.class));
			close();
		}
	}

	/**
	 * Takes the splash away.
	 */
	public void close() {
		GaeaManager.popActivity(this);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GaeaManager.popActivity(this);
		if (instance == this) {
			instance = null;
		}
	}
}
