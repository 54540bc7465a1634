package com.welmerex.gaea.client.core.event;

/**
 * The data answered to a callback request, handed to the view that asked.
 */
public class CallbackDataEvent extends AppPaths {
    public static final int TYPE = 61;
    public byte[] data;

    public CallbackDataEvent() {
        super(TYPE);
    }
}
