/*
 * Runs one request's connection on a new thread, calling prepareClient before send, which receives
 * the given context.
 */
package com.welmerex.gaea.client.apps;

import android.content.Context;

final class ImageLoadThread extends Thread {
    final Context context;
    final HttpReqInfo reqInfo;

    ImageLoadThread(HttpReqInfo ego, Context context) {
        this.reqInfo = ego;
        this.context = context;
    }

    public final void run() {
        this.reqInfo.connection.prepareClient();
        this.reqInfo.connection.send(this.context);
    }
}
