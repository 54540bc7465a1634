/*
 * Combines a main HtmlPage with optional left and right HtmlPages and shows one at a time. The
 * panes come from the child elements named main, left and right of a container document, and
 * historyDepth selects the visible one (0 main, 1 left, 2 right). openDocument walks those
 * children and loads each pane from a network request, from local storage or from the
 * constructor's baseUrl content; applyPageHtml then builds the pane page, lays it out and creates
 * an offscreen bitmap, Canvas and Canvas2 for it. showLeft, showRight and showMain paint panes
 * into those bitmaps and step the pane rectangles every 20 ms while isNested is set, and drawPage
 * composites the bitmaps at the moving rectangles. Input, lifecycle and lookup calls go to the
 * visible pane, with touches on the uncovered main strip handled specially and x shifted for the
 * right pane; leftBusy and pendingShowLeft (and the right pair) hold back a show request until
 * that pane's load finishes.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.Log;
import android.webkit.WebView;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.core.action.ActionRequest;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.action.DoubleTapEvent;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.action.FlingEvent;
import com.welmerex.gaea.client.core.action.FocusEvent;
import com.welmerex.gaea.client.core.action.ConnRequest;
import com.welmerex.gaea.client.core.action.KeyDownEvent;
import com.welmerex.gaea.client.core.action.KeyUpEvent;
import com.welmerex.gaea.client.core.action.LongPressEvent;
import com.welmerex.gaea.client.core.action.MultiTouchEvent;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.core.action.SystemEvent;
import com.welmerex.gaea.client.core.action.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.action.TouchMoveEvent;
import com.welmerex.gaea.client.core.action.TouchUpEvent;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.WindowManager2;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.html.style.CssStyle;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.BrowserPageView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.view.ViewHolder;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * HTML页面2
 * 封装主页面、左页面和右页面，并在主页面与左、右页面之间以滑动动画切换显示
 */
public class HtmlPage2 extends HtmlPage {
    
	/**
	 * 左侧页面部分的矩形区域
	 */
	private Rect2 leftRect = new Rect2();
	/**
	 * 右侧页面部分的矩形区域
	 */
	private Rect2 rightRect = new Rect2();
	/**
	 * 主页面部分的矩形区域
	 */
	private Rect2 mainRect = new Rect2();
	
	/**
	 * 最近一次绘制时传入的区域
	 */
	public Rect2 clipRect = new Rect2();
	/** Set, the native views of the page show their snapshot whenever the page is switched. */
	public boolean forceCache;
	
    /**
     * Offscreen snapshot of the left pane, made by applyPageHtml or fitToScreen and set to null on
     * OutOfMemoryError; while an animation runs, drawPage copies it to leftRect instead of asking
     * leftPage to draw.
     */
    private Bitmap leftBitmap;
    
    /**
     * Android Canvas over leftBitmap. showLeft clears it before painting a fresh frame, and
     * leftSurface wraps it for HtmlPage.drawPage.
     */
    private Canvas leftCanvas;
    
    /**
     * Canvas2 handed to leftPage.drawPage when the snapshot is painted. showLeft does nothing
     * while this is null, so the left pane cannot slide in before applyPageHtml or fitToScreen has
     * created it.
     */
    private Canvas2 leftSurface;
    
    /**
     * Offscreen snapshot of the main page. In every depth it is the image shown for the main page
     * while a side pane is open or sliding, and pages draw live only when it is null.
     */
    private Bitmap mainBitmap;

    /**
     * Canvas over mainBitmap; showLeft clears it before repainting, and mainSurface wraps it.
     */
    private Canvas mainCanvas;

    /**
     * Canvas2 used by the show methods and by applyPageHtml to paint the main page into
     * mainBitmap.
     */
    private Canvas2 mainSurface;

    /**
     * Offscreen snapshot of the right pane, drawn at rightRect during showRight and during
     * showMain when returning from the right.
     */
    private Bitmap rightBitmap;

    /**
     * Canvas over rightBitmap, wrapped by rightSurface.
     */
    private Canvas rightCanvas;
    /**
     * Canvas2 for painting the right page; showRight does nothing while it is null.
     */
    private Canvas2 rightSurface;

    // 左、右页面是否正在加载
    private boolean leftBusy;
    
    /**
     * Set by loadPageInto for a network right load and by applyRightHtml; cleared by applyPageHtml
     * once right content is applied, so requestShowRight defers while it is true.
     */
    private boolean rightBusy;
   
    // 左、右页面加载完成后是否待显示
    private boolean pendingShowLeft;
  
    /**
     * Set by requestShowRight while rightBusy is true; applyPageHtml clears it and calls
     * showRight(1) after the right content arrives.
     */
    private boolean pendingShowRight;
   
    /**
     * 返回主页面时是否从左页面返回
     */
    private boolean leftReturning;

    /**
     * 非空时，主页面直接以此内容加载
     */
    private String baseUrl;    
    
    /**
     * Set by onTouchMove when an unhandled, mostly horizontal move goes far enough to the left;
     * onTouchUp uses it to switch panes and clears it on every touch up.
     */
    boolean swipeLeft = false;
    /**
     * Counterpart of swipeLeft for moves to the right, checked in onTouchUp at depths 0 and 2.
     */
    boolean swipeRight = false;

    /**
     * Unhandled horizontal moves count as swipes between the panes.
     */
    boolean swipeEnabled = true;
   
    /**
     * Width from the last openDocument call, -1 before it. applyPageHtml resolves pane lengths
     * against it, so content applied before openDocument has no valid reference width.
     */
    private int viewWidth = -1;
    
    /**
     * Height from the last openDocument call; applyPageHtml lays out every pane with it and sets
     * it as the scroll offset height.
     */
    private int viewHeight = -1;
	
    
    /**
	 * constructor
	 * @param context 上下文
	 * @param ident 应用程序身份标识
	 * @param url 请求的初始Url
	 * @param startingParams  参数
	 * @param baseurl 主页面的初始内容
	 */
    public HtmlPage2(Context context, String ident, String url, String startingParams, String baseurl) {
        // The superclass constructor runs first, so the fields set below override whatever it
        // initialises.
        super();

        // A new container starts on the main pane.
        historyDepth = 0;
        lastKeyCode = 31;

        // hostContext is used later for storage reads, requests and creating Canvas2 surfaces.
        hostContext = context;

        // Left, right pane
        leftBusy = false;
        pendingShowLeft = false;
        rightBusy = false;
        pendingShowRight = false;
        leftReturning = false;

        baseUrl = baseurl;

        // With an empty or null ident the app id is taken from the current window of dispatcher
        // stack 0; if there is no window, appId stays as it was.
        if (ident == null || ident.length() == 0) {
            PageManager stack = (PageManager) EventDispatcher.getInstance().getStack(0);// The base stack
            WindowManager2 window = stack.currentStack();
            if (window != null) {
                appId = window.appId;
            }
        }

        // If appId is still null after that, ident is used as it is, which may itself be null or
        // empty.
        if (appId == null) {
            appId = ident;
        }

        // sessionKey joins appId with the current hour, minute and second without separators; at
        // 09:05:07 an appId "app" gives "app957".
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        sessionKey = appId + hour + minutes + seconds;
        startUrl = url;
        // startingParams are stored in the superclass baseUrl, which is a different field from
        // this class's own baseUrl holding the initial main content; both names appear throughout,
        // so the super prefix matters.
        super.baseUrl = startingParams;

        displayMode = 1;
        selectedElement = null;

        charset = "";
        pushIdentifier = "";
        channelId = "";
        pageId = "";

        // Every constructed container bumps the shared HtmlPage counter once.
        HtmlPage.bumpCounter();
    }
    
    /**
     * 通知视图需要重绘
     */
    private void notifyRepaint() {
		// 触发重绘事件
    	NavigationEvent navigationEvent = new NavigationEvent();
        // The event has this page as source and no target, and GaeaManager.switchPage receives it;
        // the slide loops call this once per frame so drawPage runs with the moved rectangles.
        navigationEvent.target = null;
        navigationEvent.source = this;
        GaeaManager.getInstance().switchPage(navigationEvent);
	}
    
    /**
     * 对页面元素进行重新布局
     */
    private void layoutSlides() {
        // Positions mainRect for the visible pane: x=0 at depth 0, shifted right by the left width
        // at depth 1, or left by the right width at depth 2. For example, a left pane 864 wide
        // gives mainRect.x=864, and a right pane 864 wide gives mainRect.x=-864.
        if (mainPage != null) {
            if (mainRect == null || (historyDepth == 1 && leftRect == null) || (historyDepth == 2 && rightRect == null)) {
                mainRect.set(0, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
            }
            else {
                // Any depth other than 1 or 2 leaves mainRect unchanged in this branch.
                if (historyDepth == 1) {
                    mainRect.set(leftRect.width, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                }
                else 
                {
                    if (historyDepth == 2) {
                        mainRect.set(-rightRect.width, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                    }
                }
            }
        }
        // The right pane is aligned to the right edge of the main rectangle, using the right width
        // it already had: with main 1080 and right 864 it lands at x=216.
        if (rightPage != null && historyDepth == 2) {
            rightRect.set(mainRect.width - rightRect.width, 0, rightPage.getScrollOffset().width, rightPage.getScrollOffset().height);
        }
    }

    /**
     * 准备各view视图
     */
    private void prepareViews() {
    	// Runs before a side pane is shown: every popup and dialog on base stack 0 is hidden and
    	// every float view made invisible, then the main view is refreshed if a web view exists.
    	// The casts require each holder's view to be of the type used in its loop.
    	WebView mainWebView = GaeaManager.getInstance().mainView.getWebView();
    	//获取基础页面堆栈
    	PageManager manager = (PageManager) EventDispatcher.getInstance().getStack(0);//The base stack
    	//隐藏弹出view
        for (int i=0; i < manager.popupViews.size(); i++) {
        	ViewHolder data = manager.popupViews.get(i);
            BrowserPageView popup = (BrowserPageView) data.view;
            popup.hidePopView();
        }
        //隐藏模态框
        for (int i=0; i < manager.dialogViews.size(); i++) {
        	ViewHolder data = manager.dialogViews.get(i);
            NativeComponentView dialog = (NativeComponentView) data.view;
            dialog.hidePopView();
        }
        
        //隐藏悬浮
        for (int i=0; i < manager.floatViews.size(); i++) {
        	ViewHolder data = manager.floatViews.get(i);
            PageView floatPage = (PageView) data.view;
            floatPage.setPageVisible(false);
        }
        
        if (mainWebView != null && GaeaManager.getInstance().getMainView() != null) {
        	GaeaManager.getInstance().getMainView().refresh();
        }
    }
    
    /**
     * 更新左右主页面的显示状态
     * @param key 左右主页面的标识
     */
    private void updatePaneVisibility(String key) {
        // Called by applyPageHtml before a pane is rebuilt: the old page of that pane is stopped
        // only if it is the visible one, then destroyed in every case. Keys are compared
        // case-sensitively here, while applyPageHtml matches element names ignoring case.
        if (key.equals("main") && mainPage != null) {
            if (historyDepth == 0) {
                mainPage.onStop2(false);
                mainPage.onDestroy2();
            }
            else {
                mainPage.onDestroy2();
            }
        }
        else {
            if (key.equals("left") && leftPage != null) {
                if (historyDepth == 1) {
                    leftPage.onStop2(false);
                    leftPage.onDestroy2();
                }
                else {
                    leftPage.onDestroy2();
                }
            }
            else {
                if (key.equals("right") && rightPage != null) {
                    if (historyDepth == 2) {
                        rightPage.onStop2(false);
                        rightPage.onDestroy2();
                    }
                    else {
                        rightPage.onDestroy2();
                    }
                }
            }
        }
    }
    
	@Override
	public int getDefaultZoom() {
		// Returns historyDepth, the index of the visible pane.
		return historyDepth;
	}
    

    /**
     * 当前显示左页面时，收起左页面
     */
	public void initFields() {
        // Acts only while the left pane is showing; prepareViews hides overlays at once, and the
        // actual hide runs later in a HideLeftTask posted to StringUtil.handler.
        if (1 == historyDepth) {
            prepareViews();
            //将左侧页面移除
            HideLeftTask hideLeft = new HideLeftTask(this);
            StringUtil.handler.post(hideLeft);
        }
    }


    /**
     * 收起当前显示的左页面或右页面
     */
	public void runResizeScript() {
        // Closes whichever side pane is visible; at depth 0 initFields also does nothing, so the
        // call has no effect there.
        if (2 == historyDepth) {
            hideRight();
        }
        else {
            initFields();
        }
    }

    /**
     * 当前显示右页面时，收起右页面
     */
    public void hideRight() {
        if (2 == historyDepth) {
            // Only a right page with requiresLogin refreshes the main view first, and unlike
            // initFields, prepareViews is not called before posting the hide task.
            if (rightPage != null && rightPage.requiresLogin) {
            	GaeaManager.getInstance().getMainView().refresh();
            }
            HideRightTask hideRight = new HideRightTask(this);
            StringUtil.handler.post(hideRight);
        }
    }

    @Override
	public void drawPage(Canvas2 canvas, Rect2 dirtyRect, Context context, DrawContext drawContext) {
    	// The incoming area is remembered in the public clipRect before fitToScreen may rebuild
    	// every pane bitmap for a new screen size.
    	this.clipRect.copyFrom(dirtyRect);
		try {
			this.fitToScreen(dirtyRect);
		} catch (OutOfMemoryError e) {
			// With all three snapshots null, the nested branches below take their first-time path
			// and draw the pages directly; the steady side-pane branches draw no main image at
			// all.
			this.leftBitmap = null;
			this.rightBitmap = null;
			this.mainBitmap = null;
            Log.e("HtmlPage", "LoopThread.run(): " + e.getMessage());
            System.gc();
		}
		
		// isNested is true only while a show method's slide loop runs. Then the panes are
		// composited from snapshots at their moving rectangles; otherwise the visible page draws
		// live and only the main page next to an open side pane comes from its snapshot.
		switch (this.historyDepth) {
		case 0:
			// Show main
			Rect2 rect = new Rect2();
			// Animating?
			if(this.isNested) {
				// Depth 0 with isNested means showMain is sliding a side pane away: the main
				// snapshot is drawn at mainRect and then the departing pane, chosen by
				// leftReturning.
				if (this.mainBitmap == null)
	            {
	                // First time
	                rect.set(0, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
	                mainPage.drawPage(canvas, rect, context, drawContext);
	            }
	            else
	            {
	                // Draw the overlay
	                if (drawContext.overlayOnly)
	                {
	                    // Clear the surface
	                	canvas.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
	
	                    // In an overlay-only pass the surface is cleared and the snapshot is
	                    // redrawn only when the page has keepScreenOn, an overlay view or a
	                    // visible popup layer; otherwise the pass leaves the surface cleared. Each
	                    // branch below follows the same rule.
	                    if (mainPage != null && 
	                            (mainPage.keepScreenOn ||
	                             mainPage.overlayView != null ||
	                             (mainPage.popupLayer != null && mainPage.popupLayer.visible)))
	                    {
	                    	// Draw overlay
	                    	canvas.drawBitmap(mainBitmap, mainRect);
	                    }
	                }
	                else
	                {
	                   	// A normal pass always copies the snapshot at the rectangle's current x.
	                   	canvas.drawBitmap(mainBitmap, mainRect);
	                }
	            }

	                
	                // showMain sets leftReturning when it starts from the left pane; when it is
	                // false, the pane sliding out is the right one.
	                if (leftReturning) {
	                    // Left
	                    if (leftBitmap == null)
	                    {
	                        // First time
	                    	leftPage.drawPage(canvas, leftRect, context, drawContext);
	                    }
	                    else
	                    {
	                        // Draw the overlay
	                        if (drawContext.overlayOnly)
	                        {
	                            // Clear the surface
	                        	canvas.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
	
	                            if (this.leftPage != null && 
	                                    (this.leftPage.keepScreenOn ||
	                                     this.leftPage.overlayView != null ||
	                                     (this.leftPage.popupLayer != null && this.leftPage.popupLayer.visible)))
	                            {
	                                // Draw overlay
	                            	canvas.drawBitmap(leftBitmap, leftRect);
	                            }
	                        }
	                        else
	                        {
	                        	canvas.drawBitmap(leftBitmap, leftRect);
	                        }


	                    }
	                }
	                else {
	                    // Right
	                    if (rightBitmap == null) {
	                        // First time
	                        rightPage.drawPage(canvas, rightRect, context, drawContext);
	                    }
	                    else {
	                        // Draw the overlay
	                        if (drawContext.overlayOnly) {
	                            // Clear the surface
	                        	canvas.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
	                            if (rightPage != null &&
	                                    (rightPage.keepScreenOn ||
	                                     rightPage.overlayView != null ||
	                                     (rightPage.popupLayer != null && rightPage.popupLayer.visible))) {
	                                // Draw overlay
	                            	canvas.drawBitmap(rightBitmap, rightRect);
	                            }
	                        }
	                        else {
	                        	canvas.drawBitmap(rightBitmap, rightRect);
	                        }
	                    }
	                }

				}else{
					
					// Steady main view: the page draws from the origin at its full scroll size,
					// and the animating flag is cleared on the shared drawContext first.
					if (mainPage != null) {
						rect.set(0, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
						drawContext.animating = false;
						mainPage.drawPage(canvas, rect, context, drawContext);
					}

				}
			break;
		case 1:
			// Depth 1 with isNested is showLeft's slide: the main snapshot is drawn first and the
			// left pane over it, so the left pane covers the main page where they overlap.
			if(this.isNested) {
				if (this.mainBitmap == null) {
					// First time
					rect = new Rect2(0,0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
					mainPage.drawPage(canvas, rect, context, drawContext);
				} else {
					// Draw the overlay
					if (drawContext.overlayOnly) {
						// Clear the surface
						canvas.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);

						if (mainPage != null && (mainPage.keepScreenOn || mainPage.overlayView != null || (mainPage.popupLayer != null && mainPage.popupLayer.visible))) {
							// Draw overlay
							canvas.drawBitmap(mainBitmap, mainRect);
						}
					} else {
						canvas.drawBitmap(mainBitmap, mainRect);
					}
				}

				
					// While no left snapshot exists, for example after an OutOfMemoryError, the
					// left page draws itself straight onto the target canvas at leftRect.
					if (this.leftBitmap == null) {
						// First time
						this.leftPage.drawPage(canvas, this.leftRect, context, drawContext);
					} else {
						// Draw the overlay
						if (drawContext.overlayOnly) {
							// Clear the surface
							canvas.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);

							if (this.leftPage != null && (this.leftPage.keepScreenOn || this.leftPage.overlayView != null || (this.leftPage.popupLayer != null && this.leftPage.popupLayer.visible))) {
								// Draw overlay
								canvas.drawBitmap(this.leftBitmap, this.leftRect);
							}
						} else {
							canvas.drawBitmap(this.leftBitmap, this.leftRect);
						}

					}
			}else{
				// Show left
				if (leftPage != null) {
					// The left page draws live at leftRect with animating cleared.
					drawContext.animating = false;
					leftPage.drawPage(canvas, leftRect, context, drawContext);
				}
				// The main page appears only as its snapshot at mainRect, which showLeft or
				// layoutSlides has moved right by the left width; with no snapshot nothing is
				// drawn for it.
				if (mainPage != null) {
					if(mainBitmap != null){
						if (drawContext.overlayOnly) {
							// Clear the surface
							canvas.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);

							if (mainPage != null && (mainPage.keepScreenOn || mainPage.overlayView != null || (mainPage.popupLayer != null && mainPage.popupLayer.visible))) {
								// Draw overlay
								canvas.drawBitmap(mainBitmap, mainRect);
							}
						} else {
							canvas.drawBitmap(mainBitmap, mainRect);
						}
					}
				}
			}
			break;
		case 2:
			// Depth 2 with isNested is showRight's slide; here the side pane is drawn first and
			// the main snapshot last, the reverse of depth 1, so the main page lies on top where
			// they overlap.
			if(this.isNested) {
				if (this.leftReturning) {
					// Left
					if (this.leftBitmap == null) {
						// First time
						this.leftPage.drawPage(canvas, leftRect, context, drawContext);
					} else {
						// Draw the overlay
						if (drawContext.overlayOnly) {
							// Clear the surface
							canvas.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);

							if (this.leftPage != null && (this.leftPage.keepScreenOn || this.leftPage.overlayView != null ||
												  (this.leftPage.popupLayer != null && this.leftPage.popupLayer.visible))) {
								// Draw overlay
								canvas.drawBitmap(this.leftBitmap, this.leftRect);
							}
						} else {
							// Normal pass: the left snapshot is copied at leftRect.
							canvas.drawBitmap(this.leftBitmap, this.leftRect);
						}
					}
				}else {
					// Right
					if (this.rightBitmap == null) {
						// First time
						this.rightPage.drawPage(canvas, rightRect, context, drawContext);
					}else{
						// Draw the overlay
						if (drawContext.overlayOnly) {
							// Clear the surface
							canvas.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);

							if (this.rightPage != null && (this.rightPage.keepScreenOn || this.rightPage.overlayView != null || (this.rightPage.popupLayer != null && this.rightPage.popupLayer.visible))) {
								// Draw overlay
								canvas.drawBitmap(rightBitmap, rightRect);
							}
						} else {
							canvas.drawBitmap(rightBitmap, rightRect);
						}
					}
				}
				
				//Draw the Main Page
				if (this.mainBitmap == null) {
					// First time
					rect = new Rect2(0, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
					mainPage.drawPage(canvas, rect, context, drawContext);
				} else if (drawContext.overlayOnly) {
					// Clear the surface
					canvas.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);

					if (mainPage != null && (mainPage.keepScreenOn || mainPage.overlayView != null || (mainPage.popupLayer != null && mainPage.popupLayer.visible))) {
						// Draw overlay
						canvas.drawBitmap(mainBitmap, mainRect);
					}
				} else {
					canvas.drawBitmap(mainBitmap, mainRect);
				}
			}else{
				// Show right
				if (this.rightPage != null) {
					// The right page draws live at rightRect with animating cleared.
					drawContext.animating = false;
					this.rightPage.drawPage(canvas, rightRect, context, drawContext);
				}

				// The main snapshot is drawn after the right page, at mainRect moved left by the
				// right width.
				if (this.mainPage != null && this.mainBitmap != null) {
					if (drawContext.overlayOnly) {
						// Clear the surface
						canvas.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);

						if (this.mainPage != null && (this.mainPage.keepScreenOn || this.mainPage.overlayView != null || (this.mainPage.popupLayer != null && this.mainPage.popupLayer.visible))) {
							// Draw overlay
							canvas.drawBitmap(this.mainBitmap, this.mainRect);
						}
					} else {
						canvas.drawBitmap(this.mainBitmap, mainRect);
					}
				}
			}
			break;
		// Depths outside 0 to 2 draw nothing.
		default:
			break;
		}
	}
    

    /**
     * 屏幕尺寸变化时，重新布局并绘制各页面
     */
	public void fitToScreen(Rect2 dirtyRect) {
    	// The first call only records the screen size and returns. Later calls rebuild the panes
    	// only when both width and height differ from the recorded ones, as when 1080x1920 turns
    	// into 1920x1080.
    	if( lastViewHeight == -1 && lastViewWidth == -1 ){
    		lastViewWidth = StringUtil.getScreenWidth();
    		lastViewHeight = StringUtil.getScreenHeight();
    		return;
    	}
    	int screenWidth = StringUtil.getScreenWidth();
		int screenHeight = StringUtil.getScreenHeight();
		if(screenWidth != lastViewWidth && screenHeight != lastViewHeight){
			lastViewWidth = screenWidth;
			lastViewHeight = screenHeight;
			// Without a container document or root there is nothing to rebuild, but the new size
			// has already been recorded.
			if(this.document == null)return;
			
			DomNode rootElement = this.document.getRoot();
			if(rootElement == null)return;
			DomNode element;
			
	    	String pane;
	    	
	    	// Each child element of the root names a pane; for main, left and right the page is
	    	// resized to its resolved length and the screen height, and a new snapshot bitmap and
	    	// surfaces are created and painted.
	    	for(int j = 0; j < rootElement.getChildCount(); j++){
	    		element = rootElement.getChild(j);    
	    		StyleAttributes attributes = element.getStyleAttributes();
	    		pane = element.getName();
	    		int pageViewWidth = StringUtil.getScreenWidth();
	    		int pageViewHeight = StringUtil.getScreenHeight();
	    		if(pane.equalsIgnoreCase("main")){
	    			// The main pane reads its style value under key 336 with default "100%"; the
	    			// side panes below default to "80%".
	    			String mainWidth = attributes.getStyle(336, "100%");
		    		if (this.mainPage != null) {
		    			// parseLength resolves the style value with the screen width as reference,
		    			// and the result becomes both the page width and the bitmap width.
		    			int maxWidth = CssStyle.parseLength(mainWidth, pageViewWidth, - 1, true);
		    			
		    			this.mainPage.setScrollOffset(new Size(maxWidth, pageViewHeight));
		    			
		    			this.mainPage.relayout(maxWidth, pageViewHeight);
		    			try {
							// A fresh ARGB bitmap replaces the old snapshot for every rebuild, and
							// the Canvas and Canvas2 are recreated around it.
							this.mainBitmap = Bitmap.createBitmap(maxWidth, pageViewHeight, Bitmap.Config.ARGB_8888);

							this.mainCanvas = new Canvas(this.mainBitmap);
							this.mainSurface = new Canvas2(hostContext, maxWidth, pageViewHeight, mainCanvas);
						} catch (OutOfMemoryError e) {
							this.mainBitmap = null;
							System.gc();
							continue;
						}
		    			
		    			Rect2 rect = new Rect2(0, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
		    			DrawContext drawContext = new DrawContext();
		    			// The new snapshot is painted from the origin at the new size with a fresh
		    			// DrawContext.
		    			mainPage.drawPage(mainSurface, rect, hostContext, drawContext);
		    		}
	    		}else if(pane.equalsIgnoreCase("left")){
	    			String leftWidth = attributes.getStyle(336, "80%");
	    			if (this.leftPage != null){
	    				int maxWidth = CssStyle.parseLength(leftWidth, pageViewWidth, - 1, true);
	    	    		
	    	    		this.leftPage.setScrollOffset(new Size(maxWidth, pageViewHeight));
	    	    		this.leftPage.relayout(maxWidth, pageViewHeight);
	    	    		// leftRect takes the left page's new scroll size; only width and height
	    	    		// change, so its x stays where the last slide left it.
	    	    		if (this.leftRect == null){
	    	    			this.leftRect = new Rect2(0,0, this.leftPage.getScrollOffset().width, this.leftPage.getScrollOffset().height);
	    	    		}
	    	    		else {
	    	    			this.leftRect.width = this.leftPage.getScrollOffset().width;
	    	    			this.leftRect.height = this.leftPage.getScrollOffset().height;
	    	    		}
	    	    		try {
	    	    			// Same allocation as for main: an OutOfMemoryError leaves leftBitmap
	    	    			// null and skips painting the left pane.
	    	    			this.leftBitmap = Bitmap.createBitmap(maxWidth, pageViewHeight, Bitmap.Config.ARGB_8888);
							
							this.leftCanvas = new Canvas(this.leftBitmap);
							this.leftSurface = new Canvas2(hostContext, maxWidth, pageViewHeight, leftCanvas);
						} catch (OutOfMemoryError e) {
							this.leftBitmap = null;
							System.gc();
							continue;
						}
	    	    		
	    	    		Rect2 rect = new Rect2(0,0, this.leftPage.getScrollOffset().width, this.leftPage.getScrollOffset().height);
	    	    		DrawContext drawContext = new DrawContext();
	    	    		leftPage.drawPage(leftSurface, rect, hostContext, drawContext);
	    			}
	    		}else if(pane.equalsIgnoreCase("right")){
	    			String rightWidth = attributes.getStyle(336, "80%");
	    			if (rightPage != null){
	    				int maxWidth= CssStyle.parseLength(rightWidth, pageViewWidth, - 1, true);
	    	    		
	    	    		rightPage.setScrollOffset(new Size(maxWidth, pageViewHeight));
	    	    		rightPage.relayout(maxWidth, pageViewHeight);
	    	    		if (rightRect == null){
	    	    			rightRect.set(0,0, rightPage.getScrollOffset().width, rightPage.getScrollOffset().height);
	    	    		}
	    	    		else {
	    	    			// Only width and height of rightRect change here; layoutSlides sets
	    	    			// its x afterwards when the right pane is visible.
	    	    			rightRect.width = rightPage.getScrollOffset().width;
	    	    			rightRect.height = rightPage.getScrollOffset().height;
	    	    		}
	    	    		try {
	    	    			this.rightBitmap = Bitmap.createBitmap(maxWidth, pageViewHeight, Bitmap.Config.ARGB_8888);
							rightCanvas = new Canvas(this.rightBitmap);
							this.rightSurface = new Canvas2(hostContext, maxWidth, pageViewHeight, rightCanvas);
						} catch (OutOfMemoryError e) {
							this.rightBitmap = null;
							System.gc();
							continue;
						}
	    	    		
	    	    		Rect2 rect = new Rect2(0,0, rightPage.getScrollOffset().width, rightPage.getScrollOffset().height);
	    	    		DrawContext drawContext = new DrawContext();
	    	    		rightPage.drawPage(rightSurface, rect, hostContext, drawContext);
	    	    		
	    			}
	    		}
	    	}
	    	
	    	// After all panes are resized, layoutSlides re-derives the positions of mainRect and
	    	// rightRect for the pane now showing.
	    	this.layoutSlides();
		}
	}

	/**
	 * 加载指定位置的页面：完整地址发起网络请求，否则读取本地内容
	 * @param page 本地内容加载时使用的页面
	 * @param pane 页面位置（main、left、right）
	 * @param url 页面地址
 	 * @param showAnimationTransition 转场方式
	 */
	public void loadPageInto(HtmlPage page, String pane, String url, int showAnimationTransition) {
        // The address comes from StringUtil.buildUrl with app id, starting params, push identifier
        // and window; the same address is used for the network request and for the storage lookup.
        String fullUrl = StringUtil.buildUrl(appId, url, super.baseUrl, pushIdentifier, window);
        
        // URL is a full url?
        boolean isFullUrl = ((url.startsWith("http") || url.startsWith("ftp://") || url.startsWith("sftp://") || url.startsWith("cache@")) ? 
        		true : false);
        if (isFullUrl)
        {
            ActionRequest request = new ActionRequest(appId, 6);
            // The request is built on this container first, so the push and channel identifiers
            // below come from the container even though request.page is switched to the pane page
            // later.
            request.useCache = false;
            request.page = this;
            request.sessionKey = sessionKey;
            request.retryCount = 0;
            request.appId = appId;
            request.startParams = super.baseUrl;

            request.keepAlive = true;

            request.data.put("url", fullUrl);
            request.data.put("appid", request.appId);

            // Message identifier
            if (request.page != null && request.page.pushIdentifier.length() > 0) {
            	request.data.put("pushidentifier", request.page.pushIdentifier);
            }

            // Channel identifier
            if (request.page != null && request.page.channelId.length() > 0) {
            	request.data.put("channelid", request.page.channelId);
            }

            // Return charset
            if (charset.length() > 0) {
            	request.data.put("charset", charset);
            }
            
            // This container is registered and set as listener; handleEvent later picks the pane
            // for the response by the messageText of request.page, falling back to main when that
            // page is null.
            ViewManager.getInstance().register(this);

            request.listener = this;
            // Store the pane
            if (pane.equalsIgnoreCase("main"))
            {
            	// request.page becomes the pane page, whose messageText ("main", "left" or
            	// "right") names the pane.
            	request.page = this.mainPage;
            }
            else if (pane.equalsIgnoreCase("left"))
            {
                // leftBusy stays set until applyPageHtml receives left content, so requestShowLeft
                // waits instead of sliding in a pane that is still loading.
                leftBusy = true;
            	request.page = this.leftPage;
            }
            else if (pane.equalsIgnoreCase("right"))
            {
                rightBusy = true;
            	request.page = this.rightPage;
            }

            // The call returns before the response arrives; applyPageHtml runs later from
            // handleEvent.
            aSend(1, request, this.hostContext);
        }
        else
        {
            // Request the document
            String html = null;

            // retrieve from storage..
            html = FileUtil.readText(fullUrl, this.hostContext);

            // If we found the resource then load the page
            if (html != null)
            {
                // Local content is applied synchronously; if storage returns null, the pane stays
                // as it was and no busy flag is changed.
                loadPageWithHtml(page, pane, html, showAnimationTransition);	
            }
        }
    }
	
	/**
	 * 重新加载主页面
	 * @param pageURL 页面URL
	 * @param transition 未使用
	 */
	public void reloadMain(String pageURL, int transition) {
        // The repaint is requested at once, so with a network address the old main content stays
        // visible until handleEvent applies the response and repaints again.
        String main = new String("main");
        this.loadPageInto(this.mainPage, main, pageURL, 6);
        notifyRepaint();
	}
	
	/**
	 * 将HTML内容加载到指定位置的页面
	 * @param key 页面位置（main、left、right）
	 * @param html html
	 * @param showAnimationTransition 转场方式，为5时不触发页面加载回调
	 */
	public void applyPageHtml(String key, String html, int showAnimationTransition) {
		// Requires the container document stored by openDocument; before that, the content is
		// dropped.
		if (this.document == null) {
            return;
        }
        DomNode rootElement = this.document.getRoot();
        if (rootElement == null) {
            return;
        }
        DomNode element;
        String pane;

        //Update where appropriate
        this.updatePaneVisibility(key);

        // For all our children
        for(int j = 0; j < rootElement.getChildCount(); j++){
            element = rootElement.getChild(j);
            
            StyleAttributes attributes = element.getStyleAttributes();
    		attributes.getStyle(336, "");
    		
    		pane = element.getName();
    		
    		// Only children whose name matches key, ignoring case, are rebuilt; if several match,
    		// each builds a new page and the last one stays.
    		if (!pane.equalsIgnoreCase(key)) {
    			continue;
    		}
    		
    		// Main defaults to "100%" and side panes to "80%" when the element gives no value
    		// under key 336; the length is resolved against viewWidth from openDocument.
    		String paneWidth = pane.equalsIgnoreCase("main") ? attributes.getStyle(336, "100%") : attributes.getStyle(336, "80%");
    		int maxWidth = CssStyle.parseLength(paneWidth, viewWidth, - 1, true);
            if (pane.equalsIgnoreCase("main"))
            {
                // Each apply creates a fresh HtmlPage sharing the container's resource cache, page
                // id, parent view, selected and cached elements and window, so pane pages work
                // with the same shared objects.
                this.mainPage = new HtmlPage(this.appId, this.startUrl, super.baseUrl);
                this.mainPage.messageText = "main";
	    		
         	    if (this.resourceCache != null) {
        	        this.mainPage.resourceCache = this.resourceCache;
    	        } 

                this.mainPage.pageId = this.pageId;
                if (this.parentView != null) {
                    this.mainPage.parentView = parentView;
                }
                if (this.selectedElement != null) {
                	this.mainPage.selectedElement = this.selectedElement;
                }
                if (this.cachedElement != null) {
                	this.mainPage.cachedElement = this.cachedElement;
                }
                this.mainPage.window = this.window;

                // The document is laid out at maxWidth by viewHeight, and the scroll offset then
                // records the same size, which later sizes the snapshot and the pane rectangles.
                this.mainPage.loadDocument(html, false, GaeaManager.getAppContext(), maxWidth, this.viewHeight);
                this.mainPage.setScrollOffset(new Size(maxWidth, this.viewHeight));
                // The container copies requiresLogin and keepScreenOn up from its main page when
                // they are set; it does not clear them here.
                if (this.mainPage.requiresLogin) {
                    this.requiresLogin = true;
                }
                if (this.mainPage.keepScreenOn) {
                    this.keepScreenOn = true;
                }

                // The root's style value under key 228 becomes the page's pendingUrl, or the empty
                // string when absent.
                if (this.mainPage.rootElement != null) {
            	    String strUrl = this.mainPage.rootElement.getAttributes().getStyle(228, "");
            	    this.mainPage.pendingUrl = strUrl;
                }

                // Transition 5, used by openDocument and the silent loads, skips onLoad2 and
                // onStart2. Network content arrives through handleEvent with 7 and gets onLoad2
                // then; onStart2 runs only if this pane is the visible one.
                if (showAnimationTransition != 5) {
	                mainPage.onLoad2();
	                if (this.historyDepth == 0) {
	                	mainPage.onStart2(1, false);
                	}
                }

          	}//End if "main" Page view
            else if (pane.equalsIgnoreCase("left"))
            {
                this.leftPage = new HtmlPage(this.appId, this.startUrl, super.baseUrl);
                this.leftPage.messageText = "left";

            	// If we are passed a resource cache then use it
        	    if (this.resourceCache != null) 
    	        	this.leftPage.resourceCache = this.resourceCache; 

                this.leftPage.pageId = this.pageId;

                if (this.parentView != null)
                    this.leftPage.parentView = this.parentView;
                if (this.selectedElement != null) 
                	this.leftPage.selectedElement = this.selectedElement;
                if (this.cachedElement != null) 
                	this.leftPage.cachedElement = this.cachedElement;
                this.leftPage.window = this.window;

                this.leftPage.loadDocument( html, false, GaeaManager.getAppContext(), maxWidth, this.viewHeight);
                this.leftPage.setScrollOffset(new Size(maxWidth, this.viewHeight));
                
                if (this.leftPage.rootElement != null) {
        	        String strUrl = this.leftPage.rootElement.getAttributes().getStyle(228, "");
        	        this.leftPage.pendingUrl = strUrl;
                }

                if (showAnimationTransition != 5) {
                     leftPage.onLoad2();
                     if (this.historyDepth == 1) {
	                     this.leftPage.onStart2(1, false);
	                 }
                }
            }
	        else if (pane.equalsIgnoreCase("right"))
	        {
	        	this.rightPage = new HtmlPage(this.appId, this.startUrl, super.baseUrl);
                this.rightPage.messageText = "right";

            	// If we are passed a resource cache then use it
        	    if (this.resourceCache != null) {
        	        this.rightPage.resourceCache = this.resourceCache;
    	        } 

                this.rightPage.pageId = this.pageId;
                if (this.parentView != null) {
                    this.rightPage.parentView = this.parentView;
                }
                if (this.selectedElement != null) {
                	this.rightPage.selectedElement = this.selectedElement;
                }
                if (this.cachedElement != null) {
                	this.rightPage.cachedElement = this.cachedElement;
                }
                this.rightPage.window = window;

                this.rightPage.loadDocument( html, false, GaeaManager.getAppContext(), maxWidth, this.viewHeight);
                
                this.rightPage.setScrollOffset(new Size(maxWidth, this.viewHeight));
                
                if (this.rightPage.rootElement != null)
                {
        	        String strUrl = this.rightPage.rootElement.getAttributes().getStyle(228, "");
        	        this.rightPage.pendingUrl = strUrl;
                }
                if (showAnimationTransition != 5) {
	                rightPage.onLoad2();
	                if (this.historyDepth == 2) {
	                    rightPage.onStart2(1, false);
	                }
                }
	        }//End Right Page load
        }

        // 为各页面创建离屏画布
        if (leftSurface == null && leftPage != null && leftPage.getScrollOffset().width > 0) {
            // Surfaces are created once per pane, sized from the page's scroll offset at that
            // time, and skipped at zero width because a bitmap needs a positive size; later
            // applies reuse them and only fitToScreen replaces them.
            leftBitmap = Bitmap.createBitmap(leftPage.getScrollOffset().width, leftPage.getScrollOffset().height, Bitmap.Config.ARGB_8888);
            leftCanvas = new Canvas(leftBitmap);
            leftSurface = new Canvas2(hostContext, leftPage.getScrollOffset().width, leftPage.getScrollOffset().height, leftCanvas);
        }
        if (mainSurface == null && mainPage != null && mainPage.getScrollOffset().width > 0) {
            mainBitmap = Bitmap.createBitmap(mainPage.getScrollOffset().width, mainPage.getScrollOffset().height, Bitmap.Config.ARGB_8888);
            mainCanvas = new Canvas(mainBitmap);
            mainSurface = new Canvas2(hostContext, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height, mainCanvas);
        }
        if (rightSurface == null && rightPage != null && rightPage.getScrollOffset().width > 0) {
            rightBitmap = Bitmap.createBitmap(rightPage.getScrollOffset().width, rightPage.getScrollOffset().height, Bitmap.Config.ARGB_8888);
            rightCanvas = new Canvas(rightBitmap);
            rightSurface = new Canvas2(hostContext, rightPage.getScrollOffset().width, rightPage.getScrollOffset().height, rightCanvas);
        }

        // A rebuilt main page is painted straight into its snapshot; isOffscreen is set when a
        // side pane is showing.
        if (key.equalsIgnoreCase("main")) {
            Rect2 rect = new Rect2(0, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
            DrawContext drawContext = new DrawContext();
            if (historyDepth != 0) {
                drawContext.isOffscreen = true;
            }
            mainPage.drawPage(mainSurface, rect, hostContext, drawContext);
        } else if (key.equalsIgnoreCase("left")) {
            // Clearing leftBusy ends the wait started by loadPageInto or applyLeftHtml. A show
            // requested in the meantime runs now with transition 1, and this call blocks until its
            // slide is finished.
            leftBusy = false;
            // 加载期间请求过显示左页面
            if (pendingShowLeft) {
                pendingShowLeft = false;
                showLeft(1);
            }
        } else if (key.equalsIgnoreCase("right")) {
            // Same for the right pane: the wait ends and a pending showRight runs with transition
            // 1.
            rightBusy = false;
            // 加载期间请求过显示右页面
            if (pendingShowRight) {
                pendingShowRight = false;
                showRight(1);
            }
        }
	}

	/**
	 * 加载左页面
	 * @param url 页面地址
	 * @param silent 为true时不触发重绘
	 * @param showAnimationTransition 转场方式
	 */
	public void loadLeft(String url, boolean silent, int showAnimationTransition) {
        // A left page is created only when none exists, with the same shared state as in
        // applyPageHtml, so a network request has a target. applyPageHtml still replaces it with a
        // new page once content arrives.
        if (leftPage == null) {
            leftPage = new HtmlPage(appId, startUrl, super.baseUrl);
            leftPage.messageText = "left";
            if (resourceCache != null) {
                leftPage.resourceCache = resourceCache;
            }
            leftPage.pageId = pageId;
            if (parentView != null) {
                leftPage.parentView = parentView;
            }
            if (selectedElement != null) {
                leftPage.selectedElement = selectedElement;
            }
            if (cachedElement != null) {
                leftPage.cachedElement = cachedElement;
            }
            leftPage.window = window;
        }
        // With silent false a repaint follows at once, before network content may have arrived.
        loadPageInto(leftPage, "left", url, showAnimationTransition);
        if (!silent) {
            notifyRepaint();
        }
	}

    @Override
    public boolean onTouchUp(TouchUpEvent event) {
        boolean handled;
        switch (historyDepth) {
            case 0:
                // At depth 0 a leftward swipe opens the right pane and a rightward swipe opens the
                // left pane; swipeLeft wins if both flags were set, because of the break.
                handled = mainPage != null ? mainPage.onTouchUp(event) : false;
                if (swipeLeft) {
                    showRight(2);
                    break;
                }
                if (swipeRight) {
                    showLeft(2);
                }
                break;
            case 1:
                {
                    // The uncovered main strip starts at the left pane's width: with left 864 on
                    // main 1080 it covers x from 864 on. If either page is missing the rectangle
                    // keeps its default.
                    Rect2 rect = new Rect2();
                    if (mainPage != null && leftPage != null) {
                        rect.set(leftPage.getScrollOffset().width, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                    }
                    // 点击主页面露出部分时收起左页面
                    if (rect.contains(event.x, event.y)) {
                        // A touch up on the strip is not forwarded to the left page and is
                        // reported unhandled.
                        runResizeScript();
                        handled = false;
                    } else {
                        handled = leftPage != null ? leftPage.onTouchUp(event) : false;
                    }
                    // A leftward swipe while the left pane is open slides back to main.
                    if (swipeLeft) {
                        showMain(2);
                    }
                    break;
                }
            case 2:
                {
                    // For the right pane the uncovered strip is the left part of the screen, main
                    // width minus right width wide: 1080 - 864 gives 216.
                    Rect2 rect = new Rect2();
                    if (mainPage != null && rightPage != null) {
                        rect.set(0, 0, mainPage.getScrollOffset().width - rightPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                    }
                    // 点击主页面露出部分时收起右页面
                    if (rect.contains(event.x, event.y)) {
                        runResizeScript();
                    }
                    if (rightPage != null) {
                        // The event is shifted into the right page's coordinates by the strip
                        // width, so x=300 becomes 84; the caller's event object is changed. Unlike
                        // depth 1, the right page still receives the touch after runResizeScript.
                        event.x -= rect.width;
                        handled = rightPage.onTouchUp(event);
                    } else {
                        handled = false;
                    }
                    if (swipeRight) {
                        showMain(2);
                    }
                    break;
                }
            default:
                handled = false;
                break;
        }
        // Swipe flags last one gesture and are cleared on every touch up, at any depth.
        swipeLeft = false;
        swipeRight = false;
        return handled;
    }

    @Override
    public boolean onKeyDown(KeyDownEvent event, Context context) {
        boolean handled = false;
        // Key events reach only the visible pane; an absent pane or an unknown depth returns
        // false.
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    handled = mainPage.onKeyDown(event, context);
                }
                break;
            case 1:
                if (leftPage != null) {
                    handled = leftPage.onKeyDown(event, context);
                }
                break;
            case 2:
                if (rightPage != null) {
                    handled = rightPage.onKeyDown(event, context);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean onFocus(FocusEvent event) {
        boolean handled = false;
        // Focus changes reach only the visible pane.
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    handled = mainPage.onFocus(event);
                }
                break;
            case 1:
                if (leftPage != null) {
                    handled = leftPage.onFocus(event);
                }
                break;
            case 2:
                if (rightPage != null) {
                    handled = rightPage.onFocus(event);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean onTouchMove(TouchMoveEvent event) {
        boolean handled = false;
        // While eventsBlocked is set, nothing is forwarded, lastTouch is not updated and no swipe
        // is recorded.
        if (!eventsBlocked) {
            // moveX keeps the unshifted x, because at depth 2 event.x is shifted before forwarding
            // while swipe distance is measured in screen coordinates.
            int moveX = event.x;
            lastTouch.x = event.x;
            lastTouch.y = event.y;
            switch (historyDepth) {
                case 0:
                    if (mainPage != null) {
                        handled = mainPage.onTouchMove(event);
                    }
                    break;
                case 1:
                    {
                        Rect2 rect = new Rect2();
                        if (mainPage != null && leftPage != null) {
                            rect.set(leftPage.getScrollOffset().width, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                        }
                        // At depth 1, moves on the uncovered main strip are not forwarded, so they
                        // stay unhandled and can count as swipes.
                        if (!rect.contains(event.x, event.y) && leftPage != null) {
                            handled = leftPage.onTouchMove(event);
                        }
                        break;
                    }
                case 2:
                    {
                        Rect2 rect = new Rect2();
                        if (mainPage != null && rightPage != null) {
                            rect.set(0, 0, mainPage.getScrollOffset().width - rightPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                        }
                        if (rect.contains(event.x, event.y)) {}
                        if (rightPage != null) {
                            event.x -= rect.width;
                            handled = rightPage.onTouchMove(event);
                        }
                        break;
                    }
                default:
                    break;
            }
            // 未被处理的水平滑动记录为左右滑动手势
            if (swipeEnabled) {
                // Distance is measured from the point saved in onTouchDown. The move must be
                // mostly horizontal and longer than 30 dp; if dipToPx(30) returns 90, dx=-120 with
                // dy=20 sets swipeLeft. A flag once set stays until onTouchUp clears it.
                int dx = moveX - touchDown.x;
                int dy = event.y - touchDown.y;
                if (!handled && Math.abs(dy) < Math.abs(dx)) {
                    if (dx > 0 && dx > StringUtil.dipToPx(30)) {
                        swipeRight = true;
                    } else if (dx < 0 && Math.abs(dx) > StringUtil.dipToPx(30)) {
                        swipeLeft = true;
                    }
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onLongPress(LongPressEvent event) {
        boolean handled = false;
        // lastTouch records the position before any right-pane shift.
        lastTouch.x = event.x;
        lastTouch.y = event.y;
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    handled = mainPage.onLongPress(event);
                }
                break;
            case 1:
                {
                    Rect2 rect = new Rect2();
                    if (mainPage != null && leftPage != null) {
                        rect.set(leftPage.getScrollOffset().width, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                    }
                    // At depth 1 a long press on the uncovered main strip reaches no page.
                    if (!rect.contains(event.x, event.y) && leftPage != null) {
                        handled = leftPage.onLongPress(event);
                    }
                    break;
                }
            case 2:
                {
                    Rect2 rect = new Rect2();
                    if (mainPage != null && rightPage != null) {
                        rect.set(0, 0, mainPage.getScrollOffset().width - rightPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                    }
                    if (rect.contains(event.x, event.y)) {}
                    if (rightPage != null) {
                        // Shifted into right-page coordinates, changing the caller's event.
                        event.x -= rect.width;
                        handled = rightPage.onLongPress(event);
                    }
                    break;
                }
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean onFling(FlingEvent event) {
        boolean handled = false;
        Rect2 rect = new Rect2();
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    handled = mainPage.onFling(event);
                }
                break;
            case 1:
                if (mainPage != null && leftPage != null) {
                    rect.set(leftPage.getScrollOffset().width, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                }
                // At depth 1 a fling reaches the left page only if neither its start nor its end
                // lies on the uncovered main strip.
                if (!rect.contains(event.start.x, event.start.y) && !rect.contains(event.end.x, event.end.y) && leftPage != null) {
                    handled = leftPage.onFling(event);
                }
                break;
            case 2:
                if (mainPage != null && rightPage != null) {
                    rect.set(0, 0, mainPage.getScrollOffset().width - rightPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                }
                if (!rect.contains(event.start.x, event.start.y) && rect.contains(event.end.x, event.end.y)) {}
                if (rightPage != null) {
                    // Both the start and end points are shifted into right-page coordinates.
                    event.start.x -= rect.width;
                    event.end.x -= rect.width;
                    handled = rightPage.onFling(event);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean onSystemEvent(SystemEvent event) {
        boolean handled = false;
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    // System events reach only the visible pane.
                    handled = mainPage.onSystemEvent(event);
                }
                break;
            case 1:
                if (leftPage != null) {
                    handled = leftPage.onSystemEvent(event);
                }
                break;
            case 2:
                if (rightPage != null) {
                    handled = rightPage.onSystemEvent(event);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean onDoubleTap(DoubleTapEvent event) {
        boolean handled = false;
        Rect2 rect = new Rect2();
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    handled = mainPage.onDoubleTap(event);
                }
                break;
            case 1:
                if (mainPage != null && leftPage != null) {
                    rect.set(leftPage.getScrollOffset().width, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                }
                // At depth 1 a double tap on the uncovered main strip reaches no page.
                if (!rect.contains(event.x, event.y) && leftPage != null) {
                    handled = leftPage.onDoubleTap(event);
                }
                break;
            case 2:
                if (mainPage != null && rightPage != null) {
                    rect.set(0, 0, mainPage.getScrollOffset().width - rightPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                }
                if (rect.contains(event.x, event.y)) {}
                if (rightPage != null) {
                    // The right page receives the double tap with its screen coordinates
                    // unchanged.
                    handled = rightPage.onDoubleTap(event);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean onTouchDown(TouchDownEvent event) {
        boolean handled = false;
        // The down position is kept for onTouchMove's swipe measurement and is stored before any
        // shift.
        touchDown.x = event.x;
        touchDown.y = event.y;
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    handled = mainPage.onTouchDown(event);
                }
                break;
            case 1:
                {
                    Rect2 rect = new Rect2();
                    if (mainPage != null && leftPage != null) {
                        rect.set(leftPage.getScrollOffset().width, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                    }
                    // A touch down on the uncovered strip is consumed and not forwarded, unless
                    // the main page has neither keepScreenOn nor isLoading and the event allows
                    // passThrough; then it is returned unhandled so it can go elsewhere.
                    if (rect.contains(event.x, event.y)) {
                        if (!mainPage.keepScreenOn && !mainPage.isLoading && event.passThrough) {
                            break;
                        }
                        handled = true;
                        break;
                    }
                    if (leftPage != null) {
                        handled = leftPage.onTouchDown(event);
                    }
                    break;
                }
            case 2:
                {
                    Rect2 rect = new Rect2();
                    if (mainPage != null && rightPage != null) {
                        rect.set(0, 0, mainPage.getScrollOffset().width - rightPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                    }
                    if (rect.contains(event.x, event.y)) {
                        if (!mainPage.keepScreenOn && !mainPage.isLoading && event.passThrough) {
                            break;
                        }
                        handled = true;
                        break;
                    }
                    if (rightPage != null) {
                        // The forwarded touch down is shifted into right-page coordinates.
                        event.x -= rect.width;
                        handled = rightPage.onTouchDown(event);
                    }
                    break;
                }
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(KeyUpEvent event, Context context) {
        boolean handled = false;
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    // Key releases reach only the visible pane.
                    handled = mainPage.onKeyUp(event, context);
                }
                break;
            case 1:
                if (leftPage != null) {
                    handled = leftPage.onKeyUp(event, context);
                }
                break;
            case 2:
                if (rightPage != null) {
                    handled = rightPage.onKeyUp(event, context);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean onTap(AppPaths event) {
        boolean handled = false;
        // The cast requires the event passed here to be a TapEvent.
        TapEvent tap = (TapEvent) event;
        Rect2 rect = new Rect2();
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    handled = mainPage.onTap(tap);
                }
                break;
            case 1:
                if (mainPage != null && leftPage != null) {
                    rect.set(leftPage.getScrollOffset().width, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                }
                // At depth 1 a tap on the uncovered main strip reaches no page.
                if (!rect.contains(tap.x, tap.y) && leftPage != null) {
                    handled = leftPage.onTap(tap);
                }
                break;
            case 2:
                if (mainPage != null && rightPage != null) {
                    rect.set(0, 0, mainPage.getScrollOffset().width - rightPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                }
                if (rect.contains(tap.x, tap.y)) {}
                if (rightPage != null) {
                    // The tap is shifted into right-page coordinates before forwarding.
                    tap.x -= rect.width;
                    handled = rightPage.onTap(tap);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public boolean openDocument(HtmlParser doc, boolean reload, Context context, int width, int height) {
        // The size is stored first, so applyPageHtml, reached from the pane loads below, can
        // resolve pane lengths against it.
        this.viewWidth = width;
        this.viewHeight = height;
        // Without a root the previous document is kept and false is returned.
        DomNode rootElement = doc.getRoot();
        boolean result;
        if (rootElement == null) {
            result = false;
        } else {
            document = doc;
            for (int j = 0; j < rootElement.getChildCount(); j++) {
                DomNode element = rootElement.getChild(j);
                // Each child's style value under key 253 is its pane address.
                String url = element.getStyleAttributes().getStyle(253, "");
                String pane = element.getName();
                if (pane.equalsIgnoreCase("main")) {
                    // For a network main address the page is created up front so the request has a
                    // target page. Non-empty baseUrl content from the constructor is applied
                    // directly instead of fetching.
                    if ((url.startsWith("http") || url.startsWith("ftp://") || url.startsWith("sftp://")
                            || url.startsWith("cache@"))) {
                        if (mainPage == null) {
                            mainPage = new HtmlPage(appId, startUrl, super.baseUrl);
                            mainPage.messageText = "main";
                            if (resourceCache != null) {
                                mainPage.resourceCache = resourceCache;
                            }
                            mainPage.pageId = pageId;
                            if (parentView != null) {
                                mainPage.parentView = parentView;
                            }
                            if (selectedElement != null) {
                                mainPage.selectedElement = selectedElement;
                            }
                            if (cachedElement != null) {
                                mainPage.cachedElement = cachedElement;
                            }
                            mainPage.window = window;
                        }
                        if (baseUrl != null && baseUrl.length() > 0) {
                            applyPageHtml(pane, baseUrl, 5);
                        } else {
                            reloadMain(url, 5);
                        }
                    } else {
                        // A local main address is read from storage synchronously and applied at
                        // once.
                        String fullUrl = StringUtil.buildUrl(appId, url, super.baseUrl, pushIdentifier, window);
                        if (mainPage == null) {
                            mainPage = new HtmlPage(appId, startUrl, super.baseUrl);
                            mainPage.messageText = "main";
                            if (resourceCache != null) {
                                mainPage.resourceCache = resourceCache;
                            }
                            mainPage.pageId = pageId;
                            if (parentView != null) {
                                mainPage.parentView = parentView;
                            }
                            if (selectedElement != null) {
                                mainPage.selectedElement = selectedElement;
                            }
                            if (cachedElement != null) {
                                mainPage.cachedElement = cachedElement;
                            }
                            mainPage.window = window;
                        }
                        applyPageHtml(pane, FileUtil.readText(fullUrl, GaeaManager.getAppContext()), 5);
                    }
                } else if (pane.equalsIgnoreCase("left")) {
                    // Side panes load silently with transition 5; neither is shown until a show
                    // method runs.
                    loadLeft(url, true, 5);
                } else if (pane.equalsIgnoreCase("right")) {
                    loadRight(url, true, 5);
                }
            }
            // True means only that a root existed; pane loads may still be in flight or may have
            // found nothing.
            result = true;
        }
        return result;
    }

    /**
     * 以滑动动画显示右页面
     * @param transition 转场方式
     */
    public void showRight(int transition) {
        // Does nothing if the right pane is already showing or its surface has not been created
        // yet.
        if (historyDepth != 2 && rightSurface != null) {
            // The pane that is visible now is stopped before the switch.
            if (mainPage != null && historyDepth == 0) {
                mainPage.onStop2(false);
            } else if (leftPage != null && historyDepth == 1) {
                leftPage.onStop2(false);
            }
            // For a main page with requiresLogin, the first float view of the specific view class
            // checked below is hidden.
            if (mainPage != null && mainPage.requiresLogin) {
                PageManager manager = (PageManager) EventDispatcher.getInstance().getStack(0);
                for (int i = 0; i < manager.floatViews.size(); i++) {
                    ViewHolder data = manager.floatViews.get(i);
                    PageView floatPage = (PageView) data.view;
                    if (floatPage instanceof BaiduMapView) {
                        floatPage.hideView();
                        break;
                    }
                }
            }
            // The switch view is hidden when leaving a keepScreenOn main page for a right pane
            // without keepScreenOn.
            if (mainPage.keepScreenOn && !rightPage.keepScreenOn) {
                GaeaManager.getInstance().hideSwitchView();
            }
            historyDepth = 2;
            // Both snapshots are painted from the origin with animating set; the right rectangle
            // is then moved to the main page's right edge to start the slide.
            rightRect.set(0, 0, rightPage.getScrollOffset().width, rightPage.getScrollOffset().height);
            mainRect.set(0, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
            isNested = true;
            DrawContext drawContext = new DrawContext();
            drawContext.animating = true;
            rightPage.drawPage(rightSurface, rightRect, GaeaManager.getAppContext(), drawContext);
            mainPage.drawPage(mainSurface, mainRect, GaeaManager.getAppContext(), drawContext);
            rightRect.x = mainRect.width;
            int step = StringUtil.dipToPx(20);
            // 右页面从右侧逐步滑入，主页面同步左移
            while (rightRect.x > mainRect.width - rightRect.width) {
                if (rightRect.x - step < mainRect.width - rightRect.width) {
                    rightRect.x = mainRect.width - rightRect.width;
                    mainRect.x = -rightRect.width;
                } else {
                    mainRect.x -= step;
                    rightRect.x -= step;
                }
                // The loop sleeps on the calling thread, so showRight blocks for the whole slide;
                // each repaint lets drawPage composite the snapshots while isNested is true.
                notifyRepaint();
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            rightRect.x = mainRect.width - rightRect.width;
            isNested = false;
            // Once the slide ends, the right page is started with the given transition and draws
            // live from now on.
            startCurrentPage(transition);
            notifyRepaint();
        }
    }

    /**
     * 用HTML内容加载指定位置的页面
     */
    public void loadPageWithHtml(HtmlPage page, String pane, String html, int showAnimationTransition) {
        // applyPageHtml picks the pane by its key and builds a new page for it.
        applyPageHtml(pane, html, showAnimationTransition);
    }

	/**
	 * 加载右页面
	 * @param url 页面地址
	 * @param silent 为true时不触发重绘
	 * @param showAnimationTransition 转场方式
	 */
    public void loadRight(String url, boolean silent, int showAnimationTransition) {
        // Mirrors loadLeft: a right page is created only when none exists and is replaced again
        // when applyPageHtml receives content.
        if (rightPage == null) {
            rightPage = new HtmlPage(appId, startUrl, super.baseUrl);
            rightPage.messageText = "right";
            if (resourceCache != null) {
                rightPage.resourceCache = resourceCache;
            }
            rightPage.pageId = pageId;
            if (parentView != null) {
                rightPage.parentView = parentView;
            }
            if (selectedElement != null) {
                rightPage.selectedElement = selectedElement;
            }
            if (cachedElement != null) {
                rightPage.cachedElement = cachedElement;
            }
            rightPage.window = window;
        }
        loadPageInto(rightPage, "right", url, showAnimationTransition);
        if (!silent) {
            notifyRepaint();
        }
    }

    @Override
    public boolean onMultiTouch(AppPaths event) {
        boolean handled = false;
        // The cast requires the event passed here to be a MultiTouchEvent.
        MultiTouchEvent multiTouch = (MultiTouchEvent) event;
        Rect2 rect = new Rect2();
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    handled = mainPage.onMultiTouch(multiTouch);
                }
                break;
            case 1:
                if (mainPage != null && leftPage != null) {
                    rect.set(leftPage.getScrollOffset().width, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                }
                // At depth 1 only the first pointer decides whether the gesture lies on the
                // uncovered strip.
                if (!rect.contains(multiTouch.first.x, multiTouch.first.y) && leftPage != null) {
                    handled = leftPage.onMultiTouch(multiTouch);
                }
                break;
            case 2:
                if (mainPage != null && rightPage != null) {
                    rect.set(0, 0, mainPage.getScrollOffset().width - rightPage.getScrollOffset().width, mainPage.getScrollOffset().height);
                }
                if (rect.contains(multiTouch.first.x, multiTouch.first.y)) {}
                if (rightPage != null) {
                    // All three points, both pointers and the focus, are shifted into right-page
                    // coordinates.
                    multiTouch.first.x -= rect.width;
                    multiTouch.second.x -= rect.width;
                    multiTouch.focus.x -= rect.width;
                    handled = rightPage.onMultiTouch(multiTouch);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * 以滑动动画显示左页面
     * @param transition 转场方式
     */
    public void showLeft(int transition) {
        // Does nothing if the left pane is already showing or its surface does not exist yet.
        if (historyDepth != 1 && leftSurface != null) {
            if (mainPage != null && historyDepth == 0) {
                mainPage.onStop2(false);
            } else if (rightPage != null && historyDepth == 2) {
                rightPage.onStop2(false);
            }
            // As in showRight, a main page with requiresLogin hides the first float view of the
            // checked class.
            if (mainPage != null && mainPage.requiresLogin) {
                PageManager manager = (PageManager) EventDispatcher.getInstance().getStack(0);
                for (int i = 0; i < manager.floatViews.size(); i++) {
                    ViewHolder data = manager.floatViews.get(i);
                    PageView floatPage = (PageView) data.view;
                    if (floatPage instanceof BaiduMapView) {
                        floatPage.hideView();
                        break;
                    }
                }
            }
            historyDepth = 1;
            // The switch view is hidden when leaving a keepScreenOn main page for a left pane
            // without keepScreenOn.
            if (mainPage.keepScreenOn && !leftPage.keepScreenOn) {
                GaeaManager.getInstance().hideSwitchView();
            }
            leftRect.set(0, 0, leftPage.getScrollOffset().width, leftPage.getScrollOffset().height);
            mainRect.set(0, 0, mainPage.getScrollOffset().width, mainPage.getScrollOffset().height);
            isNested = true;
            // Both snapshot canvases are cleared to transparent before painting, so no earlier
            // frame shows through the new one.
            leftCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            mainCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            DrawContext drawContext = new DrawContext();
            drawContext.animating = true;
            leftPage.drawPage(leftSurface, leftRect, GaeaManager.getAppContext(), drawContext);
            mainPage.drawPage(mainSurface, mainRect, GaeaManager.getAppContext(), drawContext);
            // The left rectangle starts fully off screen at minus its width.
            leftRect.x = -leftRect.width;
            int step = StringUtil.dipToPx(20);
            // 左页面从左侧逐步滑入，主页面同步右移
            while (leftRect.x < 0) {
                // With left width 864 and a 60-pixel step, x goes -864, -804, ... -24, then clamps
                // to 0 while mainRect.x jumps to 864.
                if (leftRect.x + step > 0) {
                    leftRect.x = 0;
                    mainRect.x = leftRect.width;
                } else {
                    mainRect.x += step;
                    leftRect.x += step;
                }
                notifyRepaint();
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            leftRect.x = 0;
            isNested = false;
            // After the slide the left page is started with the given transition.
            startCurrentPage(transition);
            notifyRepaint();
        }
    }

    /**
     * 以滑动动画返回主页面
     * @param transition 转场方式
     */
    public void showMain(int transition) {
        // leftReturning tells drawPage which side snapshot to slide out, because historyDepth is
        // already 0 while the animation runs.
        leftReturning = false;
        if (1 == historyDepth) {
            leftReturning = true;
        }
        // The side page is stopped only when transition is 4; for other transitions onStop2 is not
        // called here.
        if (leftPage != null && historyDepth == 1 && transition == 4) {
            leftPage.onStop2(false);
        } else if (rightPage != null && historyDepth == 2 && transition == 4) {
            rightPage.onStop2(false);
        }
        // Depth 0 together with isNested makes drawPage composite the main snapshot plus the
        // departing pane.
        historyDepth = 0;
        isNested = true;
        if (leftReturning) {
            DrawContext drawContext = new DrawContext();
            // Only the left snapshot is repainted before sliding; the right snapshot is used as
            // last painted.
            leftPage.drawPage(leftSurface, leftRect, GaeaManager.getAppContext(), drawContext);
            int step = StringUtil.dipToPx(20);
            // Both rectangles move 20 dp left per 20 ms frame until main is back at x=0. From
            // mainRect.x=864 with a 60-pixel step, x goes 864, 804, ... 24, then clamps to 0 with
            // the left pane at -864.
            while (leftRect.x > -leftRect.width) {
                if (mainRect.x - step < 0) {
                    mainRect.x = 0;
                    leftRect.x = -leftRect.width;
                } else {
                    mainRect.x -= step;
                    leftRect.x -= step;
                }
                notifyRepaint();
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            leftRect.x = -leftRect.width;
            mainRect.x = 0;
        } else {
            int step = StringUtil.dipToPx(20);
            // The right pane moves right by the step each frame until its x reaches the main
            // width, while mainRect moves back toward 0.
            while (rightRect.x < mainRect.width) {
                if (rightRect.x + step > mainRect.width) {
                    rightRect.x = mainRect.width;
                    mainRect.x = 0;
                } else {
                    mainRect.x += step;
                    rightRect.x += step;
                }
                notifyRepaint();
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            rightRect.x = mainRect.width;
            mainRect.x = 0;
        }
        // Both flags are reset before the main page starts, so later drawPage calls take the
        // steady main branch.
        leftReturning = false;
        isNested = false;
        startCurrentPage(transition);
        // A main page with keepScreenOn, an overlay view or a visible popup layer gets a forced
        // repaint that also redraws the overlay; otherwise only a page with requiresLogin triggers
        // an ordinary repaint.
        if (mainPage != null && (mainPage.keepScreenOn || mainPage.overlayView != null || mainPage.popupLayer != null && mainPage.popupLayer.visible)) {
            NavigationEvent navigationEvent = new NavigationEvent();
            navigationEvent.target = null;
            navigationEvent.forceRepaint = true;
            navigationEvent.redrawOverlay = true;
            GaeaManager.getInstance().switchPage(navigationEvent);
        } else if (mainPage.requiresLogin) {
            notifyRepaint();
        }
    }

    /**
     * 请求显示左页面，左页面加载中时延后到加载完成
     */
    public void requestShowLeft(int transition) {
        // While the left pane is loading the request is parked in pendingShowLeft and replayed by
        // applyPageHtml; otherwise overlays are hidden and a ShowLeftTask with the transition is
        // posted to StringUtil.handler.
        if (leftBusy) {
            pendingShowLeft = true;
        } else {
            prepareViews();
            StringUtil.handler.post(new ShowLeftTask(this, transition));
        }
    }

    @Override
    public void release() {
        // Pages are released, bitmaps are recycled only if not already recycled, and every pane
        // reference, surface and rectangle is set to null; after this the rectangles are null, so
        // drawPage and the show methods must not run again.
        if (mainPage != null) {
            mainPage.release();
        }
        if (leftPage != null) {
            leftPage.release();
        }
        if (rightPage != null) {
            rightPage.release();
        }
        if (leftBitmap != null && !leftBitmap.isRecycled()) {
            leftBitmap.recycle();
            leftBitmap = null;
        }
        if (mainBitmap != null && !mainBitmap.isRecycled()) {
            mainBitmap.recycle();
            mainBitmap = null;
        }
        if (rightBitmap != null && !rightBitmap.isRecycled()) {
            rightBitmap.recycle();
            rightBitmap = null;
        }
        leftSurface = null;
        if (leftPage != null) {
            leftPage.release();
        }
        leftPage = null;
        leftCanvas = null;
        mainSurface = null;
        if (mainPage != null) {
            mainPage.release();
        }
        mainPage = null;
        mainCanvas = null;
        rightSurface = null;
        if (rightPage != null) {
            rightPage.release();
        }
        rightPage = null;
        rightCanvas = null;
        leftRect = null;
        rightRect = null;
        mainRect = null;
    }

    /**
     * 请求显示右页面，右页面加载中时延后到加载完成
     */
    public void requestShowRight(int transition) {
        // Same deferral as requestShowLeft: parked in pendingShowRight while rightBusy, otherwise
        // a ShowRightTask is posted.
        if (rightBusy) {
            pendingShowRight = true;
        } else {
            prepareViews();
            StringUtil.handler.post(new ShowRightTask(this, transition));
        }
    }

    /**
     * 启动当前显示的页面
     */
    public void startCurrentPage(int transition) {
        // Starts only the visible pane; each show method calls this after its slide with the
        // caller's transition.
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    mainPage.onStart2(transition, false);
                }
                break;
            case 1:
                if (leftPage != null) {
                    leftPage.onStart2(transition, false);
                }
                break;
            case 2:
                if (rightPage != null) {
                    rightPage.onStart2(transition, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String[] getValues(String name) {
        // Lookups go to the visible pane; null when that pane is absent or the depth is unknown.
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    return mainPage.getValues(name);
                }
                break;
            case 1:
                if (leftPage != null) {
                    return leftPage.getValues(name);
                }
                break;
            case 2:
                if (rightPage != null) {
                    return rightPage.getValues(name);
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public boolean handleEvent(AppPaths event, Context context) {
        // Only ConnRequest events carry pane content; true is returned for every event type.
        switch (event.getType()) {
            case ConnRequest.TYPE:
                {
                    ConnRequest response = (ConnRequest) event;
                    String contentType = response.headers.getHeader("content-type");
                    String html;
                    // When the content type contains "gbk" after its first character the body is
                    // decoded as GBK, giving an empty page if that charset is unsupported; any
                    // other body uses the platform default charset.
                    if (contentType != null && contentType.length() > 0 && contentType.indexOf("gbk") > 0) {
                        try {
                            html = new String(response.body, "gbk");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            html = "";
                        }
                    } else {
                        html = new String(response.body);
                    }
                    // The target pane is the messageText of the page set on the request in
                    // loadPageInto, or main. Transition 7 lets the new page run onLoad2 and, if
                    // visible, onStart2.
                    applyPageHtml(response.page != null && response.page.messageText.length() > 0 ? response.page.messageText : "main", html, 7);
                    notifyRepaint();
                    break;
                }
            default:
                break;
        }
        return true;
    }

    @Override
    public void onLoad2() {
        // Load callbacks reach all three panes, not only the visible one.
        if (mainPage != null) {
            mainPage.onLoad2();
        }
        if (leftPage != null) {
            leftPage.onLoad2();
        }
        if (rightPage != null) {
            rightPage.onLoad2();
        }
    }

    @Override
    public void onDestroy2() {
        // The container's own teardown runs first, then every existing pane's.
        super.onDestroy2();
        if (mainPage != null) {
            mainPage.onDestroy2();
        }
        if (leftPage != null) {
            leftPage.onDestroy2();
        }
        if (rightPage != null) {
            rightPage.onDestroy2();
        }
    }

    @Override
    public void onPause2() {
        // Pause, like resume, low memory, activate and deactivate below, reaches only the visible
        // pane.
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    mainPage.onPause2();
                }
                break;
            case 1:
                if (leftPage != null) {
                    leftPage.onPause2();
                }
                break;
            case 2:
                if (rightPage != null) {
                    rightPage.onPause2();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume2() {
        // Resume reaches only the visible pane.
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    mainPage.onResume2();
                }
                break;
            case 1:
                if (leftPage != null) {
                    leftPage.onResume2();
                }
                break;
            case 2:
                if (rightPage != null) {
                    rightPage.onResume2();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 用HTML内容重新加载左页面
     */
    public void applyLeftHtml(String html) {
        // leftBusy is set just before the synchronous apply, which clears it again and replays any
        // pending show. If no container document exists, applyPageHtml returns early and leftBusy
        // stays set.
        leftBusy = true;
        loadPageWithHtml(leftPage, "left", html, 6);
        notifyRepaint();
    }

    /**
     * 用HTML内容重新加载右页面
     */
    public void applyRightHtml(String html) {
        // Same as applyLeftHtml for the right pane: rightBusy is set and cleared again by
        // applyPageHtml.
        rightBusy = true;
        loadPageWithHtml(rightPage, "right", html, 6);
        notifyRepaint();
    }

    @Override
    public void onConfigurationChanged2() {
        // Configuration changes reach every existing pane, left first.
        if (leftPage != null) {
            leftPage.onConfigurationChanged2();
        }
        if (mainPage != null) {
            mainPage.onConfigurationChanged2();
        }
        if (rightPage != null) {
            rightPage.onConfigurationChanged2();
        }
    }

    /**
     * 用HTML内容重新加载主页面
     */
    public void applyMainHtml(String html) {
        // Rebuilds the main page and repaints its snapshot, then asks for a repaint.
        loadPageWithHtml(mainPage, "main", html, 6);
        notifyRepaint();
    }

    @Override
    public void onAttach2() {
        // The fall-through attaches left, main and right from depth 1; main and right from depth
        // 0; only right from depth 2.
        switch (historyDepth) {
            case 1:
                if (leftPage != null) {
                    leftPage.onAttach2();
                }
                // 继续向下执行
            case 0:
                if (mainPage != null) {
                    mainPage.onAttach2();
                }
                // 继续向下执行
            case 2:
                if (rightPage != null) {
                    rightPage.onAttach2();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetach2() {
        // Detach uses the same fall-through order as onAttach2.
        switch (historyDepth) {
            case 1:
                if (leftPage != null) {
                    leftPage.onDetach2();
                }
                // 继续向下执行
            case 0:
                if (mainPage != null) {
                    mainPage.onDetach2();
                }
                // 继续向下执行
            case 2:
                if (rightPage != null) {
                    rightPage.onDetach2();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLowMemory2() {
        // Low-memory notices reach only the visible pane.
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    mainPage.onLowMemory2();
                }
                break;
            case 1:
                if (leftPage != null) {
                    leftPage.onLowMemory2();
                }
                break;
            case 2:
                if (rightPage != null) {
                    rightPage.onLowMemory2();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public HtmlParser getDocument() {
        HtmlParser doc;
        // When the preferred pane is missing, the lookup falls through in the order left, main,
        // right: at depth 1 with no left page the main document is returned, while at depth 2 with
        // no right page the result is null.
        switch (historyDepth) {
            case 1:
                if (leftPage != null) {
                    doc = leftPage.getDocument();
                    break;
                }
                // 继续向下执行
            case 0:
                if (mainPage != null) {
                    doc = mainPage.getDocument();
                    break;
                }
                // 继续向下执行
            case 2:
                if (rightPage != null) {
                    doc = rightPage.getDocument();
                    break;
                }
                // 继续向下执行
            default:
                doc = null;
                break;
        }
        return doc;
    }

    @Override
    public void onActivate2() {
        // Activation reaches only the visible pane.
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    mainPage.onActivate2();
                }
                break;
            case 1:
                if (leftPage != null) {
                    leftPage.onActivate2();
                }
                break;
            case 2:
                if (rightPage != null) {
                    rightPage.onActivate2();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeactivate2() {
        // Deactivation reaches only the visible pane.
        switch (historyDepth) {
            case 0:
                if (mainPage != null) {
                    mainPage.onDeactivate2();
                }
                break;
            case 1:
                if (leftPage != null) {
                    leftPage.onDeactivate2();
                }
                break;
            case 2:
                if (rightPage != null) {
                    rightPage.onDeactivate2();
                }
                break;
            default:
                break;
        }
    }
}
