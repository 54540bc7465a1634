package com.welmerex.gaea.client.core.event;

/**
 * A request failed (to the connection module) with this error code.
 */
public class ErrorEvent extends AppPaths {
    public static final int TYPE = 17;
    public int errorCode;
    public String appId = "";

    public ErrorEvent(int errorCode) {
        super(TYPE);
        this.errorCode = errorCode;
    }
}
