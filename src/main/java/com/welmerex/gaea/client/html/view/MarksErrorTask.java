package com.welmerex.gaea.client.html.view;

/**
 * Reports a marker search that failed. The marker callback receives a null result and code -1.
 * Nothing happens when no callback is set.
 */
final class MarksErrorTask implements Runnable {
    final SearchPoiMarksTask owner;

    MarksErrorTask(SearchPoiMarksTask task) {
        super();
        this.owner = task;
    }

    @Override
    public void run() {
        if (this.owner.owner.markerCallback != null) {
            this.owner.owner.getHtmlPage().jsEngine.callJSFunction(this.owner.owner.markerCallback, new Object[] { null, Integer.valueOf(-1) });
        }
    }
}
