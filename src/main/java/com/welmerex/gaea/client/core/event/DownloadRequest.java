package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.FormData;

/**
 * Downloads a file (type 78, to the data module).
 */
public class DownloadRequest extends AppPaths {
    public static final int TYPE = 78;
    public String appId = "";
    public String requestUrl = "";
    public String fileUrl = "";
    public String fileName;
    public String fileType;
    public String path;
    public String pageNumber;
    public String charset;
    public int storeMode;
    public int target;
    public Object viewParam;
    public Object callbackParam;
    public FormData extraHeaders;
    public boolean showProgress;

    public DownloadRequest() {
        super(TYPE);
    }
}
