/*
 * Keeps one app's stack of pages and routes drawing, input and navigation to it: pageStack holds
 * the pages and topIndex marks the one shown, -1 when there is none. openPage and
 * openPageWithRequest parse markup into a page and place it by open type, while
 * closePage(ClosePageRequest), handleBackPress and removePage take pages off and lower topIndex.
 * handleDrawEvent paints the top page over the pages beneath it and caches transition frames in
 * the two bitmaps made by createBuffers. The transition methods step an offset, scale or alpha,
 * sending one NavigationEvent per step to GaeaManager.switchPage and sleeping 10 ms between steps.
 */
package com.welmerex.gaea.client.core.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.common.DefaultSettings;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.ViewSpec;
import com.welmerex.gaea.client.common.db.DbHandle;
import com.welmerex.gaea.client.core.action.ActionRequest;
import com.welmerex.gaea.client.core.action.AlertInfo;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.action.BaseView;
import com.welmerex.gaea.client.core.action.ClickEvent;
import com.welmerex.gaea.client.core.action.CloseAnimation;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.action.FlingEvent;
import com.welmerex.gaea.client.core.event.FlingEvent2;
import com.welmerex.gaea.client.core.action.KeyEvent2;
import com.welmerex.gaea.client.core.action.LoadEvent;
import com.welmerex.gaea.client.core.action.LoadPageEvent;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.core.action.OpenAnimation;
import com.welmerex.gaea.client.core.event.OpenDataRequest;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.action.PaintEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.action.ScrollEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.factory.CoreFactory;
import com.welmerex.gaea.client.html.ChildPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.js.JSAudioPlayerHolder;
import com.welmerex.gaea.client.html.js.JSAudioPlayerValue;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.PageSurface;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.ViewCache;
import com.welmerex.gaea.client.view.ViewFactory;
import com.welmerex.gaea.client.view.ViewHolder;
import com.welmerex.gaea.client.view.canvas.CanvasOptions;
import com.welmerex.gaea.client.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public class WindowManager2 {
	/**
	 * Static field shared by every instance; releaseResources reads GaeaManager.getGaeaActivity()
	 * into a local of the same name instead of using this field.
	 */
	public static Activity activity = null;
	public HashMap resourceMap;
	/**
	 * Bitmaps held for this app; releaseResources recycles each one and then sets the map to null,
	 * so any use after that must test for null.
	 */
	public HashMap bitmapCache = new HashMap();
	public HashMap stateMap;
	/**
	 * Pages from bottom to top, read back by casting to HtmlPage. Pages with hasCustomRect are
	 * popups, drawn over the nearest full page below them.
	 */
	public ArrayList pageStack;
	/**
	 * Index of the page that gets input and is drawn on top; -1 means the window has no current
	 * page, and each dispatch method tests it before reading pageStack.
	 */
	public int topIndex;
	/**
	 * Set by updatePageStack to the index of the page that was on top when a page opens, moved one
	 * lower past a ChildPage; used to skip resetting a page that was already stopped.
	 */
	public int previousIndex;
	public DbHandle appDatabase;
	public ViewSpec appView;
	public String appId;
	public String appName;
	public String appVersion;
	public String pageTitle;
	public String appTitle = "";
	public String appDescription = "";
	public String appIcon = "";
	public String startPage;
	public String appAuthor = "";
	public String appVendor = "";
	public String appHomePage = "";
	public String appLicense = "";
	public boolean isSystemApp;
	public boolean isVisible = false;
	private boolean isHomeWindow;
	public boolean isDebug = false;
	/**
	 * Cancelled and cleared by releaseResources.
	 */
	public Timer timer;
	public ViewCache viewCache;	
	public int displayMode;
	/**
	 * Created at screen size by createBuffers, only when transitions or animations are on;
	 * otherwise it stays null.
	 */
	public PageSurface pageView = null;
	/**
	 * Guards showExitDialog so that the exit question is posted once; releaseResources sets it
	 * back to true.
	 */
	public boolean isActive;
	/**
	 * Set when the top page handles the event passed to dispatchCustomEvent; while it is true, a
	 * touch-up outside a popup does not close the popup. It is cleared at the next touch-down and
	 * at any touch-up passed on to the page.
	 */
	boolean isBackHandled = false;
	//绘制控件
	private Bitmap pageBitmap = null;
	/**
	 * Off-screen frame of the top page itself, drawn through bufferDrawer once per locked
	 * transition and reused for each later step.
	 */
	private Bitmap bufferBitmap = null;
	private Canvas2 bufferDrawer = null;
	private Canvas bufferCanvas = null;
	private Canvas pageCanvas = null;
	private Canvas2 pageDrawer = null;

	/**
	 * The home flag swaps in a fixed app id, the config is loaded for that id, and the home and
	 * download apps are then forced into system mode with the system display mode, overriding the
	 * config. An app database is opened for every app except home. initView and createBuffers run
	 * last because they use isSystemApp, startPage and the screen size set above.
	 */
	public WindowManager2(String appId, boolean isHome) {
		pageView = null;
		isHomeWindow = isHome;
		isVisible = true;
		isActive = true;
		topIndex = -1;
		previousIndex = -1;
		pageTitle = "";
		startPage = "";
		pageStack = new ArrayList(0);
		this.appId = appId;
		if (isHome) {
			this.appId = "home_exmobi@welmerex";
		}
		isSystemApp = false;
		appName = "";
		appVersion = "";
		// Runs after the id swap so the config is read for the id actually used; it may set
		// isSystemApp and displayMode, which the next two checks overwrite for the home and
		// download apps.
		loadAppConfig(GaeaManager.getAppContext());
		if (isHome) {
			isSystemApp = true;
			displayMode = DefaultSettings.SYSTEM_DISPLAY_MODE;
		}
		if (this.appId.equalsIgnoreCase("download_exmobi@welmerex")) {
			displayMode = DefaultSettings.SYSTEM_DISPLAY_MODE;
			isSystemApp = true;
		}
		resourceMap = new HashMap();
		stateMap = new HashMap();
		viewCache = new ViewCache();
		// When the factory has no database for this id, one is created and fetched again; open
		// runs only if that second fetch returns one, on a file named after the id, for example
		// myapp.db3 for id myapp.
		if (this.appId != null && this.appId.length() > 0
				&& !this.appId.equalsIgnoreCase("home_exmobi@welmerex")) {
			CoreFactory factory = CoreFactory.getInstance(GaeaManager.getAppContext());
			appDatabase = factory.getDb(this.appId);
			if (appDatabase == null) {
				factory.createDb(this.appId);
				appDatabase = factory.getDb(this.appId);
			}
			if (appDatabase != null) {
				appDatabase.open(this.appId + ".db3", true, "", "", this.appId);
			}
		}
		initView();
		createBuffers(GaeaManager.getAppContext());
	}
	
	/**
	 * Paints what lies beneath the page at index when that page is a popup, so that the caller can
	 * draw the popup over it. For a firstLayout popup the background is dimmed with a grey whose
	 * alpha follows the page's scale; otherwise only the nearest full page below index is drawn.
	 */
	private void drawWithTransition(PaintEvent event, HtmlPage currentPage,
			Context context, int index) {
		int width = AppConfig.getScreenInfo().screenWidth;
		int height = AppConfig.getScreenInfo().screenHeight;
		Rect2 rect2 = new Rect2(0, 0, width, height);
		
		DrawContext ctx = new DrawContext();
		ctx.active = event.transition.locked;
		ctx.isClear = event.isClear;
		ctx.mode = event.transition.mode;
		ctx.flipped = false;
		
		if (currentPage.firstLayout) {
			// 从栈顶向下查找第一个非弹出页
			int loopStart;
			// Walks down from the top while pages are popups, which leaves loopStart at the
			// highest full page, or -1 when every page is a popup. Example: the stack [A full, B
			// popup, C popup] stops at 0.
			for (loopStart = pageStack.size() - 1; loopStart >= 0
					&& ((HtmlPage) pageStack.get(loopStart)).hasCustomRect; loopStart--) {
			}
			// Grey 64,64,64 with alpha taken from the page's scale: scale 0.5 gives (int)127.5 =
			// 127, and scale 1.0 gives 255.
			int color = Color.argb((int) (currentPage.scale * 255.0), 64, 64, 64);
			// A clear request first wipes the target to transparent, then dims it, and redraws the
			// page under index only when that page is a group page (HtmlPage2).
			if(event.isClear){
				event.canvas.getCanvas().drawColor(0x00,PorterDuff.Mode.CLEAR);
				event.canvas.getCanvas().drawColor(color);
				int topPgIndex = index - 1;
				if (topPgIndex >= 0 && pageStack.size() > topPgIndex) {
					HtmlPage topPage = (HtmlPage) pageStack.get(topPgIndex);
					if(topPage instanceof HtmlPage2){
						if (pageDrawer != null) {
							topPage.drawPage(pageDrawer, rect2, context, ctx);
						} else {
							topPage.drawPage(event.canvas, rect2, context, ctx);
						}
					}
				}
			}else{
				// On a locked transition the background is rendered into pageBitmap only while
				// currentPage.zoomLevel is below 1. handleDrawEvent raises zoomLevel after this
				// call, so later steps of the same transition reuse the bitmap.
				if ((pageBitmap == null || currentPage.zoomLevel < 1) && event.transition.locked) {
					if (pageCanvas != null) {
						pageCanvas.drawColor(0x00,PorterDuff.Mode.CLEAR);
					}
					if (loopStart < 0)
						loopStart = 0;
					// Stops before the last stack entry, which the caller draws; the pages from
					// the highest full page up to it are painted bottom to top.
					for (int j = loopStart; j < pageStack.size() - 1; j++) { 
						HtmlPage htmlPg = (HtmlPage) pageStack.get(j);
						if (pageDrawer != null) {
							htmlPg.drawPage(pageDrawer, rect2, context, ctx);
						} else {
							htmlPg.drawPage(event.canvas, rect2, context, ctx);
						}
					}
					if (pageCanvas != null) {
						pageCanvas.drawColor(color);
					} else {
						event.canvas.getCanvas().drawColor(color);
					}
				}
				// Locked steps blit the cached background; unlocked frames draw the background
				// pages live every time.
				if (event.transition.locked) {
					if (pageBitmap != null) {
						event.canvas.drawBitmap(pageBitmap, rect2);
					}
				} else {
					if (loopStart < 0)
						loopStart = 0;
					for (; loopStart < pageStack.size() - 1; loopStart++) {
						HtmlPage htmlPg = (HtmlPage) pageStack.get(loopStart);
						htmlPg.drawPage(event.canvas, rect2, context, ctx);
					}
					// On a live frame the dimming is drawn only for a page that is not
					// layout-dirty and for which StringUtil.needsTransition is true.
					if (!currentPage.isLayoutDirty && StringUtil.needsTransition(currentPage)){
						event.canvas.getCanvas().drawColor(color);
					}
					// Resetting to 0 makes the next locked transition render a fresh background
					// instead of reusing an old frame.
					currentPage.zoomLevel = 0;				
				}			
			}
		} else {
			// Without firstLayout, only the nearest full page below index is drawn and the method
			// returns, so any popups in between are skipped. A clear request draws nothing but a
			// transparent wipe.
			if (!event.isClear) {
				for (int j = index - 1; j >= 0; j--) {
					HtmlPage topPage = (HtmlPage) pageStack.get(j);
					if (!topPage.hasCustomRect) {
						topPage.drawPage(event.canvas, rect2, context, ctx);
						return;
					}
				}
				return;
			}else{
				event.canvas.getCanvas().drawColor(0x00,PorterDuff.Mode.CLEAR);
			}
		}
	}

	/**
	 * Renders a page into pageBitmap so that its last frame can be shown while it is replaced or
	 * removed. Runs only when animations and transitions are both on, a default open animation
	 * exists, and the page needs no login, has no target class or selected element, and is
	 * scrollable. The bitmap is wiped first so that nothing of an earlier frame shows through.
	 */
	private void drawPageOverlay(HtmlPage currentPage, Context context,
			boolean focus) {
		if (AppConfig.get().animationEnabled && AppConfig.get().transitionEnabled) {
			if (currentPage.appId != null && currentPage.appId.equalsIgnoreCase("openwelcompage@welmerex")) {
			}
			if (AppConfig.get().defaultOpenAnimation != null
					&& !currentPage.requiresLogin && currentPage.targetClass == null
					&& currentPage.selectedElement == null
					&& currentPage.isScrollable()) {
				pageCanvas.drawColor(0x00,PorterDuff.Mode.CLEAR);
				DrawContext ctx = new DrawContext();
				ctx.active = focus;

				currentPage.drawPage(pageDrawer, currentPage.screenRect, context, ctx);
			}
		}
	}

	/**
	 * Starts from the global transition switch and turns it off for the welcome page id, and for
	 * any page when there is no default open animation, or when the page needs login, has a target
	 * class, has a hover or selected element, or is not scrollable. openPage, openPageWithRequest
	 * and showAlertDialog mark an animatable page as dragging, and closePage(HtmlPage, int) plays
	 * its animation only when this returns true.
	 */
	private boolean isAnimatable(HtmlPage page) {
		boolean ret = AppConfig.get().transitionEnabled;
		if (page.appId != null
				&& (page.appId.equalsIgnoreCase("openwelcompage@welmerex"))) {
			ret = false;
		}
		if (AppConfig.get().defaultOpenAnimation == null
				|| page.requiresLogin || page.targetClass != null
				|| page.hoverElement != null || page.selectedElement != null
				|| !page.isScrollable()){
			ret = false;		
		}

		return ret;
	}

	/**
	 * Reads attribute 238 of the root as name:value pairs separated by semicolons; for example
	 * "openanimation:X; closeanimation:Y" sets cursorX from parseOpenAnimation("X") and cursorY
	 * from parseCloseAnimation("Y"). Entries without exactly one colon are ignored, and a parsed
	 * -1 leaves the earlier value in place, so callers apply the config defaults first.
	 */
	private void applyAnimationAttributes(DomNode root, HtmlPage currentPage){
		String value = root.getAttributes().getString(238, "");
		String[] anims = value.split(";");
		int inAnimation = -1, outAnimation = -1;
		
		for(int i = 0; i < anims.length; i++){
			String[] pair = anims[i].split(":");
			if(pair.length == 2){
				String command = pair[0];
				String argument = pair[1];
				command = command.trim();
				argument = argument.trim();
				if(command.equalsIgnoreCase("openanimation")){
					inAnimation = StringUtil.parseOpenAnimation(argument);
				}else if(command.equalsIgnoreCase("closeanimation")){
					outAnimation = StringUtil.parseCloseAnimation(argument);
				}
			}
		}
		if(inAnimation != -1)
			currentPage.cursorX = inAnimation;
		if(outAnimation != -1)
			currentPage.cursorY = outAnimation;
	}

	/**
	 * Places currentPage in the stack for an open request or, with handleBack, removes the top
	 * page instead. Without handleBack it first stops or deselects the page on top (the page
	 * beneath it when the top is a ChildPage), picks a target index from request.openType, then
	 * either appends or replaces and destroys the page that was at that index. topIndex changes
	 * only for open type 1 and in the back case.
	 */
	private void updatePageStack(OpenDataRequest request, Context context,
			HtmlPage currentPage, boolean handleBack) {
		HtmlPage topPage = null;
		int navigationType = request.openType;
		int i = topIndex;
		if (handleBack) {
			// Back mode acts only for open type 0: the top page is snapshotted into pageBitmap,
			// marked unloaded, deactivated through the main handler, destroyed, released and
			// removed.
			if (navigationType == 0) {
				topPage = (HtmlPage) pageStack.get(topIndex);
				if (topPage != null) {
					drawPageOverlay(topPage, context, true);
				}
				topPage.setLoaded(false);
				StringUtil.mainHandler.post(new PageDeactivateRunnable(this, topPage));
				topPage.onDestroy2();
				if (topPage != null) {
					topPage.releaseResources();
				}
				pageStack.remove(topIndex);
				// Removing the only page leaves topIndex at -1 over the empty stack.
				topIndex = topIndex - 1;
			}
		} else {
			previousIndex = -1;
			HtmlPage prevPage = (HtmlPage) pageStack.get(topIndex);
			boolean isChild = false;
			if (prevPage != null) {
				previousIndex = topIndex;
				// A ChildPage on top is an alert over another page; the page beneath it is the one
				// stopped, and previousIndex points at it.
				if (prevPage instanceof ChildPage && topIndex > 0) {
					isChild = true;
					previousIndex -= 1;
					prevPage = (HtmlPage) pageStack.get(previousIndex);
				}

				prevPage.setLoaded(false);
				// Open type 0 replaces this page, so it is stopped now; for other types it is
				// deselected later through StringUtil.getHandler().
				if (navigationType == 0) {
					prevPage.onStop2(false);
				} else {
					StringUtil.getHandler().post(new PageDeselectRunnable(this, prevPage));
				}
			}

			// Open type 0 replaces the top, 1 goes above it and raises topIndex, 2 replaces the
			// page below (index 0 when the top is at 0), and 3 appends. Example: the stack [A, B]
			// with topIndex 1 and type 1 gives i = 2 and topIndex 2, so the page is appended.
			switch (navigationType) {
			case 0:
				i = topIndex;
				break;
			case 1:
				i = topIndex + 1;
				topIndex = topIndex + 1;
				break;
			case 2:
				i = (topIndex >= 1) ? topIndex - 1 : 0;
				break;
			case 3:
				i = pageStack.size();
				break;
			default:
				break;
			}

			// When an alert was on top, the target moves down one so that the alert itself is
			// replaced. Example: [A, alert] with topIndex 1 and type 1 gives i = 2, then 1, with
			// topIndex 1, so the new page overwrites the alert.
			if (isChild && i > 0) {
				i -= 1;
				if (navigationType == 1) {
					topIndex = i;
				}
			}
			int lastIndex = pageStack.size() - 1;
			if (lastIndex >= 0) {
				topPage = (HtmlPage) pageStack.get(lastIndex);
			}
			// When appending, a clean page opened while the last page is layout-dirty is inserted
			// just below that last page and made unscrollable, so the dirty page stays last.
			if (i >= pageStack.size()) {
				if (!currentPage.isLayoutDirty && topPage != null
						&& topPage.isLayoutDirty) {
					currentPage.setScrollable(false);
					pageStack.add(lastIndex, currentPage);
				} else {
					pageStack.add(currentPage);
				}
			} else {
				if (i >= 0 && i < pageStack.size()) {
					topPage = (HtmlPage) pageStack.get(i);
					if (topPage != null) {
						drawPageOverlay(topPage, context, true);
					}
					// The replaced page is reset only if it is not the page stopped above; for
					// type 0, i equals previousIndex and the reset is skipped.
					if (previousIndex != i) {
						topPage.setLoaded(false);
						StringUtil.mainHandler.post(new PageResetRunnable(this, topPage));
					}
					topPage.onDestroy2();
					if (topPage != null) {
						topPage.releaseResources();
					}
				}
				pageStack.set(i, currentPage);
			}
		}
	}

	/**
	 * Chooses the system or app view spec from isSystemApp and registers it with ViewFactory under
	 * appId, together with startPage and the current orientation, so it has to run after
	 * loadAppConfig.
	 */
	private void initView() {
		if (isSystemApp) {
			appView = ViewFactory.getInstance().getSystemViewSpec();
		} else {
			appView = ViewFactory.getInstance().getAppViewSpec();
		}
		ViewFactory.getInstance().registerApp(appId, startPage, appView,
				AppConfig.getScreenInfo().getOrientation());
	}
	
	/**
	 * Draws the window for one paint event and returns 0, or -1 when topIndex is outside the
	 * stack, which includes an empty stack with topIndex -1. A popup on top is drawn over the
	 * background from drawWithTransition; a full page is drawn over the page beneath it while a
	 * transition runs. During locked transitions each page is rendered once into an off-screen
	 * bitmap, tracked by its zoomLevel, and blitted on later steps.
	 */
	public int handleDrawEvent(PaintEvent event, Context context) {
		int ret;
		// 参数非法
		if (topIndex < 0 && pageStack.size() > 0) {
			ret = -1;
		} else if (topIndex >= 0 && topIndex < pageStack.size()) {
			// 开始展示
			HtmlPage currentPage = (HtmlPage) pageStack.get(topIndex);
			// forcePage replaces the top page unless the top page is a group page.
			if (event.forcePage != null && !(currentPage instanceof HtmlPage2)) {
				currentPage = event.forcePage;
			}
			if (currentPage == null) {
				ret = 0;
			} else if (currentPage.isDragging && (event.transition == null || !event.transition.locked)){
				Log.e("========Window========", "Start handleDrawEvent");
				ret = 0;
			} else {
				// 初始化填充参数
				DrawContext ctx = new DrawContext();
				ctx.active = event.transition.locked;
				ctx.isClear = event.isClear;
				ctx.mode = event.transition.mode;
				ctx.flipped = false;
				// For a popup, the background is drawn first, then the canvas is shifted and
				// scaled for this frame, and then the popup itself is drawn.
				if (currentPage.hasCustomRect) {
					drawWithTransition(event, currentPage, context, topIndex);
					if (currentPage != null) {
						if (event.transition != null) {
							// offsetX and rotation serve as the x and y shift, and both being -1
							// means no shift; a scale of -1 means no scaling. Scaling is about the
							// centre of the page rect: x 0 and width 720 give px 360.
							int offsetX = event.transition.offsetX;
							int offsetY = event.transition.rotation;
							float appScale = event.transition.scale;

							if (offsetX != -1 || offsetY != -1) {
								event.canvas.nativeCanvas.translate(offsetX,
										offsetY);
							}
							if (appScale != -1.0F) {
								float px = currentPage.screenRect.x
										+ currentPage.screenRect.width / 2;
								float py = currentPage.screenRect.y
										+ currentPage.screenRect.height / 2;
								event.canvas.nativeCanvas.scale(appScale,
										appScale, px, py);
							}
							// When the page beneath needs login, has a target class or has last
							// key code 26, and this popup is layout-dirty, the popup is attached
							// with onAttach2 instead of being drawn this frame.
							int idx = topIndex - 1;
							if (idx >= 0 && pageStack.size() > (idx)) {
								HtmlPage topPage = (HtmlPage) pageStack.get(idx);
								if (topPage != null
										&& (topPage.requiresLogin
												|| topPage.targetClass != null
												|| topPage.lastKeyCode == 26)
										&& currentPage.isLayoutDirty) {
									currentPage.onAttach2();
									return 0;
								}
							}

							if (event.transition != null) {
								event.canvas.setAlpha(event.transition.alpha);
							}
						}
						// On the first locked frame (zoomLevel 0), or when there is no buffer, the
						// page is rendered into bufferBitmap through bufferDrawer, or straight
						// onto the event canvas when that drawer is missing, and the frame is
						// counted. Later locked frames only blit bufferBitmap.
						if ((bufferBitmap == null || currentPage.zoomLevel < 1) && event.transition.locked) {
							currentPage.zoomLevel++;
							if (bufferCanvas != null) {
								bufferCanvas.drawColor(0x00,PorterDuff.Mode.CLEAR);
							}
							currentPage.drawPage(bufferDrawer != null ? bufferDrawer : event.canvas, new Rect2(event.x,
									event.y, event.width, event.height), context, ctx);
						}
						if (event.transition.locked) {
							if (bufferBitmap != null) {
								event.canvas.drawBitmap(bufferBitmap, new Rect2(event.x,
										event.y, event.width, event.height));
							}
						} else {
							// Unlocked frames reset zoomLevel and draw live; a popup that is not
							// clear-requested, not layout-dirty and needs no transition is skipped
							// here.
							currentPage.zoomLevel = 0;
							if (!event.isClear && !currentPage.isLayoutDirty
									&& !StringUtil.needsTransition(currentPage)) {
								return 0;
							}
							currentPage.drawPage(event.canvas, new Rect2(event.x, event.y,
									event.width, event.height), context, ctx);
						}
					}
				} else {
					// For a full page, the page beneath is painted first during a transition, with
					// its alpha taken from StringUtil.stepDown(1.0f, transition.alpha) when the
					// transition alpha is above 0.
					currentPage.isLoaded = true;
					int indx = topIndex - 1;
					if (event.transition != null && indx >= 0) {
						if (event.transition.alpha > 0.0F) {
							float alpha = StringUtil.stepDown(1.0f,
									event.transition.alpha);
							event.canvas.setAlpha(alpha);
						}
						HtmlPage topPage = (HtmlPage) pageStack.get(indx);
						// This block runs only for a locked transition that has a pageBitmap, so
						// the inner test comes down to the lower page's zoomLevel being below 1:
						// that page is re-rendered into pageBitmap on its first frame only, and
						// only when the transition mode is not 0.
						if (event.transition.locked && pageBitmap != null) {
							if ((pageBitmap == null || topPage.zoomLevel < 1)
									&& event.transition.locked) {
								topPage.zoomLevel++;
								if (event.transition.mode != 0) {
									pageCanvas.drawColor(0x00,PorterDuff.Mode.CLEAR);
									// If the lower page is itself a popup, the pages further down
									// are painted too, stopping after the first full page, and the
									// result is dimmed with the same scale-based grey.
									if (topPage.hasCustomRect && (indx - 1) >= 0) {
										int color = Color.argb((int) (currentPage.scale * 255.0),
												64, 64, 64);
										indx--;
										for (; indx >= 0; indx--) {
											HtmlPage htmlPg = (HtmlPage) pageStack
													.get(indx);
											htmlPg.drawPage(
													pageDrawer,
													new Rect2(
															event.x,
															event.y,
															event.width,
															event.height),
													context, ctx);
											if (!htmlPg.hasCustomRect) {
												break;
											}
										}
										pageCanvas.drawColor(color);
									}
									topPage
											.drawPage(
													pageDrawer,
													new Rect2(
															event.x,
															event.y,
															event.width,
															event.height),
													context, ctx);
								}
							}
							if (event.transition.locked) {
								event.canvas.drawBitmap(pageBitmap,
										new Rect2(event.x, event.y,
												event.width, event.height));
							} else {
								topPage.zoomLevel = 0;
								topPage.drawPage(event.canvas,
										topPage.screenRect, context, ctx);
							}
						}
					}
					// Applies the same per-frame shift, scale and alpha as the popup branch before
					// the top page is drawn.
					if (event.transition != null) {
						int offsetX = event.transition.offsetX;
						int offsetY = event.transition.rotation;
						float appScale = event.transition.scale;
						if (offsetX != -1 || offsetY != -1) {
							event.canvas.nativeCanvas.translate(offsetX, offsetY);
						}
						if (appScale != -1.0F) {
							float px = currentPage.screenRect.x
									+ currentPage.screenRect.width / 2;
							float py = currentPage.screenRect.y
									+ currentPage.screenRect.height / 2;
							event.canvas.nativeCanvas.scale(appScale, appScale, px,
									py);
						}

						if (event.transition != null) {
							event.canvas.setAlpha(event.transition.alpha);
						}
					}

					// Caches the top page in bufferBitmap once per transition, the same way as for
					// popups.
					if ((bufferBitmap == null || currentPage.zoomLevel < 1) && event.transition.locked) {
						currentPage.zoomLevel++;
						if (bufferCanvas != null) {
							bufferCanvas.drawColor(0x00,PorterDuff.Mode.CLEAR);
						}
						currentPage.drawPage(bufferDrawer != null ? bufferDrawer : event.canvas, new Rect2(event.x,
								event.y, event.width, event.height), context, ctx);
					}
					if (event.transition.locked) {
						if (bufferBitmap != null) {
							event.canvas.drawBitmap(bufferBitmap, new Rect2(event.x,
									event.y, event.width, event.height));
						}
					} else {
						currentPage.zoomLevel = 0;
						currentPage.drawPage(event.canvas, new Rect2(event.x, event.y,
								event.width, event.height), context, ctx);
					}
				}
				ret = 0;
			}
		} else {
			ret = -1;
		}
		return ret;
	}

	/**
	 * Parses request.content and builds a page by root kind: an htmlgroup becomes an HtmlPage2, a
	 * root whose attribute 204 is alert becomes a ChildPage, pop becomes a popup HtmlPage, and
	 * anything else becomes a full HtmlPage. The page then gets its animation codes, root
	 * attributes and push ids and enters the stack, and the rest of the opening runs from
	 * OpenPageRunnable. Returns 0 when opened, 1 when handed off as a URL request, -1 on a parse
	 * or load failure with an alert, and -1000 when an alert page fails to load.
	 */
	public int openPage(OpenDataRequest request, Context context) {
		// Start time, passed on to OpenPageRunnable.
		long time = System.currentTimeMillis();
		LogUtil.writeOpenPageLog("---------------------------------------------------------");
		if (request.clearCache){
			StringUtil.clearAppCache(request.appId, context);
		}
		int pageFullWidth = AppConfig.getScreenInfo().getViewWidth();
		int viewHeight = AppConfig.getScreenInfo().getViewHeight();
		HtmlParser parser = new HtmlParser(null);
		boolean parsed = parser.parse(request.content);
		if(!parsed){
			StringUtil.showAlert(AlertType.ALERT_INFO, 
					 ResUtil.getString("exmobi_res_msg_tip", context), 
					 ResUtil.getString("exmobi_add_xml_error", context), "", 
					 null, 0, context);
			return -1;
		}
		DomNode root = parser.getRoot();
		if(root == null) return -1;
		
		HtmlPage currPage = null;
		String tagName = root.getTagName();
		// A group with no groupName whose main child has an attribute 253 starting with http is
		// not built here: an ActionRequest of type 6 carrying the url, appid and the original
		// markup is dispatched to handler 1, and the method returns 1.
		if (tagName != null && tagName.equalsIgnoreCase("htmlgroup")) {
			if (request.groupName == null || request.groupName.length() <= 0) {
				for (int i = 0; i < root.getChildCount(); ++i) {
					DomNode child = root.getChild(i);
					if (child.getTagName().equalsIgnoreCase(
							"main")) {
						String url = child.getAttributes().getString(
								253, "");
						if (url.startsWith("http") || url.startsWith("https")) {
							ActionRequest request1 = new ActionRequest(
									request.appId, 6);
							request1.showLoading = false;
							request1.requestType = 0;
							request1.appId = request.appId;
							request1.pageParam = request.pageParam;
							request1.isUrlRequest = true;
							request1.xml = request.content;
							request1.openType = request.openType;
							request1.params.put("url", url);
							request1.params.put("appid", request1.appId);
							if (request1.page != null
									&& request1.page.pushIdentifier.length() > 0) {
								request1.params.put("pushidentifier",
										request1.page.pushIdentifier);
							}

							if (request1.page != null
									&& request1.page.channelId.length() > 0) {
								request1.params.put("channelid",
										request1.page.channelId);
							}
							EventDispatcher.getInstance().dispatch(
									1, request1,
									context);
							return 1;
						}
					}
				}
			}
			// In each branch the request's resources, page id, parent view, post data, key code
			// and selected element are copied onto the new page, and the cached element is copied
			// only when cacheIndex is not -1.
			currPage = new HtmlPage2(context, request.appId, request.pageName,
					request.pageParam, request.groupName);
			if(request.resources != null){
				currPage.resourceCache = request.resources;
			}
			currPage.pageId = request.pageId;
			if(request.parentView != null){
				currPage.parentView = (BaseView) request.parentView;
			}
			if(request.postData != null){
				// Post data is copied into a new buffer on the page; a write failure is printed,
				// and the page keeps whatever was written.
				currPage.responseBuffer = new ByteArrayOutputStream();
				try {
					request.postData.writeTo(currPage.responseBuffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(request.keyCode != -1){
				currPage.lastKeyCode = request.keyCode;
			}
			if(request.selectedElement != null){
				currPage.selectedElement = request.selectedElement;
			}
			if(request.cacheIndex != -1 && request.cachedElement != null){
				currPage.cachedElement = request.cachedElement;
			}
			currPage.window = this;
			if (currPage.openDocument(parser, false, context, pageFullWidth, viewHeight) == false) {
				StringUtil.showAlert(AlertType.ALERT_INFO, 
							 ResUtil.getString("exmobi_res_msg_tip", context), 
							 ResUtil.getString("exmobi_add_xml_error", context), "", 
							 null, 0, context);
				return -1;
			}
		} else {
			String targetClassType = root.getAttributes().getString(
					204, "");
			if (targetClassType.equalsIgnoreCase("alert")) {
				currPage = new ChildPage(request.appId, request.pageName, request.pageParam, (short)request.openType);
				if(request.resources != null){
					currPage.resourceCache = request.resources;
				}
				currPage.pageId = request.pageId;
				if(request.parentView != null){
					currPage.parentView = (BaseView) request.parentView;
				}
				if(request.postData != null){
					currPage.responseBuffer = new ByteArrayOutputStream();
					try {
						request.postData.writeTo(currPage.responseBuffer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(request.keyCode != -1){
					currPage.lastKeyCode = request.keyCode;
				}
				if(request.selectedElement != null){
					currPage.selectedElement = request.selectedElement;
				}
				if(request.cacheIndex != -1 && request.cachedElement != null){
					currPage.cachedElement = request.cachedElement;
				}
				if (pageStack.size() <= 0) {
				}
				currPage.window = this;
				// An alert page that fails to load shows no message box; updatePageStack runs in
				// back mode, which for open type 0 removes the current top page, and -1000 is
				// returned.
				if (currPage.loadDocument(parser, false, context, pageFullWidth, viewHeight) == false) {					
					updatePageStack(request, context, currPage, true);
					return -1000;
				}
			} else {
				if (targetClassType.equalsIgnoreCase("pop")) {
					// Opening a popup over a page that requires login calls onShow on the first of
					// the page manager's float views that is a map view.
					HtmlPage topPage = getTopPage();
					if (topPage != null && topPage.requiresLogin) {
						PageManager pageManager = (PageManager)EventDispatcher.getInstance().getManager(0);
						for (int i = 0; i < pageManager.floatViews.size(); i++){
							ViewHolder holder = pageManager.floatViews.get(i);
							PageView view = (PageView)holder.view;
							if(view instanceof BaiduMapView){
								view.onShow();
								break;
							}
						}
					}
					
					String mode = root.getAttributes().getString(238,"");
					currPage = new HtmlPage(request.appId, request.pageName, request.pageParam);
					if(request.resources != null){
						currPage.resourceCache = request.resources;
					}
					currPage.pageId = request.pageId;
					if(request.parentView != null){
						currPage.parentView = (BaseView) request.parentView;
					}
					if(request.postData != null){
						currPage.responseBuffer = new ByteArrayOutputStream();
						try {
							request.postData.writeTo(currPage.responseBuffer);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(request.keyCode != -1){
						currPage.lastKeyCode = request.keyCode;
					}
					if(request.selectedElement != null){
						currPage.selectedElement = request.selectedElement;
					}
					if(request.cacheIndex != -1 && request.cachedElement != null){
						currPage.cachedElement = request.cachedElement;
					}
					// A popup has a custom rect and is not sized to its content, and firstLayout
					// makes drawWithTransition dim the pages beneath it; attribute 238 also serves
					// as its pageUrl, from which computePageRect derives the rect.
					currPage.hasCustomRect = true;
					currPage.isAutoSize = false;
					currPage.firstLayout = true;
					currPage.pageUrl = mode;
					currPage.window = this;
					currPage.computePageRect();
					if (currPage.loadDocument(parser, false, context, pageFullWidth, viewHeight) == false) {
						StringUtil.showAlert(AlertType.ALERT_INFO, 
								 ResUtil.getString("exmobi_res_msg_tip", context), 
								 ResUtil.getString("exmobi_add_xml_error", context), "", 
								 null, 0, context);
						return -1;
					}
				} else {
					currPage = new HtmlPage(request.appId, request.pageName, request.pageParam);
					if(request.resources != null){
						currPage.resourceCache = request.resources;
					}
					currPage.pageId = request.pageId;
					if(request.parentView != null){
						currPage.parentView = (BaseView) request.parentView;
					}
					if(request.postData != null){
						currPage.responseBuffer = new ByteArrayOutputStream();
						try {
							request.postData.writeTo(currPage.responseBuffer);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(request.selectedElement != null){
						currPage.selectedElement = request.selectedElement;
					}
					if(request.cacheIndex != -1 && request.cachedElement != null){
						currPage.cachedElement = request.cachedElement;
					}
					if(request.keyCode != -1){
						currPage.lastKeyCode = request.keyCode;
					}
					// The height is computed in integers, multiplying before dividing: viewHeight
					// 1200 and 40 percent give 480, so the rect is (0, 720, full width, 480).
					if (request.heightPercent > 0) {
						// a page of part of the height lies at the bottom, over the page that opened it
						int height = viewHeight * request.heightPercent / 100;
						currPage.hasCustomRect = true;
						currPage.screenRect.set(0, viewHeight - height, pageFullWidth, height);
					}
					currPage.window = this;
					if (currPage.loadDocument(parser, false, context, pageFullWidth, viewHeight) == false) { 
						StringUtil.showAlert(AlertType.ALERT_INFO, 
								 ResUtil.getString("exmobi_res_msg_tip", context), 
								 ResUtil.getString("exmobi_add_xml_error", context), "", 
								 null, 0, context);
						return -1;
					}
				}
			}
		}
		// Config defaults apply only where the page has no code yet (-1), and the root's own
		// animation attribute then overrides them.
		if (AppConfig.get().defaultOpenAnimation != null  && currPage.cursorX == -1){
			currPage.cursorX = AppConfig.get().defaultOpenAnimation.code;
		}
		if (AppConfig.get().defaultCloseAnimation != null && currPage.cursorY == -1) {
			currPage.cursorY = AppConfig.get().defaultCloseAnimation.code;
		}
		applyAnimationAttributes(root, currPage);
		// Attribute 228 becomes pendingUrl, and attribute 775 sets print mode, which is true when
		// the attribute is absent.
		currPage.pendingUrl = root.getAttributes().getString(228, "");
		currPage.isPrintMode = root.getAttributes().getBoolean(775, true);
		// Last key code 2 gives the page a fresh id from the page manager; a non-empty
		// pushIdentifier or channelId on the request then overrides it.
		if(currPage.lastKeyCode == 2){
			currPage.pushIdentifier = getHostInfo();
		}
		if (request.pushIdentifier.length() > 0){
			currPage.pushIdentifier = request.pushIdentifier;
		}
		if (request.channelId.length() > 0){
			currPage.channelId = request.channelId;
		}
		// An empty window takes the page as its first entry; otherwise updatePageStack places it
		// by open type.
		if(topIndex < 0){
			pageStack.add(currPage);
			topIndex = 0;
		}else{
			updatePageStack(request, context, currPage, false);
		}
		// A dragging page is not drawn on unlocked frames, so it stays hidden until its opening
		// animation supplies locked frames.
		if (isAnimatable(currPage)) {
			currPage.isDragging = true;
		}
		if(currPage!=null && currPage.needsMainView){
			GaeaManager.getInstance().showMainView();
		}
		StringUtil.getHandler().post(new OpenPageRunnable(this,currPage,request,this,context,time));
		return 0;
	}

	/**
	 * Opens a popup page from an OpenPageRequest that carries the rect, anchor and colours. The
	 * parse result itself is not checked; only a null root returns -1. A load failure shows an
	 * alert and returns -1000; on success the page is placed by open type and activated,
	 * SwitchPageRunnable is posted on the main handler, and 0 is returned.
	 */
	public int openPageWithRequest(OpenPageRequest request, Context context) {
		int ret = -1;
		HtmlParser parser = new HtmlParser(null);
		parser.parse(request.content);
		DomNode root = parser.getRoot();
		if (root != null) {
			HtmlPage topPage = getTopPage();
			if (topPage != null && topPage.requiresLogin) {
				PageManager pageManager = (PageManager)EventDispatcher.getInstance().getManager(0);
				for (int i = 0; i < pageManager.floatViews.size(); i++){
					ViewHolder holder = pageManager.floatViews.get(i);
					PageView view = (PageView)holder.view;
					if(view instanceof BaiduMapView){
						view.onShow();
						break;
					}
				}
			}
			HtmlPage currentPage = new HtmlPage(request.appId, request.pageName, request.pageParam);
			currentPage.window = this;
			currentPage.hasCustomRect = true;
			currentPage.isAutoSize = request.isAutoSize;
			currentPage.firstLayout = request.firstLayout;
			currentPage.screenRect.set(request.rect);
			// the view that opened the popup: its anchor (a handsign), its source view (a menu, a photo upload)
			// or its source (a page switch bar, an image preview)
			currentPage.parentView = request.anchor != null ? request.anchor
					: request.sourceView != null ? request.sourceView : request.source;
			String pageUrl = request.pageUrl;
			String mode = root.getAttributes().getString(238, "");
			// When layout is not skipped, pageUrl or attribute 238 becomes the page's pageUrl,
			// with the attribute winning when both are set, and the rect is computed from it; a
			// rect left at -1 in all four fields is computed as well.
			if (!request.skipLayout
					&& (pageUrl.length() > 0 || mode.length() > 0)) {
				if (pageUrl.length() > 0) {
					currentPage.pageUrl = pageUrl;
				}
				if (mode.length() > 0) {
					currentPage.pageUrl = mode;
				}
				currentPage.computePageRect();
			}
			if (!request.skipLayout && currentPage.screenRect.x == -1
					&& currentPage.screenRect.y == -1
					&& currentPage.screenRect.width == -1
					&& currentPage.screenRect.height == -1) {
				currentPage.computePageRect();
			}
			// Here the config defaults are applied without checking for an existing code, and then
			// the root attribute overrides them.
			if (AppConfig.get().defaultOpenAnimation != null){
				currentPage.cursorX = AppConfig.get().defaultOpenAnimation.code;
			}
			if (AppConfig.get().defaultCloseAnimation != null){
				currentPage.cursorY = AppConfig.get().defaultCloseAnimation.code;
			}
			applyAnimationAttributes(root, currentPage);
			currentPage.pendingUrl = root.getAttributes().getString(228, "");
			
			if (request.hasColor) {
				currentPage.isBusy = true;
				currentPage.backgroundColor = request.backgroundColor;
				currentPage.borderColor = request.borderColor;
				currentPage.pendingFlags = request.pendingFlags;
			}
			int pageFullWidth = StringUtil.getScreenWidth();
			int viewHeight = StringUtil.getScreenHeight();
			if (currentPage.loadDocument(request.content, true, context, pageFullWidth,
					viewHeight) == false) {
				StringUtil.showAlert(AlertType.ALERT_INFO, 
									 context.getText(StringUtil.getResId(context, "R.string.exmobi_res_msg_tip")).toString(), 
									 context.getText(StringUtil.getResId(context, "R.string.exmobi_add_xml_error")).toString(), "", 
									 null, 0, context);
				ret = -1000;
			} else {
				if((request.resources != null)){
					currentPage.resourceCache = request.resources;
				}
				
				if(request.keyCode != -1){
					currentPage.lastKeyCode = request.keyCode;
				}
				if(currentPage.lastKeyCode == 2){
					currentPage.pushIdentifier = getHostInfo();
				}
				if (request.pushIdentifier.length() > 0){
					currentPage.pushIdentifier = request.pushIdentifier;
				}
				if (request.channelId.length() > 0){
					currentPage.channelId = request.channelId;
				}
				currentPage.snapMode = request.snapMode;
				// Unlike updatePageStack, this sets topIndex to the target index for every open
				// type, and stops the previous top when the new page needs a transition but only
				// deactivates it otherwise. Example: [A, B] with topIndex 1 and type 2 gives index
				// 0; A is not the previous top, so it is stopped, destroyed, released and
				// replaced, and topIndex becomes 0.
				if(topIndex < 0){
					pageStack.add(currentPage);
					topIndex = 0;
				}else {
					int indx = topIndex;
					int prevIndex;
					HtmlPage prevPage = (HtmlPage) pageStack.get(topIndex);
					if (prevPage != null) {
						prevIndex = topIndex;
						if(StringUtil.needsTransition(currentPage)){
							prevPage.onStop2(false);
						}else{
							prevPage.onDeactivate2();
						}
					} else {
						prevIndex = -1;
					}
					switch (request.openType) {
					case 0:
						indx = topIndex;
						break;
					case 1:
						indx = topIndex + 1;
						break;
					case 2:
						indx = (topIndex >= 1) ? topIndex - 1 : 0;
						break;
					case 3:
						indx = pageStack.size();
						break;
					default:
						break;
					}
					if (indx >= pageStack.size()) {
						pageStack.add(currentPage);
					} else {
						if (indx >= 0 && indx < pageStack.size()) {
							HtmlPage navPage = (HtmlPage) pageStack.get(indx);
							if (prevIndex != indx) {
								navPage.onStop2(false);
							}
							navPage.onDestroy2();
							navPage.releaseResources();
						}
						pageStack.set(indx, currentPage);
					}
					topIndex = indx;
				}
				currentPage.onActivate2();
				if (isAnimatable(currentPage)) {
					currentPage.isDragging = true;
				}
				StringUtil.mainHandler.post(new SwitchPageRunnable(this, currentPage, request, this));
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * Searches the stack from the top for a group page whose left, right or main subpage is the
	 * given page and returns that group; if none matches, the argument itself is returned. Each &&
	 * pair binds before the ||, so each test is a non-null check plus an identity check on one
	 * subpage.
	 */
	public HtmlPage findContainerPage(HtmlPage currentPage) {
		if (pageStack != null && pageStack.size() > 0) {
			for (int i = pageStack.size() - 1; i >= 0; i--) {
				HtmlPage page = (HtmlPage) pageStack.get(i);
				if (page != null) {
					if (page instanceof HtmlPage2) {
						HtmlPage2 gpage = (HtmlPage2) page;
						if (gpage.leftPage != null
								&& gpage.leftPage == currentPage
								|| gpage.rightPage != null
								&& gpage.rightPage == currentPage
								|| gpage.mainPage != null
								&& gpage.mainPage == currentPage) {
							currentPage = gpage;
							break;
						}
					}
				}
			}
		}
		return currentPage;
	}

	public void onLayoutChanged(int orientation) {
		
	}

	/**
	 * Makes two screen-size ARGB_8888 bitmaps, each with a Canvas and a Canvas2 drawer, plus a
	 * PageSurface, but only when transitions or animations are on. At 4 bytes a pixel, a 1080 by
	 * 1920 screen costs 8,294,400 bytes per bitmap. On OutOfMemoryError the fields made before the
	 * failure keep their new values, the rest keep their old ones, and a collection is requested;
	 * drawing code falls back to the event canvas wherever a drawer is null.
	 */
	public void createBuffers(Context context) {
		try {
			if( AppConfig.get().transitionEnabled || AppConfig.get().animationEnabled ){
				int width = AppConfig.getScreenInfo().screenWidth;
				int height = AppConfig.getScreenInfo().screenHeight;
				Rect2 rect2 = new Rect2(0, 0, width, height);
				bufferBitmap = Bitmap.createBitmap(rect2.width,
						rect2.height, Bitmap.Config.ARGB_8888);
				bufferCanvas = new Canvas(bufferBitmap);
				bufferDrawer = new Canvas2(context, rect2.width, rect2.height,
						bufferCanvas);
				
				pageBitmap = Bitmap.createBitmap(rect2.width,
						rect2.height, Bitmap.Config.ARGB_8888);
				pageCanvas = new Canvas(pageBitmap);
				pageDrawer = new Canvas2(context, rect2.width, rect2.height,
						pageCanvas);
				pageView = new PageSurface(context, rect2.width, rect2.height);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	// 显示退出时的对话框
	public void showExitDialog(Context context, String clientId) {
		// Only the first call while the window is active posts the question; releaseResources
		// re-arms it.
		if( isActive){
			isActive = false;
			// Update script for this app and client id, joined by the literal separator .@%#*; the
			// dialog carries it as its script.
			String script = "script:srvmng.update?id=" 
				+ this.appId + ".@%#*" 
				+ clientId;
			String message = ResUtil.getString("exmobi_res_msg_appupdate_exitapp_message", context);
			String action = "script:exitapp";
			// With a client URL or a home app configured, the dialog asks to leave the client and
			// runs script:exit_; otherwise it asks to leave the app and runs script:exitapp.
			if( (AppConfig.getScreenInfo().clientUrl != null && AppConfig.getScreenInfo().clientUrl.length()>0)
					|| (AppConfig.homeAppId != null && AppConfig.homeAppId.trim().length() > 0)){
				message = ResUtil.getString("exmobi_res_msg_appupdate_exitclient_message", context);
				action = "script:exit_";
			}
			String title = ResUtil.getString("exmobi_res_msg_ask", context);
			AlertInfo info = new AlertInfo(AlertType.ALERT_ASK, title, message, script, "", null);
			info.action = action;
			
			PageManager pageManager = (PageManager)EventDispatcher.getInstance().getManager(0);
			pageManager.postOpenRequest(info.type, info.title, info.message, 
					info.script, null, info.action, context, false);
		}
	}
	
	/**
	 * Shrinks nextPage by stepping the scale down from 1 with StringUtil.stepDown(s, 0.2f) while
	 * it is above 0.2, sending one hidden, locked NavigationEvent per step and sleeping 10 ms, so
	 * the calling thread is blocked for the whole animation. The same CanvasOptions object is
	 * changed and reused across steps, and currentPage and isClose are not read.
	 */
	public void scaleFadeTransition(HtmlPage currentPage, HtmlPage nextPage,
			boolean isClose, int mode){
		CanvasOptions options = new CanvasOptions();
		float s = 1;
		while (s > 0.2) {
			try {
				s = StringUtil.stepDown(s, 0.2f);
				options.hidden = true;
				options.locked = true;
				options.scale = s;
				options.mode  = mode;
				NavigationEvent navEvent = new NavigationEvent();
				navEvent.options = options;
				navEvent.clipRect.set(options.clipRect);
				navEvent.page = nextPage;
				navEvent.animate = true;
				GaeaManager.getInstance().switchPage(navEvent);
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * A page comes on top: its opening animation (closePage plays it).
	 */
	public void dismissPage(HtmlPage page, int mode) {
		closePage(page, mode);
	}

	/**
	 * A message alert comes on top: its opening animation, then its dialog.
	 */
	public void dismissPage(ChildPage page, int mode) {
		closePage(page, mode);
		page.show(GaeaManager.getAppContext());
	}

	/**
	 * Plays the opening animation of currentPage, with dragging false. When the page beneath needs
	 * login or has a target class, no animation plays, and a full, clean page that needs a
	 * transition only asks the page manager to refresh its popups and current page for that lower
	 * page. Otherwise an animatable page gets fade, one of four slides or zoom from its open code
	 * in cursorX, and a dirty page or one needing no transition zooms. A group page with a subpage
	 * that has a target class plays nothing, and neither does an unmatched code.
	 */
	public void closePage(HtmlPage currentPage, int mode){
		int indx = topIndex;
		indx -= 1;
		HtmlPage prevPage = null;
		if (indx >= 0 && pageStack.size() > indx) {
			prevPage = (HtmlPage) pageStack.get(indx);
			if (prevPage != null) {
				if (prevPage.requiresLogin || prevPage.targetClass != null) {
					if (!currentPage.isLayoutDirty && !currentPage.hasCustomRect) {
						if(StringUtil.needsTransition(currentPage)){
							PageManager pageManager = (PageManager)EventDispatcher.getInstance().getManager(0);
							pageManager.refreshPopups(prevPage);
							pageManager.refreshCurrent(prevPage);	
						}
					}
					return;
				}
			}
		}
		if (isAnimatable(currentPage)) {
			if (currentPage instanceof HtmlPage2) {
				if (currentPage.leftPage != null
						&& currentPage.leftPage.targetClass != null) {
					return;
				}
				if (currentPage.mainPage != null
						&& currentPage.mainPage.targetClass != null) {
					return;
				}
				if (currentPage.rightPage != null
						&& currentPage.rightPage.targetClass != null) {
					return;
				}
			}
			if (!currentPage.isLayoutDirty && StringUtil.needsTransition(currentPage)) {
				if (currentPage.cursorX == OpenAnimation.SWITCH_FADEIN.code) {
					fadeTransition(currentPage, currentPage, false, mode);
				} else if (currentPage.cursorX == OpenAnimation.SWITCH_SLIDELEFT.code) {
					slideLeftTransition(currentPage, currentPage,
							false, mode);
				} else if (currentPage.cursorX == OpenAnimation.SWITCH_SLIDERIGHT.code) {
					slideRightTransition(currentPage, currentPage,
							false, mode);
				} else if (currentPage.cursorX == OpenAnimation.SWITCH_SLIDEBOTTOM.code) {
					slideBottomTransition(currentPage, currentPage,
							false, mode);
				} else if (currentPage.cursorX == OpenAnimation.SWITCH_SLIDETOP.code) {
					slideTopTransition(currentPage, currentPage,
							false, mode);
				} else if (currentPage.cursorX == OpenAnimation.SWITCH_ZOOM.code) {
					zoomTransition(currentPage, currentPage,
							false, mode);
				}
			} else {
				zoomTransition(currentPage, currentPage,
						false, mode);
			}
		}
	}

	/**
	 * Stops the shared audio player when it is running or paused and clears it, recycles the
	 * cached bitmaps, and stops, releases and destroys every page from the top down. It then
	 * deletes the app database unless the id is the configured home app, cancels the timer,
	 * recycles both transition bitmaps and re-arms the exit dialog. When not exiting and the page
	 * manager holds exactly one stack, the current activity is popped.
	 */
	public void releaseResources(boolean isExit) {
		if (JSAudioPlayerValue.audioplayerholder != null) {
			if (JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_RUNNING
					|| JSAudioPlayerValue.audioplayerholder.getStatus() == JSAudioPlayerHolder.MEDIA_PAUSED) {
				JSAudioPlayerValue.audioplayerholder.stop();
				JSAudioPlayerValue.audioplayerholder.release();
			}
			JSAudioPlayerValue.audioplayerholder = null;
		}
		if (bitmapCache != null && !bitmapCache.isEmpty()) {
			Set bmpIndx = bitmapCache.entrySet();
			Iterator iterator = bmpIndx.iterator();
			while (iterator.hasNext()) {
				Map.Entry mapEntry = (Map.Entry) iterator.next();
				Bitmap bitMap = (Bitmap) mapEntry.getValue();
				if (bitMap != null && !bitMap.isRecycled())
					bitMap.recycle();
			}
			bitmapCache.clear();
			bitmapCache = null;
		}
		if (pageStack != null) {
			// Removing from the end keeps the lower indexes valid while the loop runs.
			for (int i = pageStack.size() - 1; i >= 0; i--) {
				HtmlPage page = (HtmlPage) pageStack.get(i);
				page.onStop2(false);
				page.releaseResources();
				page.onDestroy2();
				pageStack.remove(i);
			}
		}
		if (appId != null && appId.length() > 0
				&& !appId.equalsIgnoreCase(AppConfig.homeAppId)) {
			CoreFactory f = CoreFactory.getInstance(GaeaManager.getAppContext());
			f.deleteDb(appId);
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (pageBitmap != null && !pageBitmap.isRecycled()) {
			pageBitmap.recycle();
			pageBitmap = null;
		}
		if (bufferBitmap != null && !bufferBitmap.isRecycled()) {
			bufferBitmap.recycle();
			bufferBitmap = null;
		}
		appDatabase = null;
		appView = null;
		isActive = true;
		
		PageManager pageManager = (PageManager)EventDispatcher.getInstance().getManager(0);
		Activity activity = GaeaManager.getGaeaActivity();
		
		if (!isExit && pageManager != null
				&& pageManager.getStacks().size() == 1 && activity != null) {
			GaeaManager.popActivity(activity);					
		}
	}

	public boolean isHomePage() {
		return isHomeWindow;
	}

	/**
	 * Shows a message as a ChildPage above the top page. Returns false when the window has no
	 * page, or when a modal request meets a modal ChildPage on top of the page manager's current
	 * stack, which need not be this window; otherwise returns true. A url other than showlicense
	 * becomes a link of type 1, while showlicense sets showLicense instead.
	 */
	public boolean showAlertDialog(AlertType type, String title, String message,
			String url, JsCallBack callback, String leftButtonLabel,
			Context context,boolean modal) {
		// 非法状态之
		if (topIndex < 0) {
			return false;
		}
		
		// 清除焦点
		StringUtil.clearFocus();
		
		// 若message为空，不弹出
		if( message == null || message.length() < 0){
			return true;
		}

		// 对话框显示属性修改
		WindowManager2 app = ((PageManager)EventDispatcher
				.getInstance().getManager(0))
				.currentStack();
		if (app != null) {
			HtmlPage pg = app.getTopPage();
			if (pg != null && pg instanceof ChildPage) {
				ChildPage topPg = (ChildPage) pg;
				if (topPg.isModal && modal) {
					return false;
				}
			}
		}

		ChildPage newPage = new ChildPage();
		newPage.appId = app.appId;
		newPage.alertType = type;
		newPage.title = title;
		newPage.content = message;
		newPage.isModal = modal;
		if (leftButtonLabel != null && leftButtonLabel.length() > 0) {
			newPage.buttonText = leftButtonLabel;
		}
		if (url != null && url.equalsIgnoreCase("showlicense")) {
			newPage.showLicense = true;
		}
		if (url != null && !url.equalsIgnoreCase("showlicense")) {
			PageLink link = new PageLink(url, (short) 1, newPage.appId);
			newPage.links.add(link);
		}
		// A non-empty message is stacked at topIndex + 1, replacing any page already there, and
		// topIndex moves to it. The page beneath gets zoomLevel 0 so that the next locked
		// transition re-renders it, and its elements are refreshed.
		if(message.length() > 0){
			newPage.dialogOptions = callback;
			newPage.window = this;
			newPage.prepare();
			if (topIndex < 0) {
				pageStack.add(newPage);
				topIndex = 0;
			} else {
				int indx = topIndex + 1;
				if (indx >= pageStack.size()) {
					pageStack.add(newPage);
				} else {
					pageStack.set(indx, newPage);
				}
				topIndex = indx;
			}
			int indx = topIndex - 1;
			if (indx >= 0 && indx < pageStack.size()) {
				HtmlPage v = (HtmlPage) pageStack.get(indx);
				v.zoomLevel = 0;
				v.refreshElements();
			}
			if (isAnimatable(newPage)) {
				newPage.isDragging = true;
			}
			StringUtil.mainHandler.post(new SwitchToPageRunnable(this, newPage));
		}
		else{
			newPage.show(context);
		}
		return true;
	}

	/**
	 * Handles a touch-up. A touch-up outside a popup dispatches a ClosePageRequest and is
	 * consumed, unless the popup is the home window, is fixed size, has last key code 0x1E, saw
	 * its touch-down inside its rect (isInitialized), or a custom event was just handled. Any
	 * other touch-up clears both flags and goes to the page's onTouchUp.
	 */
	public boolean dispatchTouch(PointerEvent event, Context context) {
		if (topIndex < 0)
			return false;
		HtmlPage page = (HtmlPage) pageStack.get(topIndex);
		if (page != null) {
			if (page.hasCustomRect && !page.screenRect.contains(event.x, event.y)
					 && !page.isHomeWindow() && !page.isFixedSize && page.lastKeyCode != 0x1E
					 && !page.isInitialized && !isBackHandled) {
				ClosePageRequest req = new ClosePageRequest();
				EventDispatcher.getInstance().dispatch(0, req, context);
				return true;
			} else {
				isBackHandled = false;
				page.isInitialized = false;
				return page.onTouchUp(event);
			}
		}
		return false;
	}

	/**
	 * Passes the click to the top page's dispatchNativeEvent.
	 */
	public boolean dispatchPointerEvent(ClickEvent event, Context context) {
		if (topIndex < 0)
			return false;

		HtmlPage topPage = (HtmlPage) pageStack.get(topIndex);
		return topPage.dispatchNativeEvent(event, context);
	}

	/**
	 * A popup on top is dropped from the stack without lifecycle calls, and the page beneath it
	 * then handles the event through loadPage. Example: [A, P] with P a popup removes P and calls
	 * A.loadPage, while a lone popup leaves topIndex at -1 and returns false.
	 */
	public boolean handleBackPress(LoadPageEvent e) {
		if (topIndex < 0)
			return false;
		HtmlPage page = (HtmlPage) pageStack.get(topIndex);
		if (page == null)
			return false;
		if (page.hasCustomRect) {
			pageStack.remove(page);
			topIndex--;
			if (topIndex < 0)
				return false;
		}
		page = (HtmlPage) pageStack.get(topIndex);
		return page.loadPage(e);
	}

	public boolean dispatchScrollEvent(MoveEvent event) {
		if (topIndex < 0)
			return false;
		HtmlPage page = (HtmlPage) pageStack.get(topIndex);
		
		return page.onTouchMove(event);
	}

	public boolean dispatchGestureEvent(ScrollEvent event) {
		if (topIndex < 0)
			return false;
		HtmlPage page = (HtmlPage) pageStack.get(topIndex);
		
		return page.handleScrollEvent(event);
	}

	public boolean dispatchInputEvent(FlingEvent event) {
		if (topIndex < 0)
			return false;
		HtmlPage page = (HtmlPage) pageStack.get(topIndex);
		
		return page.onFling(event);
	}

	public boolean dispatchFocusEvent(LoadEvent event) {
		if (topIndex < 0)
			return false;
		HtmlPage page = (HtmlPage) pageStack.get(topIndex);
		
		return page.dispatchToRoot(event);
	}

	public boolean dispatchTextEvent(FlingEvent2 event) {
		if (topIndex < 0)
			return false;
		HtmlPage page = (HtmlPage) pageStack.get(topIndex);
		
		return page.dispatchToRoot(event);
	}

	/**
	 * Handles a touch-down. A down inside a popup marks it isInitialized, so the matching touch-up
	 * outside does not close it; a down outside, under the same conditions as dispatchTouch, is
	 * consumed without reaching the page. The 30 here equals the 0x1E used there.
	 */
	public boolean dispatchKeyUpEvent(TouchDownEvent event) {
		isBackHandled = false;
		if (topIndex < 0)
			return false;
		HtmlPage page = (HtmlPage) pageStack.get(topIndex);
		if(page.hasCustomRect && page.screenRect.contains(event.x, event.y))
		{
			page.isInitialized = true;
		}
		// 点击弹出窗体外部时直接消费事件
		if (page != null && page.hasCustomRect && !page.screenRect.contains(event.x, event.y)
			 && !page.isHomeWindow() && !page.isFixedSize
			 && page.lastKeyCode != 30 && !page.isInitialized) {
			return true;
		}
		
		return page.onTouchDown(event);
	}

	public boolean dispatchClickEvent(KeyEvent2 event, Context context) {
		if (topIndex < 0)
			return false;
		HtmlPage page = (HtmlPage) pageStack.get(topIndex);
		return page.handleKeyEvent(event, context);
	}

	/**
	 * Pops a page. When topIndex is above 0, the named page (or, if none is named, the pages from
	 * topIndex up) is stopped, destroyed and released, and topIndex drops by one. At topIndex 0,
	 * the bottom page is stopped, destroyed, released and removed, and topIndex becomes -1. Returns false only when
	 * the named page is not in the stack.
	 */
	public boolean closePage(ClosePageRequest closePageRequest) {
		boolean animate = true;
		if (topIndex > 0) {
			boolean isAnimatable;
			if (closePageRequest.page != null) {
				// Position of the named page; it may sit below topIndex, and topIndex still drops
				// by one afterwards.
				int stackLength = pageStack.indexOf(closePageRequest.page);
				if(stackLength == -1){
					return false;
				}
				HtmlPage currentPage = (HtmlPage) pageStack.get(stackLength);
				if (currentPage != null) {
					isAnimatable = StringUtil
							.needsTransition(currentPage);
					// Only a named page at topIndex gets the close animation, and a ChildPage is
					// removed without stop, destroy or release calls.
					if(stackLength == topIndex){
						currentPage.isDragging = true;
						playCloseAnimation(currentPage, 1);
					}
					
					if (!(currentPage instanceof ChildPage)){
						currentPage.onStop2(false);
						currentPage.onDestroy2();
						currentPage.releaseResources();
					}
				} else {
					isAnimatable = true;
				}
				pageStack.remove(stackLength);

			} else {
				int stackLength = pageStack.size();
				HtmlPage currentPage = (HtmlPage) pageStack.get(topIndex);
				if (currentPage != null) {
					currentPage.isDragging = true;
					playCloseAnimation(currentPage, 1);
				}
				
				isAnimatable = true;
				// Each pass removes the entry at topIndex, so the loop drops every page from
				// topIndex to the end, and isAnimatable ends as needsTransition of the last page
				// removed.
				for (int i = topIndex; i < stackLength; i++) {
					HtmlPage page = (HtmlPage) pageStack.get(topIndex);
					if (page != null) {
						isAnimatable = StringUtil.needsTransition(page);
						page.onStop2(false);
						page.onDestroy2();
						page.releaseResources();
					}
					pageStack.remove(topIndex);
				}
			}

			// The page under the closed one becomes current; it restarts with onStart2(2, false)
			// only when the closed page needed a transition, and otherwise the switch view is
			// hidden.
			topIndex = topIndex - 1;
			if (topIndex < 0)
				topIndex = 0;
			HtmlPage topPage = (HtmlPage) pageStack.get(topIndex);
			if (topPage != null) {
				if (isAnimatable) {
					topPage.onStart2(2, false);
				}
			}

			if (topPage != null) {
				if( !isAnimatable){
					GaeaManager.getInstance().hideSwitchView();
				}
				topPage.resetAnimations();				
				topPage.refreshElements();
			}
			// When the new top has a canvas, a non-animated NavigationEvent with zero offsets
			// switches to it, its switch manner is cleared, and zoomLevel 0 forces a fresh cached
			// frame on the next locked transition.
			if(GaeaManager.getInstance().getCanvasFor(topPage) != null){
				CanvasOptions options = new CanvasOptions();					
				options.offsetX = 0;
				options.rotation = 0;
				NavigationEvent navEvent = new NavigationEvent();
				navEvent.options = options;
				navEvent.clipRect = null;
				navEvent.page = topPage;
				navEvent.animate = false;
				navEvent.direction = 1;
				
				GaeaManager.getInstance().switchPage(navEvent);
				GaeaManager.getInstance().getCanvasFor(topPage).setSwitchManner(null);
				topPage.zoomLevel = 0;
			}
		} else if (topIndex == 0) {
			HtmlPage currentPage = (HtmlPage) pageStack.get(topIndex);
			if (currentPage != null) {
				currentPage.onStop2(false);
				currentPage.onDestroy2();
				currentPage.releaseResources();
			}
			pageStack.remove(topIndex);			
			topIndex = -1;
		}
		return animate;
	}

	/**
	 * Returns true when there is no page. A handled event sets isBackHandled, which keeps the next
	 * touch-up outside a popup from closing it.
	 */
	public boolean dispatchCustomEvent(AppPaths event) {
		boolean ret = true;
		if (topIndex >= 0) {
			HtmlPage topPage = (HtmlPage) pageStack.get(topIndex);
			ret = topPage.dispatchToRoot(event);
			if(ret){
				isBackHandled = true;
			}
		}
		return ret;
	}
	
	public int getTopIndex(){
		return topIndex;
	}
	public void setTopIndex(int index){
		topIndex = index;
	}

	/**
	 * Reads config.xml from the app's file path and copies its fields; when the id is empty or the
	 * parse returns null, every field keeps its current value.
	 */
	public void loadAppConfig(Context context) {
		if (appId != null && appId.length() > 0) {
			String path = StringUtil.getFilePath(appId, "config.xml");
			ConnParams config = StringUtil.parseConfig(path, context);
			if (config != null) {
				this.appName = config.appName;
				this.appVersion = config.appVersion;
				this.pageTitle = config.pageTitle;
				this.isSystemApp = config.systemApp;
				this.isVisible = config.visible;
				this.startPage = config.startPage;
				this.displayMode = config.displayMode;
				this.isDebug = config.debug;
				this.appTitle = config.title;
				this.appDescription = config.description;
				this.appIcon = config.icon;

				this.appAuthor = config.author;
				this.appVendor = config.vendor;
				this.appHomePage = config.homePage;
				this.appLicense = config.license;
			}
		}
	}

	/**
	 * Removes the page without any lifecycle calls and lowers topIndex by one wherever the page
	 * sat; a page that is not in the stack changes nothing.
	 */
	public void removePage(HtmlPage currentPage) {
		if (pageStack.size() > 0 && pageStack.indexOf(currentPage) >= 0) {
			pageStack.remove(currentPage);
			topIndex--;
		}
	}

	/**
	 * Plays a closing animation only when animations are on, a default close animation exists, and
	 * the page needs no login and has no target class (nor, for a group page, any subpage with
	 * one). A layout-dirty page scales out only if it is a ChildPage not yet close-animated, and a
	 * page needing no transition scales out. Otherwise the close code in cursorY picks fade, a
	 * slide or zoom, and only this branch clears isDragging afterwards.
	 */
	public void playCloseAnimation(HtmlPage topPage, int mode) {
		if (AppConfig.get().animationEnabled
				&& AppConfig.get().defaultCloseAnimation != null
				&& !topPage.requiresLogin && topPage.targetClass == null) {
			if (topPage instanceof HtmlPage2) {
				if (topPage.leftPage != null
						&& topPage.leftPage.targetClass != null) {
					return;
				}
				if (topPage.mainPage != null
						&& topPage.mainPage.targetClass != null) {
					return;
				}
				if (topPage.rightPage != null
						&& topPage.rightPage.targetClass != null) {
					return;
				}
			}
			
			if (topPage.isLayoutDirty) {
				if (topPage instanceof ChildPage && !((ChildPage) topPage).closeAnimated) {
					scaleFadeTransition(topPage, topPage, true, mode);
				}
			} else if (!StringUtil.needsTransition(topPage)) {
				scaleFadeTransition(topPage, topPage, true, mode);
			} else {
				if (topPage.cursorY == CloseAnimation.SWITCH_FADEOUT.code) {
					fadeTransition(topPage, topPage, true, mode);
				} else if (topPage.cursorY == CloseAnimation.SWITCH_SLIDELEFT.code) {
					slideLeftTransition(topPage, topPage, true, mode);
				} else if (topPage.cursorY == CloseAnimation.SWITCH_SLIDERIGHT.code) {
					slideRightTransition(topPage, topPage, true, mode);
				} else if (topPage.cursorY == CloseAnimation.SWITCH_SLIDEBOTTOM.code) {
					slideBottomTransition(topPage, topPage, true, mode);
				} else if (topPage.cursorY == CloseAnimation.SWITCH_SLIDETOP.code) {
					slideTopTransition(topPage, topPage, true, mode);
				} else if (topPage.cursorY == CloseAnimation.SWITCH_ZOOM.code) {
					scaleFadeTransition(topPage, topPage, true, mode);
				}
				
				topPage.isDragging = false;
			}
		}
	}

	/**
	 * Grows screen from scale 0 to 1 with StringUtil.stepUp, in steps of 0.25 for a layout-dirty
	 * page and 0.2 otherwise, sending a visible, locked NavigationEvent and sleeping 10 ms at each
	 * step. The dirty case uses direction 0 and the other case direction 1; currentPage and
	 * dragging are not read.
	 */
	public void zoomTransition(final HtmlPage currentPage,
			final HtmlPage screen, boolean dragging, int mode) {
		float s = 0;
		int width = AppConfig.getScreenInfo().screenWidth;
		int height = AppConfig.getScreenInfo().screenHeight;

		Rect2 rect2 = new Rect2(0, 0, width, height);
		if (screen.isLayoutDirty) {
			CanvasOptions options = new CanvasOptions();
			while (s < 1) {
				s = StringUtil.stepUp(s, 0.25f);
				try {
					options.hidden = false;
					options.locked = true;
					options.scale = s;
					options.mode = mode;
					NavigationEvent navEvent = new NavigationEvent();
					navEvent.options = options;
					navEvent.clipRect.set(rect2);
					navEvent.page = screen;
					navEvent.animate = true;
					navEvent.direction = 0;
					GaeaManager.getInstance().switchPage(navEvent);
					Thread.sleep(10);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		} else {
			CanvasOptions options = new CanvasOptions();
			while (s < 1) {
				try {
					s = StringUtil.stepUp(s, 0.2f);
					options.hidden = false;
					options.locked = true;
					options.scale = s;
					options.mode = mode;
					NavigationEvent navEvent = new NavigationEvent();
					navEvent.options = options;
					navEvent.clipRect.set(rect2);
					navEvent.page = screen;
					navEvent.animate = true;
					navEvent.direction = 1;
					GaeaManager.getInstance().switchPage(navEvent);
					Thread.sleep(10);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public boolean dispatchCancelEvent(AppPaths event) {
		if (topIndex < 0)
			return false;

		HtmlPage topPage = (HtmlPage) pageStack.get(topIndex);
		return topPage.dispatchToRoot(event);
	}

	public int getPageCount() {
		return pageStack != null ? pageStack.size() : 0;
	}

	/**
	 * Stops and destroys every page, deletes the app database, and dispatches an open request for
	 * the welcome markup read by FileUtil, with open type 1 and cache clearing. isAnimatable
	 * rejects the welcome page id, so the page opens without an animation.
	 */
	public void showWelcomePage(Context context) {
		if (pageStack != null) {
			for (int i = pageStack.size() - 1; i >= 0; i--) {
				HtmlPage v = (HtmlPage) pageStack.get(i);
				v.onStop2(false);
				v.onDestroy2();
				pageStack.remove(i);
			}
		}
		if (appId != null && appId.length() > 0) {
			CoreFactory f = CoreFactory.getInstance(GaeaManager.getAppContext());
			f.deleteDb(appId);
		}
		String welcomeXML = FileUtil.readString("/data/sys/welcome-page.xhtml", context);
		OpenDataRequest request1 = new OpenDataRequest();
		request1.appId = "openwelcompage@welmerex";
		request1.content = welcomeXML;
		request1.openType = 1;
		request1.clearCache = true;
		EventDispatcher.getInstance().dispatch(0,
				request1, context);
	}
	
	/**
	 * With dragging, alpha steps down from 1 by stepDown(s, 0.2f) while it is above 0.2, clamped
	 * at 0, with the page hidden and direction 1. Without dragging, alpha steps up from 0 by
	 * stepUp(s, 0.2f) until it reaches 1, clamped at 1, with the page visible and direction 0.
	 * Each step sends a NavigationEvent for screen and sleeps 10 ms.
	 */
	public void fadeTransition(final HtmlPage currentPage,
			final HtmlPage screen, boolean dragging, int mode) {
		int width = AppConfig.getScreenInfo().screenWidth;
		int height = AppConfig.getScreenInfo().screenHeight;

		Rect2 rect2 = new Rect2(0, 0, width, height);
		CanvasOptions options = new CanvasOptions();
		if (dragging) {
			float s = 1;
			while (s > 0.2f) {
				try {
					s = StringUtil.stepDown(s, 0.2f);
					if (s < 0)
						s = 0;
					options.hidden = true;
					options.locked = true;
					options.alpha = s;
					options.mode = mode;
					NavigationEvent navEvent = new NavigationEvent();
					navEvent.options = options;
					navEvent.clipRect.set(rect2);
					navEvent.page = screen;
					navEvent.animate = true;
					navEvent.direction = 1;
					
					GaeaManager.getInstance().switchPage(navEvent);

					Thread.sleep(10);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		} else {
			float s = 0;
			while (s < 1) {
				try {
					s = StringUtil.stepUp(s, 0.2f);
					if (s > 1){
						s = 1;
					}
					options.hidden = false;
					options.locked = true;
					options.alpha = s;
					options.mode = mode;
					NavigationEvent navEvent = new NavigationEvent();
					navEvent.options = options;
					navEvent.clipRect.set(rect2);
					navEvent.page = screen;
					navEvent.animate = true;
					navEvent.direction = 0;
					GaeaManager.getInstance().switchPage(navEvent);
					Thread.sleep(10);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public int getDisplayMode() {
		return displayMode;
	}

	/**
	 * Moves screen horizontally in sixths of its width, with one NavigationEvent and a 10 ms sleep
	 * per step. For width 720, dx is 120: dragging pushes offsetX through 120, 240 and on up to
	 * 720, out to the right while hidden; otherwise offsetX runs -600, -480 and on up to 0,
	 * clamped at 0, bringing the page in from the left.
	 */
	public void slideRightTransition(final HtmlPage currentPage,
			final HtmlPage screen, boolean dragging, int mode) {
		int ix = 0;
		int screenWidth = AppConfig.getScreenInfo().screenWidth;
		int screenHeight = AppConfig.getScreenInfo().screenHeight;

		Rect2 rect2 = new Rect2(0, 0, screenWidth, screenHeight);
		int dx = screen.screenRect.width / 6;
		CanvasOptions options = new CanvasOptions();
		if (dragging) {
			while (ix < screen.screenRect.width) {
				ix = ix + dx;
				try {
					options.offsetX = ix;
					options.hidden = true;
					options.locked = true;
					options.mode = mode;
					NavigationEvent navEvent = new NavigationEvent();
					navEvent.options = options;
					navEvent.clipRect.set(rect2);
					navEvent.page = screen;
					navEvent.animate = true;
					navEvent.direction = 1;
					
					GaeaManager.getInstance().switchPage(navEvent);

					Thread.sleep(10);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			int ox = -screen.screenRect.width;
			while (ox < 0) {
				ox = ox + dx;
				if (ox > 0) {
					ox = 0;
				}
				try {
					options.offsetX = ox;
					options.hidden = false;
					options.locked = true;
					options.mode = mode;
					NavigationEvent navEvent = new NavigationEvent();
					navEvent.options = options;
					navEvent.clipRect.set(rect2);
					navEvent.page = screen;
					navEvent.animate = true;
					navEvent.direction = 0;
					
					GaeaManager.getInstance().switchPage(navEvent);

					Thread.sleep(10);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the page manager's next id as text, or an empty string when there is no page
	 * manager.
	 */
	public String getHostInfo() {
		StringBuffer tmpPermit = new StringBuffer();
		PageManager pageManager = (PageManager)EventDispatcher.getInstance().getManager(0);
		if(pageManager != null){
			tmpPermit.append(pageManager.nextId());
		}
		return tmpPermit.toString();
	}

	/**
	 * Mirror of slideRightTransition: dragging moves offsetX from 0 down to minus the width in
	 * sixths. Otherwise the offset starts at the width, steps down until it reaches screenRect.x,
	 * and snaps to 0 if it goes below; width 720 and x 0 give 600, 480 and so on down to 0.
	 */
	public void slideLeftTransition(final HtmlPage currentPage,
			final HtmlPage screen, boolean dragging, int mode) {
		int ox = 0;
		int screenWidth = AppConfig.getScreenInfo().screenWidth;
		int screenHeight = AppConfig.getScreenInfo().screenHeight;

		Rect2 rect2 = new Rect2(0, 0, screenWidth, screenHeight);
		int dx = screen.screenRect.width / 6;
		CanvasOptions options = new CanvasOptions();
		if (dragging) {
			while (ox > -screen.screenRect.width) {
				ox = ox - dx;
				try {
					options.offsetX = ox;
					options.hidden = true;
					options.locked = true;
					options.mode = mode;
					NavigationEvent navEvent = new NavigationEvent();
					navEvent.options = options;
					navEvent.clipRect.set(rect2);
					navEvent.page = screen;
					navEvent.animate = true;
					navEvent.direction = 1;
					
					GaeaManager.getInstance().switchPage(navEvent);

					Thread.sleep(10);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			int ix = screen.screenRect.width;
			while (ix > screen.screenRect.x) {
				ix = ix - dx;
				try {
					if( ix < screen.screenRect.x){
						ix = 0;
					}
					options.hidden = false;
					options.locked = true;
					options.offsetX = ix;
					options.mode = mode;
					NavigationEvent navEvent = new NavigationEvent();
					navEvent.options = options;
					navEvent.clipRect.set(rect2);
					navEvent.page = screen;
					navEvent.animate = true;
					navEvent.direction = 0;
					
					GaeaManager.getInstance().switchPage(navEvent);

					Thread.sleep(10);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null instead of throwing when topIndex is -1 or not below the stack size.
	 */
	public HtmlPage getTopPage() {
		HtmlPage topPage = null;
		if (topIndex != -1 && pageStack.size() > 0 && topIndex<pageStack.size()) {
			topPage = (HtmlPage) pageStack.get(topIndex);
		}
		return topPage;
	}

	public HtmlPage getPage() {
		return getTopPage();
	}

	public HtmlPage getCurrentPage() {
		return getTopPage();
	}

	/**
	 * An app whose config is not visible runs in the background: its pages parse their styles
	 * in background mode and skip the resize script.
	 */
	public boolean isHidden() {
		return !isVisible;
	}

	/**
	 * The screen changed size: the transition bitmaps are made again at the new size.
	 */
	public void onScreenChanged(Context context) {
		createBuffers(context);
	}

	/**
	 * Vertical slide that passes its offset in options.rotation, in steps of a sixth of the
	 * height. Dragging moves the offset from 0 to minus the height; otherwise it starts at the
	 * height and steps down to 0, clamped at 0.
	 */
	public void slideTopTransition(final HtmlPage currentPage,
			final HtmlPage screen, boolean dragging, int mode) {
		int oy = 0;
		int screenWidth = AppConfig.getScreenInfo().screenWidth;
		int screenHeight = AppConfig.getScreenInfo().screenHeight;

		Rect2 rect2 = new Rect2(0, 0, screenWidth, screenHeight);
		int dy = screen.screenRect.height / 6;
		CanvasOptions options = new CanvasOptions();
		if (dragging) {
			while (oy > -screen.screenRect.height) {
				oy = oy - dy;
				try {
					options.rotation = oy;
					options.hidden = true;
					options.locked = true;
					options.mode = mode;
					NavigationEvent navEvent = new NavigationEvent();
					navEvent.options = options;
					navEvent.clipRect.set(rect2);
					navEvent.page = screen;
					navEvent.animate = true;
					navEvent.direction = 1;
					
					GaeaManager.getInstance().switchPage(navEvent);

					Thread.sleep(10);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			int iy = screen.screenRect.height;
			while (iy > 0) {
				iy = iy - dy;
				if (iy < 0) {
					iy = 0;
				}
				try {
					options.rotation = iy;
					options.hidden = false;
					options.locked = true;
					options.mode = mode;
					NavigationEvent navEvent = new NavigationEvent();
					navEvent.options = options;
					navEvent.clipRect.set(rect2);
					navEvent.page = screen;
					navEvent.animate = true;
					navEvent.direction = 0;
					GaeaManager.getInstance().switchPage(navEvent);

					Thread.sleep(10);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public ArrayList getPageStack() {
		return pageStack;
	}

	/**
	 * Vertical counterpart of slideRightTransition, also using options.rotation: dragging moves
	 * from 0 to the full height, and otherwise from minus the height up to 0, in sixths of the
	 * height, so a height of 1200 gives steps of 200.
	 */
	public void slideBottomTransition(final HtmlPage currentPage,
			final HtmlPage screen, boolean dragging, int mode) {
		int iy = 0;
		int screenWidth = AppConfig.getScreenInfo().screenWidth;
		int screenHeight = AppConfig.getScreenInfo().screenHeight;

		Rect2 rect2 = new Rect2(0, 0, screenWidth, screenHeight);
		int dy = screen.screenRect.height / 6;
		CanvasOptions options = new CanvasOptions();
		if (dragging) {
			while (iy < screen.screenRect.height) {
				iy = iy + dy;
				try {
					options.rotation = iy;
					options.hidden = true;
					options.locked = true;
					options.mode = mode;
					NavigationEvent navEvent = new NavigationEvent();
					navEvent.options = options;
					navEvent.clipRect.set(rect2);
					navEvent.page = screen;
					navEvent.animate = true;
					navEvent.direction = 1;
					
					GaeaManager.getInstance().switchPage(navEvent);

					Thread.sleep(10);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		} else {
			int oy = -screen.screenRect.height;
			while (oy < 0) {
				oy = oy + dy;
				if (oy > 0) {
					oy = 0;
				}
				try {
					options.rotation = oy;
					options.hidden = false;
					options.locked = true;
					options.mode = mode;
					NavigationEvent navEvent = new NavigationEvent();
					navEvent.options = options;
					navEvent.clipRect.set(rect2);
					navEvent.page = screen;
					navEvent.animate = true;
					navEvent.direction = 0;
					
					GaeaManager.getInstance().switchPage(navEvent);

					Thread.sleep(10);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public boolean isSystemAppMode() {
		return isSystemApp;
	}

	/**
	 * Refreshes the elements of the page at topIndex; nothing happens when the window has no page.
	 */
	public void refreshTopPage() {
		if (topIndex >= 0) {
			HtmlPage pg = (HtmlPage)pageStack.get(topIndex);
			pg.refreshElements();
		}
	}
}
