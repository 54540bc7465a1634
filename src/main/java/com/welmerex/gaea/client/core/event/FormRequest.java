package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.FormData;
import org.mozilla.javascript.Function;

/**
 * Submits a form (type 30, to the data module): headers hold the url, params the fields, files
 * the files to send.
 */
public class FormRequest extends AppPaths {
    public static final int TYPE = 30;
    public int requestId;
    public String appId = "";
    public FormData headers = new FormData();
    public FormData params = new FormData();
    public FormData files;
    public FormData fields;
    public FormData extraFields;
    public Object submitTarget;
    public Function callback;
    public Object formResponse;
    public boolean needsAuth;

    public FormRequest() {
        super(TYPE);
    }

    public FormRequest(FormRequest other) {
        super(TYPE);
        requestId = other.requestId;
        appId = other.appId;
        headers = other.headers;
        params = other.params;
        files = other.files;
        fields = other.fields;
        extraFields = other.extraFields;
        submitTarget = other.submitTarget;
        callback = other.callback;
        formResponse = other.formResponse;
        needsAuth = other.needsAuth;
    }
}
