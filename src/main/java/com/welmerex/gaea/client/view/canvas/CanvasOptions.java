/*
 * Bundles the display settings a paint pass carries; GaeaCanvas keeps one instance and overwrites
 * locked and transparent from its animation and full-redraw flags before each paint.
 */
package com.welmerex.gaea.client.view.canvas;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Rect2;

public class CanvasOptions {
    public float           scale;
    public boolean         locked;
    public boolean         transparent;
    public boolean         hidden;
    public float           alpha;
    public int             rotation;
    public int             offsetX;
    public Rect2 clipRect;
    public int             layer;
    public int             mode;

    public CanvasOptions() {
        scale = -1.0f;
        locked = false;
        transparent = false;
        hidden = false;
        alpha = 1.0f;
        rotation = 0;
        offsetX = 0;
        // Screen size is read once here, so a later screen height change leaves this clip at the
        // old size.
        clipRect = new Rect2(0, 0, AppConfig.getScreen().screenWidth, AppConfig.getScreen().screenHeight);
        layer = 0;
        mode = 1;
    }
}
