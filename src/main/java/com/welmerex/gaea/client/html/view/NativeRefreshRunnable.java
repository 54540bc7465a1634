/*
 * Wraps a call to the owner's repaint in a Runnable so that it can be posted and run later.
 */
package com.welmerex.gaea.client.html.view;

final class NativeRefreshRunnable implements Runnable {
    final NativeComponentView owner;

    NativeRefreshRunnable(NativeComponentView nativeComponentView) {
        this.owner = nativeComponentView;
    }

    @Override
    public void run() {
        this.owner.repaint();
    }
}
