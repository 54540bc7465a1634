package com.welmerex.gaea.client.core.event;

/**
 * Shows the page with this index.
 */
public class PageSelectEvent extends AppPaths {
    public static final int TYPE = 16;
    public int index;

    public PageSelectEvent() {
        super(TYPE);
    }
}
