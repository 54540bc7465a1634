/*
 * Switches the root page host to the setup display for a connection request. It clears the host
 * and sets the manager's view mode and the host's focus index, loaded and visible fields. It picks
 * the background or foreground setup display mode from the request. Only then does it call
 * updateView with the SetupApp state, so updateView sees the reset fields.
 */
package com.welmerex.gaea.client.apps;

import android.app.Activity;

import com.welmerex.gaea.client.core.action.ConnRequest;
import com.welmerex.gaea.client.core.action.DisplayMode;
import com.welmerex.gaea.client.core.action.TransferState;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.html.view.PageHost;

final class ShowSetupRunnable implements Runnable {
    final Activity activity;
    final PageManager pageManager;
    final SrvManager manager;
    final ConnRequest request;

    ShowSetupRunnable(SrvManager ego, PageManager loader, ConnRequest task, Activity act) {
        this.manager = ego;
        this.pageManager = loader;
        this.request = task;
        this.activity = act;
    }

    public void run() {
        PageHost viewhost = this.pageManager.rootView;
        viewhost.clear();
        this.pageManager.viewMode = DisplayMode.ShowNcView;
        viewhost.focusIndex = -99999;
        viewhost.loaded = false;
        viewhost.visible = true;
        if(this.request.background) {
        	viewhost.displayMode = DisplayMode.BGappSetup;
        } else {
        	viewhost.displayMode = DisplayMode.showSetupApp;
        }
        
        viewhost.updateView(0, 0, TransferState.SetupApp, this.activity);
    }
}
