package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.action.TouchMoveEvent;

/**
 * A finger moving on the canvas (type 8) at x, y.
 */
public class MoveEvent extends TouchMoveEvent {
    public static final int TYPE = 8;
    public boolean readonlyMode;

    public MoveEvent() {
        super(TYPE);
    }
}
