package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.core.action.BaseView;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import org.mozilla.javascript.Function;

/**
 * The answer to a form or an error log submit (type 83); requestType 529 is the error log
 * answer.
 */
public class FormSubmitRequest extends AppPaths {
    public static final int TYPE = 83;
    public int requestId;
    public int requestType;
    public int messageType = 1;
    public String appId = "";
    public byte[] requestData;
    public byte[] body;
    public byte[] data;
    public int statusCode;
    public int stage;
    public String localFilePath;
    public int resultCode;
    public BaseView requestTarget;
    public HtmlPage scriptEngine;
    public Function successCallback;
    public Function failCallback;
    public JSResponseInfoValue responseInfo;
    public FormData headers = new FormData();

    public FormSubmitRequest() {
        super(TYPE);
    }
}
