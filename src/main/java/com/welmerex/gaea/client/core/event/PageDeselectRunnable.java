/*
 * Calls onStop2(false) on its page when run, so the stop can be posted to run later.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;

final class PageDeselectRunnable implements Runnable {
    final WindowManager2 manager;

    final HtmlPage page;

    PageDeselectRunnable(WindowManager2 manager, HtmlPage page) {
        this.manager = manager;
        this.page = page;
    }

    public void run() {
        page.onStop2(false);
    }
}
