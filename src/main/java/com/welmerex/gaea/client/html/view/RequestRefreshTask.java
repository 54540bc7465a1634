/*
 * Runnable that triggers a page switch through GaeaManager, sending a new NavigationEvent whose
 * target is null and whose page is left at its default.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.NavigationEvent;

final class RequestRefreshTask implements Runnable {
    final ScreenView screen;
    RequestRefreshTask(ScreenView screen) {
        this.screen = screen;
    }
    @Override
    public void run() {
        NavigationEvent naviEvent = new NavigationEvent();
        naviEvent.target = null;
        GaeaManager.getInstance().switchPage(naviEvent);
    }
}
