/*
 * When run, posts a NavigationEvent with no source, flagged to invalidate and relayout, through
 * GaeaManager's switchPage.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.NavigationEvent;

final class MenuRedrawTask implements Runnable {
    final ScreenView screenView;

    MenuRedrawTask(ScreenView sc) {
        this.screenView = sc;
    }

    public void run() {
    	 NavigationEvent navEvt = new NavigationEvent();
         navEvt.source = null;
         navEvt.invalidate = true;
         navEvt.relayout = true;
		GaeaManager.getInstance().switchPage( navEvt);

    }

}
