/*
 * Runnable that calls relayout on the TreeView it was built with, each time it runs.
 */
package com.welmerex.gaea.client.html.view;

final class DelayedRefreshTask implements Runnable {
    final TreeView target;
    DelayedRefreshTask(TreeView target) {
        this.target = target;
    }
    @Override
    public void run() {
        target.relayout();
    }
}
