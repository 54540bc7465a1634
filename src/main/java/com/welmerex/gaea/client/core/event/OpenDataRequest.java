package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.html.view.PageView;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Opens a page from its markup (type 4, to the page module): the content, the app it
 * belongs to, where it opens and what it keeps from the page that opened it.
 */
public class OpenDataRequest extends AppPaths {
    public static final int TYPE = 4;
    public String appId = "";
    public String content;
    public String data;
    public String url;
    public String pageUrl;
    public String pagePath = "";
    public String pageId = "";
    public String pageName;
    public String pageParam;
    public String groupName;
    public String startParams;
    public String sizeSpec;
    public String popType;
    public String pushIdentifier = "";
    public String channelId = "";
    public String pushId;
    public String pushExtra;
    public String identifierKey;
    public String spaceName;
    public String requestKey;
    public FormData params = new FormData();
    public HashMap resources;
    public PageView cachedElement;
    public PageView selectedElement;
    public Object parentView;
    public ByteArrayOutputStream postData;
    public int cacheIndex = -1;
    public int keyCode = -1;
    public int openType;
    public int openMode;
    public int callType;
    public int sourceType;
    public int animate;
    public int heightPercent;
    public boolean triggeredByAction;
    public boolean newStack;
    public boolean local;
    public boolean fromCache;
    public boolean useCache = true;
    public boolean clearCache;
    public boolean reload;
    public boolean keepHistory = true;
    public boolean addToHistory = true;

    public OpenDataRequest() {
        super(TYPE);
    }
}
