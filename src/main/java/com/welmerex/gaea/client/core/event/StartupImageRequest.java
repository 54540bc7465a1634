package com.welmerex.gaea.client.core.event;

/**
 * Fetches the startup images (type 77, to the data module).
 */
public class StartupImageRequest extends AppPaths {
    public static final int TYPE = 77;

    public StartupImageRequest() {
        super(TYPE);
    }
}
