/*
 * Runnable that, if the view reached through its GeocodeTask has a closeCallback, calls that
 * JavaScript function with a null mark and the code -1.
 */
package com.welmerex.gaea.client.html.view;

final class MapMarkNoneCallback implements Runnable {
    final GeocodeTask owner;

    MapMarkNoneCallback(GeocodeTask geocodeTask) {
        super();
        this.owner = geocodeTask;
    }

    @Override
    public void run() {
        if (this.owner.owner.closeCallback != null) {
            this.owner.owner.getHtmlPage().jsEngine.callJSFunction(this.owner.owner.closeCallback, new Object[] { null, Integer.valueOf(-1) });
        }
    }
}
