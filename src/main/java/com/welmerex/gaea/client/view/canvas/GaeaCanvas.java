/*
 * Renders pages onto an Android surface and turns raw touch and key input into the engine's
 * events. Drawing starts from one of the requestRender methods, which set the shared redraw,
 * animation and page fields and then run one pass of RenderThread; that pass locks the surface
 * canvas and calls drawCanvas, which packs those fields into a PaintEvent for the EventDispatcher.
 * Touch handling keeps the touch origin, touch state and swipe flags across calls, so that a down,
 * its moves and an up combine into tap, scroll, move, swipe or two-finger events. initView must
 * run before the surface callbacks, since they use the render thread it creates.
 */
package com.welmerex.gaea.client.view.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.action.ClickEvent;
import com.welmerex.gaea.client.core.event.DismissEvent;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.action.FlingEvent;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.core.action.PaintEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.action.ScrollEvent;
import com.welmerex.gaea.client.core.event.SwipeEvent;
import com.welmerex.gaea.client.core.action.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.WindowManager2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;

public class GaeaCanvas extends SurfaceView implements GestureDetector.OnGestureListener, SurfaceHolder.Callback, View.OnTouchListener {
    private Context context;
    private GestureDetector gestureDetector;
    Handler uiHandler;
    SurfaceHolder surfaceHolder;
    /**
     * Surface canvas locked by RenderThread for the current frame; drawCanvas copies the buffer
     * bitmap onto it, so it must be set before drawCanvas runs with buffering on.
     */
    public Canvas lockedCanvas = null;
    /**
     * Set while lockedCanvas is held, so RenderThread neither locks twice nor unlocks a canvas it
     * never locked.
     */
    boolean canvasLocked = false;
    private int surfaceWidth;
    private int surfaceHeight;
    public RenderThread renderThread;
    /**
     * 1 after a single-finger down, 2 while two fingers are down, -1 after a lift; ACTION_MOVE
     * chooses its event by this value.
     */
    private int touchState;
    /**
     * Where the current touch went down; swipe, scroll and move distances are all measured from
     * here.
     */
    private Point3 touchOrigin = new Point3();
    /**
     * Set once a move passes the scroll or vertical threshold, so a gesture sends at most one
     * ScrollEvent.
     */
    private boolean swipeStarted;
    /**
     * True from an accepted down until the swipe is cancelled or resolved; finishSwipe only builds
     * a swipe while this is set.
     */
    private boolean swipePending;
    /**
     * Set by onLongPress and cleared on the next accepted down; while set, the following up
     * becomes a TapEvent instead of a pointer event.
     */
    private boolean longPressed;
    private boolean paused;
    private boolean drawSuspended;
    private Bitmap canvasBitmap;
    private Canvas bitmapCanvas;
    private Canvas2 canvasDrawer;
    public boolean readonlyMode;

    private boolean needsRedraw;
    /**
     * animated and fullRedraw are copied into switchManner's locked and transparent fields at
     * paint time.
     */
    private boolean animated;
    private boolean fullRedraw;
    /**
     * Created in drawCanvas when none was set, then reused for every later paint.
     */
    private CanvasOptions switchManner;
    /**
     * Region handed to each PaintEvent, and the offset at which the buffer bitmap is drawn onto
     * the surface.
     */
    private Rect2 viewRect = new Rect2();

    public boolean keepAspect = false;

    /**
     * Times of the last accepted down and up; events within 300 ms of these are ignored as
     * repeats.
     */
    private long lastDownTime = -1;
    private long lastUpTime = -1;
    
    /**
     * Set by a down that no handler took in read-only mode; onLongPress then does nothing for that
     * touch.
     */
    private boolean longPressArmed = false;

    /**
     * Layout-inflated form; viewRect stays empty and readonlyMode false until set elsewhere.
     */
    public GaeaCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
    }

    /**
     * Sizes viewRect to the configured screen at construction.
     */
    public GaeaCanvas(Context context, boolean readOnly) {
        super(context);
        
        this.readonlyMode = readOnly;
        this.context = context;
        
        viewRect.setBounds(0, 0, AppConfig.getScreen().screenWidth, AppConfig.getScreen().screenHeight);
    }

    public Bitmap getCanvasBitmap() {
        return canvasBitmap;
    }

    /**
     * Paints one frame by building a PaintEvent from the shared redraw fields and dispatching it,
     * drawing either straight onto the given canvas or, with useBufferBitmap set, into an
     * off-screen bitmap that is then copied onto lockedCanvas.
     */
    public void drawCanvas(Canvas canvas) {
        GaeaManager.initCanvas(canvas, context);
        Canvas2 canvas2 = GaeaManager.getCanvasDrawer();
        
        boolean useCanvasBitmap = AppConfig.getSettings().useBufferBitmap;
        
        if (useCanvasBitmap) {            
            // The buffer bitmap is made at full screen size and rebuilt only after setCanvasSize
            // or setCanvasWidth drops it.
            if (canvasBitmap == null) {
                int width = AppConfig.getScreen().screenWidth;
                int height = AppConfig.getScreen().screenHeight;

                canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(canvasBitmap);
                canvasDrawer = new Canvas2(GaeaManager.getAppContext(), width, height, bitmapCanvas);
            }
            // Cleared each frame so nothing of the previous page shows through transparent areas.
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas = bitmapCanvas;
            canvas2 = canvasDrawer;
        }

        if(canvas != null) {
            // A suspended read-only canvas is cleared instead of painted.
            if (drawSuspended && readonlyMode) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            else {
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                PaintEvent event = new PaintEvent(viewRect);
                event.canvas = canvas2;
                if (switchManner == null) {
                    switchManner = new CanvasOptions();
                }
                // The options object is shared, so these two fields always carry the latest
                // request, replacing whatever the caller set.
                switchManner.locked = animated;
                switchManner.transparent = fullRedraw;
                event.transition = switchManner;
                event.readonlyMode = readonlyMode;
                event.keepAspect = keepAspect;
                event.page = switchInfo;
                
                EventDispatcher.getInstance().dispatchEvent(0, event, context);
                
                // The handlers drew into the bitmap; clearing the surface and then copying at
                // viewRect's corner puts the frame on screen.
                if (useCanvasBitmap) {
                    lockedCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    lockedCanvas.drawBitmap(canvasBitmap, viewRect.x, viewRect.y, new Paint());
                }
            }
        }
    }
    
    /*
     * Requests a redraw of the canvas.
     */
    public void requestRender(Rect2 viewRect, boolean bTransparentCanvas) {
        // Resets animation and target page so the next paint is a plain redraw; a null viewRect
        // keeps the previous bounds, which repaint relies on.
        this.needsRedraw = false;
        animated = false;
        fullRedraw = bTransparentCanvas;
        switchInfo = null;

        if(needsRedraw && paused){
            return;
        }

        if(viewRect != null) {
            this.viewRect.copyFrom(viewRect);
        }

        if(surfaceHolder == null){
            surfaceHolder = getHolder();
        }
        // Sets running and calls run() itself; the loop clears running at the top of each pass, so
        // this draws one frame on the calling thread and returns.
        if(renderThread != null) {
            renderThread.running = true;
            renderThread.run();
        }
    }
    
    public HtmlPage switchInfo = null;
    
    /**
     * Like requestRender, but keeps the caller's animation flag and leaves viewRect and fullRedraw
     * as the previous request set them.
     */
    public void requestRenderWith(Rect2 viewRect, boolean needsRedraw, boolean animated, boolean bTransparentCanvas) {
        this.needsRedraw = needsRedraw;
        this.animated = animated;
        switchInfo = null;

        if(needsRedraw && paused){
            return;
        }

        if(surfaceHolder == null){
            surfaceHolder = getHolder();
        }
        
        if(renderThread != null) {
            renderThread.running = true;
            renderThread.run();
        }
    }

    /**
     * Takes redraw, animation, target page and aspect handling from a NavigationEvent, and turns
     * full redraw off.
     */
    public void requestRenderFrom(NavigationEvent info){
        needsRedraw = info.needsRedraw;
        animated = info.animate;
        switchInfo = info.page;
        fullRedraw = false;
        keepAspect = info.keepAspect;

        if(needsRedraw && paused){
            return;
        }
        
        if(surfaceHolder == null){
            surfaceHolder = getHolder();
        }
        if(renderThread != null) {
            renderThread.running = true;
            renderThread.run();
        }
    }

    /**
     * The name GaeaManager switches a canvas to a page by.
     */
    public void switchTo(NavigationEvent info) {
        requestRenderFrom(info);
    }

    /**
     * Draws the current page again within the last view bounds.
     */
    public void repaint() {
        requestRender(null, false);
    }

    /**
     * Stops the render thread when the activity holding the canvas goes away.
     */
    public void destroy() {
        // surfaceDestroyed clears running and joins the thread, so this blocks until a pass in
        // progress ends.
        if (renderThread != null) {
            surfaceDestroyed(surfaceHolder);
        }
    }

    public void setDrawSuspended(boolean suspended) {
        drawSuspended = suspended;
    }

    /**
     * Sends an in-progress SwipeEvent with direction -1 while a swipe is pending; a vertical drift
     * of a quarter of the screen size or more cancels the pending swipe first (size 800: 200
     * pixels), and a handled event also clears it. Always returns false.
     */
    public boolean checkSwipe(int x, int y) {
        if(Math.abs(y - touchOrigin.y) >= AppConfig.getScreen().getScreenSize() / 4) {
            swipePending = false;
        }

        if(swipePending) {
            SwipeEvent event = new SwipeEvent();
            event.direction = -1;
            event.current.x = x;
            event.current.y = y;

            if(EventDispatcher.getInstance().processEvent((short) 0, event, context)) {
                swipePending = false;
            }

        }

        return false;
    }

    /**
     * Creates the render thread and gesture detector and registers this view for surface and touch
     * callbacks; must run before surfaceCreated, which starts the thread made here.
     */
    public void initView() {
        if(null == surfaceHolder) {
            surfaceHolder = getHolder();
        }
        renderThread = new RenderThread(this, surfaceHolder, getContext());
        // Registered after the thread exists, because the surface callbacks use renderThread.
        surfaceHolder.addCallback(this);

        drawSuspended = false;
        uiHandler = new Handler();
        setOnTouchListener(this);
        setLongClickable(true);
        gestureDetector = new GestureDetector(this);
        gestureDetector.setIsLongpressEnabled(true);
    }

    /**
     * Decides at touch-up whether the gesture was a swipe: the larger of the horizontal and
     * vertical distances picks the axis, and its sign picks the D-pad direction. Less than a third
     * of the screen size on both axes is no swipe. Example: size 900 gives s = 300; moving 400
     * right and 100 down gives w = 400 ≥ h with x past the origin, so KEYCODE_DPAD_RIGHT.
     */
    public boolean finishSwipe(int x, int y) {
        if(!swipePending) return false;

        swipePending = false;

        int w = Math.abs(x - touchOrigin.x);
        int h = Math.abs(y - touchOrigin.y);
        int s = AppConfig.getScreen().getScreenSize() / 3;

        if(w < s && h < s) {
            return false;
        }

        int direction;

        if(w >= h) {
            if(x >= touchOrigin.x)
                direction = KeyEvent.KEYCODE_DPAD_RIGHT;
            else
                direction = KeyEvent.KEYCODE_DPAD_LEFT;
        }
        else {
            if(y >= touchOrigin.y)
                direction = KeyEvent.KEYCODE_DPAD_DOWN;
            else
                direction = KeyEvent.KEYCODE_DPAD_UP;
        }

        SwipeEvent event = new SwipeEvent();
        event.direction = direction;
        event.start.x = touchOrigin.x;
        event.start.y = touchOrigin.y;
        event.end.x = x;
        event.end.y = y;
        // The dispatch result is both returned and stored, so swipePending stays true only when a
        // handler took the swipe.
        swipePending = EventDispatcher.getInstance().processEvent((short) 0, event, context);

        return swipePending;
    }

    public void playClickSound() {
        this.playSoundEffect(SoundEffectConstants.CLICK);
    }

    public void onBackgroundIdle() {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * Forwards every key as a ClickEvent and returns false, so the key also goes on to default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ClickEvent clickEvent = new ClickEvent();
        clickEvent.keyCode = keyCode;
        clickEvent.keyEvent = event;
        clickEvent.readonlyMode = readonlyMode;
        
        EventDispatcher.getInstance().dispatchEvent(0, clickEvent, context);
        
        Log.e("GaeaCanvas", "onKeyDown(): keyCode = " + keyCode);

        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * A long press on a read-only canvas whose down went unhandled is ignored; otherwise it marks
     * longPressed and sends a DismissEvent at the press point.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (longPressArmed && readonlyMode) {
            return;
        }
        
        longPressed = true;
        
        DismissEvent dismissEvent = new DismissEvent();
        dismissEvent.x = (int)e.getX();
        dismissEvent.y = (int)e.getY();
        dismissEvent.readonlyMode = readonlyMode;
        
        EventDispatcher.getInstance().dispatchEvent(0, dismissEvent, context);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Feeds each event to the gesture detector so onLongPress can fire, and returns false so
     * onTouchEvent still receives the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        }

        gestureDetector.onTouchEvent(event);

        return false;
    }

    /**
     * Turns raw motion into engine events and returns whether the last dispatch in this call
     * handled it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean ret = false;

        super.onTouchEvent(event);

        int action = event.getAction();

        long now = System.currentTimeMillis();
        
        switch((action & MotionEvent.ACTION_MASK)) {
        
        case MotionEvent.ACTION_DOWN:
            longPressArmed = false;
            // A down within 300 ms of the last accepted one is dropped; downs at 1000 and 1200 ms
            // leave the second unprocessed with ret still false.
            if (now - lastDownTime > 300) {
                lastDownTime = now;
                
                TapEvent tapEvent = new TapEvent();
                tapEvent.readonlyMode = readonlyMode;
                
                EventDispatcher.getInstance().processEvent((short) 0, tapEvent, context);
                
                touchState = 1;
                longPressed = false;
                swipeStarted = false;
                swipePending = true;

                // Coordinates of -1 leave the previous origin in place.
                if((int)event.getX() != -1 && (int)event.getY() != -1) {
                    touchOrigin.x = (int)event.getX();
                    touchOrigin.y = (int)event.getY();
                }

                TouchDownEvent downEvent = new TouchDownEvent();
                downEvent.readonlyMode = readonlyMode;
                downEvent.x = (int)event.getX();
                downEvent.y = (int)event.getY();
                // The origin was just set, so the distance is normally zero and this only sends
                // the initial pending SwipeEvent.
                checkSwipe((int)event.getX(), (int)event.getY());
                
                ret = EventDispatcher.getInstance().dispatchEvent(0, downEvent, context);
            }

            // In read-only mode, a down no handler accepted, including a dropped repeat, arms
            // longPressArmed so the coming long press is ignored.
            if (!ret) {
                if (readonlyMode) {
                    longPressArmed = true;
                }
            }

            break;

        case MotionEvent.ACTION_UP:
            // Same 300 ms repeat filter as for downs, tracked with its own timestamp.
            if (now - lastUpTime > 300) {
                lastUpTime = now;
                
                touchState = -1;
                swipeStarted = false;
    
                // Taken on a long press or when finishSwipe handled a swipe. A long press skips
                // finishSwipe, so swipePending is not cleared on that path.
                if(longPressed || finishSwipe((int)event.getX(), (int)event.getY())) {
                    TapEvent tapEvent = new TapEvent();
                    EventDispatcher.getInstance().processEvent((short) 0, tapEvent, context);
                }
                else {
                    PointerEvent pointerEvent = new PointerEvent();

                    // Negative coordinates are clamped to 0, and the point is also recorded in
                    // GaeaManager.viewRegistry.
                    pointerEvent.x = (int)event.getX() < 0? 0 : (int)event.getX();
                    pointerEvent.y = (int)event.getY() < 0? 0 : (int)event.getY();
                    
                    pointerEvent.readonlyMode = readonlyMode;
                    
                    GaeaManager.viewRegistry.x = pointerEvent.x;
                    GaeaManager.viewRegistry.y = pointerEvent.y;

                    ret = EventDispatcher.getInstance().dispatchEvent(0, pointerEvent, context);
                }
            }

            break;

        // A second finger switches to two-finger mode; phase 0 sends both pointer positions as the
        // start of a FlingEvent.
        case MotionEvent.ACTION_POINTER_DOWN:
            touchState = 2;

            float x0 = event.getX(0);
            float y0 = event.getY(0);
            float x1 = event.getX(1);
            float y1 = event.getY(1);

            FlingEvent flingEvent = new FlingEvent();
            flingEvent.phase = 0;
            flingEvent.first.x = (int)x0;
            flingEvent.first.y = (int)y0;
            flingEvent.second.x = (int)x1;
            flingEvent.second.y = (int)y1;
            flingEvent.readonlyMode = readonlyMode;
            
            ret = EventDispatcher.getInstance().dispatchEvent(0, flingEvent, context);

            break;

        case MotionEvent.ACTION_POINTER_UP:
            // Lifting either finger ends two-finger mode; later moves send nothing until the next
            // down sets touchState again.
            touchState = -1;
            break;

        case MotionEvent.ACTION_MOVE:

            // Phase 2 reports both fingers' current positions on each move.
            if(touchState == 2) {
                x0 = event.getX(0);
                y0 = event.getY(0);
                x1 = event.getX(1);
                y1 = event.getY(1);

                FlingEvent fingerMoveEvent = new FlingEvent();
                fingerMoveEvent.phase = 2;
                fingerMoveEvent.first.x = (int)x0;
                fingerMoveEvent.first.y = (int)y0;
                fingerMoveEvent.second.x = (int)x1;
                fingerMoveEvent.second.y = (int)y1;
                fingerMoveEvent.readonlyMode = readonlyMode;
                
                ret = EventDispatcher.getInstance().dispatchEvent(0, fingerMoveEvent, context);

                break;
            }

            if(touchState == 1) {

                float x = event.getX();
                float y = event.getY();

                float dx = Math.abs(x - touchOrigin.x);
                float dy = Math.abs(y - touchOrigin.y);

                // Before the gesture is committed, a horizontal move over 30 pixels sends one
                // ScrollEvent with its direction, and a vertical move over 10 only commits it; dx
                // 35 sends a scroll, dx 20 with dy 15 sends none.
                if(!swipeStarted) {
                    if(dx > 30) {
                        ScrollEvent scrollEvent = new ScrollEvent();

                        scrollEvent.x = (int)x;
                        scrollEvent.y = (int)y;
                        if(x - touchOrigin.x > 0) {
                            scrollEvent.toRight = true;
                        }

                        scrollEvent.readonlyMode = readonlyMode;

                        ret = EventDispatcher.getInstance().dispatchEvent(0, scrollEvent, context);
                        swipeStarted = true;

                    }

                    if(dy > 10) {
                        swipeStarted = true;
                    }
                }

                // A MoveEvent goes out on each move beyond 10 pixels on either axis, whether or
                // not a scroll was sent.
                if(dx > 10 || dy > 10) {
                    MoveEvent moveEvent = new MoveEvent();
                    moveEvent.x = (int)x;
                    moveEvent.y = (int)y;
                    moveEvent.readonlyMode = readonlyMode;
                    
                    ret = EventDispatcher.getInstance().dispatchEvent(0, moveEvent, context);
                }
            }
            break;

        default:
            break;
        }

        return ret;
    }

    /**
     * Sets the view height and drops the buffer bitmap so the next buffered draw creates it again.
     */
    public void setCanvasSize(int height) {
        canvasBitmap = null;
        viewRect.setBounds(0, 0, AppConfig.getScreen().screenWidth, height);
    }

    /**
     * Sets the view width and drops the buffer bitmap, as setCanvasSize does for height.
     */
    public void setCanvasWidth(int width) {
        canvasBitmap = null;
        viewRect.setBounds(0, 0, width, AppConfig.getScreen().screenHeight);
    }
    
    /**
     * Replaces the shared options; drawCanvas still overwrites their locked and transparent
     * fields.
     */
    public void setSwitchManner(CanvasOptions opt) {
        switchManner = opt;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Map screens forced to portrait take the shorter side as width and the longer as height
        // whatever the orientation, push that height into the screen config and the canvas, and
        // lay the top page out again at that size; other screens store the reported size as is.
        if((context instanceof GMapActivity 
                || context instanceof GaodeMapActivity) && AppConfig.getScreen().forcePortrait) {
            surfaceWidth = Math.min(width, height);
            surfaceHeight = Math.max(width, height);
            GaeaManager.getInstance().updateScreenSize(surfaceHeight);
            AppConfig.getScreen().setScreenHeight(surfaceHeight);
            GaeaManager.getInstance().getCanvasFor(null).setCanvasSize(surfaceHeight);
            HtmlPage mCurrPage = ((PageManager)EventDispatcher.getInstance().getManager(0)).currentStack().getTopPage();
            mCurrPage.rootElement.layout(surfaceWidth, surfaceHeight, -1, -1, context);
            mCurrPage.rootElement.setSize(new Size(surfaceWidth, surfaceHeight), context);
        } else {
            surfaceWidth = width;
            surfaceHeight = height;
            AppConfig.getScreen().setScreenHeight(surfaceHeight);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A thread not yet finished is started; a finished thread cannot be restarted, so the
        // current page is instead sent again through switchPage, marked as a surface re-creation.
        if(!renderThread.isTerminated()){
            renderThread.running = true;
            renderThread.start();
        }
         else{
            // The render thread has already ended: switch back to the current page to redraw it.
             PageManager pageMan = (PageManager)EventDispatcher.getInstance().getManager(0);
             HtmlPage currPage = null;
             if(pageMan != null){
                 WindowManager2 currWin = pageMan.currentStack();
                 currPage = (currWin == null ? null : currWin.getTopPage());
             }
             NavigationEvent info = new NavigationEvent();
             info.page = currPage;
             info.surfaceRecreated = true;
             GaeaManager.getInstance().switchPage(info);
        }

        // An event held until the surface existed is dispatched once and then cleared.
        if(null != GaeaAndroid.pendingEvent){
            EventDispatcher.getInstance().dispatchEvent(0, GaeaAndroid.pendingEvent, context);
            GaeaAndroid.pendingEvent = null;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing running ends the loop after its current pass; join waits for that, and an
        // interrupt is only logged.
        renderThread.running = false;
        
        try {
            renderThread.join();
        } catch(InterruptedException e) {
            Log.e("GaeaCanvas", "surfaceDestroyed(): " + e.getMessage());
        }
    }
}
