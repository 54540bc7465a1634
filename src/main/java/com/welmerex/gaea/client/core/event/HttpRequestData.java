package com.welmerex.gaea.client.core.event;

/**
 * Loads a page of a document being previewed.
 */
public class HttpRequestData extends AppPaths {
    public static final int TYPE = 76;
    public String url;
    public String prePageUrl;
    public String pageUrl;
    public String appId = "";
    public String page;
    public String pageParam;
    public String charset;
    public boolean blocking;

    public HttpRequestData() {
        super(TYPE);
    }
}
