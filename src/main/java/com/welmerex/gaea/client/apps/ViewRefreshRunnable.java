/*
 * Refreshes the page host captured at construction; run does not read the stored request.
 */
package com.welmerex.gaea.client.apps;

import com.welmerex.gaea.client.html.view.PageHost;

final class ViewRefreshRunnable implements Runnable {
    final PageHost host;
    final HttpReqInfo reqInfo;

    ViewRefreshRunnable(HttpReqInfo ego, PageHost viewHost) {
        this.reqInfo = ego;
        this.host = viewHost;
    }

    public void run() {
        this.host.refresh();
    }
}
