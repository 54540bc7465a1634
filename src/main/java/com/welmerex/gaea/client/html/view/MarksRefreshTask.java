package com.welmerex.gaea.client.html.view;

/**
 * Rebuilds the owner's marker overlay after a search added markers.
 */
final class MarksRefreshTask implements Runnable {
    final SearchPoiMarksTask owner;

    MarksRefreshTask(SearchPoiMarksTask task) {
        super();
        this.owner = task;
    }

    @Override
    public void run() {
        this.owner.owner.refreshMarkerOverlay();
    }
}
