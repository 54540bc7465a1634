/*
 * Turns a parsed markup document into a tree of page views and runs that tree as one page of an
 * app window. loadDocument reads the style sheets, makes sure a body node exists, builds the view
 * tree, runs the head scripts and lays the tree out, then rebuilds the flat element list that
 * later loops walk for animations, saved values and layout flags. Touch, scroll, key and tap
 * events come in through the on* and handle* methods, pass an open popup layer or overlay first,
 * and are shifted into page coordinates when the page has its own rectangle. handleUrl turns link
 * targets into requests sent through the EventDispatcher or aSend. onStart2, onStop2, onLoad2 and
 * onDestroy2 call the body's lifecycle scripts, and release tears down views, caches, map views
 * and drawing bitmaps.
 */
package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.bluetooth.BluetoothPrint;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.apps.AppInfo;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.DefaultSettings;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.util.CssUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.common.xml.ConfigNode;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.common.db.DbHandle;
import com.welmerex.gaea.client.core.action.ActionRequest;
import com.welmerex.gaea.client.core.action.BaseView;
import com.welmerex.gaea.client.core.action.DisplayMode;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.DragEvent;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.core.action.FlingEvent;
import com.welmerex.gaea.client.core.action.KeyEvent2;
import com.welmerex.gaea.client.core.action.LoadEvent;
import com.welmerex.gaea.client.core.action.LocalPageRequest;
import com.welmerex.gaea.client.core.action.LongPressEvent;
import com.welmerex.gaea.client.core.action.MultiTouchEvent;
import com.welmerex.gaea.client.core.action.NativeEvent;
import com.welmerex.gaea.client.core.message.OpenUrlRequest;
import com.welmerex.gaea.client.core.action.PageDestroyEvent;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.core.action.PageStartRequest;
import com.welmerex.gaea.client.core.action.ReloadEvent;
import com.welmerex.gaea.client.core.event.ResetAppEvent;
import com.welmerex.gaea.client.core.action.ScrollEvent;
import com.welmerex.gaea.client.core.action.TapEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.action.TouchMoveEvent;
import com.welmerex.gaea.client.core.action.TouchUpEvent;
import com.welmerex.gaea.client.core.action.UiEvent;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.WindowManager2;
import com.welmerex.gaea.client.core.url.UrlParser;
import com.welmerex.gaea.client.core.url.UrlType;
import com.welmerex.gaea.client.html.style.CssParser;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.dom.TagIds;
import com.welmerex.gaea.client.html.js.JSAudioPlayerHolder;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.AnimatableElement;
import com.welmerex.gaea.client.html.view.AnimatedImage;
import com.welmerex.gaea.client.html.view.AnimationMenuView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.ContainerElement;
import com.welmerex.gaea.client.html.view.DrawableLoader;
import com.welmerex.gaea.client.html.view.FormField;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.MediaView;
import com.welmerex.gaea.client.html.view.MenuBarView;
import com.welmerex.gaea.client.html.view.MenuContainer;
import com.welmerex.gaea.client.html.view.OverlayView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.TabItem;
import com.welmerex.gaea.client.html.view.TitleBar;
import com.welmerex.gaea.client.html.view.effect.Transition;
import com.welmerex.gaea.client.view.StyleConfig;
import com.welmerex.gaea.client.view.ViewFactory;
import com.welmerex.gaea.client.view.ViewRecord;
import com.welmerex.gaea.client.view.ViewRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Most state lives in public fields that the methods below read and reset; resetState gives them
 * their starting values before either constructor does anything else.
 */
public class HtmlPage extends BaseView
{
	/**
	 * Shared by every page: while set, onTouchDown, onTouchMove, onTouchUp and handleKeyEvent do
	 * nothing and return false.
	 */
	public static boolean eventsBlocked;
	/**
	 * Shared counter raised once per constructed page by bumpCounter; release hands its current
	 * value to DrawableLoader.
	 */
	private static long sequence = 0L;
	public static NavState navState = NavState.None;
	/**
	 * Touch-down point of the current gesture, stored after the shift into page coordinates when
	 * the page has its own rectangle.
	 */
	public Point3 touchDown;
	/**
	 * Last touch point, updated on touch-down and on any move the view tree does not take.
	 */
	public Point3 lastTouch;
	public Size contentSize;
	public boolean firstLayout;
	/**
	 * Maps a name to a list of elements; findElement returns the last element in that list.
	 */
	public HashMap elementsByName;
	public HashMap elementsByKey;
	public HashMap elementsByClass;
	public HashMap elementsByTag;
	public PageView menuElement;
	public PageView backElement;
	public CssParser scriptSink;
	public int pageIndex;
	public String onLoadScript;
	public String onStartScript;
	public String onStopScript;
	public String onDestroyScript;
	public boolean isReady;
	public ByteArrayOutputStream responseBuffer;
	public PageView cachedElement;
	public boolean isLoading;
	public boolean isResizing;
	public String pendingUrl;
	public int pendingFlags;
	public Class targetClass;
	public boolean isFixedSize;
	public Transition transition;
	public MenuBarView popupLayer;
	public OverlayView overlayView;
	/**
	 * -1 until set by code outside this class; resetState starts both cursor values at -1.
	 */
	public int cursorX;
	public int cursorY;
	public boolean isDragging;
	public boolean isVisible;
	public boolean isScrollable;
	/**
	 * Starts at 0 from resetState, the same value getDefaultZoom returns.
	 */
	public int zoomLevel;
	public String jsErrorFunction;
	public String shakeMessage;
	public String shakeScript;
	public boolean showSwitchView;
	public boolean isOverlapping;
	public boolean isPreview;
	public boolean isTransparent;
	public int inputTextColor;
	public int inputBgColor;
	public int inputBorderColor;
	public int labelColor;
	public int headerColor;
	public int hintColor;
	/**
	 * Width and radius default to 1 and dp(4) in loadStyleConfig and may be replaced by the app's
	 * style config.
	 */
	public int borderWidth;
	public int borderRadius;
	public String fontName;
	public int headerBgColor;
	public int selectedColor;
	public int selectedBgColor;
	public Context hostContext;
	public int backgroundColor;
	public int borderColor;
	public int extraHeight;
	public HashMap resourceCache;
	public String statusText;
	/**
	 * -1 until a request sets it.
	 */
	public int requestCode;
	/**
	 * When greater than 0 and no page URL is set, computePageRect places the page with
	 * StringUtil.applyRect using this mode.
	 */
	public int snapMode;
	/**
	 * The window stack the page belongs to; many methods treat null as "not in a window" and fall
	 * back to the current stack or to defaults.
	 */
	public WindowManager2 window;
	/**
	 * Created in onStart2 only when a shake script is set, together with the sensor manager and
	 * vibrator.
	 */
	Handler shakeHandler;
	private String onResizeScript;
	private String menuBindScript;
	private String backBindScript;
	private HashMap stringStore;
	private HashMap arrayStore;
	private SensorManager sensorManager;
	Vibrator vibrator;
	/**
	 * Lazily created by getBgTasks; release casts each entry to BaiduMapView and releases it.
	 */
	private List bgTasks;
	/**
	 * Lazily created by getActiveViews; release casts each entry to GaodeMapView and disposes it.
	 */
	private List activeViews;
	public boolean keepScreenOn;
	public boolean isShaking;
	/**
	 * Front and back drawing buffers, created together once by ensureBuffers and recycled at the
	 * end of release.
	 */
	public Bitmap frontBitmap;
	public Canvas frontCanvas;
	public Canvas2 frontRenderer;
	public Bitmap backBitmap;
	public Canvas backCanvas;
	public Canvas2 backRenderer;
	/**
	 * Set by the first draw that is not offscreen; that draw is the one that may post the delayed
	 * redraw for autoFocusElement.
	 */
	public boolean hasDrawn;
	public PageView autoFocusElement;
	public Size viewSize;
	/**
	 * True only while relayout runs the resize script.
	 */
	public boolean isResizingJs;
	public String messageText;
	public int historyDepth;
	public HtmlPage rightPage;
	public HtmlPage leftPage;
	public HtmlPage mainPage;
	public boolean isNested;
	public boolean isHidden;
	public JSAudioPlayerHolder audioPlayer;
	public boolean isPrintMode;
	public PageView hoverElement;
	public boolean isPaging;
	/**
	 * -1 until the first draw or relayout; drawPage takes both being -1 as "never drawn" and only
	 * records the screen size.
	 */
	protected int lastViewWidth;
	protected int lastViewHeight;
	public String pageUrl;
	public HtmlParser document;
	public PageView rootElement;
	public boolean isLoaded;
	public ArrayList flatElements;
	public JScript jsEngine;
	public boolean scrollable;
	/** Set by a native view (map, browser, component) placed on the page. */
	public boolean requiresLogin;
	/** The touch-down of the current gesture fell inside this popup page. */
	public boolean isInitialized;
	/** A native page that may not be switched to yet (GaeaManager.switchPage). */
	public boolean isSuspended;
	/** Shown with a native view: the overlay view is shown rather than the switch view hidden. */
	public boolean overlayVisible;
	/** Opening the page shows the main (overlay) view. */
	public boolean needsMainView;
	/** Set, a scroll container of the page keeps its offset in savedScrollY while dragged. */
	public boolean keepScrollOffset;
	public int savedScrollY;
	/** Takes the pulls past the ends of the page's scroll containers; null for none. */
	public Object refreshHandler;
	/** The size the page is shown at when it has one of its own; 0 by 0 when it has none. */
	public Size fixedSize = new Size();
	/** How the page's block pages switch; 2 keeps a pager's pages from being swiped. */
	public int layoutMode;
	/** The parameter and the page names of a paged document, sent with its page requests. */
	public String requestParam;
	public HashMap pageNames;
	/** Set, the main view is reset when the page is shown again after the keyboard closes. */
	public boolean resetOnShow;
	public boolean isBusy;
	public Size maxSize;
	public Size viewportSize;
	public Rect2 dirtyRect;
	public PageView modalElement;
	/**
	 * Where the page sits on screen; full screen unless hasCustomRect is set, in which case events
	 * are shifted by its corner and drawing is clipped to it.
	 */
	public Rect2 screenRect;
	/**
	 * When set, touch, tap, scroll and multi-touch events have screenRect's corner subtracted,
	 * links go to the parent view's page, and Back ends at a delayed close request.
	 */
	public boolean hasCustomRect;
	public boolean isAutoSize;
	public Object parentView;
	public String title;
	public boolean isInteractive;
	/**
	 * -1 from resetState until a request sets it.
	 */
	public int pendingRequestId;
	/**
	 * The link last followed by handleUrl; with lastClickTime it lets a second click on the same
	 * link within 500 ms be ignored.
	 */
	public PageLink pageLink;
	public PageView focusedElement;
	/**
	 * release sets this to null, so it is only usable while the page is alive.
	 */
	public StringBuffer scriptText = new StringBuffer();
	/**
	 * Id of the page's single running timer, 0 for none; stopTimer clears it only when the id
	 * matches.
	 */
	public int timerId = 0;
	/**
	 * Source of nextId; wraps to 0 after handing out 90000.
	 */
	private int idCounter = 0;
	public boolean isActive = false;
	/**
	 * handleKeyEvent's Back handling on a page with its own rectangle sends no close request when
	 * this is 30.
	 */
	public int lastKeyCode = -1;
	/**
	 * Every non-recycled bitmap in this map is recycled by release before the map is dropped.
	 */
	public HashMap bitmapCache = new HashMap<>();
	/**
	 * Scroll events are passed on only when this is false or the main view is ready; release also
	 * refreshes the page manager's popups and views when it is set.
	 */
	public boolean isLayoutDirty = false;
	/**
	 * Default scale; computePageRect replaces it with the page style's scale.
	 */
	public double scale = 0.7;
	/**
	 * Kind of the last touch seen: 0 after touch-down, 1 after move, 2 after touch-up.
	 */
	public int lastEventType = -1;
	/**
	 * Time of the last followed link, checked with lastEventTime (set by onTouchUp) by handleUrl's
	 * 500 ms repeat check.
	 */
	long lastClickTime = -1L;
	long lastEventTime = -1L;
	boolean hasSensorFlag = false;
	/**
	 * Built once per page; onStart2 registers it and onStop2 and release unregister it.
	 */
	private SensorEventListener sensorListener = new ShakeSensorListener(this);
	public String appId;
	public String startUrl;
	public String baseUrl;
	/**
	 * Built from the app id and the hour, minute and second of creation with no padding; app
	 * "demo" at 9:05:07 gives "demo957". handleUrl copies it into each action request.
	 */
	public String sessionKey;
	public PageView selectedElement;
	public String charset;
	public String pushIdentifier;
	public String channelId;
	public String pageId;
	public short displayMode;

	public HtmlPage()
	{
		// resetState must run first: it creates the maps, sizes and rectangles the rest of the
		// constructor and later methods use.
		resetState();
		// The app id comes from the current window stack when the page manager has one with an app
		// id; otherwise it stays as resetState left it.
		PageManager pageManager = (PageManager) EventDispatcher.getInstance().getManager(0);
		WindowManager2 currentWindow;
		if (pageManager != null) {
			currentWindow = pageManager.currentStack();
		} else {
			currentWindow = null;
		}
		if (currentWindow != null && currentWindow.appId != null) {
			appId = currentWindow.appId;
		}
		startUrl = "";
		baseUrl = "";
		Calendar calendar = Calendar.getInstance();
		// Calendar fields 11, 12 and 13 are the hour of day, minute and second.
		int hour = calendar.get(11);
		int minute = calendar.get(12);
		int second = calendar.get(13);
		sessionKey = appId + hour + minute + second;
		selectedElement = null;
		charset = "";
		pushIdentifier = "";
		channelId = "";
		pageId = "";
		if (timerId != 0) {
			stopTimer(timerId);
			timerId = 0;
		}
		// Each new page raises the shared counter by one.
		bumpCounter();
	}

	public HtmlPage(String appId, String startUrl, String baseUrl)
	{
		resetState();
		// An empty or null app id is taken from the current stack. Unlike the first constructor,
		// this path calls currentStack without checking the page manager for null.
		if (appId == null || appId.length() == 0) {
			WindowManager2 currentWindow = ((PageManager) EventDispatcher.getInstance().getManager(0)).currentStack();
			if (currentWindow != null) {
				this.appId = currentWindow.appId;
			}
		}
		// The given id is used only when the current stack supplied none; a null stack id with an
		// empty argument leaves the app id empty.
		if (this.appId == null) {
			this.appId = appId;
		}
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(11);
		int minute = calendar.get(12);
		int second = calendar.get(13);
		sessionKey = this.appId + hour + minute + second;
		this.startUrl = startUrl;
		this.baseUrl = baseUrl;
		// The second constructor sets display mode 1, while the first leaves it at 0.
		displayMode = 1;
		selectedElement = null;
		charset = "";
		pushIdentifier = "";
		channelId = "";
		pageId = "";
		bumpCounter();
	}

	/**
	 * Puts the page back to its starting state: default flags, empty text, -1 markers for unset
	 * cursor, request, flags and last view size, fresh lookup maps and element list, and a
	 * full-screen rectangle taken from AppConfig. It does not touch appId, jsEngine, rootElement
	 * or document.
	 */
	private void resetState()
	{
		isLoading = false;
		title = "";
		isInteractive = true;
		isShaking = false;
		isReady = false;
		hasCustomRect = false;
		isLoaded = false;
		statusText = "";
		pageUrl = "";
		onResizeScript = "";
		window = null;
		pendingRequestId = -1;
		requestCode = -1;
		zoomLevel = 0;
		snapMode = 0;
		// The full-screen rectangle is the default; computePageRect and loadPage may replace it.
		screenRect = new Rect2(0, 0, AppConfig.getInstance().getWidth(), AppConfig.getInstance().getHeight());
		dirtyRect = new Rect2();
		isBusy = false;
		scrollable = true;
		isResizing = false;
		isTransparent = false;
		isDragging = false;
		firstLayout = true;
		showSwitchView = false;
		isOverlapping = false;
		keepScreenOn = false;
		touchDown = new Point3();
		lastTouch = new Point3();
		contentSize = new Size();
		viewportSize = new Size();
		maxSize = new Size();
		// Default page background and border colors parsed from CSS hex strings.
		backgroundColor = CssUtil.parseColor2("#fefefe", 0);
		borderColor = CssUtil.parseColor2("#cecece", 0);
		timerId = 0;
		lastViewWidth = -1;
		lastViewHeight = -1;
		modalElement = null;
		resourceCache = new HashMap<>();
		elementsByName = new HashMap<>();
		elementsByClass = new HashMap<>();
		elementsByTag = new HashMap<>();
		elementsByKey = new HashMap<>();
		flatElements = new ArrayList<>();
		scriptSink = new CssParser();
		pendingUrl = "";
		isLoading = false;
		cursorX = -1;
		cursorY = -1;
		pendingFlags = -1;
		isVisible = true;
		isScrollable = true;
		pushIdentifier = "";
		channelId = "";
		viewSize = new Size();
		messageText = "";
		leftPage = null;
		mainPage = null;
		rightPage = null;
		audioPlayer = null;
		isHidden = false;
		isPrintMode = false;
		historyDepth = 0;
		hoverElement = null;
		isNested = false;
		isPaging = false;
	}

	/**
	 * Calls the body's resize script only when a script engine, a non-empty script name and a
	 * visible window all exist; a script failure is logged, not thrown.
	 */
	private void runResizeScript()
	{
		try {
			if (jsEngine != null && onResizeScript != null && onResizeScript.length() > 0 && window != null && window.isVisible) {
				jsEngine.callJSFunction(onResizeScript);
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onResize(): " + e.getMessage());
		}
	}

	/**
	 * Moves rect to the view registry's x and y, then pulls it left or up so it ends at the screen
	 * edge. Screen width 480, x 400 and width 200 gives x 280. The width and height are not
	 * changed.
	 */
	private void fitToScreen(Rect2 rect)
	{
		int x = GaeaManager.viewRegistry.x;
		int y = GaeaManager.viewRegistry.y;
		int screenWidth = AppConfig.getInstance().getWidth();
		int screenHeight = AppConfig.getInstance().getHeight();
		rect.x = x;
		rect.y = y;
		if (rect.width + rect.x > screenWidth) {
			rect.x = screenWidth - rect.width;
		}
		if (rect.height + rect.y > screenHeight) {
			rect.y = screenHeight - rect.height;
		}
	}

	/**
	 * Adds element and, for container types, everything below it, children before their container,
	 * so a parent always follows its descendants in the list.
	 */
	private void collectElements(PageView element, ArrayList list)
	{
		if (element != null) {
			int type = element.getType();
			// container types: their children are collected before the container itself
			if (type >= 0 && type <= 34 && type != 16 || type == 32) {
				ContainerElement container = (ContainerElement) element;
				for (int index = 0; index < container.getChildCount(); index++) {
					collectElements(container.getChild(index), list);
				}
				list.add(element);
			} else {
				list.add(element);
			}
		}
	}

	/**
	 * Opens a local target. "openpage:" targets become an OpenUrlRequest. An existing file that
	 * does not end in xhtml or uixml is handed to StringUtil.openFile; one that does becomes a
	 * LocalPageRequest. A missing file falls back to the app's start page or shows an alert.
	 * Returns false when a new app's config is missing, empty or unreadable, or when the alert is
	 * shown; otherwise true.
	 */
	private boolean openLocalUrl(String url, String targetAppId, boolean isNew, short mode, Context context, boolean isSystem)
	{
		HashMap params = new HashMap<>();
		// The query parameters are split off into params; path is the URL without them and is what
		// the file checks use.
		String path = StringUtil.parseUrlParams(url, params);
		boolean result;
		if (path.startsWith("openpage:")) {
			OpenUrlRequest request = new OpenUrlRequest();
			request.url = path;
			request.appId = targetAppId;
			aSend(2, request, GaeaManager.appContext);
			result = true;
		} else {
			File file = new File(path);
			String configPath = StringUtil.combinePath(targetAppId, "config.xml");
			if (file.exists()) {
				if (!path.endsWith("xhtml") && !path.endsWith("uixml")) {
					StringUtil.openFile(path, context);
				} else {
					LocalPageRequest request = new LocalPageRequest();
					request.url = path;
					request.params = params;
					request.mode = mode;
					request.isNew = isNew;
					request.pushIdentifier = pushIdentifier;
					request.channelId = channelId;
					String version = "";
					// A new app must have a non-empty config.xml that parses; its version goes
					// into the later load check. Without it nothing is sent and the method returns
					// false.
					if (isNew) {
						if (targetAppId != null && targetAppId.length() > 0) {
							request.appId = targetAppId;
						}
						AppConfig.getInstance().lastAppId = targetAppId;
						File configFile = new File(configPath);
						if (!configFile.exists() || configFile.length() <= 0L) {
							return false;
						}
						ConfigNode config = XmlParser.parse(configPath, context);
						if (config == null) {
							return false;
						}
						version = config.getChild("version").getText();
					} else {
						// A page opened in the current app keeps this page's app id, not the one
						// passed in.
						request.appId = appId;
					}
					request.extension = StringUtil.getFileExt(path);
					aSend(1, request, context);
					// When the network is down for a newly opened app, a non-silent load check
					// with the config version is posted to the main thread after the request is
					// sent.
					if (isNew && !StringUtil.isNetworkOk()) {
						ResetAppEvent check = new ResetAppEvent(request.appId, version);
						check.isSilent = false;
						StringUtil.mainHandler.post(new LoadCheckTask(this, check, context));
					}
				}
				result = true;
			} else {
				AppInfo appInfo = StringUtil.loadAppInfo(configPath, context);
				// The start page is resolved against this page's app id and base URL, not the
				// target app's.
				String startPage = appInfo != null && appInfo.startPage != null && appInfo.startPage.length() > 0
						? StringUtil.resolveUrl(appId, appInfo.startPage, baseUrl, pushIdentifier, window) : null;
				// Comparing paths without parameters stops the recursion: when the missing file is
				// the start page itself, the alert is shown instead.
				if (startPage != null && !path.equals(StringUtil.parseUrlParams(startPage, new HashMap<>()))) {
					result = openLocalUrl(startPage, appId, isNew, displayMode, context, isSystem);
				} else {
					StringUtil.showAlert(AlertType.ALERT_INFO,
							ResUtil.getString("EXMOBI_RES_MSG_TIP", context),
							ResUtil.getString("exmobi_res_msg_linkfilenotexist", context), "", null, 0,
							context);
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Called by both constructors, so getCounter equals the number of pages built since the class
	 * loaded.
	 */
	public static void bumpCounter()
	{
		sequence += 1L;
	}

	public static long getCounter()
	{
		return sequence;
	}

	public Size getViewSize()
	{
		return viewSize;
	}

	/**
	 * Returns the same object as getViewSize.
	 */
	public Size getScrollOffset()
	{
		return viewSize;
	}

	/**
	 * Replaces the view size.
	 */
	public void setScrollOffset(Size size)
	{
		setViewSize(size);
	}

	/**
	 * Whether the page belongs to the home app's window.
	 */
	public boolean isHomeWindow()
	{
		return window != null && window.isHomePage();
	}

	/**
	 * Ends the page's timer with that id; a page runs one timer at a time.
	 */
	public void stopTimer(int id)
	{
		if (timerId == id) {
			timerId = 0;
		}
	}

	public int getDefaultZoom()
	{
		return 0;
	}

	public Context getHostContext()
	{
		return hostContext;
	}

	/**
	 * With a name, returns the data of the first form whose name matches, or an empty FormData
	 * when none does. With a null or empty name, returns the first form's data. Without any form,
	 * returns an empty FormData.
	 */
	public FormData getFormData(String formName)
	{
		FormData formData = new FormData();
		if (elementsByTag.containsKey("form")) {
			ArrayList forms = (ArrayList) elementsByTag.get("form");
			if (forms != null && forms.size() != 0) {
				if (formName != null && !formName.equals("")) {
					int size = forms.size();
					for (int index = 0; index < size; index++) {
						FormField form = (FormField) forms.get(index);
						if (form.getName().equals(formName)) {
							return form.getFormData();
						}
					}
					return formData;
				}
				formData = ((FormField) forms.get(0)).getFormData();
			}
		}
		return formData;
	}

	/**
	 * Searches only two levels: the root's container children that are selected, and their direct
	 * children. Returns the first MediaView set to auto-play. A null root throws; onStart2 and
	 * onStop2 call this inside a try.
	 */
	public MediaView findAutoPlayMedia(PageView root)
	{
		ContainerElement container = (ContainerElement) root;
		for (int index = 0; index < container.children.size(); index++) {
			PageView child = container.children.get(index);
			if (child != null && child instanceof ContainerElement) {
				ContainerElement box = (ContainerElement) child;
				if (box.isSelected) {
					for (int inner = 0; inner < box.children.size(); inner++) {
						PageView item = box.getChild(inner);
						if (item != null && item instanceof MediaView
								&& ((MediaView) item).isAutoPlay()) {
							return (MediaView) item;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds a message of file, line and function for a script error. Line numbers of 1 or less
	 * report the page id with "not available". Otherwise it walks the script nodes in document
	 * order, removing each block's line span from the error line until the line falls inside a
	 * block, and names that block's file or the page. Returns "" when there is no document or the
	 * line lies past every block.
	 */
	public String getJsErrorInfo(int lineNumber)
	{
		String fileLabel = ResUtil.getString("exmobi_res_msg_jserrorfilename", hostContext);
		String lineLabel = ResUtil.getString("exmobi_res_msg_jserrorlinenumber", hostContext);
		String functionLabel = ResUtil.getString("exmobi_res_msg_jserrorfunctionname", hostContext);
		String notAvailable = ResUtil.getString("exmobi_res_msg_jserrornotget", hostContext);
		String result;
		if (lineNumber <= 1) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(fileLabel).append(pageId);
			buffer.append("\r\n").append(lineLabel).append(notAvailable);
			buffer.append("\r\n").append(functionLabel).append(jsErrorFunction);
			result = buffer.toString();
		} else if (document == null) {
			result = "";
		} else {
			DomNode root = document.getRoot();
			int childCount = root.getChildCount();
			StringBuffer buffer = new StringBuffer();
			for (int index = 0; index < childCount; index++) {
				DomNode child = root.getChild(index);
				// Only nodes of tag type 2 with children are searched, and in them only children
				// of tag type 87, the same nodes initScripts joins into the page script.
				if (child.getTagType() == 2 && child.getChildCount() > 0) {
					int headCount = child.getChildCount();
					for (int headIndex = 0; headIndex < headCount; headIndex++) {
						DomNode node = child.getChild(headIndex);
						if (node.getTagType() == 87) {
							String src = node.attributes.getAttr(253, "");
							if (src.length() > 0) {
								String scriptPath = StringUtil.resolveUrl(appId, src, baseUrl, pushIdentifier, window);
								String scriptSource = FileUtil.readText(scriptPath, GaeaManager.getAppContext());
								int lineCount = StringUtil.countLines(scriptSource) + 1;
								buffer.append(scriptSource).append("\r\n");
								// An external file spans countLines + 1 lines here. With
								// countLines 20 the span is 21, and error line 30 moves on to the
								// next block as line 9.
								int span = lineCount;
								if (lineNumber - span <= 0) {
									StringBuffer info = new StringBuffer();
									info.append(fileLabel).append(scriptPath);
									info.append("\r\n").append(lineLabel).append(lineNumber);
									info.append("\r\n").append(functionLabel).append(jsErrorFunction);
									return info.toString();
								}
								lineNumber -= span;
							} else if (node.getChildCount() > 0) {
								String source = document.getSource();
								String inline = node.getChild(0).attributes.getAttr(201, "");
								// The inline offset counts the lines of the page source up to just
								// after its first CDATA marker. indexOf gives -1 when there is
								// none, so cdataEnd is 8 and the inner loop stops.
								int cdataEnd = source.indexOf("<![CDATA[") + 9;
								if (cdataEnd < 9) {
									break;
								}
								int offset = StringUtil.countLines(source.substring(0, cdataEnd));
								if (inline.length() > 0) {
									int inlineLines = StringUtil.countLines(inline);
									buffer.append(inline).append("\r\n");
									int span = inlineLines + 1;
									if (lineNumber - span <= 0) {
										StringBuffer info = new StringBuffer();
										info.append(fileLabel).append(pageId);
										info.append("\r\n").append(lineLabel).append(lineNumber + offset);
										info.append("\r\n").append(functionLabel).append(jsErrorFunction);
										return info.toString();
									}
									lineNumber -= span;
								}
							}
						}
					}
				}
			}
			result = "";
		}
		return result;
	}

	/**
	 * Resizes the page to width by height. The body's height is the full height less a shown title
	 * bar and any height offsets of type 14 and 15 children. Height 800 with a shown title bar 60
	 * high and one offset of 100 gives a body 640 high.
	 */
	public void relayout(int width, int height)
	{
		ContainerElement root = (ContainerElement) rootElement;
		ContainerElement body = null;
		int bodyHeight = height;
		for (int index = 0; index < root.children.size(); index++) {
			PageView child = root.children.get(index);
			if (child.getType() != 14 && child.getType() != 15) {
				// A type 35 child is cast to TitleBar; its height counts only while it is shown.
				if (child.getType() == 35) {
					bodyHeight = ((TitleBar) child).isShown() ? bodyHeight - AppConfig.getInstance().titleBarHeight : bodyHeight;
				} else if (child.getType() == 3) {
					body = (ContainerElement) child;
				}
			} else if (child.hasHeightOffset()) {
				bodyHeight -= child.heightOffset;
			}
		}
		if (body != null) {
			// The body gets its size before the resize script runs, so the script sees the new
			// body size.
			body.setSize(new Size(width, bodyHeight));
		}
		// isResizingJs marks the time the resize script runs, for code that checks it.
		isResizingJs = true;
		runResizeScript();
		isResizingJs = false;
		// Layout goes from the origin here, while drawPage and loadDocument pass -1 for both
		// coordinates.
		rootElement.layoutAt(width, height, 0, 0, hostContext);
		root.applySize(new Size(width, height), hostContext);
		lastViewWidth = width;
		lastViewHeight = height;
		// Once the whole tree is laid out, every element's needs-layout flag is cleared.
		for (int index = 0; index < flatElements.size(); index++) {
			((PageView) flatElements.get(index)).setNeedsLayout(false);
		}
	}

	/**
	 * Makes the page current. Unless silent it shows the main view when showSwitchView is set and
	 * marks the page loaded. It runs the start script, resumes auto-play media when startMode is
	 * 2, has the page manager refresh its views, restarts the first body view, resets image
	 * animations and, with a shake script, registers the accelerometer listener. Each call
	 * registers the listener again; onStop2 and release unregister it.
	 */
	public void onStart2(int startMode, boolean silent)
	{
		if (showSwitchView && !silent) {
			GaeaManager.getInstance().showMainView();
		}
		if (!silent) {
			isLoaded = true;
		}
		try {
			if (jsEngine != null && onStartScript != null && onStartScript.length() > 0) {
				jsEngine.callJSFunction(onStartScript);
			}
			// Only start mode 2 resumes media; other modes leave paused media paused.
			if (startMode == 2) {
				MediaView media = findAutoPlayMedia(rootElement);
				if (media != null) {
					media.resume();
				}
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onStart(): " + e.getMessage());
		}
		try {
			PageManager pageManager = (PageManager) EventDispatcher.getInstance().getManager(0);
			if (pageManager != null) {
				pageManager.refreshViews(this);
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "native onStart(): " + e.getMessage());
		}
		ContainerElement root = (ContainerElement) rootElement;
		if (root != null) {
			int childCount = root.getChildCount();
			int index = 0;
			// Finds the first child of type 3, treats it as the body view and clears its stopped
			// flag; the loop always ends on the first pass that finds a body or runs out of
			// children.
			while (true) {
				BodyView body;
				if (index < childCount) {
					PageView child = root.getChild(index);
					if (child.getType() != 3) {
						index++;
						continue;
					}
					body = (BodyView) child;
				} else {
					body = null;
				}
				if (body != null) {
					body.isStopped = false;
				}
				break;
			}
		}
		resetAnimations();
		if (shakeScript != null && shakeScript.length() > 0) {
			sensorManager = (SensorManager) GaeaManager.appContext.getSystemService("sensor");
			vibrator = (Vibrator) GaeaManager.appContext.getSystemService("vibrator");
			shakeHandler = new ShakeHandler(this);
			// Sensor type 1 is the accelerometer and rate 3 is the normal delay; the ShakeHandler
			// and vibrator made above belong to this registration.
			sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(1), 3);
		}
	}

	/**
	 * When the root has no type 3 child, inserts a body node right after the first type 14 child
	 * or right before the first type 15 child, whichever comes first. Children of types 2, 14 and
	 * 15 get a body at index 2. With neither type present nothing is added.
	 */
	public void ensureBodyElement(Context context)
	{
		DomNode root = document.getRoot();
		int childCount = root.getChildCount();
		int index = 0;
		boolean hasBody;
		while (true) {
			if (index >= childCount) {
				hasBody = false;
				break;
			}
			if (root.getChild(index).getTagType() == 3) {
				hasBody = true;
				break;
			}
			index++;
		}
		if (!hasBody) {
			for (int position = 0; position < childCount; position++) {
				DomNode child = root.getChild(position);
				if (child.getTagType() == 14) {
					DomNode body = new DomNode(root.getDocument(), root, 0, 0);
					body.tagType = 3;
					body.name = "body";
					ArrayList children = root.children;
					position++;
					children.add(position, body);
					return;
				}
				if (child.getTagType() == 15) {
					DomNode body = new DomNode(root.getDocument(), root, 0, 0);
					body.tagType = 3;
					body.name = "body";
					ArrayList children = root.children;
					children.add(position, body);
					return;
				}
			}
			return;
		}
	}

	/**
	 * Both buffers are made only once, at the size of the first rect passed in; later calls with
	 * another size keep the old bitmaps.
	 */
	public void ensureBuffers(Context context, Rect2 rect)
	{
		if (frontBitmap == null) {
			frontBitmap = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888);
			frontCanvas = new Canvas(frontBitmap);
			frontRenderer = new Canvas2(context, rect.width, rect.height, frontCanvas);
			backBitmap = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888);
			backCanvas = new Canvas(backBitmap);
			backRenderer = new Canvas2(context, rect.width, rect.height, backCanvas);
		}
	}

	/**
	 * Asks the page manager to start this page by sending a PageStartRequest through dispatcher 0;
	 * the boolean argument is not read.
	 */
	public void requestStart(Context context, boolean unused)
	{
		PageStartRequest request = new PageStartRequest();
		request.page = this;
		EventDispatcher.getInstance().dispatch(0, request, context);
	}

	/**
	 * Draws the page into canvas within clip. When the screen size has changed since the last
	 * layout, it first works out a new page rectangle and lays the tree out again, the same way
	 * relayout does. Its first call only records the screen size and copies screenRect into
	 * dirtyRect.
	 */
	public void drawPage(Canvas2 canvas, Rect2 clip, Context context, DrawContext drawContext)
	{
		if (lastViewHeight == -1 && lastViewWidth == -1) {
			lastViewWidth = StringUtil.getScreenWidth();
			lastViewHeight = StringUtil.getScreenHeight();
			dirtyRect.set(screenRect);
		} else {
			int screenWidth = StringUtil.getScreenWidth();
			int screenHeight = StringUtil.getScreenHeight();
			// The tree is laid out again only when both the width and the height differ from the
			// last layout and a root exists.
			if (lastViewWidth != screenWidth && screenHeight != lastViewHeight && rootElement != null) {
				int width;
				int height;
				if (hasCustomRect) {
					if (isAutoSize) {
						// An auto-sized page whose dirty rectangle still equals its screen
						// rectangle is clamped to the screen and centered. On a 480 by 800 screen
						// a 600-wide rectangle first gets x -120, still too wide, so it becomes x
						// 0 and width 480; centering then gives x 0.
						if (dirtyRect.x == screenRect.x && dirtyRect.y == screenRect.y && dirtyRect.width == screenRect.width && dirtyRect.height == screenRect.height) {
							if (screenRect.y + screenRect.height > screenHeight) {
								screenRect.y = screenHeight - screenRect.height;
								if (screenRect.y + screenRect.height > screenHeight) {
									screenRect.y = 0;
									screenRect.height = screenHeight;
								}
							}
							if (screenRect.x + screenRect.width > screenWidth) {
								screenRect.x = screenWidth - screenRect.width;
								if (screenRect.x + screenRect.width > screenWidth) {
									screenRect.x = 0;
									screenRect.width = screenWidth;
								}
							}
							screenRect.x = (screenWidth - screenRect.width) / 2;
							screenRect.y = (screenHeight - screenRect.height) / 2;
							if (screenRect.y <= 0) {
								screenRect.y = 0;
							}
							if (screenRect.x <= 0) {
								screenRect.x = 0;
							}
						} else {
							// Otherwise the dirty rectangle gives the new size and place.
							screenRect.set(dirtyRect);
						}
						width = screenRect.width;
						height = screenRect.height;
					} else {
						// A page that is not auto-sized works out its rectangle again from its
						// style.
						computePageRect();
						width = screenRect.width;
						height = screenRect.height;
					}
				} else {
					screenRect.width = screenWidth;
					screenRect.height = screenHeight;
					height = screenHeight;
					width = screenWidth;
				}
				if (hasCustomRect) {
					setViewSize(new Size(screenRect.width, screenRect.height));
				} else {
					setViewSize(new Size(screenWidth, screenHeight));
				}
				// isResizing is set only while the resize script runs; finishResize later reads
				// the same flag.
				isResizing = true;
				runResizeScript();
				isResizing = false;
				ContainerElement root = (ContainerElement) rootElement;
				rootElement.layoutAt(width, height, -1, -1, context);
				root.applySize(new Size(width, height), context);
				lastViewWidth = screenWidth;
				lastViewHeight = screenHeight;
				for (int index = 0; index < flatElements.size(); index++) {
					((PageView) flatElements.get(index)).setNeedsLayout(false);
				}
				// The map view is hidden after every relayout.
				GaeaManager.getInstance().getMapView().setVisibility(View.GONE);
			}
		}
		if (rootElement != null) {
			if (hasCustomRect && screenRect != null && rootElement != null) {
				// A page with its own rectangle draws only where that rectangle meets the clip,
				// with the overlay drawn on top using the full clip. Its views are placed from the
				// rectangle's corner, as its touches are made relative to that corner.
				Rect2 visible = Rect2.intersect(screenRect, clip);
				visible.x -= screenRect.x;
				visible.y -= screenRect.y;
				int moved = canvas.getCanvas().save();
				canvas.getCanvas().translate(screenRect.x, screenRect.y);
				rootElement.draw(canvas, visible, context, drawContext);
				canvas.getCanvas().restoreToCount(moved);
				if (overlayView != null) {
					overlayView.draw(canvas, clip, context, drawContext);
				}
			} else if (rootElement != null) {
				if (!drawContext.isTransparent) {
					canvas.drawRect(clip, -16777216, 0, -1.0, Paint.Style.FILL);
				}
				rootElement.draw(canvas, clip, context, drawContext);
				if (overlayView != null) {
					overlayView.draw(canvas, clip, context, drawContext);
				}
			}
			// The first draw that is not offscreen, on a page with an auto-focus element, posts a
			// RedrawTask after 100 ms; later draws do not.
			if (!hasDrawn && !drawContext.isOffscreen) {
				hasDrawn = true;
				if (autoFocusElement != null) {
					StringUtil.mainHandler.postDelayed(new RedrawTask(this), 100L);
				}
			}
		}
	}

	public void setViewSize(Size viewSize)
	{
		this.viewSize = viewSize;
	}

	public void setAudioPlayer(JSAudioPlayerHolder audioPlayer)
	{
		this.audioPlayer = audioPlayer;
	}

	/**
	 * When the current stack belongs to another app and this page has a window, the value goes
	 * into this page's window; otherwise into the current stack's. The current stack must not be
	 * null.
	 */
	public void setVariable(String key, String value)
	{
		WindowManager2 currentWindow = ((PageManager) EventDispatcher.getInstance().getManager(0)).currentStack();
		if (!currentWindow.appId.equalsIgnoreCase(appId) && window != null) {
			window.resourceMap.put(key, value);
		} else {
			currentWindow.resourceMap.put(key, value);
		}
	}

	public void setScrollable(boolean isScrollable)
	{
		this.isScrollable = isScrollable;
	}

	/**
	 * Records the time and kind of the touch-up for handleUrl's repeat check. A point inside an
	 * open popup goes only to the popup; with no popup open, the overlay may take it. Otherwise
	 * the point is shifted into page coordinates, any timer is stopped and the event goes to the
	 * view tree.
	 */
	public boolean onTouchUp(TouchUpEvent event)
	{
		boolean handled = false;
		if (!eventsBlocked) {
			lastEventTime = System.currentTimeMillis();
			lastEventType = 2;
			// An open popup that does not contain the point lets the event go on to the page
			// without asking the overlay.
			if (popupLayer != null && popupLayer.opened) {
				Point3 point = new Point3(event.x, event.y);
				if (popupLayer.containsPoint(point)) {
					popupLayer.handleEvent(event);
					return true;
				}
			} else if (overlayView != null && overlayView.handleEvent(event)) {
				return true;
			}
			if (hasCustomRect) {
				event.x -= screenRect.x;
				event.y -= screenRect.y;
			}
			if (timerId != 0) {
				stopTimer(timerId);
				timerId = 0;
			}
			if (rootElement != null) {
				handled = rootElement.dispatchEvent(event);
			}
		}
		return handled;
	}

	/**
	 * Native events reach only the modal element; with none, the result is false.
	 */
	public boolean dispatchNativeEvent(NativeEvent event, Context context)
	{
		return modalElement == null ? false : modalElement.dispatchNative(event, context);
	}

	/**
	 * Rebuilds the page from the stored document source: resets title, rectangle, modal element
	 * and lookup maps, loads the document again at screen size and asks GaeaManager to switch to
	 * this page. The document must not be null; a null source returns false.
	 */
	public boolean loadPage(ReloadEvent event)
	{
		boolean loaded = false;
		String source = document.getSource();
		if (source != null) {
			int screenWidth = StringUtil.getScreenWidth();
			int screenHeight = StringUtil.getScreenHeight();
			title = " ";
			parentView = null;
			hasCustomRect = false;
			firstLayout = true;
			screenRect = new Rect2(0, 0, screenWidth, screenHeight);
			modalElement = null;
			if (elementsByName != null) {
				elementsByName.clear();
			} else {
				elementsByName = new HashMap<>();
			}
			if (elementsByClass != null) {
				elementsByClass.clear();
			} else {
				elementsByClass = new HashMap<>();
			}
			if (elementsByTag != null) {
				elementsByTag.clear();
			} else {
				elementsByTag = new HashMap<>();
			}
			pageIndex = 0;
			// A fresh style parser drops the old page's rules before the style sheets are read
			// again.
			scriptSink = new CssParser();
			displayMode = 1;
			selectedElement = null;
			charset = "";
			loadDocument(source, false, GaeaManager.getAppContext(), screenWidth, screenHeight);
			NavigationEvent request = new NavigationEvent();
			request.url = null;
			request.page = this;
			GaeaManager.getInstance().switchPage(request);
			loaded = true;
		}
		return loaded;
	}

	/**
	 * A point inside an open popup is taken without passing it to the popup. lastTouch moves only
	 * when the view tree does not take the move.
	 */
	public boolean onTouchMove(TouchMoveEvent event)
	{
		boolean handled = false;
		if (!eventsBlocked) {
			lastEventType = 1;
			if (popupLayer != null && popupLayer.opened) {
				Point3 point = new Point3(event.x, event.y);
				if (popupLayer.containsPoint(point)) {
					return true;
				}
			} else if (overlayView != null && overlayView.handleEvent(event)) {
				return true;
			}
			if (hasCustomRect) {
				event.x -= screenRect.x;
				event.y -= screenRect.y;
			}
			if (rootElement != null && rootElement.dispatchEvent(event)) {
				handled = true;
			} else {
				lastTouch.x = event.x;
				lastTouch.y = event.y;
			}
		}
		return handled;
	}

	/**
	 * Scroll events are held back while the layout is dirty, until the main view reports ready.
	 */
	public boolean handleScrollEvent(ScrollEvent event)
	{
		boolean handled = false;
		if ((!isLayoutDirty || GaeaManager.getInstance().isMainReady()) && rootElement != null) {
			if (hasCustomRect) {
				event.x -= screenRect.x;
				event.y -= screenRect.y;
			}
			if (rootElement.dispatchEvent(event)) {
				handled = true;
			}
		}
		return handled;
	}

	public boolean onFling(FlingEvent event)
	{
		return rootElement != null ? rootElement.dispatchEvent(event) : false;
	}

	public boolean dispatchToRoot(LoadEvent event)
	{
		return rootElement != null ? rootElement.dispatchEvent(event) : false;
	}

	public boolean onLongPress(LongPressEvent event)
	{
		return rootElement != null ? rootElement.dispatchEvent(event) : false;
	}

	/**
	 * Every touch-down first allows overlay clicks again, cleared by handleUrl for context menus.
	 * A touch outside an open popup closes it and then goes on to the page; with no popup open,
	 * any overlay takes every touch-down.
	 */
	public boolean onTouchDown(TouchDownEvent event)
	{
		boolean handled = false;
		OverlayView.allowClick = true;
		if (!eventsBlocked) {
			lastEventType = 0;
			if (popupLayer != null && popupLayer.opened) {
				Point3 point = new Point3(event.x, event.y);
				if (popupLayer.containsPoint(point)) {
					popupLayer.handleEvent(event);
					return true;
				}
				if (!popupLayer.bounds.contains(event.x, event.y)) {
					popupLayer.closeMenu();
				}
			} else if (overlayView != null) {
				overlayView.handleEvent(event);
				return true;
			}
			if (hasCustomRect) {
				event.x -= screenRect.x;
				event.y -= screenRect.y;
			}
			// touchDown and lastTouch hold page coordinates because the shift above runs first.
			touchDown.x = event.x;
			touchDown.y = event.y;
			lastTouch.x = event.x;
			lastTouch.y = event.y;
			if (rootElement != null) {
				if (modalElement != null) {
					// The modal element loses focus but stays as the modal element; onTap is what
					// clears it.
					modalElement.setFocused(false);
				}
				if (rootElement != null) {
					handled = rootElement.dispatchEvent(event);
				}
			}
		}
		return handled;
	}

	/**
	 * Handles Menu, Back and the volume keys in a fixed order of priority, then offers the key to
	 * the modal element. Menu goes to the menu element, then to the menu script. Back is swallowed
	 * by an empty open side menu, then goes to the back element, the overlay, the back script, an
	 * expanded animation menu, and last closes the page.
	 */
	public boolean handleKeyEvent(KeyEvent2 event, Context context)
	{
		boolean handled;
		if (eventsBlocked) {
			handled = false;
		} else {
			if (event.code == KeyEvent.KEYCODE_MENU) {
				if (menuElement != null) {
					menuElement.handleKey(KeyEvent.KEYCODE_MENU, context);
					return true;
				}
				if (jsEngine != null && menuBindScript != null && menuBindScript.trim().length() > 0) {
					try {
						jsEngine.callJSFunction(menuBindScript);
					} catch (Exception e) {
						Log.e("HtmlPage", "menubind(): " + e.getMessage());
					}
					return true;
				}
			} else if (event.code == KeyEvent.KEYCODE_BACK) {
				// An open side menu with no content swallows Back without doing anything.
				if (GaeaManager.getInstance().sideMenu != null && GaeaManager.getInstance().sideMenu.isOpen()
						&& GaeaManager.getInstance().sideMenu.getContent() == null) {
					return true;
				}
				if (backElement != null) {
					backElement.handleKey(KeyEvent.KEYCODE_BACK, context);
					return true;
				}
				if (overlayView != null) {
					overlayView.close();
					return true;
				}
				if (jsEngine != null && backBindScript != null && backBindScript.trim().length() > 0) {
					try {
						jsEngine.callJSFunction(backBindScript);
					} catch (Exception e) {
						Log.e("HtmlPage", "backbind(): " + e.getMessage());
					}
					return true;
				}
				if (rootElement != null) {
					// Collapses the first expanded AnimationMenuView found inside any
					// MenuContainer child of the root; a container without one moves the search to
					// the next child.
					nextChild: for (PageView child : (List<PageView>) rootElement.getChildren()) {
						if (child instanceof MenuContainer) {
							Iterator iterator = child.getChildren().iterator();
							PageView item;
							do {
								if (!iterator.hasNext()) {
									continue nextChild;
								}
								item = (PageView) iterator.next();
							} while (!(item instanceof AnimationMenuView) || !((AnimationMenuView) item).expanded);
							((AnimationMenuView) item).collapse();
							return true;
						}
					}
				}
				// A page with its own rectangle always takes Back: it sends a delayed back request
				// unless it has a fixed size or the last key code was 30.
				if (hasCustomRect) {
					if (!isFixedSize && lastKeyCode != 30) {
						PageStartRequest request = new PageStartRequest();
						request.isBack = true;
						EventDispatcher.getInstance().dispatchDelayed((short) 0, request, context);
						return true;
					}
					return true;
				}
				// A full-screen page sends the delayed back request only when the page manager is
				// not at its root; at the root Back falls through to the modal element.
				if (!((PageManager) EventDispatcher.getInstance().getManager(0)).isAtRoot()) {
					PageStartRequest request = new PageStartRequest();
					request.isBack = true;
					EventDispatcher.getInstance().dispatchDelayed((short) 0, request, context);
					return true;
				}
			} else if (event.code == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (rootElement != null) {
					for (PageView child : (List<PageView>) rootElement.getChildren()) {
						if (child instanceof BodyView) {
							BodyView body = (BodyView) child;
							if (body.onVolumeDownScript != null && body.onVolumeDownScript.length() > 0 && jsEngine != null) {
								jsEngine.callJSFunction(body.onVolumeDownScript);
							}
						}
					}
				}
			} else if (event.code == KeyEvent.KEYCODE_VOLUME_UP && rootElement != null) {
				for (PageView child : (List<PageView>) rootElement.getChildren()) {
					if (child instanceof BodyView) {
						BodyView body = (BodyView) child;
						if (body.onVolumeUpScript != null && body.onVolumeUpScript.length() > 0 && jsEngine != null) {
							jsEngine.callJSFunction(body.onVolumeUpScript);
						}
					}
				}
			}
			// Keys not consumed above go to the modal element; without one the result is false.
			handled = modalElement != null ? modalElement.dispatchKey(event, context) : false;
		}
		return handled;
	}

	public boolean dispatchToRoot(DragEvent event)
	{
		return rootElement != null ? ((ContainerElement) rootElement).dispatchEvent(event) : false;
	}

	public boolean dispatchToRoot(AppPaths event)
	{
		return rootElement != null ? rootElement.dispatchEvent(event) : false;
	}

	/**
	 * The event is cast to TapEvent and moved into page coordinates. A tap clears both the modal
	 * and the focused element before the tree sees it, so the tapped view can take focus.
	 */
	public boolean onTap(AppPaths event)
	{
		boolean handled = false;
		TapEvent tap = (TapEvent) event;
		if (hasCustomRect) {
			tap.x -= screenRect.x;
			tap.y -= screenRect.y;
		}
		if (rootElement != null) {
			if (modalElement != null) {
				modalElement.setFocused(false);
				modalElement = null;
			}
			focusedElement = null;
			handled = rootElement.dispatchEvent(tap);
		}
		return handled;
	}

	/**
	 * Routes a link by its URL type and returns true only for some paths: a print script, a
	 * JavaScript result, a missing new-app config on HTTP, or a result from openLocalUrl or the
	 * parent page. Most requests that are sent return false. A null or empty URL, or a repeat
	 * click within 500 ms of both the last click and the last touch-up, returns false with nothing
	 * sent.
	 */
	public boolean handleUrl(PageLink link, PageView source, boolean isNew, Context context)
	{
		boolean result;
		if (link != null && link.url != null && link.url.length() != 0) {
			long now = System.currentTimeMillis();
			// ignore the same link clicked again within 500 ms
			if (pageLink != null && pageLink.equals(link) && now - lastClickTime < 500L && now - lastEventTime < 500L) {
				result = false;
			} else {
				pageLink = link;
				lastClickTime = now;
				PageView parent = (PageView) parentView;
				// A page with its own rectangle hands links to the page of its parent view, and
				// leaves the stack first: the page the link opens comes over that page.
				if (hasCustomRect && parent != null) {
					ClosePageRequest close = new ClosePageRequest();
					close.page = this;
					EventDispatcher.getInstance().dispatch(0, close, context);
					result = parent.getPage().handleUrl(link, source, isNew, context);
				} else {
					StringBuffer buffer = new StringBuffer();
					UrlType urlType = UrlParser.parse(link.url, buffer);
					// HTTP and FILE URLs go to the last branch; every other type is handled here.
					if (urlType != UrlType.URL_HTTP
							&& urlType != UrlType.URL_FILE) {
						if (urlType == UrlType.URL_SYSFILE) {
							return openLocalUrl(buffer.toString(), link.appId, isNew, link.mode.shortValue(), context, link.isSystem);
						}
						if (urlType == UrlType.URL_SCRIPT) {
							OpenUrlRequest request = new OpenUrlRequest();
							request.url = link.url;
							// Outside the download-manager view, a "script:print" URL opens the
							// BluetoothPrint activity instead of sending a request.
							if (((PageManager) EventDispatcher.getInstance().getManager(0)).viewMode != DisplayMode.ShowDownLoadManager) {
								if (request.url.startsWith("script:print")) {
									context.startActivity(new Intent(context, BluetoothPrint.class));
									return true;
								}
								// Form data is attached only to script URLs that do not start with
								// "script:" and are not one of the listed commands or tel:, open:
								// or browser: URLs.
								if (!request.url.startsWith("script:") && !request.url.equalsIgnoreCase("close")
										&& !request.url.equalsIgnoreCase("gohelp") && !request.url.equalsIgnoreCase("goabout")
										&& !request.url.equalsIgnoreCase("srvmng.list")
										&& !request.url.equalsIgnoreCase("godownload")
										&& !request.url.equalsIgnoreCase("goregister") && !request.url.equalsIgnoreCase("gosetting")
										&& !request.url.equalsIgnoreCase(UrlParser.SCRIPT_EXIT)
										&& !request.url.equalsIgnoreCase("gogaeaupdate") && !request.url.startsWith("tel:")
										&& !request.url.startsWith("open:") && !request.url.startsWith("browser:")
										&& !request.url.startsWith("browser:") && !request.url.startsWith("script:close")) {
									// A page with its own rectangle sends the form data of the
									// page below it on the stack (top index minus 1, but never
									// below 0), not its own.
									if (hasCustomRect) {
										WindowManager2 currentWindow = ((PageManager) EventDispatcher.getInstance()
												.getManager(0)).currentStack();
										if (currentWindow != null) {
											ArrayList pages = currentWindow.getPageStack();
											int index = currentWindow.getTopIndex() - 1;
											HtmlPage previous = (HtmlPage) pages.get(index < 0 ? 0 : index);
											if (previous != null) {
												request.formData = previous.getFormData((String) null);
											}
										}
									} else {
										request.formData = getFormData((String) null);
									}
								}
								aSend(2, request, context);
							} else {
								aSend(2, request, context);
							}
						} else {
							if (urlType == UrlType.URL_JAVASCRIPT) {
								// The JavaScript source is kept in jsErrorFunction, so
								// getJsErrorInfo can name it if it fails; an engine is made on
								// first use.
								if (jsEngine == null) {
									jsEngine = new JScript(this);
								}
								jsErrorFunction = buffer.toString();
								return jsEngine.parseScript(buffer.toString(), false);
							}
							if (urlType == UrlType.URL_DOWNLOADSCRIPT) {
								StringBuffer command = new StringBuffer();
								String address = buffer.toString();
								String fileName = "";
								int atIndex = address.indexOf("@");
								if (atIndex > 0 && !address.startsWith("ftp")) {
									fileName = address.substring(0, address.indexOf("@"));
									atIndex++;
									address = address.substring(atIndex);
								}
								// Command fields are joined by ".@%#*" in this order: app id,
								// charset, push identifier, file name, address and channel id.
								command.append("script:download.").append(appId).append(".@%#*").append(charset).append(".@%#*")
										.append(pushIdentifier).append(".@%#*").append("temp.data").append(".@%#*").append(address)
										.append(".@%#*").append(channelId);
								OpenUrlRequest request = new OpenUrlRequest();
								request.url = command.toString();
								if (!"".equals(fileName)) {
									request.fileName = fileName;
								}
								aSend(2, request, context);
							} else if (urlType == UrlType.URL_PREVIEWSCRIPT) {
								StringBuffer command = new StringBuffer();
								command.append("script:preview.").append(appId).append(".@%#*").append(charset).append(".@%#*")
										.append(pushIdentifier).append(".@%#*").append("").append(".@%#*").append(buffer)
										.append(".@%#*").append(channelId);
								OpenUrlRequest request = new OpenUrlRequest();
								request.url = command.toString();
								aSend(2, request, context);
							} else if (urlType == UrlType.URL_OPENFILE) {
								StringBuffer command = new StringBuffer();
								String fileName = link.fileName != null && link.fileName.length() > 0 ? link.fileName : "temp.data";
								command.append("script:openfile.").append(appId).append(".@%#*").append(charset).append(".@%#*")
										.append(pushIdentifier).append(".@%#*").append(fileName).append(".@%#*").append(buffer)
										.append(".@%#*").append(channelId);
								OpenUrlRequest request = new OpenUrlRequest();
								request.fileName = link.fileName;
								request.url = command.toString();
								request.page = this;
								aSend(2, request, context);
							} else if (urlType == UrlType.URL_SIGNATURE) {
								String fileName = link.fileName != null && link.fileName.length() > 0 ? link.fileName : "";
								StringBuffer command = new StringBuffer();
								command.append("script:signature.").append(appId).append(".@%#*").append(charset).append(".@%#*")
										.append(pushIdentifier).append(".@%#*").append(fileName).append(".@%#*").append(buffer)
										.append(".@%#*").append(channelId);
								OpenUrlRequest request = new OpenUrlRequest();
								request.url = command.toString();
								request.page = this;
								EventDispatcher.getInstance().dispatch(2, request, context);
							} else if (urlType == UrlType.URL_SIGNPREVIEW) {
								// The signature preview command carries the same fields as the
								// signature command plus a final "true" field.
								String defaultName = new String("temp.data");
								String fileName = link.fileName != null && link.fileName.length() > 0 ? link.fileName : defaultName;
								StringBuffer command = new StringBuffer();
								command.append("script:signature.").append(appId).append(".@%#*").append(charset).append(".@%#*")
										.append(pushIdentifier).append(".@%#*").append(fileName).append(".@%#*").append(buffer)
										.append(".@%#*").append(channelId).append(".@%#*").append("true");
								OpenUrlRequest request = new OpenUrlRequest();
								request.url = command.toString();
								EventDispatcher.getInstance().dispatch(2, request, context);
							} else if (urlType == UrlType.URL_POPCONTEXTMENU) {
								// Clears the static click flag so the overlay ignores the next
								// click, until the next touch-down sets it again.
								OverlayView.allowClick = false;
								if (source != null) {
									source.showPopup(link.url, true);
								} else {
									String url = link.url;
									// Without a source view, the element name is taken between the
									// first '(' and the next ')' of the URL; only an element of
									// type 76 with a context menu shows it.
									int start = url.indexOf(40) + 1;
									PageView element = findElement(url.substring(start, url.indexOf(41, start)));
									if (element != null && element.getContextMenu() != null && element.getType() == 76) {
										element.showContextMenu(url);
									}
								}
							}
						}
					} else {
						// A FILE URL is resolved against the page's app and base URL and opened
						// like a local target.
						if (urlType != UrlType.URL_HTTP) {
							return openLocalUrl(StringUtil.resolveUrl(appId, link.url, baseUrl, pushIdentifier, window), link.appId, isNew, link.mode.shortValue(), context, link.isSystem);
						}
						String targetAppId = appId;
						// Only the home app hands its HTTP links to the app named in the link; any
						// other page keeps its own app id.
						if (targetAppId.equalsIgnoreCase("home_exmobi@welmerex") && link.appId.length() > 0) {
							targetAppId = link.appId;
						}
						AppConfig.getInstance().lastAppId = targetAppId;
						// A new app must have a non-empty config.xml that parses; without it
						// nothing is sent and the method returns true.
						if (isNew) {
							String configPath = StringUtil.combinePath(targetAppId, "config.xml");
							File configFile = new File(configPath);
							if (!configFile.exists() || configFile.length() <= 0L) {
								return true;
							}
							ConfigNode config = XmlParser.parse(configPath, context);
							if (config == null) {
								return true;
							}
							String version = config.getChild("version").getText();
							ActionRequest request = new ActionRequest(targetAppId, 6);
							request.isNew = isNew;
							request.page = this;
							request.sessionKey = sessionKey;
							request.sourceElement = source;
							request.flags = 0;
							request.mode = link.mode.shortValue();
							request.appId = targetAppId;
							request.extension = StringUtil.getFileExt(link.url);
							request.params.put("url", link.url);
							request.params.put("appid", request.appId);
							if (request.page != null && request.page.pushIdentifier.length() > 0) {
								request.params.put("pushidentifier", request.page.pushIdentifier);
							}
							if (request.page != null && request.page.channelId.length() > 0) {
								request.params.put("channelid", request.page.channelId);
							}
							if (charset.length() > 0) {
								request.params.put("charset", charset);
							}
							aSend(1, request, context);
							// With the network down, a silent load check with the app's version is
							// posted after the request.
							if (!StringUtil.isNetworkOk()) {
								ResetAppEvent check = new ResetAppEvent(targetAppId, version);
								check.isSilent = true;
								StringUtil.mainHandler.post(new LoadCheckTask(this, check, context));
							}
						} else {
							ActionRequest request = new ActionRequest(targetAppId, 6);
							request.isNew = isNew;
							request.page = this;
							request.sessionKey = sessionKey;
							request.sourceElement = source;
							request.flags = 0;
							request.mode = link.mode.shortValue();
							request.appId = targetAppId;
							request.extension = StringUtil.getFileExt(link.url);
							request.params.put("url", link.url);
							request.params.put("appid", request.appId);
							if (request.page != null && request.page.pushIdentifier.length() > 0) {
								request.params.put("pushidentifier", request.page.pushIdentifier);
							}
							if (request.page != null && request.page.channelId.length() > 0) {
								request.params.put("channelid", request.page.channelId);
							}
							if (charset.length() > 0) {
								request.params.put("charset", charset);
							}
							// Links in the current app are sent through the dispatcher rather than
							// aSend, with the same parameters.
							EventDispatcher.getInstance().dispatch(1, request, context);
						}
					}
					result = false;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Builds the page from a parsed document. Style sheets are read before the body is ensured,
	 * and a type 35 node is put first among the root's children before the view tree is built.
	 * Scripts run before the first layout, so scripts see the views but not their sizes. Returns
	 * true only when the root view is a ContainerElement.
	 */
	public boolean loadDocument(HtmlParser parser, boolean isPreview, Context context, int width, int height)
	{
		boolean loaded = false;
		elementsByName.clear();
		hostContext = context;
		this.isPreview = isPreview;
		DomNode root = parser.getRoot();
		if (root != null) {
			parser.setPage(this);
			document = parser;
			loadStyleSheets(context);
			ensureBodyElement(context);
			DomNode titleNode = new DomNode(document, root, 0, 0);
			titleNode.tagType = 35;
			root.children.add(0, titleNode);
			rootElement = ElementBuilder.build(root);
			rootElement.attachTo((PageView) null, context);
			if (rootElement != null) {
				initScripts(context);
				// A page with its own rectangle is laid out at that rectangle's size, not the size
				// passed in.
				if (hasCustomRect) {
					width = screenRect.width;
					height = screenRect.height;
				}
				setViewSize(new Size(width, height));
				if (rootElement instanceof ContainerElement) {
					ContainerElement container = (ContainerElement) rootElement;
					rootElement.layoutAt(width, height, -1, -1, context);
					container.applySize(new Size(width, height), context);
					// The flat element list and tab grouping depend on the finished tree, so they
					// come after layout.
					rebuildElementList();
					normalizeTabs();
					loaded = true;
				}
			}
		}
		return loaded;
	}

	public boolean loadDocument(String source, boolean isPreview, Context context, int width, int height)
	{
		HtmlParser parser = new HtmlParser(this);
		parser.parse(source);
		return loadDocument(parser, isPreview, context, width, height);
	}

	public boolean putStringArray(String key, String[] values)
	{
		if (arrayStore == null) {
			arrayStore = new HashMap<>();
		}
		arrayStore.put(key, values);
		return true;
	}

	/**
	 * Reads style rules in two passes over each type 2 node: first the files named by attribute
	 * 216 of type 89 children, then the inline text of type 88 children. Rules from files
	 * therefore reach the parser before inline rules. The first pass parses a buffer for every
	 * child, even an empty one.
	 */
	public void loadStyleSheets(Context context)
	{
		DomNode root = document.getRoot();
		int childCount = root.getChildCount();
		for (int index = 0; index < childCount; index++) {
			DomNode child = root.getChild(index);
			if (child.getTagType() == 2 && child.getChildCount() > 0) {
				int headCount = child.getChildCount();
				for (int headIndex = 0; headIndex < headCount; headIndex++) {
					DomNode node = child.getChild(headIndex);
					StringBuffer buffer = new StringBuffer();
					if (node.getTagType() == 89) {
						String href = node.getAttributes().getAttr(216, "");
						if (href.length() > 0) {
							String path = StringUtil.resolveUrl(appId, href, baseUrl, pushIdentifier, window);
							if (path.length() > 0) {
								StringBuffer content = new StringBuffer();
								FileUtil.readTextInto(path, content);
								if (content.toString().length() > 0) {
									buffer.append(content.toString());
								}
							}
						}
					}
					if (scriptSink != null) {
						scriptSink.parse(buffer.toString(), isBackgroundMode());
					}
				}
				for (int headIndex = 0; headIndex < headCount; headIndex++) {
					DomNode node = child.getChild(headIndex);
					StringBuffer buffer = new StringBuffer();
					if (node.getTagType() == 88) {
						DomNode text = node.getChild(0);
						if (text != null) {
							buffer.append(text.attributes.getAttr(201, ""));
						}
					}
					if (scriptSink != null && buffer.length() > 0) {
						scriptSink.parse(buffer.toString(), isBackgroundMode());
					}
				}
			}
		}
	}

	/**
	 * Sets the title on the first type 35 child, cast to TitleBar, and on the host context, which
	 * must be an Activity when set.
	 */
	public void setPageTitle(String title)
	{
		this.title = title;
		ContainerElement root = (ContainerElement) rootElement;
		for (int index = 0; index < root.children.size(); index++) {
			PageView child = root.children.get(index);
			if (child.getType() == 35) {
				((TitleBar) child).setTitle(title);
				break;
			}
		}
		if (hostContext != null) {
			((Activity) hostContext).setTitle(this.title);
		}
	}

	public void setLoaded(boolean isLoaded)
	{
		this.isLoaded = isLoaded;
	}

	public boolean isScrollable()
	{
		return isScrollable;
	}

	/**
	 * Moves both touch points and their center into page coordinates before the tree sees the
	 * gesture.
	 */
	public boolean onMultiTouch(AppPaths event)
	{
		MultiTouchEvent gesture = (MultiTouchEvent) event;
		if (hasCustomRect) {
			gesture.first.x -= screenRect.x;
			gesture.first.y -= screenRect.y;
			gesture.second.x -= screenRect.x;
			gesture.second.y -= screenRect.y;
			gesture.center.x -= screenRect.x;
			gesture.center.y -= screenRect.y;
		}
		return rootElement != null ? rootElement.dispatchEvent(gesture) : false;
	}

	public boolean putStringValue(String key, String value)
	{
		if (stringStore == null) {
			stringStore = new HashMap<>();
		}
		stringStore.put(key, value);
		return true;
	}

	/**
	 * Returns null when the maps have been dropped by release or no element has that name; with
	 * several elements of one name, the last one registered wins.
	 */
	public PageView findElement(String name)
	{
		PageView element;
		if (elementsByName == null) {
			element = null;
		} else {
			ArrayList list = (ArrayList) elementsByName.get(name);
			element = list != null && list.size() > 0 ? (PageView) list.get(list.size() - 1) : null;
		}
		return element;
	}

	/**
	 * Joins the page's scripts and runs them, and reads the body's lifecycle script names. Each
	 * type 87 node adds the file named by attribute 253 and then its inline text, each followed by
	 * "\r\n"; getJsErrorInfo counts lines the same way. A normal page always gets a new engine; a
	 * preview gets one only when there is script text.
	 */
	public void initScripts(Context context)
	{
		DomNode root = document.getRoot();
		int childCount = root.getChildCount();
		StringBuffer buffer = new StringBuffer();
		for (int index = 0; index < childCount; index++) {
			DomNode child = root.getChild(index);
			if (child.getTagType() == 2 && child.getChildCount() > 0) {
				int headCount = child.getChildCount();
				for (int headIndex = 0; headIndex < headCount; headIndex++) {
					DomNode node = child.getChild(headIndex);
					if (node.getTagType() == 87) {
						String src = node.attributes.getAttr(253, "");
						if (src.length() > 0) {
							buffer.append(FileUtil.readText(StringUtil.resolveUrl(appId, src, baseUrl, pushIdentifier, window), context))
									.append("\r\n");
							if (node.getChildCount() > 0) {
								String inline = node.getChild(0).attributes.getAttr(201, "");
								if (inline.length() > 0) {
									buffer.append(inline).append("\r\n");
								}
							}
						} else if (node.getChildCount() > 0) {
							String inline = node.getChild(0).attributes.getAttr(201, "");
							if (inline.length() > 0) {
								buffer.append(inline).append("\r\n");
							}
						}
					}
				}
			} else if (child.getTagType() == 3) {
				// The body's attributes name the functions that onLoad2, onStart2, onStop2,
				// onDestroy2, the resize script and the Menu and Back keys call.
				onLoadScript = child.attributes.getAttr(317, "");
				onStartScript = child.attributes.getAttr(530, "");
				onStopScript = child.attributes.getAttr(531, "");
				onDestroyScript = child.attributes.getAttr(540, "");
				onResizeScript = child.attributes.getAttr(635, "");
				menuBindScript = child.attributes.getAttr(653, "");
				backBindScript = child.attributes.getAttr(654, "");
			}
		}
		String script = buffer.toString();
		if (!isPreview) {
			jsEngine = new JScript(this);
			if (script != null && script.length() > 0) {
				jsEngine.parseScript(script, false);
			}
		} else if (script != null && script.length() > 0) {
			jsEngine = new JScript(this);
			jsEngine.parseScript(script, false);
		}
	}

	/**
	 * Undoes onStart2: hides the switch view and marks the page not loaded unless silent, pauses
	 * auto-play media, runs the stop script, has the page manager clear its views, stops
	 * animations and unregisters the shake listener. A failure in the media search also skips the
	 * stop script, as both share one try.
	 */
	public void onStop2(boolean silent)
	{
		if (showSwitchView && !silent) {
			GaeaManager.getInstance().hideSwitchView();
		}
		if (!silent) {
			isLoaded = false;
		}
		try {
			MediaView media = findAutoPlayMedia(rootElement);
			if (media != null) {
				media.pause();
			}
			if (jsEngine != null && onStopScript != null && onStopScript.length() > 0) {
				try {
					jsEngine.js_context_.callFunction(onStopScript);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onStop(): " + e.getMessage());
		}
		try {
			PageManager pageManager = (PageManager) EventDispatcher.getInstance().getManager(0);
			if (pageManager != null) {
				pageManager.clearViewsFor(this);
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "native onStart(): " + e.getMessage());
		}
		pauseElements();
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorManager = null;
		}
	}

	/**
	 * Stores one element's value under this page's id, key and element name, updating an existing
	 * record or inserting a new one. Returns false when the page has no id, the element is missing
	 * or its value is null.
	 */
	public boolean saveElementValue(String key, String elementName)
	{
		String pageId = this.pageId;
		if (pageId != null && pageId.length() > 0) {
			PageView element = findElement(elementName);
			if (element != null) {
				String value = element.getValue();
				if (value != null) {
					String valueType = element.getValueType();
					ViewRecord record = new ViewRecord();
					record.pageId = pageId;
					record.key = key;
					record.elementName = elementName;
					record.value = value;
					record.valueType = valueType;
					return ViewRegistry.getInstance((DbHandle) null).exists(pageId, key, elementName)
							? ViewRegistry.getInstance((DbHandle) null).update(record)
							: ViewRegistry.getInstance((DbHandle) null).insert(record);
				}
			}
		}
		return false;
	}

	public ArrayList getElementsByClass(String className)
	{
		return (ArrayList) elementsByClass.get(className);
	}

	public void onDetach(Context context)
	{
	}

	/**
	 * Restores only the first record found, by the element name stored in that record.
	 */
	public boolean restoreElementValue(String key, String elementName)
	{
		String pageId = this.pageId;
		if (pageId != null && pageId.length() > 0) {
			ArrayList records = ViewRegistry.getInstance((DbHandle) null).query(pageId, key, elementName);
			if (records != null && records.size() > 0) {
				ViewRecord record = (ViewRecord) records.get(0);
				PageView element = findElement(record.elementName);
				if (element != null) {
					element.setValue(record.value);
					return true;
				}
			}
		}
		return false;
	}

	public ArrayList getElementsByTag(String tagName)
	{
		return elementsByTag == null ? null : (ArrayList) elementsByTag.get(tagName);
	}

	/**
	 * The page counts as in the background when its window is hidden; a page without a window
	 * never is.
	 */
	public boolean isBackgroundMode()
	{
		return window != null ? window.isHidden() : false;
	}

	/**
	 * Deletes the record of one element under this page's id and key; false without a page id.
	 */
	public boolean deleteElementValue(String key, String elementName)
	{
		String pageId = this.pageId;
		boolean deleted;
		if (pageId != null && pageId.length() > 0) {
			ViewRecord record = new ViewRecord();
			record.pageId = pageId;
			record.key = key;
			record.elementName = elementName;
			deleted = ViewRegistry.getInstance((DbHandle) null).delete(record);
		} else {
			deleted = false;
		}
		return deleted;
	}

	/**
	 * Reads from the same map setVariable writes to; a missing key gives "".
	 */
	public String getVariable(String key)
	{
		WindowManager2 currentWindow = ((PageManager) EventDispatcher.getInstance().getManager(0)).currentStack();
		String value;
		if (!currentWindow.appId.equalsIgnoreCase(appId) && window != null) {
			value = (String) window.resourceMap.get(key);
			if (value == null) {
				value = "";
			}
		} else {
			value = (String) currentWindow.resourceMap.get(key);
			if (value == null) {
				value = "";
			}
		}
		return value;
	}

	/**
	 * The name the windows and page manager call; a page of panes (HtmlPage2) frees its panes
	 * through its own release.
	 */
	public void releaseResources()
	{
		release();
	}

	/**
	 * Tears the page down. Listeners and audio stop first; the destroy event goes through
	 * dispatcher 3 while the root still exists, before the tree is released. Lookup maps and
	 * caches are nulled only when non-empty, so an empty map stays. Map views are released, the
	 * switch view is hidden when it or an open popup is showing, and the drawing bitmaps are
	 * recycled last.
	 */
	public void release()
	{
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorManager = null;
		}
		if (isLayoutDirty) {
			PageManager pageManager = (PageManager) EventDispatcher.getInstance().getManager(0);
			pageManager.refreshPopups(this);
			pageManager.refreshCurrent(this);
			pageManager.refreshFloatViews(this);
		}
		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		// Passes the current value of the shared counter, which later pages also raise.
		DrawableLoader.getInstance().release(getCounter());
		PageDestroyEvent destroyEvent = new PageDestroyEvent();
		if (rootElement != null) {
			destroyEvent.root = rootElement;
			EventDispatcher.getInstance().dispatch(3, destroyEvent, GaeaManager.getAppContext());
			// the page's views let go of what they hold (a native component takes its view off the window)
			rootElement.release();
		}
		if (elementsByName != null && !elementsByName.isEmpty()) {
			elementsByName.clear();
			elementsByName = null;
		}
		if (elementsByClass != null && !elementsByClass.isEmpty()) {
			elementsByClass.clear();
			elementsByClass = null;
		}
		if (elementsByTag != null && !elementsByTag.isEmpty()) {
			elementsByTag.clear();
			elementsByTag = null;
		}
		if (elementsByKey != null && !elementsByKey.isEmpty()) {
			elementsByKey.clear();
			elementsByKey = null;
		}
		if (resourceCache != null && !resourceCache.isEmpty()) {
			resourceCache.clear();
			resourceCache = null;
		}
		if (bitmapCache != null && !bitmapCache.isEmpty()) {
			// Each cached bitmap is recycled unless already recycled, before the map is dropped.
			for (Map.Entry entry : (Set<Map.Entry>) bitmapCache.entrySet()) {
				Bitmap bitmap = (Bitmap) entry.getValue();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmapCache.clear();
			bitmapCache = null;
		}
		scriptText = null;
		responseBuffer = null;
		cachedElement = null;
		document = null;
		rootElement = null;
		scriptText = null;
		modalElement = null;
		hoverElement = null;
		if (arrayStore != null) {
			arrayStore.clear();
			arrayStore = null;
		}
		if (stringStore != null) {
			stringStore.clear();
			stringStore = null;
		}
		if (bgTasks != null) {
			for (BaiduMapView mapView : (List<BaiduMapView>) bgTasks) {
				if (mapView != null) {
					mapView.release();
				}
			}
			bgTasks.clear();
		}
		if (activeViews != null) {
			for (GaodeMapView mapView : (List<GaodeMapView>) activeViews) {
				if (mapView != null) {
					mapView.dispose();
				}
			}
			activeViews.clear();
		}
		if (showSwitchView || popupLayer != null && popupLayer.opened) {
			GaeaManager.getInstance().hideSwitchView();
		}
		frontCanvas = null;
		frontRenderer = null;
		backCanvas = null;
		backRenderer = null;
		if (backBitmap != null && !backBitmap.isRecycled()) {
			backBitmap.recycle();
			backBitmap = null;
		}
		if (frontBitmap != null && !frontBitmap.isRecycled()) {
			frontBitmap.recycle();
			frontBitmap = null;
		}
	}

	/**
	 * True when a record exists for this page's id, key and element name; false without a page id.
	 */
	public boolean hasElementValue(String key, String elementName)
	{
		String pageId = this.pageId;
		return pageId != null && pageId.length() > 0
				? ViewRegistry.getInstance((DbHandle) null).exists(pageId, key, elementName) : false;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * Null when nothing was stored, the key is null, or release has dropped the store.
	 */
	public String getStringValue(String key)
	{
		return stringStore != null && key != null ? (String) stringStore.get(key) : null;
	}

	public boolean isContentReady()
	{
		ContainerElement root = (ContainerElement) rootElement;
		return root != null ? root.hasItems() : false;
	}

	/**
	 * Reading creates the store when missing; an unknown key gives null.
	 */
	public String[] getStringArray(String key)
	{
		if (arrayStore == null) {
			arrayStore = new HashMap<>();
		}
		return (String[]) arrayStore.get(key);
	}

	/**
	 * Marks the page loaded before running its load script, so the script sees it as loaded;
	 * failures are logged.
	 */
	public void onLoad2()
	{
		isLoaded = true;
		try {
			if (jsEngine != null && onLoadScript != null && onLoadScript.length() > 0) {
				jsEngine.callJSFunction(onLoadScript);
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onLoad(): " + e.getMessage());
		}
	}

	public boolean removeStringValue(String key)
	{
		if (stringStore != null) {
			stringStore.remove(key);
		}
		return true;
	}

	/**
	 * Stops every element of type 63, cast to AnimatedImage, and marks it not running.
	 */
	public void resetAnimations()
	{
		for (int index = 0; index < flatElements.size(); index++) {
			PageView element = (PageView) flatElements.get(index);
			if (element.getType() == 63) {
				AnimatedImage image = (AnimatedImage) element;
				image.stop();
				image.running = false;
			}
		}
	}

	public boolean removeStringArray(String key)
	{
		if (arrayStore != null) {
			arrayStore.remove(key);
		}
		return true;
	}

	/**
	 * Runs the destroy script, then posts a PageDestroyTask to the main thread whenever a script
	 * engine exists, even without a destroy script.
	 */
	public void onDestroy2()
	{
		isLoaded = false;
		try {
			if (jsEngine != null && onDestroyScript != null && onDestroyScript.length() > 0) {
				jsEngine.callJSFunction(onDestroyScript);
			}
			if (jsEngine != null) {
				StringUtil.mainHandler.post(new PageDestroyTask(this));
			}
		} catch (Exception e) {
			Log.e("HtmlPage", "onDestroy(): " + e.getMessage());
		}
	}

	/**
	 * True when any record exists under this page's id and key, whatever the element.
	 */
	public boolean hasSavedValues(String key)
	{
		String pageId = this.pageId;
		return pageId != null && pageId.length() > 0
				? ViewRegistry.getInstance((DbHandle) null).exists(pageId, key, null) : false;
	}

	/**
	 * Elements that are AnimatableElement stop their animation; otherwise AnimatedImage elements
	 * are stopped and marked not running.
	 */
	public void pauseElements()
	{
		for (int index = 0; index < flatElements.size(); index++) {
			PageView element = (PageView) flatElements.get(index);
			if (element != null) {
				if (element instanceof AnimatableElement) {
					((AnimatableElement) element).stopAnimation();
				} else if (element instanceof AnimatedImage) {
					AnimatedImage image = (AnimatedImage) element;
					image.stop();
					image.running = false;
				}
			}
		}
	}

	/**
	 * Deletes every record under this page's id and key; false without a page id.
	 */
	public boolean deleteSavedValues(String key)
	{
		String pageId = this.pageId;
		boolean deleted;
		if (pageId != null && pageId.length() > 0) {
			ViewRecord record = new ViewRecord();
			record.pageId = pageId;
			record.key = key;
			deleted = ViewRegistry.getInstance((DbHandle) null).delete(record);
		} else {
			deleted = false;
		}
		return deleted;
	}

	public JScript getScript()
	{
		return jsEngine;
	}

	/**
	 * Saves every element in the flat list that has both a name and a value. The result is that of
	 * the last write only, and false when no element qualifies or the page has no id.
	 */
	public boolean saveAllValues(String key)
	{
		String pageId = this.pageId;
		boolean saved;
		if (pageId != null && pageId.length() > 0) {
			ArrayList elements = flatElements;
			saved = false;
			for (int index = 0; index < elements.size(); index++) {
				PageView element = (PageView) elements.get(index);
				String value = element.getValue();
				String name = element.getName();
				if (value != null && name != null && name.length() > 0) {
					String valueType = element.getValueType();
					ViewRecord record = new ViewRecord();
					record.pageId = pageId;
					record.key = key;
					record.elementName = name;
					record.value = value;
					record.valueType = valueType;
					saved = ViewRegistry.getInstance((DbHandle) null).exists(pageId, key, name)
							? ViewRegistry.getInstance((DbHandle) null).update(record)
							: ViewRegistry.getInstance((DbHandle) null).insert(record);
				}
			}
		} else {
			saved = false;
		}
		return saved;
	}

	public PageView getRootElement()
	{
		return rootElement;
	}

	/**
	 * Returns true whenever the page has an id, even if no record matched an element.
	 */
	public boolean restoreAllValues(String key)
	{
		boolean restored = false;
		String pageId = this.pageId;
		if (pageId != null && pageId.length() > 0) {
			ArrayList records = ViewRegistry.getInstance((DbHandle) null).query(pageId, key, null);
			for (int index = 0; index < records.size(); index++) {
				ViewRecord record = (ViewRecord) records.get(index);
				PageView element = findElement(record.elementName);
				if (element != null) {
					element.setValue(record.value);
				}
			}
			restored = true;
		}
		return restored;
	}

	/**
	 * Must run again after the tree changes, since animation, value and layout loops walk only
	 * this list.
	 */
	public void rebuildElementList()
	{
		flatElements.clear();
		collectElements(rootElement, flatElements);
	}

	/**
	 * Returns 0 up to 90000 and then starts again: after 90000 is returned the counter goes to
	 * 90001, which is reset to 0.
	 */
	public int nextId()
	{
		int id = idCounter;
		idCounter++;
		if (idCounter > 90000) {
			idCounter = 0;
		}
		return id;
	}

	/**
	 * Resets the touch state of every element in the flat list.
	 */
	public void refreshElements()
	{
		for (int index = 0; index < flatElements.size(); index++) {
			((PageView) flatElements.get(index)).resetTouchState();
		}
	}

	public void markResizing()
	{
		isResizing = true;
	}

	/**
	 * Lays the tree out again only when markResizing was called since the last finish.
	 */
	public void finishResize()
	{
		if (isResizing) {
			isResizing = false;
			if (rootElement != null) {
				rootElement.relayout((PageView) null, true, true);
			}
		}
	}

	/**
	 * Works out screenRect from the page style. With no page URL and a snap mode,
	 * StringUtil.applyRect places it. Otherwise a missing width or height becomes 3/4 of the
	 * screen and any size is capped at the screen: on 480 by 800, width 0 gives 360 and height
	 * 1000 gives 800.
	 */
	public void computePageRect()
	{
		int screenWidth = AppConfig.getInstance().getWidth();
		int screenHeight = AppConfig.getInstance().getHeight();
		if (pageUrl == null) {
			pageUrl = "";
		}
		if (pageUrl.length() <= 0 && snapMode > 0) {
			StringUtil.applyRect(screenRect, snapMode, -1, false, null);
		} else {
			DisplayStyle style = new DisplayStyle(this);
			StringUtil.fetchPageInfo(pageUrl, isBackgroundMode(), getCurrentMode(), style);
			isFixedSize = style.fixedSize;
			scale = style.scale;
			Size size = new Size(style.width, style.height);
			if (size.width <= 0) {
				size.width = screenWidth * 3 / 4;
			}
			if (size.width > screenWidth) {
				size.width = screenWidth;
			}
			if (size.height <= 0) {
				size.height = screenHeight * 3 / 4;
			}
			if (size.height > screenHeight) {
				size.height = screenHeight;
			}
			screenRect.width = size.width;
			screenRect.height = size.height;
			// A full-screen style places the rectangle with fitToScreen. Otherwise the first
			// keyword found in the position text wins, in this order: normal, top, right, bottom,
			// left, owndefine, position. "topright" is therefore placed as top, and a position
			// with none of them keeps its old corner.
			if (style.fullScreen) {
				fitToScreen(screenRect);
			} else if (style.position.indexOf("normal") >= 0) {
				screenRect.x = (screenWidth - size.width) / 2;
				screenRect.y = (screenHeight - size.height) / 2;
			} else if (style.position.indexOf("top") >= 0) {
				screenRect.x = (screenWidth - size.width) / 2;
				screenRect.y = 0;
			} else if (style.position.indexOf("right") >= 0) {
				screenRect.x = screenWidth - size.width;
				screenRect.y = (screenHeight - size.height) / 2;
			} else if (style.position.indexOf("bottom") >= 0) {
				screenRect.x = (screenWidth - size.width) / 2;
				screenRect.y = screenHeight - size.height;
			} else if (style.position.indexOf("left") >= 0) {
				screenRect.x = 0;
				screenRect.y = (screenHeight - size.height) / 2;
			} else if (style.position.indexOf("owndefine") >= 0) {
				screenRect.x = style.x;
				screenRect.y = style.y;
			} else if (style.position.indexOf("position") >= 0) {
				// Negative offsets count as unset: top beats bottom, left beats right, and with
				// neither the rectangle is centered on that axis.
				if (style.top >= 0) {
					screenRect.y = style.top;
				} else if (style.bottom >= 0) {
					screenRect.y = screenHeight - style.bottom - size.height;
				} else {
					screenRect.y = (screenHeight - size.height) / 2;
				}
				if (style.left >= 0) {
					screenRect.x = style.left;
				} else if (style.right >= 0) {
					screenRect.x = screenWidth - style.right - size.width;
				} else {
					screenRect.x = (screenWidth - size.width) / 2;
				}
			}
		}
	}

	public HtmlParser getDocument()
	{
		return document;
	}

	/**
	 * Loads the default colors and sizes, then replaces each with the app's style config when one
	 * exists; the font name is set only from a config.
	 */
	public void loadStyleConfig()
	{
		StyleConfig config = ViewFactory.getInstance().getView(709, appId, null);
		labelColor = ResUtil.COLOR_TEXT;
		hintColor = ResUtil.COLOR_TEXT;
		headerColor = ResUtil.COLOR_HEADER;
		headerBgColor = ResUtil.COLOR_HEADER;
		inputTextColor = ResUtil.COLOR_TEXT;
		inputBgColor = ResUtil.COLOR_INPUT_BG;
		inputBorderColor = ResUtil.COLOR_INPUT_BORDER;
		selectedColor = ResUtil.COLOR_SELECTED;
		selectedBgColor = ResUtil.COLOR_SELECTED_BG;
		borderWidth = 1;
		borderRadius = StringUtil.dp(4);
		if (config != null) {
			labelColor = config.attributes.getLabelColor(labelColor, true);
			headerBgColor = config.attributes.getHeaderColor(headerBgColor, true);
			hintColor = config.attributes.getHintColor(hintColor, false);
			borderWidth = config.attributes.getBorderWidth(borderWidth);
			selectedColor = config.attributes.getSelectedColor(selectedColor, true);
			selectedBgColor = config.attributes.getSelectedBgColor(selectedBgColor, true);
			inputTextColor = config.attributes.getInputTextColor(inputTextColor, false);
			inputBgColor = config.attributes.getInputBgColor(inputBgColor, false);
			inputBorderColor = config.attributes.getInputBorderColor(inputBorderColor);
			headerColor = config.attributes.getHeaderColor(headerColor, true);
			borderRadius = config.attributes.getBorderRadius(borderRadius);
			fontName = config.attributes.getFontName();
		}
	}

	/**
	 * Uses the window's display mode, or the app default when the page has no window.
	 */
	public int getCurrentMode()
	{
		return window != null ? window.getDisplayMode() : DefaultSettings.DISPLAY_MODE;
	}

	/**
	 * Groups tab items by name without case, keyed by the first spelling seen. In each group only
	 * the first selected item stays selected, unless a later one is fixed. For a group of A, B and
	 * C all selected with C fixed, only B is cleared. Every item is then refreshed.
	 */
	public void normalizeTabs()
	{
		ArrayList tabs = getElementsByTag(TagIds.getTagName(127));
		if (tabs != null && tabs.size() > 0) {
			// group the items by name (case-insensitive)
			HashMap groups = new HashMap<>();
			for (int index = 0; index < tabs.size(); index++) {
				PageView element = (PageView) tabs.get(index);
				TabItem tab = (TabItem) element;
				Iterator iterator = groups.entrySet().iterator();
				boolean grouped;
				while (true) {
					if (!iterator.hasNext()) {
						grouped = false;
						break;
					}
					Map.Entry entry = (Map.Entry) iterator.next();
					String key = (String) entry.getKey();
					if (key != null && key.equalsIgnoreCase(tab.name)) {
						((ArrayList) entry.getValue()).add(element);
						grouped = true;
						break;
					}
				}
				if (!grouped) {
					String name = tab.name;
					ArrayList group = new ArrayList<>();
					group.add(element);
					groups.put(name, group);
				}
			}
			// keep only the first selected item of each group, unless an item is fixed
			for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
				ArrayList group = (ArrayList) entry.getValue();
				int first = -1;
				for (int index = 0; index < group.size(); index++) {
					TabItem tab = (TabItem) group.get(index);
					if (first == -1 && tab.selected) {
						first = index;
					}
					if (first != -1 && tab.selected && index > first && !tab.isFixed) {
						tab.selected = false;
					}
				}
			}
			for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
				ArrayList group = (ArrayList) entry.getValue();
				for (int index = 0; index < group.size(); index++) {
					((TabItem) group.get(index)).refresh();
				}
			}
		}
	}

	/**
	 * Created on first use; release releases each entry as a BaiduMapView and clears the list.
	 */
	public List getBgTasks()
	{
		if (bgTasks == null) {
			bgTasks = new ArrayList<>();
		}
		return bgTasks;
	}

	/**
	 * Created on first use; release disposes each entry as a GaodeMapView and clears the list.
	 */
	public List getActiveViews()
	{
		if (activeViews == null) {
			activeViews = new ArrayList<>();
		}
		return activeViews;
	}
}
