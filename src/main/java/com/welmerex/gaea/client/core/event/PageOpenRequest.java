package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Opens a page from the page cache (type 12, to the data module).
 */
public class PageOpenRequest extends AppPaths {
    public static final int TYPE = 12;
    public String url;
    public String path = "";
    public String pagePath = "";
    public String appId = "";
    public HtmlPage page;
    public int target;
    public boolean triggeredByAction;
    public int openMode;
    public String pushIdentifier = "";
    public String channelId = "";

    public PageOpenRequest() {
        super(TYPE);
    }
}
