package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.canvas.CanvasOptions;

/**
 * Switches the canvas to a page: the page to show, the frame options of the switch and its
 * clip rect, which way it goes and how it is drawn.
 */
public class NavigationEvent extends AppPaths {
    public static final int TYPE = 87;
    public HtmlPage page;
    public Object target;
    public Object source;
    public String url;
    public CanvasOptions options;
    public Rect2 clipRect = new Rect2();
    public Rect2 rect = new Rect2();
    public int direction;
    public int switchType;
    public int switchMode;
    public boolean animate;
    public boolean animated;
    public boolean animationStep;
    public boolean needsRedraw = true;
    public boolean keepAspect;
    public boolean addHistory = true;
    public boolean checkCurrentPage;
    public boolean forceOverlay;
    public boolean forceRepaint;
    public boolean redrawOverlay;
    public boolean invalidate;
    public boolean relayout;
    public boolean reload;
    public boolean repaint;
    public boolean refreshWindow;
    public boolean renderMain;
    public boolean renderMainOnOverlay;
    public boolean skipMainRender;
    public boolean surfaceRecreated;

    public NavigationEvent() {
        super(TYPE);
    }
}
