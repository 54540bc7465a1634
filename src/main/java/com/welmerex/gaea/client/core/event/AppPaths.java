package com.welmerex.gaea.client.core.event;

/**
 * Base of every event, request and message that the modules pass through EventDispatcher.
 * eventType is the event's code; each handler switches on it (getType and getEventType read it). Also keeps the folder where fetched images are cached, set by EventDispatcher.init.
 */
public class AppPaths {
    /** Folder of the image cache, ending with '/'. */
    public static String imageCachePath = "";

    public int eventType;

    public AppPaths() {
    }

    public AppPaths(int type) {
        this.eventType = type;
    }

    public int getType() {
        return eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
