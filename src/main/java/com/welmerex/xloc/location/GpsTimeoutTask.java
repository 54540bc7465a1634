/*
 * Timer task that aborts the given GoogleLocator's pending HTTP POST when it fires, and does
 * nothing if no request is set at that moment.
 */
package com.welmerex.xloc.location;

import com.welmerex.gaea.client.support.location.GoogleLocator;
import com.welmerex.gaea.client.util.LogUtil;

import java.util.TimerTask;

/** URL请求超时类*/
final class GpsTimeoutTask extends TimerTask
{
    final GoogleLocator request;

    GpsTimeoutTask(GoogleLocator request)
    {
        this.request = request;
    }

    @Override
    public void run()
    {
        if (this.request.httpPost != null)
        {
            this.request.httpPost.abort();
            LogUtil.writeLog("网络请求超时");
        }
    }
}
