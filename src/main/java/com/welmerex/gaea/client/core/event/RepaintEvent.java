package com.welmerex.gaea.client.core.event;

/**
 * Repaints a page, the whole (full) or region.
 */
public class RepaintEvent extends AppPaths {
    public static final int TYPE = 85;
    public Object region;
    public boolean full;
    public Object page;

    public RepaintEvent() {
        super(TYPE);
    }
}
