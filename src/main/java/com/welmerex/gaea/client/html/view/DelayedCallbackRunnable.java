/*
 * When run, pushes the host's current page info to its page listener and then passes the stored
 * tag and code to onCallback. It does nothing while no listener is set.
 */
package com.welmerex.gaea.client.html.view;

final class DelayedCallbackRunnable implements Runnable {
    final PageHost owner;
    final String tag;
    final int code;

    DelayedCallbackRunnable(PageHost pageHost, String tag, int code) {
        this.owner = pageHost;
        this.tag = tag;
        this.code = code;
    }

    @Override
    public void run() {
        if (this.owner.pageListener != null) {
            // update runs before onCallback, so the listener already has fresh page info when the
            // callback arrives. An exception from either call is printed rather than thrown, and a
            // failing update skips onCallback.
            try {
                this.owner.pageListener.update(this.owner.getPageInfo());
                this.owner.pageListener.onCallback(this.tag, this.code);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
