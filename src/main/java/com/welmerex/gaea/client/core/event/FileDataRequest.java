package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.FormData;

/**
 * Fetches a file for preview (type 47, to the data module).
 */
public class FileDataRequest extends AppPaths {
    public static final int TYPE = 47;
    public String appId = "";
    public String requestUrl = "";
    public String fileUrl = "";
    public String srcFileUrl;
    public String fileName;
    public String fileType;
    public String path;
    public String pageNumber;
    public String method;
    public String charset;
    public int target;
    public Object viewParam;
    public Object callbackParam;
    public FormData extraHeaders;
    public boolean showProgress;

    public FileDataRequest() {
        super(TYPE);
    }
}
