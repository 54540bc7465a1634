/*
 * Keeps the client's process-wide state: the application context, a list of live activities, the
 * main and overlay screen views and the two canvases that draw them. Nearly all of it sits in
 * static fields that any caller reads and writes, while the views and lifecycle state hang off one
 * shared instance. init has to run first, because it sets up the config and event-dispatcher
 * singletons and the activity lists. showPage pushes pages into the main view. switchPage and
 * getCanvasFor look at flags on a page, or on the sub-page a container page currently shows, to
 * pick the main canvas, the overlay canvas or both. The class also copies bundled assets into the
 * app root folder and ends the process on exit.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.amap.mapapi.map.MapActivity;
import com.baidu.mapapi.map.MapView;
import com.welmerex.gaea.client.apps.SrvManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.common.PageNode;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.xml.ConfigNode;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.app.LifecycleState;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.core.engine.PageAttrs;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.WindowManager2;
import com.welmerex.gaea.client.core.factory.CoreFactory;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.view.DrawableLoader;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.util.AppCleaner;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.canvas.CanvasOptions;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;
import com.welmerex.xpush.service.store.PushAppStore;
import com.welmerex.xpush.service.store.PushScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The static fields here are shared by every caller, so drawing only works once the static
 * canvases and the instance views have both been set, for example through switchActivityView.
 */
public class GaeaManager
{
  /**
   * Set to true only at the end of init, so a later init call does nothing.
   */
  public static boolean initialized = false;
  /**
   * Passed to AppConfig.init, so it only takes effect if it is set before the first init call.
   */
  public static int preloadMode = 0;
  static GaeaManager instance;
  /**
   * Target of showPage; most view methods below do nothing while it is null.
   */
  public ScreenView mainView;
  /**
   * When this is non-null, getCanvasFor, switchPage and hideSwitchView may use switchCanvas;
   * switchActivityView fills it from the controller's overlay screen view.
   */
  public ScreenView mapView;
  /** The side menu of the main screen, when one is set up. */
  public SideMenu sideMenu;
  /**
   * Default canvas that getCanvasFor returns and that switchPage renders native pages to.
   */
  private static GaeaCanvas mainCanvas;
  /**
   * Overlay canvas; the code below only touches it when mapView is non-null.
   */
  private static GaeaCanvas switchCanvas;
  private boolean paused = false; 
  public static Context appContext;
  public static DrawableLoader viewManager;
  private static EventDispatcher pageManager = null;
  private static AppConfig appConfig = null;
  /**
   * Activities in the order they were pushed, so the last element is the top one.
   */
  private static ArrayList activityStack = null;
  public static ArrayList pendingActivities = null;
  public static Canvas2 canvasDrawer;
  public static Point3 viewRegistry = new Point3();
  public static PageNode currentPage;
  public static boolean keyboardShown = false;
  public static long lastBackTime = -1;
  /**
   * Starts as OnResume until setLifecycleState changes it.
   */
  private LifecycleState lifecycleState = LifecycleState.OnResume;
  /**
   * When true, installWrapper and installCameraAudio overwrite target files that already exist
   * instead of skipping them.
   */
  public static boolean forceCopy = false;
  
  /**
   * Creates the shared instance on the first call; init creates it the same way if it does not
   * exist yet.
   */
  static public GaeaManager getInstance()
  {
	  if (instance == null)
		  instance = new GaeaManager();
	  return instance;
  }
  
    public static void init(Context context)
  {
	  // Runs only once per process; after initialized is set, later calls with another context or
	  // preloadMode change nothing.
	  if (initialized == false)
	  {
		  if (instance == null)
			  instance = new GaeaManager();
		  viewManager = DrawableLoader.getInstance();
		  
		  pageManager = EventDispatcher.getInstance();
		  appConfig = AppConfig.getInstance();
		  // The config is set up with preloadMode before the dispatcher is initialised with the
		  // same context.
		  appConfig.init(context, preloadMode, false);
		  pageManager.init(context);
		  // Both lists are replaced with new empty ones here, so this runs before pushActivity is
		  // expected to collect activities.
		  activityStack = new ArrayList(0);
		  pendingActivities = new ArrayList(0);
		  initialized = true;
	  }
  }
  
  /**
   * The drawer is built from appContext and the screen size held by AppConfig rather than from the
   * context argument, so setAppContext should have run before this.
   */
  public static void initCanvas(Canvas canvas, Context context)
  {
	  canvasDrawer = new Canvas2(appContext, AppConfig.getInstance().getScreenWidth(), AppConfig.getInstance().getScreenHeight(), canvas);
  }
  
  public static void setAppContext(Context context)
  {
    appContext = context;
  }
  
  public static void setMainCanvas(GaeaCanvas canvas)
  {
    mainCanvas = canvas;
  }
  
  public static void setSwitchCanvas(GaeaCanvas canvas)
  {
    switchCanvas = canvas;
  }
  
  /**
   * Returns switchCanvas when an overlay view exists and the page either needs the overlay
   * (requiresLogin plus keepScreenOn, an overlay view or a visible popup layer) or has a clean
   * layout and is not native. In every other case, including a null page, it returns mainCanvas.
   * For example, an HtmlPage2 at depth 1 whose leftPage is non-native and not layout-dirty gets
   * switchCanvas when mapView is set.
   */
  public GaeaCanvas getCanvasFor(HtmlPage page){
    HtmlPage2 page3 = null;
    if (page != null && page instanceof HtmlPage2) {
      page3 = (HtmlPage2) page;
      // pick the page the container currently shows
      switch (page3.historyDepth) {
        // Depths 0, 1 and 2 pick the main, left and right sub-page. A missing sub-page or any
        // other depth keeps the container itself for the tests below.
        case 0:
          if (page3.mainPage != null) {
            page = page3.mainPage;
          }
          break;
        case 1:
          if (page3.leftPage != null) {
            page = page3.leftPage;
          }
          break;
        case 2:
          if (page3.rightPage != null) {
            page = page3.rightPage;
          }
          break;
        default:
          break;
      }
      
      // Overlay-needing page: it must require login and also keep the screen on, carry an overlay
      // view or show a visible popup layer.
      if (page != null
          && page.requiresLogin
          && (page.keepScreenOn
              || page.overlayView != null 
              || (page.popupLayer != null && page.popupLayer.visible))) {
        if (mapView != null) {
          return switchCanvas;
        }
      } else if (page != null
          && !page.isLayoutDirty
          && !StringUtil.isNativePage(page)) {
        // A page whose layout is not dirty and that is not native also draws on the overlay
        // canvas.
        if (mapView != null) {
          return switchCanvas;
        }
      }
    }
    else if (page != null
        && page.requiresLogin
        && (page.keepScreenOn
            || page.overlayView != null 
            || (page.popupLayer != null && page.popupLayer.visible))) {
      if (mapView != null) {
        return switchCanvas;
      }
    } else if (page != null
        && !page.isLayoutDirty
        && !StringUtil.isNativePage(page)) {
      if (mapView != null) {
        return switchCanvas;
      }
    }
    // Reached for a null page, for pages that fail both tests, and whenever mapView is null.
    return mainCanvas;
  }
  
  public static GaeaCanvas getSwitchCanvas()
  {
    return switchCanvas;
  }
  
  public static Context getAppContext()
  {
    if (appContext == null)
      return null;
    return appContext;
  }
  
  public static Canvas2 getCanvasDrawer()
  {
    return canvasDrawer;
  }
  
  /**
   * Null is ignored; the list is created here if init has not made it yet.
   */
  public static void pushActivity(Activity activity)
  {
    if (activity != null) {
      if (activityStack == null)
        activityStack = new ArrayList(0);
      activityStack.add(activity);
    }
  }
  
  /**
   * The most recently pushed activity, or null when none has been pushed.
   */
  public static Activity getTopActivity()
  {
    if (activityStack == null || activityStack.size() == 0)
      return null;
    return (Activity) activityStack.get(activityStack.size() - 1);
  }
  
  public static ArrayList getActivities()
  {
    return activityStack;
  }
  
  /**
   * Walks from the end because popActivity removes each entry from the list; going backwards keeps
   * the remaining indices valid while the list shrinks.
   */
  public static void clearActivities()
  {
    if (activityStack != null && activityStack.size() != 0) {
      for (int i = activityStack.size() - 1; i >= 0; --i) {
        popActivity((Activity) activityStack.get(i));
      }
    }
  }
  
  /**
   * Scans in push order, so the earliest-pushed DeskTopActivity is returned.
   */
  public static DeskTopActivity getDeskTopActivity()
  {
    if (activityStack == null || activityStack.size() == 0)
      return null;
    Iterator iterator = activityStack.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity) iterator.next();
      if (activity instanceof DeskTopActivity)
        return (DeskTopActivity) activity;
    }
    return null;
  }
  
  /**
   * Returns the earliest-pushed activity that is a GaeaAndroid, GaodeMapActivity or GMapActivity
   * and skips every other activity type.
   */
  public static Activity getGaeaActivity()
  {
    if (activityStack == null || activityStack.size() == 0) {
      return null;
    }
    Iterator iterator = activityStack.iterator();
    while (iterator.hasNext()) {
      Activity activity = (Activity) iterator.next();
      if (activity instanceof GaeaAndroid) {
        return (GaeaAndroid) activity;
      }
      else if (activity instanceof GaodeMapActivity)
      {
    	  return (GaodeMapActivity) activity;
      }
      else if (activity instanceof GMapActivity)
      {
        return (GMapActivity) activity;
      }
      else {
        continue;
      }
      
    }
    return null;
  }
  
  /**
   * Expects a non-null activity and an existing list. The activity is removed first and then
   * finished, unless it is already finishing.
   */
  public static void popActivity(Activity activity)
  {
    activityStack.remove(activity);
    if (activity.isFinishing() == false)
      activity.finish();
  }
  
  /**
   * Needs mainView to have been set.
   */
  public boolean isMainReady() {
    return this.mainView.isWebViewVisible();
  }
  
  /**
   * Reads a preloadapp setting of app:version pairs, then installs each entry of the preload
   * assets folder under the root apps folder. Zip entries are unzipped with the version map.
   * Folder entries are copied on first install, or when the target version is newer than the
   * installed one. Returns false at the first failed step, so entries after it are not processed.
   */
  public static boolean installPreload2(Context context)
  {
    boolean result = true;
    // The preloadapp text is trimmed before parsing; when the element is missing, the version map
    // stays empty.
    ConfigNode entry = XmlParser.parseFile("assets:/data/sys/setting.xml", context).getChild("preloadapp");
    Map<String,String> pa = new HashMap<String, String>();
    if(entry != null)
    {
      String s = entry.getText().trim();
      if(s != null && s.length()>0)
      {
        // Semicolons split the text into pairs only when the first semicolon is not the first
        // character. For example, "shop:1.2;news:2.0" gives {shop=1.2, news=2.0}, while a text
        // without such a semicolon is read as a single pair.
        if(s.indexOf(";")>0)
        {
          String[] ss = s.split(";");
          String k,v;
          if(ss.length>0)
            for(String sss:ss)
            {
              // A pair needs a colon after at least one character. Only the first two parts are
              // used, so "shop:1:2" maps shop to "1", and pairs with an empty key or value are
              // dropped.
              if(sss.indexOf(":") > 0)
              {
                String[] kvss = sss.split(":");
                if(kvss.length >= 2)
                {
                  // Keys are lowercased so they can be matched against the lowercased asset names
                  // below.
                  k = kvss[0].toLowerCase();
                  v = kvss[1];
                  if(k.length()>0 && v.length()>0)
                    pa.put(k, v);
                }
              }
            }
        }else if(s.indexOf(":") > 0)
        {
          String k,v;
          String[] kvss = s.split(":");
          if(kvss.length >= 2)
          {
            k = kvss[0].toLowerCase();
            v = kvss[1];
            if(k.length()>0 && v.length()>0)
              pa.put(k, v);
          }
        }
      }
    }
    String[] list = null;
    try
    {
      list = context.getAssets().list("preload");
    } catch (IOException e)
    {
      Log.e("GaeaMain", "installPreload() " + e.getMessage());
      return false;
    }
    int size = list.length;
    for (int index = 0; index < size; ++index)
    {
      String item = list[index];
      if (item == null || item.length() == 0)
        continue;
      String lowItem = list[index].toLowerCase();
      // The test runs on the lowercased name and only checks the ending, so both "App.ZIP" and a
      // name ending in "zip" without a dot count as archives.
      if(lowItem.endsWith("zip"))
      {

        String targetPath = AppConfig.getRootPath() + "apps/";
        // FileUtil.unzip counts as successful for any result of zero or more; everything is
        // extracted straight into the apps folder.
        result = (FileUtil.unzip("assets:/preload/" + item, targetPath,pa)>=0); 
        if (result == false)
          return false;
      }else
      {
        // The destination folder name is lowercased, while the asset source below keeps the
        // original spelling of item.
        String targetPath = AppConfig.getRootPath() + "apps/" + lowItem;

        File file = new File(targetPath);
        // An existing folder is an upgrade candidate: the installed config.xml gives the current
        // version.
        if (file.exists()) {
          ConnParams oldapp = loadConfig(targetPath + "/config.xml", context);
          // if new version,then override the old one
          String versionite = "";
          Iterator<Map.Entry<String, String>> iterator = pa.entrySet().iterator();
          while(iterator.hasNext()) {
            Map.Entry<String, String> entry2 = iterator.next();
            String app = entry2.getKey();
            String version = entry2.getValue();
            // Matching uses contains, so a key "shop" matches both "myshop" and "shop2". When
            // several keys match, the last one in HashMap iteration order wins.
            if(lowItem.contains(app)) {
              versionite =  version;
            }
          }
          ConnParams appitem = null;
          // With no version from the setting, the bundled config.xml supplies it. If that config
          // cannot be read, the whole install returns false.
          if(versionite.length() == 0) {
            appitem = loadConfig("assets:/preload/" + item + "/config.xml",context);
            if (appitem == null)
              return false;
            versionite = appitem.version;
          }
          // When the installed config has no readable version, the existing folder is left
          // untouched.
          if (oldapp != null && oldapp.version != null)
          {
            // The copy happens only for a strictly newer version. For example, bundled "1.2"
            // against installed "1.1" compares greater than zero and is copied, while an equal
            // version is skipped.
            if (StringUtil.compareVersion(versionite, oldapp.version)>0) {
              result =
                copyAllDirectory2(context, "preload/" + item,
                    targetPath);
              if (result == false) {
                // After a failed copy, the installed config.xml is deleted and the method stops
                // with false.
                FileUtil.delete(targetPath + "/config.xml");
                Log.e("GaeaMain",
                    "installPreload():error when copying files!");
                return false;
              }
            }
          }
        } else {
          // install 1st
          result =
            copyAllDirectory2(context, "preload/" + item,
                targetPath);
          if (result == false) {
            FileUtil.delete(targetPath + "/config.xml");
            Log.e("GaeaMain",
            "installPreload():error when copying files!");
            return false;
          }
        }
      }
    }
    return true;
  }
  
  /**
   * Copies an asset path to destPath recursively. A path that lists no children is treated as a
   * file and streamed to disk. A path with children becomes a directory, and each child is copied
   * in turn. For example, "preload/app" holding config.xml and img/ creates app/, copies
   * config.xml, then recurses into img.
   */
  public static boolean copyAllDirectory2(Context context, String targetPath,
      String destPath)
  {

    boolean result = true;
    String[] list = null;
    try
    {
      list = context.getAssets().list(targetPath);
    } catch (Exception e)
    {
      list = null;
      Log.e("GaeaMain", "copyAllDirectory() " + e.getMessage());
    }
    // An asset file lists no children, so an empty or failed listing takes the file-copy path.
    if (list == null || list.length == 0)
    {
      try
      {
        File file = new File(destPath);
        // FileUtil.createFile makes the file when it is missing. If destPath already exists as a
        // directory, nothing is copied and result stays true.
        if (file.exists() == false)
          file = FileUtil.createFile(destPath);
        
        if (file.isDirectory() == false)
        {
          InputStream myInput = null;
          try
          {
            myInput = context.getAssets().open(targetPath);
          } catch (Exception e)
          {
            Log.e("GaeaMain", "copyAllDirectory() " + e.getMessage());
            return false;
          }
          OutputStream myOutput = null;
          try
          {
          myOutput = new FileOutputStream(file);
          
          // Copies in 4 KB chunks until read returns 0 or -1.
          byte[] buffer = new byte[4096];
          int length;
          while ((length = myInput.read(buffer)) > 0)
          {
            myOutput.write(buffer, 0, length);
          }
          myInput.close();
          myOutput.close();
          }
          finally
          {
            FileUtil.close(myInput);
            FileUtil.close(myOutput);
          }
          return true;
        }
      } catch (Exception e)
      {
        Log.e("GaeaMain", "copyAllDirectory() " + e.getMessage());
        return false;
      }
    }
    
    else
    {
      int i = 0, cnt = list.length;
      // mkdirs also creates any missing parent folders of the destination.
      File file = new File(destPath + "/");
      if (file.exists() == false)
        file.mkdirs();
      for (i = 0; i < cnt; ++i)
      {
        result =
            copyAllDirectory2(context, targetPath + "/" + list[i],
                destPath + "/" + list[i]);
        // Stops at the first child that fails and returns false for the whole tree.
        if (result == false)
          break;
      }
    }
    return result;
  }
  
  /**
   * load config file
   */
  public static ConnParams loadConfig(String configpath , Context context)
  {
    // Returns null when the file text is empty or unreadable or when the XML does not parse.
    // Otherwise the parsed node is turned into a ConnParams and then released. Paths starting with
    // "assets:" are passed as they are to FileUtil.readText, as installPreload2 does.
    ConnParams appitem = null;
    String xml = FileUtil.readText(configpath,context);
    if (xml != null && xml.length() > 0)
    {
      ConfigNode cfg = XmlParser.parse(xml);
      if (cfg != null)
      {
        appitem = SrvManager.toAppItem(cfg);
        cfg.release();
      }
    }
    return appitem;
  }
  
  /**
   * Forwards to mainView and does nothing until a main view is set.
   */
  public void setMapLayoutParams(com.amap.mapapi.map.MapView.LayoutParams layoutparam)
  {
    if (mainView != null)
      mainView.gmapViewLayout(layoutparam);
  }
  
  public void addMapView(MapView.LayoutParams layoutparam,
      MapView mapView)
  {
    if (mainView != null)
      mainView.setGmapView(layoutparam, mapView);
  }
  
  public void showPage(PageNode pageNode, PageAttrs attrs, HtmlPage htmlPage)
  {
    
    // Without a main view nothing is shown, and currentPage keeps its old value.
    if (mainView == null)
    {
      return;
    }
    // The first page shown closes the welcome screen and clears its static reference, so later
    // calls skip this step.
    if (WelcomActivity.instance != null)
    {
      WelcomActivity.instance.close();
      WelcomActivity.instance = null;
    }
    if (pageNode instanceof PageView)
    {
      // The element type of a PageView is copied to the main view only while the soft keyboard is
      // not marked as shown.
      if (!keyboardShown) {
        PageView pptmp = (PageView) pageNode;
        mainView.elementType = pptmp.elementType;
      }
    }
    
    mainView.showPage(pageNode, attrs);
    // currentPage is recorded only after the main view has accepted the page.
    currentPage = pageNode;  
  }
  
  /**
   * Does nothing when no main canvas has been set.
   */
  public void renderPage(Rect2 rect, boolean bRequestLayout)
  {
    if (mainCanvas != null)
    {
      mainCanvas.requestRender(rect, bRequestLayout);
    }
  }
  
  public void setLifecycleState(LifecycleState state)
  {
    lifecycleState = state;
  }
  
  public LifecycleState getLifecycleState()
  {
    return lifecycleState;
  }
  
  /**
   * Routes a page switch to the main canvas, the overlay canvas or both.
   */
  public void switchPage(NavigationEvent event)
  {
    // Picks the page to test in the same way as getCanvasFor, then follows one of three routes.
    // Overlay-needing pages render to the main canvas and then the overlay. Null or native pages,
    // unless forceOverlay is set, render to the main canvas only. All other pages render to the
    // overlay and then, only on request, to the main canvas.
    if (event.page != null && event.page instanceof HtmlPage2)
    {
      HtmlPage2 container = (HtmlPage2) event.page;
      HtmlPage page = event.page;
      // Depth 0, 1 or 2 selects the main, left or right sub-page; a missing slot or any other
      // depth keeps the container.
      switch (container.historyDepth) {
        case 0:
          if (container.mainPage != null) {
            page = container.mainPage;
          }
          break;
        case 1:
          if (container.leftPage != null) {
            page = container.leftPage;
          }
          break;
        case 2:
          if (container.rightPage != null) {
            page = container.rightPage;
          }
          break;
        default:
          break;
      }
      if (page != null
          && page.requiresLogin
          && (page.keepScreenOn
              || page.overlayView != null
              || (page.popupLayer != null && page.popupLayer.visible)))
      {
        // showMainView makes the overlay view visible, while hideSwitchView clears the overlay
        // surface, suspends its drawing and hides it.
        if (page.overlayVisible)
          showMainView();
        else
          hideSwitchView();
        // skipMainRender lets the caller leave the main canvas as it is for this switch.
        if (mainCanvas != null && !event.skipMainRender)
        {
          if (event.options != null)
            mainCanvas.setSwitchManner(event.options);
          mainCanvas.switchTo(event);
        }
        // The overlay uses the event options or a fresh default CanvasOptions.
        // setDrawSuspended(false) runs after any hideSwitchView above, so the overlay canvas is
        // drawing again when switchTo runs.
        if (mapView != null)
        {
          if (event.options != null)
            switchCanvas.setSwitchManner(event.options);
          else
            switchCanvas.setSwitchManner(new CanvasOptions());
          switchCanvas.setDrawSuspended(false);
          switchCanvas.switchTo(event);
        }
      }
      else if (!event.forceOverlay && (page == null || StringUtil.isNativePage(page)))
      {
        // This route only changes the main canvas and leaves the overlay view's visibility
        // untouched.
        if (mainCanvas != null)
        {
          if (event.options != null)
            mainCanvas.setSwitchManner(event.options);
          mainCanvas.switchTo(event);
        }
      }
      else
      {
        // Manager 0 of the dispatcher is taken as the PageManager. Without a current window stack
        // the switch is dropped and nothing is drawn.
        PageManager pmgr = (PageManager) EventDispatcher.getInstance().getManager(0);
        if (pmgr != null)
        {
          WindowManager2 win = pmgr.currentStack();
          if (win == null)
            return;
          HtmlPage current = win.getCurrentPage();
          // With checkCurrentPage set, the switch is dropped while the current top page is native
          // and either layout-dirty or suspended.
          if (current != null && event.checkCurrentPage && StringUtil.isNativePage(current)
              && (current.isLayoutDirty || current.isSuspended))
            return;
        }
        // The overlay view is made visible before anything is rendered into it.
        showMainView();
        if (mapView != null)
        {
          if (event.options != null)
            switchCanvas.setSwitchManner(event.options);
          else
            switchCanvas.setSwitchManner(new CanvasOptions());
          switchCanvas.setDrawSuspended(false);
          switchCanvas.switchTo(event);
        }
        // In the container route the main canvas is redrawn only when renderMain is set;
        // renderMainOnOverlay is not checked here.
        if (mainCanvas != null && event.renderMain)
        {
          if (event.options != null)
            mainCanvas.setSwitchManner(event.options);
          mainCanvas.switchTo(event);
        }
      }
    }
    else if (event.page != null
        && event.page.requiresLogin
        && (event.page.keepScreenOn
            || event.page.overlayView != null
            || (event.page.popupLayer != null && event.page.popupLayer.visible)))
    {
      // Same overlay-needing route as for containers, but the flags are read from event.page
      // itself.
      if (event.page.overlayVisible)
        showMainView();
      else
        hideSwitchView();
      if (mainCanvas != null && !event.skipMainRender)
      {
        if (event.options != null)
          mainCanvas.setSwitchManner(event.options);
        mainCanvas.switchTo(event);
      }
      if (mapView != null)
      {
        if (event.options != null)
          switchCanvas.setSwitchManner(event.options);
        else
          switchCanvas.setSwitchManner(new CanvasOptions());
        switchCanvas.setDrawSuspended(false);
        switchCanvas.switchTo(event);
      }
    }
    else if (!event.forceOverlay && (event.page == null || StringUtil.isNativePage(event.page)))
    {
      // Null or native page without forceOverlay: main canvas only.
      if (mainCanvas != null)
      {
        if (event.options != null)
          mainCanvas.setSwitchManner(event.options);
        mainCanvas.switchTo(event);
      }
    }
    else
    {
      // Same window-stack guard as in the container route: no current stack, or a dirty or
      // suspended native page under checkCurrentPage, drops the switch.
      PageManager pmgr = (PageManager) EventDispatcher.getInstance().getManager(0);
      if (pmgr != null)
      {
        WindowManager2 win = pmgr.currentStack();
        if (win == null)
          return;
        HtmlPage current = win.getCurrentPage();
        if (current != null && event.checkCurrentPage && StringUtil.isNativePage(current)
            && (current.isLayoutDirty || current.isSuspended))
          return;
      }
      showMainView();
      if (mapView != null)
      {
        if (event.options != null)
          switchCanvas.setSwitchManner(event.options);
        else
          switchCanvas.setSwitchManner(new CanvasOptions());
        switchCanvas.setDrawSuspended(false);
        switchCanvas.switchTo(event);
      }
      // Here either renderMain or renderMainOnOverlay makes the main canvas redraw after the
      // overlay.
      if (mainCanvas != null && (event.renderMain || event.renderMainOnOverlay))
      {
        if (event.options != null)
          mainCanvas.setSwitchManner(event.options);
        mainCanvas.switchTo(event);
      }
    }
  }
  
  public void setMainView(ScreenView mainView)
  {
    this.mainView = mainView;
  }
  
  /**
   * A non-null value turns on the overlay-canvas routes in getCanvasFor, switchPage and
   * hideSwitchView.
   */
  public void setMapView(ScreenView mapView)
  {
    this.mapView = mapView;
  }
  
  public void setPaused(boolean inPause)
  {
    paused = inPause;
  }
  
  public void setScreenVisible(boolean visible)
  {
    if (mainView != null)
      mainView.hideGmapView(visible);
  }
  
  /**
   * Makes the overlay view visible; the main view itself is not touched.
   */
  public void showMainView()
  {
    if (mapView != null)
    {
      mapView.setVisibility(ScreenView.VISIBLE);
    }
  }
  
  public ScreenView getMapView()
  {
    return mapView;
  }
  
  /**
   * The overlay surface is put on top and made translucent, and any locked canvas is cleared to
   * transparent. Drawing is then suspended and one render is requested before the view is set to
   * GONE. switchPage turns drawing back on before its next switchTo.
   */
  public void hideSwitchView()
  {
    if (mapView != null)
    {
      switchCanvas.setZOrderOnTop(true);
      switchCanvas.getHolder().setFormat(PixelFormat.TRANSLUCENT);
      if (switchCanvas.lockedCanvas != null) 
        switchCanvas.lockedCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);  
      switchCanvas.setDrawSuspended(true);
      switchCanvas.requestRenderWith(null,false,false,true);
      if (mapView != null) {
        mapView.setVisibility(ScreenView.GONE);
      }
    }
  }
  
  /**
   * Repaints the main canvas if one is set.
   */
  public void refreshCurrent()
  {
    if (mainCanvas != null)
    {
      mainCanvas.repaint();
    }
  }
  
  /**
   * Releases the views and the drawable loader, cleans app data and deletes the tmp data folder.
   * It then finishes every tracked activity before killing the process, since nothing runs after
   * the kill.
   */
  public void doExit2()
  {
    if (mainView != null)
    {
      mainView.clearViews();
      mainView = null;
    }
    if (mapView != null) 
    {
        mapView = null;
    }
    if (viewManager != null)
    {
      viewManager.release();
      viewManager = null;
    }
    AppCleaner.clean(appContext);
    // A failed delete is only logged by deleteTempFile2 and does not stop the exit.
    deleteTempFile2(StringUtil.getDataPath("tmp"));
    Log.e("GaeaMain", "doExit():System.gc is starting!");

    pageManager = null;
    clearActivities();
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(0);
  }
  /**
   * Closes the welcome screen, cancels push scheduling, cleans app data, stops the core factory,
   * pauses the dispatcher and finishes all tracked activities, then kills the process.
   */
  public static void exitApp(Context context)
  {
    if(WelcomActivity.instance!=null)
    {
    	popActivity(WelcomActivity.instance);
    	WelcomActivity.instance = null;
    }
    PushScheduler.cancel();
    AppCleaner.clean(context);
    CoreFactory.getInstance(context).stop();
    EventDispatcher.getInstance().pause(context);
    GaeaManager.clearActivities();
    
    List list = PushAppStore.getApps();
    // StringUtil.shutdown runs only when PushAppStore reports no apps; with one or more apps it is
    // skipped.
    if (list == null || list.size() <= 0)
    {
      StringUtil.shutdown(context, true);
	}
	
    android.os.Process.killProcess(android.os.Process.myPid());
    System.exit(0);
  }
  /**
   * Deletes the given path with FileUtil.delete and only logs when that fails.
   */
  private static void deleteTempFile2(String path)
  {
    if (FileUtil.delete(path) == false)
      Log.e("GaeaMain", "deleteTempFile(): Can NOT delete folder = " + path);
  }
  
  
  public ScreenView getMainView()
  {
    return mainView;
  }
  
  public void refreshMainView()
  {
    if (mainView != null)
    {
      mainView.refresh();
    }
  }
  
  /**
   * Width greater than or equal to height counts as landscape, so a 1080 x 1080 screen returns
   * true.
   */
  public boolean isLandscape()
  {
    if (AppConfig.getInstance().getScreenWidth() >= AppConfig.getInstance().getScreenHeight())
      return true;
    return false;
  }
  
  /**
   * Refreshes the screen info and sets the nav bar height to 0 in full screen with a non-positive
   * mtype, or when the screen is landscape or square. Otherwise the default nav bar height is
   * used. For a 720 x 1280 portrait screen with mtype 1, the default height is kept.
   */
  public void updateScreenSize(int mtype)
  {
    AppConfig appconfig = AppConfig.getInstance();
    appconfig.updateScreenInfo(appContext);
    if (((mtype <= 0) && AppConfig.getInstance().fullScreen)
        || (AppConfig.getInstance().getScreenHeight() <= AppConfig.getInstance()
            .getScreenWidth()))
      AppConfig.navBarHeight = 0;
    else
      AppConfig.navBarHeight = AppConfig.navBarDefaultHeight;
    
    // fullHeight is recomputed only once it has been set, since -1 leaves it alone. For example, a
    // height of 1280 with a status bar of 50 and a nav bar of 96 gives 1134.
    if (ScreenView.fullHeight != -1) 
    {
      ScreenView.fullHeight =
        AppConfig.getInstance().getScreenHeight()
            - AppConfig.getInstance().statusBarHeight - AppConfig.navBarHeight;
    }
    
    // The current window stack, if any, is told the screen changed so it can adapt to the new
    // size.
    WindowManager2 win = null;
    PageManager pmgr =
        (PageManager) EventDispatcher.getInstance().getManager(0);
    if(pmgr!=null){
      win = pmgr.currentStack();
      if(win!=null){
        win.onScreenChanged(GaeaManager.getAppContext());
      }
    }
    
  }
  /**
   * Works only while keyboardShown is true. The window token comes from getCanvasFor(null), which
   * is the main canvas. Needs appContext and mainView to be set.
   */
  public static void hideKeyboard() {
    if (keyboardShown) {
      InputMethodManager imm = (InputMethodManager)
          GaeaManager.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(
          GaeaManager.getInstance().getCanvasFor(null)
              .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      // The flag is cleared before mainView.resetInput, so a second call does nothing.
      keyboardShown = false;
      GaeaManager.getInstance().mainView.resetInput();
    }
  }
  
  /**
   * Acts only when both the top activity and appContext are the same kind of map activity. That
   * activity is finished with no transition animation and removed from the list, and
   * switchActivityView then rebinds to the new top activity.
   */
  public void closeMapIfActive(){
    Activity topActivity = GaeaManager.getTopActivity();
    if (topActivity != null && topActivity instanceof GMapActivity
        && appContext instanceof GMapActivity) {
      ((GMapActivity) appContext).finish();
      ((GMapActivity)appContext).overridePendingTransition(0, 0);
      GaeaManager.popActivity(((GMapActivity) appContext));
      this.switchActivityView();
    }else if(topActivity != null &&topActivity instanceof GaodeMapActivity
    		&& appContext instanceof GaodeMapActivity){
    	((GaodeMapActivity)appContext).finish();
    	((GaodeMapActivity)appContext).overridePendingTransition(0, 0);
    	GaeaManager.popActivity(((GaodeMapActivity)appContext));
    	this.switchActivityView();
    }
  }
  
  /**
   * Only removes the top MapActivity or GMapActivity from the list; the activity is not finished.
   */
  public static void popMapActivity(){
	  Activity topActivity = GaeaManager.getTopActivity();
	  if(topActivity != null && (topActivity instanceof  MapActivity || topActivity instanceof GMapActivity)){
			GaeaManager.activityStack.remove(topActivity);
	  		 }
  }
  /**
   * Points the static context, views and canvases at the controller of the new top activity. A
   * GaeaAndroid sets both views and both canvases. A map activity sets the main view and both
   * canvases, and mapView keeps its previous value.
   */
  private void switchActivityView(){
    Activity topActivity = GaeaManager.getTopActivity();
    if (topActivity != null) {
      if (topActivity instanceof GaeaAndroid) {
        GaeaManager.setAppContext((Context)topActivity);
        ActivityResultHandler controller = ((GaeaAndroid) topActivity).getController();
        if (controller != null) {
          GaeaManager.getInstance().setMainView(
              (ScreenView) controller.getMainScreenView());
          GaeaManager.getInstance().setMapView(
              (ScreenView) controller.getOverlayScreenView());     
          GaeaManager.setMainCanvas(
              controller.getMainCanvas());               
          GaeaManager.setSwitchCanvas(
              controller.getOverlayCanvas());        
        }
      } else if (topActivity instanceof GMapActivity) {
        GaeaManager.setAppContext((Context)topActivity);
        ActivityResultHandler controller = ((GMapActivity) topActivity).getMapController();
        if (controller != null) {
          GaeaManager.getInstance().setMainView(
              (ScreenView) controller.getMapScreenView());
          // getOrCreateCanvas receives appContext, which has just been set to this map activity.
          GaeaManager.setMainCanvas(
              controller.getOrCreateCanvas(appContext));   
          GaeaManager.setSwitchCanvas(
              controller.getOverlayCanvas());           
        }
      }else if (topActivity instanceof GaodeMapActivity) {
    	  GaeaManager.setAppContext((Context)topActivity);
    	  ActivityResultHandler controller = ((GaodeMapActivity) topActivity).getMapController();
    	  if (controller != null) {
    		  GaeaManager.getInstance().setMainView(
    				  (ScreenView) controller.getMapScreenView());
    		  GaeaManager.setMainCanvas(
    				  controller.getOrCreateCanvas(appContext));   
    		  GaeaManager.setSwitchCanvas(
    				  controller.getOverlayCanvas());           
    	  }
      }
    }
  }
  
  /**
   * Copies the bundled cameraudio assets to the app folder.
   */
  public static void installCameraAudio(Context context)
  {
    // Copies each entry of the cameraudio assets, as a single file, to the same name under the
    // root folder. An entry is copied only when its target is missing or forceCopy is set.
    String[] list = null;
    try
    {
      list = context.getAssets().list("cameraudio");
    } catch (IOException e)
    {
      Log.e("AppActivityManager installPreload 1:", e.getMessage());
    }
    int size = list.length;
    for (int index = 0; index < size; ++index)
    {
      String item = list[index];
      String sourcePath = "cameraudio/" + item;
      String targetPath = AppConfig.getRootPath() + "cameraudio/" + item;
      
      File file = new File(targetPath);
      if (file.exists() == false || forceCopy)
      {
    	  InputStream myInput = null;
    	  try
    	  {
    		  myInput = context.getAssets().open(sourcePath);
    	  } catch (Exception e)
    	  {
    		  // If one entry cannot be opened, the method returns and later entries are not
    		  // copied.
    		  return;
    	  }
  		OutputStream myOutput = null;
  		try {
  			file = FileUtil.createFile(targetPath);
  			myOutput = new FileOutputStream(file);
  			byte[] buffer = new byte[4096];
  			int length;
  			while ((length = myInput.read(buffer)) > 0)
  			{
  				myOutput.write(buffer, 0, length);
  			}
  			myInput.close();
  			myOutput.close();
  		} catch (Exception e) {
  			Log.e("init wrapper error because copy error", "");
  			// When a copy fails, the partly written target file is deleted and the loop goes on
  			// with the next entry.
  			FileUtil.delete(targetPath);
  		} finally {
  			FileUtil.close(myInput);
  			FileUtil.close(myOutput);
  		}
      }
    }
  }

  /**
   * Copies the bundled wrapper assets to the app folder.
   */
  public static void installWrapper(Context context)
  {
    // Same copy rules as installCameraAudio, applied to the wrapper assets and the root wrapper
    // folder: missing targets or forceCopy trigger a copy, an unopenable entry ends the method,
    // and a failed copy deletes its target.
    String[] list = null;
    try
    {
      list = context.getAssets().list("wrapper");
    } catch (IOException e)
    {
      Log.e("AppActivityManager installPreload 1:", e.getMessage());
    }
    int size = list.length;
    for (int index = 0; index < size; ++index)
    {
      String item = list[index];
      String sourcePath = "wrapper/" + item;
      String targetPath = AppConfig.getRootPath() + "wrapper/" + item;
      
      File file = new File(targetPath);
      if (file.exists() == false || forceCopy)
      {
    	  InputStream myInput = null;
    	  try
    	  {
    		  myInput = context.getAssets().open(sourcePath);
    	  } catch (Exception e)
    	  {
    		  return;
    	  }
  		OutputStream myOutput = null;
  		try {
  			file = FileUtil.createFile(targetPath);
  			myOutput = new FileOutputStream(file);
  			byte[] buffer = new byte[4096];
  			int length;
  			while ((length = myInput.read(buffer)) > 0)
  			{
  				myOutput.write(buffer, 0, length);
  			}
  			myInput.close();
  			myOutput.close();
  		} catch (Exception e) {
  			Log.e("init wrapper error because copy error", "");
  			FileUtil.delete(targetPath);
  		} finally {
  			FileUtil.close(myInput);
  			FileUtil.close(myOutput);
  		}
      }
    }
  }
}
