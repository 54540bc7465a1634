package com.welmerex.xpush.model;

/**
 * A push sent straight to this client rather than to a channel; its record id is also the id of
 * the notification the service posted for it.
 */
public class DirectPushRecord extends PushRecord {
}
