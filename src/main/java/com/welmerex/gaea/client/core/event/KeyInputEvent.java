package com.welmerex.gaea.client.core.event;

/**
 * A key for a view.
 */
public class KeyInputEvent extends AppPaths {
    public static final int TYPE = 69;
    public int keyCode;

    public KeyInputEvent() {
        super(TYPE);
    }
}
