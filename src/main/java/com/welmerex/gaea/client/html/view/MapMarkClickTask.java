/*
 * Runnable that refreshes the marker overlay of the view reached through its GeocodeTask. Then, if
 * a closeCallback is set, it calls that JavaScript function with the chosen mark and the code 0.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.js.JSMapMark;

final class MapMarkClickTask implements Runnable {
    final GeocodeTask owner;
    final JSMapMark mark;

    MapMarkClickTask(GeocodeTask geocodeTask, JSMapMark mapMark) {
        super();
        this.owner = geocodeTask;
        this.mark = mapMark;
    }

    @Override
    public void run() {
        this.owner.owner.refreshMarkerOverlay();
        if (this.owner.owner.closeCallback != null) {
            this.owner.owner.getHtmlPage().jsEngine.callJSFunction(this.owner.owner.closeCallback, new Object[] { this.mark, Integer.valueOf(0) });
        }
    }
}
