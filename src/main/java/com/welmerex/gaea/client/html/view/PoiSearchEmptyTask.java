package com.welmerex.gaea.client.html.view;

/**
 * Reports a place search that found nothing. The overlay callback receives a null result and code
 * -1. Nothing happens when no callback is set.
 */
final class PoiSearchEmptyTask implements Runnable {
    final SearchPoiTask owner;

    PoiSearchEmptyTask(SearchPoiTask task) {
        super();
        this.owner = task;
    }

    @Override
    public void run() {
        if (this.owner.owner.overlayCallback != null) {
            this.owner.owner.getHtmlPage().jsEngine.callJSFunction(this.owner.owner.overlayCallback, new Object[] { null, Integer.valueOf(-1) });
        }
    }
}
