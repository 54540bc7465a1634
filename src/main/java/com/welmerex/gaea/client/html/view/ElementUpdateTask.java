/*
 * Runnable that navigates to a given HtmlPage: each run builds a NavigationEvent carrying that
 * page and no target, then hands it to GaeaManager's switchPage.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.html.HtmlPage;

final class ElementUpdateTask implements Runnable {
    final ContainerElement owner;
    final HtmlPage page;
    ElementUpdateTask(ContainerElement owner, HtmlPage page) {
        this.owner = owner;
        this.page = page;
    }
    @Override
    public void run() {
        NavigationEvent naviEvent = new NavigationEvent();
        // With no target element, the page field alone tells switchPage where to go.
        naviEvent.target = null;
        naviEvent.page = page;
        GaeaManager.getInstance().switchPage(naviEvent);
    }
}
