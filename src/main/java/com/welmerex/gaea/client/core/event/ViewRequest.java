package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.PageView;

/**
 * Data for a view of a page (type 26, to the page module): the target view gets the data;
 * without data the view is told the request failed.
 */
public class ViewRequest extends AppPaths {
    public static final int TYPE = 26;
    public String appId = "";
    public String url;
    public String requestUrl;
    public String location;
    public String sessionKey = "";
    public HtmlPage page;
    public PageView pageView;
    public PageView target;
    public String targetName;
    public PageView ownerView;
    public byte[] data;
    public int mimeType;
    public int statusCode;
    public String headers;
    public int callbackType;
    public String callbackName;
    public String extraData;
    public String extraInfo;

    public ViewRequest() {
        super(TYPE);
    }
}
