/*
 * Embeds an Android WebView in the app's page-view tree and shows it either as a snapshot drawn
 * into an off-screen bitmap or as the live WebView placed by GaeaManager.showPage at a rectangle.
 * readConfig, run by the constructor, reads the URL, proxy flag and inline HTML from style
 * attributes. onAddedTo then creates the WebView and loads the resolved URL, and drawContent
 * builds the bitmap, loads the inline HTML once and decides on each frame between bitmap drawing
 * and a render or reposition request. With the proxy flag on, HTML loaded as a string goes through
 * rewriteResourceUrls and remote URLs are fetched through AjaxManager. baseUrl, needsRedraw,
 * pageBitmap and contentRect are shared across these paths.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.PageNode;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.action.ConnRequest;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.engine.PageAttrs;
import com.welmerex.gaea.client.core.ajax.AjaxManager;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.WindowManager2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.html.parser.HtmlUtil;
import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserPageView extends PageView implements PageNode
{
  /**
   * Raw page address from style attribute 288; resolvedUrl is that value passed through
   * resolvePath.
   */
  public String pageUrl;
  public String resolvedUrl;
  public boolean isLocalPage;
  public boolean autoScroll;
  /**
   * Set on the first call to loadHtmlContent, so inline markup is loaded at most once per view
   * even though drawContent may call it many times.
   */
  boolean dataLoaded;
  /**
   * True only when style attribute 726 equals "true", ignoring case; read through isProxyEnabled.
   */
  private boolean proxyEnabled;
  /**
   * Off-screen snapshot of the WebView, and the Canvas that draws into it. drawContent re-creates
   * both at the clip size whenever layout is invalidated, and onDestroy recycles the bitmap.
   */
  private Bitmap pageBitmap;
  private Canvas pageCanvas;
  public boolean pageCached = false;
  final String injectScript = FileUtil.readText("data/sys/injectBrowser.js",GaeaManager.appContext);
  /**
   * Base passed to loadDataWithBaseURL whenever baseUrl is null or empty.
   */
  final String fileBaseUrl = "file:";
  private boolean previewMode = false;
  private String pageName = "";
  public WebView webView;
  /**
   * Base for loadDataWithBaseURL and for resolving relative resource URLs. loadHtmlWithBase sets
   * it, and rewriteResourceUrls overwrites it with the first <base href> it finds.
   */
  public String baseUrl = "";
  private String sessionId = "";
  /**
   * Part of the current clip that lies inside contentRect, computed in drawContent and sent with
   * requestRedraw.
   */
  private Rect2 dirtyRect = new Rect2();
  /**
   * Area taken from the nearest pager, scroll or container ancestor by updateContentRect;
   * drawContent clamps the clip against it.
   */
  private Rect2 contentRect = new Rect2();
  private boolean fullPage = true;
  /**
   * Set when a frame shows the bitmap instead of the live view, and on hide or destroy. The next
   * live frame then calls requestRender, which clears it.
   */
  private boolean needsRedraw = false;
  /**
   * Page captured in onAddedTo; hasValidPage compares the window stack's top page against it.
   */
  public HtmlPage currentPage = null;
  private boolean cookieSet;
  private String cookieValue = "";
  /**
   * Inline markup from attribute 201. readConfig fills it, and loadHtmlContent replaces it with
   * the first DOM node's value.
   */
  private String htmlContent = "";

  public BrowserPageView(DomNode node)
  {
    super(node);
    // Runs after the super constructor, so the style attributes read here are already attached to
    // the view.
    readConfig();
  }

  /**
   * Asks GaeaManager to show the live WebView over the whole last clip (screenSize), carrying the
   * view id and session in a RequestInfo.
   */
  private void requestRender()
  {
    PageAttrs attr = new PageAttrs();
    RequestInfo info = new RequestInfo();
    info.webView = webView;
    info.sessionId = sessionId;
    info.fullPage = fullPage;
    info.viewId = viewId;
    attr.bounds.set(screenSize);
    attr.requestInfo = info;
    GaeaManager.getInstance().showPage(this, attr, getHtmlPage());
    // Cleared here so drawContent stops re-requesting a full render until something sets the flag
    // again.
    needsRedraw = false;

  }

  /**
   * Returns true when another page is on top of the current window stack, so that requestRedraw
   * does not move this view over it. For a split HtmlPage2 the left, right and main panes must all
   * be non-null and differ from currentPage; a single null pane makes the result false. A missing
   * manager or stack also gives false.
   */
  private boolean hasValidPage()
  {
    PageManager mgr = (PageManager)EventDispatcher.getInstance().getManager(0);
    if (mgr != null){
      WindowManager2 currentStack = mgr.currentStack();
      if (currentStack != null){
        HtmlPage topPage = currentStack.getTopPage();
        if (topPage instanceof HtmlPage2 ){
          if((topPage.leftPage != null && topPage.leftPage != currentPage) && (topPage.rightPage != null && topPage.rightPage != currentPage) && (topPage.mainPage != null && topPage.mainPage != currentPage)){
            return true;
          }
        } else{
          if(topPage != null && topPage != currentPage ){
            return true;
          }
        }
      }
    }

    return false;

  }

  /**
   * Walks up the ancestors and stops at the first one of type 3, 14, 15, 22, 23 or 32. A pager
   * gives getPadding2, a ScrollContainer gives getPadding and anything else is read as a
   * ContainerElement. If no such ancestor exists, contentRect keeps its previous value.
   */
  private void updateContentRect()
  {
    PageView parent = getParent();
    while (parent != null){
      int type = parent.getType();
      if(type == 3 || type == 14 ||  type == 15 || type == 22 || type == 23 || type == 32 ){
        if(type == 3){
          PagerView pagerView = (PagerView)parent;
          contentRect.set(pagerView.getPadding2());
        } else{
          if(parent instanceof ScrollContainer){
            ScrollContainer scrollContainer = (ScrollContainer)parent;
            contentRect.set(scrollContainer.getPadding());
          } else{
            ContainerElement ce = (ContainerElement)parent;
            contentRect.set(ce.isPreview);
          }
        }
       break;
      }
      parent = parent.getParent();
    }


  }

  /**
   * Same request as requestRender but bounded by the given rectangle. It runs only while
   * hasValidPage is false and leaves needsRedraw unchanged.
   */
  private void requestRedraw(Rect2 dirtyRect2)
  {
    if(!hasValidPage()){
      PageAttrs attr = new PageAttrs();
      RequestInfo info = new RequestInfo();
      info.webView = webView;
      info.sessionId = sessionId;
      info.fullPage = fullPage;
      info.viewId = viewId;
      attr.bounds.set(dirtyRect2);
      attr.requestInfo = info;
      GaeaManager.getInstance().showPage(this, attr, getHtmlPage());
    }

  }

  /**
   * True only while a bitmap exists and the top page is nested, or has a nonzero default zoom
   * together with message text "main".
   */
  private boolean isMainFrame(HtmlPage2 htmlPage2)
  {
    return pageBitmap != null && ((htmlPage2.getDefaultZoom() != 0 && htmlPage2.messageText.length() > 0 && htmlPage2.messageText.equals("main"))
        || htmlPage2.isNested);
  }

  /**
   * dataLoaded is set before any check, so an attempt made while webView is still null or the
   * markup is empty is never retried.
   */
  private void loadHtmlContent()
  {
    if (!dataLoaded){
      dataLoaded = true;
      // When the DOM tree is empty, the markup read by readConfig stays in htmlContent.
      if (domTree.size() > 0){
        DomNode html = domTree.get(0);
        htmlContent = html.attrs.getString(201, "");
      }

      // Loads only when the text HtmlUtil.getText extracts from the markup is non-empty.
      if (htmlContent != null && htmlContent.length() > 0
        && webView != null && HtmlUtil.getText(htmlContent).length() != 0){
        if (isProxyEnabled()){
          htmlContent = rewriteResourceUrls(htmlContent);
        }
        if (baseUrl != null && baseUrl.length() > 0){
          webView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "utf-8",
            null);
        } else{
          webView.loadDataWithBaseURL(fileBaseUrl, htmlContent, "text/html", "utf-8",
            null);
        }
        webView.invalidate();
      }
    }
  }

  /**
   * Registers three bridge objects under fixed JavaScript names. The browser.load(...) calls
   * written into onclick attributes by rewriteResourceUrls reach the object registered as
   * "browser".
   */
  private void addJsInterfaces()
  {
    ViewRefKeeper ref = new ViewRefKeeper(this);
    webView.addJavascriptInterface(ref, "nativePage");
    ViewRefHolder ref2 = new ViewRefHolder(this);
    webView.addJavascriptInterface(ref2, "adapterCache");
    ViewRefCarrier ref3 = new ViewRefCarrier(this);
    webView.addJavascriptInterface(ref3, "browser");
  }

  public void setInitialScale(int scaleInPercent)
  {
    webView.setInitialScale(scaleInPercent);
  }

  /**
   * Size type 0 returns the width and type 1 the height; any other value returns 0. When the
   * width, or the height outside preview mode, differs from its previous value, layoutDone is
   * cleared so drawContent rebuilds the bitmap.
   */
  @Override
  @SuppressWarnings({ "deprecation", "unused" })
  public int computeSize(int sizeType, Context ctx)
  {
    int retSize = 0;
    switch (sizeType) {
    case 0:

      int orgWidth;

      orgWidth = width;
      // Screen width minus the horizontal margins of an enclosing PagerView, looking through one
      // BlockView. For example, 720 minus margins 10 and 10 gives 700.
      width = StringUtil.getScreenWidth();

      PageView view = getParent();
      if (view instanceof BlockView) {
        view = view.getParent();
      }

      if (view != null && view instanceof PagerView) {
        PagerView pagerView = (PagerView) view;
        width -= pagerView.margin.left + pagerView.margin.right;
      }
      if (orgWidth != width)
        layoutDone = false;

      retSize = width;
      break;
    case 1:
    {
      // In preview mode the height is the preview height less the toolbar when the page holds a
      // "pagebarpreview" element; this branch never clears layoutDone.
      if (previewMode){
        height = getPreviewHeight(true);
        HtmlPage page = getHtmlPage();
        PageView node = page.findElement("pagebarpreview");
        if (node != null){
          int barHeight = switchBar.getToolbarHeight();
          height -= barHeight;

        }
      } else{
        int orgHeight = height;
        // Outside preview, the pager's vertical margins and this view's own padding and margin are
        // subtracted. For example, 1200 minus padding 5+5 and margin 10+10 gives 1170.
        height = getPreviewHeight(false);
        PageView parent = getParent();
        if (parent instanceof BlockView){
          parent = parent.getParent();
        }
        if (parent != null && parent instanceof PagerView){
          PagerView pagerView = (PagerView)parent;
          height -= pagerView.margin.top + pagerView.margin.bottom;

        }
        int switchBarHeight = padding.top + padding.bottom;
        switchBarHeight += margin.top + margin.bottom;
        height -= switchBarHeight;
        if (orgHeight != height)
          layoutDone = false;

      }
      }
      retSize = height;
      break;
    default:
      break;
    }
    return retSize;
  }

  @Override
  public void layoutAt(int l, int t, int w, int h, Context ctx)
  {
    super.layoutAt(l, t, w, h, ctx);
  }

  /**
   * Builds a new WebView on each call; both onAddedTo and drawContent (when webView is null) call
   * it. Cookie setup runs before the settings, then the resolved URL is loaded and the page client
   * is attached after that load call.
   */
  public void initWebView(Context context)
  {
    webView = new WebView(context);
    webView.setDrawingCacheEnabled(true);
    String baseUrls = AppConfig.getInstance().cookie;
    String proxyUrl = AppConfig.getInstance().getServerUrl();
    // Proxy cookies are set only when both the configured cookie and the server URL are non-empty.
    // The server URL loses its "/process/c" suffix to form the cookie URL, and setCookieAndLoad
    // blocks this thread for one second.
    if (isProxyEnabled() && baseUrls != null && baseUrls.length()>0
      && proxyUrl != null && proxyUrl.length()>0){
      proxyUrl = proxyUrl.replace("/process/c", "");
      setCookieAndLoad(proxyUrl,baseUrls);
    }
    // Gives the WebView the view's own id, the same value sent as viewId in RequestInfo.
    webView.setId(viewId);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setPluginsEnabled(true);
    settings.setAllowFileAccess(true);
    settings.setSupportZoom(true);
    settings.setUseWideViewPort(true);
    settings.setUserAgent(1);
    settings.setBuiltInZoomControls(true);
    settings.setNeedInitialFocus(false);

    settings.setDefaultTextEncodingName("utf-8");

    // below Android 4.2 a page's scripts reach every public method of a bridge object, through
    // getClass() to the whole runtime: the bridges are added only where they are kept to
    // annotated methods
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
      addJsInterfaces();
    }

    if (isProxyEnabled()){
    }

    // With the proxy on and a remote URL, this becomes an Ajax request rather than a direct
    // WebView load.
    loadPage(resolvedUrl);
    webView.setWebViewClient(new PageWebViewClient(this));
  }

  @Override
  public void drawContent(Canvas2 canvas, Rect2 clip, Context ctx,
    DrawContext drawContext)
  {
    // screenSize holds the latest clip, which requestRender uses as its bounds.
    screenSize.set(clip);
    // Rebuild path, taken after computeSize invalidates layout or before the first bitmap exists.
    // The old bitmap is recycled before a new one of the clip's size replaces it.
    if (!layoutDone || pageBitmap == null){
      if (webView == null){
        initWebView(ctx);
      }
      if (pageBitmap != null && !pageBitmap.isRecycled()){
        pageBitmap.recycle();
      }
      pageBitmap = Bitmap.createBitmap(clip.width, clip.height, Bitmap.Config.ARGB_8888);
      pageCanvas = new Canvas(pageBitmap);
      loadHtmlContent();

      requestRender();

      layoutDone = true;
    }

    updateContentRect();
    // While the soft keyboard is shown the snapshot is not refreshed, so the bitmap keeps the last
    // frame drawn before it appeared.
    if(!GaeaManager.keyboardShown){
      webView.draw(pageCanvas);
    }
    HtmlPage page = getHtmlPage();
    PageManager sm = (PageManager)EventDispatcher.getInstance().getManager(0);
    // When the top page is a main or nested HtmlPage2 frame, only the bitmap is painted and a
    // later live render is flagged.
    if (sm.currentStack().getTopPage() instanceof HtmlPage2
      && isMainFrame((HtmlPage2)sm.currentStack().getTopPage())){
      needsRedraw = true;
      GaeaManager.getInstance().getMainView().refresh();
      canvas.drawBitmap(pageBitmap, clip);
    } else{
      // The bitmap also stands in while the page is still loading, the keyboard is up, the view is
      // covered, an overlay exists or drawing is suspended.
      if ((!page.isLoaded || GaeaManager.keyboardShown || isCovered() || page.overlayView != null
        || drawContext.suspended) && pageBitmap != null){
        needsRedraw = true;
        GaeaManager.getInstance().getMainView().refresh();
        canvas.drawBitmap(pageBitmap, clip);
      } else{
        // A hidden WebView, or a flag left by an earlier bitmap frame, brings back a full-area
        // render.
        if (webView.getVisibility() == View.GONE){
          requestRender();
        }

        if (needsRedraw && getHtmlPage().overlayView == null){
          requestRender();
        }

        if (GaeaManager.getInstance().mainView != null && webView != null){
          Rect2 clipRect = new Rect2(contentRect);


          // Clamps only one side of the clip to contentRect. A clip at y 0 with height 800 over
          // content starting at 100 gives y 100 and height 700. A clip at y 50 with height 800
          // over content from 0 to 600 gives height 550.
          if (clip.y < clipRect.y){
            dirtyRect.set(clip);
            dirtyRect.height = clip.y + clip.height - clipRect.y;
            dirtyRect.y = clipRect.y;
          } else if (clip.y + clip.height > clipRect.y + clipRect.height){
            dirtyRect.set(clip);
            dirtyRect.height = clipRect.y + clipRect.height - clip.y;
          } else
            dirtyRect.set(clip);
          AbsoluteLayout.LayoutParams params = null;
          if (webView.getLayoutParams() != null)
            params = (AbsoluteLayout.LayoutParams)webView.getLayoutParams();
          // The WebView is moved only when its current y differs from the dirty rectangle, or when
          // it has no layout params and the clip was clamped.
          if (params != null && params.y != dirtyRect.y){
            requestRedraw(dirtyRect);
          }
          else if (params == null && !dirtyRect.sameAs(clip)){
            requestRedraw(dirtyRect);
          }
          // Pages with message text "left" or "right" request a reposition on every live frame.
          if (page.messageText.length() > 0
            && (page.messageText.equals("right") || page.messageText.equals("left"))){
            requestRedraw(dirtyRect);
          }

        } else{
          // Without a main view or WebView, a ViewRefreshTask2 is posted to the main handler to
          // retry after 500 ms.
          android.os.Handler handler = StringUtil.mainHandler;
          handler.postDelayed(new ViewRefreshTask2(this), 500);
        }
      }
    }

  }

  /**
   * Only status 200 is used. The body is decoded with the platform default charset and always
   * rewritten, whatever the proxy flag.
   */
  public void onHttpResponse(ConnRequest request)
  {
    if (request.statusCode == 200 && webView != null){
      String html = new String(request.data);
      html = rewriteResourceUrls(html);
      if (baseUrl != null && baseUrl.length() > 0){
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8",
          null);
      } else{
        webView.loadDataWithBaseURL(fileBaseUrl, html, "text/html", "utf-8",
          null);
      }
    }
  }

  @Override
  public void onAddedTo(PageView parent, Context ctx)
  {
    super.onAddedTo(parent, ctx);
    // Attribute 520 selects preview mode. A preview registers this view with PreviewManager;
    // otherwise the enclosing BlockView stops animating and the page is marked as requiring login.
    previewMode = getAttrs().getBoolean(520, false);
    PageManager pageManager = (PageManager) EventDispatcher.getInstance()
      .getManager(0);
    // currentPage must be set before any drawing, because hasValidPage compares the top page
    // against it.
    currentPage = getHtmlPage();
    if (previewMode){
      PreviewManager.getInstance().currentPage = this;
    } else{
      PageView parent2 = getParent();
      if(parent2 instanceof BlockView){
        ((BlockView)parent2).mNoAnimation = true;
      }
      currentPage.requiresLogin = true;
    }
    pageManager.refreshViews(getPage());
    initWebView(ctx);
  }

  public void loadPage(String path)
  {
    if (path != null && path.length() > 0){
      if (isLocalPage){
        if (isProxyEnabled()){
          StringBuffer buffer = new StringBuffer();
          FileUtil.readText(path, buffer);
          String html = buffer.toString();
          html = rewriteResourceUrls(html);
          if (baseUrl != null && baseUrl.length() > 0){

            webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8",
              null);
          } else{
            webView.loadDataWithBaseURL(fileBaseUrl, html, "text/html",
              "utf-8", null);
          }
        } else{
          path = "file://" + path;
          webView.loadUrl(path);
        }
      } else{
        if (isProxyEnabled()){
          loadAjaxUrl(path);
        } else{
          webView.loadUrl(path);
        }
      }
    }
  }

  @Override
  public void onResult(String path, Object buff, int size)
  {

  }

  /**
   * Despite the name, no page is loaded here. cookieSet is raised even without a WebView, but the
   * cookie is applied only when one exists: all stored cookies are removed, the thread sleeps one
   * second, then the single cookie is set for url and syncing starts.
   */
  public void setCookieAndLoad(String url, String cookie)
  {
    cookieSet = true;

    if (webView != null){
      cookieValue = cookie;
      CookieSyncManager.createInstance(webView.getContext());
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      cookieManager.removeAllCookie();
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }

      cookieManager.setCookie(url, cookieValue);

      CookieSyncManager.getInstance().startSync();
    }
  }

  @Override
  public boolean handleEvent(AppPaths wspaths)
  {
    // Returns true for every path object without reading it.
    return true;
  }

  /**
   * Needs an existing WebView. Clearing pageLink on the page follows every string load, as in
   * loadHtmlWithBase and loadUrlAndResolve.
   */
  public void loadHtml(String html)
  {
    if (isProxyEnabled()){
      html = rewriteResourceUrls(html);
    }
    if (baseUrl != null && baseUrl.length() > 0){
      webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8",
        null);

    } else{
      webView.loadDataWithBaseURL(fileBaseUrl, html, "text/html", "utf-8",
        null);

    }
    webView.invalidate();
    getHtmlPage().pageLink = null;
  }

  /**
   * Same cookie reset as setCookieAndLoad, plus a load of url before syncing. Without a WebView,
   * only cookieSet changes and pageLink is left as it was.
   */
  public void loadUrlWithCookie(String url, String cookie)
  {
    cookieSet = true;

    if (webView != null){
      cookieValue = cookie;
      CookieSyncManager.createInstance(webView.getContext());
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      cookieManager.removeAllCookie();
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }

      cookieManager.setCookie(url, cookieValue);

      webView.loadUrl(url);
      CookieSyncManager.getInstance().startSync();
      getHtmlPage().pageLink = null;
    }
  }

  /**
   * Sends a GET without a progress display, carrying this view through setHtmlView and the owning
   * page.
   */
  public void loadAjaxUrl(String url)
  {
    AjaxValueInfo valueInfo = new AjaxValueInfo();
    valueInfo.mPage = getHtmlPage();
    valueInfo.mUrl = url;
    valueInfo.mMethod = "GET";
    valueInfo.isShowProcess = false;
    valueInfo.setHtmlView(this);
    AjaxManager.getInstance().send(valueInfo);
  }

  public void loadHtmlWithBase(String html, String base)
  {
    // baseUrl is set first so that relative resources in the rewrite and the WebView load both use
    // it; a <base href> in the markup still replaces it during the rewrite.
    baseUrl = base;
    if (isProxyEnabled()){
      html = rewriteResourceUrls(html);
    }
    if (baseUrl != null && baseUrl.length() > 0){
      webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8",
        null);

    } else{
      webView.loadDataWithBaseURL(fileBaseUrl, html, "text/html", "utf-8",
        null);

    }
    webView.invalidate();
    getHtmlPage().pageLink = null;
  }

  @Override
  public void onHide()
  {
    // Marks the next live frame for a full render and repaints the main view now.
    needsRedraw = true;
    if (GaeaManager.getInstance().getMainView() != null){
      GaeaManager.getInstance().getMainView().refresh();
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  /**
   * Joins base and relative path with exactly one slash after trimming a trailing slash from the
   * base and a leading one from the path. For example, "a/b/c/" with "../img/x.png" counts one
   * "../", trims the base to "a/b" and returns "a/b/img/x.png".
   */
  public String resolveRelativePath(String baseUrl, String relPath)
  {
    if (baseUrl != null && baseUrl.endsWith("/")){
      baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
    }
    if (relPath != null && relPath.startsWith("/")){
      relPath = relPath.substring(1, relPath.length());
    }
    // each "../" strips one trailing segment from the base
    String regex = "(\\.){2}/";
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(relPath);
    int iCount = 0;
    while (m.find()){
      iCount++;
      m.group();
    }

    // Every "../" and every "./" is removed wherever it occurs, after the "../" count is taken.
    relPath = relPath.replaceAll(regex, "");
    relPath = relPath.replaceAll("(\\.){1}/", "");
    int index;
    for (int i = 0; i < iCount; i++){
      index = baseUrl.lastIndexOf('/');
      if (index >= 0){
        baseUrl = baseUrl.substring(0, index);
      }
    }
    return baseUrl + "/" + relPath;
  }

  /**
   * Applies the same local-or-remote rule as readConfig to a new path. The proxy branch sends the
   * unresolved path to loadAjaxUrl, while the direct branch loads resolvedUrl.
   */
  public void loadUrlAndResolve(String path)
  {
    pageUrl = path;
    resolvedUrl = resolvePath(pageUrl);
    if (!resolvedUrl.contains("http")
      && !resolvedUrl.contains("cache@")){
      isLocalPage = true;
      if (isProxyEnabled()){
        StringBuffer buffer = new StringBuffer();
        FileUtil.readText(resolvedUrl, buffer);
        String html = buffer.toString();
        html = rewriteResourceUrls(html);
        if (baseUrl != null && baseUrl.length() > 0){
          webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8",
            null);
        } else{
          webView.loadDataWithBaseURL(fileBaseUrl, html, "text/html",
            "utf-8", null);
        }
      } else{
        webView.loadUrl("file://" + resolvedUrl);
      }
    } else{
      isLocalPage = false;
      if (isProxyEnabled()){
        loadAjaxUrl(path);
      } else{
        webView.loadUrl(resolvedUrl);
      }
    }
    getHtmlPage().pageLink = null;
  }

  /**
   * Reloads only when layout is requested and both the main view and the WebView exist; returns
   * true in every case.
   */
  @Override
  public boolean reloadPage(boolean needLayout)
  {
    if (needLayout){
      if (GaeaManager.getInstance().mainView != null && webView != null){
        webView.reload();
      }
    }

    return true;
  }

  /**
   * Loading a javascript: URL runs the script in the context of the current page.
   */
  public void runJavascript(String javascript)
  {
    String script = "javascript:" + javascript;
    webView.loadUrl(script);
  }

  public final String rewriteResourceUrls(String rawHtml)
  {
    Matcher m = null;

    String html = rawHtml;
    String proxyUrlPrefix = "";
    try {

      m = Pattern.compile("<base[^>]*?href\\s*=\\s*(['\"]?)([^'\"]+\")").matcher(
        rawHtml);
      while (m.find()){
        String base = m.group();
        if (base != null){
          // Index of '=' plus 2 skips the equals sign and the opening quote, and the end drops the
          // closing quote the pattern requires. Only the first <base> tag is used, and baseUrl is
          // written as a side effect.
          int first = base.indexOf("=") + 2;
          int second = base.length() - 1;
          if (first > 0 && second > 0){
            baseUrl = base.substring(first, second);
          }
        }

        break;
      }

      String regex = "<(img|script)[^>]*?src\\s*=\\s*(['\"]?)([^'\"]+)(\"|')";
      m = Pattern.compile(regex).matcher(rawHtml);

      proxyUrlPrefix = AppConfig.getInstance().getServerUrl();
      // The proxy endpoint is the server URL with "/process/c" turned into "/process/w"; any
      // failure up to here returns the input unchanged.
      proxyUrlPrefix = proxyUrlPrefix.replace("/process/c", "/process/w");
    } catch (Exception e) {
      return rawHtml;
    }

    // from here on, a failure keeps the replacements made so far
    try {
      String url;

      while (m.find()){
        String fullUrl = m.group();

        if (fullUrl != null){
          // Offset of the URL (group 3) inside the whole match; the last character, the closing
          // quote, is dropped.
          int first = m.start(3) - m.start();
          int second = fullUrl.length() - 1;
          if (first > 0 && second > 0){
            url = fullUrl.substring(first, second);

            fullUrl = StringUtil.escapeRegex(fullUrl);
            if (url.startsWith("http")){
              html = html
                .replaceAll(fullUrl, m
                  .group()
                  .replaceAll(
                    StringUtil.escapeRegex(url),
                    proxyUrlPrefix
                      + "?url="
                      + StringUtil.urlEncode(StringUtil
                      .encode(url))
                      + "&appid="
                      + StringUtil
                      .urlEncode(getHtmlPage().appId)));
            } else{
              if (url.startsWith("res:") || url.startsWith("sys:")){
                html = html.replaceAll(fullUrl, m.group().replaceAll(
                  StringUtil.escapeRegex(url), "file://" + resolvePath(url)));

              } else{
                if (baseUrl != null && baseUrl.length() > 0){
                  String cacheUrl = resolveRelativePath(baseUrl, url);
                  if (baseUrl.startsWith("http")){
                    cacheUrl = proxyUrlPrefix
                      + "?url="
                      + StringUtil.urlEncode(StringUtil
                      .encode(cacheUrl))
                      + "&appid="
                      + StringUtil.urlEncode(getHtmlPage().appId);

                  } else{
                    cacheUrl = "file://" + cacheUrl;
                  }

                  html = html.replaceAll(fullUrl, m.group().replaceAll(
                    StringUtil.escapeRegex(url), cacheUrl));

                } else{
                  String cacheUrl = "file://" + resolvePath(url);
                  html = html.replaceAll(fullUrl, m.group().replaceAll(
                    StringUtil.escapeRegex(url), cacheUrl));
                }
              }
            }
          }
        }
      }

      final String regLoc = "background-image\\s*:[^'\";]*?url\\s*\\(\\s*((\"([^\"]*)\")|('([^']*)')|([^\\)]+))";
      m = Pattern.compile(regLoc).matcher(rawHtml);

      while (m.find()){
        String orgfullUrl = m.group();
        if (orgfullUrl != null){

          int index = orgfullUrl.indexOf("url(") + 4;
          int end = orgfullUrl.length();
          if (index > 0 && end > 0){
            String url2 = orgfullUrl.substring(index, end);
            String fullUrl = StringUtil.escapeRegex(orgfullUrl);
            if (url2.startsWith("http")){
              html = html
                .replaceAll(
                  fullUrl,
                  m.group().replaceAll(
                    StringUtil.escapeRegex(url2),
                    proxyUrlPrefix
                      + "?url="
                      + StringUtil.urlEncode(StringUtil
                      .encode(url2))
                      + "&appid="
                      + StringUtil
                      .urlEncode(getHtmlPage().appId)));

            } else{
              if (url2.startsWith("res:") || url2.startsWith("sys:")){
                html = html.replaceAll(fullUrl, m.group().replaceAll(
                  StringUtil.escapeRegex(url2), "file://" + resolvePath(url2)));

              } else{
                if (baseUrl != null && baseUrl.length() > 0){
                  String cacheUrl = resolveRelativePath(baseUrl, url2);
                  if (baseUrl.startsWith("http")){
                    cacheUrl = proxyUrlPrefix
                      + "?url="
                      + StringUtil.urlEncode(StringUtil
                      .encode(cacheUrl))
                      + "&appid="
                      + StringUtil.urlEncode(getHtmlPage().appId);

                  }

                  html = html.replaceAll(fullUrl, m.group().replaceAll(
                    StringUtil.escapeRegex(url2), cacheUrl));

                }
              }
            }
          }

        }
      }

      // "background\s*:" does not match "background-image:", so this pass covers only the
      // shorthand property. Relative URLs are rewritten here only under an http base.
      String regLoc2 = "background\\s*:[^'\";]*?url\\s*\\(\\s*((\"([^\"]*)\")|('([^']*)')|([^\\)]+))";
      m = Pattern.compile(regLoc2).matcher(rawHtml);

      while (m.find()){
        String orgfullUrl = m.group();
        if (orgfullUrl != null){

          int index = orgfullUrl.indexOf("url(") + 4;
          int end = orgfullUrl.length();
          if (index > 0 && end > 0){
            String url2 = orgfullUrl.substring(index, end);
            String fullUrl = StringUtil.escapeRegex(orgfullUrl);
            if (url2.startsWith("http")){
              html = html
                .replaceAll(
                  fullUrl,
                  m.group().replaceAll(
                    StringUtil.escapeRegex(url2),
                    proxyUrlPrefix
                      + "?url="
                      + StringUtil.urlEncode(StringUtil
                      .encode(url2))
                      + "&appid="
                      + StringUtil
                      .urlEncode(getHtmlPage().appId)));

            } else{
              if (url2.startsWith("res:") || url2.startsWith("sys:")){
                html = html.replaceAll(fullUrl, m.group().replaceAll(
                  StringUtil.escapeRegex(url2), "file://" + resolvePath(url2)));

              } else{
                if (baseUrl != null && baseUrl.length() > 0){
                  String cacheUrl = resolveRelativePath(baseUrl, url2);
                  if (baseUrl.startsWith("http")){
                    cacheUrl = proxyUrlPrefix
                      + "?url="
                      + StringUtil.urlEncode(StringUtil
                      .encode(cacheUrl))
                      + "&appid="
                      + StringUtil.urlEncode(getHtmlPage().appId);

                    html = html.replaceAll(fullUrl, m.group().replaceAll(
                      StringUtil.escapeRegex(url2), cacheUrl));
                  }

                }
              }
            }
          }

        }
      }

      // Matches an onclick value without quotes or parentheses that ends in a double quote, so
      // handlers that already call a function are skipped. For example, onclick="page2.html"
      // becomes onclick="browser.load('page2.html')"; quoteReplacement keeps any $ or backslash
      // literal.
      String regLoc3 = "onclick\\s*=\\s*(['\"]?)([^'\"\\(\\)]+)\"";
      m = Pattern.compile(regLoc3).matcher(rawHtml);

      while (m.find()){
        String fullUrl = m.group();
        if (fullUrl != null){
          int first = fullUrl.indexOf("=") + 2;
          int second = fullUrl.length() - 1;
          if (first > 0 && second > 0){
            url = fullUrl.substring(first, second);

            html = html.replaceAll(StringUtil.escapeRegex(fullUrl), Matcher.quoteReplacement(m.group().replaceAll(StringUtil.escapeRegex(url),
              Matcher.quoteReplacement("browser.load('" + url + "')"))));

          }
        }
      }

      final String regLocLink = "<link[^>]*?href\\s*=\\s*(['\"]?)([^'\"]+)(\"|')";
      m = Pattern.compile(regLocLink).matcher(rawHtml);

      while (m.find()){
        String orgfullUrl = m.group();
        if (orgfullUrl != null){

          int index = orgfullUrl.indexOf("href=") + 6;
          int end = orgfullUrl.length() - 1;
          if (index > 0 && end > 0){
            String urlw = orgfullUrl.substring(index, end);
            String fullUrl = StringUtil.escapeRegex(orgfullUrl);
            if (urlw.startsWith("http")){
              html = html.replaceAll(
                fullUrl,
                m.group().replaceAll(
                  StringUtil.escapeRegex(urlw),
                  proxyUrlPrefix + "?url="
                    + StringUtil.urlEncode(StringUtil.encode(urlw))
                    + "&appid="
                    + StringUtil.urlEncode(getHtmlPage().appId)));

            } else{
              if (urlw.startsWith("res:") || urlw.startsWith("sys:")){
                html = html.replaceAll(fullUrl,
                  m.group().replaceAll(StringUtil.escapeRegex(urlw), "file://" + resolvePath(urlw)));

              } else{
                if (baseUrl != null && baseUrl.length() > 0){
                  String cacheUrl = baseUrl + urlw;
                  if (baseUrl.startsWith("http")){
                    cacheUrl = proxyUrlPrefix
                      + "?url="
                      + StringUtil.urlEncode(StringUtil
                      .encode(cacheUrl))
                      + "&appid="
                      + StringUtil.urlEncode(getHtmlPage().appId);

                  } else{
                    cacheUrl = "file://" + cacheUrl;
                  }

                  html = html.replaceAll(fullUrl, m.group().replaceAll(
                    StringUtil.escapeRegex(urlw), cacheUrl));

                } else{
                  html = html.replaceAll(fullUrl, m.group().replaceAll(
                    StringUtil.escapeRegex(urlw), "file://" + resolvePath(urlw)));

                }
              }
            }
          }

        }
      }
      // CDATA markers are stripped everywhere in the result, leaving their contents in place.
      String reg2 = "<!\\[CDATA\\[";
      html = html.replaceAll(reg2, "");
      String reg3 = "\\]\\]>";
      html = html.replaceAll(reg3, "");
    } catch (Exception e) {
    }
    return html;
  }

  public boolean isProxyEnabled()
  {
    return proxyEnabled;
  }

  @Override
  public void setVisibleState(boolean visible)
  {
    // Hiding also runs onHide, which flags a full render for when the view returns.
    this.visible = visible;
    if(!visible){
      onHide();
    }
  }

  @Override
  public String getTitle()
  {
    return title;
  }

  /**
   * Attribute ids: 228 title, 726 proxy flag, 200 icon, 288 URL, 223 auto scroll, 557 cached, 201
   * inline HTML. A resolved URL containing "http" or "cache@" anywhere counts as remote.
   */
  public void readConfig()
  {
    StyleAttributes attrs = getAttrs();
    title = attrs.getString(228, "");
    String proxy = attrs.getString(726, "");
    proxyEnabled = proxy.equalsIgnoreCase("true");
    pageIcon = attrs.getString(200, "");
    pageUrl = attrs.getString(288, "");
    resolvedUrl = resolvePath(pageUrl);
    autoScroll = attrs.getBoolean(223, false);
    if (!resolvedUrl.contains("http")
      && !resolvedUrl.contains("cache@")){
      isLocalPage = true;
    } else{
      isLocalPage = false;
    }
    pageCached = attrs.getBoolean(557, false);

    htmlContent =  attrs.getString(201, "");
  }

  public void goForwardPage()
  {
    // Moves through the WebView history only when a forward entry exists; goBackPage does the same
    // for back entries.
    if (webView.canGoForward()){
      webView.goForward();
    }

  }

  @Override
  public int getViewType()
  {
    return 103;
  }

  @Override
  public void onDestroy()
  {
    // Clears layout state, refreshes the page and main view, and releases this view from
    // PreviewManager only if it is still the registered one.
    screenSize = null;

    contentRect = null;
    PageManager mgr = (PageManager)EventDispatcher.getInstance().getManager(0);
    mgr.refreshCurrent(getPage());
    if(GaeaManager.getInstance().getMainView() != null)
      GaeaManager.getInstance().getMainView().refresh();
    needsRedraw = true;
    if (previewMode && PreviewManager.getInstance().currentPage == this){
      PreviewManager.getInstance().currentPage = null;
    }

    // The bitmap is recycled and nulled so that a later drawContent would allocate a new one
    // rather than draw a recycled one.
    if (pageBitmap != null && !pageBitmap.isRecycled()){
      pageBitmap.recycle();
      pageBitmap = null;
    }

    // Destruction work for the view continues in a MapViewDestroyTask posted to the handler from
    // StringUtil.getHandler.
    android.os.Handler handler = StringUtil.getHandler();
    handler.post(new MapViewDestroyTask(this));
    currentPage = null;
    screenSize = null;
  }

  public void goBackPage()
  {
    if (webView.canGoBack()){
      webView.goBack();
    }

  }

  /**
   * Both stopLoading and reloadWebView require a WebView created by initWebView.
   */
  public void stopLoading()
  {
    webView.stopLoading();
  }

  public void reloadWebView()
  {
    webView.reload();
  }
}
