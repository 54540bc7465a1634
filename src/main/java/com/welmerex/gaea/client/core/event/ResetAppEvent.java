package com.welmerex.gaea.client.core.event;

import org.mozilla.javascript.Function;

/**
 * Checks an app's version with the server (type 32, to the data module).
 */
public class ResetAppEvent extends AppPaths {
    public static final int TYPE = 32;
    public String appId = "";
    public String appVersion = "";
    public Object payload;
    public Function callback;
    public boolean isSilent;
    public boolean showPrompt = true;

    public ResetAppEvent(String appId, String appVersion) {
        super(TYPE);
        this.appId = appId;
        this.appVersion = appVersion;
    }
}
