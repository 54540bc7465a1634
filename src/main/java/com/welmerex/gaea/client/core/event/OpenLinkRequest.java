package com.welmerex.gaea.client.core.event;

/**
 * Opens a page of a paged document from its link.
 */
public class OpenLinkRequest extends AppPaths {
    public static final int TYPE = 81;
    public String requestId;
    public String appId = "";
    public String sessionKey = "";
    public String pageLabel;
    public String requestParam;
    public String openType;
    public boolean closeCurrent;
    public boolean useCache = true;

    public OpenLinkRequest() {
        super(TYPE);
    }
}
