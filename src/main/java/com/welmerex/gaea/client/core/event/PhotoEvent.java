package com.welmerex.gaea.client.core.event;

/**
 * Takes a picture: source 0 camera, 1 album. The option list's choice (type 16, OptionView) as the
 * photo upload, the page switch bar (pageIndex) and the image preview (index) read it.
 */
public class PhotoEvent extends PreviewNextEvent {
    public static final int TYPE = 16;
    public int source;
}
