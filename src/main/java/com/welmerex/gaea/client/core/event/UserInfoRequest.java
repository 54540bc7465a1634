package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import org.mozilla.javascript.Function;

/**
 * Fetches the user's information (type 73, to the data module).
 */
public class UserInfoRequest extends AppPaths {
    public static final int TYPE = 73;
    public String ecCode;
    public String userName;
    public String msisdn;
    public HtmlPage ownerView;
    public boolean showProgress;
    public Function successCallback;
    public Function failCallback;
    public Object extraParams;

    public UserInfoRequest() {
        super(TYPE);
    }
}
