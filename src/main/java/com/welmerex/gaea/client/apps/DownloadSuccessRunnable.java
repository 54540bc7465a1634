/*
 * Runs after an app download succeeds. It reloads the NativeAppManager list and refreshes the
 * context's view if the context is a native app detail or category detail activity. It then
 * dispatches an info alert built from resource strings through EventDispatcher with type 0.
 */
package com.welmerex.gaea.client.apps;

import android.content.Context;

import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.core.action.AlertInfo;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.nativeapp.NativeAppDetialActivity;
import com.welmerex.gaea.client.nativeapp.NativeAppManager;
import com.welmerex.gaea.client.nativeapp.NativeCategoryDetailActivity;

final class DownloadSuccessRunnable implements Runnable {
    final Context context;
    final SrvManager manager;

    DownloadSuccessRunnable(SrvManager ego, Context context) {
        this.manager = ego;
        this.context = context;
    }

    public void run() {
    	NativeAppManager.getInstance().reload();
        // A context of any other type gets no view refresh but still receives the alert.
        if (context instanceof NativeAppDetialActivity) {
            ((NativeAppDetialActivity)context).refreshView();
        } else if (context instanceof NativeCategoryDetailActivity) {
            ((NativeCategoryDetailActivity)context).refreshView();
        }
        
        AlertInfo alertinfo = new AlertInfo(AlertType.ALERT_INFO, ResUtil
                .getString("EXMOBI_RES_MSG_TIP", context), ResUtil.getString(
                "exmobi_srvmanager_appdownloadsucess", context), "", "", null);
        alertinfo.selfHandleCallback = true;		// 自行处理message callback
        alertinfo.cancelable = false;
        EventDispatcher.getInstance().dispatch(0, alertinfo, context);
    }
}
