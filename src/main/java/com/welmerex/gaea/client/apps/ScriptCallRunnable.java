/*
 * Calls the request's fail callback, when one is set, with a single empty-string argument through
 * JScript; otherwise it does nothing.
 */
package com.welmerex.gaea.client.apps;

final class ScriptCallRunnable implements Runnable {
    final HttpReqInfo reqInfo;

    ScriptCallRunnable(HttpReqInfo ego) {
        this.reqInfo = ego;
    }

    public void run() {
        if (this.reqInfo.failCallback != null) {
            com.welmerex.gaea.client.html.js.JScript.call(this.reqInfo.failCallback, new Object [] {""});
        }
    }
}
