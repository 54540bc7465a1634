package com.welmerex.gaea.client.core.event;

/**
 * Sends the value of a view of a page.
 */
public class PageRequest extends AppPaths {
    public static final int TYPE = 80;
    public String pageId;
    public int viewId;
    public String appId = "";
    public String sessionKey = "";
    public String content;
    public String value;
    public String charset;
    public boolean async = true;

    public PageRequest() {
        super(TYPE);
    }
}
