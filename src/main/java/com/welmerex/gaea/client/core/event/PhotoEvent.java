package com.welmerex.gaea.client.core.event;

/**
 * Takes a picture: source 0 camera, 1 album.
 */
public class PhotoEvent extends AppPaths {
    public static final int TYPE = 16;
    public int source;

    public PhotoEvent() {
        super(TYPE);
    }
}
