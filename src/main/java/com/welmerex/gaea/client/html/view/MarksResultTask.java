package com.welmerex.gaea.client.html.view;

import java.util.List;

/**
 * Hands the marks made from the places found (an empty array when the page was) to the marker
 * callback with code 0.
 */
final class MarksResultTask implements Runnable {
    final SearchPoiMarksTask owner;
    final List markList;

    MarksResultTask(SearchPoiMarksTask task, List markList) {
        super();
        this.owner = task;
        this.markList = markList;
    }

    @Override
    public void run() {
        if (this.owner.owner.markerCallback != null) {
            this.owner.owner.getHtmlPage().jsEngine.callJSFunction(this.owner.owner.markerCallback, new Object[] { this.markList.toArray(), Integer.valueOf(0) });
        }
    }
}
