package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.FormData;
import org.mozilla.javascript.Function;

/**
 * Submits a form with files as multipart (to the connection module).
 */
public class MultipartSubmitRequest extends AppPaths {
    public static final int TYPE = 29;
    public FormData params;
    public FormData headers;
    public FormData files;
    public Object submitTarget;
    public Function callback;
    public int requestId;

    public MultipartSubmitRequest() {
        super(TYPE);
    }
}
