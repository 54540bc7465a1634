/*
 * Frees a page later: when run, it calls releaseResources on the page held by the ViewRequest,
 * reading request.page at that moment.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.event.ViewRequest;

final class ReleasePageRunnable implements Runnable {

    final PageManager pageManager;

    final ViewRequest request;

    ReleasePageRunnable(PageManager pageManager, ViewRequest request) {
        this.pageManager = pageManager;
        this.request = request;
    }

    public void run() {
        request.page.releaseResources();
    }
}
