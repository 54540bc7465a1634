/*
 * Sends its ActionRequest through the shared EventDispatcher, with the argument 1 and the app
 * context, whenever this Runnable is run.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.action.ActionRequest;
import com.welmerex.gaea.client.core.engine.EventDispatcher;

final class RequestTask implements Runnable
{
    final RequestSenderView owner;
    final ActionRequest request;
    RequestTask( final RequestSenderView owner, final ActionRequest request)
    {
        this.owner = owner;
        this.request = request;
    }
    public void run()
    {
        EventDispatcher.getInstance().dispatch(1, this.request, GaeaManager.getAppContext());
    }
}
