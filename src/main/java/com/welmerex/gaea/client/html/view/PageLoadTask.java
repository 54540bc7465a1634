/*
 * Runnable that reloads the page the user should see. It reads the PageManager at index 0 of the
 * EventDispatcher and takes the top page of its current stack; when that page is a ChildPage, it
 * uses the entry just below it instead. If the chosen page has resetOnShow set, the main view is
 * refreshed first. A NavigationEvent with reload set and that page is then passed to switchPage.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.WindowManager2;
import com.welmerex.gaea.client.html.ChildPage;
import com.welmerex.gaea.client.html.HtmlPage;

final class PageLoadTask implements Runnable {
    final ScreenView screen;
    PageLoadTask(ScreenView screen) {
        this.screen = screen;
    }
    @Override
    public void run() {
        HtmlPage htmlPage = null;
        // If there is no manager or no current stack, htmlPage stays null and the event below is
        // sent with no page.
        PageManager page = (PageManager) EventDispatcher.getInstance().getManager(
                0);
        if (page != null && page.currentStack() != null) {
            WindowManager2 windowHtmlManager = page.currentStack();
            htmlPage = windowHtmlManager.getTopPage();
            if (htmlPage != null && htmlPage instanceof ChildPage) {
                // For a child page the entry at topIndex - 1 is used, e.g. index 3 uses
                // pageStack[2]; an out-of-range index keeps the child page.
                int currPage = page.currentStack().topIndex - 1;
                if (currPage >= 0
                        && currPage < windowHtmlManager.getPageCount()) {
                    htmlPage = (HtmlPage) windowHtmlManager.pageStack
                            .get(currPage);
                }
            }

            // The refresh runs before the page switch below, so the switch happens after the main
            // view has been refreshed.
            if (htmlPage != null && htmlPage.resetOnShow) {
                GaeaManager.getInstance().refreshMainView();
            }
        }

        NavigationEvent naviEvent = new NavigationEvent();
        naviEvent.page = htmlPage;
        naviEvent.target = null;
        naviEvent.reload = true;

        GaeaManager.getInstance().switchPage(naviEvent);
    }
}
