/*
 * Posted by SwitchPageRunnable to switch GaeaManager to that runnable's page again later, using a
 * new NavigationEvent with rect null and the page set.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.NavigationEvent;

final class PageCallbackRunnable implements Runnable {
    final SwitchPageRunnable owner;

    PageCallbackRunnable(SwitchPageRunnable owner) {
        this.owner = owner;
    }

    public void run() {
        NavigationEvent e = new NavigationEvent();
        e.rect = null;
        e.page = owner.page;
        GaeaManager.getInstance().switchPage(e);
    }
}
