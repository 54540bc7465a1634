/*
 * Switches to a child page in place when run: the page is dismissed with event type 1 and drawn
 * with canvas mode 1 and no animation, and zoom is reset on it and on every stacked page. Unlike
 * the other switch runnables, it calls no lifecycle methods.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.html.ChildPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.canvas.CanvasOptions;

final class SwitchToPageRunnable implements Runnable {
    final WindowManager2 manager;

    final ChildPage page;

    SwitchToPageRunnable(WindowManager2 manager, ChildPage page) {
        this.manager = manager;
        this.page = page;
    }

    public void run() {
        manager.dismissPage(page, 1);
        page.isDragging = false;

        CanvasOptions options = new CanvasOptions();
        options.alpha = 1;
        options.rotation = 0;
        options.mode = 1;
        GaeaManager.getInstance().getCanvasFor(page).setSwitchManner(
                options);

        NavigationEvent nvevt = new NavigationEvent();
        nvevt.rect = null;
        nvevt.page = page;
        nvevt.animated = false;
        nvevt.switchType = 0;
        GaeaManager.getInstance().switchPage(nvevt);
        GaeaManager.getInstance().getCanvasFor(page).setSwitchManner(null);
        page.zoomLevel = 0;
        for (int i = 0; i < manager.pageStack.size(); i++) {
            // This local page shadows the field, so the loop resets each stack entry; the child
            // page itself was reset just before the loop.
            HtmlPage page = (HtmlPage) manager.pageStack.get(i);
            page.zoomLevel = 0;
        }
    }
}
