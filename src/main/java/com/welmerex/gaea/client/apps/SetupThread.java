/*
 * Finishes an app setup or update request off the main thread. It removes the existing app unless
 * gettype is 1, then reports the result to SrvManager either as a native setup or as an update. If
 * the page stack on screen belongs to the same app, it posts RefreshPageTask to the main handler.
 */
package com.welmerex.gaea.client.apps;

import android.app.Activity;

import com.welmerex.gaea.client.core.action.ConnRequest;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.util.StringUtil;

final class SetupThread extends Thread {
    final ConnRequest request;
    final PageManager pageManager;
    final Activity activity;
    final SrvManager manager;

    SetupThread(SrvManager ego, ConnRequest reqinfo, Activity act, PageManager loader) {
        this.manager = ego;
        this.request = reqinfo;
        this.activity = act;
        this.pageManager = loader;
    }

    public void run() {
    	boolean flag = false;
        // The match ignores case, and a missing gettype does not match, so it takes the removal
        // path with flag false.
        if("1".equalsIgnoreCase(this.request.params.getValue("gettype"))) {
        	flag = true;
        } else {
            this.manager.removeApp(this.request.appId);
        }
        
        // Any native value ending in 1 selects onSetupResult; only onUpdateResult receives the
        // background flag.
        if (this.request.params.getValue("native") != null && this.request.params.getValue("native").endsWith("1")) {
            this.manager.onSetupResult(this.manager, this.activity, this.request.appId, flag, this.request.localFilePath);
        } else {
            this.manager.onUpdateResult(this.manager, this.activity, this.request.appId, flag, this.request.background, this.request.localFilePath);
        }
        if (this.pageManager.currentStack() != null && this.pageManager.currentStack().appId.equals(this.request.appId)) {
            StringUtil.mainHandler.post(new RefreshPageTask(this));
        }
    }
}
