package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.Point3;

/**
 * A swipe on the canvas from start to end, current is where the finger is; direction -1 while
 * it is not known.
 */
public class SwipeEvent extends AppPaths {
    public static final int TYPE = 38;
    public Point3 start = new Point3();
    public Point3 end = new Point3();
    public Point3 current = new Point3();
    public int direction;

    public SwipeEvent() {
        super(TYPE);
    }
}
