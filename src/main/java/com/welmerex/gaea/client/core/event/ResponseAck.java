package com.welmerex.gaea.client.core.event;

/**
 * A transfer ended (to the connection module): errorCode 0 on success.
 */
public class ResponseAck extends AppPaths {
    public static final int TYPE = 11;
    public int requestId;
    public int errorCode;
    public int taskId;
    public int command;

    public ResponseAck(int requestId) {
        super(TYPE);
        this.requestId = requestId;
    }
}
