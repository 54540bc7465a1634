package com.welmerex.gaea.client.core.event;

/**
 * Asks the service layer to check for a client update (type 52), after delay ms; what and
 * messageId name the check.
 */
public class ClientUpdateMessage extends AppPaths {
    public static final int TYPE = 52;
    public int what;
    public int messageId;
    public int delay;
    public boolean repeat;
    public boolean showDialog = true;

    public ClientUpdateMessage() {
        super(TYPE);
    }
}
