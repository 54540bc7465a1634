package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.welmerex.gaea.client.apps.AppInfo;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.app.LifecycleState;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.OpenDataRequest;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * The main activity. Its ActivityResultHandler builds the main canvas screen and the overlay
 * screen on top of it; the start page of the app given as the "appid" extra, or of the home app,
 * opens there in a stack of its own. Results, keys and configuration changes all go through the
 * handler.
 */
public class GaeaAndroid extends Activity {
	/**
	 * An event that has to wait for the canvas surface; GaeaCanvas sends it to the page manager
	 * once the surface is created.
	 */
	public static AppPaths pendingEvent = null;

	private ActivityResultHandler controller;
	private boolean keyPressed = false;
	// While an image preview is open the user may turn the screen freely.
	private boolean previewMode = false;

	public ActivityResultHandler getController() {
		return this.controller;
	}

	public void enterPreviewMode() {
		this.previewMode = true;
	}

	public void exitPreviewMode() {
		this.previewMode = false;
	}

	/**
	 * Locks the screen to the display config's orientation, unless a preview is open.
	 */
	public void refreshOrientation() {
		if (this.previewMode) {
			return;
		}
		if (AppConfig.getDisplayConfig().isLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setupBase(this);
		ActivityHelper.setupWindow(this);
		// Does nothing when the launcher has already set the engine up.
		GaeaManager.init(this);
		refreshOrientation();
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_main"));
		// The handler makes this activity the app context, builds both screens and pushes it.
		this.controller = new ActivityResultHandler(this);
		this.controller.initMainScreen();
		((ViewGroup) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_AbsoluteLayout01"))).addView(GaeaManager.getInstance().mainView);
		((ViewGroup) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_AbsoluteLayout02"))).addView(GaeaManager.getInstance().mapView);
		// The canvas surface does not exist yet: the start page waits in pendingEvent.
		String appId = getIntent().getStringExtra("appid");
		pendingEvent = buildStartRequest(appId != null && appId.length() > 0 ? appId : AppConfig.homeAppId);
	}

	/**
	 * The activity is kept single: an app chosen on the desktop while it runs comes here, and its
	 * start page opens once this activity is on top again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		OpenDataRequest request = buildStartRequest(intent.getStringExtra("appid"));
		if (request != null) {
			StringUtil.postOpenPage(request, this);
		}
	}

	/**
	 * The request that opens the start page of an installed app in a stack of its own; null when
	 * the app or its start page cannot be read.
	 */
	private OpenDataRequest buildStartRequest(String appId) {
		if (appId == null || appId.length() == 0) {
			return null;
		}
		AppInfo app = StringUtil.loadAppInfo(StringUtil.getAppPath(appId, "config.xml"), this);
		if (app == null || app.startPage == null || app.startPage.length() == 0) {
			return null;
		}
		String xml = FileUtil.readString(StringUtil.getAppPath(appId, app.startPage), this);
		if (xml == null || xml.length() == 0) {
			return null;
		}
		OpenDataRequest request = new OpenDataRequest();
		request.appId = appId;
		request.pageName = app.startPage;
		request.content = xml;
		request.newStack = true;
		return request;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Like the map activities, only accepted results are handed on.
		if (resultCode == RESULT_OK) {
			this.controller.onActivityResult2(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.controller.onConfigurationChanged(newConfig);
		GaeaManager.getInstance().updateScreenSize(0);
		GaeaManager.getInstance().refreshMainView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key-up is handled only after its key-down was seen here.
		this.keyPressed = true;
		if (this.controller.isSystemKey(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!this.keyPressed) {
			return true;
		}
		this.keyPressed = false;
		if (this.controller.handleKeyEvent(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GaeaManager.getInstance().setLifecycleState(LifecycleState.OnStart);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GaeaManager.setAppContext(this);
		GaeaManager.getInstance().setPaused(false);
		GaeaManager.getInstance().setLifecycleState(LifecycleState.OnResume);
		this.controller.resumePage();
		// Hands a pattern set on SetPatternActivity back to the script that asked for it.
		StringUtil.mainHandler.post(new PatternCallback(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		GaeaManager.getInstance().setPaused(true);
		GaeaManager.getInstance().setLifecycleState(LifecycleState.OnPause);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GaeaManager.getInstance().setLifecycleState(LifecycleState.OnStop);
	}

	@Override
	protected void onDestroy() {
		this.controller.releaseCanvases();
		super.onDestroy();
		GaeaManager.popActivity(this);
		GaeaManager.getInstance().setLifecycleState(LifecycleState.OnDestroy);
	}
}
