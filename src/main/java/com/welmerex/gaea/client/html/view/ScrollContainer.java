/*
 * Implements a vertically scrolling block that draws its children shifted by scrollY. Here 0 is
 * the top, negative values move the content up, viewSize.height - contentSize.height is the lowest
 * resting value, and anything outside that range is a pull past an edge. Touch-down resets the
 * gesture and offers it to children; drag events add the pointer's movement to scrollY, clamp it
 * and post a repaint. onTouchMoveEvent ends the gesture: it commits a pull-to-refresh through
 * releaseRefresher, starts a fling thread whose runScrollLoop posts stepScrollFling to the UI
 * handler about every 50 ms, or snaps scrollY back into range. drawContent draws the optional top
 * and bottom refresher panels, updating their drag and release states from scrollY, then the
 * children and a scroll bar. When the first child is a BlockView, or a group led by one, relayout
 * stacks every child at one position, pager style; insertHtml parses markup into new children at
 * either end.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.Engine;
import com.welmerex.gaea.client.common.UiUtil;
import com.welmerex.gaea.client.core.event.ChildEvent;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.RepaintEvent;
import com.welmerex.gaea.client.core.event.ScrollDirection;
import com.welmerex.gaea.client.core.event.ScrollRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.ColorConst;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.ViewFactory;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.ElementTypes;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.dom.HtmlParser;

import java.util.ArrayList;

/**
 * scrollY, viewSize, contentSize, pressed, dragging, flinging and the other gesture flags used
 * here are declared in a superclass, not in this class.
 */
public class ScrollContainer extends BlockView
{
    /**
     * Pull-to-refresh panels that bindRefreshers picks from the children on each layoutAt; each
     * stays null until such a child is found, and release clears both.
     */
    public DomTree topRefresher;
    public DomTree bottomRefresher;
    public String bottomAction; // Bottom event action
    public String topAction; // Top event action
    final int childKind = 2;
    /**
     * Times when fireBottomAction and fireTopAction last dispatched. 0 means not yet, which lets
     * the first call through; later calls are throttled to one per 2000 ms.
     */
    long lastBottomActionTime;
    long lastTopActionTime;
    boolean suspended = false;
    /**
     * Set to the rect given to each drawContent call, so it holds the bounds of the latest frame;
     * getPadding returns this object.
     */
    public Rect2 drawRect;
    /**
     * Pointer position of the previous accepted drag step, starting at the touch-down point; each
     * drag step scrolls by the y difference from it.
     */
    public Point3 lastTouchPoint;
    /**
     * Start of the current drag run. onTouchDragEvent moves it to the pointer on each reversal, so
     * the fling speed in onTouchMoveEvent covers only the latest stroke.
     */
    protected Point3 dragStartPoint;
    protected Point3 dragLastPoint;
    /**
     * Field initializers run after the superclass constructor returns, so this holds whatever
     * padding object PageView has at that moment; the padding offsets in this class all read it.
     */
    public Padding padding = ((PageView) this).padding; // the view's padding, not BlockView's rect

    public ScrollContainer(DomNode div)
    {
        super(div);
        this.scrolling = false;
        this.dragStarted = false;
        this.quickSwipe = false;
        this.showScrollBar = true;
        // These objects are created once and then changed in place by drawContent and the touch
        // handlers, so they must exist before the first event or frame.
        this.drawRect = new Rect2(0, 0, 0, 0);
        this.lastTouchPoint = new Point3();
        this.dragStartPoint = new Point3();
        this.dragLastPoint = new Point3();
        this.readScrollAttributes();
        // a scroll container is a block that always shows, not a page of a pager waiting its turn
        this.setActiveState(true);
    }

    /**
     * Loads the refresh flag (default true) and the bottom and top action strings from the node's
     * style attributes. The actions default to empty, which makes fireBottomAction and
     * fireTopAction do nothing.
     */
    private void readScrollAttributes()
    {
        StyleAttributes attr = this.getAttributes();
        this.refreshEnabled = attr.getBoolean(0x2C9, true);
        this.bottomAction = attr.getString(0x28F, "");
        this.topAction = attr.getString(0x28a, "");
        // The scroll bar is hidden only when the attribute reads false in any letter case; any
        // other value, including a missing one, keeps it shown.
        String scroll = attr.getString(0x281, "true");
        if (scroll.equalsIgnoreCase("false")) {
            this.showScrollBar = false;
        } else {
            this.showScrollBar = true;
        }
    }

    // Advances one fling step and slows the fling down until it stops
    private void stepScrollFling()
    {
        // Keeps the scroll bar drawn while the fling runs; the flag is cleared again when the
        // fling stops.
        this.scrolling = true;
        // Only a laid-out view (positive width) whose content is taller than itself, on a
        // scrollable page, moves. Otherwise flinging is cleared, so runScrollLoop exits on its
        // next check.
        if (this.viewSize.width > 0 && this.viewSize.height < this.contentSize.height
                && this.getPage().isScrollable()) {
            // A positive step raises scrollY and moves the content toward its top; a negative step
            // moves it toward the bottom.
            this.scrollY += this.flingStep;
            boolean stop;
            // Past the lowest resting offset, or at or above 0, the offset is pinned and the fling
            // ends, so a fling step always leaves scrollY inside the resting range.
            if (this.scrollY < this.viewSize.height - this.contentSize.height) {
                this.scrollY = this.viewSize.height - this.contentSize.height;
                stop = true;
            } else if (this.scrollY >= 0) {
                this.scrollY = 0;
                stop = true;
            } else {
                stop = false;
            }
            // The step shrinks by 2 toward zero each tick, and the fling ends once its size
            // reaches 8 or less. Example: a step of 40 adds 40, 38, ..., 10, sixteen ticks and 400
            // px in all, then stops when it drops to 8. A starting step of 6 stops after one tick.
            if (this.flingStep > 0) {
                this.flingStep -= 2;
                if (this.flingStep <= 8) {
                    stop = true;
                }
            } else {
                this.flingStep += 2;
                if (this.flingStep >= -8) {
                    stop = true;
                }
            }
            if (stop) {
                this.scrolling = false;
                this.flinging = false;
            }
            // Every step, including the last, posts a full-page repaint so the new offset shows
            // and the scroll bar disappears once scrolling is cleared.
            RepaintEvent req = new RepaintEvent();
            req.region = null;
            req.full = true;
            req.page = this.getPage();
            Engine.getInstance().postRepaint(req);
        } else {
            this.flinging = false;
        }
    }

    /**
     * Type 0 asks for the width and type 1 for the height; any other type returns 0. A size
     * already in viewSize wins. Otherwise the style's size is used and cached, and if the style
     * gives none, the content size is cached and returned.
     */
    @Override
    public int measureDimension(int type, Context ctx)
    {
        int result = 0;
        int width2 = AppConfig.getInstance().getScreenWidth();
        switch (type) {
            case 0:
                if (this.viewSize.width > 0) {
                    result = this.viewSize.width;
                } else {
                    // The width is resolved with the screen width as its reference; the height
                    // call below passes 0 instead.
                    result = this.style.getWidth(width2, -1);
                    if (result > 0) {
                        this.viewSize.width = result;
                    } else {
                        this.viewSize.width = this.contentSize.width;
                        result = this.contentSize.width;
                    }
                }
                break;
            case 1:
                if (this.viewSize.height > 0) {
                    result = this.viewSize.height;
                } else {
                    result = this.style.getHeight(0, -1);
                    if (result > 0) {
                        this.viewSize.height = result;
                    } else {
                        this.viewSize.height = this.contentSize.height;
                        result = this.contentSize.height;
                    }
                }
                break;
            default:

                break;
        }
        return result;
    }

    @Override
    public void layoutAt(int nLeft, int nTop, int width, int height, Context ctx)
    {
        super.layoutAt(nLeft, nTop, width, height, ctx);
        // Refreshers are rebound on every layout pass, after the superclass layout.
        this.bindRefreshers(nLeft, ctx);
    }

    /**
     * Set once any refresher child is bound and not cleared here. It lets drags move the content
     * and releases commit refreshes even when the content fits the view.
     */
    protected boolean hasRefresher;

    /**
     * Scans every child for the refresher type code, casts it to DomTree and makes this container
     * its owner. A child whose position is "top" becomes topRefresher and any other position
     * becomes the bottom one; with several of one kind, the last in child order wins.
     */
    protected void bindRefreshers(int left, Context ctx)
    {
        int n = this.getChildCount();
        for (int i = 0; i < n; i++) {
            PageView child = this.getChild(i);
            if (child.getType() == 0x86) {
                this.hasRefresher = true;
                DomTree tc = (DomTree) child;
                tc.owner = this;
                if (tc.position.equals("top")) {
                    this.topRefresher = tc;
                } else {
                    this.bottomRefresher = tc;
                }
            }
        }
    }

    @Override
    public void drawContent(Canvas2 canvas, Rect2 _rect, Context ctx,
            DrawContext drawContentParam)
    {
        this.drawRect.set(_rect);
        int n = this.getChildCount();
        // Children are placed after the left padding and shifted vertically by scrollY, so a
        // negative scrollY draws them higher than the rect.
        int x = _rect.x + this.padding.left;
        int y = _rect.y + this.scrollY;
        Rect2 clip = canvas.getClip();
        Rect2 rect = new Rect2(_rect);
        // Drawing is clipped to the part of this view inside the current clip; with no overlap,
        // the old clip stays. The clip saved here is restored at the end.
        Rect2 validClip = Rect2.intersect(clip, rect);
        if ((validClip.width > 0) && ( validClip.height > 0)) {
            canvas.setClip(validClip);
        }
        Rect2 node = new Rect2(_rect);

        // Border width and background colour are resolved on the first draw and then reused,
        // guarded by backgroundResolved.
        if (!this.backgroundResolved) {
            this.backgroundResolved = true;
            this.borderWidth = UiUtil.dip(1);

            if ( this.getType() != 22 && this.getType() != 23 ) {
                this.backgroundColor = this.style.getBackgroundColor(this.backgroundColor, true);
            } else {
                this.backgroundColor = this.style.getBackgroundColor(this.backgroundColor, true);
            }
        }
        if (this.backgroundColor != 0 && this.backgroundColor != 0) {
            canvas.fillRect(node, this.backgroundColor, 0, this.borderWidth, Paint.Style.FILL);
        }
        // With no background image, the empty string goes to the image cache; a null drawable
        // skips the image.
        String bgurl = this.style.getBackgroundImage();
        if (bgurl != null && bgurl.length() > 0) {
            bgurl = this.resolveUrl(bgurl);
        } else {
            bgurl = "";
        }
        Drawable bgImage = Engine.imageCache.getDrawable(bgurl,
                this.getPage().baseUrl);
        if (bgImage != null)
            canvas.drawDrawable(bgImage, canvas.getCanvas(), _rect, this);
        Rect2 clip2 = canvas.getClip();
        // For these element type codes, vertical padding is also clipped off, so scrolled children
        // do not draw into the top or bottom padding.
        if ((this.getType() == 0x12 || this.getType() == 0x16 || this.getType() == 0x17)) {
            if (this.padding.bottom > 0 || this.padding.top > 0) {
                Rect2 rect2 = new Rect2(_rect);
                rect2.height -= this.padding.bottom;
                if (this.padding.top > 0) {
                    rect2.y += this.padding.top;
                    rect2.height -= this.padding.top;
                }
                Rect2 validClip2 = Rect2.intersect(clip2, rect2);
                if (validClip2.width > 0 && validClip2.height > 0) {
                    canvas.setClip(validClip2);
                }
            }
        }

        // Refresher panels are drawn first, so children painted afterwards cover any overlap.
        this.drawRefresher(node, ctx, _rect, x, canvas, drawContentParam);
        for (int i = 0; i < n; i++) {
            Size s = this.getChildSize(i);
            Point2 pos = this.getChildPosition(i);
            node.x = pos.x + x;
            node.y = pos.y + y;
            node.width = s.width;
            node.height = s.height;
            // A child is drawn only when its rect overlaps this view. fullyShown compares heights,
            // e.g. a 100 px child with 40 px inside the view is not fully shown.
            Rect2 validClip3 = Rect2.intersect(node, rect);
            if (validClip3.width > 0 && validClip3.height > 0) {
                PageView child = this.getChild(i);
                child.setInView(true);
                if (validClip3.height == node.height) {
                    child.fullyShown = true;
                } else {
                    child.fullyShown = false;
                }
                // setInView and fullyShown are updated even for an invisible child, but only
                // visible children are drawn.
                if (child.isVisible()) {
                    child.drawContent(canvas, node, ctx, drawContentParam);
                }
            } else {
                // A child scrolled fully out of view is marked so; media is paused, animated
                // images are stopped and native components are told they are hidden.
                PageView child = this.getChild(i);
                child.setInView(false);
                if (child instanceof MediaView) {
                    ((MediaView) child).pause();
                } else if (child instanceof AnimatedImage) {
                    AnimatedImage tmpImg = (AnimatedImage) child;
                    tmpImg.stop();
                    tmpImg.running = false;
                } else if (child instanceof NativeComponentView) {
                    ((NativeComponentView) child).onHide();
                }
            }
        }

        // The scroll bar shows only while scrolling is set by a drag or fling, for an active view
        // with the bar enabled, and only when the content is taller than the view.
        if (this.scrolling && this.showScrollBar && this.active) {
            if (this.viewSize.width != 0 && this.viewSize.height < this.contentSize.height) {
                // The thumb's length and offset scale by viewSize.height / contentSize.height.
                // Example: view 500 and content 2000 give a 125 px thumb (at least dip(10));
                // scrollY -600 gives an offset of -150, so the thumb starts 150 px below the top,
                // 3 dip wide near the right edge.
                int blockHeight = this.viewSize.height * this.viewSize.height / this.contentSize.height;
                if (blockHeight < UiUtil.dip(10)) {
                    blockHeight = UiUtil.dip(10);
                }
                int blockOffset = this.scrollY * this.viewSize.height / this.contentSize.height;
                int blockWidth = UiUtil.dip(3);
                node.x = _rect.right() - UiUtil.scale(1) - blockWidth;
                node.y = _rect.y - blockOffset;
                node.width = blockWidth;
                node.height = blockHeight;
                node.x -= this.padding.right;
                // The thumb is kept between the top and bottom padding, so an overscroll that
                // would push it past either end leaves it pinned there.
                if (node.y < _rect.y + this.padding.top) {
                    node.y = _rect.y + this.padding.top;
                }
                if (node.y + node.height > _rect.y + _rect.height
                        - this.padding.bottom) {
                    node.y = _rect.y + _rect.height
                            - this.padding.bottom - node.height;
                }
                canvas.fillRect(node, ColorConst.SCROLL_BAR, 1, 0, Paint.Style.FILL);
            }
        }
        // Restoring the clip saved before any setClip keeps this view's clipping from reaching
        // siblings drawn afterwards.
        canvas.setClip(clip);
        this.lastBounds.set(_rect);
    }

    /**
     * Reused by drawRefresher for its intersection tests, so a frame needs no new rect.
     */
    Rect2 scratchRect = new Rect2();

    /**
     * Gesture times in ms: touch-down, last drag reversal, last drag step that moved, and the last
     * end-of-gesture event. They drive the quick-swipe and fling checks in onTouchMoveEvent.
     */
    protected long touchDownTime = 0L;
    protected long lastDirChangeTime = 0L;
    protected long lastMoveTime = 0L;
    protected long lastEventTime = 0L;
    /**
     * Pixels added to scrollY per fling tick, with its sign as the direction. It is reset to 10 on
     * touch-down and set from the release speed when a fling starts.
     */
    protected int flingStep = 10;
    /**
     * Drag delta used to detect reversals. It keeps the first delta of a stroke and changes only
     * when the sign flips.
     */
    protected int lastDelta = 0;
    /**
     * Thread of the current fling; runScrollLoop and each step it posts stop once this points to
     * another thread. It is volatile so the loop sees the write made when a newer fling starts.
     */
    private volatile Thread activeFling;

    /**
     * Draws at most one panel per frame, chosen in this order: a refreshing top panel, a
     * refreshing bottom panel, a top panel being pulled, then a bottom panel being pulled. In the
     * pulled cases it also sets the panel state from the pull distance, which releaseRefresher
     * reads on release. rect is overwritten as scratch.
     */
    public void drawRefresher(Rect2 rect, Context ctx, Rect2 _rect, int x, Canvas2 canvas, DrawContext drawContentParam)
    {
        if (this.topRefresher != null || this.bottomRefresher != null) {
            // Panels span the content width minus the horizontal padding.
            int cWidth = this.contentSize.width - this.padding.left
                    - this.padding.right;
            if (this.topRefresher != null && !this.topRefresher.hidden
                    && this.topRefresher.state == RefreshState.State_Refresh) {

                // A refreshing top panel shows only while the content sits below its top. Example:
                // with scrollY at a refreshHeight of 60, as syncRefreshPosition sets, the panel
                // fills the 60 px just inside the top padding.
                if (this.scrollY > 0) {
                    int cHeight = this.topRefresher.refreshHeight;
                    rect.width = cWidth;
                    rect.height = cHeight;
                    rect.x = x;
                    rect.y = _rect.y + this.scrollY
                            - rect.height + this.padding.top;

                    Rect2.intersect(rect, _rect,
                            this.scratchRect);
                    if (this.scratchRect.width > 0 && this.scratchRect.height > 0)
                        this.topRefresher.drawContent(canvas, rect, ctx, drawContentParam);
                }
            } else if (this.bottomRefresher != null && !this.bottomRefresher.hidden
                    && this.bottomRefresher.state == RefreshState.State_Refresh) {
                if (this.scrollY < 0) {
                    int cHeight = this.bottomRefresher.refreshHeight;
                    rect.width = cWidth;
                    rect.height = cHeight;
                    rect.x = x;
                    // When the view can hold the content plus the panel, the panel sits at the
                    // view's bottom above the bottom padding. Otherwise it follows the content's
                    // end, which rises as scrollY grows more negative.
                    if (this.viewSize.height >= this.contentSize.height
                            + cHeight) {
                        rect.y = _rect.y
                                + this.viewSize.height - cHeight
                                - this.padding.bottom;
                    } else {
                        rect.y = _rect.y
                                + this.contentSize.height + this.scrollY
                                - this.padding.bottom;
                    }
                    Rect2.intersect(rect, _rect,
                            this.scratchRect);
                    if (this.scratchRect.width > 0 && this.scratchRect.height > 0)
                        this.bottomRefresher.drawContent(canvas, rect, ctx, drawContentParam);
                }
            } else if (this.topRefresher != null && !this.topRefresher.hidden && this.scrollY > 5) {
                // Reached only with scrollY > 5 and the panel not refreshing. The state becomes
                // Release once the pull exceeds refreshHeight and the panel has left None;
                // otherwise it becomes Drag. Example with refreshHeight 60 and scrollY 80: a panel
                // in None goes to Drag on this frame and to Release on the next.
                int cHeight = this.topRefresher.refreshHeight;
                rect.width = cWidth;
                rect.height = cHeight;
                rect.x = x;
                rect.y = _rect.y + this.scrollY - rect.height;
                Rect2.intersect(rect, _rect, this.scratchRect);
                if (this.scrollY > cHeight
                        && this.topRefresher.state != RefreshState.State_None) {
                    this.topRefresher.state = RefreshState.State_Release;
                } else if (this.scrollY > 5) {
                    this.topRefresher.state = RefreshState.State_Drag;
                } else {
                    this.topRefresher.state = RefreshState.State_None;
                }
                if (this.scratchRect.width > 0 && this.scratchRect.height > 0) {
                    this.topRefresher.drawContent(canvas, rect, ctx, drawContentParam);
                }
            } else if (this.bottomRefresher != null && !this.bottomRefresher.hidden
                    && this.scrollY < 0
                    && Math.abs(this.scrollY) + this.viewSize.height
                            - this.contentSize.height > 5) {
                int cHeight = this.bottomRefresher.refreshHeight;
                rect.width = cWidth;
                rect.height = cHeight;
                rect.x = x;
                // How far the content's end is pulled above the view bottom, or just |scrollY|
                // when the content is shorter than the view. Example: view 500, content 2000 and
                // scrollY -1570 give 70, so the panel's top is 70 px above the view bottom.
                int tmpPos = Math.abs(this.scrollY) + this.viewSize.height
                        - this.contentSize.height;
                if (this.viewSize.height > this.contentSize.height) {
                    tmpPos = Math.abs(this.scrollY);
                }
                rect.y = _rect.y + this.viewSize.height - tmpPos;
                Rect2.intersect(rect, _rect, this.scratchRect);
                // The same state rule as the top panel, driven by tmpPos instead of scrollY.
                if (tmpPos > cHeight
                        && this.bottomRefresher.state != RefreshState.State_None) {
                    this.bottomRefresher.state = RefreshState.State_Release;
                } else if (tmpPos > 5) {
                    this.bottomRefresher.state = RefreshState.State_Drag;
                } else {
                    this.bottomRefresher.state = RefreshState.State_None;
                }
                if (this.scratchRect.width > 0 && this.scratchRect.height > 0) {
                    this.bottomRefresher.drawContent(canvas, rect, ctx, drawContentParam);
                }
            }
        }
    }

    @Override
    public void applySize(Size s, Context ctx)
    {
        // Stores the assigned size and gives each child that size minus padding. contentSize is
        // reset for every child: to the padded inner size for a BlockView or a group led by one,
        // which leaves nothing to scroll, and to 0 x 0 otherwise. The last child decides what
        // remains.
        this.viewSize = s;
        int n = this.getChildCount();
        final Size s2 = new Size(s);
        s2.width -= this.padding.left + this.padding.right;
        s2.height -= this.padding.top + this.padding.bottom;
        // Unless the engine keeps overscroll, the measured and visible heights follow the assigned
        // height.
        if (!Engine.keepOverscroll) {
            this.measuredHeight = s.height;
            this.visibleHeight = s.height;
        }
        for (int i = 0; i < n; i++) {
            PageView child = this.getChild(i);
            if (child instanceof BlockView
                    || (child instanceof ContainerElement
                            && ((ContainerElement) child).children.size() > 0 && ((ContainerElement) child).getChild(0) instanceof BlockView)) {
                this.contentSize.width = this.viewSize.width - this.padding.left
                        - this.padding.right;
                this.contentSize.height = this.viewSize.height - this.padding.top
                        - this.padding.bottom;
                this.setContentSize(new Size(this.contentSize.width,
                        this.contentSize.height));
            } else {
                this.setContentSize(new Size(0, 0));
            }
            child.applySize(s2, ctx);
        }
    }

    @Override
    public boolean onTouchMoveEvent(PointerEvent e)
    {
        // Finishes a gesture. Returns false when there are no children or nothing is pressed, and
        // true otherwise; every later path clears pressed, so further calls return at once until
        // the next touch-down.
        boolean retV = false;
        int n = this.getChildCount();
        if (n == 0) {
            return retV;
        }
        // Hides the scroll bar unless a fling started below sets scrolling again.
        this.scrolling = false;
        if (!this.pressed) {
            return retV;
        }
        this.touchTracking = false;
        this.lastEventTime = System.currentTimeMillis();
        // A stroke not yet counted as a drag still flings if it moved over 10 px vertically within
        // 500 ms of touch-down.
        if (!this.dragging && !this.childCaptured) {
            long timeSpan = this.lastEventTime - this.touchDownTime;
            if (Math.abs(e.y - this.downPoint.y) > 10 && timeSpan < 500) {
                this.quickSwipe = true;
            }
        }
        retV = true;
        // A release that holds or commits a refresh ends the gesture here, before any child or
        // fling handling.
        if (this.hasRefresher) {
            if (this.releaseRefresher()) {
                return retV;
            }
        }

        // Child rects are built as in drawContent but relative to this view; an index with no
        // cached size gets an empty rect.
        int baseX = this.padding.left;
        int baseY = this.scrollY;

        Rect2 rc = new Rect2();

        Size s;
        for (int i = 0; i < n; i++) {

            if (this.getChildSizeCount() > i)
                s = this.getChildSize(i);
            else
                s = new Size();

            Point2 pos = this.getChildPosition(i);
            rc.x = pos.x + baseX;
            rc.y = pos.y + baseY;
            rc.width = s.width;
            rc.height = s.height;

            PageView child = this.getChild(i);
            if (!child.isTouchable())
                continue;

            if (rc.contains(e.x, e.y)) {
                // The child gets the event in its own coordinates; the raw screen coordinates pass
                // through unchanged.
                PointerEvent sevent = new PointerEvent();
                sevent.x = e.x - rc.x;
                sevent.y = e.y - rc.y;
                sevent.rawX = e.rawX;
                sevent.rawY = e.rawY;

                // The first child that consumes the event ends the search. childCaptured is set
                // only if its setPressed(false) returns true, and it suppresses this container's
                // fling.
                if (child.onTouchMoveEvent(sevent)) {
                    if (child.setPressed(false)) {
                        this.childCaptured = true;
                    }
                    break;
                } else if (child.pressed
						&& (e.y >= AppConfig.getInstance().getScreenHeight() || e.y <= child.clipRect.y)) {
                    // While the child stays pressed and the finger is at or below the screen
                    // height or above the child's clip top, the nearest scroller is snapped: the
                    // child if it is a ScrollContainerView or BlockView, otherwise its parent.
                    if (!(child instanceof ScrollContainerView) && !(child instanceof BlockView) && child.getParent() != null) {
                        child = child.getParent();
                    }
                    if (child instanceof ScrollContainerView) {
                        ScrollContainerView sp = (ScrollContainerView) child;
                        // At the screen bottom the nested view goes back to its top; otherwise it
                        // is pinned at its lowest resting offset if pulled beyond it. Its scroll
                        // and fling flags are cleared in both cases.
                        if (e.y >= AppConfig.getInstance().getScreenHeight()) {
                            sp.scrollY = 0;
                        } else if (sp.scrollY < sp.viewSize.height - sp.contentSize.height
                                && sp.viewSize.height < sp.contentSize.height) {
                            sp.scrollY = sp.viewSize.height - sp.contentSize.height;
                        }
                        sp.scrolling = false;
                        sp.flinging = false;
                    } else if (child instanceof BlockView) {
                        BlockView sp = (BlockView) child;
                        if (e.y >= AppConfig.getInstance().getScreenHeight()) {
                            sp.scrollY = 0;
                        } else if (sp.scrollY < sp.viewSize.height - sp.contentSize.height
                                && sp.viewSize.height < sp.contentSize.height) {
                            sp.scrollY = sp.viewSize.height - sp.contentSize.height;
                        }
                        sp.scrolling = false;
                        sp.flinging = false;
                    }
                    this.repaint();
                }
            }
        }

        if (!this.childCaptured) {

            if (this.dragging) {

                // A fling needs a move within the last 100 ms, more than 3 px of travel since the
                // last reversal and more than 10 ms since that reversal, so a finger that stopped
                // before lifting does not fling.
                long dSpan = this.lastEventTime
                        - this.lastDirChangeTime;
                int yOffset = this.dragLastPoint.y
                        - this.dragStartPoint.y;
                if ((this.lastEventTime - this.lastMoveTime) <= 100
                        && Math.abs(yOffset) > 3 && dSpan > 10) {
                    // Fling speed is in pixels per second, measured from the drag start or the
                    // last reversal to this event. For example, 300 px in 500 ms gives 600 px/s
                    // and a flingStep of 40 px per tick. Anything under 100 px/s does not fling.
                    float speed = (float) (yOffset * 1000.0)
                            / dSpan;
                    if (Math.abs(speed) >= 100) {
                        this.scrolling = true;
                        this.flingStep = (int) speed / 15;
                        this.flinging = true;
                        // The fling loop paces itself on its own thread and posts each step,
                        // including its scrollY writes, to the UI handler.
                        Thread flingThread = new Thread() {
                            @Override
                            public void run()
                            {
                                runScrollLoop();
                            }
                        };
                        // activeFling is set before start, so an older loop stops at once and the
                        // new loop passes its own check on the first pass.
                        this.activeFling = flingThread;
                        flingThread.start();
                    }
                }
            } else if (this.quickSwipe) {
                // Quick-swipe speed is measured from the touch-down point and time. Example: 80 px
                // in 200 ms is 400 px/s, a step of 26 px per tick.
                float speed = (float) ((e.y - this.downPoint.y) * 1000.0)
                        / (this.lastEventTime - this.touchDownTime);
                if (Math.abs(speed) >= 100) {
                    this.scrolling = true;
                    this.flingStep = (int) speed / 15;
                    this.flinging = true;
                    Thread flingThread = new Thread() {
                        @Override
                        public void run()
                        {
                            runScrollLoop();
                        }
                    };
                    this.activeFling = flingThread;
                    flingThread.start();
                }
            }
        }

        // Every gesture flag is cleared so the next touch-down starts fresh.
        this.pressed = false;
        this.childCaptured = false;
        this.dragging = false;
        this.dragStarted = false;
        this.quickSwipe = false;
        // With scrollable content, an offset past the bottom goes back to the lowest resting value
        // unless the engine keeps overscroll, and one past the top goes back to 0. When the
        // content fits, any offset returns to 0. A fling just started continues from the adjusted
        // offset.
        if (this.viewSize != null && this.contentSize != null) {
            if (this.viewSize.width > 0 && this.viewSize.height < this.contentSize.height) {
                if (this.scrollY < this.viewSize.height - this.contentSize.height) {
                    if (!Engine.keepOverscroll) {
                        this.scrollY = this.viewSize.height - this.contentSize.height;
                    }
                    this.repaint();
                } else if (this.scrollY > 0) {
                    this.scrollY = 0;
                    this.repaint();
                }
            } else if (this.scrollY != 0 && this.viewSize.height >= this.contentSize.height) {
                this.scrollY = 0;
                this.repaint();
            }
        }
        return retV;
    }

    @Override
    public boolean onTouchDragEvent(MoveEvent e)
    {
        // Moves the content with the finger while pressed. A child under the pointer gets the
        // first chance. If none takes it, scrollY changes by the pointer's y movement since
        // lastTouchPoint, is clamped by clampScrollOffset and a repaint is posted. Returns true
        // when a child or this view handled the step.
        boolean retV = false;
        int n = this.getChildCount();
        if (n == 0) {
            return retV;
        }

        if (!this.pressed) {
            return retV;
        }

        // dragMoved is set once the pointer is more than 30 px from the drag start point, which
        // the reversal logic below can move.
        if (Math.abs(e.y - this.dragStartPoint.y) > 30) {
            this.dragMoved = true;
        }

        // The first drag event starts the run at the pointer and counts as the last reversal.
        if (!this.dragStarted) {
            this.dragStarted = true;
            this.dragStartPoint.x = e.x;
            this.dragStartPoint.y = e.y;
            this.dragLastPoint.x = e.x;
            this.dragLastPoint.y = e.y;
            this.lastDirChangeTime = System.currentTimeMillis();
        }

        int baseX = this.padding.left;
        int baseY = this.scrollY;

        MoveEvent sevent;
        Rect2 rc = new Rect2();

        Size s;
        int screenTop = AppConfig.getInstance().getScreenHeight();
        int screenBottom = AppConfig.getInstance().getScreenHeight();
        int width = AppConfig.getInstance().getScreenWidth();
        Rect2 bottomBar = new Rect2(0, screenBottom - screenTop, width,
                screenTop);

        for (int i = 0; i < n; i++) {

            if (this.getChildSizeCount() > i)
                s = this.getChildSize(i);
            else
                s = new Size();

            Point2 pos = this.getChildPosition(i);
            rc.x = pos.x + baseX;
            rc.y = pos.y + baseY;
            rc.width = s.width;
            rc.height = s.height;

            PageView child = this.getChild(i);

            if (!child.isTouchable())
                continue;

            // For children whose type is fixed to the bottom, the hit area also includes a
            // screen-wide strip of the child's height at the screen's bottom edge, wherever the
            // child was laid out.
            bottomBar.y = screenBottom - s.height;
            bottomBar.height = s.height;
            if (rc.contains(e.x, e.y)
                    || (ElementTypes.isFixedBottom(child.getType()) && bottomBar
                            .contains(e.x, e.y))) {
                sevent = new MoveEvent();
                sevent.x = e.x - rc.x;
                sevent.y = e.y - rc.y;
                // A child that consumes the drag captures the rest of the gesture. childCaptured
                // is set whatever setPressed returns, so this view does not scroll for this or any
                // later step.
                if (child.onTouchDragEvent(sevent)) {

                    if (child.setPressed(false)) {
                        this.childCaptured = true;
                    }
                    this.childCaptured = true;
                    retV = true;
                    return retV;
                }
            }
        }
        if (this.childCaptured) {
            retV = true;
        } else if ((this.viewSize.width > 0 && this.viewSize.height < this.contentSize.height)
                || this.hasRefresher) {

            // dragging turns on once the run has covered more than 3 px. dragLastPoint is updated
            // only at the end of a handled step, so the first step never turns it on.
            if (!this.dragging) {
                this.dragging = Math.abs(this.dragLastPoint.y
                        - this.dragStartPoint.y) > 3;
            }

            this.scrolling = true;
            // Example: lastTouchPoint.y 300 and e.y 320 add 20 to scrollY, moving the content down
            // by 20 px.
            int yOffset = e.y - this.lastTouchPoint.y;
            this.scrollY += yOffset;

            // Clamping also fires the top or bottom action when a drag reaches an edge that has no
            // refresher and no page refresh handler.
            this.clampScrollOffset();
            RepaintEvent req;
            HtmlPage page = this.getPage();
            if (page.keepScrollOffset) {
                page.savedScrollY = this.scrollY;
            }

            // Repaint and tracking happen only while a window is found. Otherwise lastTouchPoint
            // stays put, this step returns false, and the next step's delta covers both moves.
            if (Engine.getInstance().findWindow((HtmlPage) null) != null) {
                req = new RepaintEvent();
                req.region = null;
                req.full = true;
                req.page = page;
                Engine.getInstance().postRepaint(req);

                // lastMoveTime advances only on a step that moved; the 100 ms check in
                // onTouchMoveEvent reads it.
                if (yOffset != 0) {
                    this.lastMoveTime = System.currentTimeMillis();
                }

                // On a reversal the drag run restarts at the pointer, so a fling after a
                // back-and-forth uses only the last stroke's distance and time.
                if (this.lastDelta == 0) {
                    this.lastDelta = yOffset;
                } else if ((yOffset > 0 && this.lastDelta < 0)
                        || (yOffset < 0 && this.lastDelta > 0)) {
                    this.lastDelta = yOffset;

                    this.lastDirChangeTime = System.currentTimeMillis();

                    this.dragStartPoint.x = e.x;
                    this.dragStartPoint.y = e.y;
                }
                this.dragLastPoint.x = e.x;
                this.dragLastPoint.y = e.y;
                this.lastTouchPoint.x = e.x;
                this.lastTouchPoint.y = e.y;
                retV = true;
            }
        }

        return retV;
    }

    @Override
    public boolean onChildEvent(ChildEvent e)
    {
        boolean retV = false;
        int n = this.getChildCount();
        if (n == 0) {
            return retV;
        }
        // A container whose first child is a group starting with a BlockView forwards the event to
        // that group and always reports it handled.
        PageView ch = this.getChild(0);
        // Any other first child (not a group, an empty group, or a group led by something other
        // than a BlockView) leaves the event to BlockView's handling.
        if (!(ch instanceof ContainerElement)) {
            retV = super.onChildEvent(e);
            return retV;
        }
        if (ch.getChildren().size() == 0) {
            retV = super.onChildEvent(e);
            return retV;
        }
        if (((ContainerElement) ch).getChild(0) instanceof BlockView) {
            ch.onChildEvent(e);
            retV = true;
        } else {
            retV = super.onChildEvent(e);
        }

        return retV;
    }

    @Override
    public boolean onTouchDownEvent(TouchDownEvent e)
    {
        // Starts a gesture: resets tracking, cancels any fling and offers the touch to the first
        // child under it. With at least one child it returns true even if no child accepts, so
        // this view keeps the gesture; with no children it returns false.
        boolean retV = false;
        this.dragMoved = false;
        int n = this.getChildCount();
        if (n == 0) {
            return retV;
        }
        this.downPoint.x = e.x;
        this.downPoint.y = e.y;
        this.lastTouchPoint.x = e.x;
        this.lastTouchPoint.y = e.y;

        this.childCaptured = false;
        this.pressed = true;
        // the rest of the touch comes here wherever the finger goes, as to any view that took it
        this.touchTracking = true;
        this.dragging = false;
        this.dragStarted = false;

        this.touchDownTime = System.currentTimeMillis();
        this.lastDirChangeTime = 0;
        this.lastEventTime = 0;
        this.flingStep = 10;
        this.lastDelta = 0;
        // Clearing flinging stops runScrollLoop and its queued steps, so a touch halts a fling.
        this.flinging = false;
        this.quickSwipe = false;

        retV = true;

        TouchDownEvent sevent2;
        Rect2 rc = new Rect2();
        int baseX = this.padding.left;
        int baseY = this.scrollY;

        Size s;
        for (int i = 0; i < n; i++) {
            if (this.getChildSizeCount() > i)
                s = this.getChildSize(i);
            else
                s = new Size();

            Point2 pos = this.getChildPosition(i);
            rc.x = pos.x + baseX;
            rc.y = pos.y + baseY;
            rc.width = s.width;
            rc.height = s.height;

            PageView child = this.getChild(i);

            // Only the selected BlockView receives touches, since pages share one position.
            if (child instanceof BlockView) {
                if (!((BlockView) child).isSelected()) {
                    continue;
                }
            }

            if (rc.contains(e.x, e.y)) {
                // An invisible child under the touch swallows it: the search stops and nothing
                // receives the event.
                if (!child.isVisible()) {
                    retV = true;
                    return retV;
                }
                sevent2 = new TouchDownEvent();
                sevent2.x = e.x - rc.x;
                sevent2.y = e.y - rc.y;
                // Children are tried in index order, and the first that accepts ends the search.
                if (child.onTouchDownEvent(sevent2)) {
                    retV = true;
                    return retV;
                }
            }
        }

        return retV;
    }

    @Override
    public boolean onScrollRequest(ScrollRequest e)
    {
        boolean retV = false;

        // Mode 1 scrolls to an absolute position, mode 2 by a relative amount, and mode 0 brings
        // the target element into view; other modes do nothing and return true. Moves go through
        // scrollTo, which returns false and moves nothing when the content fits.
        if (e.mode == 1) {
            if (e.direction == ScrollDirection.MoveUP) {
                retV = scrollTo(0);
            } else if (e.direction == ScrollDirection.MoveDown) {
                // MoveDown goes to the lowest resting offset and MoveToCenter halfway there; other
                // directions treat amount as the distance from the top, e.g. 300 gives scrollY
                // -300.
                retV = scrollTo(this.viewSize.height - this.contentSize.height);
            } else if (e.direction == ScrollDirection.MoveToCenter) {
                retV = scrollTo((this.viewSize.height - this.contentSize.height) / 2);
            } else {
                retV = scrollTo(-e.amount);
            }
        } else if (e.mode == 2) {
            // A positive amount scrolls further down the content: scrollY -100 with amount 50
            // targets -150.
            retV = scrollTo(this.scrollY - e.amount);
        } else {
            retV = true;
            if (e.mode == 0) {
                HtmlPage page = this.getPage();
                PageView el;
                if (e.target != null) {
                    el = (PageView) e.target;

                } else {
                    el = page.findElement(e.targetId);
                }
                // An element that cannot be found still reports true.
                if (el == null) {
                    return true;
                }

                // Sums the offsets of the element and of each ancestor below this view, giving its
                // top within this container's content. If this view is not an ancestor, the
                // offsets of all ancestors are summed.
                int tmpPos = el.offset;
                PageView parent = el;
                while ((parent = parent.getParent()) != null) {
                    if (parent == this) {
                        break;
                    }
                    tmpPos += parent.offset;
                }

                int tmpHeight = el.layoutHeight;

                int y = this.scrollY + tmpPos;

                // Example with view 500 and scrollY -200: an element at 600 with height 150 has y
                // 400 and overhangs by 50, so it scrolls to -250 and its bottom meets the view
                // bottom. A fully visible element causes no scroll.
                if (y >= 0 && y < this.viewSize.height) {
                    if (y + tmpHeight > this.viewSize.height) {
                        int offset = y - this.viewSize.height;
                        if (tmpHeight >= this.viewSize.height) {
                            offset += this.viewSize.height;
                        } else {
                            offset += tmpHeight;
                        }
                        retV = scrollTo(this.scrollY - offset);
                    }
                } else if (y >= this.viewSize.height) {
                    // Example: an element at 900 with height 100 has y 700 and offset 300;
                    // scrolling to -504 puts its bottom 4 px above the view bottom. An element at
                    // least as tall as the view uses the view height instead, which puts its top 4
                    // px above the view top.
                    int offset = y - this.viewSize.height;
                    if (tmpHeight >= this.viewSize.height) {
                        offset += this.viewSize.height;
                    } else {
                        offset += tmpHeight;
                    }
                    retV = scrollTo(this.scrollY - offset - 4);
                } else if (y < 0) {
                    // Example: y -50 scrolls to scrollY + 54, which puts the element's top 4 px
                    // below the view top; scrollTo still clamps the result.
                    retV = scrollTo(0 - y + this.scrollY + 4);
                }
            }
        }

        return retV;
    }

    public boolean insertHtml(String html, int position)
    {
        // Parses html and adds the root's children as new DOM nodes and views, at the end or at
        // the start. Returns true only when the markup yields a root with at least one child.
        boolean retV = false;
        if ((position != 0) && (position != 1))
            position = 0;// 0 is append and 1 is header
        String normalized = this.normalizeHtml(html);
        HtmlParser htmlEl = new HtmlParser(this.getPage());
        htmlEl.parse(normalized);
        DomNode divEl = htmlEl.getRoot();
        if (divEl != null) {

            DomNode ch = null;
            PageView child = null;
            int n = divEl.getChildCount();
            if (n > 0) {
                // innerHtml is loaded first so the concatenation below keeps the existing markup.
                if (this.innerHtml == null)
                    this.loadInnerHtml();

                if (position == 1) {
                    // Walks the new nodes backwards and inserts each at index 0, so they keep
                    // their order: new A and B become A, B, then the old children.
                    for (int i = n - 1; i >= 0; i--) {
                        ch = divEl.getChild(i);
                        ch.key = ch.buildKey();
                        ch.parent = this.element;
                        this.element.children.add(0, ch);
                        child = ViewFactory.create(ch);
                        // A node that yields no view is still added to the DOM children. A
                        // fontSize of -1 leaves the child's own font size.
                        if (child != null) {
                            if (this.fontSize != -1) {
                                child.setFontSize(this.fontSize);
                            }
                            child.attachTo(this, Engine.getContext());
                            this.insertChild(0, child);
                        }
                    }

                    this.innerHtml = html + this.innerHtml;
                } else {
                    for (int i = 0; i < n; i++) {
                        ch = divEl.getChild(i);
                        ch.key = ch.buildKey();
                        ch.parent = this.element;
                        this.element.children.add(ch);
                        child = ViewFactory.create(ch);
                        if (child != null) {
                            if (this.fontSize != -1) {
                                child.setFontSize(this.fontSize);
                            }
                            child.attachTo(this, Engine.getContext());
                            this.insertChild(-1, child);
                        }
                    }

                    this.innerHtml = this.innerHtml + html;
                }

                // The position and size lists are replaced with empty ones sized to the new DOM
                // child count before the cache rebuild and relayout fill them again.
                int numEl = this.element.getChildCount();
                this.childPositions = new ArrayList(numEl);
                this.childSizes = new ArrayList(numEl);

                this.rebuildLayoutCache();

                this.relayout((PageView)null, true, true);

                // The page's element list and tab order are refreshed after layout so they include
                // the new elements.
                HtmlPage page = this.getPage();
                page.rebuildElementList();
                page.normalizeTabs();
                retV = true;
            }
        }
        return retV;
    }

    @Override
    public void resetTouchState()
    {
        // Clearing flinging also stops a running fling loop; pressed and dragging are left as they
        // are.
        this.childCaptured = false;
        this.dragStarted = false;
        this.scrolling = false;
        this.quickSwipe = false;
        this.flinging = false;
    }

    void resetState()
    {
    }

    @Override
    public void refreshLayout()
    {
        super.refreshLayout();

    }

    /**
     * Runs after each drag step. When the content fits, a pull past either edge returns to 0
     * unless that edge has a refresher or the page has a refresh handler. With taller content, and
     * without those, a pull past the top returns to 0 and fires the top action, and one past the
     * bottom is pinned and fires the bottom action.
     */
    void clampScrollOffset()
    {
        if (this.viewSize.height >= this.contentSize.height) {

            if (this.scrollY > 0 && this.topRefresher == null
                    && this.getPage().refreshHandler == null) {
                this.scrollY = 0;
            }
            if (this.scrollY < 0 && this.bottomRefresher == null
                    && this.getPage().refreshHandler == null) {
                this.scrollY = 0;
            }
        } else {
            if (this.scrollY > 0 && this.topRefresher == null
                    && this.getPage().refreshHandler == null) {
                this.scrollY = 0;
                this.fireTopAction();
            }
            // Example: view 500, content 2000 and scrollY -1520 give 1520 + 500 >= 2000, so
            // scrollY becomes -1500.
            if (this.scrollY < 0
                    && Math.abs(this.scrollY) + this.viewSize.height >= this.contentSize.height
                    && this.bottomRefresher == null && this.getPage().refreshHandler == null) {
                this.scrollY = this.viewSize.height - this.contentSize.height;
                this.fireBottomAction();
            }
        }
    }

    /**
     * Clamps offset to [viewSize.height - contentSize.height, 0] and posts a repaint. Returns
     * false and does nothing when there are no children, no sizes, no width, or content that fits.
     * Example: view 500, content 2000: scrollTo(-1800) lands at -1500 and scrollTo(40) at 0.
     */
    public boolean scrollTo(int offset)
    {
        boolean retV = false;
        if (this.getChildCount() != 0 && this.viewSize != null && this.contentSize != null
                && this.viewSize.width > 0 && this.viewSize.height < this.contentSize.height) {
            this.scrollY = offset;
            if (this.scrollY > 0) {
                this.scrollY = 0;
            }
            if (this.scrollY < this.viewSize.height - this.contentSize.height) {
                this.scrollY = this.viewSize.height - this.contentSize.height;
            }
            UiUtil.handler.post(new Runnable() {
                @Override
                public void run()
                {
                    repaint();
                }
            });
            retV = true;
        }
        return retV;
    }

    /**
     * Runs on the fling thread started in onTouchMoveEvent. It does not change scrollY itself; it
     * posts one step per pass and sleeps for the rest of the tick.
     */
    public void runScrollLoop()
    {
        long mc = 0;
        int sleepTime = 0;
        final Thread self = Thread.currentThread();
        // Loops until flinging is cleared by stepFling reaching an end or slowing down, by
        // touch-down, or by resetTouchState, or until a newer fling takes over. Each step runs on
        // the UI thread.
        while (this.flinging && this.activeFling == self) {
            try {
                mc = System.currentTimeMillis();
                UiUtil.handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // A step queued before the fling ended or was replaced must not run, so
                        // each posted step checks both conditions again when it runs.
                        if (!flinging || activeFling != self) {
                            return;
                        }
                        stepScrollFling();

                        // Without a top refresher or page refresh handler, a fling that reaches the
                        // top is pinned at 0 and the top action is fired.
                        if (scrollY >= 0 && topRefresher == null
                                && getPage().refreshHandler == null) {
                            scrollY = 0;
                            fireTopAction();
                        }

                        // Reaching the bottom without a bottom refresher or refresh handler pins
                        // scrollY when the content has height and fires the bottom action. Its
                        // 2000 ms throttle stops repeated ticks at the edge from firing it again.
                        if (scrollY < 0
                                && Math.abs(scrollY) + viewSize.height >= contentSize.height
                                && bottomRefresher == null && getPage().refreshHandler == null) {
                            if (contentSize.height > 0)
                                scrollY = viewSize.height - contentSize.height;
                            fireBottomAction();
                        }
                    }
                });

                // The sleep subtracts the time spent posting, so ticks start about 50 ms apart; a
                // pass that took 50 ms or more skips the sleep.
                sleepTime = (int) (50 - (System.currentTimeMillis() - mc));

                if (sleepTime > 0)
                    Thread.sleep(sleepTime);

            } catch (Exception e) {
                // An exception, such as an interrupt during the sleep, is printed, and the loop
                // goes on while the fling is still current.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns drawRect itself, the rect of the latest drawContent call.
     */
    public Rect2 getPadding()
    {
        return this.drawRect;
    }

    /**
     * Returns the refresh flag read by readScrollAttributes, which is true unless the attribute
     * says otherwise.
     */
    public boolean C()
    {
        return this.refreshEnabled;
    }

    /**
     * Field initializers run before the constructor body, so readScrollAttributes overwrites this
     * default.
     */
    private boolean refreshEnabled = true;

    /**
     * Dispatches the bottom action as a page link through handleUrl at most once per 2000 ms: the
     * first call fires, a call 1500 ms later is dropped and one 2100 ms later fires. A null or
     * empty action does nothing and leaves the timestamp unchanged.
     */
    public void fireBottomAction()
    {
        long current = System.currentTimeMillis();
        if (this.bottomAction != null && this.bottomAction.length() > 0) {
            if (lastBottomActionTime<=0) {
                lastBottomActionTime = current;
                PageLink naction = new PageLink(this.bottomAction, (short) 0x01,
                        this.getPage().appId);
                this.getPage().handleUrl(naction, null, false,
                        this.getPage().hostContext);
            } else {
                if (current - lastBottomActionTime > 2000) {
                    lastBottomActionTime = current;
                    PageLink naction = new PageLink(this.bottomAction, (short) 0x01,
                            this.getPage().appId);
                    this.getPage().handleUrl(naction, null, false,
                            this.getPage().hostContext);
                }
            }

        }
    }

    /**
     * The same throttled dispatch for the top action, with its own timestamp, so top and bottom
     * actions do not block each other.
     */
    public void fireTopAction()
    {
        long current = System.currentTimeMillis();
        if (this.topAction != null && this.topAction.length() > 0) {
            if (lastTopActionTime<=0) {
                lastTopActionTime = current;
                PageLink naction = new PageLink(this.topAction, (short) 0x01,
                        this.getPage().appId);
                this.getPage().handleUrl(naction, null, false,
                        this.getPage().hostContext);
            } else {
                if (current - lastTopActionTime > 2000) {
                    lastTopActionTime = current;
                    PageLink naction = new PageLink(this.topAction, (short) 0x01,
                            this.getPage().appId);
                    this.getPage().handleUrl(naction, null, false,
                            this.getPage().hostContext);
                }
            }
        }
    }

    /**
     * Puts scrollY where a refreshing panel stays in view: refreshHeight below the top for the top
     * panel, or refreshHeight past the lowest resting offset for the bottom one. Example: view
     * 500, content 2000 and refreshHeight 60 give -1560. When the content fits, the top and bottom
     * padding are subtracted too.
     */
    public void syncRefreshPosition()
    {
        if (this.topRefresher != null && this.topRefresher.state == RefreshState.State_Refresh) {

            this.scrollY = this.topRefresher.refreshHeight;
        } else if (this.bottomRefresher != null
                && this.bottomRefresher.state == RefreshState.State_Refresh) {
            if (this.contentSize.height > this.viewSize.height) {
                this.scrollY = this.viewSize.height - this.contentSize.height - this.bottomRefresher.refreshHeight;
            } else {
                this.scrollY = -this.bottomRefresher.refreshHeight - this.padding.top
                        - this.padding.bottom;
            }
        }
    }

    private boolean flingEnabled = true;

    /**
     * Called at gesture end when a refresher exists. A panel already refreshing is held in view. A
     * panel that the last drawRefresher left in Release switches to Refresh, is held in view, is
     * notified and has its refreshUrl dispatched. Both cases clear the gesture flags, repaint and
     * return true so no fling starts.
     */
    private boolean releaseRefresher()
    {
        boolean retV = true;
        if (this.topRefresher != null && this.topRefresher.state == RefreshState.State_Refresh) { // Refreshing
            this.scrollY = this.topRefresher.refreshHeight;
            this.pressed = false;
            this.childCaptured = false;
            this.dragging = false;
            this.dragStarted = false;
            this.quickSwipe = false;
            this.scrolling = false;
            this.repaint();
        } else if (this.bottomRefresher != null
                && this.bottomRefresher.state == RefreshState.State_Refresh) {
            if (this.contentSize.height > this.viewSize.height) {
                this.scrollY = this.viewSize.height - this.contentSize.height - this.bottomRefresher.refreshHeight;
            } else {
                this.scrollY = -this.bottomRefresher.refreshHeight - this.padding.top
                        - this.padding.bottom;
            }
            this.pressed = false;
            this.childCaptured = false;
            this.dragging = false;
            this.dragStarted = false;
            this.quickSwipe = false;
            this.scrolling = false;
            this.repaint();
        } else if (this.scrollY > 0 && this.topRefresher != null
                && this.topRefresher.state == RefreshState.State_Release) {
            // Release commits only while the content is still pulled down; the new state keeps
            // drawRefresher on its refreshing branch.
            this.topRefresher.state = RefreshState.State_Refresh;
            this.scrollY = this.topRefresher.refreshHeight;
            this.pressed = false;
            this.childCaptured = false;
            this.dragging = false;
            this.dragStarted = false;
            this.quickSwipe = false;
            this.scrolling = false;
            this.repaint();
            this.topRefresher.notifyRefresh();
            // A null refreshUrl skips the dispatch; the panel has been notified either way.
            String topAction = this.topRefresher.refreshUrl;
            if (topAction != null) {
                PageLink action = new PageLink(topAction, (short) 0x01,
                        this.getPage().appId);
                this.getPage().handleUrl(action, null, false,
                        this.getPage().hostContext);
            }

        } else if (this.scrollY < 0 && this.bottomRefresher != null
                && this.bottomRefresher.state == RefreshState.State_Release) {
            // A bottom commit needs the content pulled up. Example: view 500, content 2000 and
            // refreshHeight 60 hold scrollY at -1560.
            this.bottomRefresher.state = RefreshState.State_Refresh;
            if (this.contentSize.height > this.viewSize.height) {
                this.scrollY = this.viewSize.height - this.contentSize.height - this.bottomRefresher.refreshHeight;
            } else {
                this.scrollY = -this.bottomRefresher.refreshHeight - this.padding.bottom;
            }
            this.pressed = false;
            this.childCaptured = false;
            this.dragging = false;
            this.dragStarted = false;
            this.quickSwipe = false;
            this.scrolling = false;
            this.repaint();

            this.bottomRefresher.notifyRefresh();
            String botAction = this.bottomRefresher.refreshUrl;
            if (botAction != null) {
                PageLink action = new PageLink(botAction, (short) 0x01,
                        this.getPage().appId);
                this.getPage().handleUrl(action, null, false,
                        this.getPage().hostContext);
            }
        } else {
            // Nothing to hold or commit, so the caller goes on with child handling and fling.
            retV = false;
        }

        return retV;
    }

    @Override
    public void relayout(int fsize, Context ctx)
    {
        // Pager layout applies when the first child is a BlockView, or a group whose first child is
        // one. Every child is placed at (0, padding.top), stacked on one another.
        if (this.children.size() > 0
                && (this.children.get(0) instanceof BlockView
                        || this.children.get(0) instanceof ContainerElement
                        && ((ContainerElement) this.children.get(0)).children.size() > 0
                        && ((ContainerElement) this.children.get(0)).getChild(0) instanceof BlockView)) {

            this.fillParent = true;

            int n = this.getChildCount();
            if (this.childPositions != null && !this.keepCache)
                this.childPositions.clear();
            if (this.childSizes != null && !this.keepCache)
                this.childSizes.clear();

            // Fresh lists replace any kept cache; one position is added per child, in child order.
            this.childPositions = new ArrayList(n);
            this.childSizes = new ArrayList(n);

            boolean hasFound = false;
            for (int i = 0; i < n; i++) {

                PageView child = this.getChild(i);
                if (child != null && child instanceof BlockView) {

                    // hasFound turns true at the first selected BlockView and stays true for the
                    // rest of the loop.
                    if (hasFound || ((BlockView) child).isSelected()) {
                        hasFound = true;
                    }
                }

                // Every child gets the same position below the top padding, so pages overlap;
                // onTouchDownEvent's selection check decides which one takes touches.
                this.addChildPosition(new Point2(0, this.padding.top));

                child.layoutAt(fsize, -1, -1, -1, ctx);

            }
            // If no BlockView is selected, the first child is selected so one page shows.
            if (!hasFound) {
                PageView node = this.getChild(0);
                if (node != null && node instanceof BlockView) {
                    ((BlockView) node).setSelected(true);
                }
            }

        } else {

            // Any other content lays out as a normal block through BlockView.
            super.relayout(fsize, ctx);
        }
    }

    @Override
    public void release()
    {
        // Refreshers are released after the base release and then dropped, so later calls find no
        // refresher.
        super.release();
        if (this.topRefresher != null) {
            this.topRefresher.release();
        }
        if (this.bottomRefresher != null) {
            this.bottomRefresher.release();
        }
        this.topRefresher = null;
        this.bottomRefresher = null;
    }

}
