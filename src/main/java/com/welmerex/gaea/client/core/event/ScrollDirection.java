package com.welmerex.gaea.client.core.event;

/**
 * Where a DragEvent scrolls an element: into view at the top, at the bottom or in the middle.
 */
public enum ScrollDirection {
    MoveUP, MoveDown, MoveToCenter
}
