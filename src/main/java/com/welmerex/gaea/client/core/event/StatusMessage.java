package com.welmerex.gaea.client.core.event;

/**
 * A status for the page module; messageId says which.
 */
public class StatusMessage extends AppPaths {
    public static final int TYPE = 34;
    public int messageId;

    public StatusMessage() {
        super(TYPE);
    }
}
