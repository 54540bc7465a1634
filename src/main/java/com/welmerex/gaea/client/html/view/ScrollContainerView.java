package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.base.GaeaManager;

/**
 * A container whose content scrolls vertically under the finger when it is taller than the view.
 * It keeps the drag state, the pull-to-refresh views at either end, the insets around the pages
 * and the actions fired when the content is scrolled to its top or bottom.
 */
public class ScrollContainerView extends ContainerElement {

	/** Visible part of the content area; the same rect as isPreview. */
	public Rect2 viewportRect;
	public DomTree topRefresh;
	public DomTree bottomRefresh;
	public boolean hasRefresher;
	public boolean hasBlockChildren;
	public boolean isDragged;
	public boolean dragged;
	public boolean downRecorded;
	public boolean flingCandidate;
	public boolean initDone;
	public boolean scrollbarEnabled = true;
	public boolean scrollbarVisible = true;
	public boolean scrollBarEnabled = true;
	public boolean scrollBarVisible = true;
	public boolean showScrollBar = true;
	public Point3 touchDownPoint;
	public Point3 dragStartPoint;
	public Point3 dragLastPoint;
	public Point3 lastTouchPoint;
	public long touchDownTime;
	public long lastEventTime;
	public long lastMoveTime;
	public long lastDirChangeTime;
	/** Last move step and fling step, in px. */
	public int lastDelta;
	public int flingStep;
	/** The thread running the newest fling; an older fling's thread stops at its next step. */
	volatile Thread flingThread;
	/** A block drawn over the active one while it is being swiped in. */
	public boolean drawOnTop;
	public boolean swipeHandled;
	/** Drag state and offset of the vertically scrolling container kind. */
	public int scrollY;
	public int visibleHeight;
	public boolean childCaptured;
	public boolean dragStarted;
	public boolean dragMoved;
	public boolean quickSwipe;
	/** Whether the children fill the container, each at the top of the content. */
	public boolean fillParent;
	/** The markup of the content, as built by insertHtml. */
	public String innerHtml;
	/** Position of the finger at the last move of a drag. */
	protected Point3 lastDragPoint;
	/** Scroll offset of a block; 0 at the top, negative as the content moves up. */
	public int scrollOffset;
	public int pendingScroll;
	public int lastViewHeight;
	public int baseViewHeight;
	public int shadowSize;
	public int frameColor;
	public int topInset;
	public int bottomInset;
	public int leftInset;
	public int rightInset;
	/** Start and end insets of the pages, read from the style. */
	public Insets pageInsets;
	public String topActionUrl;
	public String bottomActionUrl;
	public String activeViews;
	/** Re-runs a layout of the container when posted after a pull-to-refresh. */
	public Updater refreshRunnable;
	/** Re-draws the container when posted after a pull at the bottom. */
	public Updater viewUpdater;
	long lastTopActionTime;
	long lastBottomActionTime;

	public ScrollContainerView(DomNode node) {
		super(node);
		viewportRect = isPreview;
		touchDownPoint = new Point3();
		dragStartPoint = new Point3();
		dragLastPoint = new Point3();
		lastTouchPoint = new Point3();
		lastDragPoint = new Point3();
		pageInsets = new Insets();
		refreshRunnable = new Updater(this, true);
		viewUpdater = new Updater(this, false);
		if (attributes != null) {
			topActionUrl = attributes.getString(650, "");
			bottomActionUrl = attributes.getString(655, "");
		}
	}

	@Override
	public Rect2 getContentRect() {
		return viewportRect;
	}

	/** Re-reads the style values of the container; the pager and its kind override it. */
	public void refreshLayout() {
		initStyle();
	}

	public void initStyleAttributes() {
		if (attributes != null) {
			scrollbarEnabled = !attributes.getString(641, "true").equalsIgnoreCase("false");
			scrollBarEnabled = scrollbarEnabled;
		}
	}

	public boolean isRefreshEnabled() {
		return hasRefresher;
	}

	/** Whether a touch on the container is being dragged or flung. */
	public boolean isTouchActive() {
		return isDragged || flinging || touchConsumed;
	}

	/** Finds the pull-to-refresh views among the children and binds them to this container. */
	protected void bindRefreshers(int width, Context context) {
		for (int i = 0; i < children.size(); i++) {
			PageView child = children.get(i);
			if (child instanceof DomTree) {
				DomTree refresher = (DomTree) child;
				refresher.owner = this;
				hasRefresher = true;
				if ("top".equals(refresher.position)) {
					topRefresh = refresher;
				} else {
					bottomRefresh = refresher;
				}
			}
		}
	}

	@Override
	public void setBounds(int availWidth, int availHeight, int width, int height, Context context) {
		super.setBounds(availWidth, availHeight, width, height, context);
		bindRefreshers(availWidth, context);
	}

	@Override
	public void loadInnerHtml() {
		super.loadInnerHtml();
		if (innerHtml == null) {
			innerHtml = htmlContent;
		}
	}

	/** Lays the children out again at the current width, keeping the scroll. */
	public void rebuildLayoutCache() {
		relayout(Math.max(viewSize.width - padding.left - padding.right, 0), GaeaManager.getAppContext());
	}

	public void setContentSize(Size size) {
		contentSize.width = size.width;
		contentSize.height = size.height;
	}

	/**
	 * A scrolling container is as high as its style says, else as the page or parent made it,
	 * else as the space it was laid out in; only without any of those as high as its content.
	 */
	@Override
	public int getDimension(int axis, int defaultValue) {
		if (axis == 1) {
			int h = style != null ? style.getHeight(0, -1) : -1;
			if (h > 0) {
				return h;
			}
			if (fixedSize.height > 0) {
				return fixedSize.height;
			}
			if (layoutHeightHint > 0) {
				return layoutHeightHint;
			}
		}
		return super.getDimension(axis, defaultValue);
	}

	public int getMinScroll() {
		return Math.min(viewSize.height - contentSize.height, 0);
	}

	/** Scrolls to offset, kept inside the content; false when the content fits the view. */
	public boolean scrollTo(int offset) {
		if (children.isEmpty() || viewSize.width <= 0 || viewSize.height >= contentSize.height) {
			return false;
		}
		pageOffset = Math.max(Math.min(offset, 0), viewSize.height - contentSize.height);
		scrollOffset = pageOffset;
		redraw();
		return true;
	}

	public void snapTo(int offset) {
		pageOffset = offset;
		scrollOffset = offset;
		redraw();
	}

	public void setScrollPosition(int offset) {
		pageOffset = offset;
		scrollOffset = offset;
	}

	/** Puts the scroll back inside the content after the content shrank. */
	public void restoreScroll(boolean repaintToo) {
		int min = getMinScroll();
		if (scrollOffset < min) {
			scrollOffset = min;
		}
		if (scrollOffset > 0) {
			scrollOffset = 0;
		}
		pageOffset = scrollOffset;
		if (repaintToo) {
			repaint();
		}
	}

	public void syncPosition() {
		scrollOffset = pageOffset;
	}

	/**
	 * Runs a fling on the calling thread (RefreshThread, BackgroundThread): about every 50 ms the
	 * content moves by flingStep, which shrinks by 2 toward 0, until it is 8 or less, an end of the
	 * content is reached, a touch clears flinging or a newer fling takes over.
	 */
	public void loadContent() {
		while (flinging && flingThread == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			int min = getMinScroll();
			pageOffset = Math.max(Math.min(pageOffset + flingStep, 0), min);
			scrollOffset = pageOffset;
			flingStep += flingStep > 0 ? -2 : 2;
			if (Math.abs(flingStep) <= 8 || pageOffset == 0 || pageOffset == min) {
				flinging = false;
				scrollbarActive = false;
			}
			repaint();
			long left = 50 - (System.currentTimeMillis() - start);
			if (left > 0) {
				try {
					Thread.sleep(left);
				} catch (InterruptedException e) {
					flinging = false;
				}
			}
		}
	}

	/** Keeps the scroll offset inside the content. */
	void clampScrollOffset() {
		clampOffset();
		scrollOffset = pageOffset;
	}

	public void clampScroll() {
		clampScrollOffset();
	}

	/** Forgets the laid-out children so the next layout measures them afresh. */
	public void resetLayout() {
		offsets.clear();
		sizes.clear();
		contentSize.width = 0;
		contentSize.height = 0;
		layoutDone = false;
	}

	public void prepareLayout() {
		resetLayout();
		needsLayout = true;
	}

	/**
	 * Draws the refresher pulled into view above the content (pageOffset above 0) or below it,
	 * with its pull state.
	 */
	public void drawRefresher(Rect2 r2, Context context, Rect2 clip, int xoffset, Canvas2 canvas, DrawContext dc) {
		if (topRefresh != null && !topRefresh.disabled && pageOffset > 0) {
			r2.x = xoffset;
			r2.width = contentSize.width;
			r2.height = topRefresh.refreshHeight;
			r2.y = clip.y + pageOffset - r2.height;
			if (topRefresh.state != RefreshState.State_Refresh) {
				topRefresh.state = pageOffset > topRefresh.refreshHeight ? RefreshState.State_Release : RefreshState.State_Drag;
			}
			topRefresh.drawContent(canvas, r2, context, dc);
		} else {
			drawBottomRefresher(r2, context, clip, xoffset, canvas, dc);
		}
	}

	public void drawBottomRefresher(Rect2 r2, Context context, Rect2 clip, int xoffset, Canvas2 canvas, DrawContext dc) {
		if (bottomRefresh == null || bottomRefresh.disabled || pageOffset >= 0) {
			return;
		}
		int pulled = -pageOffset - Math.max(contentSize.height - viewSize.height, 0);
		if (pulled <= 0) {
			return;
		}
		r2.x = xoffset;
		r2.width = contentSize.width;
		r2.height = bottomRefresh.refreshHeight;
		r2.y = clip.y + clip.height - pulled;
		if (bottomRefresh.state != RefreshState.State_Refresh) {
			bottomRefresh.state = pulled > bottomRefresh.refreshHeight ? RefreshState.State_Release : RefreshState.State_Drag;
		}
		bottomRefresh.drawContent(canvas, r2, context, dc);
	}

	// ------------------------------------------------------------------ touch scrolling

	/**
	 * The container follows every touch that starts in it, also when a child takes the touch
	 * down, so that a drag scrolls it; once it is dragged, the moves and the release are its own.
	 */
	@Override
	public boolean dispatchEvent(AppPaths event) {
		if (!isVisible()) {
			return false;
		}
		if (event instanceof TouchDownEvent) {
			boolean handled = super.dispatchEvent(event);
			if (touchTarget != null) {
				onTouchDownEvent((TouchDownEvent) event);
			}
			return handled;
		}
		if (isDragged && event instanceof MoveEvent) {
			return onTouchDragEvent((MoveEvent) event);
		}
		if (isDragged && event instanceof PointerEvent) {
			touchTarget = null;
			return onTouchMoveEvent((PointerEvent) event);
		}
		return super.dispatchEvent(event);
	}

	@Override
	public boolean onTouchDownEvent(TouchDownEvent event) {
		boolean handled = super.onTouchDownEvent(event);
		touchDownPoint.x = event.x;
		touchDownPoint.y = event.y;
		touchDownTime = System.currentTimeMillis();
		lastDragPoint.x = event.x;
		lastDragPoint.y = event.y;
		downRecorded = true;
		isDragged = false;
		touchTracking = true;
		return handled || viewSize.height < contentSize.height;
	}

	/** Moves the content with the finger once the drag passed 10 px. */
	@Override
	public boolean onTouchDragEvent(MoveEvent event) {
		if (!touchTracking) {
			return super.onTouchDragEvent(event);
		}
		if (!isDragged && Math.abs(event.y - touchDownPoint.y) <= 10) {
			return super.onTouchDragEvent(event);
		}
		isDragged = true;
		dragged = true;
		scrolling = true;
		int dy = event.y - lastDragPoint.y;
		lastDragPoint.x = event.x;
		lastDragPoint.y = event.y;
		if (viewSize.height < contentSize.height || hasRefresher) {
			pageOffset += dy;
			if (!hasRefresher) {
				clampOffset();
			}
			scrollOffset = pageOffset;
			scrollbarActive = true;
			redraw();
		}
		return true;
	}

	/** At the end of a drag the scroll is settled and the end actions fire. */
	@Override
	public boolean onTouchMoveEvent(PointerEvent event) {
		boolean wasDragged = isDragged;
		touchTracking = false;
		isDragged = false;
		scrolling = false;
		scrollbarActive = false;
		if (!wasDragged) {
			return super.onTouchMoveEvent(event);
		}
		if (pageOffset > 0) {
			pageOffset = 0;
			fireTopAction();
		} else if (contentSize.height > viewSize.height
				&& pageOffset < viewSize.height - contentSize.height) {
			pageOffset = viewSize.height - contentSize.height;
			fireBottomAction();
		} else if (contentSize.height <= viewSize.height) {
			pageOffset = 0;
		}
		scrollOffset = pageOffset;
		redraw();
		return true;
	}

	/** Opens the top action link (ontop), at most once a second. */
	public void fireTopAction() {
		long now = System.currentTimeMillis();
		if (topActionUrl != null && topActionUrl.length() > 0 && now - lastTopActionTime > 1000) {
			lastTopActionTime = now;
			openAction(topActionUrl);
		}
	}

	/** Opens the bottom action link (onbottom), at most once a second. */
	public void fireBottomAction() {
		long now = System.currentTimeMillis();
		if (bottomActionUrl != null && bottomActionUrl.length() > 0 && now - lastBottomActionTime > 1000) {
			lastBottomActionTime = now;
			openAction(bottomActionUrl);
		}
	}

	private void openAction(String url) {
		if (executeScript(url)) {
			return;
		}
		String resolved = resolveUrl(url);
		HtmlPage p = getPage();
		if (p != null) {
			p.handleUrl(new PageLink(resolved, (short) 1, p.appId), this, false, GaeaManager.getAppContext());
		}
	}

	@Override
	public void resetTouchState() {
		super.resetTouchState();
		isDragged = false;
		dragged = false;
		downRecorded = false;
		flingCandidate = false;
	}

	@Override
	public void release() {
		super.release();
		if (topRefresh != null) {
			topRefresh.release();
		}
		if (bottomRefresh != null) {
			bottomRefresh.release();
		}
	}

	/** Start and end insets of the pages of a pager. */
	public static class Insets {
		public int start;
		public int end;
	}

	/** Lays the container out again (layout) or repaints it, when run on the main thread. */
	public static class Updater {
		private final ScrollContainerView owner;
		private final boolean layout;

		Updater(ScrollContainerView owner, boolean layout) {
			this.owner = owner;
			this.layout = layout;
		}

		public void update() {
			owner.pageOffset = Math.min(owner.pageOffset, 0);
			if (layout) {
				owner.relayout(null, true, true);
			} else {
				owner.clampScrollOffset();
				owner.repaint();
			}
		}
	}
}
