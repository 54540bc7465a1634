package com.welmerex.gaea.client.core.event;

/**
 * How a page is being drawn: during an active switch (active, with its mode), cleared first,
 * only its overlay, off screen into a bitmap (snapshot), while dragging or animating.
 */
public class DrawContext {
    public boolean active;
    public int mode;
    public boolean isClear;
    public boolean flipped;
    public boolean animating;
    public boolean dragging;
    public boolean overlayOnly;
    public boolean isOffscreen;
    public boolean isTransparent;
    public boolean fullRedraw;
    public boolean rendering;
    public boolean skipClip;
    public boolean suspended;
}
