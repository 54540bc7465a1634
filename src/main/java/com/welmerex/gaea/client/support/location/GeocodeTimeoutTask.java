/*
 * Timer task that ends a reverse-geocode request at its deadline. It shuts down the owner's
 * client, aborts and drops the pending post, sets status 2 and fires the callback. The callback
 * carries the owner's location, which reverseGeocode resets to null before it starts.
 */
package com.welmerex.gaea.client.support.location;

import com.welmerex.gaea.client.util.LogUtil;

import java.util.TimerTask;

final class GeocodeTimeoutTask extends TimerTask {

    GeocodeTimeoutTask(GoogleLocator owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LogUtil.logInfo("网络请求超时");
        if (owner.httpClient != null) {
            LogUtil.logInfo("shutdown 连接");
            owner.httpClient.getConnectionManager().shutdown();
        }
        if (owner.httpPost != null) {
            LogUtil.logInfo("post.abort");
            owner.httpPost.abort();
            owner.httpPost = null;
        }

        owner.status = 2;
        owner.notifyCallback();

    }

    final GoogleLocator owner;
}
