package com.welmerex.gaea.client.html.view;

import java.util.List;

/**
 * Hands the places found, as an array of address entries (empty when the page was), to the
 * location callback with code 0.
 */
final class PoiListResultTask implements Runnable {
    final SearchPoiListTask owner;
    final List addrList;

    PoiListResultTask(SearchPoiListTask task, List addrList) {
        super();
        this.owner = task;
        this.addrList = addrList;
    }

    @Override
    public void run() {
        if (this.owner.owner.locationCallback != null) {
            this.owner.owner.getHtmlPage().jsEngine.callJSFunction(this.owner.owner.locationCallback, new Object[] { this.addrList.toArray(), Integer.valueOf(0) });
        }
    }
}
