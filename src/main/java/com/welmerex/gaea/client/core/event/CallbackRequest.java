package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.core.action.BaseView;

/**
 * A request whose answer goes back to a script callback (type 64, to the data module).
 */
public class CallbackRequest extends AppPaths {
    public static final int TYPE = 64;
    public String appId = "";
    public String url = "";
    public int requestId;
    public int callbackType;
    public String callbackName;
    public int callbackEventId;
    public String callbackKey;
    public BaseView listener;
    public FormData params = new FormData();

    public CallbackRequest() {
        super(TYPE);
    }

    public CallbackRequest(CallbackRequest other) {
        super(TYPE);
        appId = other.appId;
        url = other.url;
        requestId = other.requestId;
        callbackType = other.callbackType;
        callbackName = other.callbackName;
        callbackEventId = other.callbackEventId;
        callbackKey = other.callbackKey;
        listener = other.listener;
        params = other.params;
    }
}
