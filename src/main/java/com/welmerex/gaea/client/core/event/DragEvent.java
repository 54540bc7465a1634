package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.PageView;

/**
 * Scrolls an element of a page (type 66): mode 1 to a side given by direction, 2 by offset,
 * 0 brings element (or the one with elementId) into view.
 */
public class DragEvent extends AppPaths {
    public static final int TYPE = 66;
    public HtmlPage page;
    public int mode;
    public ScrollDirection direction;
    public int offset;
    public PageView element;
    public String elementId;
    public int x;
    public int y;

    public DragEvent() {
        super(TYPE);
    }
}
