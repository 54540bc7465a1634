/*
 * Runnable that, when executed, asks the TabbarView it holds to run relayout.
 */
package com.welmerex.gaea.client.html.view;

final class DeferredRefreshTask implements Runnable {
    final TabbarView target;
    DeferredRefreshTask(TabbarView target) {
        this.target = target;
    }
    @Override
    public void run() {
        target.relayout();
    }
}
