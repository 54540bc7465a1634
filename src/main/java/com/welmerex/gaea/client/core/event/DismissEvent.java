package com.welmerex.gaea.client.core.event;

/**
 * A touch that was cancelled (such as by a long press) at x, y.
 */
public class DismissEvent extends AppPaths {
    public static final int TYPE = 36;
    public int x;
    public int y;
    public boolean readonlyMode;

    public DismissEvent() {
        super(TYPE);
    }
}
