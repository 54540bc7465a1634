package com.welmerex.gaea.client.html.view;

/**
 * Reports a place list search that found nothing. The location callback receives a null result
 * and code -1. Nothing happens when no callback is set.
 */
final class PoiListEmptyTask implements Runnable {
    final SearchPoiListTask owner;

    PoiListEmptyTask(SearchPoiListTask task) {
        super();
        this.owner = task;
    }

    @Override
    public void run() {
        if (this.owner.owner.locationCallback != null) {
            this.owner.owner.getHtmlPage().jsEngine.callJSFunction(this.owner.owner.locationCallback, new Object[] { null, Integer.valueOf(-1) });
        }
    }
}
