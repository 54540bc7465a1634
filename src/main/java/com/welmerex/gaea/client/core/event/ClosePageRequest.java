package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Closes a page (type 5): the given one, or the top page; returnValue goes to the page below.
 */
public class ClosePageRequest extends AppPaths {
    public static final int TYPE = 5;
    public HtmlPage page;
    public String returnValue;

    public ClosePageRequest() {
        super(TYPE);
    }
}
