package com.welmerex.gaea.client.core.event;

/**
 * Scrolls a view: mode 1 to a side given by direction, 2 by amount, 0 brings target (or the
 * element with targetId) into view.
 */
public class ScrollRequest extends DragEvent {
    public int amount;
    public Object target;
    public String targetId;
}
