package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.core.action.TouchUpEvent;

/**
 * A finger lifted on the canvas (type 6) at x, y: the TouchUpEvent the pages take. rawX, rawY
 * and screenX, screenY are the screen point, distanceRight and distanceBottom its distance to
 * the screen edges.
 */
public class PointerEvent extends TouchUpEvent {
    public static final int TYPE = 6;
    public int rawX;
    public int rawY;
    public int screenX;
    public int screenY;
    public int distanceRight;
    public int distanceBottom;
    public boolean readonlyMode;

    public PointerEvent() {
        super(TYPE);
    }
}
