/*
 * When run, refreshes the main view through GaeaManager and then posts a NavigationEvent with no
 * source and the refreshWindow flag through switchPage.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.NavigationEvent;

final class MenuRefreshTask implements Runnable {
    final ScreenView screenView;

    MenuRefreshTask(ScreenView sc) {
        this.screenView = sc;
    }

    public void run() {
    	GaeaManager.getInstance().refreshMainView();
    	NavigationEvent navEvt = new NavigationEvent();
        navEvt.source = null;
        navEvt.refreshWindow = true;
		GaeaManager.getInstance().switchPage(navEvt);

    }
}
