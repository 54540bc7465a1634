package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.FormData;

/**
 * Uploads a file (type 79, to the data module).
 */
public class UploadRequest extends AppPaths {
    public static final int TYPE = 79;
    public String appId = "";
    public String requestUrl = "";
    public String fileUrl = "";
    public String fileName;
    public String filename;
    public String fileType;
    public String path;
    public String pageNumber;
    public String pageId;
    public String pageIndex;
    public String sessionKey = "";
    public String method;
    public String charset;
    public int target;
    public Object viewParam;
    public Object callbackParam;
    public FormData extraHeaders;
    public FormRequest form;
    public boolean multipart;
    public boolean showProgress;

    public UploadRequest() {
        super(TYPE);
    }
}
