package com.welmerex.gaea.client.core.event;

/**
 * Shows the preview page with this index.
 */
public class PreviewNextEvent extends AppPaths {
    public static final int TYPE = 16;
    public int pageIndex;

    public PreviewNextEvent() {
        super(TYPE);
    }
}
