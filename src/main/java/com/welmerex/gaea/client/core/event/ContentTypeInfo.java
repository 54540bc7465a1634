package com.welmerex.gaea.client.core.event;

/**
 * The content type of a response.
 */
public class ContentTypeInfo extends AppPaths {
    public static final int TYPE = 84;
    public int contentType;

    public ContentTypeInfo() {
        super(TYPE);
    }
}
