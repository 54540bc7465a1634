package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.action.FlingEvent;
import com.welmerex.gaea.client.core.action.KeyEvent2;
import com.welmerex.gaea.client.core.action.LoadEvent;
import com.welmerex.gaea.client.core.action.ScrollEvent;
import com.welmerex.gaea.client.core.action.TransferState;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.ChildEvent;
import com.welmerex.gaea.client.core.event.DismissEvent;
import com.welmerex.gaea.client.core.event.DragEvent;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.event.FlingEvent2;
import com.welmerex.gaea.client.core.event.KeyInputEvent;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.Padding;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.ScrollRequest;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.SwipeEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.style.CssStyle;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.StyleConfig;
import com.welmerex.gaea.client.view.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The base of every page control. A view is built for one DOM node and keeps the node's
 * attributes, its CSS style, its place in the view tree and page, its laid-out size and the rect it
 * was last drawn in, and its focus, pressed and enabled state.
 *
 * The engine calls a few entry points: attachTo when the tree is built, layoutAt to size the view,
 * drawContent to paint it and dispatchEvent for input. Each entry point runs through the hooks that
 * the controls override (attach, onAddedTo, onAttach, initialize; measure, measureDimension,
 * getSize; draw, onDraw, paint; the touch handlers per event type), so a control overriding any of
 * them takes part in the general flow. Several values are read under more than one name by the
 * controls; those names refer to the same object.
 */
public class PageView {

	/** Kind of the last input event the page saw: 0 touch down, 1 move, 2 touch up. */
	public static int lastEventType;

	// ---- node, tree and page

	/** The DOM node this view was built for; domNode, element and domTree name the same node. */
	public DomNode node;
	public DomNode domNode;
	public DomNode element;
	public DomNode domTree;
	public PageView parent;
	public HtmlPage page;
	/** Type set by the view factory or the container; -1 uses the node's tag type. */
	public int viewType = -1;
	public int elementType = -1;
	public int viewId;
	public String id;
	public String elementId;
	public String viewName;
	public String tagName;
	public int requestCode;
	public String mapId;
	public String mapTitle;
	public String pageIcon;
	public String menuXml;
	/** The page-switch bar shown with a previewed page, if any. */
	public PageSwitchBar switchBar;

	// ---- attributes and style

	/** The node's attribute table; nodeAttributes names the same table. */
	public StyleAttributes attributes;
	public StyleAttributes nodeAttributes;
	/** The inline style properties of the element, by CSS name. */
	public HashMap styleProperties;
	/** The view's CSS style; viewStyle, styleAttrs, styleSource, cssStyle and sizeInfo are it too. */
	public CssStyle style;
	public CssStyle viewStyle;
	public CssStyle styleAttrs;
	public CssStyle styleSource;
	public CssStyle cssStyle;
	public CssStyle sizeInfo;
	public String className;
	public int fontSize = -1;
	public CellMetrics font;
	public int fontColor;
	public int textColor;
	public int backgroundColor;
	public int bgColor;
	public String backgroundImage;
	public String backgroundImagePath;
	public boolean backgroundResolved;
	public int borderColor;
	public int borderWidth;
	public int borderSize;
	public int borderRadius;
	public int borderType;
	public int cornerRadius;
	public float strokeWidth;
	public int fillColor;
	public int strokeColor;
	public int align;
	public boolean drawInitialized;
	/** The style was read for drawing (prepareDraw). */
	private boolean styleDrawn;
	public boolean styleApplied;
	public boolean stylesApplied;
	public boolean styleInitialized;
	public boolean styleLoaded;
	public boolean styleResolved;
	public MenuScroller styleBinder = MenuScroller.binder;

	// ---- geometry

	/** Laid-out size of the view; size names the same object. */
	public Size viewSize;
	public Size size;
	public Size contentSize;
	public Size preferredSize;
	public Size frameSize;
	/** Rect the view was last drawn in, in canvas coordinates; the other names share it. */
	public Rect2 bounds;
	public Rect2 viewRect;
	public Rect2 contentRect;
	public Rect2 drawRect;
	public Rect2 displayRect;
	public Rect2 rect;
	public Rect2 screenSize;
	public Rect2 ScreenSize;
	public Rect2 lastBounds;
	public Rect2 lastDrawRect;
	/** Part of the view left visible by its scrolling ancestors. */
	public Rect2 clipRect;
	/** Where the last touch down hit the view. */
	public Rect2 clickRect;
	public Padding padding;
	public Padding margin;
	/** Position in the parent's content, as the parent laid it out. */
	public int left;
	public int top;
	public int offset;
	public int anchorX;
	public int width;
	public int height;
	public int measuredWidth;
	public int measuredHeight;
	public int preferredWidth;
	public int preferredHeight;
	public int layoutWidth;
	public int layoutHeight;
	public int defaultWidth;
	public int defaultHeight;
	public int viewHeight;
	public int heightOffset;
	/** The height its parent offered in its last layout: the height left below the views before it. */
	public int heightLeft = -1;
	/** The height attribute of the element; setting it sizes the view on its next layout. */
	public AttrValue heightAttr;
	public boolean fullHeight;
	public boolean fullyShown;

	// ---- state

	public int flags;
	/** How the view fills the space it is given; 1 fills all of it. */
	public int fillType;
	public int viewFlags;
	public boolean attached;
	public boolean initialized;
	public boolean layoutDone;
	public boolean needsLayout = true;
	public boolean needsRedraw;
	public boolean redrawNeeded;
	public boolean needsRefresh;
	public boolean visible = true;
	public boolean hidden;
	public boolean inView;
	public boolean selected;
	public boolean isSelected;
	public boolean focused;
	public boolean pressed;
	public boolean disabled;
	public boolean readOnly;
	public boolean ignoreDisabled;
	public boolean locked;
	public boolean autoFocus;
	public boolean highlightEnabled = true;
	public boolean isFloatView;
	public boolean firstDrawDone;
	public boolean resourcesLoaded;
	public boolean loadStarted;
	public boolean bitmapCreated;
	public boolean nativeShown;
	public boolean active;
	public int tabIndex;
	/** Whether the data a request fetches for the view is kept in a file. */
	public boolean saveToFile;

	// ---- touch

	/** Whether a select view's option panel is open on the page. */
	public static boolean isPopupShowing;
	public boolean touchTracking;
	public boolean pressedDown;
	public boolean touchPending;
	public boolean touchActive;
	public boolean touchConsumed;
	public boolean clicked;
	public boolean moved;
	public boolean scrolling;
	public boolean isScrolling;
	public boolean dragging;
	public boolean flinging;
	public boolean isFlinging;
	public boolean keyProcessing;
	public boolean keyDispatching;
	public Point3 downPoint;
	public Point3 movePoint;
	public long downTime;
	public int focusIndex;
	public int itemIndex;
	public int touchIndex;
	public boolean inListItem;
	public HashMap itemLinks;
	/** A click waiting to be fired when the touch ends. */
	public EventState eventState;

	// ---- form values

	public String name;
	public String nameAttr;
	public String value;
	public String text;
	public String textAttr;
	public String defaultValue;
	public String currentValue;
	public String initialValue;
	public String title;
	public String titleText;
	public String hintText;
	public String source;
	/** The url a paged view loads its pages from, the file of the page before and the one shown. */
	public String srcUrl;
	public String prePageSrcUrl;
	public String currentUrl;
	public String componentName;
	public boolean optionFlag;
	public boolean keepEnabledStyle;
	public boolean useStates;
	public int clickKey;
	public int stateKey;
	public HashMap stateActions;

	/** Ids of the views, counted from 1, so that activity results find their view. */
	private static int nextViewId = 1;

	/** The value the markup gave the control when the view was built. */
	private String markupValue;

	public PageView(DomNode node) {
		synchronized (PageView.class) {
			this.viewId = nextViewId;
			nextViewId = nextViewId % 60000 + 1;
		}
		this.node = node;
		this.domNode = node;
		this.element = node;
		this.domTree = node;
		if (node != null) {
			this.attributes = node.getAttributes();
		}
		this.nodeAttributes = this.attributes;
		this.styleProperties = new HashMap();
		setStyle(new CssStyle());
		this.viewSize = new Size();
		this.size = this.viewSize;
		this.contentSize = new Size();
		this.preferredSize = new Size(-1, -1);
		this.frameSize = new Size();
		this.bounds = new Rect2();
		this.viewRect = this.bounds;
		this.contentRect = this.bounds;
		this.drawRect = this.bounds;
		this.displayRect = this.bounds;
		this.rect = this.bounds;
		this.screenSize = this.bounds;
		this.ScreenSize = this.bounds;
		this.lastBounds = this.bounds;
		this.lastDrawRect = this.bounds;
		this.clipRect = new Rect2();
		this.clickRect = new Rect2();
		this.padding = new Padding(0, 0, 0, 0);
		this.margin = new Padding(0, 0, 0, 0);
		this.downPoint = new Point3();
		this.movePoint = new Point3();
		this.eventState = new EventState();
		this.heightAttr = new AttrValue(205);
		readBaseAttributes();
		this.markupValue = this.value;
	}

	/**
	 * Reads the attributes every control shares: id, name, value, class, the disabled and
	 * read-only flags and the inline style.
	 */
	private void readBaseAttributes() {
		StyleAttributes attrs = this.attributes;
		if (attrs == null) {
			return;
		}
		this.id = attrs.getString(228, "");
		this.elementId = this.id;
		this.name = attrs.getString(200, "");
		this.nameAttr = this.name;
		this.value = attrs.getString(201, "");
		this.currentValue = this.value;
		this.className = attrs.getString(203, "");
		this.disabled = attrs.getBoolean(222, false);
		this.readOnly = attrs.getBoolean(215, false);
		this.hidden = attrs.getBoolean(767, false);
		String inline = attrs.getString(238, "");
		if (inline.length() > 0) {
			parseInlineStyle(inline, this.styleProperties);
			this.style.putProperties(this.styleProperties);
		}
	}

	/** Splits "name: value; name: value" into the map, names in lower case. */
	static void parseInlineStyle(String css, HashMap into) {
		String[] parts = css.split(";");
		for (int i = 0; i < parts.length; i++) {
			int colon = parts[i].indexOf(':');
			if (colon > 0) {
				String key = parts[i].substring(0, colon).trim().toLowerCase();
				String val = parts[i].substring(colon + 1).trim();
				if (key.length() > 0) {
					into.put(key, val);
				}
			}
		}
	}

	/** Sets the view's style under all of its names. */
	public void setStyle(CssStyle newStyle) {
		if (newStyle != null) {
			newStyle.setView(this);
		}
		this.style = newStyle;
		this.viewStyle = newStyle;
		this.styleAttrs = newStyle;
		this.styleSource = newStyle;
		this.cssStyle = newStyle;
		this.sizeInfo = newStyle;
	}

	/** The view's own style: its class rules and inline style. */
	public CssStyle getBaseStyle() {
		return style;
	}

	/** The configured style of the view's type and class, empty when none is configured. */
	public CssStyle getMenuStyle() {
		HtmlPage p = getPage();
		StyleConfig sc = p != null ? ViewFactory.getInstance().findStyle(getViewType(), p.appId, className) : null;
		return sc != null && sc.style != null ? sc.style : new CssStyle();
	}

	/**
	 * A boolean attribute: missing gives missingValue, an empty value gives emptyValue, else any
	 * value other than "false" or "0" is true.
	 */
	public boolean getBoolAttr(StyleAttributes attrs, int id, boolean emptyValue, boolean missingValue) {
		if (attrs == null) {
			return missingValue;
		}
		String v = attrs.getString(id, null);
		if (v == null) {
			return missingValue;
		}
		v = v.trim();
		if (v.length() == 0) {
			return emptyValue;
		}
		return !v.equalsIgnoreCase("false") && !v.equals("0");
	}

	public boolean readBoolean(StyleAttributes attrs, int id, boolean emptyValue, boolean missingValue) {
		return getBoolAttr(attrs, id, emptyValue, missingValue);
	}

	// ------------------------------------------------------------------ node, tree and page

	public DomNode getNode() {
		return node;
	}

	public DomNode getDomNode() {
		return node;
	}

	public StyleAttributes getAttributes() {
		return attributes;
	}

	public StyleAttributes getStyleAttributes() {
		return attributes;
	}

	public StyleAttributes getAttrs() {
		return attributes;
	}

	public PageView getParent() {
		return parent;
	}

	public PageView getParentView() {
		return parent;
	}

	public PageView getContainer() {
		return parent;
	}

	/**
	 * The page of the view: set when attached under a parent, otherwise taken from the parser
	 * that built the node.
	 */
	public HtmlPage getPage() {
		if (page == null) {
			if (parent != null) {
				page = parent.getPage();
			} else if (node != null) {
				HtmlParser document = node.getDocument();
				if (document != null && document.page instanceof HtmlPage) {
					page = (HtmlPage) document.page;
				}
			}
		}
		return page;
	}

	public HtmlPage getHtmlPage() {
		return getPage();
	}

	public HtmlPage getHostPage() {
		return getPage();
	}

	public String getApp() {
		HtmlPage p = getPage();
		return p != null ? p.appId : "";
	}

	public Context getContext() {
		return GaeaManager.getAppContext();
	}

	/** The element's own type: its tag. */
	public int getType() {
		return node != null ? node.getTagType() : -1;
	}

	/**
	 * The type the view is laid out as: the view type its container gave it (setViewType), else
	 * its own type.
	 */
	public int getViewType() {
		return viewType >= 0 ? viewType : getType();
	}

	public void setViewType(int type) {
		this.viewType = type;
	}

	public int getElementType() {
		return elementType >= 0 ? elementType : getType();
	}

	public int getTagType() {
		return node != null ? node.getTagType() : -1;
	}

	public String getTagName() {
		if (tagName == null) {
			tagName = node != null ? node.getTagName() : "";
		}
		return tagName;
	}

	public String getName() {
		return name;
	}

	public String getElementId() {
		return id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		HtmlPage p = page;
		if (attached && p != null) {
			unlist(p.elementsByClass, this.className);
			listIn(p.elementsByClass, className);
		}
		this.className = className;
		if (attributes != null) {
			attributes.set(203, className);
		}
		markDirty(false);
	}

	public String getTitle() {
		return attributes != null ? attributes.getString(239, "") : "";
	}

	public String getTip() {
		return attributes != null ? attributes.getString(681, "") : "";
	}

	// Children: a plain view has none; ContainerElement keeps them.

	public ArrayList getChildren() {
		return new ArrayList();
	}

	public int getChildCount() {
		return 0;
	}

	public PageView getChild(int index) {
		return null;
	}

	/** The innermost view that shows the page's current content: the active child, if any. */
	public PageView getCurrentView() {
		return this;
	}

	/**
	 * The views under this one whose name is the given one, in tree order.
	 */
	public void findByName(String viewName, ArrayList<PageView> into) {
		if (viewName != null && viewName.equals(name)) {
			into.add(this);
		}
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			PageView child = getChild(i);
			if (child != null) {
				child.findByName(viewName, into);
			}
		}
	}

	// ------------------------------------------------------------------ attaching

	/**
	 * Puts the view in the tree under parent (null for the root). The chain attachTo, attach,
	 * onAddedTo runs the general work once, then the hooks onAttach, initialize, initItems and
	 * loadItems that controls override.
	 */
	public void attachTo(PageView parent, Context context) {
		attach(parent, context);
	}

	public void attach(PageView parent, Context context) {
		onAddedTo(parent, context);
	}

	public void onAddedTo(PageView parent, Context context) {
		this.parent = parent;
		if (parent != null) {
			this.page = parent.getPage();
		}
		register(getPage());
		if (parent != null && parent.fontSize > 0 && this.fontSize <= 0) {
			this.fontSize = parent.fontSize;
		}
		this.attached = true;
		onAttach(parent, context);
	}

	/**
	 * Lists the view in its page's lookups: by id and by name (getElementById, getElementsByName),
	 * by tag name (the page's forms) and by class.
	 */
	private void register(HtmlPage p) {
		if (p == null) {
			return;
		}
		listIn(p.elementsByName, id);
		if (name != null && !name.equals(id)) {
			listIn(p.elementsByName, name);
		}
		listIn(p.elementsByTag, getTagName());
		listIn(p.elementsByClass, className);
	}

	private void listIn(HashMap map, String key) {
		if (map == null || key == null || key.length() == 0) {
			return;
		}
		ArrayList list = (ArrayList) map.get(key);
		if (list == null) {
			list = new ArrayList();
			map.put(key, list);
		}
		if (!list.contains(this)) {
			list.add(this);
		}
	}

	private void unlist(HashMap map, String key) {
		ArrayList list = map == null || key == null ? null : (ArrayList) map.get(key);
		if (list != null) {
			list.remove(this);
		}
	}

	public void onAttach(PageView parent, Context context) {
		initialize(parent, context);
	}

	public void initialize(PageView parent, Context context) {
		initItems(parent, context);
	}

	public void initItems(PageView parent, Context context) {
		loadItems(parent, context);
	}

	public void loadItems(PageView parent, Context context) {
	}

	// Hooks that controls run from their constructors or attach code.

	public void initStyle() {
		applyStyle();
	}

	/** Reads the colours and border of the view from its style. */
	public void applyStyle() {
		if (style != null) {
			backgroundColor = style.getBackgroundColor(backgroundColor, true);
			borderColor = style.getBorderColor(borderColor, false);
			borderWidth = style.getBorderSize(borderWidth);
			textColor = style.getColor(textColor, false);
		}
	}

	public void parseAttributes() {
		readCommonAttributes();
	}

	public void parseBaseAttributes() {
		readCommonAttributes();
	}

	/** Re-reads id, name, value, class and the enabled flags from the attributes. */
	public void readCommonAttributes() {
		readBaseAttributes();
	}

	public void initBase() {
		readCommonAttributes();
	}

	public void initAttached() {
		attached = true;
	}

	public void afterInit() {
	}

	/** Sets the view up from its attributes again. */
	public void init() {
		readCommonAttributes();
		markDirty(true);
	}

	// ------------------------------------------------------------------ measuring and layout

	/**
	 * Measures the view along axis 0 (width) or 1 (height). The chain measure, measureDimension,
	 * measureSize, getSize, getResourceValue, computeSize, getScreenSize and getMarginValue ends in
	 * getDimension, which takes the style's size or the preferred size.
	 */
	public int measure(int axis, Context context) {
		return measureDimension(axis, context);
	}

	public int measureDimension(int axis, Context context) {
		return measureSize(axis, context);
	}

	public int measureSize(int axis, Context context) {
		return getSize(axis, context);
	}

	public int getSize(int axis, Context context) {
		return getResourceValue(axis, context);
	}

	public int getResourceValue(int axis, Context context) {
		return computeSize(axis, context);
	}

	public int computeSize(int axis, Context context) {
		return getScreenSize(axis, context);
	}

	public int getScreenSize(int axis, Context context) {
		return getMarginValue(axis, context);
	}

	public int getMarginValue(int axis, Context context) {
		return getDimension(axis, -1);
	}

	/**
	 * The size along the axis: the style width or height when set, else the preferred size, else
	 * the given default (the full screen width for a width without one).
	 */
	public int getDimension(int axis, int defaultValue) {
		int screenWidth = AppConfig.getInstance().getScreenWidth();
		if (axis == 0) {
			int w = style != null ? style.getWidth(screenWidth, -1) : -1;
			if (w <= 0) {
				w = preferredSize.width > 0 ? preferredSize.width : defaultValue;
			}
			if (w < 0) {
				w = contentSize.width > 0 ? contentSize.width : screenWidth;
			}
			return w;
		}
		int h = style != null ? style.getHeight(0, -1) : -1;
		if (h <= 0) {
			h = preferredSize.height > 0 ? preferredSize.height : defaultValue;
		}
		if (h < 0) {
			h = contentSize.height > 0 ? contentSize.height : getDefaultHeight(false);
		}
		return h;
	}

	/** Lays the view out in the space avail gives; its laid-out size is returned. */
	public Size measure(Size avail, Context context) {
		layoutAt(avail.width, avail.height, -1, -1, context);
		return viewSize;
	}

	public int measureHeight(boolean withPadding) {
		int h = getDimension(1, -1);
		return withPadding ? h + padding.top + padding.bottom : h;
	}

	/** The default height of a one-line control: the text line of the page's font plus padding. */
	public int getDefaultHeight(boolean withPadding) {
		int h = StringUtil.dipToPx(32);
		return withPadding ? h + padding.top + padding.bottom : h;
	}

	/** Height left for the view in its page's content area below its top. */
	public int getAvailableHeight(boolean withMargins) {
		int h = AppConfig.getInstance().getScreenHeight();
		HtmlPage p = getPage();
		if (p != null && p.viewSize != null && p.viewSize.height > 0) {
			h = p.viewSize.height;
		}
		if (withMargins) {
			h -= margin.top + margin.bottom;
		}
		return h;
	}

	/** The height of a view that fills its page: its height attribute when it has one, else the height left. */
	public int getPreviewHeight(boolean withToolbar) {
		return StringUtil.parseLength(heightAttr.getValue(), getAvailableHeight(false), false, getFontSize(), heightLeft > 0 ? heightLeft : getAvailableHeight(withToolbar));
	}

	/** Width that lengths in percent and em are taken against: the parent's content width. */
	public int getBaseSize() {
		if (parent != null && parent.viewSize.width > 0) {
			return parent.viewSize.width - parent.padding.left - parent.padding.right;
		}
		return AppConfig.getInstance().getScreenWidth();
	}

	public int getFontSize() {
		if (fontSize > 0) {
			return fontSize;
		}
		return parent != null ? parent.getFontSize() : StringUtil.scaleFont(16);
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * The zoom of the page the view is on: pages are not zoomed (the page's zoomLevel counts the
	 * frames of a page transition, which is no zoom).
	 */
	public double getZoom() {
		return 1.0;
	}

	public double getScale() {
		return getZoom();
	}

	public double getPageScale() {
		return getZoom();
	}

	/**
	 * Lays the view out in availWidth by availHeight; width and height above 0 force that size.
	 * The chain layout, layoutAt, onLayout, layoutImage ends in setBounds, which measures the view
	 * and records its size.
	 */
	public void layout(int availWidth, int availHeight, int width, int height, Context context) {
		layoutAt(availWidth, availHeight, width, height, context);
	}

	public void layoutAt(int availWidth, int availHeight, int width, int height, Context context) {
		heightLeft = availHeight;
		onLayout(availWidth, availHeight, width, height, context);
	}

	public void onLayout(int availWidth, int availHeight, int width, int height, Context context) {
		layoutImage(availWidth, availHeight, width, height, context);
	}

	public void layoutImage(int availWidth, int availHeight, int width, int height, Context context) {
		layoutChildren(availWidth, availHeight, width, height, context);
		setBounds(availWidth, availHeight, width, height, context);
	}

	/** Lays out what the view draws inside it, before the view is measured; the base has none. */
	public void layoutChildren(int availWidth, int availHeight, int width, int height, Context context) {
	}

	public void setBounds(int availWidth, int availHeight, int width, int height, Context context) {
		initDefaults(availWidth, availHeight, margin.left, margin.right, context);
		int w = width > 0 ? width : measure(0, context);
		if (availWidth > 0 && w > availWidth) {
			w = availWidth;
		}
		int h = height > 0 ? height : measure(1, context);
		if (h < 0) {
			h = 0;
		}
		setLaidOutSize(w, h);
	}

	/** Sets the sizes a control falls back on before it is measured in its parent. */
	public void initDefaults(int parentWidth, int parentHeight, int leftMargin, int rightMargin, Context context) {
		if (defaultWidth <= 0) {
			defaultWidth = parentWidth > 0 ? parentWidth - leftMargin - rightMargin : AppConfig.getInstance().getScreenWidth();
		}
		if (defaultHeight <= 0) {
			defaultHeight = getDefaultHeight(false);
		}
	}

	/** Records a laid-out size under all the names the controls read it by. */
	protected void setLaidOutSize(int w, int h) {
		viewSize.width = w;
		viewSize.height = h;
		width = w;
		height = h;
		measuredWidth = w;
		measuredHeight = h;
		viewHeight = h;
		layoutDone = true;
		needsLayout = false;
	}

	/** Gives the view its final size, as the parent or page decided it. */
	public void applySize(Size newSize, Context context) {
		setLaidOutSize(newSize.width, newSize.height);
	}

	public void setSize(Size newSize, Context context) {
		applySize(newSize, context);
	}

	/** Laid-out size along axis 0 (width) or 1 (height), measured when not laid out yet. */
	public int getFrameSize(int axis, Context context) {
		int laidOut = axis == 0 ? viewSize.width : viewSize.height;
		return laidOut > 0 ? laidOut : measure(axis, context);
	}

	public Size getViewSize() {
		return viewSize;
	}

	public Size getContentSize() {
		return contentSize;
	}

	public Rect2 getBounds() {
		return bounds;
	}

	public Rect2 getContentRect() {
		return bounds;
	}

	public void setNeedsLayout(boolean needsLayout) {
		this.needsLayout = needsLayout;
	}

	public boolean hasHeightOffset() {
		return heightOffset > 0;
	}

	/** Reads the margins from the style after a script changed them. */
	public void updateMargins() {
		if (style != null) {
			int total = getBaseSize();
			margin.top = style.getMarginTop(total, margin.top, 0);
			margin.right = style.getMarginRight(total, margin.right, 0);
			margin.bottom = style.getMarginBottom(total, margin.bottom, 0);
			margin.left = style.getMarginLeft(total, margin.left, 0);
		}
	}

	/**
	 * Lays the view out again after its content or style changed, then repaints the page. child is
	 * the changed descendant (null for the view itself); when propagate is set the containers up
	 * the tree are laid out again too.
	 */
	public void relayout(PageView child, boolean propagate, boolean repaint) {
		needsLayout = true;
		if (propagate && parent != null) {
			parent.onChildChanged(this, true, repaint);
			parent.relayout(this, true, repaint);
			return;
		}
		HtmlPage p = getPage();
		if (parent == null && p != null && p.rootElement == this && viewSize.width > 0) {
			// The root is laid out by its page, which also gives the body its height.
			p.relayout(viewSize.width, viewSize.height);
		} else {
			int w = viewSize.width > 0 ? viewSize.width : getBaseSize();
			layoutAt(w, viewSize.height > 0 ? viewSize.height : -1, -1, -1, GaeaManager.getAppContext());
		}
		if (repaint) {
			repaint();
		}
	}

	/** Lays the view and the containers above it out again and repaints. */
	public void relayout() {
		relayout(null, true, true);
	}

	/** The content of the view changed: it is laid out again. */
	public void onRefresh() {
		relayout();
	}

	/** Lays child out again inside the view. */
	public void layoutView(PageView child, Context context) {
		relayout(child, true, true);
	}

	/** The text the view shows. */
	public String getContentText() {
		return text;
	}

	/** The markup inside the view's node, "" when it has none. */
	public String getContentHtml() {
		return node != null && node.innerHtml != null ? node.innerHtml : "";
	}

	/** Sets the view up afresh at its next draw, then lays it out again. */
	public void refreshLayout() {
		initialized = false;
		relayout();
	}

	public void refresh(PageView child, boolean propagate, boolean repaint) {
		relayout(child, propagate, repaint);
	}

	public void invalidateWith(PageView child, boolean propagate, boolean repaint) {
		relayout(child, propagate, repaint);
	}

	public void loadContent(PageView child, boolean propagate, boolean repaint) {
		relayout(child, propagate, repaint);
	}

	/** Called on the parent when a child's size may have changed. */
	public void onChildChanged(PageView child, boolean notify, boolean keepTitle) {
	}

	/** Marks the style as changed so the next draw reads it again. */
	public void markDirty(boolean layoutToo) {
		styleDrawn = false;
		styleResolved = false;
		styleApplied = false;
		needsRedraw = true;
		if (layoutToo) {
			needsLayout = true;
		}
	}

	// ------------------------------------------------------------------ painting

	/**
	 * Draws the view in rect, as the containers call it: records the rect, fills the style
	 * background and border, then runs draw, onDraw and paint.
	 */
	public void drawContent(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		bounds.set(rect);
		if (!visible || hidden) {
			return;
		}
		prepareDraw();
		drawBackground(canvas, rect);
		draw(canvas, rect, context, dc);
		firstDrawDone = true;
		needsRedraw = false;
		redrawNeeded = false;
	}

	/**
	 * Readies the view for a draw: its style is read before the first one. drawInitialized stays
	 * the views' own (a page switch bar lays out its items under it).
	 */
	public void prepareDraw() {
		if (!styleDrawn) {
			applyStyle();
			styleDrawn = true;
		}
	}

	protected void drawBackground(Canvas2 canvas, Rect2 rect) {
		if (backgroundColor != 0) {
			canvas.drawRect(rect, backgroundColor, cornerRadius, -1.0, Paint.Style.FILL);
		}
		if (borderWidth > 0 && borderColor != 0) {
			canvas.drawRect(rect, borderColor, cornerRadius, borderWidth, Paint.Style.STROKE);
		}
	}

	/** Paints what the view shows in rect; the controls override it or onDraw and paint. */
	public void draw(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		onDraw(canvas, rect, context, dc);
	}

	public void onDraw(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
		paint(canvas, rect, context, dc);
	}

	public void paint(Canvas2 canvas, Rect2 rect, Context context, DrawContext dc) {
	}

	/** Asks for the page the view is on to be drawn again. */
	public void repaint() {
		needsRedraw = true;
		HtmlPage p = getPage();
		if (p != null && !p.isHidden) {
			GaeaManager.getInstance().renderPage(null, false);
		}
	}

	public void redraw() {
		repaint();
	}

	public void invalidateView() {
		repaint();
	}

	public void requestRedrawOnce() {
		if (!redrawNeeded) {
			redrawNeeded = true;
			repaint();
		}
	}

	public void refresh() {
		repaint();
	}

	public void refresh(boolean relayoutToo) {
		if (relayoutToo) {
			relayout(null, true, true);
		} else {
			repaint();
		}
	}

	public void refreshView() {
		refresh();
	}

	public void updateView() {
		refresh();
	}

	/**
	 * Shows the progress of a transfer the view waits for: done of total bytes at the given
	 * stage. A plain view only repaints.
	 */
	public void updateView(int done, int total, TransferState state, Context context) {
		repaint();
	}

	public void tick() {
		int n = getChildCount();
		for (int i = 0; i < n; i++) {
			PageView child = getChild(i);
			if (child != null) {
				child.tick();
			}
		}
	}

	// ------------------------------------------------------------------ visibility

	public boolean isVisible() {
		return visible && !hidden;
	}

	/** Shown when visible and every ancestor is visible. */
	public boolean isShown() {
		for (PageView v = this; v != null; v = v.parent) {
			if (!v.isVisible()) {
				return false;
			}
		}
		return true;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setVisibleState(boolean visible) {
		setVisible(visible);
	}

	public void setPageVisible(boolean visible) {
		setVisible(visible);
		repaint();
	}

	public void hide() {
		setVisibleState(false);
	}

	public void hideView() {
		hide();
		onHide();
	}

	public void hidePopView() {
		hideView();
	}

	public void setInView(boolean inView) {
		this.inView = inView;
	}

	public void setInViewport(boolean inView) {
		setInView(inView);
	}

	/** Whether the last draw put any of the view inside the page's visible area. */
	public boolean isOnScreen() {
		return inView && bounds.width > 0 && bounds.height > 0;
	}

	/** Covered when a popup or overlay of the page is drawn over it. */
	public boolean isCovered() {
		HtmlPage p = getPage();
		return p != null && (p.keepScreenOn || p.overlayView != null);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		this.isSelected = selected;
	}

	// ------------------------------------------------------------------ lifecycle

	public void onShow() {
		setVisible(true);
	}

	public void onHide() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
		onPause();
	}

	public void onRecycle() {
	}

	public void onUnload() {
	}

	public void onDestroy() {
		release();
	}

	public void d_() {
		onPause();
	}

	public void e_() {
		onResume();
	}

	/** Drops what the view holds; it is not drawn again after this. */
	public void release() {
		if (style != null && style != viewStyle) {
			style.release();
		}
		// a released view leaves its page's lookups, where register listed it
		HtmlPage p = page;
		if (attached && p != null) {
			unlist(p.elementsByName, id);
			unlist(p.elementsByName, name);
			unlist(p.elementsByTag, getTagName());
			unlist(p.elementsByClass, className);
		}
		attached = false;
		touchTracking = false;
		pressed = false;
	}

	public void dispose() {
		release();
	}

	// ------------------------------------------------------------------ focus and press state

	public boolean isFocusable() {
		return ((flags | viewFlags) & 1) != 0 && !disabled;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		if (this.focused != focused) {
			this.focused = focused;
			repaint();
		}
	}

	public void focus() {
		HtmlPage p = getPage();
		if (p != null) {
			if (p.modalElement != null && p.modalElement != this) {
				p.modalElement.setFocused(false);
			}
			p.modalElement = this;
		}
		setFocused(true);
	}

	/** Gives or takes the focus; returns whether the view can hold it. */
	public boolean setFocus(boolean focus) {
		if (focus && !isFocusable()) {
			return false;
		}
		setFocused(focus);
		return true;
	}

	public boolean isScreenContainer() {
		return false;
	}

	public void resetFocus() {
		setFocused(false);
	}

	/** Sets the pressed look; returns whether it changed. */
	public boolean setPressed(boolean pressed) {
		if (this.pressed == pressed) {
			return false;
		}
		this.pressed = pressed;
		repaint();
		return true;
	}

	public void beginPress() {
		setPressed(true);
	}

	public void startPress() {
		beginPress();
	}

	public void showPressed() {
		beginPress();
	}

	public void endPress() {
		setPressed(false);
	}

	public boolean afterDismiss() {
		endPress();
		touchTracking = false;
		return true;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		if (attributes != null) {
			attributes.set(222, String.valueOf(disabled));
		}
		repaint();
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isLocked() {
		return locked || disabled;
	}

	/** Busy while the page is loading or another view holds the touch. */
	public boolean isBusy() {
		HtmlPage p = getPage();
		return p != null && (p.isLoading || p.isDragging);
	}

	/** Whether the view or a container above it is being scrolled. */
	public boolean isScrolling() {
		for (PageView v = this; v != null; v = v.parent) {
			if (v.scrolling || v.isScrolling || v.flinging) {
				return true;
			}
		}
		return false;
	}

	/** Notes whether the page is being dragged; a redraw is due once it stops. */
	public void refreshState(boolean dragging) {
		scrolling = dragging;
		if (!dragging) {
			redrawNeeded = true;
		}
	}

	public boolean isMoved() {
		return moved;
	}

	// Point tests of the touch handlers; x and y are canvas coordinates.

	public boolean containsPoint(int x, int y) {
		return bounds.contains(x, y);
	}

	public boolean isInsideView(int x, int y) {
		return containsPoint(x, y);
	}

	public boolean isOutside(int x, int y) {
		return !containsPoint(x, y);
	}

	/** Whether the finger moved more than 10 px from where the touch went down. */
	public boolean isPointerMoved(int x, int y) {
		return Math.abs(x - downPoint.x) > 10 || Math.abs(y - downPoint.y) > 10;
	}

	/** A release is taken without acting on it while clicks are blocked. */
	public boolean consumeTouch(int x, int y) {
		return isClickBlocked(x, y);
	}

	/** Clicks are blocked while the page scrolls or the page's overlay holds them back. */
	public boolean isClickBlocked(int x, int y) {
		return isScrolling() || !OverlayView.allowClick;
	}

	/** Whether the point lies on the scroll bar strip of the nearest scrolling container. */
	public boolean isInScrollbar(int x, int y) {
		for (PageView v = parent; v != null; v = v.parent) {
			if (v instanceof ScrollContainerView) {
				Rect2 r = v.bounds;
				return r.contains(x, y) && x >= r.x + r.width - StringUtil.dipToPx(16);
			}
		}
		return false;
	}

	/** A view takes touches when shown, enabled and either focusable or linked. */
	public boolean isTouchable() {
		return isShown() && !disabled && (isFocusable() || getHref().length() > 0);
	}

	public EventState getEventState() {
		return eventState;
	}

	public void resetTouchState() {
		touchTracking = false;
		touchPending = false;
		touchConsumed = false;
		moved = false;
		scrolling = false;
		flinging = false;
		if (pressed) {
			setPressed(false);
		}
		eventState.pendingClick = null;
	}

	public boolean hasItems() {
		return getChildCount() > 0;
	}

	public boolean hasContent() {
		return getChildCount() > 0;
	}

	// ------------------------------------------------------------------ events

	/**
	 * Routes an event to the handler for its kind: touch down, move, up (PointerEvent), drag,
	 * dismiss, fling, load, scroll and key events; anything else goes to handleEvent.
	 */
	public boolean dispatchEvent(AppPaths event) {
		if (event == null) {
			return false;
		}
		if (event instanceof TouchDownEvent) {
			lastEventType = 0;
			return onTouchDownEvent((TouchDownEvent) event);
		}
		if (event instanceof MoveEvent) {
			lastEventType = 1;
			return onTouchDragEvent((MoveEvent) event);
		}
		if (event instanceof PointerEvent) {
			lastEventType = 2;
			return onTouchMoveEvent((PointerEvent) event);
		}
		if (event instanceof DragEvent) {
			return onScrollRequest((DragEvent) event);
		}
		if (event instanceof DismissEvent) {
			return onDismissEvent((DismissEvent) event);
		}
		if (event instanceof FlingEvent2) {
			return onFlingEvent((FlingEvent2) event);
		}
		if (event instanceof LoadEvent) {
			return onLoadEvent((LoadEvent) event);
		}
		if (event instanceof ScrollEvent) {
			return onChildEvent((ScrollEvent) event);
		}
		if (event instanceof ChildEvent) {
			return onChildEvent((ChildEvent) event);
		}
		if (event instanceof ScrollRequest) {
			return onScrollRequest((ScrollRequest) event);
		}
		if (event instanceof FlingEvent) {
			return onMultiTouch((FlingEvent) event);
		}
		if (event instanceof SwipeEvent) {
			return onSwipeGesture((SwipeEvent) event);
		}
		if (event instanceof KeyInputEvent) {
			return onKeyEvent((KeyInputEvent) event, GaeaManager.getAppContext());
		}
		return handleEvent(event, GaeaManager.getAppContext());
	}

	/** The key event of a native control, sent to the modal element. */
	public boolean dispatchKey(AppPaths event, Context context) {
		return handleEvent(event, context);
	}

	public boolean dispatchNative(AppPaths event, Context context) {
		return handleEvent(event, context);
	}

	public boolean handleEvent(AppPaths event, Context context) {
		return handleEvent(event);
	}

	public boolean handleEvent(AppPaths event) {
		return false;
	}

	// Touch down: onTouchDownEvent, onTouchDown, onTap, onPointerUp, onTouchUp, onTouchMove and
	// handleEvent(TouchDownEvent) are the hooks, in that order.

	public boolean onTouchDownEvent(TouchDownEvent event) {
		return onTouchDown(event);
	}

	public boolean onTouchDown(TouchDownEvent event) {
		return onTap(event);
	}

	public boolean onTap(TouchDownEvent event) {
		return onPointerUp(event);
	}

	public boolean onPointerUp(TouchDownEvent event) {
		return onTouchUp(event);
	}

	public boolean onTouchUp(TouchDownEvent event) {
		return onTouchMove(event);
	}

	public boolean onTouchMove(TouchDownEvent event) {
		return handleEvent(event);
	}

	/** Starts tracking a touch that lands on a touchable view and shows it pressed. */
	public boolean handleEvent(TouchDownEvent event) {
		if (!isTouchable() || !bounds.contains(event.x, event.y)) {
			return false;
		}
		touchTracking = true;
		moved = false;
		downPoint.x = event.x;
		downPoint.y = event.y;
		downTime = System.currentTimeMillis();
		clickRect.set(bounds);
		beginPress();
		return true;
	}

	// Move: onTouchDragEvent, onMove, onDispatch, onTouchMove, onScrollStart.

	public boolean onTouchDragEvent(MoveEvent event) {
		return onMove(event);
	}

	public boolean onMove(MoveEvent event) {
		return onDispatch(event);
	}

	public boolean onDispatch(MoveEvent event) {
		return onTouchMove(event);
	}

	public boolean onTouchMove(MoveEvent event) {
		return onScrollStart(event);
	}

	/** A move of more than 10 px ends the press: the touch is a scroll, not a click. */
	public boolean onScrollStart(MoveEvent event) {
		if (!touchTracking) {
			return false;
		}
		movePoint.x = event.x;
		movePoint.y = event.y;
		if (Math.abs(event.x - downPoint.x) > 10 || Math.abs(event.y - downPoint.y) > 10) {
			moved = true;
			touchTracking = false;
			endPress();
			return false;
		}
		return true;
	}

	// Touch up: onTouchMoveEvent, onPointerEvent, onTouchEvent, onTouch, onTouchUp, onPointerUp,
	// handleClick, onClick.

	public boolean onTouchMoveEvent(PointerEvent event) {
		return onPointerEvent(event);
	}

	public boolean onPointerEvent(PointerEvent event) {
		return onTouchEvent(event);
	}

	public boolean onTouchEvent(PointerEvent event) {
		return onTouch(event);
	}

	public boolean onTouch(PointerEvent event) {
		return onTouchUp(event);
	}

	public boolean onTouchUp(PointerEvent event) {
		return onPointerUp(event);
	}

	public boolean onPointerUp(PointerEvent event) {
		return handleClick(event);
	}

	public boolean handleClick(PointerEvent event) {
		return onPointer(event);
	}

	public boolean onPointer(PointerEvent event) {
		return onClick(event);
	}

	/** Ends a tracked touch; released inside the view it is a click. */
	public boolean onClick(PointerEvent event) {
		if (!touchTracking) {
			return false;
		}
		touchTracking = false;
		endPress();
		if (bounds.contains(event.x, event.y)) {
			return handleClickEvent();
		}
		return true;
	}

	/** Clicks the view: the link of attribute 219 (onclick) or 216 (href) is opened. */
	public boolean handleClickEvent() {
		String url = getHref();
		if (url.length() == 0 || disabled) {
			return false;
		}
		return openUrl(url);
	}

	/** The click link of the view: onclick first, then href. */
	public String getHref() {
		if (attributes == null) {
			return "";
		}
		String url = attributes.getString(219, "");
		if (url.length() == 0) {
			url = attributes.getString(216, "");
		}
		return url;
	}

	/** Opens a link of the view: scripts run on the page, other links go to the page's handler. */
	public boolean openUrl(String url) {
		if (executeScript(url)) {
			return true;
		}
		String resolved = resolveUrl(url);
		HtmlPage p = getPage();
		if (p == null) {
			return false;
		}
		String target = attributes != null ? attributes.getString(234, "") : "";
		PageLink link = new PageLink(resolved, target, p.appId);
		return p.handleUrl(link, this, false, GaeaManager.getAppContext());
	}

	public boolean onClick(int control, Context context) {
		return handleClickEvent();
	}

	public boolean onSelect(int index, Context context) {
		return onClick(index, context);
	}

	public boolean onRefresh(int itemId, Context context) {
		return onClick(itemId, context);
	}

	/** Fires the page script bound to an event of the view. */
	public void fireEvent(int eventId, Context context) {
		if (attributes == null) {
			return;
		}
		String script = attributes.getString(eventId, "");
		if (script.length() > 0) {
			openUrl(script);
		}
	}

	public void onEvent(int eventId) {
		fireEvent(eventId, GaeaManager.getAppContext());
	}

	/** Menu (82) and back (4) keys bound to the view run its click link. */
	public boolean handleKey(int keyCode, Context context) {
		return handleClickEvent();
	}

	public boolean onKeyEvent(KeyInputEvent event, Context context) {
		return false;
	}

	/** A key of the device; the back and menu keys reach the views bound to them. */
	public boolean onKey(KeyEvent2 event, Context context) {
		return false;
	}

	// Scroll and drag requests: onScrollRequest, onDrag.

	public boolean onScrollRequest(DragEvent event) {
		return onDrag(event);
	}

	public boolean onDrag(DragEvent event) {
		return false;
	}

	public boolean onScrollRequest(ScrollRequest event) {
		return false;
	}

	/** A two-finger gesture on the view, as a pinch. */
	public boolean onMultiTouch(FlingEvent event) {
		return false;
	}

	public boolean onSwipeGesture(SwipeEvent event) {
		return false;
	}

	public boolean onChildEvent(ScrollEvent event) {
		return false;
	}

	public boolean onChildEvent(ChildEvent event) {
		return false;
	}

	// Dismiss: onDismissEvent, dispatchClick, onPointerCancel.

	public boolean onDismissEvent(DismissEvent event) {
		return dispatchClick(event);
	}

	public boolean dispatchClick(DismissEvent event) {
		return onPointerCancel(event);
	}

	/** A dismissed touch drops the press without a click. */
	public boolean onPointerCancel(DismissEvent event) {
		if (touchTracking) {
			return afterDismiss();
		}
		return false;
	}

	public boolean onFlingEvent(FlingEvent2 event) {
		return false;
	}

	public boolean onLoadEvent(LoadEvent event) {
		return false;
	}

	// ------------------------------------------------------------------ urls and scripts

	/** Resolves a link or file name of the view against its page's location. */
	public String resolveUrl(String url) {
		if (url == null || url.length() == 0) {
			return url;
		}
		HtmlPage p = getPage();
		if (p == null) {
			return url;
		}
		return StringUtil.resolveUrl(p.appId, url, p.baseUrl, p.pushIdentifier, p.window);
	}

	/** Resolves url against base when one is given, else against the page. */
	public String resolveUrl(String url, String base) {
		if (base == null || base.length() == 0 || url == null || url.length() == 0) {
			return resolveUrl(url);
		}
		HtmlPage p = getPage();
		if (p == null) {
			return url;
		}
		return StringUtil.resolveUrl(p.appId, url, base, p.pushIdentifier, p.window);
	}

	/** The link of url resolved against the page; src and refSrc are kept in the attributes. */
	public PageLink createLink(String url, String src, String refSrc, short target) {
		HtmlPage p = getPage();
		if (url == null || url.length() == 0 || p == null) {
			return null;
		}
		return new PageLink(resolveUrl(url), target, p.appId);
	}

	public String getUrl(String url) {
		return resolveUrl(url);
	}

	public String resolvePath(String url) {
		return resolveUrl(url);
	}

	public String resolveImage(String url, String base) {
		return resolveUrl(url, base);
	}

	public String expandUrl(String url) {
		return resolveUrl(url);
	}

	/** Whether url is the page's own current url. */
	public boolean isSameUrl(String url) {
		HtmlPage p = getPage();
		return p != null && url != null && url.equals(p.pageUrl);
	}

	/** Whether the file a url names is already in the local cache. */
	public boolean isCached(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}
		String path = resolvePath(url);
		return path != null && new java.io.File(path).exists();
	}

	/**
	 * Runs a "javascript:" url on the page's script engine; returns false for any other url,
	 * which the caller then opens as a link.
	 */
	public boolean executeScript(String url) {
		if (url == null || !url.regionMatches(true, 0, "javascript:", 0, 11)) {
			return false;
		}
		HtmlPage p = getPage();
		if (p != null) {
			if (p.jsEngine == null) {
				p.jsEngine = new JScript(p);
			}
			// kept in jsErrorFunction, as the page's own javascript: links keep it, so an error report names it
			p.jsErrorFunction = url.substring(11);
			p.jsEngine.parseScript(url.substring(11), false);
		}
		return true;
	}

	public boolean isJsUrl(String url) {
		return executeScript(url);
	}

	public boolean isScriptUrl(String url) {
		return executeScript(url);
	}

	public boolean handleScriptUrl(String url) {
		return executeScript(url);
	}

	/**
	 * Shows the popup menu a "name(id)" link names: the view with that id shows its menu.
	 */
	public void showPopup(String url, boolean fromLink) {
		HtmlPage p = getPage();
		int start = url != null ? url.indexOf('(') + 1 : 0;
		int end = start > 0 ? url.indexOf(')', start) : -1;
		if (p == null || end < start) {
			return;
		}
		PageView target = p.findElement(url.substring(start, end));
		if (target != null && target.getContextMenu() != null) {
			target.showContextMenu(url);
		}
	}

	/** Shows the popup menu bound to the view with a "showmenu(id)" link. */
	public void showContextMenu(String url) {
		focus();
		handleClickEvent();
	}

	/** The option or item nodes of a view that pops a menu, or null when it has none. */
	public ArrayList getMenu() {
		if (node == null) {
			return null;
		}
		ArrayList items = new ArrayList();
		int n = node.getChildCount();
		for (int i = 0; i < n; i++) {
			DomNode child = node.getChild(i);
			if (child.getTagType() == 77 || child.getTagType() == 48) {
				items.add(child);
			}
		}
		return items.size() > 0 ? items : null;
	}

	public ArrayList getContextMenu() {
		return getMenu();
	}

	/**
	 * Fills a menu item from its node beyond the attributes the menu reads itself: its id, its
	 * place and its style (class rules and inline style).
	 */
	public void initMenuItem(MenuItem2 item, DomNode itemNode) {
		item.node = itemNode;
		item.owner = this;
		if (item.id == null || item.id.length() == 0) {
			item.id = itemNode.getAttributes().getString(228, "");
		}
		parseOptionStyle(item, itemNode);
	}

	/** Reads the class and inline style of an option node into the option's style. */
	public void parseOptionStyle(MenuItem2 item, DomNode itemNode) {
		StyleAttributes attrs = itemNode.getAttributes();
		item.className = attrs.getString(203, "");
		String inline = attrs.getString(238, "");
		HashMap props = new HashMap();
		if (item.className.length() > 0) {
			HtmlPage p = getPage();
			StyleConfig sc = p != null ? ViewFactory.getInstance().findStyle(getViewType(), p.appId, item.className) : null;
			CssStyle classStyle = sc != null && sc.style != null ? sc.style : new CssStyle();
			if (classStyle.properties != null) {
				props.putAll(classStyle.properties);
			}
		}
		if (inline.indexOf(':') > 0) {
			parseInlineStyle(inline, props);
		}
		item.style.putProperties(props);
	}

	/**
	 * The markup of the popup page a menu opens: one link per shown item, the checked one marked.
	 */
	public String buildMenuHtml(ArrayList items) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html><body>");
		for (int i = 0; i < items.size(); i++) {
			MenuItem2 item = (MenuItem2) items.get(i);
			if (item.hidden) {
				continue;
			}
			sb.append("<div class=\"").append(item.checked ? "menuitem-checked" : "menuitem").append("\">");
			sb.append("<a href=\"").append(escapeHtml(item.url)).append("\" target=\"")
					.append(escapeHtml(item.target)).append("\"");
			if (item.disabled) {
				sb.append(" disabled=\"true\"");
			}
			sb.append(">").append(escapeHtml(item.text)).append("</a></div>");
		}
		sb.append("</body></html>");
		return sb.toString();
	}

	static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Opens or loads the view's content from url. */
	public void loadUrl(String url) {
		if (url != null && url.length() > 0) {
			openUrl(url);
		}
	}

	/** Closes the popup or expanded state of the view. */
	public void closeMenu() {
		collapse();
	}

	public void collapse() {
		if (focused) {
			setFocused(false);
		}
		repaint();
	}

	// ------------------------------------------------------------------ form values

	public String getValue() {
		return value;
	}

	public String getValue2() {
		return getValue();
	}

	public String getStringValue() {
		return getValue();
	}

	public String getValueString() {
		return getValue();
	}

	public String getDefaultValue() {
		return defaultValue != null ? defaultValue : "";
	}

	/** The kind of value the control submits, from its type attribute. */
	public String getValueType() {
		return attributes != null ? attributes.getString(204, "") : "";
	}

	public String getInputType() {
		return attributes != null ? attributes.getString(204, getDefaultType()) : getDefaultType();
	}

	public String getTypeName() {
		return getInputType();
	}

	public String getDefaultType() {
		return "text";
	}

	public void applyValue(String value) {
		this.value = value;
		if (attributes != null) {
			attributes.set(201, value);
		}
	}

	public void setValue(String value) {
		applyValue(value);
		repaint();
	}

	public void setProperty(String value) {
		applyValue(value);
	}

	/**
	 * Adds the view's name and value to a form being submitted. Disabled or nameless controls
	 * add nothing; the result says whether the form may go on.
	 */
	public boolean collectForm(FormData data) {
		return collectFormData(data);
	}

	public boolean collectFormData(FormData data) {
		return onSave(data);
	}

	public boolean onSave(FormData data) {
		return writeState(data);
	}

	public boolean writeState(FormData data) {
		if (!disabled && name != null && name.length() > 0 && data != null) {
			String v = getValue();
			data.add(name, v != null ? v : "");
		}
		return true;
	}

	/** Puts the control back to its value from the markup. */
	public void reset() {
		if (attributes != null) {
			value = markupValue;
			attributes.set(201, markupValue);
		}
	}

	public void setFilePath(String path) {
		applyValue(path);
	}

	/** The native input opened over the view closed with text. */
	public void onInputDone(String text, Object extra, int cursor) {
		applyValue(text);
		relayout();
	}

	/** An event about the native input of the view, as its text changing. */
	public void sendEvent(AppPaths event) {
		dispatchEvent(event);
	}

	/**
	 * A page the view asked for arrived as the file at url: id names the request, index the page
	 * and param its parameter; clearing keeps the view from repainting.
	 */
	public void onResourceLoaded(String url, String id, String index, String param, boolean clearing) {
	}

	public void onResult(String path, Object data, int size) {
		setFilePath(path);
	}

	public void onDataReceived(byte[] data, int stateCode, int sessionKey, String header) {
		setImageBody2(data, stateCode, sessionKey, header);
	}

	public void setImageBody2(byte[] data, int state, int session, String contentType) {
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** Loads the view's content again; with needLayout the view is laid out afresh too. */
	public boolean reloadPage(boolean needLayout) {
		if (needLayout) {
			relayout(null, true, true);
		} else {
			repaint();
		}
		return true;
	}

	/** Input state a script can clear: the click held until the touch ends. */
	public static class EventState {
		public Object pendingClick;
	}

	/** One attribute of the element, read and written through the view. */
	public class AttrValue {
		private final int id;

		AttrValue(int id) {
			this.id = id;
		}

		public String getValue() {
			return attributes != null ? attributes.getString(id, "") : "";
		}

		public void setValue(String value) {
			if (attributes != null) {
				attributes.set(id, value);
			}
			needsLayout = true;
		}
	}
}
