/*
 * Timer task that ends a cell-location request at its deadline. It shuts the owner's client down,
 * aborts and drops the pending post, and sets status 2. It then hands the fallback location to the
 * owner's one-shot callback; locate passes null as the fallback for non-CDMA cells.
 */
package com.welmerex.gaea.client.support.location;

import android.location.Location;

import com.welmerex.gaea.client.util.LogUtil;

import java.util.TimerTask;

final class ConnectionTimeoutTask extends TimerTask {
    final GoogleLocator owner;
    final Location fallbackLocation;
    
    ConnectionTimeoutTask(GoogleLocator owner, Location fallbackLocation) {
        this.owner = owner;
        this.fallbackLocation = fallbackLocation;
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
        owner.location = fallbackLocation;
        
        owner.notifyCallback();
    }
}
