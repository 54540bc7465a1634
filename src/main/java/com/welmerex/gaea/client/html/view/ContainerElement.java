package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.Point2;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.ElementBuilder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.HtmlParser;

import java.util.ArrayList;

/**
 * A view that holds child views: body, div, form, list and the other block tags. On attach it
 * builds a view for each child node; layout stacks the children top to bottom inside the padding,
 * keeping each child's offset and size; drawing paints each child at its offset, moved by the
 * scroll offset; touches go to the child under the finger before the container itself.
 */
public class ContainerElement extends PageView {

	public ArrayList<PageView> children;
	/** The children under the name the cell containers read them by. */
	public ArrayList<PageView> childViews;
	/** Rect of each line of the last layout, in content coordinates. */
	public ArrayList<Rect2> lines;
	/** Offset of each child in the content area; childPositions names the same list. */
	public ArrayList<Point2> offsets;
	public ArrayList<Point2> childPositions;
	/** Laid-out size of each child; childSizes names the same list. */
	public ArrayList<Size> sizes;
	public ArrayList<Size> childSizes;
	/** Size the children of a filling container take (see setChildSize). */
	public Size childSize;
	/** Visible part of the content area, as last drawn. */
	public Rect2 isPreview;
	/** Vertical scroll of the content: 0 at the top, negative as the content moves up. */
	public int pageOffset;
	public boolean scrollbarActive;
	/** Keeps the offset and size lists between layouts instead of measuring afresh. */
	public boolean offsetsFixed;
	public boolean keepCache;
	/** The markup the children were last built from by setInnerHtml or insertHtml. */
	public String htmlContent;
	public HtmlParser parser;
	/** Views of the content, kept for the element lists of the page. */
	public ArrayList<PageView> elements;
	public ArrayList<PageView> elementCache;
	public ArrayList layoutCache;
	/** View type given to children built from markup; -1 keeps their own. */
	public int defaultViewType = -1;
	/** Width the last layout had for the children. */
	protected int layoutWidthHint;
	/** Height the last layout had available, -1 when none was given. */
	protected int layoutHeightHint = -1;
	/** Size the page or parent gave the container (setSize, applySize); 0 when none. */
	public Size fixedSize;
	/** The child that took the current touch. */
	protected PageView touchTarget;

	public ContainerElement(DomNode node) {
		super(node);
		children = new ArrayList<PageView>();
		childViews = children;
		lines = new ArrayList<Rect2>();
		offsets = new ArrayList<Point2>();
		childPositions = offsets;
		sizes = new ArrayList<Size>();
		childSizes = sizes;
		childSize = new Size();
		fixedSize = new Size();
		isPreview = new Rect2();
		elements = new ArrayList<PageView>();
		elementCache = new ArrayList<PageView>();
		layoutCache = new ArrayList();
	}

	// ------------------------------------------------------------------ children

	@Override
	public ArrayList getChildren() {
		return children;
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	public int childCount() {
		return children.size();
	}

	public int getCount() {
		return children.size();
	}

	@Override
	public PageView getChild(int index) {
		return index >= 0 && index < children.size() ? children.get(index) : null;
	}

	public PageView childAt(int index) {
		return getChild(index);
	}

	/** Inserts a child at index; -1 (or any index past the end) appends it. */
	public void insertChild(int index, PageView child) {
		if (child == null) {
			return;
		}
		child.parent = this;
		if (index < 0 || index > children.size()) {
			children.add(child);
		} else {
			children.add(index, child);
		}
	}

	public void removeChild(PageView child) {
		int index = children.indexOf(child);
		if (index >= 0) {
			children.remove(index);
			if (index < offsets.size()) {
				offsets.remove(index);
			}
			if (index < sizes.size()) {
				sizes.remove(index);
			}
			child.release();
		}
	}

	/** Releases and drops every child with its place. */
	public void clearChildren() {
		for (int i = 0; i < children.size(); i++) {
			children.get(i).release();
		}
		children.clear();
		offsets.clear();
		sizes.clear();
		touchTarget = null;
	}

	@Override
	public PageView getCurrentView() {
		for (int i = 0; i < children.size(); i++) {
			PageView child = children.get(i);
			if (child.isSelected() || child.active) {
				return child.getCurrentView();
			}
		}
		return this;
	}

	/**
	 * Attaches the view, then builds a view for each child node that has none yet and attaches
	 * it here.
	 */
	@Override
	public void onAddedTo(PageView parent, Context context) {
		super.onAddedTo(parent, context);
		if (children.isEmpty()) {
			if (node != null) {
				int n = node.getChildCount();
				for (int i = 0; i < n; i++) {
					PageView child = ElementBuilder.build(node.getChild(i));
					if (child != null) {
						child.attachTo(this, context);
						insertChild(-1, child);
					}
				}
			}
		} else {
			for (int i = 0; i < children.size(); i++) {
				PageView child = children.get(i);
				if (!child.attached) {
					child.attachTo(this, context);
				}
			}
		}
	}

	// ------------------------------------------------------------------ markup content

	/** Gives the parser a single root whose children are the nodes of the fragment. */
	public String wrapInPageTag(String content) {
		return "<page>" + content + "</page>";
	}

	/** The part of a whole page inside its body, wrapped as a fragment. */
	public String normalizeHtml(String content) {
		String lower = content.toLowerCase();
		int body = lower.indexOf("<body");
		if (body >= 0) {
			int start = lower.indexOf('>', body);
			int end = lower.lastIndexOf("</body>");
			if (start > 0) {
				content = content.substring(start + 1, end > start ? end : content.length());
			}
		}
		return wrapInPageTag(content);
	}

	/** Replaces the children with views built from markup. */
	public void setInnerHtml(String content, Context context) {
		if (content == null) {
			return;
		}
		clearChildren();
		if (node != null) {
			node.children.clear();
		}
		htmlContent = "";
		insertHtml(content, 0);
	}

	public void setInnerHTML(String content, Context context) {
		setInnerHtml(content, context);
	}

	/** The markup of the content: what was set last, else the markup of the child nodes. */
	public String getInnerHTML() {
		if (htmlContent != null) {
			return htmlContent;
		}
		StringBuilder sb = new StringBuilder();
		if (node != null) {
			for (int i = 0; i < node.getChildCount(); i++) {
				sb.append(node.getChild(i).toHtml());
			}
		}
		return sb.toString();
	}

	/** Builds the children again from the markup of the node. */
	public void loadInnerHtml() {
		if (htmlContent == null) {
			htmlContent = getInnerHTML();
		}
	}

	/**
	 * Parses markup and adds a view for each top node, at the end (where 0) or at the front
	 * (where 1), then lays the container out again. Returns whether anything was added.
	 */
	public boolean insertHtml(String content, int where) {
		HtmlPage p = getPage();
		parser = new HtmlParser(p);
		parser.parse(normalizeHtml(content));
		DomNode root = parser.getRoot();
		if (root == null || root.getChildCount() == 0) {
			return false;
		}
		int count = root.getChildCount();
		Context context = GaeaManager.getAppContext();
		for (int k = 0; k < count; k++) {
			int i = where == 1 ? count - 1 - k : k;
			DomNode child = root.getChild(i);
			child.parent = node;
			child.tree = domTree;
			if (node != null) {
				if (where == 1) {
					node.children.add(0, child);
				} else {
					node.children.add(child);
				}
			}
			PageView view = ElementBuilder.build(child);
			if (view != null) {
				if (defaultViewType != -1) {
					view.setViewType(defaultViewType);
				}
				view.attachTo(this, context);
				insertChild(where == 1 ? 0 : -1, view);
			}
		}
		htmlContent = where == 1 ? content + (htmlContent != null ? htmlContent : "")
				: (htmlContent != null ? htmlContent : "") + content;
		relayout(null, true, true);
		return true;
	}

	// ------------------------------------------------------------------ child places

	public void addOffset(Point2 offset) {
		offsets.add(offset);
	}

	public void insertOffset(int index, Point2 offset) {
		if (index >= 0 && index < offsets.size()) {
			offsets.set(index, offset);
		} else {
			offsets.add(offset);
		}
	}

	public void addChildPosition(Point2 offset) {
		addOffset(offset);
	}

	public Point2 offsetAt(int index) {
		return offsets.get(index);
	}

	public int offsetCount() {
		return offsets.size();
	}

	public Point2 pointAt(int index) {
		return offsetAt(index);
	}

	public int pointCount() {
		return offsetCount();
	}

	public Point2 getChildPosition(int index) {
		return offsetAt(index);
	}

	public void insertSize(int index, Size s) {
		if (index >= 0 && index < sizes.size()) {
			sizes.set(index, s);
		} else {
			sizes.add(s);
		}
	}

	public Size sizeAt(int index) {
		return sizes.get(index);
	}

	public int sizeCount() {
		return sizes.size();
	}

	public Size getChildSize(int index) {
		return index >= 0 && index < sizes.size() ? sizes.get(index) : new Size();
	}

	public int getChildSizeCount() {
		return sizes.size();
	}

	/** Sets the size children that fill the container take. */
	public void setChildSize(Size s) {
		childSize.width = s.width;
		childSize.height = s.height;
	}

	public Size getSize() {
		return viewSize;
	}

	public void setSize(Size s) {
		applySize(s, GaeaManager.getAppContext());
	}

	// ------------------------------------------------------------------ layout

	@Override
	public void setBounds(int availWidth, int availHeight, int width, int height, Context context) {
		int outer = width > 0 ? width : availWidth;
		if (outer <= 0) {
			outer = AppConfig.getInstance().getScreenWidth();
		}
		layoutWidthHint = outer;
		layoutHeightHint = height > 0 ? height : availHeight;
		if (!offsetsFixed && !keepCache) {
			offsets.clear();
			sizes.clear();
		}
		relayout(Math.max(outer - padding.left - padding.right, 0), context);
		int w = width > 0 ? width : measure(0, context);
		int h = height > 0 ? height : measure(1, context);
		setLaidOutSize(w, h);
	}

	/** A container is as wide as it was given and as high as its content and padding. */
	@Override
	public int getDimension(int axis, int defaultValue) {
		int screenWidth = AppConfig.getInstance().getScreenWidth();
		if (axis == 0) {
			int w = style != null ? style.getWidth(screenWidth, -1) : -1;
			return w > 0 ? w : (layoutWidthHint > 0 ? layoutWidthHint : screenWidth);
		}
		int h = style != null ? style.getHeight(0, -1) : -1;
		return h > 0 ? h : contentSize.height + padding.top + padding.bottom;
	}

	/**
	 * Lays the children out one under another in innerWidth, each inside its margins, and sets
	 * the content size to the space they take.
	 */
	public void relayout(int innerWidth, Context context) {
		offsets.clear();
		sizes.clear();
		lines.clear();
		int y = 0;
		int maxWidth = 0;
		for (int i = 0; i < children.size(); i++) {
			PageView child = children.get(i);
			if (!child.isVisible()) {
				offsets.add(new Point2(0, y));
				sizes.add(new Size(0, 0));
				continue;
			}
			y += child.margin.top;
			int avail = Math.max(innerWidth - child.margin.left - child.margin.right, 0);
			// The height left below the children before is offered too; only scrolling
			// containers take it, the others are as high as their content.
			int left = layoutHeightHint > 0
					? layoutHeightHint - padding.top - padding.bottom - y - child.margin.bottom : -1;
			child.layoutAt(avail, left > 0 ? left : -1, -1, -1, context);
			int x = child.margin.left;
			// the size the child's own layout gave it, as every container reads it
			Size s = new Size(child.getFrameSize(0, context), child.getFrameSize(1, context));
			offsets.add(new Point2(x, y));
			sizes.add(s);
			child.left = x;
			child.top = y;
			child.offset = y;
			lines.add(new Rect2(x, y, s.width, s.height));
			y += s.height + child.margin.bottom;
			maxWidth = Math.max(maxWidth, x + s.width + child.margin.right);
		}
		contentSize.width = Math.max(innerWidth, maxWidth);
		contentSize.height = y;
		frameSize.width = contentSize.width + padding.left + padding.right;
		frameSize.height = y + padding.top + padding.bottom;
	}

	public void layoutChildren(int innerWidth, Context context) {
		relayout(innerWidth, context);
	}

	/** Sets the height of the content, and the frame height with the padding. */
	public void setContentHeight(int height) {
		contentSize.height = height;
		frameSize.height = height + padding.top + padding.bottom;
	}

	/** Takes the size given by the page or parent and keeps the scroll inside the content. */
	@Override
	public void applySize(Size newSize, Context context) {
		fixedSize.width = newSize.width;
		fixedSize.height = newSize.height;
		super.applySize(newSize, context);
		clampOffset();
	}

	/** Keeps pageOffset between the bottom limit and 0. */
	protected void clampOffset() {
		int visibleHeight = viewSize.height - padding.top - padding.bottom;
		int min = Math.min(visibleHeight - contentSize.height, 0);
		if (pageOffset < min) {
			pageOffset = min;
		} else if (pageOffset > 0) {
			pageOffset = 0;
		}
	}

	// ------------------------------------------------------------------ painting

	/** Draws each child at its offset, moved by the scroll, clipped to the container. */
	@Override
	public void draw(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		bounds.set(rect);
		isPreview.set(rect);
		int x0 = rect.x + padding.left;
		int y0 = rect.y + padding.top + pageOffset;
		Rect2 savedClip = canvas.getClip();
		// within the clip of the containers around it (a scroll container's part on screen)
		canvas.setClip(Rect2.intersect(savedClip, rect));
		int n = Math.min(children.size(), Math.min(offsets.size(), sizes.size()));
		for (int i = 0; i < n; i++) {
			PageView child = children.get(i);
			Point2 o = offsets.get(i);
			Size s = sizes.get(i);
			Rect2 r = new Rect2(x0 + o.x, y0 + o.y, s.width, s.height);
			Rect2 shown = Rect2.intersect(r, rect);
			boolean inView = shown != null && shown.width > 0 && shown.height > 0;
			child.setInView(inView);
			if (inView && child.isVisible()) {
				child.clipRect.set(shown);
				child.drawContent(canvas, r, context, dc);
			}
		}
		if (savedClip != null) {
			canvas.setClip(savedClip);
		}
		onDraw(canvas, rect, context, dc);
	}

	// ------------------------------------------------------------------ events

	/**
	 * Touches go first to the child that holds the touch or lies under it; events without a
	 * point go to the children in turn. What no child takes the container handles itself.
	 */
	@Override
	public boolean dispatchEvent(AppPaths event) {
		if (event == null || !isVisible()) {
			return false;
		}
		int x;
		int y;
		if (event instanceof TouchDownEvent) {
			x = ((TouchDownEvent) event).x;
			y = ((TouchDownEvent) event).y;
			touchTarget = null;
		} else if (event instanceof MoveEvent) {
			x = ((MoveEvent) event).x;
			y = ((MoveEvent) event).y;
		} else if (event instanceof PointerEvent) {
			x = ((PointerEvent) event).x;
			y = ((PointerEvent) event).y;
		} else {
			for (int i = children.size() - 1; i >= 0; i--) {
				PageView child = children.get(i);
				if (child.isVisible() && child.dispatchEvent(event)) {
					return true;
				}
			}
			return super.dispatchEvent(event);
		}
		PageView target = touchTarget;
		if (target == null || !(target.touchTracking || target.touchConsumed)) {
			target = childAt(x, y);
		}
		boolean handled = false;
		if (target != null) {
			handled = target.dispatchEvent(event);
			if (handled && event instanceof TouchDownEvent) {
				touchTarget = target;
			}
		}
		if (event instanceof PointerEvent) {
			touchTarget = null;
		}
		return handled || super.dispatchEvent(event);
	}

	/** The topmost shown child whose last drawn rect holds the point. */
	public PageView childAt(int x, int y) {
		for (int i = children.size() - 1; i >= 0; i--) {
			PageView child = children.get(i);
			if (child.isVisible() && child.inView && child.bounds.contains(x, y)) {
				return child;
			}
		}
		return null;
	}

	@Override
	public void resetTouchState() {
		super.resetTouchState();
		touchTarget = null;
		scrollbarActive = false;
	}

	@Override
	public void setFocused(boolean focused) {
		super.setFocused(focused);
		if (!focused) {
			for (int i = 0; i < children.size(); i++) {
				PageView child = children.get(i);
				if (child.focused) {
					child.setFocused(false);
				}
			}
		}
	}

	// ------------------------------------------------------------------ lifecycle

	@Override
	public void onShow() {
		super.onShow();
		for (int i = 0; i < children.size(); i++) {
			children.get(i).onShow();
		}
	}

	@Override
	public void onHide() {
		super.onHide();
		for (int i = 0; i < children.size(); i++) {
			children.get(i).onHide();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		for (int i = 0; i < children.size(); i++) {
			children.get(i).onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		for (int i = 0; i < children.size(); i++) {
			children.get(i).onResume();
		}
	}

	@Override
	public void release() {
		super.release();
		for (int i = 0; i < children.size(); i++) {
			children.get(i).release();
		}
		touchTarget = null;
	}
}
