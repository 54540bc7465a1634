package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.action.LoadEvent;

/**
 * The input field moved (type 14): its rect, the scroll from startY to endY and whether the
 * keyboard is open.
 */
public class FlingEvent2 extends LoadEvent {
    public static final int TYPE = 14;
    public int x;
    public int y;
    public int width;
    public int height;
    public int startY;
    public int endY;
    public boolean keyboardOpen;

    public FlingEvent2() {
        super(TYPE);
    }
}
