/*
 * Defers stopping a page: when run, it calls onStop2(false) on the page it was given at
 * construction.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;

final class PageDeactivateRunnable implements Runnable {
    final WindowManager2 manager;

    final HtmlPage page;

    PageDeactivateRunnable(WindowManager2 manager, HtmlPage page) {
        this.manager = manager;
        this.page = page;
    }

    public void run() {
        page.onStop2(false);
    }
}
