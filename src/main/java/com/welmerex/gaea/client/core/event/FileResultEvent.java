package com.welmerex.gaea.client.core.event;

/**
 * A file a view asked for is ready (success) at path.
 */
public class FileResultEvent extends AppPaths {
    public static final int TYPE = 1;
    public boolean success;
    public String path;

    public FileResultEvent() {
        super(TYPE);
    }
}
