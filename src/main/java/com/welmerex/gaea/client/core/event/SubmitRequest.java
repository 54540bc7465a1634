package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.core.action.BaseView;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import org.mozilla.javascript.Function;

/**
 * The answer to a form submit (types 112 to 114).
 */
public class SubmitRequest extends AppPaths {
    public static final int TYPE = 112;
    public int messageId = 112;
    public int messageType = 1;
    public int requestId;
    public int requestType;
    public String appId = "";
    public byte[] requestData;
    public byte[] body;
    public int stage;
    public String localFilePath;
    public int resultCode;
    public BaseView requestTarget;
    public HtmlPage scriptEngine;
    public Function successCallback;
    public Function failCallback;
    public JSResponseInfoValue responseInfo;
    public String tokenValue;
    public boolean remote;
    public FormData headers = new FormData();

    public SubmitRequest() {
        super(TYPE);
    }

    public SubmitRequest(int type) {
        super(type);
    }
}
