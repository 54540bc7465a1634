/*
 * Runs onStop2(false) for the page passed at construction, letting the caller queue the stop
 * instead of doing it at once.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;

final class PageResetRunnable implements Runnable {
    final WindowManager2 manager;

    final HtmlPage page;

    PageResetRunnable(WindowManager2 manager, HtmlPage page) {
        this.manager = manager;
        this.page = page;
    }

    public void run() {
        page.onStop2(false);
    }
}
