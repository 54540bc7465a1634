/*
 * Shows a paged image preview: the current page image is drawn into an offscreen bitmap with pan
 * and pinch zoom, a bottom bar of paging buttons and a top row whose rightmost item closes the
 * page. The constructor reads parameters and may hand the initial image to onResourceLoaded; the
 * first draw runs init and fitImage, and each draw after a new url loads the image and lays it out
 * through layoutImage into moveRect and displayRect. Touch handlers pan, zoom, toggle the bars and
 * turn pages. Page changes go through loadPage, which hits PreviewManager's cache or sends an HTTP
 * request. Answers come back through onResourceLoaded, which prefetches neighbouring pages and
 * clears pageStarted so the next draw reloads.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.action.FlingEvent;
import com.welmerex.gaea.client.core.event.HttpRequestData;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.PageSelectEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.SwipeEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.ColorConst;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.LogUtil;

import java.util.ArrayList;

public class ImagePreview extends PageView {

	private static final int CLOSEBUTTON_SIZE_DIP = 48;
	private static final int CLOSEBUTTON_MARGIN_DIP = 6;
	private static final int TOOLBAR_HEIGHT_DIP = 48;
	private static final int TOOLBAR_BUTTON_SIZE_DIP = 36;
	private static final int PAGEBUTTON_MIDDLE_SIZE_DIP = 80;
	private static final int FONT_SIZE_DIP = 8;
	private static final double FONT_ZOOM = 1.0;

	/**
	 * Zoom threshold: at or above it vertical dragging is applied, and onSwipe turns pages only
	 * while scale is at or below it.
	 */
	public float minScale = 1.0f;
	
	public boolean imageLoaded;
	
	public Drawable backgroundImage; // 控制条的背景
	private Drawable closeBackgroundImage;
	public Drawable preloadImage; // 预加载图
	public Drawable overlayImage;
	public Drawable contentImage; // 内容图
	private Drawable frameImage;
	private Drawable closeIcon; // 关闭按钮
	public Drawable previewImage;
	public Drawable drawable;

	public int displayMode;
	public PointF pinchCenter = new PointF();

	/**
	 * Last finger ratio passed to zoom. Starting at -1 means the first positive ratio always takes
	 * the "grow" branch.
	 */
	private float pinchScale = -1.0f;
	private CellMetrics textStyle;
	/**
	 * Screen pixels per image pixel; fitting sets it to imageRect.width / imageSize.width.
	 */
	public float scale;

	/**
	 * Pages are counted from 1 (prevPage stops at 1, goToFirstPage sets 1); -1 means unknown.
	 * swipeDirection is set by onTouchMove: 1 for a leftward move (next page), 2 for a rightward
	 * move (previous page).
	 */
	public int currentPage = -1; // 当前页
	public int pageCount = -1; // 页数
	public int swipeDirection = -1; // 移动方向

	public String imageUrl; // 预览图地址
	public String pageParam = "";

	public boolean fitToScreen = false; // 是否适应屏幕大小
	/**
	 * onResourceLoaded clears it again so that the next draw loads the newly delivered url.
	 */
	public boolean pageStarted = false; // 是否加载预览图，加载过一次就会置为true
	/**
	 * Acts as the bar-visibility flag: drawControls and drawCloseButton draw nothing while it is
	 * false, and taps toggle it.
	 */
	public boolean dragging = false;
	public boolean singlePage = false;
	public boolean showPageButtons = true;

	/**
	 * controlItems is the bottom paging bar and toolbarItems the top row. loadingPages holds the
	 * page numbers of prefetches still pending; the last one is named by drawLoadingText.
	 */
	public ArrayList controlItems = new ArrayList();
	public ArrayList toolbarItems = new ArrayList();
	ArrayList loadingPages = new ArrayList();

	/**
	 * Both are in the preview's own coordinates (bitmap origin). viewRect is the bottom bar and
	 * toolbarRect the top strip.
	 */
	public Rect2 viewRect = new Rect2();
	public Rect2 toolbarRect = new Rect2();
	public Point3 panOffset = new Point3(); // 图片被拖动的偏移量
	/**
	 * Last move step as previous point minus new point; moveImage subtracts it from the drawn
	 * rectangles.
	 */
	private int dragDeltaX;
	private int dragDeltaY;

	/**
	 * imageRect is the whole view area the image is fitted into. moveRect is where the scaled
	 * image is drawn, and lastImageRect and tempImageRect track a parallel shifted copy.
	 */
	public Rect2 imageRect = new Rect2();
	public Rect2 lastImageRect = new Rect2();
	public Rect2 displayRect = new Rect2(); // 显示裁剪坐标
	public Rect2 moveRect = new Rect2(); // 显示移动坐标
	public Rect2 lastMoveRect = new Rect2(); // 显示移动前坐标
	public Rect2 tempImageRect = new Rect2();
	public Size imageSize = new Size();
	/**
	 * Every element is painted through drawer onto bitmap, and draw copies the finished bitmap to
	 * the real canvas in one step.
	 */
	public Bitmap bitmap;
	public Canvas2 drawer;
	public Canvas canvas;

	public Point3 downPoint = new Point3();
	public Point3 currentPoint = new Point3();
	public Point3 lastPoint = new Point3();
	public Point3 tapPoint = new Point3();
	private Point3 pinchPoint1 = new Point3();
	private Point3 pinchPoint2 = new Point3();
	public Point3 pinchStartPoint = new Point3();

	/**
	 * Finger distance at the start of a pinch; later distances are divided by it to get the ratio
	 * handed to zoom.
	 */
	private float pinchStartDistance = -1;
	public int textColor = ColorConst.DEFAULT_TEXT;

	/**
	 * readParams runs last because it relies on the node's style attributes and may already
	 * deliver the first image.
	 */
	public ImagePreview(DomNode xmlNode) {
		super(xmlNode);
		flags |= 1;
		fillType = 1;
		readParams();
	}
	
	/**
	 * Asks the page holding this view to close, through the dispatcher with event type 0.
	 */
	private void sendClosePageRequest() {	
		HtmlPage event = getHtmlPage();				
		ClosePageRequest closePageReq = new ClosePageRequest();	
		closePageReq.page = event;				
		EventDispatcher.getInstance().sendEvent(0, closePageReq, GaeaManager.getAppContext());
	}

	/**
	 * Lays out the bottom bar. When pageParam is set, not "0" and page buttons are shown, there
	 * are 5 items, otherwise 6; index 2 is the wider middle item. Buttons are spaced with equal
	 * gaps. Example (1 dip = 1 px, width 480, 5 items): the buttons need 4*36+80 = 224, so gap =
	 * 256/6 = 42 and items start at x = 42, 120, 198, 320 and 398. The top row uses toolSize, so
	 * it must be built after any shrinking.
	 */
	private void initControls(Context context) {
		int i;
		ControlItem item;
		Size toolSize = new Size();
		Size buttonmiddleSize = new Size();
		toolSize.width = StringUtil.dipToPx(TOOLBAR_BUTTON_SIZE_DIP);
		toolSize.height = toolSize.width;
		buttonmiddleSize.width = StringUtil.dipToPx(PAGEBUTTON_MIDDLE_SIZE_DIP);
		buttonmiddleSize.height = StringUtil.dipToPx(TOOLBAR_BUTTON_SIZE_DIP);

		int itemCount;
		if ((pageParam != null) && showPageButtons
				&& (!pageParam.equalsIgnoreCase("0"))) {
			itemCount = 5;
		} else
			itemCount = 6;

		int totalWidth = 0;
		for (i = 0; i < itemCount; i++) {
			item = new ControlItem();
			if (i == 2) {
				item.bounds.width = buttonmiddleSize.width;
				item.bounds.height = buttonmiddleSize.height;
				item.isMiddle = true; // 是否为中间页按钮
			} else {
				item.bounds.width = toolSize.width;
				item.bounds.height = toolSize.height;
			}
			totalWidth += item.bounds.width;
			controlItems.add(item);
		}
		int gap = (viewRect.width - totalWidth) / (itemCount + 1);
		// 占满控制条，toolSize的宽度
		if (gap < 0) {
			toolSize.width = (viewRect.width * 66) / (66 * (itemCount - 1) + 81);
			toolSize.height = StringUtil.scaleHeight(66, 58, toolSize.width);

			buttonmiddleSize.width = (viewRect.width * 81)
					/ (66 * (itemCount - 1) + 81);
			buttonmiddleSize.height = StringUtil.scaleHeight(81, 58, buttonmiddleSize.width);

			for (i = 0; i < controlItems.size(); i++) {
				item = (ControlItem) controlItems.get(i);
				if (i == 2){
					item.bounds.width = buttonmiddleSize.width;
					item.bounds.height = buttonmiddleSize.height;
				}else{
					item.bounds.width = toolSize.width;
					item.bounds.height = toolSize.height;
				}
			}
			gap = 0;
		}

		// Every item, the middle one included, is vertically centred on the small button height.
		int defaultDy = viewRect.y + (viewRect.height - toolSize.height) / 2;
		int toolX = gap;
		for (i = 0; i < controlItems.size(); i++) {
			item = (ControlItem) controlItems.get(i);
			item.bounds.x = toolX;
			item.bounds.y = defaultDy;
			toolX += item.bounds.width + gap;
			loadControlIcon(item, i, context);
		}
		
		// 初始化关闭按钮
		int margin = StringUtil.dipToPx(CLOSEBUTTON_MARGIN_DIP);
		int x = margin;	
		
		// Five top-row slots are created; loadCloseIcon gives an icon only to index 4, and that
		// last one is pinned to the right edge.
		for (i = 0; i < 5; i++) {
			item = new ControlItem();
			this.loadCloseIcon(i);
			item.icon = closeIcon;
			item.background = frameImage;
			item.bounds.x = x;
			item.bounds.y = toolbarRect.y;
			item.bounds.width = toolSize.width;
			item.bounds.height = toolSize.height;
			x += toolSize.width + margin;
			if (i == 4) // 最后一个按钮靠右
			    item.bounds.x = toolbarRect.width - margin - item.bounds.width;
			toolbarItems.add(item);
		}
	}

	private void midpoint(PointF point, FlingEvent event) {
		point.set((event.point1.x + event.point2.x) / 2f, (event.point1.y + event.point2.y) / 2f);
	}
	
	/**
	 * 计算两手指之间的距离
	 * 
	 * @param event
	 * @return
	 */
	private int distance(FlingEvent event) {
		float x = event.point1.x - event.point2.x;
		float y = event.point1.y - event.point2.y;
		return (int) Math.sqrt(x * x + y * y);
	}

	/**
	 * Removes only the first matching entry and repaints even when the page was not listed, so the
	 * loading banner updates.
	 */
	private void removeLoadingPage(int page) {
		int i;
		for (i = 0; i < loadingPages.size(); i++) {
			if (page == (Integer) loadingPages.get(i)) {
				loadingPages.remove(i);
				break;
			}
		}

		repaint();
	}

	/**
	 * Every value comes from the node's style attributes, with -1 or "" when absent. A non-empty
	 * image url is treated as already delivered, with clearing set so no repaint is requested
	 * during construction.
	 */
	private void readParams() {
		StyleAttributes styleAttrs = getStyleAttributes();
		pageCount = styleAttrs.getInt(249, -1);
		currentPage = styleAttrs.getInt(250, -1);
		srcUrl = styleAttrs.getString(288, "");
		prePageSrcUrl = styleAttrs.getString(357, "");
		pageParam = styleAttrs.getString(602, "");
		imageUrl = styleAttrs.getString(265, "");
		currentUrl = imageUrl;

		if (currentUrl!=null && currentUrl.length() > 0)
			onResourceLoaded(currentUrl, "1", String.valueOf(currentPage), pageParam, true);
		setLandscape();
	}

	/**
	 * Computes the source clip (displayRect) and the on-screen rectangle (moveRect). Example:
	 * image 1000x800, view 500x600, fit gives scale 0.5. The clip becomes 1000x1200, clamped to
	 * 1000x800. The drawn size is 500x400, centred vertically to y = 100. With no image (width 0)
	 * it returns and leaves the rectangles unchanged.
	 */
	public void layoutImage() {
		if (imageSize.width <= 0)
			return;
		
		if (fitToScreen) {
			panOffset.x = 0;
			panOffset.y = 0;
			scale = (float) imageRect.width / imageSize.width;
		}

		if (panOffset.x < 0)
			panOffset.x = 0;
		if (panOffset.y < 0)
			panOffset.y = 0;

		Rect2 clipRect = new Rect2(panOffset.x, panOffset.y,
				(int)(imageRect.width/scale), (int)(imageRect.height/scale));
		if (clipRect.width > imageSize.width)
			clipRect.width = imageSize.width;

		if (clipRect.height > imageSize.height)
			clipRect.height = imageSize.height;

		// Pulls the pan back so the clip window never runs past the image's right or bottom edge.
		if (clipRect.getRight() > imageSize.width) {
			clipRect.x = imageSize.width - clipRect.width;
			panOffset.x = clipRect.x;
		}

		if (clipRect.getBottom() > imageSize.height) {
			clipRect.y = imageSize.height - clipRect.height;
			panOffset.y = clipRect.y;
		}

		Rect2 imgRect = new Rect2(imageRect.x, imageRect.y, (int)(imageSize.width * scale), (int)(imageSize.height * scale));
		if (imgRect.width < imageRect.width)
			imgRect.x += (imageRect.width - imgRect.width) / 2;
		if (imgRect.height < imageRect.height)
			imgRect.y += (imageRect.height - imgRect.height) / 2;

		moveRect.set(imgRect);
		displayRect.set(clipRect);
	}

	/**
	 * Shifts the drawn rectangle by the last drag step. The vertical part is applied only when
	 * zoomed to at least minScale or when the image is taller than the view, so a small image
	 * stays vertically centred.
	 */
	public void moveImage() { // 图片移动
		lastMoveRect.set(moveRect);
		lastMoveRect.x -= dragDeltaX;
		if ((scale >= minScale) || (moveRect.height > imageRect.height))
			lastMoveRect.y -= dragDeltaY;
		moveRect.set(lastMoveRect);
		tempImageRect.set(lastImageRect);
		tempImageRect.x -= dragDeltaX;
		if ((scale >= minScale) || (moveRect.height > imageRect.height))
			tempImageRect.y -= dragDeltaY;
		lastImageRect.set(tempImageRect);
	}

	//恢复缩放
	public void resetScale() {
		scale = 1.0f;
		fitToScreen = false;
		layoutImage();
	}

	//适应尺寸
	public void fitImage() {
		fitToScreen = true;
		layoutImage();
		fitToScreen = false;
	}

	/**
	 * From currentPage -1 with pageCount 3 this moves to 0, which pageToString requests as "1".
	 */
	public void nextPage() {
		if (pageCount > currentPage && pageCount > 0) {
			currentPage++;
			loadPage(currentPage, "1");
		}
		return;
	}

	public void prevPage() {
		if (currentPage > 1) {
			currentPage--;
			loadPage(currentPage, "1");
		}
		return;
	}

	public void goToLastPage() {
		if (pageCount > 0 && currentPage != pageCount) {
			currentPage = pageCount;
			loadPage(currentPage, "1");
		}
		return;
	}

	public void goToFirstPage() {
		if (pageCount > 1 && currentPage != 1) {
			currentPage = 1;
			loadPage(currentPage, "1");
		}
		return;
	}

	//点击第三个按钮时弹出的选框
	public void showPageSelector() {
		Rect2 rect = new Rect2();
		rect.x = 0;
		rect.y = 0;

		StringBuffer buffer = new StringBuffer();

		// 初始化poppage
		StringBuffer sb = buffer
				.append("<html>")
				.append("<head><title show=\"false\" /></head>\r\n")
				.append("<header style=\"background-color:transparent\">\r\n")
				.append("<poppagetitlebar>")
				.append(ResUtil.getString("exmobi_pleaseselect", GaeaManager.getAppContext()))
				.append("</poppagetitlebar>")
				.append("</header>\r\n");
		sb.append("<body style=\"background-color:transparent;margin:0;padding:0\" >");
		sb.append("<option>");
		for (int i = 1; i <= pageCount; i++) {
			sb.append("<item ");
			sb.append(" value=\"").append(i).append("\" ");
			sb.append(" caption=\"" + ResUtil.getString("exmobi_previewtext_switch", GaeaManager.getAppContext())).append(i)
					.append(ResUtil.getString("exmobi_previewtext_page", GaeaManager.getAppContext()) + "\"");
			if (currentPage == i)
				sb.append(" selected=\"").append("true").append("\"");
			sb.append(" />");
		}
		sb.append("</option>").append("</body>").append("</html>");

		// 打开page请求
		OpenPageRequest openPageRequest = new OpenPageRequest();
		openPageRequest.content = sb.toString();
		openPageRequest.isUrl = false;
		openPageRequest.openType = 1;
		openPageRequest.popup = true;
		int itemRows = pageCount >= 4 ? 4 : pageCount;
		StringUtil.layoutPopPage(openPageRequest.rect, itemRows, -1, false, null);
		openPageRequest.source = this;

		openPageRequest.openType = 1;
		EventDispatcher.getInstance().sendEvent(0,
				openPageRequest, GaeaManager.getAppContext());
	}

	/**
	 * which 0 is the width and 1 is the height; each is also cached in the measured fields, and
	 * other values give 0.
	 */
	@Override
	public int getSize(int which, Context context) {
		int result = 0;
		switch (which) {
		case 0:
			measuredWidth = StringUtil.getDefaultSize();
			result = measuredWidth;
			break;
		case 1:
			measuredHeight = getPreviewHeight(false);
			result = measuredHeight;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Each call changes scale by a fixed 0.04 step in the direction the finger ratio moved,
	 * whatever the size of the change. Example: pinchScale 1.0 and newScale 1.3 add 0.04 once.
	 * Changes under 0.01 only record the ratio. Shrinking stops once scale is 0.04 or less, so it
	 * stays positive.
	 */
	public void zoom(float newScale) {
		if (Math.abs(newScale - pinchScale) < 0.01) {
			pinchScale = newScale;
		} else if (newScale > pinchScale) {
			scale += 0.04;
			updateImageRect();
			pinchScale = newScale;
			repaint();
		} else if (newScale < pinchScale) {
			if (scale > 0.04)
				scale -= 0.04;
			updateImageRect();
			pinchScale = newScale;
			repaint();
		}
	}

	//初始化关闭按钮
	public void loadCloseIcon(int i) {
		switch (i) {
		case 0:
			closeIcon = null;
			break;
		case 1:
			closeIcon = null;
			break;
		case 2:
			closeIcon = null;
			break;
		case 3:
			closeIcon = null;
			break;
		case 4:
			closeIcon = DrawableLoader.getInstance()
					.getDrawable(SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_CLOSE,  HtmlPage.getCounter());
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing without a source url. This view is registered as PreviewManager's current
	 * preview before the cache lookup, so a cached page or a later answer is handed here. A cache
	 * hit returns without sending or marking anything. Because the navigation methods set
	 * currentPage before calling, in practice only next-page prefetches land in loadingPages, and
	 * each only once. The request is sent as event type 1, non-blocking.
	 */
	public void loadPage(int page, String paramType) {
		int i;
		boolean pageloading;
		if (srcUrl == null || srcUrl.length() <= 0)
			return;

		pageloading = false;
		for (i = 0; i < loadingPages.size(); i++) { // 是否加载过page
			if ((Integer) loadingPages.get(i) == page) {
				pageloading = true;
				break;
			}
		}

		HtmlPage htmlPage = getHtmlPage();
		HttpRequestData httpReqData = new HttpRequestData();
		httpReqData.url = srcUrl;
		httpReqData.prePageUrl = prePageSrcUrl;
		httpReqData.appId = htmlPage.appId;
		httpReqData.pageUrl = htmlPage.pageUrl;

		httpReqData.page = pageToString(page);
		httpReqData.pageParam = paramType;
		httpReqData.blocking = false;
		if (htmlPage.charset != null && htmlPage.charset.length() > 0)
			httpReqData.charset = htmlPage.charset;
		String oid = PreviewManager.getInstance().getObjectId(httpReqData);
		// the waiting preview, which a cached page (or the answer) is handed to
		PreviewManager.getInstance().currentPreview = this;
		if (PreviewManager.getInstance().loadCached(httpReqData, oid, GaeaManager.getAppContext(), prePageSrcUrl)) {
			return;
		}
		if (pageloading == false) { //重新预加载
			if (page > currentPage)
				loadingPages.add(page); // 只尝试预加载下一页
		}

		EventDispatcher.getInstance().sendEvent(
				1, httpReqData,
				GaeaManager.getAppContext());
		LogUtil.logError("Jdoe$$@@@@@ === sendHttpRequest");
		return;
	}

	/**
	 * A null image or null target rectangle is silently skipped.
	 */
	public void drawImage(Canvas2 canvas, Drawable image, Rect2 r) {
		if (image == null)
			return ;
		else{
			if(r!=null) 
			{
				canvas.drawDrawable(image, canvas.getCanvas(), r, this);
			}
		}
	}
	
	public void drawContent(Canvas2 canvas,	Rect2 r) {
		drawImage(canvas, contentImage, r);
	}

	/**
	 * viewRect and toolbarRect must be sized before initControls, which lays buttons out inside
	 * them. The bottom bar spans the full width, 48 dip high at the bottom. The top strip is 36
	 * dip high, one margin below the top. imageRect takes the view size with its origin at 0,0
	 * because drawing targets the bitmap, not the view's bounds.
	 */
	public void init(Canvas2 c, Rect2 rect, Context context) {
		controlItems.clear();
		toolbarItems.clear();

		Size toolSize = new Size();
		toolSize.width = rect.width;
		toolSize.height = StringUtil.dipToPx(TOOLBAR_HEIGHT_DIP);

		Size buttonSize = new Size();
		buttonSize.width = rect.width;
		buttonSize.height = StringUtil.dipToPx(TOOLBAR_BUTTON_SIZE_DIP);
		
		Size closebuttonSize = new Size();
		closebuttonSize.width = StringUtil.dipToPx(CLOSEBUTTON_SIZE_DIP);
		closebuttonSize.height = closebuttonSize.width;

		viewRect.width = toolSize.width;
		viewRect.height = toolSize.height;
		toolbarRect.width = buttonSize.width;
		toolbarRect.height = buttonSize.height;
		viewRect.y = rect.height - viewRect.height;
		toolbarRect.y = StringUtil.dipToPx(CLOSEBUTTON_MARGIN_DIP);
		bitmap = Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		drawer = new Canvas2(context, rect.width, rect.height, canvas);

		imageRect = new Rect2(rect);//默认原点坐标0，0
		imageRect.x = 0;
		imageRect.y = 0;

		initControls(context);

		backgroundImage = DrawableLoader.getInstance()
				.getDrawable(SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_BACKGROUND, HtmlPage.getCounter());
		
		closeBackgroundImage = DrawableLoader.getInstance()
		.getDrawable(SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_CLOSE_BACKGROUND, HtmlPage.getCounter());
		
		preloadImage = DrawableLoader.getInstance().getDrawable(
				SystemImage.SYSTEM_IMAGE_PREVIEW_PRELOAD,  HtmlPage.getCounter());

		textStyle = ResUtil.fontCache.getFont(FONT_SIZE_DIP, StringUtil.scaleFactor(FONT_ZOOM,
				getZoom()));
	}

	/**
	 * The first call builds everything. fitImage returns early here when no image size is known
	 * yet. Each draw clears the bitmap to transparent, paints the image, loading banner and top
	 * row (or an error text when there is no url), then the bottom bar on top, and finally fills
	 * the background and copies the bitmap.
	 */
	@Override
	public void draw(Canvas2 canvas, Rect2 r, Context context,
			DrawContext drawContext) {
		prepareDraw();
		if (!initialized) {
			init(canvas, r, context);
			fitImage();
			initialized = true;
		}
		if (!pageStarted && imageUrl != null && imageUrl.length() > 0) {
			pageStarted = true;
			loadImage(r, context);
		}
		this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);

		if (imageUrl != null && imageUrl.length() > 0) {
			drawContent(drawer, moveRect);
			drawLoadingText();//loadingPages中的值大于0,则draw出提示信息;另外，画出preloadImage
			drawCloseButton();
		} else {
			String errorInfo = ResUtil.getString("EXMOBI_RES_MSG_NOWDOALP", context);
			drawer.drawText(errorInfo, textColor, imageRect, 50, 50, textStyle, -1);
		}
		
		drawControls();
		canvas.fillRect(r, ColorConst.BACKGROUND, 0, 0, Paint.Style.FILL); //背景色
		canvas.drawBitmap(bitmap,r);
	}

	/**
	 * If loading fails, imageSize keeps its previous values and the old layout is refitted.
	 */
	public void loadImage(Rect2 rect, Context context) {
		if (imageUrl != null && imageUrl.length() > 0) {
			contentImage = FileUtil.loadDrawable(resolveUrl(imageUrl), context);
			if (contentImage != null) {
				imageSize.width = contentImage.getIntrinsicWidth();
				imageSize.height = contentImage.getIntrinsicHeight();
			}
		}
		fitToScreen = true;
		layoutImage();
		fitToScreen = false;
	}
	
	/**
	 * Index 2 gets no icon; drawControls writes the page counter into it instead. Index 5 exists
	 * only in the 6-item layout.
	 */
	public void loadControlIcon(ControlItem item, int i, Context context) {
		switch (i) {
		case 0:
			item.icon = DrawableLoader.getInstance().getDrawable(
					SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_FIRST, HtmlPage.getCounter());
			break;
		case 1:
			item.icon = DrawableLoader.getInstance().getDrawable(
					SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_PREV, HtmlPage.getCounter());
			break;
		case 3:
			item.icon = DrawableLoader.getInstance().getDrawable(
					SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_NEXT, HtmlPage.getCounter());
			break;
		case 4:
			item.icon = DrawableLoader.getInstance()
					.getDrawable(SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_LAST,  HtmlPage.getCounter());
			break;
		case 5:
			item.icon = DrawableLoader.getInstance()
					.getDrawable(SystemImage.SYSTEM_IMAGE_ATTACHBROWSER_TOTEXT,  HtmlPage.getCounter());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Throws NumberFormatException for a non-numeric string.
	 */
	public void setPage(String pageStr) {
		currentPage = Integer.parseInt(pageStr);
			
	}

	/**
	 * The finished page leaves loadingPages before the current-page check, so the banner clears
	 * for prefetches too. A non-numeric index stays -2 and is ignored unless currentPage happens
	 * to be -2. Only the current page updates the view. A non-empty indexParam rebuilds both bars,
	 * because the item count depends on pageParam. The neighbours within 1..pageCount are then
	 * prefetched. clearing suppresses the repaint.
	 */
	@Override
	public void onResourceLoaded(String url, String id, String indexStr, String indexParam,
			boolean clearing) {
		
		onLoadStart();
		int index = -2;
		try {
			index = Integer.parseInt(indexStr);
			removeLoadingPage(index);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (index != currentPage)
			return;

		if (url.length() > 0) {
			if (indexParam != null && indexParam.length() > 0) {
				pageParam = indexParam;
				controlItems.clear();
				toolbarItems.clear();
				initControls(GaeaManager.getAppContext());
			}
			index = currentPage - 1;
			if (index >= 1 && index <= pageCount && showPageButtons)
				loadPage(index, "1");
			
			index = currentPage + 1;
			if (index >= 1 && index <= pageCount && showPageButtons)
				loadPage(index, "1");

			pageStarted = false;
			imageLoaded = false;
			this.imageUrl = url;
			
			if (!clearing)
				repaint();	
		}
	}

	/**
	 * Coordinates are made relative to the view. A release in the bottom bar is a button tap. With
	 * bars shown, a toolbar hit may close the page, a still tap elsewhere hides the bars, and a
	 * swipe of at least a third of the width turns the page (600 px wide needs 200 px). With bars
	 * hidden, a still tap shows them and a moved release goes to onSwipe.
	 */
	@Override
	public boolean onTouchUp(PointerEvent event) {
		resetItemStates();

		currentPoint.x = event.x;
		// the bars and their items lie in the preview's own space, its bitmap drawn at bounds
		int x = event.x - bounds.x, y = event.y - bounds.y;
		if (viewRect.contains(x, y)) {
			onTap(x, y);
		} else if (dragging) {
			if (toolbarRect.contains(x, y)) {
				if (handleToolbarClick(x, y))
					return true;
			} else {
				if (!moved)
					dragging = false;
				if (swipeDirection != -1) {
					int dx = Math.abs(event.x - downPoint.x);
					if (swipeDirection == 1) {
						if (dx >= (imageRect.width / 3))
							nextPage();
					} else if (swipeDirection == 2) {
						if (dx >= (imageRect.width / 3))
							prevPage();
					}
				}
			}
		} else {
			if (!moved)
				dragging = true;
			else
				onSwipe(event.x, event.y);
		}
		if (toolbarItems != null) {
			for (int i = 0; i < toolbarItems.size(); i++)
				((ControlItem) toolbarItems.get(i)).state = 6;
		}
		pressed = false;
		moved = false;

		repaint();
		return true;
	}

	/**
	 * Direction needs more than 10 px since lastPoint, and panning needs more than 5 px. lastPoint
	 * moves only after a pan, so small moves add up until they pass the threshold. The vertical
	 * part is locked under the same condition as moveImage, and the refresh is posted as a
	 * PreviewRefreshRunnable.
	 */
	@Override
	public boolean onTouchMove(MoveEvent event) {
		int dx, dy;
		if ((event.x - lastPoint.x) > 10)
			swipeDirection = 2;
		else if ((event.x - lastPoint.x) < -10)
			swipeDirection = 1;
		dx = lastPoint.x - event.x;
		dy = lastPoint.y - event.y;
		dragDeltaX = dx;
		if ((scale >= minScale) || (moveRect.height > imageRect.height))
			dragDeltaY = dy;
		if (Math.abs(dx) > 5 || Math.abs(dy) > 5) { // 移动距离超过5个像素
            moved = true;
			panOffset.x += event.x - lastPoint.x;
			if ((scale >= minScale) || (moveRect.height > imageRect.height)) {
				panOffset.y += event.y - lastPoint.y;
				lastPoint.y = event.y;
			}
			lastPoint.x = event.x;
			moveImage();			
			StringUtil.handler.post(new PreviewRefreshRunnable(this));
		}
		return true;
	}

	/**
	 * Phase 0 records the start distance and the pinch centre; phase 2 passes the current/start
	 * ratio to zoom. Example: start 200 px, now 260 px gives 1.3. The local ratio shadows the
	 * field scale, and zoom changes the field.
	 */
	@Override
	public boolean onMultiTouch(FlingEvent event) {
		if (event.phase == 0) {
			pinchStartDistance = distance(event); 
			pinchPoint1.set(event.point1);
			pinchPoint2.set(event.point2); //pinchPoint用来判断手指位置有无变化
			if (pinchStartDistance > 5f) {
				midpoint(pinchCenter, event);
			}
		} else if (event.phase == 2) {
			float newDist = distance(event);
			float scale = newDist / pinchStartDistance;
			if (newDist > 5f) {
				zoom(scale);
				pinchPoint1.set(event.point1);
				pinchPoint2.set(event.point2);
			}
		}
		return true;
	}

	@Override
	public boolean onSwipeGesture(SwipeEvent event) {
		return true;
	}

	/**
	 * Marks the touched item as pressed, with state 4 in the bottom bar (the middle counter
	 * excluded) and state 5 in the top row only while the bars are shown. Touch-up resets both to
	 * 6.
	 */
	@Override
	public boolean onTouchDown(TouchDownEvent event) {
		pressed = true;
		downPoint.x = event.x;
		downPoint.y = event.y;
		lastPoint.x = event.x;
		lastPoint.y = event.y;
		moved = false;

		int x = event.x - bounds.x, y = event.y - bounds.y;
		if (viewRect.contains(x, y)) {
			for (int i = 0; i < controlItems.size(); i++) {
				ControlItem item = (ControlItem) controlItems.get(i);
				if (item.isMiddle == false && item.bounds.contains(x, y)) {
					showPressed();
					item.state = 4;
					break;
				}
			}
		} else {
			if (dragging && toolbarRect.contains(x, y)) {
				for (int i = 0; i < toolbarItems.size(); i++) {
					ControlItem item = (ControlItem) toolbarItems.get(i);
					if (item.bounds.contains(x, y)) {
						showPressed();
						item.state = 5;
						break;
					}
				}
			}
		}
		repaint();
		return true;
	}

	/**
	 * Only the first item containing the point is handled.
	 */
	public boolean handleToolbarClick(int x, int y) {
		boolean processed = false;
		for (int i = 0; i < toolbarItems.size(); i++) {
			if (((ControlItem) toolbarItems.get(i)).bounds.contains(x, y)) {
				processed = handleToolbarItem(i);
				break;
			}
		}
		return processed;
	}

	/**
	 * Page numbers of 0 or less are requested as "1".
	 */
	public String pageToString(int page) { 
		if (page <= 0)
			page = 1;
		return Integer.toString(page);
	}

	/**
	 * Nothing is drawn while the bars are hidden, or for a one-page document whose pageParam is
	 * set and not "0". The middle item shows "current/count", for example "3/12".
	 */
	public void drawControls() {
		if (pageCount == 1 && pageParam != null
				&& !pageParam.equalsIgnoreCase("0"))
			return;

		if (!dragging)
			return;

		drawImage(drawer, backgroundImage, viewRect);
		for (int i = 0; i < controlItems.size(); i++) {
			ControlItem item = (ControlItem) controlItems.get(i);
			if (item.icon != null)
				drawImage(drawer, item.icon, item.bounds);

			if (item.isMiddle && currentPage != -1 && pageCount != -1) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(currentPage).append('/').append(pageCount);
			
				CellMetrics textStyle = ResUtil.fontCache.getFont(FONT_SIZE_DIP, StringUtil.scaleFactor(1.0, getZoom()));			
				drawer.drawText(buffer.toString(), ColorConst.DEFAULT_TEXT,
						item.bounds, 50, 50, textStyle, -1);
			}
		}
	}

	/**
	 * The new top-left uses the old drawn size around the pinch centre, and the new size comes
	 * from scale. Example: centre (300,400) with old size 500x400 gives x 50, y 200; at scale 0.54
	 * a 1000x800 image becomes 540x432.
	 */
	public void updateImageRect() {
		Rect2 rect = new Rect2(
				(int) pinchCenter.x - moveRect.width / 2,
				(int) pinchCenter.y - moveRect.height / 2,
				(int) (imageSize.width * scale),
				(int) (imageSize.height * scale));
		moveRect.set(rect);
	}

	/**
	 * Buttons respond unless this is a one-page document with a set, non-"0" pageParam and
	 * singlePage is false; in that case a tap toggles the bars instead.
	 */
	public void onTap(int x, int y) {
		int i;
		if (singlePage || pageCount != 1 || pageParam == null
				|| pageParam.equalsIgnoreCase("0")) {
			for (i = 0; i < controlItems.size(); i++) {
				if (((ControlItem) controlItems.get(i)).bounds.contains(x, y)) {
					onControlClick(i);
					break;
				}
			}
		} else {
			if (dragging) {
				if (!moved)
					dragging = false;
			} else {
				dragging = true;
			}
		}
	}

	/**
	 * Only index 4, the rightmost item, does anything: it closes the page. All other indexes
	 * report false.
	 */
	public boolean handleToolbarItem(int i) {
		boolean ret = false;
		switch (i) {
		case 4: //关闭按钮
			sendClosePageRequest(); 
			ret = true;
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * 0 first, 1 previous, 2 page selector, 3 next, 4 last, 5 reload.
	 */
	public void onControlClick(int i) {
		switch (i) {
		case 0:
			goToFirstPage();
			break;
		case 1:
			prevPage();
			break;
		case 2:
			showPageSelector();
			break;
		case 3:
			nextPage();
			break;
		case 4:
			goToLastPage();
			break;
		case 5:
			reloadPage();
			break;
		default:
			break;
		}
	}

	/**
	 * Pages only when not zoomed in, and only for a horizontal travel over a third of the width
	 * from the touch-down point; a rightward swipe goes back. It returns true whenever not zoomed
	 * in, even if no page changed.
	 */
	boolean onSwipe(int x, int y) {
		boolean processed = false;
		if (scale <= minScale) {
			int dx = x - downPoint.x;
			if (Math.abs(dx) > (imageRect.width / 3)) {
				if (dx >= 0)
					prevPage();
				else
					nextPage();
			}
			processed = true;
		}
		return processed;
	}

	/**
	 * The selector's index is 0-based, hence +1; a page above pageCount is ignored. Both branches
	 * return false.
	 */
	@Override
	public boolean handleEvent(AppPaths event, Context context) {
		int newPage;
		int type = event.getType();
		switch (type) {
		case PageSelectEvent.TYPE:
			newPage = ((PageSelectEvent) event).index + 1;
			if (newPage <= pageCount) {
				currentPage = newPage;
				loadPage(currentPage, "1");
			}
			return false;

		default:
			return false;
		}
	}
	
	/**
	 * Only the "0" mode reloads, sending the current page with paramType "0".
	 */
	public void reloadPage() {
		if (pageParam != null && pageParam.equalsIgnoreCase("0"))
			loadPage(currentPage, "0");
	}
	
	/**
	 * Hook called first by onResourceLoaded; it does nothing here.
	 */
	public void onLoadStart() {
		
	}

	/**
	 * Restores orientation first, releases every item and recycles the bitmap only if it is still
	 * live. PreviewManager's current preview is cleared only when it is this view, so a newer
	 * preview's registration survives.
	 */
	@Override
	public void dispose() {
		restoreOrientation();
		int i;
		if (controlItems != null && !controlItems.isEmpty()) {
			for (i = 0; i < controlItems.size(); i++) {
				ControlItem item =(ControlItem) controlItems.get(i);
				item.release();
			}
			controlItems.clear();
		}

		if (toolbarItems != null && !toolbarItems.isEmpty()) {
			for (i = 0; i < toolbarItems.size(); i++) {
				ControlItem item = (ControlItem) toolbarItems.get(i);
				item.release();
			}
			toolbarItems.clear();
			toolbarItems = null;
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			canvas = null;
			drawer = null;
		}
		
		previewImage = null;
		drawable = null;
		if (PreviewManager.getInstance().currentPreview == this){
			PreviewManager.getInstance().currentPreview = null;
		}
		closeBackgroundImage = null;
		backgroundImage = null;
		preloadImage = null;
		overlayImage = null;
		contentImage = null;
		frameImage = null;
		closeIcon = null;
		viewRect = null;
		toolbarRect = null;
		imageSize = null;
		panOffset = null;
		imageRect = null;
		moveRect = null;
		lastImageRect = null;
		displayRect = null;
		lastMoveRect = null;
		tempImageRect = null;
		LogUtil.logError("JDoe #%%%@@@ == ImgPreview= dispose");
	}
	
	/**
	 * Only acts when the top activity is a GaeaAndroid. It lets rotation follow the user's setting
	 * and enters preview mode; restoreOrientation undoes both in dispose.
	 */
	public void setLandscape() {
		Activity top = GaeaManager.getTopActivity();
		GaeaAndroid ac;
		if (top instanceof GaeaAndroid) {
			ac = (GaeaAndroid) top;
			ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			ac.enterPreviewMode();
		}
	}
	
	public void restoreOrientation() {
		Activity top = GaeaManager.getTopActivity();
		GaeaAndroid ac;
		if (top instanceof GaeaAndroid) {
			ac = (GaeaAndroid) top;
			ac.exitPreviewMode();
			ac.refreshOrientation();
		}
	}
	
	/**
	 * Only the last top-row item gets the close background painted under its icon. Icon bounds are
	 * set on every draw because the drawables may be shared.
	 */
	public void drawCloseButton() { 
		if (!dragging) return;
		
		for (int i = 0; i < toolbarItems.size(); i++) {
			ControlItem item = (ControlItem) toolbarItems.get(i);
			if (i==(toolbarItems.size()-1))
			{
				// 最后一个按钮画背景
				closeBackgroundImage.setBounds(item.bounds.x, item.bounds.y, 
						item.bounds.getRight(), item.bounds.getBottom());
				closeBackgroundImage.draw(drawer.getCanvas());
			}
				
			if (item.icon != null)
			{
				item.icon.setBounds(item.bounds.x, item.bounds.y, 
						item.bounds.getRight(), item.bounds.getBottom());				
				item.icon.draw(drawer.getCanvas());
			}
		
		}
	}
	
	/**
	 * The banner spans the bitmap width, with its height scaled from the preload image's
	 * proportions. Without a preload image the text rectangle stays at zero size. The text names
	 * the most recently added pending page.
	 */
	public void drawLoadingText() {
		if (loadingPages.size() > 0) {
			Rect2 rect = new Rect2();
			if (preloadImage != null) {
				rect.width = bitmap.getWidth();
				rect.height = StringUtil.scaleHeight(preloadImage.getIntrinsicWidth(), preloadImage.getIntrinsicHeight(), rect.width);
				drawImage(drawer, preloadImage, rect);
			}

			int i = loadingPages.size() - 1;
			if (i >= 0) {
				int page = (Integer) loadingPages.get(i);		
				String info = ResUtil.getString("exmobi_imgpreview_loading", GaeaManager.getAppContext())
						+ " " + page + ResUtil.getString("exmobi_previewtext_page", GaeaManager.getAppContext());
				drawer.drawText(
						info, textColor, rect, 50, 50, textStyle, -1);
			}
		}
	}
	
	/**
	 * State 6 is the released value that every item is returned to on touch-up.
	 */
	public void resetItemStates(){
		for (int i = 0; i < controlItems.size(); i++) {
			((ControlItem) controlItems.get(i)).state = 6;
		} 
	}
}
