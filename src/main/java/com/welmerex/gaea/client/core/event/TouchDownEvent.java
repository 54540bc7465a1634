package com.welmerex.gaea.client.core.event;

/**
 * A finger down on the canvas (type 7) at x, y; passThrough lets a split page pass it on.
 */
public class TouchDownEvent extends AppPaths {
    public static final int TYPE = 7;
    public int x;
    public int y;
    public boolean passThrough;
    public boolean readonlyMode;

    public TouchDownEvent() {
        super(TYPE);
    }
}
