package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.js.JSAddrInfo;

/**
 * Hands the first place found to the overlay callback with code 0. Nothing happens when no
 * callback is set.
 */
final class PoiSearchResultTask implements Runnable {
    final SearchPoiTask owner;
    final JSAddrInfo addrInfo;

    PoiSearchResultTask(SearchPoiTask task, JSAddrInfo addrInfo) {
        super();
        this.owner = task;
        this.addrInfo = addrInfo;
    }

    @Override
    public void run() {
        if (this.owner.owner.overlayCallback != null) {
            this.owner.owner.getHtmlPage().jsEngine.callJSFunction(this.owner.owner.overlayCallback, new Object[] { this.addrInfo, Integer.valueOf(0) });
        }
    }
}
