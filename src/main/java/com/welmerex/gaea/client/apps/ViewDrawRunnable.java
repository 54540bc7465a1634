/*
 * Passes the two ints, state and context captured at construction to updateView on the request's
 * view host. That host is looked up from the request at run time, not at construction.
 */
package com.welmerex.gaea.client.apps;

import android.content.Context;

import com.welmerex.gaea.client.core.action.TransferState;

final class ViewDrawRunnable implements Runnable {
    final int arg1;
    final TransferState state;
    final int arg2;
    final HttpReqInfo reqInfo;
    final Context context;

    ViewDrawRunnable(HttpReqInfo ego, int arg1, int arg2, TransferState state, Context context) {
        this.reqInfo = ego;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.state = state;
        this.context = context;
    }

    public void run() {
        this.reqInfo.viewHost.updateView(this.arg1, this.arg2, this.state, this.context);
    }
}
