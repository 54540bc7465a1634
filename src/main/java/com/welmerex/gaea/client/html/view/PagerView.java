/*
 * Lays out, draws and routes touch input for a scroll container that works in two modes: vertical
 * scrolling of its content through pageOffset, and, when its first child is a BlockView (directly
 * or inside a FormField), horizontal paging where all children share one slot and only the active
 * BlockView is drawn. Drag events move pageOffset or, while snapping, record a horizontal
 * swipeOffset. The release handler then finishes the page change, settles refreshers and page
 * transitions at the edges, or starts a fling thread. drawContent reads the same offsets every
 * frame to place the current page and its neighbour, the refresh elements, the transition bars and
 * a scrollbar. State set by relayout and bindRefreshers (hasBlockChildren, per-child offsets and
 * sizes, refresher references) is read by the draw and touch methods.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.DismissEvent;
import com.welmerex.gaea.client.core.event.DragEvent;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.FlingEvent2;
import com.welmerex.gaea.client.core.action.LoadEvent;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.ScrollDirection;
import com.welmerex.gaea.client.core.action.ScrollEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.ColorConst;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.html.view.effect.Transition;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.StyleConfig;
import com.welmerex.gaea.client.view.ViewFactory;

import java.util.ArrayList;

public class PagerView extends ScrollContainerView {
	/**
	 * Set when onChildEvent starts a horizontal swipe in paging mode, and cleared by touch down,
	 * by the release that finishes the swipe, and by recycling. While it is set, runRedrawLoop
	 * keeps repainting and drag events record swipeOffset instead of scrolling.
	 */
	public boolean isSnapping = false;
	/**
	 * True only during the stepped slide in initAttributes; drawContent keeps shifting pages by
	 * swipeOffset while either this or isSnapping is set.
	 */
	public boolean isAnimating = false;
	public String leftLabel;
	public String rightLabel;
	public SlideEffect leftSlideEffect;
	public SlideEffect rightSlideEffect;
	/**
	 * Horizontal finger travel since touch down during a page swipe. A positive value means the
	 * finger moved right, which reveals the previous page on the left; a negative value reveals
	 * the next page on the right.
	 */
	private int swipeOffset = -1;
	/**
	 * Index of the active page. drawContent updates it each time it draws an active BlockView
	 * outside a swipe, and a completed swipe moves it by one; it stays -1 until the first such
	 * draw.
	 */
	private int currentPageIndex = -1;

	/**
	 * Read from the style attributes; when false, onChildEvent never starts a horizontal page
	 * swipe.
	 */
	private boolean isPagingEnabled = true;
	/**
	 * Shared static scratch rectangle for visibility tests. Every instance writes into it, so its
	 * contents are only meaningful right after the intersect call that filled it.
	 */
	public static final Rect2 tmpRect = new Rect2();
	/**
	 * Refresh elements of view type 5 found by bindRefreshers. They are drawn from the child loop
	 * at the top or bottom edge, and their heights decide whether a pull was far enough to post a
	 * deferred layout.
	 */
	RefreshElement topRefresh2;
	RefreshElement bottomRefresh2;

	/**
	 * Matches s case-insensitively against the effect names. Any other value returns defaultSE
	 * unchanged, so an empty style value gives the default.
	 */
	private SlideEffect parseSlideEffect(String s, SlideEffect defaultSE) {
		if (s.equalsIgnoreCase("none")) {
			defaultSE = SlideEffect.none;
		} else if (s.equalsIgnoreCase("slideright")) {
			defaultSE = SlideEffect.slideright;
		} else if (s.equalsIgnoreCase("slideleft")) {
			defaultSE = SlideEffect.slideleft;
		} else if (s.equalsIgnoreCase("slidedown")) {
			defaultSE = SlideEffect.slidedown;
		} else if (s.equalsIgnoreCase("slideup")) {
			defaultSE = SlideEffect.slideup;
		} else if (s.equalsIgnoreCase("zoom")) {
			defaultSE = SlideEffect.zoom;
		} else if (s.equalsIgnoreCase("fade")) {
		}
		return defaultSE;
	}

	public PagerView(DomNode node) {
		// hasRefresher starts false; bindRefreshers turns it on once it finds refresh children
		// during layout.
		super(node);
		this.hasRefresher = false;
		// Padding and colours from the style class are applied before the paging and slide-effect
		// attributes are read.
		refreshLayout();
		initStyleAttributes();
	}

	// Finishes a horizontal swipe: animates to the next page or back to the current one.
	private boolean initAttributes() {
		isSnapping = false;
		// With zero travel nothing moves and the touch flags stay as they are. The method still
		// returns true, so the caller ends the release here.
		if (swipeOffset != 0) {
			int width = this.viewSize.width;
			boolean overhalf = false;
			// The page changes only when the swipe travelled more than a third of the view width,
			// for example more than 100 px on a 300 px view.
			if (Math.abs(swipeOffset) > width / 3)
				overhalf = true;
			// Positive travel means the previous page was dragged in from the left, so a completed
			// swipe decrements currentPageIndex below.
			boolean rightToLeft = swipeOffset > 0;
			this.isAnimating = true;
			if (overhalf) {
				// Four steps of a fifth of the remaining distance slide the page most of the way
				// over. For width 300 and travel 150 each step is 30, ending at 270 before the
				// final reset to 0 and the index change.
				int offset = (width - Math.abs(swipeOffset)) / 5;
				if (swipeOffset > 0) {
					for (int ctr = 0; ctr < 4; ctr++) {
						swipeOffset += offset;
						this.redraw();
						try {
							// The pause spaces out the redraws, so the whole slide blocks the
							// calling thread for about 40 ms.
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
				} else {
					for (int ctr = 0; ctr < 4; ctr++) {
						swipeOffset -= offset;
						this.redraw();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
				}
			} else {
				// Falling back, four steps of a fifth of the travel bring the page most of the way
				// home. Travel 60 gives steps of 12, ending at 12 before the reset to 0.
				int offset = (Math.abs(swipeOffset)) / 5;
				if (swipeOffset > 0) {
					for (int ctr = 0; ctr < 4; ctr++) {
						swipeOffset -= offset;
						this.redraw();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
				} else {
					for (int ctr = 0; ctr < 4; ctr++) {
						swipeOffset += offset;
						this.redraw();
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
				}
			}
			isAnimating = false;
			if (overhalf) {
				// The outgoing page is deactivated before the neighbour is activated; the
				// neighbour is the page drawContent draws once the swipe ends.
				PageView pv = this.childAt(currentPageIndex);
				if (pv != null && pv instanceof BlockView) {
					((BlockView) pv).setActive(false);
					((BlockView) pv).setNeedsRefresh(false);
				}
				if (rightToLeft) {
					// onTouchDragEvent records positive travel only when currentPageIndex is above
					// 0, and negative travel only when it is below the last index, so the
					// neighbour index exists here.
					pv = this.childAt(--currentPageIndex);
					if (pv != null && pv instanceof BlockView) {
						((BlockView) pv).setActive(true);
						((BlockView) pv).setNeedsRefresh(false);
					}
				} else {
					pv = this.childAt(++currentPageIndex);
					if (pv != null && pv instanceof BlockView) {
						((BlockView) pv).setActive(true);
						((BlockView) pv).setNeedsRefresh(false);
					}
				}
			}

			// A zero offset and the cleared flags return the pager to rest, and the final redraw
			// shows the new active page with no shift.
			swipeOffset = 0;
			this.redraw();
			this.touchTracking = false;
			this.touchConsumed = false;
			this.isDragged = false;
			this.downRecorded = false;
			this.flingCandidate = false;
		}
		return true;
	}

	/**
	 * Settles DomTree header and footer refreshers when a touch is released. A refresher that is
	 * already refreshing is held open by its refreshHeight. One whose pull reached the Release
	 * state switches to Refresh, is notified, and has its refreshUrl handed to the page. Returns
	 * false when no refresher applies, so onTouchMoveEvent continues with its normal release
	 * handling.
	 */
	private boolean stepFling() {
		if (this.topRefresh != null
				&& this.topRefresh.state == RefreshState.State_Refresh) {
			this.pageOffset = this.topRefresh.refreshHeight;
			this.touchTracking = false;
			this.touchConsumed = false;
			this.isDragged = false;
			this.downRecorded = false;
			this.flingCandidate = false;
			this.scrollbarActive = false;
			this.redraw();
		} else if (this.bottomRefresh != null
				&& this.bottomRefresh.state == RefreshState.State_Refresh) {
			// The footer is held open at the end position minus refreshHeight when the content is
			// taller than the view: view 500, content 800 and refresh 60 give -360. Otherwise the
			// offset is just -refreshHeight less the bottom padding.
			if (this.contentSize.height > this.viewSize.height) {
				this.pageOffset = this.viewSize.height - this.contentSize.height
						- this.bottomRefresh.refreshHeight;
			} else {
				this.pageOffset = -this.bottomRefresh.refreshHeight - this.padding.bottom;
			}
			this.touchTracking = false;
			this.touchConsumed = false;
			this.isDragged = false;
			this.downRecorded = false;
			this.flingCandidate = false;
			this.scrollbarActive = false;
			this.redraw();
		} else if (this.pageOffset > 0 && this.topRefresh != null
				&& this.topRefresh.state == RefreshState.State_Release) {
			this.topRefresh.state = RefreshState.State_Refresh;
			this.pageOffset = this.topRefresh.refreshHeight;
			this.touchTracking = false;
			this.touchConsumed = false;
			this.isDragged = false;
			this.downRecorded = false;
			this.flingCandidate = false;
			this.scrollbarActive = false;
			this.redraw();
			this.topRefresh.notifyRefresh();
			String url = this.topRefresh.refreshUrl;
			if (url != null) {
				// The URL goes to the page the same way as the transition URLs in
				// onTouchMoveEvent, with type 1 and the page's app id.
				PageLink link = new PageLink(url, (short) 1,
						this.getPage().appId);
				this.getPage()
						.handleUrl(link, null, false, this.getPage().hostContext);
			}
		} else if (this.pageOffset < 0 && this.bottomRefresh != null
				&& this.bottomRefresh.state == RefreshState.State_Release) {
			this.bottomRefresh.state = RefreshState.State_Refresh;
			if (this.contentSize.height > this.viewSize.height) {
				this.pageOffset = this.viewSize.height - this.contentSize.height
						- this.bottomRefresh.refreshHeight;
			} else {
				this.pageOffset = -this.bottomRefresh.refreshHeight - this.padding.bottom;
			}
			this.touchTracking = false;
			this.touchConsumed = false;
			this.isDragged = false;
			this.downRecorded = false;
			this.flingCandidate = false;
			this.scrollbarActive = false;
			this.redraw();
			this.bottomRefresh.notifyRefresh();
			String url = this.bottomRefresh.refreshUrl;
			if (url != null) {
				PageLink link = new PageLink(url, (short) 1,
						this.getPage().appId);
				this.getPage()
						.handleUrl(link, null, false, this.getPage().hostContext);
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Repaints the page about every 50 ms for as long as isSnapping stays set, sending a repaint
	 * NavigationEvent through GaeaManager each time. Exceptions are printed and the loop goes on;
	 * only clearing isSnapping ends it.
	 */
	public void runRedrawLoop() {
		while (isSnapping) {
			try {
				long start = System.currentTimeMillis();
				NavigationEvent navEvent = new NavigationEvent();
				navEvent.target = null;
				navEvent.repaint = true;
				navEvent.page = getPage();
				GaeaManager.getInstance().switchPage(navEvent);
				// elapsed is the time left in the 50 ms slot after the repaint. A repaint that
				// takes 20 ms is followed by a 30 ms sleep; one that takes 60 ms gets no sleep.
				int elapsed = (int) (50 - (System.currentTimeMillis() - start));
				if (elapsed > 0) {
					Thread.sleep(elapsed);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns the paging switch read in initStyleAttributes; onChildEvent requires it before
	 * starting a page swipe.
	 */
	@Override
	public boolean isRefreshEnabled() {
		return isPagingEnabled;
	}

	/**
	 * In paging mode the result is the first active BlockView's content height, since only that
	 * page is shown. Otherwise, or when no page is active, it is the pager's own content height.
	 */
	public int getContentHeight() {
		if (this.hasBlockChildren) {
			for (PageView pv : this.children) {
				if (pv instanceof BlockView) {
					if (((BlockView) pv).isActive()) {
						return ((BlockView) pv).contentSize.height;
					}
				}
			}
		}
		return this.getContentSize().height;
	}

	/**
	 * Reports a touch as in progress during any gesture stage, a running fling, a page swipe, or
	 * the swipe's slide animation.
	 */
	@Override
	public boolean isTouchActive() {
		return (this.isDragged || this.flinging || this.touchConsumed
				|| this.flingCandidate || isSnapping || isAnimating);
	}

	/**
	 * A y of zero or less is replaced by the current bounds height before delegating. Afterwards
	 * any offset is dropped if the content fits, and refresh children are bound with x passed on
	 * as their layout value.
	 */
	@Override
	public void layoutAt(int x, int y, int ww, int wh, Context context) {
		super.layoutAt(x, y <= 0 ? this.bounds.height : y, ww, wh, context);
		if (this.viewSize.height >= this.contentSize.height) {
			this.pageOffset = 0;
		}
		bindRefreshers(x, context);
	}

	@Override
	public void drawContent(Canvas2 canvas, Rect2 clip, Context ctx,
							DrawContext dctx) {
		// One-time setup on the first draw scales the stroke width, resolves the background
		// colour, and uses snapTo to pull an out-of-range offset back in. For example, view 500
		// and content 800 allow offsets from -300 to 0, so -350 snaps to -300.
		if (!this.initDone) {
			this.initDone = true;
			this.strokeWidth = this.sizeInfo.getStrokeWidth(1.0F);
			this.backgroundColor = this.sizeInfo.getBackgroundColor(
					this.backgroundColor, true);
			if (this.viewSize.width > 0 && this.viewSize.height < this.contentSize.height) {
				if (this.pageOffset < this.viewSize.height - this.contentSize.height) {
					this.snapTo(this.viewSize.height - this.contentSize.height);
				} else if (this.pageOffset > 0) {
					this.snapTo(0);
				}
			} else if (this.pageOffset != 0
					&& this.viewSize.height >= this.contentSize.height) {
				this.snapTo(0);
			}
			this.requestRedrawOnce();
		}
		// Both rectangles take the clip on every draw, so they hold the area last drawn.
		this.clipRect.set(clip);
		this.bounds.set(clip);
		int nchildren = this.childCount();
		int xoffset = clip.x + this.padding.left;
		// Children are placed from the clip origin, shifted by the left padding on x and by
		// pageOffset on y, so a negative pageOffset moves the content up.
		int yoffset = clip.y + this.pageOffset;

		Rect2 savedClip = canvas.getClip();
		canvas.setClip(clip);
		DrawableLoader loader = GaeaManager.viewManager;
		Rect2 r2 = new Rect2(clip);
		String tmp = this.sizeInfo.getBackgroundImage(backgroundImage);
		if (backgroundColor != 0) {
			canvas.drawRect(r2, backgroundColor, 0, strokeWidth, Paint.Style.FILL);
		}
		Drawable drawable = loader.load(
				resolveImage(tmp, ""), HtmlPage.getCounter());
		if (drawable != null) {
			canvas.drawDrawable(drawable, canvas.getPaint(), clip,
					this);
		}
		// Refresher and transition headers are drawn before the padded clip is applied, so they
		// can reach into the padding.
		drawRefresher(r2, ctx, clip, xoffset, canvas, dctx);

		drawTransition(r2, ctx, clip, xoffset, canvas, dctx);

		Rect2 currentClip = canvas.getClip();
		// Children are clipped to the area inside the top and bottom padding, intersected with the
		// current clip. An empty intersection leaves the previous clip in place.
		if (this.padding.bottom > 0 || this.padding.top > 0) {
			Rect2 r1 = new Rect2(clip);
			r1.height -= this.padding.bottom;
			if (this.padding.top > 0) {
				r1.y += this.padding.top;
				r1.height -= this.padding.top;
			}
			r1 = Rect2.intersect(currentClip, r1);
			if (r1.width > 0 && r1.height > 0) {
				canvas.setClip(r1);
			}
		}

		BlockView drawIndicator = null;
		Rect2 indRect = null;
		for (int i = 0; i < nchildren; i++) {
			PageView child = this.childAt(i);
			if (child == null)
				continue;
			// A missing size or offset entry falls back to an empty Size or Point2 instead of
			// failing.
			Size ssize = this.sizeCount() > i ? this.sizeAt(i) : new Size();
			Point2 offset = this.offsetCount() > i ? this.offsetAt(i)
					: new Point2();
			r2.x = offset.x + xoffset;
			r2.y = offset.y + yoffset;
			r2.width = ssize.width;
			r2.height = ssize.height;
			if (child instanceof BlockView) {
				// Inactive pages are not drawn in the loop. restoreRect gets the slot they would
				// occupy, and a page marked drawOnTop is remembered so it can be drawn after all
				// the others.
				if (!((BlockView) child).isActive()) {
					((BlockView) child).restoreRect(r2);
					if (((BlockView) child).drawOnTop) {
						drawIndicator = (BlockView) child;
						indRect = new Rect2(r2);
					}
					continue;
				}
			}

			Rect2.intersect(r2, clip, tmpRect);

			// View type 5 children are left out here and handled after this visibility test.
			if (tmpRect.width > 0 && tmpRect.height > 0
					&& child.getViewType() != 5) {
				child.setInView(true);
				child.fullHeight = tmpRect.height == r2.height ? true : false;
				if (child.isShown()) {
					// Outside a swipe, the active page draws in place and its index becomes
					// currentPageIndex. During a swipe the page is shifted by swipeOffset, and the
					// neighbour on the revealed side is drawn beside it.
					if (!this.hasBlockChildren || !(this.isSnapping || this.isAnimating)) {
						if (child instanceof BlockView) {
							currentPageIndex = i;
						}
						child.drawContent(canvas, r2, ctx, dctx);
					} else {
						r2.x += this.swipeOffset;
						child.drawContent(canvas, r2, ctx, dctx);
						if (this.swipeOffset < 0 && i < nchildren - 1) {
							ssize = this.sizeAt(i + 1);
							child = this.childAt(i + 1);
							if (ssize != null && child != null
									&& child instanceof BlockView) {
								offset = this.offsetAt(i + 1);
								if (offset != null) {
									((BlockView) child).setNeedsRefresh(true);
									r2.x = offset.x + xoffset;
									r2.y = offset.y + yoffset;
									r2.width = ssize.width;
									r2.height = ssize.height;
									// Negative travel pulls in the next page from the right: with
									// width 300 and travel -120, the current page starts at -120
									// and the next at 180.
									r2.x += this.viewSize.width + this.swipeOffset;
									child.drawContent(canvas, r2, ctx, dctx);
								}
							}
						} else if (this.swipeOffset > 0 && i > 0) {
							ssize = this.sizeAt(i - 1);
							child = this.childAt(i - 1);
							if (ssize != null && child != null
									&& child instanceof BlockView) {
								offset = this.offsetAt(i - 1);
								if (offset != null) {
									((BlockView) child).setNeedsRefresh(true);
									r2.x = offset.x + xoffset;
									r2.y = offset.y + yoffset;
									r2.width = ssize.width;
									r2.height = ssize.height;
									// Positive travel pulls in the previous page from the left:
									// with width 300 and travel 120, the current page starts at
									// 120 and the previous one at -180.
									r2.x += this.swipeOffset - this.viewSize.width;
									child.drawContent(canvas, r2, ctx, dctx);
								}
							}
						}
					}
				}
			} else {
				// Children outside the clip are marked out of view and their animations are
				// stopped or reset, so they do not keep running while hidden.
				child.setInView(false);
				child.redrawNeeded = false;
				if (child instanceof AnimatableElement) {
					((AnimatableElement) child).stopAnimation();
				} else if (child instanceof AnimatedImage) {
					AnimatedImage ai = (AnimatedImage) child;
					ai.reset();
					ai.running = false;
				}
			}

			if (child.getViewType() == 5) {
				// The top refresh element sits above the content at child.top, which
				// bindRefreshers set to a negative height. It is drawn only while the content is
				// pulled down.
				if (this.pageOffset > 0 && this.topRefresh2 == child) {
					r2.y = child.top + yoffset;
					if (child.isShown()) {
						child.drawContent(canvas, r2, ctx, dctx);
					} else {
						if (child instanceof AnimatableElement) {
							((AnimatableElement) child).stopAnimation();
						} else if (child instanceof AnimatedImage) {
							AnimatedImage ai = (AnimatedImage) child;
							ai.reset();
							ai.running = false;
						} else if (child instanceof BrowserPageView) {
							((BrowserPageView) child).refreshView();
						}
					}
				}
				// The bottom element is drawn just below the content's end, and only when the
				// content is taller than the view and scrolled past its end. Otherwise an animated
				// image child is reset.
				if (this.viewSize.height < this.contentSize.height
						&& this.pageOffset < this.viewSize.height - this.contentSize.height
						&& this.bottomRefresh2 == child) {
					r2.y = this.contentSize.height + yoffset;
					if (child.isShown()) {
						child.drawContent(canvas, r2, ctx, dctx);
					}
				} else if (child instanceof AnimatedImage) {
					AnimatedImage ai = (AnimatedImage) child;
					ai.reset();
				}
			}
		}

		// The remembered drawOnTop page is drawn last, so it lies above the active page.
		if (drawIndicator != null && drawIndicator instanceof BlockView) {
			drawIndicator.drawContent(canvas, indRect, ctx, dctx);
		}

		if (this.scrollbarActive
				&& this.scrollbarEnabled
				&& this.scrollbarVisible
				&& this.viewSize.width != 0
				&& this.viewSize.height < this.contentSize.height) {
			// The thumb length is the visible fraction of the view height, at least scaleSize(10):
			// view 500 and content 2000 give 125. Its position is the offset scaled the same way,
			// so pageOffset -400 puts it 100 px below the top, kept inside the padded clip.
			int height = this.viewSize.height * this.viewSize.height / this.contentSize.height;
			if (height < StringUtil.scaleSize(10)) {
				height = StringUtil.scaleSize(10);
			}
			int width = StringUtil.scaleSize(3);
			int scrolloffset = this.pageOffset * this.viewSize.height
					/ this.contentSize.height;
			r2.x = clip.right() - StringUtil.scaleWidth(1) - width;
			r2.y = clip.y - scrolloffset;
			r2.width = width;
			r2.height = height;
			r2.x -= this.padding.right;
			if (r2.y < clip.y + this.padding.top) {
				r2.y = clip.y + this.padding.top;
			}
			if (r2.y + r2.height > clip.y + clip.height - this.padding.bottom) {
				r2.y = clip.y + clip.height - this.padding.bottom - r2.height;
			}
			canvas.drawRect(r2, ColorConst.scrollbarColor,
					StringUtil.scaleSize(4), 0, Paint.Style.FILL);
		}

		// The caller's clip is restored so later siblings draw with their own clip.
		canvas.setClip(savedClip);
		this.lastDrawRect.set(clip);
	}

	/**
	 * Draws a DomTree header or footer refresher and moves it through its states while it is
	 * pulled. An active refresh is drawn held open. Otherwise the pull distance sets the state:
	 * more than refreshHeight moves a Drag or Release refresher to Release, and more than 5 px
	 * gives Drag. A refresher in State_None pulled past its height therefore gets Drag first and
	 * reaches Release only on a later draw. At most one branch runs per draw, checked header
	 * first.
	 */
	@Override
	public void drawRefresher(Rect2 r2, Context context, Rect2 clip, int xoffset,
							  Canvas2 canvas, DrawContext dctx) {
		if (this.topRefresh != null || this.bottomRefresh != null) {
			int width = this.contentSize.width - this.padding.left - this.padding.right;
			if (this.topRefresh != null && !this.topRefresh.disabled
					&& this.topRefresh.state == RefreshState.State_Refresh) {
				if (this.pageOffset > 0) {
					int height = this.topRefresh.refreshHeight;
					r2.width = width;
					r2.height = height;
					r2.x = xoffset;
					r2.y = clip.y + this.pageOffset - r2.height + padding.top;
					Rect2.intersect(r2, clip, tmpRect);
					if (tmpRect.width > 0 && tmpRect.height > 0) {
						this.topRefresh.drawContent(canvas, r2, context, dctx);
					}
				}
			} else if (this.bottomRefresh != null && !this.bottomRefresh.disabled
					&& this.bottomRefresh.state == RefreshState.State_Refresh) {
				if (this.pageOffset < 0) {
					int height = this.bottomRefresh.refreshHeight;
					r2.width = width;
					r2.height = height;
					r2.x = xoffset;
					// If the view has room below the content for the refresher, it is pinned to
					// the view's bottom; otherwise it sits just below the scrolled content.
					if (this.viewSize.height >= this.contentSize.height + height) {
						r2.y = clip.y + this.viewSize.height - height - this.padding.bottom;
					} else {
						r2.y = clip.y + this.contentSize.height + this.pageOffset
								- this.padding.bottom;
					}
					Rect2.intersect(r2, clip, tmpRect);
					if (tmpRect.width > 0 && tmpRect.height > 0) {
						this.bottomRefresh.drawContent(canvas, r2, context, dctx);
					}
				}
			} else if (this.topRefresh != null && !this.topRefresh.disabled
					&& this.pageOffset > 5) {
				int height = this.topRefresh.refreshHeight;
				r2.width = width;
				r2.height = height;
				r2.x = xoffset;
				r2.y = clip.y + this.pageOffset - r2.height;
				Rect2.intersect(r2, clip, tmpRect);
				if (this.pageOffset > height
						&& this.topRefresh.state != RefreshState.State_None) {
					this.topRefresh.state = RefreshState.State_Release;
				} else if (this.pageOffset > 5) {
					this.topRefresh.state = RefreshState.State_Drag;
				} else {
					this.topRefresh.state = RefreshState.State_None;
				}
				if (tmpRect.width > 0 && tmpRect.height > 0) {
					this.topRefresh.drawContent(canvas, r2, context, dctx);
				}
			} else if (this.bottomRefresh != null && !this.bottomRefresh.disabled
					&& this.pageOffset < 0
					&& Math.abs(this.pageOffset) + this.viewSize.height
					- this.contentSize.height > 5) {
				int height = this.bottomRefresh.refreshHeight;
				r2.width = width;
				r2.height = height;
				r2.x = xoffset;
				// The footer pull is how far the view's bottom lies past the content's end: view
				// 500, content 800 and pageOffset -360 give 60. When the content is shorter than
				// the view, the whole offset counts.
				int noffset = Math.abs(this.pageOffset) + this.viewSize.height
						- this.contentSize.height;
				if (this.viewSize.height > this.contentSize.height) {
					noffset = Math.abs(this.pageOffset);
				}
				r2.y = clip.y + this.viewSize.height - noffset;
				Rect2.intersect(r2, clip, tmpRect);
				if (noffset > height
						&& this.bottomRefresh.state != RefreshState.State_None) {
					this.bottomRefresh.state = RefreshState.State_Release;
				} else if (noffset > 5) {
					this.bottomRefresh.state = RefreshState.State_Drag;
				} else {
					this.bottomRefresh.state = RefreshState.State_None;
				}
				if (tmpRect.width > 0 && tmpRect.height > 0) {
					this.bottomRefresh.drawContent(canvas, r2, context, dctx);
				}
			}
		}
	}
	/**
	 * Children receive the view size less padding. In paging mode each page's slot size and the
	 * content size both become that padded size, so the content fits and the offset reset at the
	 * end applies. Other children get a zero slot size. setChildSize records the slot size before
	 * each child's own applySize.
	 */
	@Override
	public void applySize(Size srcSize, Context context) {
		this.viewSize.set(srcSize);
		int nchildren = this.childCount();
		Size s2 = new Size(srcSize);
		s2.width = s2.width - this.padding.left - this.padding.right;
		s2.height = s2.height - this.padding.top - this.padding.bottom;
		// The height baselines are recorded only while the soft keyboard is hidden, so a resize
		// caused by the keyboard does not replace them.
		if(!GaeaManager.keyboardShown){
			lastViewHeight = srcSize.height;
			baseViewHeight = srcSize.height;
		}
		for (int i = 0; i < nchildren; i++) {
			PageView child = this.childAt(i);
			if (child instanceof BlockView
					|| (child instanceof FormField
							&& ((FormField) child).children.size() > 0 && ((FormField) child)
							.childAt(0) instanceof BlockView)) {
				this.contentSize.width = this.viewSize.width - this.padding.left - this.padding.right;
				this.contentSize.height = this.viewSize.height - this.padding.top - this.padding.bottom;
				this.setChildSize(new Size(this.contentSize.width, this.contentSize.height));
			} else {
				this.setChildSize(new Size(0, 0));
			}
			child.applySize(s2, context);
		}
		if (this.viewSize.height >= this.contentSize.height) {
			this.pageOffset = 0;
		}
	}
	@Override
	public void onAddedTo(PageView parent, Context context) {
		super.onAddedTo(parent, context);
	}

	/**
	 * Ends a touch. The order matters: a pending page swipe is finished first, then DomTree
	 * refreshers get a chance, then the release goes to the children. Only if no child consumed it
	 * does the pager start a fling and settle its offset at the edges. The tracking flags are then
	 * cleared.
	 */
	@Override
	public boolean onTouchMoveEvent(PointerEvent pev) {
		if (this.hasBlockChildren && this.isSnapping)
			return this.initAttributes();
		if (this.hasRefresher) {
			if (stepFling())
				return true;
		}
		int nchildren = this.childCount();
		if (nchildren == 0) {
			return false;
		}
		this.scrollbarActive = false;
		if (!this.touchTracking) {
			return false;
		}
		// Touching during a fling only stops it; the release of that touch does nothing else.
		if (this.flinging) {
			this.flinging = false;
			return false;
		}

		this.lastEventTime = System.currentTimeMillis();
		// A quick vertical flick without a recognised drag still counts when it moves more than 10
		// px from the touch-down point within 500 ms.
		if (!this.isDragged && !this.touchConsumed) {
			long duration = this.lastEventTime - this.touchDownTime;
			if (Math.abs(pev.y - this.touchDownPoint.y) > 10
					&& duration < 500) {
				this.flingCandidate = true;
			}
		}


		int xoffset = this.padding.left;
		int yoffset = this.pageOffset;
		Rect2 bounds = new Rect2();
		for (int i = 0; i < nchildren; i++) {
			Size ssize = this.sizeCount() > i ? this.sizeAt(i)
					: new Size();
			Point2 offset = this.offsetAt(i);
			bounds.x = offset.x + xoffset;
			bounds.y = offset.y + yoffset;
			bounds.width = ssize.width;
			bounds.height = ssize.height;
			PageView child = this.childAt(i);
			if (child.isTouchable()
					&& (!(child instanceof BlockView) || ((BlockView) child)
					.isActive())
					&& (bounds.contains(pev.x, pev.y) || child.touchTracking)) {
				PointerEvent cev = new PointerEvent();
				// Coordinates are made relative to the child's slot. distanceRight and
				// distanceBottom measure from that point to the screen's right and bottom edges.
				cev.x = pev.x - bounds.x;
				cev.y = pev.y - bounds.y;
				cev.distanceRight = AppConfig.getInstance().getScreenWidth() - cev.x;
				cev.distanceBottom = AppConfig.getInstance().getScreenHeight() - cev.y;
				// The first child that handles the release ends the dispatch. If clearing its
				// pressed state reports a change, the pager treats the touch as consumed.
				if (child.onTouchMoveEvent(cev)) {
					if (child.setPressed(false)) {
						this.touchConsumed = true;
					}
					break;
				}

				// Released outside the visible area: clamp the scroll container the child belongs to.
				if (child.touchTracking
						&& (pev.y >= AppConfig.getInstance().getScreenHeight()
						|| pev.y <= child.clipRect.y)) {
					// A child that is not itself a PagerView or ContainerElement is replaced by
					// its parent. That container is then clamped: to offset 0 when released below
					// the screen, or to the end position when it was scrolled past it.
					if (!(child instanceof PagerView)
							&& !(child instanceof ContainerElement)
							&& child.getParent() != null) {
						child = child.getParent();
					}

					if (child instanceof PagerView) {
						PagerView viewfoucs = (PagerView) child;
						if (pev.y >= AppConfig.getInstance().getScreenHeight()) {
							viewfoucs.pageOffset = 0;
						} else if (viewfoucs.pageOffset < viewfoucs.viewSize.height
								- viewfoucs.contentSize.height
								&& viewfoucs.viewSize.height < viewfoucs.contentSize.height) {
							viewfoucs.pageOffset = viewfoucs.viewSize.height
									- viewfoucs.contentSize.height;
						}
						viewfoucs.scrollbarActive = false;
						viewfoucs.flinging = false;
					} else if (child instanceof ContainerElement) {
						ContainerElement viewfoucs = (ContainerElement) child;
						if (pev.y >= AppConfig.getInstance().getScreenHeight()) {
							viewfoucs.pageOffset = 0;
						} else if (viewfoucs.pageOffset < viewfoucs.viewSize.height
								- viewfoucs.contentSize.height
								&& viewfoucs.viewSize.height < viewfoucs.contentSize.height) {
							viewfoucs.pageOffset = viewfoucs.viewSize.height
									- viewfoucs.contentSize.height;
						}
						viewfoucs.scrollbarActive = false;
						viewfoucs.flinging = false;
					}
					this.redraw();
				}
			}
		}
		if (!this.touchConsumed) {
			if (!this.getPage().requiresLogin
					|| (this instanceof BlockView && !((BlockView) this).locked)) {
				// A real drag flings with the speed of the last stroke, but only if the finger
				// moved within the last 100 ms, travelled more than 3 px, and the stroke lasted
				// more than 10 ms. Paging mode never flings.
				if (this.isDragged) {
					long duration = this.lastEventTime
							- this.lastDirChangeTime;
					int fl = this.dragLastPoint.y - this.dragStartPoint.y;
					if (this.lastEventTime - this.lastMoveTime <= 100
							&& Math.abs(fl) > 3 && duration > 10) {
						// Velocity is in px/s over the stroke since the drag start or the last
						// direction change. For example, 120 px over 300 ms is 400 px/s, giving
						// flingStep 400 / 15 = 26. Below 100 px/s there is no fling.
						float velocity = (float) (fl * 1000.0)
								/ duration;
						if (Math.abs(velocity) >= 100.0
								&& (!(this instanceof PagerView) || !this.hasBlockChildren)) {
							this.scrollbarActive = true;
							this.flingStep = ((int) velocity) / 15;
							this.flinging = true;
							this.flingThread = new BackgroundThread(this);
							this.flingThread.start();
						}
					}
				} else if (this.flingCandidate) {
					// A flick measures speed from touch down: 60 px in 200 ms is 300 px/s, giving
					// flingStep 20. It runs on a RefreshThread, not a BackgroundThread.
					float velocity = (float) ((pev.y - this.touchDownPoint.y) * 1000.0)
							/ (this.lastEventTime - this.touchDownTime);
					if (Math.abs(velocity) >= 100.0) {
						this.scrollbarActive = true;
						this.flingStep = ((int) velocity) / 15;
						this.flinging = true;
						this.flingThread = new RefreshThread(this);
						this.flingThread.start();
					}
				}
			}
		}
		this.touchTracking = false;
		this.touchConsumed = false;
		this.isDragged = false;
		this.downRecorded = false;
		this.flingCandidate = false;
		// With content taller than the view, a release while pulled down or past the end settles
		// the overscroll. A shown page transition is activated and its URL loaded; a refresh
		// element pulled past its height posts a deferred layout; otherwise the offset springs
		// back.
		if (this.viewSize != null && this.contentSize != null
				&& this.viewSize.width > 0 && this.viewSize.height < this.contentSize.height) {
			Transition transition = this.getPage().transition;
			if (this.pageOffset > 0) {
				if (transition != null && transition.content != null
						&& transition.shown) {
					transition.topActive = true;
					PageView view = null;
					transition.activate(view, true, true);
					if (transition.topUrl != null) {
						PageLink link = new PageLink(transition.topUrl,
								(short) 1,
								this.getPage().appId);
						this.getPage().handleUrl(link, null, false,
								this.getPage().hostContext);
					}
					transition.reset();
				} else if (this.hasRefresher && this.topRefresh2 != null) {
					if (this.pageOffset > this.topRefresh2.height) {
						StringUtil.mainHandler.post(new DeferredLayoutRunnable(this));
					}
					this.pageOffset = 0;
					this.redraw();
				} else {
					this.pageOffset = 0;
					this.redraw();
				}
			} else {
				// In this branch pageOffset is 0 or negative, so the test means the view's bottom
				// lies past the content's end.
				if (Math.abs(this.pageOffset) + this.viewSize.height > this.contentSize.height) {
					if (transition != null
							&& transition.bottomHandle != null
							&& transition.shown) {
						transition.bottomActive = true;
						// The offset is pushed further up by the bottom handle's frame height
						// before the transition is activated.
						this.pageOffset -= transition.bottomHandle.getFrameSize(1,
								this.getPage().hostContext);
						PageView view = null;
						transition.activate(view, true, true);
						if (transition.bottomUrl != null) {
							PageLink link = new PageLink(transition.bottomUrl,
									(short) 1, this.getPage().appId);
							this.getPage().handleUrl(link, null, false,
									this.getPage().hostContext);
						}
						transition.reset();
					} else if (this.hasRefresher && this.bottomRefresh2 != null) {
						// The overscroll beyond the content's end is viewSize minus contentSize
						// minus pageOffset: view 500, content 800 and pageOffset -400 give 100.
						// That must exceed the element's height to post the update; a shorter pull
						// snaps back to the end.
						if (this.viewSize.height - this.contentSize.height - this.pageOffset > this.bottomRefresh2.height) {
							StringUtil.mainHandler.post(new ViewUpdateRunnable(this));
						} else {
							this.pageOffset = this.viewSize.height - this.contentSize.height;
							this.redraw();
						}
					} else {
						// While the keyboard is shown, the offset stays where the drag left it.
						if (!GaeaManager.keyboardShown) {
							this.pageOffset = this.viewSize.height - this.contentSize.height;
						}
						this.redraw();
					}
				}
			}
		} else if (this.viewSize != null && this.contentSize != null
				&& this.pageOffset != 0 && this.viewSize.height >= this.contentSize.height) {
			// Here the content fits the view, and any leftover offset returns to 0. The exceptions
			// are a top refresh element pulled past its height, which posts a deferred layout, and
			// a shown keyboard with a positive pendingScroll.
			if (this.hasRefresher) {
				if (this.topRefresh2 != null
						&& this.pageOffset > this.topRefresh2.height) {
					StringUtil.mainHandler.post(new DelayedLayoutRunnable(this));
					this.redraw();
				} else {
					this.pageOffset = 0;
					this.redraw();
				}
			} else {
				if (!GaeaManager.keyboardShown) {
					this.pageOffset = 0;
				}else if(pendingScroll <= 0) {
					this.pageOffset = 0;
				}
			}
		}
		this.redraw();
		return true;
	}

	/**
	 * Moves the content with the finger or, in paging mode during a swipe, records horizontal
	 * travel. Children get the move first, and the pager scrolls only when none of them takes it.
	 * It then keeps the drag start, the last point and the direction-change time that the release
	 * handler uses to compute fling speed. Returns true only when a child or the swipe took the
	 * event, and false after its own scrolling.
	 */
	@Override
	public boolean onTouchDragEvent(MoveEvent mev) {
		int nchildren = this.childCount();
		if (nchildren == 0 || !this.touchTracking) {
			return false;
		}

		// More than 30 px of vertical travel from the drag start marks the touch as dragged.
		if (Math.abs(mev.y - this.dragStartPoint.y) > 30) {

			this.dragged = true;
		}
		// Swipes are tracked only in paging mode while snapping, outside layout mode 2, and not
		// when the pages are wrapped in a FormField. Travel is accepted only toward an existing
		// neighbour: rightward needs a page before the current one, leftward a page after it.
		// Otherwise the event is refused and nothing scrolls.
		if (this.hasBlockChildren && this.isSnapping && getPage().layoutMode != 2 && !(childAt(0) instanceof FormField)) {
			boolean allow = true;
			if (mev.x > this.touchDownPoint.x) {
				if (this.currentPageIndex > 0 && mev.x > this.touchDownPoint.x) {
					allow = true;
				} else {
					allow = false;
				}
			} else {
				if (this.currentPageIndex < childCount() - 1
						&& mev.x < this.touchDownPoint.x) {
					allow = true;
				} else {
					allow = false;
				}
			}

			if (allow) {
				this.swipeOffset = mev.x - this.touchDownPoint.x;
				return true;
			}
			return false;
		}

		// The first drag event of a touch sets the stroke's start point and time.
		if (!this.downRecorded) {
			this.downRecorded = true;
			this.dragStartPoint.x = mev.x;
			this.dragStartPoint.y = mev.y;
			this.dragLastPoint.x = mev.x;
			this.dragLastPoint.y = mev.y;
			this.lastDirChangeTime = System.currentTimeMillis();
		}

		int xoffset = this.padding.left;
		int yoffset = this.pageOffset;
		Rect2 bounds = new Rect2();
		for (int i = 0; i < nchildren; i++) {
			Size ssize = this.sizeCount() > i ? this.sizeAt(i)
					: new Size();
			Point2 offset = this.offsetAt(i);
			bounds.x = offset.x + xoffset;
			bounds.y = offset.y + yoffset;
			bounds.width = ssize.width;
			bounds.height = ssize.height;

			PageView child = this.childAt(i);
			if (child.isTouchable()
					&& (!(child instanceof BlockView) || ((BlockView) child)
					.isActive())
					&& (bounds.contains(mev.x, mev.y) || child.touchTracking)) {
				MoveEvent cmev = new MoveEvent();
				cmev.x = mev.x - bounds.x;
				cmev.y = mev.y - bounds.y;
				if (child.onTouchDragEvent(cmev)) {
					if (child.setPressed(false)) {
						this.touchConsumed = true;
					}
					// A child that handles the move consumes the whole touch, so later moves and
					// the release skip the pager's own scrolling.
					this.touchConsumed = true;
					return true;
				}
			}
		}

		if (this.touchConsumed) {
			return true;
		}

		// Scrolling outside paging mode, for content taller than the view.
		if (!this.hasBlockChildren && this.viewSize.width > 0
				&& this.viewSize.height < this.contentSize.height) {

			if (!this.isDragged) {
				this.isDragged = Math.abs(this.dragLastPoint.y
						- this.dragStartPoint.y) > 3;
			}
			this.scrollbarActive = true;
			int step = mev.y - this.lastTouchPoint.y;

			// Within 5 px of the screen's top edge, a drag past the end jumps to the end position.
			// Within 5 px of the view's bottom, a pull-down jumps back to 0. Otherwise the offset
			// moves by the step since the last event.
			if (Math.abs(this.pageOffset) + this.viewSize.height > this.contentSize.height
					&& mev.y <= 5) {
				this.pageOffset = this.viewSize.height - this.contentSize.height;
			} else if (this.pageOffset > 0 && this.viewSize.height - mev.y <= 5) {
				this.pageOffset = 0;
			} else {
				this.pageOffset += step;
			}

			this.clampScrollOffset();

			HtmlPage pg = this.getPage();
			// Pages with a custom rect mirror the offset in pageIndex.
			if (pg.hasCustomRect) {
				pg.pageIndex = this.pageOffset;
			}
			NavigationEvent nev = new NavigationEvent();
			nev.target = null;
			nev.repaint = true;
			nev.page = pg;
			GaeaManager.getInstance().switchPage(nev);
			if (step != 0) {
				this.lastMoveTime = System.currentTimeMillis();
			}
			// A reversal of direction restarts the stroke at the current point and time, so the
			// fling speed on release only covers movement since the last reversal.
			if (this.lastDelta == 0) {
				this.lastDelta = step;
			} else if ((step > 0 && this.lastDelta < 0)
					|| (step < 0 && this.lastDelta > 0)) {
				this.lastDelta = step;
				this.lastDirChangeTime = System.currentTimeMillis();
				this.dragStartPoint.x = mev.x;
				this.dragStartPoint.y = mev.y;
			}
			this.dragLastPoint.x = mev.x;
			this.dragLastPoint.y = mev.y;
			this.lastTouchPoint.x = mev.x;
			this.lastTouchPoint.y = mev.y;

		} else if ((this.viewSize.width > 0 && this.viewSize.height < this.contentSize.height)
				|| this.hasRefresher) {
			// Paging mode with scrollable content, or content that fits but has a refresher: the
			// offset follows the finger with no edge jumps, then the same clamping and stroke
			// tracking apply.
			if (!this.isDragged) {
				this.isDragged = Math.abs(this.dragLastPoint.y
						- this.dragStartPoint.y) > 3;
			}
			this.scrollbarActive = true;
			int step = mev.y - this.lastTouchPoint.y;
			if (step != 0) {
				this.pageOffset += step;
			}
			this.clampScrollOffset();

			HtmlPage pg = this.getPage();
			if (pg.hasCustomRect) {
				pg.pageIndex = this.pageOffset;
			}
			NavigationEvent nev = new NavigationEvent();
			nev.target = null;
			nev.repaint = true;
			nev.page = pg;
			GaeaManager.getInstance().switchPage(nev);
			if (step != 0) {
				this.lastMoveTime = System.currentTimeMillis();
			}
			if (this.lastDelta == 0) {
				this.lastDelta = step;
			} else if ((step > 0 && this.lastDelta < 0)
					|| (step < 0 && this.lastDelta > 0)) {
				this.lastDelta = step;
				this.lastDirChangeTime = System.currentTimeMillis();
				this.dragStartPoint.x = mev.x;
				this.dragStartPoint.y = mev.y;
			}
			this.dragLastPoint.x = mev.x;
			this.dragLastPoint.y = mev.y;
			this.lastTouchPoint.x = mev.x;
			this.lastTouchPoint.y = mev.y;
		}
		return false;
	}
	/**
	 * Handles a horizontal scroll event. Pages wrapped in a FormField get it first, and that
	 * result is ignored. In paging mode, with paging enabled and a tracked touch not yet consumed,
	 * the same neighbour rule as in onTouchDragEvent applies. A page or FormField child that
	 * handles the event wins; otherwise snapping starts, with a redraw thread launched only if
	 * snapping was not already on.
	 */
	@Override
	public boolean onChildEvent(ScrollEvent sev) {
		if (childCount() == 0) {
			return false;
		}
		PageView child = this.childAt(0);
		if (child instanceof FormField && child.getChildren().size() > 0
				&& ((FormField) child).childAt(0) instanceof BlockView) {
			child.onChildEvent(sev);
		}
		if (this.hasBlockChildren && this.isRefreshEnabled() && !this.touchConsumed) {
			if (this.touchTracking) {
				boolean allow = true;
				if (sev.movingRight) {
					if (this.currentPageIndex > 0 && sev.x > this.touchDownPoint.x) {
						allow = true;
					} else {
						allow = false;
					}
				} else {
					if (this.currentPageIndex < childCount() - 1
							&& sev.x < this.touchDownPoint.x) {
						allow = true;
					} else {
						allow = false;
					}
				}

				if (!allow) {
					return false;
				}

				int nchildren = this.childCount();
				for (int i = 0; i < nchildren; i++) {
					child = this.childAt(i);
					if (child instanceof BlockView
							|| child instanceof FormField) {
						if (child.onChildEvent(sev)) {
							return true;
						}
					}
				}
				if (!this.isSnapping) {
					this.isSnapping = true;
					new Thread(new RedrawRunnable(this)).start();
				}
				return true;
			}
		}
		return false;
	}
	/**
	 * Sends the event to the first active page found, either a direct child or one inside a
	 * FormField first child, and returns that page's result. With no active page, the base handler
	 * runs.
	 */
	@Override
	public boolean onLoadEvent(LoadEvent lev) {
		if (this.childCount() == 0) {
			return false;
		}
		if (this.hasBlockChildren) {
			int nchildren = this.childCount();
			for (int i = 0; i < nchildren; i++) {
				PageView child = this.childAt(i);
				if (child instanceof BlockView && ((BlockView) child).isActive()) {
					return child.onLoadEvent(lev);
				}
			}
		}
		if (this.childAt(0) instanceof FormField) {
			ContainerElement child = (ContainerElement) this
					.childAt(0);
			int nchildren = child.childCount();
			for (int i = 0; i < nchildren; i++) {
				PageView pageView = child.childAt(i);
				if (pageView instanceof BlockView
						&& ((BlockView) pageView).isActive()) {
					return pageView.onLoadEvent(lev);
				}
			}
		}
		return super.onLoadEvent(lev);
	}
	/**
	 * Routed the same way as onLoadEvent: to the first active page found, directly or inside a
	 * FormField first child, else to the base handler.
	 */
	@Override
	public boolean onFlingEvent(FlingEvent2 fev) {
		if (this.hasBlockChildren) {
			int nchildren = this.childCount();
			for (int i = 0; i < nchildren; i++) {
				PageView child = this.childAt(i);
				if (child instanceof BlockView && ((BlockView) child).isActive()) {
					return child.onFlingEvent(fev);
				}
			}
		}
		if (this.childAt(0) instanceof FormField) {
			ContainerElement child = (ContainerElement) this
					.childAt(0);
			int nchildren = child.childCount();
			for (int i = 0; i < nchildren; i++) {
				PageView pageView = child.childAt(i);
				if (pageView instanceof BlockView
						&& ((BlockView) pageView).isActive()) {
					return pageView.onFlingEvent(fev);
				}
			}
		}
		return super.onFlingEvent(fev);
	}
	/**
	 * Touch down clears the drag and snapping state, which also ends runRedrawLoop. It resets each
	 * page's swipeHandled flag before the base handling.
	 */
	@Override
	public boolean onTouchDownEvent(TouchDownEvent tev) {
		this.dragged = false;
		this.isSnapping = false;
		if (hasBlockChildren) {
			for (PageView child : children) {
				if (child instanceof BlockView) {
					((BlockView) child).swipeHandled = false;
				}
			}
		}
		return super.onTouchDownEvent(tev);
	}
	/**
	 * Mode 1 scrolls to an absolute position: the top (0), the end (view height minus content
	 * height), halfway, or the negated offset. Mode 2 scrolls by the offset relative to the
	 * current position. Mode 0 brings an element into view. Any other mode returns true without
	 * scrolling.
	 */
	@Override
	public boolean onScrollRequest(DragEvent de) {
		if (de.mode == 1) {
			if (de.direction == ScrollDirection.MoveUP) {
				return this.scrollTo(0);
			} else if (de.direction == ScrollDirection.MoveDown) {
				return this.scrollTo(this.viewSize.height - this.contentSize.height);
			} else if (de.direction == ScrollDirection.MoveToCenter) {
				return this.scrollTo((this.viewSize.height - this.contentSize.height) / 2);
			} else {
				return this.scrollTo(-de.offset);
			}
		} else if (de.mode == 2) {
			return this.scrollTo(this.pageOffset - de.offset);
		} else if (de.mode == 0) {
			HtmlPage page = getPage();
			PageView target = de.element != null ? de.element : page
					.findElement(de.elementId);
			if (target != null) {
				int yoffset = target.top;
				int vt;
				PageView pg = target;
				// Sum the offsets up to the nearest scrolling ancestor.
				while (true) {
					pg = pg.getParent();
					if (pg == null) {
						break;
					}
					vt = pg.getViewType();
					vt = vt == 3
							|| vt == 14
							|| vt == 15
							|| vt == 1
							|| vt == 32 ? 1 : 0;
					if (vt != 0)
						break;
					yoffset += pg.top;
				}
				int h = target.height;
				// offset is the element's top in view coordinates. Below the view: with view 500,
				// pageOffset -100, and an element at 700 of height 80, offset is 600 and delta is
				// 100 + 80 = 180, so scrollTo(-284) leaves its bottom 4 px above the view's
				// bottom. Above the view: with pageOffset -300 and an element at 200, offset is
				// -100, so scrollTo(-196) puts its top 4 px below the view's top.
				int offset = this.pageOffset + yoffset;
				if (offset < 0 || offset >= this.viewSize.height) {
					if (offset >= this.viewSize.height) {
						int delta = offset - this.viewSize.height;
						// An element as tall as the view or taller is scrolled so its top lies 4
						// px above the view's top.
						if (h >= this.viewSize.height) {
							delta += this.viewSize.height;
						} else {
							delta += h;
						}
						return this.scrollTo(this.pageOffset - delta - 4);
					} else if (offset < 0) {
						int delta = 0 - offset;
						return this.scrollTo(delta + this.pageOffset + 4);
					}
				} else if (offset + h > this.viewSize.height) {
					// Partly visible at the bottom: offset 450 with height 100 gives delta 50, so
					// the element's bottom meets the view's bottom with no margin.
					int delta = offset - this.viewSize.height;
					if (h >= this.viewSize.height) {
						delta += this.viewSize.height;
					} else {
						delta += h;
					}
					return this.scrollTo(this.pageOffset - delta);
				}
			}
			return true;
		}
		return true;
	}
	/**
	 * Dismiss events are refused during a page swipe in paging mode.
	 */
	@Override
	public boolean onDismissEvent(DismissEvent dev) {
		if (this.hasBlockChildren && this.isSnapping)
			return false;
		return super.onDismissEvent(dev);
	}

	/**
	 * Draws the page transition's header or footer while the content is pulled. It does so only
	 * when the transition is not inside a page or sits in the active one. shown is cleared on each
	 * draw and set only when a header or footer bar is drawn; onTouchMoveEvent activates the
	 * transition on release only when shown is set. Below the transition's own height its topView
	 * or bottomView is drawn; past it, the bar.
	 */
	public void drawTransition(Rect2 r2, Context ctx, Rect2 clip, int xoffset,
			Canvas2 canvas, DrawContext dctx) {
		Transition transition = this.getPage().transition;
		if (transition != null && (!(transition.getParent() instanceof BlockView)
				|| ((BlockView) transition.getParent()).isActive())) {
			transition.shown = false;
			if (transition != null && !transition.bottomActive
					&& !transition.topActive && !transition.transitioning) {
				if ((transition.topUrl != null
						&& transition.topUrl.length() != 0 && this.pageOffset > 5 && transition.topView != null && transition.topBar != null)) {
					int headerHeight = transition.topHeight();
					if (this.pageOffset > headerHeight) {
						r2.width = transition.width;
						r2.height = transition.topBar.getFrameSize(1, ctx);
						r2.x = xoffset;
						r2.y = clip.y + this.pageOffset - r2.height;
						Rect2.intersect(r2, clip, tmpRect);
						if (tmpRect.width > 0 && tmpRect.height > 0) {
							transition.topBar.drawContent(canvas, r2, ctx, dctx);
							transition.shown = true;
						}
					} else {
						r2.width = transition.width;
						r2.height = headerHeight;
						r2.x = xoffset;
						r2.y = clip.y + this.pageOffset - r2.height;
						Rect2.intersect(r2, clip, tmpRect);
						if (tmpRect.width > 0 && tmpRect.height > 0) {
							transition.topView.drawContent(canvas, r2, ctx, dctx);
						}
					}
				} else if ((transition.bottomUrl != null
						&& transition.bottomUrl.length() != 0 && this.pageOffset < 0
						&& Math.abs(this.pageOffset) + this.viewSize.height
						- this.contentSize.height > 5 && transition.bottomView != null && transition.bottomBar != null)) {
					// footerHeight is the overscroll past the content's end: view 500, content 800
					// and pageOffset -360 give 60.
					int footerHeight = Math.abs(this.pageOffset) + this.viewSize.height
							- this.contentSize.height;
					int bhh = transition.bottomHeight();
					if (footerHeight > bhh) {
						r2.width = transition.width;
						r2.height = transition.bottomBar.getFrameSize(1, ctx);
						r2.x = xoffset;
						r2.y = clip.y + this.viewSize.height - footerHeight
								+ this.padding.top;
						Rect2.intersect(r2, clip, tmpRect);
						if (tmpRect.width > 0 && tmpRect.height > 0) {
							transition.bottomBar.drawContent(canvas, r2, ctx, dctx);
							transition.shown = true;
						}
					} else {
						r2.width = transition.width;
						r2.height = bhh;
						r2.x = xoffset;
						r2.y = clip.y + this.viewSize.height - footerHeight
								+ this.padding.top;
						Rect2.intersect(r2, clip, tmpRect);
						if (tmpRect.width > 0 && tmpRect.height > 0) {
							transition.bottomView.drawContent(canvas, r2, ctx, dctx);
						}
					}
				}
			}
		}
	}

	/**
	 * Paging mode is chosen when the first child is a BlockView, or a FormField whose first child
	 * is one. Every child then gets the same offset (0, padding.top), so all pages share one slot
	 * and drawContent shows only the active one. If no BlockView is active, the first child is
	 * made active so the first page is shown by default.
	 */
	@Override
	public void relayout(int p, Context context) {
		if (this.children.size() > 0 && (this.children.get(0) instanceof BlockView || ((this.children.get(0) instanceof FormField) && ((FormField) this.children.get(0)).children.size() > 0 && ((FormField) this.children.get(0)).childAt(0) instanceof BlockView))) {
			this.hasBlockChildren = true;
			int nchildren = this.childCount();
			if (this.offsets != null && !this.offsetsFixed) {
				this.offsets.clear();
			}
			if (this.sizes != null && !this.offsetsFixed) {
				this.sizes.clear();
			}
			// The lists are replaced with new ones on each pass, and addOffset fills them in child
			// order.
			this.offsets = new ArrayList<Point2>(nchildren);
			this.sizes = new ArrayList<Size>(nchildren);
			boolean active = false;
			for (int i = 0; i < nchildren; i++) {
				PageView child = this.childAt(i);
				if (child != null && child instanceof BlockView) {
					if (active)
						;
					else {
						if (((BlockView) child)
							.isActive() || active) {
							active = true;
						}
					}
				}
				Point2 offset = new Point2(0, this.padding.top);
				this.addOffset(offset);
				child.layoutAt(p, -1, -1, -1, context);
			}
			if (!active) {
				PageView child = this.childAt(0);
				if (child != null && child instanceof BlockView) {
					((BlockView) child).setActiveState(true);
				}
			}
		} else {
			super.relayout(p, context);
		}
	}

	/**
	 * View type 5 children are RefreshElements. Each gets an offset and size inserted at its own
	 * index, placed h above the content, where h is its style height or, if that is 0 or less, its
	 * frame height; an element of height 60 gets top -60. View type 134 children are DomTrees
	 * linked back to this pager: the header when position is "top", the footer otherwise. Either
	 * kind turns on hasRefresher.
	 */
	@Override
	protected void bindRefreshers(int p, Context context) {
		int nchildren = this.childCount();
		for (int i = 0; i < nchildren; i++) {
			PageView child = this.childAt(i);
			int vt = child.getViewType();
			if (vt == 5) {
				RefreshElement element = (RefreshElement) child;
				if (element.isTop()) {
					this.topRefresh2 = element;
				} else {
					this.bottomRefresh2 = element;
				}
				this.hasRefresher = true;
				element.layoutAt(p, 0, -1, -1, context);
				int height = element.getFrameSize(1, context);
				int h = element.sizeInfo.getHeight(0, -1);
				if (h <= 0) {
					h = height;
				}
				Point2 offset = new Point2(0, 0 - h);
				this.insertOffset(i, offset);
				Size size = new Size(p, h);
				this.insertSize(i, size);
				element.left = this.offsetAt(i).x;
				element.top = 0 - h;
				element.anchorX = this.sizeAt(i).width;
				element.height = this.sizeAt(i).height;
			} else if (vt == 134) {
				this.hasRefresher = true;
				DomTree dt = (DomTree) child;
				dt.owner = this;
				if (dt.position.equals("top")) {
					this.topRefresh = dt;
				} else {
					this.bottomRefresh = dt;
				}
			}
		}
	}

	@Override
	public void d_() {
		super.d_();
	}
	@Override
	public void e_() {
		super.e_();
	}
	/**
	 * Reads the action URLs, the paging switch, the slide effects, the active views and the
	 * scrollbar switch from numeric style keys. Unset slide effects default to slideleft and
	 * slideright. The scrollbar is on for any value except "false", compared case-insensitively.
	 */
	public void initStyleAttributes(){
		StyleAttributes sas = getStyleAttributes();
		bottomActionUrl = sas.get(655, "");
		topActionUrl = sas.get(650, "");
		isPagingEnabled = sas.get(713, true);
		String left = sas.get(715, "");
		String right = sas.get(716, "");
		leftSlideEffect = parseSlideEffect(left,SlideEffect.slideleft);
		rightSlideEffect =parseSlideEffect(right,SlideEffect.slideright);
		activeViews =sas.get(228, "");
		scrollbarEnabled = !sas.get(641, "true").equalsIgnoreCase("false");
	}
	/**
	 * Looks up the style by view type, app id and the class attribute, then copies padding, corner
	 * radius, colours, insets and background image from it. Without a match these fields keep
	 * their current values. The labels are read either way.
	 */
	@Override
	public void refreshLayout()
	{
		int vt = this.getViewType();
		HtmlPage page = this.getPage();
		StyleConfig sc = null;
		StyleAttributes sas = this.getStyleAttributes();
		
		this.leftLabel = sas.get(752, "");
		this.rightLabel =sas.get(753, "");

		String sclass = sas.get(203, "");
		sc = ViewFactory.getInstance().findStyle(vt, page.appId, sclass);
		if(sc != null)
		{
			this.padding.top = sc.style.getPaddingTop(-1);
			this.padding.right = sc.style.getPaddingRight(-1);
			this.padding.bottom = sc.style.getPaddingBottom(-1);
			this.padding.left = sc.style.getPaddingLeft(-1);

			this.cornerRadius = sc.style.getCornerRadius(0);
			this.borderColor = sc.style.getBorderColor(Color.rgb(0xaa, 0xaa, 0xaa), false);
			this.shadowSize = sc.style.getShadowSize(0);
			this.backgroundColor =
					sc.style.getBackgroundColor(Color.rgb(0xee, 0xee, 0xee), true);
			this.frameColor = sc.style.getFrameColor(Color.rgb(0xaa, 0xaa, 0xaa), false);
			this.topInset = sc.style.getTopInset(0);
			this.bottomInset = sc.style.getBottomInset(0);
			this.leftInset = sc.style.getLeftInset(0);
			this.rightInset = sc.style.getRightInset(0);
			this.backgroundImage = sc.style.getBackgroundImage("");
		}
	}
	
	/**
	 * Keeps the offset in range while dragging, unless something handles overscroll at that edge:
	 * a refresher of either kind or a page transition. When the content fits, any offset beyond it
	 * drops to 0. With taller content, a pull-down drops to 0 and fires the top action, and
	 * scrolling past the end stops at the end and fires the bottom action: view 500, content 800
	 * and pageOffset -350 become -300.
	 */
	@Override
	void clampScrollOffset(){
		if (this.viewSize.height >= this.contentSize.height) {
			if (this.pageOffset > 0) {
				if (this.topRefresh2 == null && this.topRefresh == null
						&& this.getPage().transition == null) {
					this.pageOffset = 0;
				}
			}
			if (this.pageOffset < 0) {
				if (this.bottomRefresh2 == null && this.bottomRefresh == null
						&& this.getPage().transition == null) {
					this.pageOffset = 0;
				}
			}
		} else {
			if (this.pageOffset > 0) {
				if (this.topRefresh2 == null && this.topRefresh == null
						&& this.getPage().transition == null) {
					this.pageOffset = 0;
					this.fireTopAction();
				}
			}
			if (this.pageOffset < 0) {
				if (Math.abs(this.pageOffset) + this.viewSize.height >= this.contentSize.height
						&& this.bottomRefresh2 == null && this.bottomRefresh == null
						&& this.getPage().transition == null) {
					this.pageOffset = this.viewSize.height - this.contentSize.height;
					this.fireBottomAction();
				}
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Stops snapping, which ends runRedrawLoop, releases the DomTree refreshers, and drops all
	 * four refresher references.
	 */
	@Override
	public void onRecycle() {
		super.onRecycle();
		isSnapping = false;
		
		if (this.topRefresh != null) {
			this.topRefresh.release();
		}
		if (this.bottomRefresh != null) {
			this.bottomRefresh.release();
		}
		topRefresh = null;
		bottomRefresh = null;
		topRefresh2 = null;
		bottomRefresh2 = null;
	}
	/**
	 * Callers get the bounds object itself, so later draws change what they hold.
	 */
	public Rect2 getPadding2() {
		return this.bounds;
	}

	/** The pager's shown area is its bounds (getPadding2), which drawContent sets to its clip. */
	@Override
	public Rect2 getContentRect() {
		return getPadding2();
	}
}
