/*
 * Runnable that hides the switch view through GaeaManager and then requests a page switch, using a
 * NavigationEvent with a null target and no page set.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.NavigationEvent;

final class ScreenRefreshTask implements Runnable {
    final ScreenView view;
    ScreenRefreshTask(ScreenView view) {
        this.view = view;
    }
    @Override
    public void run() {
        GaeaManager.getInstance().hideSwitchView();
        NavigationEvent naviEvent = new NavigationEvent();
        naviEvent.target = null;
        GaeaManager.getInstance().switchPage(naviEvent);
    }
}
