/*
 * Runnable that loadLocalResponse posts to the handler to deliver a locally read start page. When
 * the app is in the foreground the OpenDataRequest is dispatched to module 0; otherwise StringUtil
 * shows it directly.
 */
package com.welmerex.gaea.client.net.http;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.OpenDataRequest;

final class ResultPoster implements Runnable {

    final OpenDataRequest result;
    final HttpRequest owner;
    final Context context;

    ResultPoster(HttpRequest owner, OpenDataRequest result, 
            Context context) {
        this.owner = owner;
        this.result = result;
        this.context = context;

    }

    @Override
    public void run() {
        if(StringUtil.isForeground(GaeaManager.appContext)){
            EventDispatcher.getInstance().dispatch(0,result, context);
        }else{
            StringUtil.showOpenData(result, context);
        }
        
    }

}
