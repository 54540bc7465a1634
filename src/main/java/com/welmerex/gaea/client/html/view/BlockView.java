/*
 * A block is one page-like pane among sibling blocks inside a container such as a pager.
 * Activating a block deactivates its siblings, and stepFling may first slide or zoom the block in
 * through runAnimation, which moves the shared padding rectangles of both blocks step by step.
 * drawContent either draws children straight onto the given canvas or, while animating or covered,
 * renders once into the page's front or back bitmap and then blits that bitmap; the mDrawn flag
 * records that the bitmap is ready. Content comes from a local file or a remote URL through
 * AjaxManager, and setInnerHtml and insertHtml parse HTML into DOM nodes and child views before
 * laying out again.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.ColorConst;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.action.ConnRequest;
import com.welmerex.gaea.client.core.event.DismissEvent;
import com.welmerex.gaea.client.core.event.DragEvent;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.ScrollDirection;
import com.welmerex.gaea.client.core.action.ScrollEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.ajax.AjaxManager;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.html.ElementBuilder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.ViewHolder;

import java.util.ArrayList;

/**
 * BlockView 块级元素 
 * 
 */
public class BlockView  extends PagerView{

    /**
     * Tab position handed to mCallback.selectTab each time this block becomes active; -1 until
     * someone assigns it.
     */
    public int mIndex = -1;
    public MenuBarView mLoadListener;
    /**
     * Item passed to mLoadListener.selectItem on activation; when this is non-null, mLoadListener
     * is used without a null check, so the two must be set together.
     */
    public MenuCell mPendingTask;
    public TabbarView mCallback;
    /**
     * True while runAnimation is moving rectangles; drawContent then routes drawing through the
     * cached page bitmaps instead of the live canvas.
     */
    public boolean mAnimating;
    /**
     * Effect used by stepFling when this block sits after the active sibling; onAddedTo copies it
     * from a pager parent's leftSlideEffect, and mExitAnimation from its rightSlideEffect.
     */
    public SlideEffect mEnterAnimation;
    public SlideEffect mExitAnimation;
    /**
     * Whether this block is the shown one; touch, click and child-scroll handlers all return false
     * while it is false.
     */
    private boolean mActive = false;
    /**
     * Returned by initAttributes; when true, drawContent prepares page buffers and draws children
     * even for an inactive, non-animating block.
     */
    private boolean mNeedsRefresh = false;
    
    /**
     * For remote content, forces a fresh AJAX fetch on every activation instead of only re-laying
     * out an already fetched page.
     */
    private boolean mLoadOnShow = false;
    /**
     * Cleared by initStyleAttributes when the URL starts with "http"; decides between
     * scheduleLayout and loadAjax throughout the class.
     */
    private boolean mLocalContent = true;
    /**
     * Request description for remote content, built once in initStyleAttributes and submitted by
     * loadAjax; null for local content, which makes loadAjax do nothing.
     */
    private AjaxValueInfo mAjaxInfo;
    
    /**
     * Name of a script function that onStop3 calls through the page's JS engine when this block is
     * deactivated.
     */
    private String mOnStopScript;
    String mPageTitle;
    private boolean mAnimationStarted;
    private String mUrl;
    
    final int mMaxPageCount = 100;
    /**
     * Number of frames in each runAnimation effect; the last frame only snaps to the final
     * rectangle, so nine intermediate frames are drawn.
     */
    final int mStepCount = 10;
    /**
     * Set together with mActive, either from style or by setActiveState; drawContent uses it on
     * the first active draw to decide whether to start loading.
     */
    boolean mShouldLoad = false;
    /**
     * Forces stepFling to switch without an effect, and makes drawContent draw nothing while the
     * block is inactive or animating.
     */
    public boolean mNoAnimation;
    
    //是否绘制BitMap对象
    public boolean mDrawn ;
    public Rect2 padding = new Rect2(); // the block's rect on screen, moved while it slides
    /**
     * Set by loadAjax when a request is submitted; setActive then only re-lays out a remote block
     * that was already fetched, unless mLoadOnShow asks for a refetch.
     */
    boolean mPendingCallback = false;
    
	/**
	 * Style attributes are read at construction, so a local content file is read and parsed into
	 * the DOM tree before the block is ever drawn.
	 */
	public BlockView(DomNode node) {
		super(node);
		initStyleAttributes();
	}


    /**
     * Runs on the calling thread and blocks it with a 10 ms sleep per frame, moving this block's
     * padding and the active sibling's rectangle together, then deactivates every sibling and
     * activates this block.
     */
    private void runAnimation(SlideEffect effect) {
        // hide keyboard
        GaeaManager.hideKeyboard();
        
        // Remembered so padding can be put back at the very end, after the final frame has snapped
        // padding to the outgoing block's rectangle.
        Rect2 toRect = new Rect2(this.padding);
        BlockView currentView = this.findActiveSibling();
        // With no active sibling there is nothing to slide away from, so the block is activated at
        // once without any frames.
        if (currentView == null) {
            mAnimating = false;
            this.setActive(true);
            this.invalidateView();
            return;
        }
        // Forces the outgoing block to re-render its bitmap while it moves instead of blitting a
        // stale one.
        currentView.mDrawn = false;
       
        Rect2 fromRect = new Rect2(currentView.padding);
        Rect2 currentRect = new Rect2();

      
        // Slides in from the left: with width 400, deltaX is 40 and padding.x starts at x-400,
        // reaching x-360, x-320 and so on; after step i it is x-400+40(i+1).
        if (effect == SlideEffect.slideright) {
            int deltaX = padding.width / mStepCount;
            padding.x = padding.x - padding.width;
            for (int i = 0; i < mStepCount; i++) {
                padding.x += deltaX;
                // On the last step the exact target rectangle replaces the accumulated one,
                // absorbing the remainder lost in the integer division of width by mStepCount.
                if (i == mStepCount - 1) {
                    padding.set(fromRect);
                    mAnimating = false;
                    currentView.setRectAnimating(fromRect, false);

                    // Deactivating every sibling first lets the outgoing block run onStop3, and
                    // leaves this block inactive so setActive(true) passes its changed-state
                    // check.
                    PageView parentView = getParent();
                    if (parentView != null && parentView instanceof ContainerElement) {
                        ArrayList<PageView> children = ((ContainerElement) parentView).children;
                        for (PageView childView : children) {
                            if (childView instanceof BlockView) {
                                ((BlockView) childView).setActive(false);
                            }
                        }
                    }

                    this.setActive(true);
                    this.invalidateView();

                    break;
                }

                currentRect.set(this.padding);
                // The outgoing block sits immediately to the right of the incoming one, so both
                // move together: at step 0 with width 400 the incoming x is x-360 and the outgoing
                // x is x+40.
                currentRect.x = padding.x + padding.width;
                currentView.setRectAnimating(currentRect, true);
                this.invalidateView();
                try {
                    // A 10 ms pause per frame means a full slide blocks for about 90 ms plus
                    // drawing time.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        } else if (effect == SlideEffect.slideleft) {
            int deltaX = padding.width / mStepCount;
            // Mirror of slideright: padding starts one width to the right and moves left by deltaX
            // each step, with the outgoing block one width to its left.
            padding.x = padding.x + padding.width;
            for (int i = 0; i < mStepCount; i++) {
                padding.x -= deltaX;
                if (i == mStepCount - 1) {
                    padding.set(fromRect);
                    mAnimating = false;
                    currentView.setRectAnimating(fromRect, false);
                    PageView parentView = getParent();
                    if (parentView != null && parentView instanceof ContainerElement) {
                        ArrayList<PageView> children = ((ContainerElement) parentView).children;
                        for (PageView childView : children) {
                            if (childView instanceof BlockView) {
                                ((BlockView) childView).setActive(false);
                            }
                        }
                    }

                    this.setActive(true);

                    this.invalidateView();

                    break;
                }

                currentRect.set(this.padding);
                currentRect.x = padding.x - padding.width;
                currentView.setRectAnimating(currentRect, true);
                this.invalidateView();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        } else if (effect == SlideEffect.slidedown) {
            int deltaY = padding.height / mStepCount;
            // Slides in from above: padding.y starts one height up and drops by height/10 each
            // step, with the outgoing block directly below it.
            padding.y = padding.y - padding.height;
            for (int i = 0; i < mStepCount; i++) {
                padding.y += deltaY;
                if (i == mStepCount - 1) {
                    padding.set(fromRect);
                    mAnimating = false;
                    currentView.setRectAnimating(fromRect, false);

                    PageView parentView = getParent();
                    if (parentView != null && parentView instanceof ContainerElement) {
                        ArrayList<PageView> children = ((ContainerElement) parentView).children;
                        for (PageView childView : children) {
                            if (childView instanceof BlockView) {
                                ((BlockView) childView).setActive(false);
                            }
                        }
                    }

                    this.setActive(true);
                    this.invalidateView();

                    break;
                }

                currentRect.set(this.padding);
                currentRect.y = padding.y + padding.height;
                currentView.setRectAnimating(currentRect, true);
                this.invalidateView();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        } else if (effect == SlideEffect.zoom) {
            // Grows from the centre: with a 400x600 rect, deltaX is 20 and deltaY 30, so padding
            // starts as a 0x0 point at (x+200, y+300) and each step moves the corner by -20,-30
            // and adds 40x60.
            int deltaX = padding.width / (2 * mStepCount);
            int deltaY = padding.height / (2 * mStepCount);

            padding.x = padding.x + deltaX * mStepCount;
            padding.y = padding.y + deltaY * mStepCount;
            padding.width = 0;
            padding.height = 0;

            for (int i = 0; i < mStepCount; i++) {
                padding.x -= deltaX;
                padding.y -= deltaY;
                padding.width += deltaX * 2;
                padding.height += deltaY * 2;
                if (i == mStepCount - 1) {
                    padding.set(fromRect);
                    mAnimating = false;

                    PageView parentView = getParent();
                    if (parentView != null && parentView instanceof ContainerElement) {
                        ArrayList<PageView> children = ((ContainerElement) parentView).children;
                        for (PageView childView : children) {
                            if (childView instanceof BlockView) {
                                ((BlockView) childView).setActive(false);
                            }
                        }
                    }
                    this.setActive(true);

                    this.invalidateView();

                    break;
                }
                // Unlike the slide effects, zoom leaves the outgoing block's rectangle in place
                // and only redraws.
                this.invalidateView();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        } else if (effect == SlideEffect.slideup) {
            int deltaY = padding.height / mStepCount;
            // Slides in from below: padding starts one height down and rises by height/10 each
            // step, with the outgoing block directly above.
            padding.y = padding.y + padding.height;
            for (int i = 0; i < mStepCount; i++) {
                padding.y -= deltaY;
                if (i == mStepCount - 1) {
                    padding.set(fromRect);
                    mAnimating = false;
                    currentView.setRectAnimating(fromRect, false);
                    PageView parentView = getParent();
                    if (parentView != null && parentView instanceof ContainerElement) {
                        ArrayList<PageView> children = ((ContainerElement) parentView).children;
                        for (PageView childView : children) {
                            if (childView instanceof BlockView) {
                                ((BlockView) childView).setActive(false);
                            }
                        }
                    }

                    this.setActive(true);

                    this.invalidateView();

                    break;
                }

                currentRect.set(this.padding);
                currentRect.y = padding.y - padding.height;
                currentView.setRectAnimating(currentRect, true);
                this.invalidateView();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }

      
        // After the last frame the main view is refreshed, but only when it currently holds a
        // WebView.
        if (GaeaManager.getInstance().mainView.getWebView() != null) {
            if (GaeaManager.getInstance().getMainView() != null) {
                GaeaManager.getInstance().getMainView().refresh();
            }
            this.invalidateView();
        }

        // padding returns to this block's own starting rectangle, replacing the outgoing block's
        // rectangle set on the final frame.
        padding.set(toRect);
    }

    /**
     * Returns the first BlockView among the parent's children that reports active, which can be
     * this block itself; null when the parent is not a ContainerElement or none is active.
     */
    private BlockView findActiveSibling() {
        PageView parentView = getParent();
        if (parentView != null && parentView instanceof ContainerElement) {
            ArrayList<PageView> children = ((ContainerElement) parentView).children;
            for (PageView childView : children) {
                if (childView instanceof BlockView) {
                    if (((BlockView) childView).isActive()) {
                        return (BlockView) childView;
                    }
                }
            }
        }
        return null;
    }


    /**
     * A block counts as covered while its pager parent is snapping or animating, or while its
     * FormField parent is focused or being edited; covered blocks draw through cached bitmaps.
     */
    public boolean isCovered() {
        boolean covered = false;

        PageView parentView = getParent();
        if (parentView != null) {
            if (parentView instanceof PagerView) {
                covered = ((PagerView) parentView).isSnapping
                        || ((PagerView) parentView).isAnimating;
            } else if (parentView instanceof FormField) {
                FormField formField = (FormField) parentView;
                if (formField.focused || formField.editing) {
                    covered = true;
                }
            }
        }

        return covered;
    }

	
	/**
	 * Paints background colour, background image, the top and bottom refreshers, then every child
	 * at its stored point and size offset by margin and scroll, and finally the scroll bar.
	 */
	private void drawContent2(Canvas2 canvas2, Rect2 adjustRect, Context context, DrawContext drawContext) {
        int index;
        int count;
        PageView child;
        int top;
        int left;
        Size size;
        Point2 point2;

        DrawableLoader viewUtil;
        Rect2 adjustRect2;
        Drawable bg;
        String bgImage;
        
        count = this.childCount();
        // Children are placed relative to the left margin and shifted vertically by scrollOffset,
        // so a negative offset moves content up.
        left = adjustRect.x + this.margin.left;
        top = adjustRect.y + this.scrollOffset;

        
        viewUtil = GaeaManager.viewManager;
        adjustRect2 = new Rect2(adjustRect);
        
        //绘制背景
        bgImage = this.cssStyle.getImagePath("");
        // A colour of 0 means no style colour, in which case the fill below is skipped and only an
        // image, if any, is drawn.
        this.bgColor = this.cssStyle.getColor(0, true);
        
        
        if (this.bgColor != 0) {
            canvas2.drawRect(adjustRect2, this.bgColor, 0, -1.0,
              Paint.Style.FILL);
        }
        
        // The image path is resolved against the page before the loader is asked for it; a null
        // drawable simply draws no image.
        bgImage = this.resolveUrl(bgImage);
        bg = viewUtil.getDrawable(bgImage,HtmlPage.getCounter());
        
        if (bg != null) {
            canvas2.drawDrawable(bg, canvas2.getCanvas(), adjustRect, this);
        }

        
        // Refreshers are drawn before children so child content paints over them.
        this.drawRefresher(adjustRect2, context, adjustRect, left, canvas2, drawContext);
        this.drawBottomRefresher(adjustRect2, context, adjustRect, left, canvas2, drawContext);
        
        for (index = 0; index < count; ++index) {
            child = this.childAt(index);
            if (child != null) {
                // Children without a stored size or point get empty defaults, which yields a
                // zero-sized rectangle and marks them out of the viewport.
                if (this.sizeCount() > index) {
                    size = this.sizeAt(index);
                } else {
                    size = new Size();
                }

                if (this.pointCount() > index) {
                    point2 = this.pointAt(index);
                } else {
                    point2 = new Point2();
                }
                
                adjustRect2.x = point2.x + left;
                adjustRect2.y = point2.y + top;
                adjustRect2.width = size.width;
                adjustRect2.height = size.height;
                // tmpRect receives the visible part of the child; a zero width or height means the
                // child lies fully outside this block.
                Rect2.intersect(adjustRect2, adjustRect, tmpRect);
                
                // 视图类型 5 的子控件按不可见处理
                if (tmpRect.width > 0 && tmpRect.height > 0 && child.getViewType() != 5) {
                    child.setInViewport(true);

                    // A child is fully shown only when no rows of it were cut off by the
                    // intersection.
                    child.fullyShown = tmpRect.height == adjustRect2.height;

                    // A child in the viewport can still skip drawing when it reports it is not on
                    // screen.
                    if (!child.isOnScreen()) {
                        continue;
                    }
                   

                    child.drawContent(canvas2, adjustRect2, context, drawContext);
    
                } else {
                    // Off-screen children are marked out of the viewport and their animations
                    // reset, so they restart from the beginning when scrolled back in.
                    child.setInViewport(false);
                    child.needsRedraw = false;

                    if (child instanceof AnimatableElement) {
                        ((AnimatableElement) child).resetAnimation();
                    } else if (child instanceof AnimatedImage) {
                        AnimatedImage animatedImage = (AnimatedImage) child;
                        animatedImage.reset();
                        animatedImage.running = false;
                    }
                }
            }
        }
        //滚动条绘制
        if (this.isScrolling == true
              && this.scrollBarVisible == true && this.scrollBarEnabled == true) {
            // The bar is drawn only while scrolling with the bar visible and enabled, and only
            // when viewSize.height exceeds contentSize.height, that is when there is more to
            // scroll.
            if (this.contentSize.width != 0
                    && this.contentSize.height < this.viewSize.height) {
                // Bar length is contentSize.height squared over viewSize.height: 800*800/2000
                // gives 320, with a floor of 10 dp so long pages keep a grabbable bar.
                int scrollBarHeight = this.contentSize.height * this.contentSize.height
                  / this.viewSize.height;
                if (scrollBarHeight < StringUtil.dp(10)) {
                    scrollBarHeight = StringUtil.dp(10);
                }
    
                int scrollPos = this.scrollOffset * this.contentSize.height
                  / this.viewSize.height;
    
                // A 3 pixel wide strip just inside the right edge; with scrollOffset -500 and the
                // sizes above, scrollPos is -200 and the bar sits 200 pixels below the top.
                adjustRect2.x = adjustRect.right() - StringUtil.dp(1) - 3;
                adjustRect2.y = adjustRect.y - scrollPos;
                adjustRect2.width = 3;
                adjustRect2.height = scrollBarHeight;
    
                canvas2.drawRect(adjustRect2, ColorConst.SCROLL_BAR, 1, 0, Paint.Style.FILL);
            }
        }
    }


	@Override
	public String wrapInPageTag(String content) {
		// Wraps content in a single page element so the parser has one root; insertHtml then takes
		// that root's children, for example "<div/>" becomes "<page><div/></page>".
		StringBuffer sb = new StringBuffer();
		sb.append("<page>");
		sb.append(content);
		sb.append("</page>");
		String innerHtmlString = sb.toString();

		return innerHtmlString;
	}

	@Override
	public void layoutAt(int availWidth, int availHeight, int scrollWidth,
			int scrollHeight, Context context) {
        // Width left after margins, clamped at 0: an available width of 15 with margins of 10 and
        // 10 yields 0 rather than -5.
        int limWidth = Math.max(availWidth - this.margin.left - this.margin.right, 0);

        this.layoutCache.clear();
        this.relayout(limWidth, context);
        this.viewSize.width = availWidth;

        this.width = availWidth;
        this.height = this.viewSize.height;

        // A non-positive padding width makes restoreRect copy the next draw rectangle into
        // padding, so padding follows the new layout.
        padding.width = -1;
        
        this.bindRefreshers(limWidth, context);
    

	}

	/**
	 * Chooses a renderer first: the given canvas when neither animating nor covered, otherwise the
	 * page's front bitmap for the active block or the back bitmap for an inactive one, which is
	 * rendered once and blitted afterwards.
	 */
	@Override
	public void drawContent(Canvas2 canvas2, Rect2 adjustRect, Context context, DrawContext drawContext) {
        Rect2 adjustRect2;
        HtmlPage htmlPage;
        Rect2 inter;

        Canvas2 renderer = null;

        
        adjustRect2 = new Rect2(adjustRect);
        inter = new Rect2(padding);
        
        
        // ensureBuf
       if (this.initAttributes() || mAnimating
               || isCovered()) {
            // Offscreen buffers are only needed when drawing goes through bitmaps or when a
            // refresh was requested.
            HtmlPage htmlPage2 = this.getHtmlPage();
            htmlPage2.ensureBuffers(context,new Rect2(adjustRect2));
        }
        
        // On the first draw after a layout the scroll offset is clamped: with contentSize.height
        // 800 and viewSize.height 2000, offsets below -1200 become -1200 and positive offsets
        // become 0.
        if (!this.layoutDone) {
            this.layoutDone = true;
            
            if (contentSize.width > 0 && contentSize.height < viewSize.height) {
                if(scrollOffset < contentSize.height - viewSize.height) {
                    setScrollPosition(contentSize.height -viewSize.height);
                }else if(scrollOffset > 0) {
                	setScrollPosition(0);
                }
            } else if(scrollOffset != 0 && contentSize.height >=  viewSize.height){
            	setScrollPosition(0);
            }
            syncPosition();
        }

        //在当前页面不绘制任何内容
        if (!mActive || mAnimating) {
            // With animation disabled, an inactive or animating block draws nothing at all.
            if (mNoAnimation) {
                return;
            }
        }
       
        htmlPage = this.getHtmlPage();
        if (!mAnimating && !isCovered()) {
        	// 非动画且未被遮挡时直接绘制到传入的画布
            renderer = canvas2;
            
        } else if (this.isActive()) {	
        	//是否绘制BitMap对象
            if (this.mDrawn) {
                //如果就绪，直接绘制到屏幕上
                Rect2 clipRect = new Rect2();

                // The bitmap is already rendered, so it is blitted directly and the method returns
                // without touching children.
                if (htmlPage.hasCustomRect) {
                    Rect2.intersect(new Rect2(htmlPage.screenRect),
                            inter, clipRect);
                } else {
                    Rect2
                            .intersect(adjustRect2, inter,
                                    clipRect);
                    canvas2.clipRect(clipRect);
                }

                // A covered block blits over the whole draw rectangle, otherwise only over its
                // padding rectangle.
                if (isCovered()) {
                    canvas2.drawBitmap(htmlPage.frontBitmap, adjustRect);
                } else {
                    canvas2.drawBitmap(htmlPage.frontBitmap,
                            inter);
                }

                return;
            } else {
                // The bitmap is rendered with its origin at 0,0, so both rectangles are moved
                // there before drawing children into it.
                adjustRect2.x = 0;
                adjustRect2.y = 0;
                inter.x = 0;
                inter.y = 0;
                // Marked ready before drawing so later frames blit instead of re-rendering, until
                // a touch-down, stepFling or runAnimation clears the flag.
                this.mDrawn = true;
                renderer = htmlPage.frontRenderer;

                // 保存frontBitmap，保存起始位置为0,0
                renderer.getCanvas().drawColor(Color.TRANSPARENT,
                        PorterDuff.Mode.CLEAR);
            }
        } else {
            // Same as the front bitmap path, but an inactive block uses the page's back bitmap so
            // two blocks can be cached at once.
            if (this.mDrawn) {
                //如果就绪，直接绘制到屏幕上
                Rect2 clipRect = new Rect2();

                if (htmlPage.hasCustomRect) {
                    Rect2.intersect(new Rect2(htmlPage.screenRect),
                            inter, clipRect);
                } else {
                    Rect2
                            .intersect(adjustRect2, inter,
                                    clipRect);
                    canvas2.clipRect(clipRect);
                }

                if (isCovered()) {
                    canvas2.drawBitmap(htmlPage.backBitmap,
                            adjustRect);
                } else {
                    canvas2.drawBitmap(htmlPage.backBitmap,
                            inter);
                }

                return;
            } else {
                adjustRect2.x = 0;
                adjustRect2.y = 0;
                inter.x = 0;
                inter.y = 0;
                this.mDrawn = true;
                renderer = htmlPage.backRenderer;

                // 保存backBitmap，保存起始位置为0,0
                renderer.getCanvas().drawColor(Color.TRANSPARENT,
                        PorterDuff.Mode.CLEAR);

            }
        }

    
        // Children are drawn for the active block, for a block with a pending refresh, or for any
        // block while it animates.
        if (mActive || this.initAttributes() || mAnimating) {
            // mAnimationStarted makes this load step happen only on the first draw after
            // activation.
            if (mActive && !this.mAnimationStarted) {
                this.mAnimationStarted = true;

                //如果需要load,开启本地或者远程数据获取
                if (this.mShouldLoad) {
                    boolean drawTab2 = false;
                    // Local content only needs a layout, and only when the draw context is neither
                    // animating nor offscreen; remote content is fetched.
                    if (mLocalContent) {
                        if (!drawContext.animating && !drawContext.isOffscreen) {
                            this.scheduleLayout();
                        }
                    } else {
                        this.loadAjax();
                    }

                    if (mPendingTask != null) {
                        mLoadListener.selectItem(mPendingTask);
                        drawTab2 = true;
                    }

                    if (mCallback != null) {
                        mCallback.selectTab(mIndex);
                        drawTab2 = true;
                    }

                    // When a menu item or tab was selected, a ViewRefreshTask is posted 100 ms
                    // later so the newly selected state gets redrawn.
                    if (drawTab2) {
                        ViewRefreshTask reTask = new ViewRefreshTask(this);
                        StringUtil.handler.postDelayed(reTask, 100L);
                    }
                }
            }

            // The renderer's clip is saved here and restored after drawing children, so the clip
            // set below does not leak into later drawing.
            Rect2 clipRect = renderer.getClipRect();

            if (mAnimating) {//是否处于动画中
                if (htmlPage.hasCustomRect) {
                    Rect2.intersect(new Rect2(htmlPage.screenRect),
                            inter, new Rect2());
                } else {
                    Rect2 cliptx2 = new Rect2();
                    Rect2.intersect(adjustRect2, inter,
                            cliptx2);
                    renderer.clipRect(cliptx2);
                }

                // While animating, children are drawn into the moving padding rectangle, so
                // content travels with the slide.
                this.drawContent2(renderer, inter, context, drawContext);
            } else { //不处于动画期间，绘制子控件
                if (mActive || this.initAttributes()) {
                    // Seeds padding from the draw rectangle if a layout reset it, and inter is set
                    // to the same rectangle, so the clip is the draw rectangle itself or its
                    // overlap with the page's screenRect.
                    this.restoreRect(adjustRect2);
                    inter.set(adjustRect2);

                    if (htmlPage.hasCustomRect) {
                        Rect2 rect = htmlPage.screenRect;
                        Rect2 intersect_rect = new Rect2();
                        Rect2.intersect(rect, adjustRect2, intersect_rect);
                        renderer.clipRect(intersect_rect);
                    } else {
                        Rect2 intersect_rect = new Rect2();
                        Rect2.intersect(adjustRect2, inter, intersect_rect);
                        renderer.clipRect(intersect_rect);
                    }

                    this.drawContent2(renderer, adjustRect2, context,drawContext);
                }
            }
            
            // this.clipRect keeps the rectangle children were last drawn in.
            renderer.clipRect(clipRect);
            this.clipRect.set(adjustRect2);
        }

        
        // 动画或遮挡状态下，将缓存的前/后页位图绘制到屏幕
        if (mAnimating || isCovered()) {
            // Final step while animating or covered: the bitmap just rendered or already cached is
            // copied onto the real canvas, clipped to padding.
            Rect2 clipRect = new Rect2();
            if (htmlPage.hasCustomRect) {
                Rect2 rect = htmlPage.screenRect;
                Rect2.intersect(new Rect2(rect),
                        this.padding, clipRect);
            } else {
                Rect2.intersect(adjustRect, this.padding,
                        clipRect);
                canvas2.clipRect(clipRect);
            }

            if (mActive) {
                canvas2.drawBitmap(htmlPage.frontBitmap,
                        isCovered() ? adjustRect : clipRect);
            } else {
                canvas2.drawBitmap(htmlPage.backBitmap,
                        isCovered() ? adjustRect : clipRect);
            }
        }
	}


    /**
     * Copies baseRect into padding only when padding has no width yet; layoutAt sets width to -1
     * to trigger this.
     */
    public void restoreRect(Rect2 baseRect) {
        if (padding.width <= 0) {
            padding.set(baseRect);
        }

    }


	/**
	 * Used by runAnimation to move the outgoing block: it shares that block's rectangle and
	 * switches its bitmap-based drawing on or off.
	 */
	public void setRectAnimating(Rect2 rect, boolean animating) {
		this.mAnimating = animating;
        padding.set(rect);

	}
	
	/**
	 * Records the given size as contentSize and passes it to every child minus margins: 360x640
	 * with margins of 8 on each side gives children 344x624.
	 */
	@Override
	public void applySize(Size newSize, Context context) {
        int index;
        int count;
        PageView child;
        Size tempSize;

        this.contentSize.set(newSize);

        count = this.childCount();

        tempSize = new Size(newSize);
        tempSize.width -= this.margin.left + this.margin.right;
        tempSize.height -= this.margin.top + this.margin.bottom;

        for (index = 0; index < count; ++index) {
            child = this.childAt(index);
            child.applySize(tempSize, context);
        }

        // When contentSize.height is at least viewSize.height there is nothing to scroll, so the
        // offset goes back to the top.
        if (this.contentSize.height >= this.viewSize.height) {
            this.scrollOffset = 0; // 滚到最前
        }
	}

    /**
     * Only a 200 response received while the block is still active replaces its content; the body
     * bytes become the new inner HTML and a layout is posted.
     */
    public void onHttpResponse(ConnRequest request){
        if (isActive()
              && request.statusCode == 200) {
            String body = new String(request.body);
            this.setInnerHtml(body, GaeaManager.appContext);
            this.scheduleLayout();
        }
    }

	@Override
	public void onAddedTo(PageView parentView, Context context) {
		super.onAddedTo(parentView, context);
		refreshView();
        if (parentView != null) {
            PageView parentContainer = parentView;
            // A block wrapped in a FormField takes its slide effects from the FormField's parent
            // rather than from the FormField.
            if (parentView instanceof FormField) {
                parentContainer = parentView.getParent();
            }

            if (parentContainer instanceof PagerView) {
                mEnterAnimation = ((PagerView) parentContainer).leftSlideEffect;
                if (mEnterAnimation == SlideEffect.none) {
                }

                mExitAnimation = ((PagerView) parentContainer).rightSlideEffect;
                if (mExitAnimation == SlideEffect.none) {
                }
            }
        }
	}
	
	
    /**
     * Replaces the DOM tree with the parsed content, builds one child view per top-level node,
     * lays out at the current contentSize width from scroll position 0, then rebuilds the page's
     * element list and tab order.
     */
    @Override
    public void setInnerHtml(String content, Context context) {

        // null and the literal text "null" in any letter case are both ignored, leaving the
        // current content untouched.
        if (content != null
                && !content.equalsIgnoreCase("null")) {
            int index;
            DomNode bo;
            DomNode node;
            PageView childView;

            // Taken before nodes are cleared, so scroll restoration below only happens when the
            // block previously had content.
            boolean hasChild = this.hasContent();

            this.domTree.nodes.clear();
            this.htmlContent = content;

            content = normalizeHtml(content);

            this.parser = new HtmlParser(getHtmlPage());

            boolean loadOK = this.parser.parse(content);
            // A parse failure is logged but not fatal; whatever root the parser produced is still
            // used.
            if (!loadOK) {
                Log.e("BlockView",
                        "setInnerHtml(): loadXHtml Error!");
            }

            node = this.parser.getRoot();
            if (node != null) {
                int count = node.childCount();
                DomNode child;
                for (index = 0; index < count; ++index) {
                    child = node.childAt(index);
                    // Each top-level node is re-parented onto this block's tree so later lookups
                    // go through domTree.
                    child.tree = this.domTree;
                    this.domTree.nodes.add(child);
                }

                bo = this.domTree;
                int count1 = bo.childCount();
                if (count1 >= 0) {
                    this.elements = new ArrayList<PageView>(count1);
                    this.elementCache = new ArrayList<PageView>(count1);

                    for (index = 0; index < count1; ++index) {
                        childView = ElementBuilder.build(bo.childAt(index));
                        if (childView != null) {
                            // New children inherit this block's view type.
                            childView.setViewType(this.getViewType());
                            childView.attachTo(this, context);
                            this.insertChild(-1, childView);
                        }
                    }
                }

                // contentSize.width is the width given by applySize, so the new content is laid
                // out to the same box as before.
                int w = this.contentSize.width;

                this.setScrollPosition(0);
                this.resetLayout();
                this.layoutAt(w, -1, -1, -1, context);

                this.invalidateView();

                if (hasChild) {
                    this.restoreScroll(true);
                }

                // The page's element list and tabs are rebuilt because the set of elements has
                // changed.
                HtmlPage page = this.getHtmlPage();
                if (page != null) {
                    page.rebuildElementList();
                    page.normalizeTabs();
                }
            }
        }
    }
    
	/**
	 * Acts only on a real change; deactivation runs onStop3, activation hides popups and dialogs,
	 * shows no float views, selects the linked menu item and tab, and then either lays out or
	 * loads.
	 */
	public void setActive(boolean active) {
		if (mActive != active) {
			if (this.isActive() && !active) {
				mActive = active;
				onStop3();
			} else if (!this.isActive() && active) {
				mActive = active;

				WebView wv = GaeaManager.getInstance().mainView.getWebView();

				// Manager 0 is cast to PageManager; its popup, dialog and float lists are walked
				// with casts to specific view classes.
				PageManager pageManager = (PageManager) EventDispatcher.getInstance().getManager(0);

				for (int i = 0; i < pageManager.popupViews.size(); i++) {
					ViewHolder viewHolder = pageManager.popupViews.get(i);
					BrowserPageView view = (BrowserPageView) viewHolder.view;
					view.hide();
				}

				for (int i = 0; i < pageManager.dialogViews.size(); i++) {
					ViewHolder viewHolder = pageManager.dialogViews.get(i);
					NativeComponentView view = (NativeComponentView) viewHolder.view;
					view.hide();
				}

				for (int i = 0; i < pageManager.floatViews.size(); i++) {
					ViewHolder viewHolder = pageManager.floatViews.get(i);
					PageView view =(PageView) viewHolder.view;
					view.setVisibleState(false);
				}

				// The main view is refreshed only when a WebView exists.
				if (wv != null) {
					if (GaeaManager.getInstance().getMainView() != null) {
						GaeaManager.getInstance().getMainView().refresh();
					}
				}

				if (mPendingTask != null) {
					mLoadListener.selectItem(mPendingTask);
				}
				if (mCallback != null) {
					mCallback.selectTab(mIndex);
				}

				// For local content only a layout is posted; for remote content a layout is posted
				// only when a response already arrived and no reload on show is wanted.
				if (mLocalContent) {
					this.scheduleLayout();
				} else if (!mLoadOnShow && mPendingCallback) {
					this.scheduleLayout();
				}

				// Complements the branch above: remote content that was never fetched, or is set
				// to reload on show, is fetched, so each activation runs exactly one of
				// scheduleLayout and loadAjax.
				if (!mLocalContent
						&& (mLoadOnShow || !mPendingCallback)) {
					this.loadAjax();
				}

			}
		}
	}


	/**
	 * Inactive blocks ignore touch moves so that only the shown block of a pager reacts.
	 */
	@Override
	public boolean onTouchMoveEvent(PointerEvent event) {
		if (!mActive) {
			return false;
		}

		return super.onTouchMoveEvent(event);
	}
	
	@Override
	public boolean onTouchDragEvent(MoveEvent event) {
		if (!mActive) {
			return false;
		}

		return super.onTouchDragEvent(event);
	}
	
	/**
	 * Touch state is cleared before dispatch; the event then goes to children in order and the
	 * first one that consumes it stops the walk.
	 */
	@Override
	public boolean onChildEvent(ScrollEvent event) {
		int childCount;
		PageView child;

		this.isScrolling = false;
		this.isFlinging = false;
		this.moved = false;
		this.touchActive = false;
		this.clicked = false;

		childCount = this.childCount();

		// An empty or inactive block reports the event as not handled, after still clearing its
		// touch state.
		if (childCount == 0 || !isActive()) {
			
			return false;
		}

		for (int i = 0; i < childCount; i++) {
			child = this.childAt(i);

			if (child.onChildEvent(event)) {
				return true;
			}
		}

		return false;
	}


	/**
	 * Any touch-down invalidates the cached bitmap so the next draw renders fresh content, even
	 * when the block is inactive.
	 */
	@Override
	public boolean onTouchDownEvent(TouchDownEvent event) {
		mDrawn = false;
		if (!mActive) {
			return false;
		}

		return super.onTouchDownEvent(event);
	}
	
    /**
     * Mode 1 scrolls to a named position or an absolute offset, mode 2 scrolls by a relative
     * amount, and mode 0 brings one element into view; the return value is whatever scrollTo
     * reports, or true when no scroll was attempted.
     */
    @Override
    public boolean onScrollRequest(DragEvent event) {
        boolean dirty = false;
        if (event.mode == 1) {
            if (event.direction == ScrollDirection.MoveUP) {
                // MoveUP goes to offset 0, MoveDown to contentSize.height minus viewSize.height,
                // and MoveToCenter halfway between them.
                dirty = this.scrollTo(0);
            } else if (event.direction == ScrollDirection.MoveDown) {
                dirty = this.scrollTo(this.contentSize.height
                        - this.viewSize.height);
            } else if (event.direction == ScrollDirection.MoveToCenter) {
                dirty = this.scrollTo((this.contentSize.height
                        - this.viewSize.height) / 2);
            } else {
                dirty = this.scrollTo(-event.offset);
            }
        } else if (event.mode == 2) {
            // Relative scroll: the event offset is subtracted from the current scroll offset.
            dirty = this.scrollTo(this.scrollOffset - event.offset);
        } else if (event.mode == 0) {
            HtmlPage page = this.getHtmlPage();
            PageView offsetElement;
            if (event.element != null) {
                offsetElement = event.element;
            } else {
                offsetElement = page.findElement(event.elementId);
            }
            if (offsetElement != null) {
                // The element's top is summed up the parent chain until this block, giving its
                // position inside the block's content.
                int top = offsetElement.top;
                PageView child = offsetElement;
                PageView parent = child.getParent();
                while(parent != null && parent != this) {
                    top += parent.top;
                    parent = parent.getParent();
                }
                
                int height = offsetElement.height;
                int offset = this.scrollOffset + top;
                // offset is the element's current on-screen position within the block; this branch
                // handles elements whose top is visible.
                if (offset >= 0 && offset < this.contentSize.height) {
                    if (offset + height > this.contentSize.height) {
                        int delta = offset - this.contentSize.height;
                        int delta2;

                        // Example: contentSize.height 600, scrollOffset -100, element top 650 and
                        // height 100 give offset 550, delta -50 and delta2 50, so scrollTo(-150)
                        // puts the element's bottom at 600; an element taller than the box is
                        // aligned by its top instead.
                        if (height >=  this.contentSize.height)
                            delta2 = delta + this.contentSize.height;
                        else
                            delta2 = delta + height;

                        dirty = this.scrollTo(this.scrollOffset - delta2);
                    } else {
                        dirty = true;
                    }
                } else {
                    // Same alignment for an element starting below the visible area, with 4 extra
                    // pixels of spacing.
                    if (offset >= this.contentSize.height) {
                        int delta = offset - this.contentSize.height;
                        int delta2;
                        if (height >=  this.contentSize.height)
                            delta2 = delta + this.contentSize.height;
                        else
                            delta2 = delta + height;
                        
                        dirty = this.scrollTo(this.scrollOffset - delta2 - 4);
                    } else if (offset < 0) {
                        // Element above the top: with scrollOffset -200 and offset -30,
                        // scrollTo(-166) puts its top 4 pixels below the block's top.
                        int delta2 = 0 - offset;
                        dirty = this.scrollTo(delta2 + this.scrollOffset + 4);
                    } else {
                        dirty = true;
                    }
                }
            } else {
                dirty = true;
            }
        } else {
            dirty = true;
        }

        return dirty;
    
    }
    
	
	/**
	 * Clicks on an inactive block are not dispatched.
	 */
	@Override
	public boolean dispatchClick(DismissEvent event)
	{
		if(!mActive){
			return false;
		}
		
		return super.dispatchClick(event);
	}

	/**
	 * Parses content inside a page wrapper and adds each resulting node and view at the front or
	 * end, appends the raw text to htmlContent, then lays out at the current viewSize width;
	 * returns true only when the content produced at least one node.
	 */
	@Override
	public boolean insertHtml(String content, int where) {
        int index;
        boolean changed = false;

        // Any position other than 1 (front) is treated as 0 (end).
        if (where != 1 && where != 0) {
            where = 0;
        }

        String str = this.wrapInPageTag(content);
        HtmlParser domParser = new HtmlParser(this.getHtmlPage());
        domParser.parse(str);

        DomNode node = domParser.getRoot();
        DomNode child;
        PageView childView;

        if (node != null) {
            int count = node.childCount();

            if (count > 0) {
                changed = true;
                // With no previous HTML the existing children are cleared and htmlContent starts
                // empty, so the concatenations below never involve null.
                if (this.htmlContent ==  null) {
                    this.clearChildren();
                    this.htmlContent = "";
                }

                // Nodes are inserted at position 0 in reverse order, so the original order
                // survives: for A, B, C the inserts go C, then B, then A, leaving A, B, C in
                // front.
                if (where == 1) { // insert front
                    for (index = count - 1; index >= 0; --index) {
                        child = node.childAt(index);
                        child.index = child.computeIndex(); 
                        child.tree = this.domTree;
                        this.domTree.nodes.add(0, child);

                        childView = ElementBuilder.build(child);
                        if (childView != null) {
                            if (defaultViewType != -1) {
                                childView.setViewType(defaultViewType);
                            }
                            childView.attachTo(this, GaeaManager.getAppContext());
                            this.insertChild(0, childView);
                        }
                    }
                    this.htmlContent =  content + this.htmlContent;
                } else { // insert end
                    for (index = 0; index < count; ++index) {
                        child = node.childAt(index);
                        child.index = child.computeIndex();
                        child.tree = this.domTree;
                        this.domTree.nodes.add(child);

                        childView = ElementBuilder.build(child);
                        if (childView != null) {
                            if (defaultViewType != -1) {
                                childView.setViewType(defaultViewType);
                            }
                            childView.attachTo(this, GaeaManager.getAppContext());
                            this.insertChild(-1, childView);
                        }
                    }
                    this.htmlContent =  this.htmlContent + content;
                }

                // Element lists are recreated with capacity for the whole tree after the
                // insertion.
                count = this.domTree.childCount();
                this.elements = new ArrayList<PageView>(count);
                this.elementCache = new ArrayList<PageView>(count);
                
                int w = this.viewSize.width;
                this.resetLayout();
                this.layoutAt(w, -1, -1, -1, GaeaManager.appContext);

                this.invalidateView();

                HtmlPage page = this.getHtmlPage();
                page.rebuildElementList();
                page.normalizeTabs();
            }
        }

        return changed;
    }
	
	/**
	 * Changes the active flag without the side effects of setActive, and arms mShouldLoad so the
	 * first active draw starts loading.
	 */
	public void setActiveState(boolean active) {
		if (mActive != active) {
			mActive = active;
			mShouldLoad = active;
		}
	}
		
	@Override
	public void refreshView() {
		this.updateView();
	}
	

	public void setNeedsRefresh(boolean value) {
		mNeedsRefresh = value;
	}

	/**
	 * Reads the numbered style attributes into the refresher URLs, title, active state, reload
	 * flag, page title, stop script and content URL, then prepares either local or remote content.
	 */
	@Override
	public void initStyleAttributes() {
		StyleAttributes style = this.getStyleAttributes();
		int baseIndex;
        DomNode node;

		bottomActionUrl = style.getString(655, "");
        topActionUrl = style.getString(650, "");
		titleText = style.getString(228, "");

        // A block active from its style also loads on its first draw.
        mActive = style.getBoolean(311, false);
        mShouldLoad = mActive;

        mLoadOnShow = style.getBoolean(712, false);
        mPageTitle = style.getString(530, "");
        mOnStopScript = style.getString(531, "");
		mUrl = style.getString(288, "");
		// Any URL beginning with "http", including "https", is remote; everything else is resolved
		// as a local path and read immediately.
		if (mUrl != null	&& mUrl.length() > 0) {
			if (mUrl.startsWith("http")) {
				mLocalContent = false;
			}

			if (mLocalContent) {
				mUrl = this.resolveUrl(mUrl);

				String content = FileUtil.readText(mUrl,
						GaeaManager.appContext);

				// An empty or unreadable file leaves the DOM tree untouched; nodes are only added
				// to domTree here, and views are built later.
				if (content != null	&& content.length() != 0) {
					{
                        this.domTree.nodes.clear();

	                    content = normalizeHtml(content);
	
	                    this.parser = new HtmlParser(getHtmlPage());
	
	                    boolean  loadOK = this.parser.parse(content);
	                    if (!loadOK) {
	                        Log.e("BlockView",
	                                "setInnerHtml(): loadXHtml Error!");
	                    }
	
	                    node = this.parser.getRoot();
	                    if (node != null) {
	                        {
	                            int count = node.childCount();
	                            DomNode child;
	                            for (baseIndex = 0; baseIndex < count; ++baseIndex) {
	                                child = node.childAt(baseIndex);
	                                child.tree = this.domTree;
	                                this.domTree.nodes.add(child);
	                            }
	                        }
	                    }
					}
				}
			} else {
				// Remote content gets a GET request with progress shown, tied to this block; it is
				// only sent when loadAjax runs.
				mAjaxInfo = new AjaxValueInfo();
				mAjaxInfo.mPage = this.getHtmlPage();
                mAjaxInfo.mUrl = mUrl;
				mAjaxInfo.mMethod = "GET";
				mAjaxInfo.isShowProcess = true;
				mAjaxInfo.setPage(this);
			}
		}
	}
	

	@Override
	public String getTitle(){
		return titleText;
	}
	
	public boolean isActive(){
		return mActive;
	}

	
	/**
	 * Compares this block's index with the last active sibling: for children [A active, B, this],
	 * 2 > 0 returns true; with no active sibling the index -1 makes any contained block count as
	 * after, and without a container parent both are -1, giving false.
	 */
	public boolean isAfterActiveSibling() {

		int sibIndex = -1;
		int myIndex = -1;

		PageView parentView = this.getParent();
		if (parentView != null && parentView instanceof ContainerElement) {
			ArrayList<PageView> children = ((ContainerElement) parentView).children;
			for (int i = 0; i < children.size(); i++) {
				PageView view = children.get(i);
				if (view == this) {
					myIndex = i;
					continue;
				}

				if (view instanceof BlockView) {
					if (((BlockView) view).isActive()) {
						sibIndex = i;
					}
				}
			}
		}

		return (myIndex > sibIndex);
	}
	
	/**
	 * Exposes mNeedsRefresh to the draw code.
	 */
	public boolean initAttributes(){
		return mNeedsRefresh;
	}

	/**
	 * Activates an inactive block, picking the enter effect when it sits after the active sibling
	 * and the exit effect otherwise; an active block is left unchanged.
	 */
	public void stepFling() {
		if (!isActive()) {
			SlideEffect effect;

			if (isAfterActiveSibling()) {
				effect = mEnterAnimation;
			} else {
				effect = mExitAnimation;
			}

			if (mNoAnimation) {
				effect = SlideEffect.none;
			}

			// Without an effect the switch is immediate, but only when the block has a parent;
			// siblings are deactivated before this block is activated.
			if (effect == SlideEffect.none) {

				PageView parentView = getParent();
				if (parentView != null) {
					if (parentView instanceof ContainerElement) {
						ArrayList<PageView> children = ((ContainerElement) parentView).children;
						for (PageView childView : children) {
							if (childView instanceof BlockView) {
								((BlockView) childView).setActive(false);
							}
						}
					}

					mAnimating = false;
					setActive(true);

					this.invalidateView();
				}
			} else {
				// Both flags are set before runAnimation so the first frames are rendered into the
				// bitmap rather than drawn directly.
				mAnimating = true;
				mDrawn = false;
				this.runAnimation(effect);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Drops the request, menu and tab references and marks the block inactive so a recycled block
	 * starts without them.
	 */
	@Override
	public void onRecycle() {
		super.onRecycle();
		
		mAjaxInfo = null;
		mPendingTask = null;
		mLoadListener = null;
		mCallback = null;
		
		mActive = false;
		
		this.isSnapping = false;
	}
	

	/**
	 * Releasing a pull-to-refresh refetches remote content, but only on the active block.
	 */
	public void handleRefreshRelease() {
        if (isActive()) {
            this.loadAjax();
        }
	}
	
	/**
	 * Posts the layout to StringUtil.handler, so it runs later on that handler's thread instead of
	 * inside the current call.
	 */
	public  void scheduleLayout(){
		StringUtil.handler.post(new PageStartTask(this));
	}
	
	/**
	 * Runs on deactivation: hides the screen when the first child is of one particular map view
	 * type, then calls the stop script; any exception is logged and swallowed.
	 */
	public void onStop3() {
		try {
			PageView v = this.childAt(0);
			if (v != null && v instanceof BaiduMapView) {
				GaeaManager.getInstance().setScreenVisible(false);
			}

			JScript js = this.getHtmlPage().jsEngine;
			if (js != null && mOnStopScript != null && mOnStopScript.length()>0) {
				js.callJSFunction(mOnStopScript);
			}

		} catch (Exception e) {
			Log.e("BlockView", "page onStop(): " + e.getMessage());
		}
	}

    /**
     * Submits the request only for remote content with prepared request data, and records that a
     * response is expected.
     */
    public void loadAjax() {
        if (this.mAjaxInfo != null && !mLocalContent) {
            this.mPendingCallback = true;
            AjaxManager.getInstance().submit(this.mAjaxInfo);
        }
    }
    
    /**
     * Hides a visible soft keyboard, resets and re-lays out at the current width, clamps the
     * scroll offset, then keeps a refresher that is still refreshing in view.
     */
    public void onRefresh() {
        if (GaeaManager.keyboardShown) {
            InputMethodManager imm = (InputMethodManager) GaeaManager.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view= GaeaManager.getInstance().getCanvasFor((HtmlPage) null);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            GaeaManager.keyboardShown= false;
            GaeaManager.getInstance().mainView.hideInput();
        }

        int w = this.viewSize.width;

        // The offset goes back to 0 when getMinScroll is positive or when the content fits the
        // box.
        int value = this.getMinScroll();
        if( value > 0 || this.getContentSize().height >= getViewSize().height){
            this.setScrollPosition(0);
        }

        this.resetLayout();

        this.prepareLayout();
        this.layoutAt(w, -1, -1, -1, GaeaManager.appContext);

        // If more than the box is laid out and the minimum scroll lies past the last valid offset,
        // the offset is set to that last offset, contentSize.height minus viewSize.height.
        if (this.getContentSize().height < this.getViewSize().height
                && this.getMinScroll() < this.getContentSize().height
                        - this.getViewSize().height) {
            this.setScrollPosition(this.getContentSize().height
                    - this.getViewSize().height);
        }

        // A top refresher still refreshing keeps its own offset so its indicator stays visible.
        if(this.topRefresh != null && this.topRefresh.state == RefreshState.State_Refresh ){
            this.scrollOffset = this.topRefresh.offset;
        }else if(this.bottomRefresh != null && this.bottomRefresh.state == RefreshState.State_Refresh) {
            // For a bottom refresher: contentSize.height 600, viewSize.height 1000 and offset 80
            // give scrollOffset -480; when content fits, the offset is minus the refresher offset
            // and both vertical margins.
            if (this.viewSize.height > this.contentSize.height)
                this.scrollOffset = this.contentSize.height - this.viewSize.height - this.bottomRefresh.offset;
            else
                this.scrollOffset =  - this.bottomRefresh.offset-this.margin.top - this.margin.bottom;
        }

            this.invalidateView();

        HtmlPage page = this.getHtmlPage();
        if (page != null) {
            page.rebuildElementList();
        }
    }

    /**
     * Same relayout and clamping as onRefresh without keyboard or refresher handling, after
     * stopping any scroll; the clamping here runs after layout.
     */
    public void refreshLayout2(){
        this.isScrolling = false;
        int w = this.viewSize.width;
        this.resetLayout();
        this.prepareLayout();
        this.layoutAt(w, -1, -1, -1, GaeaManager.appContext);
        if(this.getMinScroll() > 0 || this.getContentSize().height >= getViewSize().height ){
            this.setScrollPosition(0);
        }
        if( this.getContentSize().height < this.getViewSize().height
                && this.getMinScroll() < this.getContentSize().height - this.getViewSize().height){
            this.setScrollPosition(this.getContentSize().height - this.getViewSize().height);
        }

        // Only the active block asks to be redrawn.
        if (this.isActive()) {
            this.invalidateView();
        }
    }
}
