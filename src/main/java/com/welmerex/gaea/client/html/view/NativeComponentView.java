/*
 * Embeds a native Android View into the page layout; the view comes from a plugin component named
 * by the element's type attribute. The constructor builds the component through initNativeView,
 * which registers the plugin and passes it host info, every DOM attribute and every child before
 * calling init and getView. If any step fails, nativeView stays null, and measuring and drawing
 * then do nothing. On each frame drawContent decides whether the live view can be shown. If it
 * cannot, drawContent hides the view and paints a cached snapshot; if it can, it trims the clip
 * against the nearest scrolling ancestor and posts move and show runnables to a handler. onAddedTo
 * registers the view with the page manager, and release undoes this and frees the component.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.welmerex.gaea.client.common.Canvas2;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.common.HostInfoBuilder;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.plugin.NativeComponent;
import com.welmerex.gaea.client.core.plugin.PluginManager;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.Set;

public class NativeComponentView extends PageView {
	static String TAG = "NativeComponentView=======";
	public String type;
	private NativeComponent nativeComponent;
	/**
	 * Visible area of the nearest scrolling ancestor, refreshed by updateClipRect before each live
	 * draw; keeps its last value when no such ancestor exists.
	 */
	private Rect2 visibleRect;
	/**
	 * Reused on each draw to hold the part of the clip rectangle that lies within visibleRect.
	 */
	private Rect2 dirtyRect;
	/**
	 * Set true when the live view has been hidden and the snapshot drawn instead; the next live
	 * draw resets it and posts a show.
	 */
	private boolean nativeShown;
	/**
	 * Snapshot from the native view's drawing cache, taken on draws while the keyboard is hidden
	 * and painted whenever the live view cannot be shown.
	 */
	private Bitmap cachedBitmap;
	public int currentIndex;
	public View nativeView;
	

	public NativeComponentView(DomNode styledNode) {
		super(styledNode);
		
		if(styledNode.attributes != null){
			type = styledNode.attributes.byName().get("type");
		}
		visibleRect = new Rect2();
		dirtyRect = new Rect2();
		nativeShown = false;		
		this.currentIndex = -1;
		// Done before initNativeView, so the page points at this view even if the component fails
		// to load.
		getHtmlPage().hoverElement = this;	
		initNativeView();
	}

	/**
	 * Posts the move to StringUtil.handler instead of moving the native view during drawContent.
	 */
	private void postRectUpdate(Rect2 dirty){
		StringUtil.handler.post(new NativeMoveRunnable(this, dirty));
	}
	
	/**
	 * True only when a snapshot exists and either the front page forces caching, or its default
	 * zoom is nonzero and its messageText is exactly "main".
	 */
	private boolean isCacheable(HtmlPage2 frontPage){
		if(cachedBitmap != null 
			&& ((frontPage.getDefaultZoom() != 0 && frontPage.messageText.length() > 0 && frontPage.messageText
			.equals("main")) || frontPage.forceCache)){
			return true;
		}
		return false;
	}
	
	// Takes the visible area of the nearest scrolling ancestor.
	private void updateClipRect(){
		PageView parentView = getParentView();
		while(parentView != null){
			int viewType = parentView.getViewType();
			// Ancestors whose view type is outside this set are skipped; the loop stops at the
			// first match.
			if(viewType != 3 && viewType != 14 && viewType != 15 && viewType != 22 && viewType != 23 && viewType != 32){
				parentView = parentView.getParentView();
				continue;
			}
			if(viewType == 3){
				PagerView pagerView = (PagerView)parentView;
				visibleRect.set(pagerView.getContentRect());
			}else if(parentView instanceof ScrollContainerView){
				ScrollContainerView scrollView = (ScrollContainerView)parentView;
				visibleRect.set(scrollView.viewportRect);
			}else{
				// This cast requires every matched type other than 3 and the scroll containers to
				// be a ContainerView.
				ContainerView containerView = (ContainerView)parentView;
				visibleRect.set(containerView.clipRect);
			}
			break;
		}
	}
	
	/**
	 * Schedules NativeShowRunnable on StringUtil.handler with the current page.
	 */
	private void postViewUpdate(){
		HtmlPage htmlPage = getHtmlPage();
		StringUtil.handler.post(new NativeShowRunnable(this,htmlPage));
	}
	
	@Override
	public int measureDimension(int field, Context c) {
		// Returns 0 for any field while no view exists, and also for fields other than 0 and 1.
		int ret = 0;
		if (nativeView == null)
			return ret;
		switch (field) {
		case 0:
			
			// Full screen width less the pager's start and end insets; e.g. 720 with insets 16 and
			// 16 gives 688.
			this.measuredWidth = StringUtil.getScreenWidth(); 
			PageView parentView = getParentView();
			// A BlockView wrapper is skipped so that a PagerView grandparent is still found.
			if(parentView instanceof BlockView){
				parentView = parentView.getParentView();
			}
			if(parentView != null	&& parentView instanceof PagerView){
				PagerView pagerView = (PagerView)parentView;
				this.measuredWidth -= (pagerView.pageInsets.end + pagerView.pageInsets.start);
			}
			ret = this.measuredWidth;
			break;
		case 1:
			
			// Starts from the available height and subtracts the same pager inset sum, then
			// vertical padding and margin; e.g. 1000 with no pager, padding 10+10 and margin 5+5
			// gives 970.
			this.measuredHeight = getAvailableHeight(false);
			PageView parentView2 = getParentView();
			if(parentView2 instanceof BlockView){
				parentView2 = parentView2.getParentView();
			}
			if(parentView2 != null	&& parentView2 instanceof PagerView){
				PagerView pagerView = (PagerView)parentView2;
				this.measuredHeight -= (pagerView.pageInsets.end + pagerView.pageInsets.start);
			}
			int verticalPaddings = padding.top + padding.bottom;
			int verticalMargins = margin.top
					+ margin.bottom;
			this.measuredHeight -= verticalPaddings;
			this.measuredHeight -= verticalMargins;
			ret = this.measuredHeight;
			break;
		}
		return ret;
	}
	
	/**
	 * Forwards an activity result to the component; ignored when none was created.
	 */
	public void onActivityResult(int requestCode, Intent data) {
		if(nativeComponent != null){
			nativeComponent.dispatchActivityResult(requestCode, data); 
		} 
	}

	@Override
	public void drawContent(Canvas2 c, Rect2 curClipRect, Context context, DrawContext dc) {
		if (nativeView == null)
			return;

		
		// First draw only: enable the view's drawing cache, record the clip in ScreenSize and post
		// the first show.
		if(!firstDrawDone){
			nativeView.setDrawingCacheEnabled(true);
			ScreenSize.set(curClipRect);
			firstDrawDone = true;			
			postViewUpdate();
		}
		
		// The snapshot is refreshed only while the keyboard is hidden, so during keyboard use the
		// last earlier image is reused.
		if(!GaeaManager.keyboardShown){
			nativeView.buildDrawingCache();
			cachedBitmap = nativeView.getDrawingCache(); 
		}
			
		HtmlPage htmlPage = getHtmlPage();

		
		PageManager pageMgr = ((PageManager) EventDispatcher.getInstance()
				.getManager(0));

		// Applies only when the current window shows an HtmlPage2 that passes isCacheable.
		if(pageMgr.getCurrentWindow().getPage() instanceof HtmlPage2 && isCacheable((HtmlPage2)pageMgr.getCurrentWindow().getPage())){
			// 普通页面在模块切换页面时使用缓存页
			nativeShown = true;
			onHide();
			c.drawBitmap(cachedBitmap, curClipRect);
			return;
		}else{

			ScreenSize.set(curClipRect);

			updateClipRect();
			
			
			// && binds tighter than ||, so the live branch runs when the page is loaded, the
			// keyboard is hidden, the view is uncovered, no overlay is shown and the draw is on
			// screen, or whenever no snapshot exists. The else branch therefore always has a
			// bitmap to draw.
			if (htmlPage.isLoaded && !GaeaManager.keyboardShown
					&& !this.isCovered() && htmlPage.overlayView == null && !dc.isOffscreen || cachedBitmap == null) {  
				
				// A GONE view was hidden earlier by onHide; the snapshot fills the area until the
				// posted show runs.
				if (nativeView.getVisibility() == View.GONE) {
					nativeShown = false;
					if(cachedBitmap != null){
						c.drawBitmap(cachedBitmap, curClipRect);
					}
					postViewUpdate();
				}
				// Also shows the view again after a snapshot-only frame, once no overlay is
				// present.
				if (nativeShown && getHtmlPage().overlayView == null) {
					nativeShown = false;
					if(cachedBitmap != null){
						c.drawBitmap(cachedBitmap, curClipRect);
					}
					postViewUpdate();
				}

				// onHide removes the native view from mainView, so while mainView is missing the
				// draw is retried through NativeRefreshRunnable after 500 ms.
				if (GaeaManager.getInstance().mainView == null
						|| nativeView == null) {
					StringUtil.handler
					.postDelayed(
							new NativeRefreshRunnable(
									NativeComponentView.this),
									500);
					return;
				}
			
				Rect2 oldRect = new Rect2(visibleRect);

				// Trim the top: with clip y=50 h=400 and visible y=100 h=300, dirty becomes y=100
				// h=350; this branch leaves the bottom untrimmed.
				if(curClipRect.y < oldRect.y){
					dirtyRect.set(curClipRect);
					dirtyRect.height = curClipRect.y + curClipRect.height
							- oldRect.y;
					dirtyRect.y = oldRect.y;
				}else if(curClipRect.y + curClipRect.height > oldRect.y + oldRect.height){
					dirtyRect.set(curClipRect);
					dirtyRect.height = oldRect.y + oldRect.height
							- curClipRect.y ;
				}else{
					// Clip lies within the visible area, so dirty equals the clip.
					dirtyRect.set(curClipRect);
				}
				
				// When the clip lies within visibleRect the rectangles match and no move is
				// posted.
				if (!dirtyRect.isSame(curClipRect)) {
					// 重绘区域发生变化才重绘
					postRectUpdate(dirtyRect);
				}
				
				// A messageText of "right" or "left" posts the move even when nothing was trimmed.
				if(htmlPage.messageText.length()>0 && (htmlPage.messageText.equals("right") || htmlPage.messageText.equals("left"))){
					postRectUpdate(dirtyRect);
				}

			} else {
				
				// Hide the live view and paint the snapshot while the page cannot show it.
				nativeShown = true;
				onHide();
				c.drawBitmap(cachedBitmap, curClipRect);
				return;
			}
		}
	}
	
	@Override
	public void onAddedTo(PageView parent, Context c) {
		// Disables animation on a BlockView parent, sets requiresLogin on the page and adds this
		// view to the page manager's dialog views; release removes it again.
		super.onAddedTo(parent, c);
		PageManager pageMgr = ((PageManager) EventDispatcher.getInstance()
				.getManager(0));
		HtmlPage htmlPage = getHtmlPage();
		PageView pageView = getParentView();
		if (pageView instanceof BlockView)
			((BlockView) pageView).mNoAnimation = true;
		htmlPage.requiresLogin = true; 
		pageMgr.addDialogView(this);
	}
	
	

	/**
	 * Returns an empty string when no component exists; setAttribute likewise does nothing then.
	 */
	public String getAttribute(String key) {
		if (nativeComponent != null) {
			return nativeComponent.getProperty(key);
		}
		return "";
	}

	/**
	 * Passes the parameters to the component's callComponent; returns an empty string when no
	 * component exists.
	 */
	public String getNativeValue(String[] paramVals) {
		if (nativeComponent != null) {
			return nativeComponent.callComponent(paramVals);
		}
		return "";
	}

	@Override
	public void layoutAt(int left, int top, int right, int bottom, Context c) {
		super.layoutAt(left, top, right, bottom, c);
	}

	public void setAttribute(String name, String value) {
		if (nativeComponent != null) {
			nativeComponent.setProperty(name, value);
		}
	}

	@Override
	public boolean collectFormData(FormData fd) {
		// When the flag at 222 (the one initNativeView stores in disabled) is false, the 200/201
		// pair is added only if both values are non-empty; the method always returns true.
		StyleAttributes attributes = getStyleAttributes();
		boolean isDisabled = attributes.getBool(222, false);
		if (!isDisabled) {
			String key = attributes.getString(200, "");
			String value = attributes.getString(201, "");
			if (key.length() > 0 && value.length() > 0) {
				fd.add(key, value);
			}
		}
		return true;
	}

	@Override
	public void onHide() {
		// drawContent later checks for GONE to know the view must be shown again; any exception
		// here is logged and swallowed.
		try {
			if(nativeView != null){
				nativeView.setVisibility(View.GONE);
				GaeaManager.getInstance().mainView.removeView(nativeView);
			}
		} catch (Exception e) {
			Log.e(TAG, "hide native view fail", e);
		}

	}

	public void initNativeView() {
		initBase();
		StyleAttributes attributes = getStyleAttributes();
		textAttr = attributes.getString(228, "");
		nameAttr = attributes.getString(200, "");
		disabled = attributes.getBool(222, false);
		optionFlag = attributes.getBool(215, false);

		// Without a type attribute no component is created and nativeView stays null.
		if(type != null){
			PluginManager pluginManager = ((PluginManager) EventDispatcher
					.getInstance().getManager(4));
			pluginManager.registerPlugin(getHtmlPage().appId, type); 
			nativeComponent = pluginManager.createComponent(type,this,getHtmlPage().getHostContext());
			// Each failure below logs and returns early, leaving nativeView null, so
			// measureDimension returns 0 and drawContent returns at once.
			if (nativeComponent == null) {
				Log.e(TAG, "Can not load native component " + type);
				return;
			}else{
				//先将当前html页面的信息传入native component，然后在设置其他元素的属性等信息
				nativeComponent.setHostInfo(HostInfoBuilder.build(getHtmlPage().hostContext));
			}

			DomNode styledNode = getDomNode();
			// Each DOM attribute is passed by its name; the first one that fails stops the rest
			// and skips init.
			for (Integer id : styledNode.attributes.keySet()) {
				String key = StyleAttributes.getName(id.intValue()), value = styledNode.attributes.get(id);
				try {
					nativeComponent.setProperty(key, value);
				} catch (Exception ex) {
					Log.e(TAG, "Set nativecomponent attribute " + key + ":"
							+ value + " fail!", ex); 
					return;
				}
			} 
			
			// Children are passed in order, each with its attributes keyed by name.
			int childCnt = styledNode.getChildCount();
			if (childCnt > 0) {
				for (int i = 0; i < childCnt; i++) {
					DomNode child = styledNode.getChild(i);
					try {
						nativeComponent.addChildElement(child.name,
								child.attributes.byName());
					} catch (Exception e) {
						Log.e(TAG, "nativecomponent addChildElement " + i + ":"
								+ child.name + " fail!", e);
						return;
					}
				}
			}
	
			try {
				nativeComponent.init();
			} catch (Exception ex) {
				Log.e(TAG, "nativecomponent init ", ex);
				return;
			}
			try {
				// The view is fetched only after init has succeeded.
				nativeView = nativeComponent.getView();
			} catch (Exception ex) {
				Log.e(TAG, "nativecomponent getView ", ex);
				return;
			}
		}
		
	}

	/**
	 * pauseNative and resumeNative forward onStop and onStart to the component when it exists.
	 */
	public void pauseNative() {
		if(nativeComponent != null){
			nativeComponent.onStop(); 
		}
	}

	public void resumeNative() {
		if(nativeComponent != null){
			nativeComponent.onStart();  
		}
	}

	@Override
	public void release() {
		// Order: leave the page manager's dialog views, release the component (errors are logged),
		// clear it so later attribute calls return empty, then post NativeReleaseTask to the
		// handler from getMainHandler.
		PageManager pageMgr = ((PageManager) EventDispatcher.getInstance()
				.getManager(0));
		pageMgr.removeDialogView(this);
		if(nativeComponent != null){
			 
			try {
				nativeComponent.release();
			} catch (Exception e) {
				Log.e(TAG, "release native component fail ", e);
			}
			
			nativeComponent = null; 
		}
		StringUtil.getMainHandler().post(new NativeReleaseTask(this));
	}

	public String getComponentName() {
		return componentName;
	}	
}
