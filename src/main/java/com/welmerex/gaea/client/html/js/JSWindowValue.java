/*
 * Exposes one page's script-side "window" object to the Rhino script engine: jsFunction_ methods
 * are callable from script, and jsGet_/jsSet_ methods back its properties. Most calls first
 * resolve a target HtmlPage through glob_.getPageWindow(), falling back to the top page of
 * PageManager's current stack (dispatcher manager 0). They then either fill a request object
 * (ActionRequest, OpenPageRequest, OpenDataRequest, DragEvent, ClosePageRequest) and hand it to
 * EventDispatcher, or queue work on StringUtil.uiHandler. setTimeout and setInterval each create a
 * java.util.Timer and store it in hashMapTime_ under an increasing id; clearTimeout,
 * clearInterval, stopTimer and onDestroyed cancel timers and remove their entries. Helper objects
 * such as document, localCache, log and util are created on first access and then reused.
 */
package com.welmerex.gaea.client.html.js;

import android.graphics.Bitmap;
import android.util.Log;

import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.action.ActionRequest;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.core.event.DragEvent;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.OpenDataRequest;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.ScrollDirection;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.WindowManager2;
import com.welmerex.gaea.client.html.ChildPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.view.ContainerElement;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.PagerView;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.LogUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSWindowValue extends JSBaseObject {

	/**
	 * The page this window belongs to; release sets it to null, and several getters dereference it
	 * without a check.
	 */
	public HtmlPage page_;
	/**
	 * Created on first use by getDocument and released and cleared again by release.
	 */
	public JSDocumentValue document;
	/**
	 * Only stored by jsSet_defaultStatus and returned by jsGet_defaultStatus; nothing else in this
	 * class reads it.
	 */
	private String defaultStatus;

	/**
	 * Created on first read of either the Util or util property; both properties return this same
	 * instance.
	 */
	private JSUtil util;
	/**
	 * Built by getLocalCache, which also binds it to page_ once at creation.
	 */
	private JSLocalCacheValue localCache;
	private JSLogValue log;
	private JSUaaManager uaaManager;
	/**
	 * Created by jsGet_PluginManager and bound to this window.
	 */
	private JSPluginManager pluginManager;
	
	/**
	 * onDestroyed cancels timers only while this is true; it is set back to true there, and
	 * nothing in this class sets it to false.
	 */
	public boolean isClearTimer=true;

	/**
	 * Creates only the timer map; page_ and glob_ are not set here, so methods that go through
	 * glob_ need them to be assigned elsewhere.
	 */
	public JSWindowValue() {
		hashMapTime_ = new HashMap();
	}

	public JSWindowValue(Scriptable global) {
		hashMapTime_ = new HashMap();
	}

	/**
	 * Pointing glob_ at this instance is what lets every this.glob_.getPageWindow() call in the
	 * class reach this page.
	 */
	public JSWindowValue(HtmlPage page) {
		this.page_ = page;
		glob_ = this;
		hashMapTime_ = new HashMap();
	}

	/**
	 * The first call requires page_ to be set, because the wrapper is built around page_.document.
	 */
	public JSDocumentValue getDocument() {
		if (document == null) {
			document = new JSDocumentValue(this, page_.document);
		}

		return document;
	}

	public String getId() {
		return page_.pendingUrl;
	}

	/**
	 * The page is bound once, when the cache is created; later calls return the same object even
	 * if page_ has changed since.
	 */
	public JSLocalCacheValue getLocalCache() {
		if (localCache == null) {
			localCache = new JSLocalCacheValue(this);
			localCache.setPage(page_);
		}
		return localCache;
	}

	public String getName() {
		return page_.getTitle();
	}

	public String getObjName() {
		return "window";
	}
	
	public HtmlPage getPageWindow(){
		return page_;
	}

	/**
	 * Returns the live map itself, so callers see and change the same id-to-Timer entries that the
	 * clear methods use.
	 */
	public HashMap getTimerMap(){
		return hashMapTime_;
	}

	public JSWindowValue getWindow() {
		return this;
	}
	
	/**
	 * 打开页面
	 * 
	 * open("url/xxx.js")<br>
	 * open("url/xxx.js",transparent)<br>
	 * open("url/xxx.js",transparent,popup)<br>
	 * open("url/xxx.js",transparent,popup,sizespec)<br>
	 * open("url/xxx.js",transparent,popup,sizespec,params)<br>
	 * <BR>
	 * transparent 是否透明，背景透明 popup 是否弹出<BR>
	 * sizespec 弹出窗口的尺寸，如:(100%*80%)或介入(50%+50)<BR>
	 */
	public void jsFunction_open(Object[] args) {
		// Defaults used when fewer arguments are given: transparent is on, popup is off, there is
		// no size spec and there are no extra query parameters.
		String path = "";
		boolean transparent = true;
		boolean popup = false;
		String sizespec = "";
		String showType = "";
		int relWidth = 0;
		int relHeight = 0;
		// The screen size is used both to resolve the size spec and to centre the popup rectangle
		// later.
		int screenWidth = StringUtil.getScreenWidth();
		int screenHeight = StringUtil.getScreenHeight();
		int mode = 0;
		Size popupSize = new Size();

		// 分析参数
		HtmlPage page = this.glob_.getPageWindow();
		// Each flag becomes true only when its text is exactly "true", so open("a.js", "yes")
		// gives transparent = false; this is the opposite of openData, which treats anything
		// except "false" as on.
		switch (args.length) {

		case 1:
			path = String.valueOf((args[0]));
			break;
		case 2:
			path = String.valueOf((args[0]));
			transparent = String.valueOf(args[1]).equals("true");
			break;
		case 3:
			path = String.valueOf((args[0]));
			transparent = String.valueOf(args[1]).equals("true");
			popup = String.valueOf(args[2]).equals("true");
			break;
		case 4:
			path = String.valueOf((args[0]));
			transparent = String.valueOf(args[1]).equals("true");
			popup = String.valueOf(args[2]).equals("true");
			sizespec = String.valueOf((args[3]));
			// A size spec that contains "relative" anywhere sets mode 1, and mode 1 later sets
			// request.relative on the popup request.
			if (sizespec != null && sizespec.indexOf("relative") >= 0) {
				mode = 1;
			}
			popupSize = StringUtil
					.computeSize(sizespec, screenWidth, screenHeight);
			relWidth = popupSize.width;
			relHeight = popupSize.height;
			break;
		case 5:
			path = String.valueOf((args[0]));
			transparent = String.valueOf(args[1]).equals("true");
			popup = String.valueOf(args[2]).equals("true");
			sizespec = String.valueOf((args[3]));
			if (sizespec != null && sizespec.indexOf("relative") >= 0) {
				mode = 1;
			}
			popupSize = StringUtil
					.computeSize(sizespec, screenWidth, screenHeight);
			relWidth = popupSize.width;
			relHeight = popupSize.height;
			showType = String.valueOf((args[4]));
			// The fifth argument becomes a query string; for example "id=3" becomes "?id=3", while
			// "" stays empty and is not appended.
			if (!showType.equals("") && !showType.startsWith("?")) {
				showType = "?" + showType;
			}
			break;
		// With an argument count other than 1 to 5, an alert is shown, but execution still
		// continues below with the default values and an empty path.
		default:
			win_alert(GaeaManager.getAppContext(),
					"openData" + ResUtil.getString("exmobi_jswindowvalue_paramerr", GaeaManager.getAppContext()));
		}
		// Paths that begin with "http" skip the popup and page logic and go to dispatcher manager
		// 1 as an ActionRequest; the transparent flag only controls its animation.
		if(path.startsWith("http")){
			ActionRequest request = new ActionRequest(page.appId, 6);
			request.showProgress = false;
			 request.forceReload = false;			
			 request.animate = transparent?1:0;
			 request.sourcePage=page;
			 if (request.sourcePage!= null) {
				 request.sessionKey=request.sourcePage.sessionKey;			
			 }
			 request.postBody = null;
			 request.timeout = 0;
			 
			 request.params.put("url", path);
			 request.params.put("appid", page.appId);
			 // The push identifier and channel id are added only when non-empty; both fields must
			 // be non-null, because length() is called on them.
			 if ((request.sourcePage != null) && (page.pushIdentifier.length() > 0))
			 {
			  request.params.put("pushidentifier", page.pushIdentifier);
			 }
			  if ((request.sourcePage != null) && (page.channelId.length() > 0))
			  {
			   request.params.put("channelid", page.channelId);
			  }
			 request.openMode = StringUtil.getOpenMode(path);
			 // 1: 网络管理器
			 EventDispatcher.getInstance().dispatch(1,request,GaeaManager.getAppContext());
		}else{
			// For a popup, the markup is read from the built URL and parsed first, so that the
			// page can override the size given by the caller.
			if (popup) {
				OpenPageRequest request = new OpenPageRequest();
				String params = showType;
				if (params != null) {
					StringUtil.parseQuery(params, request.params);
				}

				StringBuffer content = new StringBuffer();
				FileUtil.readToBuffer(StringUtil.buildUrl(page.appId, path,
						page.baseUrl, page.pushIdentifier, page.window),
						content);
				String strHtml = content.toString();
				// xml内容
				HtmlParser parser = new HtmlParser(null);
				parser.setSource(strHtml);

				DomNode node = parser.parse();
				if (node != null) {

					// 204: 页面类型, 238: 弹出窗口尺寸
					if (node.getAttributes().getAttribute(204,
							"").equalsIgnoreCase("pop")) {

						String tempsizespec = node.getAttributes().getAttribute(
								238, "");
						// When the page declares itself a popup, both mode and size come only from
						// the page's own spec, replacing whatever the caller passed.
						mode = tempsizespec.indexOf("relative") >= 0 ? 1 : 0;
						popupSize = StringUtil.computeSize(tempsizespec, screenWidth,
								screenHeight);
						relWidth = popupSize.width;
						relHeight = popupSize.height;
					}
				}

				request.content = strHtml;
				request.reload = false;
				request.animate = transparent ? 1 : 0;
				Rect2 rect = new Rect2();
				// Missing sizes default to 3/4 of the screen, and oversized ones are capped; on a
				// 1080x1920 screen, a width of 0 becomes 810 and a width of 1200 becomes 1080.
				if (relWidth <= 0) {
					relWidth = (screenWidth * 3) / 4;
				}
				if (relWidth > screenWidth) {
					relWidth = screenWidth;
				}
				if (relHeight <= 0) {
					relHeight = (screenHeight * 3) / 4;
				}
				if (relHeight > screenHeight) {
					relHeight = screenHeight;
				}

				rect.width = relWidth;
				rect.height = relHeight;
				// Centres the rectangle: a width of 810 on a 1080-wide screen gives x = (1080 -
				// 810) / 2 = 135.
				rect.x = (screenWidth - relWidth) / 2;
				rect.y = (screenHeight - relHeight) / 2;
				if (mode != 0) {
					request.relative = true;
				}
				request.rect = rect;
				request.sizeSpec = sizespec;
				request.callback = null;
				// The window itself is always opaque here; the transparent argument only drives
				// request.animate above.
				request.transparent = false;
				request.keepOnBack = true;
				// over the page that opens it, as the views' popups open
				request.openType = 1;
				request.startParams = page.baseUrl;
				request.pushIdentifier = page.pushIdentifier;
				request.channelId = page.channelId;

				// 0: 页面管理器
				EventDispatcher.getInstance().dispatch(0,
						request,GaeaManager.getAppContext());
			} else {
				// For a normal navigation, the "?query" from the fifth argument is appended to the
				// path before the URL is built.
				if (!showType.equals("")) {
					path = path + showType;
				}
				String url = StringUtil.buildUrl(page.appId, path,
						page.baseUrl, page.pushIdentifier, page.window);
				int animation = transparent ? 1 : 0;
				PageLink link=new PageLink(url, (short) animation, page.appId);
				if (url != null) {
					link.appId = page.appId;
					link.sourceUrl = page.startUrl;
					// handleUrl is queued on StringUtil.uiHandler, so the navigation runs later on
					// that handler's thread rather than inside this call.
					StringUtil.uiHandler.post(new Runnable() {
						@Override
						public void run() {
							page.handleUrl(link, null, false, GaeaManager.getAppContext());
						}
					});
				}
			}
		}
		
	}

	/**
	 * 获得session
	 */
	public Object jsFunction_getArraySession(Object[] args) {
		// Array sessions live in the stateMap of the current stack's WindowManager2, so every page
		// in that stack sees what setArraySession stored.
		WindowManager2 manager=((PageManager)EventDispatcher.getInstance().getManager(0)).currentStack();
		String key = JSUtil.getParamString(args, 0);
		Object ret = manager.stateMap.get(key);
		// A missing key yields an empty script array instead of null, so scripts can read its
		// length without a check.
		if(ret==null)
			ret=new NativeArray(0);
		return ret;
	}

	/**
	 * 获得当前页面的名字
	 */
	public String jsFunction_getName() {
		return this.getPageWindow().getTitle();
	}
	
	/**
	 * 获取启动参数
	 */
	public Object jsFunction_getNativeParameter(Object[] args) {
		// Returns null when the native parameter map is null, empty or lacks the key; values are
		// cast to String.
		String key=JSUtil.getParamString(args, 0);
		Object value=null;
		HashMap nativeParams=AppConfig.getInstance().nativeParams;
		if(nativeParams!=null&&nativeParams.size()>0){
			value=(String) nativeParams.get(key);
		}
		return value;
	}
	
	/**
	 * 获取所有启动参数
	 */
	public Object jsFunction_getNativeParameters() {
		//key value
		ArrayList mRecords = new ArrayList();
		JSParameterInfo info=null;
		HashMap nativeParams=AppConfig.getInstance().nativeParams;
		if(nativeParams!=null&&nativeParams.size()>0){
			// Builds one JSParameterInfo for each map entry, in HashMap iteration order, which is
			// unspecified; with no parameters the result is an empty array.
			Object[] hm = nativeParams.keySet().toArray();
			for(int i=0;i<hm.length;i++){
				String key=(String)hm[i];
				String value=(String)(AppConfig.getInstance().nativeParams).get(key);
				info=new JSParameterInfo();
				info.key=key;
				info.value=value;
				mRecords.add(info);
			}
		}
		NativeArray parameters = new NativeArray(mRecords.toArray());
		
		return parameters;
		
	}
	
	/**
	 * 获取当前页面的某个参数
	 */
	public Object jsFunction_getParameter(Object[] args) {
		// Page parameters come from the page's resourceCache; when there is no page, no cache or
		// no such key, the result is "" rather than null.
		String key = JSUtil.getParamString(args, 0);
		String parameter="";
		HtmlPage page = this.glob_.getPageWindow();
		if(page==null)
			page=((PageManager)EventDispatcher.getInstance().getManager(0)).currentStack().getTopPage();
				
		if(page!=null&&page.resourceCache!=null){
			parameter=(String) page.resourceCache.get(key);
			if(parameter==null)//如果取不到参数
				parameter="";
		}			
		return parameter;
	}

	/**
	 * 获取推送消息的某个参数
	 */
	public Object jsFunction_getPushParameter(Object[] args) {
		JSONObject json=null;
		String key=JSUtil.getParamString(args, 0);
		String psuhString="";
		String parameter="";
		HtmlPage page = this.glob_.getPageWindow();
		if(page!=null&&page.resourceCache!=null){
			// The push payload is JSON text stored under "drectpushparam"; empty or invalid text
			// makes JSONObject throw, which leaves json null and the result "".
			psuhString=(String) page.resourceCache.get("drectpushparam");
			if(psuhString==null){
				psuhString="";
			}
			try {
				json = new JSONObject(psuhString);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			try {
				// getString throws when the key is absent; that exception is only printed, and the
				// method still returns "".
				parameter=json!=null?json.getString(key):"";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}			
		return parameter;
	}
	
	/**
	 * 返回window 的pushjson 
	 */
	public Object jsFunction_getPushParameters() {
		String psuhString="";
		HtmlPage page = this.glob_.getPageWindow();
		Object retObj=null;
		if(page!=null&&page.resourceCache!=null){
			psuhString=(String) page.resourceCache.get("drectpushparam");
			if(psuhString==null){
				psuhString="";
			}
			String jsonText;
			try {
				// Parsing and re-serialising first means invalid JSON returns null before anything
				// is evaluated.
				jsonText = new JSONObject(psuhString).toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return retObj;
			}
			StringBuffer script=new StringBuffer();
			// The JSON is wrapped in parentheses so the engine reads "{...}" as an object literal
			// and not as a block statement, and it returns a real script object.
			script.append("(");
			script.append(jsonText);
			script.append(")");
			retObj = page.jsEngine.getContext().evaluateString(page.jsEngine.getGlobalObj(),
					script.toString(), "", 1, null);
			
		}
		return retObj;
	}
	
	/**
	 * 获取session
	 */
	public String jsFunction_getStringSession(Object[] args) {
		HtmlPage page = this.glob_.getPageWindow();
		String key = JSUtil.getParamString(args, 0);
		String value = null;
		if(key!=null&&page!=null){
			value = page.getVariable(key);
		}
		// An empty stored value is reported as null, so scripts see the same result for missing
		// and empty keys.
		return value != null && value.length() > 0 ? value : null;
	}

	/**
	 * 当前顶部的页面内容区高度
	 */
	public int jsFunction_getTopBodyContentHeight() {
		// Both height getters assume the current stack has a top page; without one,
		// getTopPage().getRootElement() fails before the fallback can apply.
		ContainerElement container = (ContainerElement)((PageManager)EventDispatcher.getInstance().getManager(
				0)).currentStack().getTopPage().getRootElement();
		
		// Uses the configured app height unless a child of type 3 exists; the first such child
		// supplies the content height through PagerView.
		int retValue = AppConfig.getInstance().getHeight();
		
		if(container!=null){
			for(int i=0;i<container.children.size();i++){
				PageView pv = container.children.get(i);
				// 类型3为分页视图
				if(pv.getType()==3){
					retValue = ((PagerView)((ContainerElement)pv)).getContentHeight();
					break;
				}
			}
		}
		return retValue;
	}

	/**
	 * 当前顶部的页面高度 
	 */
	public int jsFunction_getTopBodyHeight() {
		ContainerElement container = (ContainerElement)((PageManager)EventDispatcher.getInstance().getManager(
				0)).currentStack().getTopPage().getRootElement();
		
		int retValue = AppConfig.getInstance().getHeight();
		
		if(container!=null){
			for(int i=0;i<container.children.size();i++){
				PageView pv = container.children.get(i);
				// 类型3为分页视图
				if(pv.getType()==3){
					// Unlike getTopBodyContentHeight, this reads the outer size of the type-3
					// child and not its content height.
					retValue = ((ContainerElement)pv).getSize().height;
					break;
				}
			}
		}
		return retValue;
	}
	
	/**
	 * 顶部页面标题 
	 */
	public String jsFunction_getTopTitle() {
		HtmlPage topPage = ((PageManager)EventDispatcher.getInstance().getManager(
				0)).currentStack().getTopPage();

		// Reads the title field directly, whereas getName and jsGet_name call getTitle().
		return topPage.title;
	}

	/**
	 * 判断该弹出窗口的数据是否已保存
	 * 
	 * window.isSavedCtrlData(elementID,htmlId) elementID 需要保存的可滚动对象的名称
	 * htmlId 需要保存的可滚动对象的ID
	 */
	public boolean jsFunction_isSavedCtrlData(Object[] args) {
		HtmlPage page = this.glob_.getPageWindow();
		String elementId = "";
		String htmlId = "";

		// Only the two-argument form is read; any other count leaves both ids empty, so the method
		// returns false without touching the page.
		switch (args.length) {
		case 2:
			elementId = JSUtil.getParamString(args, 0);
			htmlId = JSUtil.getParamString(args, 1);
			break;
		}

		return elementId != null && elementId.length() > 0 && htmlId != null && htmlId.length()>0 ? page.hasElementValue(elementId, htmlId)
				: false;

	}

	/**
	 * 判断可滚动空間的数据是否已保存
	 * 
	 * window.isSavedPageData(overId) overId 需要保存的可滚动空間名称
	 */
	public boolean jsFunction_isSavedPageData(Object[] args) {
		HtmlPage page = this.glob_.getPageWindow();
		String overId = "";

		// Only the one-argument form is read; any other count leaves overId empty, so the result
		// is false.
		switch (args.length) {
		case 1:
			overId = JSUtil.getParamString(args, 0);
			break;
		}

		return overId != null && overId.length() > 0 ? page
				.hasSavedValues(overId) : false;

	}
	/**
	 * 加载表格内容
	 * 
	 * window.loadCtrlData(elementID,htmlId) elementID 需要保存到可滚动对象的名称 htmlId
	 * 需要保存到可滚动对象的ID
	 */
	public boolean jsFunction_loadCtrlData(Object[] args) {
		HtmlPage page = this.glob_.getPageWindow();
		String elementId = "";
		String htmlId = "";

		switch (args.length) {
		case 2:
			elementId = JSUtil.getParamString(args, 0);
			htmlId = JSUtil.getParamString(args, 1);
			break;
		}

		// Restoring requires both ids to be non-empty; otherwise false is returned without calling
		// the page.
		return elementId != null && elementId.length() > 0 && htmlId != null
				&& htmlId.length() > 0 ? page.restoreElementValue(elementId,
				htmlId) : false;

	}
	/**
	 * 加载表格内容
	 * 
	 * window.loadPageData(overId) overId 需要保存到可滚动空間的id
	 */
	public boolean jsFunction_loadPageData(Object[] args) {
		HtmlPage page = this.glob_.getPageWindow();
		String overId = "";

		switch (args.length) {
		case 1:
			overId = JSUtil.getParamString(args, 0);
			break;
		}

		return overId != null && overId.length() > 0 ? page
				.restoreAllValues(overId) : false;

	}
	
	/**
	 * 显示alert
	 */
	public void jsFunction_alert(Object[] args) {
		final JSWindowValue glob_ = this.glob_;
		final Context ctx = glob_.getPageWindow() == null ? null : glob_.getPageWindow().jsEngine.getContext();

		HtmlPage page = glob_.getPageWindow();
		// Without a page or an app context, the top page is found by walking the stack down from
		// the top and removing each ChildPage on the way; stack [A, C1, C2], where both Cs are
		// child pages, removes C2 and C1 and uses A.
		if (page == null||GaeaManager.getAppContext()==null) {
			PageManager pager=((PageManager)EventDispatcher.getInstance().getManager(0));
			WindowManager2 manager = pager.currentStack();
			HtmlPage topPage = manager.getTopPage();
			int index = manager.getPageStack().size();
			for(int i=index-1;i>=0;i--){
				topPage = (HtmlPage) manager.getPageStack().get(i);
				if (!(topPage instanceof ChildPage)) {
					break;
				}
				manager.removePage(topPage);
			}
			page = topPage;			
		}
		final HtmlPage finalPage = page;
		switch (args.length) {
		// A single argument shows a plain info alert; it is posted to the UI handler, so the
		// dialog appears after this call returns.
		case 1:
		{
			StringUtil.uiHandler.post(new Runnable() {
				public void run() {
					win_alert(GaeaManager.getAppContext(), Context.toString(args[0]));
				}
			});
		}
			break;
		case 2:
		{
			// A second argument that is a Function becomes the OK callback, run against
			// finalPage's script; any other second argument is ignored and a plain alert is shown.
			if (args[1] instanceof Function) {
				Function okCallback = (Function) args[1];
	
				JsCallBack back = new JsCallBack();
				back.okCallBackFun_ = okCallback;
				back.jsScript_ = finalPage.getScript();
	
				final String titleText = ResUtil.getString("exmobi_res_msg_tip", GaeaManager.getAppContext());
				
				StringUtil.uiHandler.post(new Runnable() {
					public void run() {
						
						StringUtil.showAlert(AlertType.ALERT_INFO, titleText,
								Context.toString(args[0]), "", back, 0, GaeaManager.getAppContext());
					}
				});
				
			} else {
				StringUtil.uiHandler.post(new Runnable() {
					public void run() {
						win_alert(GaeaManager.getAppContext(), Context.toString(args[0]));
					}
				});
			}
		}
		
			break;
		// Any other argument count posts an error alert naming "alert" instead of showing the
		// text.
		default:
		{
			StringUtil.uiHandler.post(new Runnable() {
				public void run() {
			win_alert(GaeaManager.getAppContext(), "alert" + ResUtil.getString("exmobi_jswindowvalue_paramerr", GaeaManager
							.getAppContext()));
				}
			});
		}
}
	}

	/**
	 * 开始支持设备配置事件
	 */
	public void jsFunction_beignPreferenceChange(Object[] args) {
		HtmlPage page = this.glob_.getPageWindow();
		if (page != null) {
			// Marks the page as resizing; endPreferenceChange calls the matching finishResize on
			// the same page.
			page.markResizing();
		}
	}
	
	/**
	 * 结束支持设备配置事件
	 */
	public void jsFunction_endPreferenceChange() {
		HtmlPage page = this.glob_.getPageWindow();
		if (page != null) {
			page.finishResize();
		}
	}

	public Object jsFunction_callFunction(Object[] args) {
		HtmlPage page = glob_.getPageWindow();
		// Without a page or an app context, the top page of the current stack receives the call
		// instead.
		if (page == null||GaeaManager.getAppContext()==null) {
			PageManager pageManager = ((PageManager) EventDispatcher.getInstance()
					.getManager(0));
			
			page = pageManager.currentStack().getTopPage();
		}
		
		
		String fncname = JSUtil.getParamString(args, 0);
		
		// A bare name is turned into a call expression: "refresh" becomes "refresh()", while
		// "load(1)" is passed on unchanged.
		if (!fncname.endsWith(")")) {
			fncname = fncname + "()";
		}
		
		try {
			// Returns the engine's result; if the call throws, the error is logged and the method
			// returns true instead.
			return page.jsEngine.js_context_.callFunction(fncname);
		} catch (Exception e) {
			LogUtil.logError("call js error = " + e);
			e.printStackTrace();
		} finally {
			LogUtil.logInfo("call js functend = "
					+ System.currentTimeMillis());
		}
		
		return true;
	}

	/**
	 * 清除计时器
	 */
	public void jsFunction_clearInterval(Object[] args) {
		if (args.length > 0) {
			final JSWindowValue glob_ = this.glob_;
			Context ctx = glob_.getPageWindow().jsEngine.getContext();
			Object timerId = args[0];
			// The script number is truncated to int and auto-boxed, so it matches the Integer keys
			// stored by setTimeout and setInterval; ids that are not found are ignored.
			int id = (int) ctx.toNumber(timerId);
			Object obj = glob_.hashMapTime_.get(id);
			if (obj != null) {
				Timer t = (Timer) obj;
				
				// clearTimeout and clearInterval share hashMapTime_, so either one cancels a timer
				// created by setTimeout or by setInterval.
				glob_.hashMapTime_.remove(id);
				t.cancel();
			}
		}else{
			win_alert(GaeaManager.getAppContext(), "clearInterval" + ResUtil.getString("exmobi_jswindowvalue_paramsfail", GaeaManager.getAppContext()));
		}
	}

	/**
	 * 清除超时器
	 */
	public void jsFunction_clearTimeout(Object[] args) {
		final JSWindowValue glob_ = this.glob_;

		// Unlike clearInterval, there is no argument-count check here, so a call needs at least
		// one argument.
		Context ctx = glob_.getPageWindow().jsEngine.getContext();
		Object timerId = args[0];
		int id = (int) ctx.toNumber(timerId);
		Object obj = glob_.hashMapTime_.get(id);
		if (obj != null) {
			Timer t = (Timer) obj;
			glob_.hashMapTime_.remove(id);
			t.cancel();
		}
	}
	
	public void jsFunction_close(Object[] args) {
		HtmlPage page = this.glob_.getPageWindow();
	
		if(page==null){
			PageManager pageManager = ((PageManager) EventDispatcher.getInstance()
					.getManager(0));
			page = pageManager.currentStack().getTopPage();
		}else{
			// An existing page is first passed through StringUtil.resolvePage; without a page, the
			// top page of the current stack is used as is.
			page=StringUtil.resolvePage(page);
		}
		Log.e("js window", "========== jsFunction_close=================== = ");
		page.requestStart(GaeaManager.getAppContext(), true);
	}
	
	/**
	 * 关闭当前页请求
	 */
	public void jsFunction_closeTopPage(Object[] args) {
		PageManager pageManager = ((PageManager) EventDispatcher.getInstance()
				.getManager(0));
		HtmlPage page = pageManager.currentStack().getTopPage();
		
		ClosePageRequest request = new ClosePageRequest();
		request.page = page;
		// Sent with postEvent to manager 0, whereas most other requests in this class use
		// dispatch.
		EventDispatcher.getInstance().postEvent((short) 0,
				request,GaeaManager.getAppContext());
	}

	/**
	 * 警示框(是/否)
	 * 
	 * window.confirm("文本") 输出有"是","否"两个按钮
	 */
	public void jsFunction_confirm(Object[] args) {
		final JSWindowValue glob_ = this.glob_;
		final Context ctx = glob_.getPageWindow() == null ? null : glob_.getPageWindow().jsEngine.getContext();
		String text;
		HtmlPage page = glob_.getPageWindow(); 
		if (page == null||GaeaManager.getAppContext()==null) {
			PageManager pager=((PageManager)EventDispatcher.getInstance().getManager(0));
			HtmlPage topPage=pager.currentStack().getTopPage();
			page = topPage;			
		}
		// One argument shows only an info alert without callbacks; the dialog is shown directly
		// here, not posted to the UI handler as alert does.
		switch (args.length) {
		case 1: {
			text = Context.toString(args[0]);
			win_alert(GaeaManager.getAppContext(), text);
		}
			break;
		case 2: {
			text = Context.toString(args[0]);
			Function okCallback = null;
			// Arguments that are not Functions leave the callback null, so confirm(text, 5) still
			// shows the question but runs nothing on OK.
			if (args[1] != null && args[1] instanceof Function) {
				okCallback = (Function) args[1];
			}

			JsCallBack back = new JsCallBack();
			back.okCallBackFun_ = okCallback;
			back.jsScript_ = page.jsEngine;
			
			String titleText = ResUtil.getString("exmobi_res_msg_ask", GaeaManager.getAppContext());
			StringUtil.showAlert(AlertType.ALERT_ASK,
					titleText, text,
					"", back, 0, GaeaManager.getAppContext());
		}
			break;
		case 3: {
			text = Context.toString(args[0]);
			Function okCallback = null;
			if (args[1] != null && args[1] instanceof Function) {
				okCallback = (Function) args[1];
			}

			Function cancelCallBack = null;
			if (args[2] != null && args[2] instanceof Function) {
				cancelCallBack = (Function) args[2];
			}

			// With three arguments, the second and third become the OK and cancel callbacks, and
			// both run against the resolved page's engine.
			JsCallBack back = new JsCallBack();
			back.okCallBackFun_ = okCallback;
			back.cancelCallBackFun_ = cancelCallBack;
			back.jsScript_ = page.jsEngine;
			
			String titleText = ResUtil.getString("exmobi_res_msg_ask", GaeaManager.getAppContext());
			StringUtil.showAlert(AlertType.ALERT_ASK,
					titleText, text, "", back, 0, GaeaManager.getAppContext());

		}
			break;

		default:
			win_alert(GaeaManager.getAppContext(), "confirm" + ResUtil.getString("exmobi_jswindowvalue_paramerr", GaeaManager
						.getAppContext()));

		}
	}

	/**
	 * 弹出新页面
	 * 
	 * window.openData("": url) url 新页面的地址或者一个DOM对象
	 */
	public void jsFunction_openData(Object[] args) {
		final JSWindowValue glob_ = this.glob_;
		final Context ctx = glob_.getPageWindow().jsEngine.getContext();
		openData(ctx,glob_,args,null);
	}

	/**
	 * Here path holds page markup rather than a URL: it is parsed directly and passed as
	 * request.content, with no file read.
	 */
	public void openData(Context ctx, Scriptable glob_,Object[] args,Function swf) {
		
		String path = "";//路径
		int transparent = 1;//是否透明
		int popup = 0;//是否弹出窗口
		String sizespec = "";//尺寸
		String showType = "";//参数
		int relWidth = 0;//相对宽度
		int relHeight = 0;//相对高度
		int screenWidth = StringUtil.getScreenWidth() ;
		int screenHeight =StringUtil.getScreenHeight() ;
		int mode = 0; //是否是相对
		Size popupSize = new Size();
		
		// 分析参数
		JSWindowValue thiz = this.glob_;
		HtmlPage page = thiz.getPageWindow();
		if (page == null) {
			PageManager pager=((PageManager)EventDispatcher.getInstance().getManager(0));
			HtmlPage topPage=pager.currentStack().getTopPage();
			page = topPage;			
		}
		
		switch (args.length) {
		case 1:
			path = String.valueOf((args[0]));
			relWidth = 0;
			relHeight = 0;
			sizespec = "";
			transparent = 1;
			showType = "";
			popup = 0;
			mode = 0;
			break;
		case 2:
			path = String.valueOf((args[0]));
			// Flags count as set unless their text is exactly "false", so openData(m, "no") keeps
			// transparent = 1; with only two arguments, popup stays 0.
			transparent = String.valueOf(args[1]).equals("false")?0:1;
			relWidth = 0;
			relHeight = 0;
			sizespec = "";
			showType = "";
			popup = 0;
			mode = 0;
			break;
		case 3:
			path = String.valueOf((args[0]));
			transparent = String.valueOf(args[1]).equals("false")?0:1;
			popup = String.valueOf(args[2]).equals("false")?0:1;
			relWidth = 0;
			relHeight = 0;
			sizespec = "";
			showType = "";
			mode = 0;
			break;
		case 4:
			path = String.valueOf((args[0]));
			transparent = String.valueOf(args[1]).equals("false")?0:1;
			popup = String.valueOf(args[2]).equals("false")?0:1;
			sizespec = String.valueOf((args[3]));
			if (sizespec != null && sizespec.indexOf("relative") >= 0) {
				mode = 1;
			}

			popupSize = StringUtil.computeSize(sizespec, screenWidth, screenHeight);
			relWidth = popupSize.width;
			relHeight = popupSize.height;
			showType = "";
			break;
		case 5:
			path = String.valueOf((args[0]));
			transparent = String.valueOf(args[1]).equals("false")?0:1;
			popup = String.valueOf(args[2]).equals("false")?0:1;
			sizespec = String.valueOf((args[3]));
			if (sizespec != null && sizespec.indexOf("relative") >= 0) {
				mode = 1;
			}
			popupSize = StringUtil.computeSize(sizespec, screenWidth, screenHeight);
			relWidth = popupSize.width;
			relHeight = popupSize.height;
			showType = String.valueOf((args[4]));
			if (!showType.equals("") && !showType.startsWith("?"))
				showType = "?" + showType;
			break;
		default:
			win_alert(GaeaManager.getAppContext(), "" + ResUtil.getString("exmobi_jswindowvalue_paramerr", GaeaManager
							.getAppContext()));
		}

		// The popup branch repeats open's sizing: a root that declares itself a popup overrides
		// the size spec, and missing sizes become 3/4 of the screen, centred.
		if (popup == 1) {
			OpenPageRequest request = new OpenPageRequest();
			String params = showType;
			request.content=path;
			
			if (params != null) {
				StringUtil.parseQuery(params, request.params);
			}
			request.reload = false;
			request.animate = transparent ==1 ? 1 : 0;
			Rect2 rect = new Rect2();
			
			HtmlParser hParser = new HtmlParser(null);
			hParser.setSource(path);
			DomNode pageNode = hParser.parse();
			// xml内容
			if (pageNode != null) {

				// 204: 页面类型, 238: 弹出窗口尺寸
				if (pageNode.getAttributes().getAttribute(
						204, "").equalsIgnoreCase(
						"pop")) { 

					String tempsizespec = pageNode.getAttributes().getAttribute(
							238, "");
					mode = tempsizespec.indexOf("relative") >= 0 ? 1 : 0;
					popupSize = StringUtil.computeSize(tempsizespec, screenWidth,
							screenHeight);
					relWidth = popupSize.width;
					relHeight = popupSize.height;
				}
			}

			if (relWidth <= 0) {
				relWidth = (screenWidth * 3) / 4;
			}
			if (relWidth > screenWidth) {
				relWidth = screenWidth;
			}
			if (relHeight <= 0) {
				relHeight = (screenHeight * 3) / 4;
			}
			if (relHeight > screenHeight) {
				relHeight = screenHeight;
			}

			rect.width = relWidth;
			rect.height = relHeight;
			rect.x = (screenWidth - relWidth) / 2;
			rect.y = (screenHeight - relHeight) / 2;
			if (mode != 0) {
				request.relative = true;
			}
			request.rect = rect;
			request.sizeSpec = sizespec;
			request.callback = null;
			request.transparent=false;
			request.keepOnBack = true;
			// over the page that opens it, as open's popup
			request.openType = 1;
			request.pushIdentifier=page.pushIdentifier;
			request.channelId=page.channelId;
			
			// Unlike open's popup branch, startParams is not set on this request.
			EventDispatcher.getInstance().dispatch(0,request,GaeaManager.getAppContext());
			
		} else {
			OpenDataRequest request = new OpenDataRequest();
			
			HtmlParser hParser = new HtmlParser(null);
			hParser.setSource(path);
			// sizeSpec is copied onto the request only when the markup parses to a root node.
			DomNode pageNode = hParser.parse();
			// xml内容
			if (pageNode != null) {
				request.sizeSpec=sizespec;
			}
			
			// the markup, which openPage parses, as the popup branch hands it
			request.content = path;
			
			String params = showType;
			
			// Query parameters are parsed only when the fifth argument was given and was
			// non-empty.
			if (!params.equals("")){
				StringUtil.parseQuery(params, request.params);
			}
			
			request.reload = false;
			if (transparent == 1) {
				request.animate = 1;
			} else {
				request.animate = 0;
			}
			request.popType = popup==1?"pop":"";
			// over the page that opens it, as the pages of links and of the chart open
			request.openType = 1;
			request.startParams=page.baseUrl;
			request.appId=page.appId;
			request.pushIdentifier=page.pushIdentifier;
			request.channelId=page.channelId;
			
			EventDispatcher.getInstance().dispatch(0,request,GaeaManager.getAppContext());
			
		}
	}
	
	/**
	 * 跳转页面
	 */
	public void jsFunction_openPage(Object[] args) {
		String path = "";
		HtmlPage page = this.glob_.getPageWindow();
		switch (args.length) {
		case 1:
			path = String.valueOf((args[0]));
			break;
		case 2:
			path = String.valueOf((args[0]));
			// A Function as the second argument is stored, together with the page, on
			// page.window.viewCache, where later code can pick it up as the callback.
			if(args[1] instanceof Function){
				page.window.viewCache.page = page;
				page.window.viewCache.callback = (Function) args[1];
			}
			break;
		}
		String url = StringUtil.buildUrl(page.appId, path, page.baseUrl,
				page.pushIdentifier, page.window);
		// Navigation always uses the "_blank" target flag; other argument counts leave path empty
		// and still build a URL from it.
		short animate = StringUtil.getTargetFlag("_blank");
		PageLink link = new PageLink(url,animate,page.appId);
		if (url != null) {
			link.appId = page.appId;
			link.sourceUrl = page.startUrl;
			final HtmlPage finalPage = page;
			final PageLink finalLink = link;
			StringUtil.uiHandler.post(new Runnable() {
				public void run() {
					finalPage.handleUrl(finalLink, null,false, GaeaManager.getAppContext());
				}
			});
		}
	}
	
	/**
	 * 删除某div数据
	 * window.removeCtrlData(elementID,htmlId) elementID 需要删除可滚动对象的名称 htmlId
	 * 需要删除可滚动对象的ID
	 */
	public boolean jsFunction_removeCtrlData(Object[] args) {
		HtmlPage page = this.glob_.getPageWindow();
		String elementId = "";
		String htmlId = "";

		switch (args.length) {
		case 2:
			elementId = JSUtil.getParamString(args, 0);
			htmlId = JSUtil.getParamString(args, 1);
			break;
		}

		return elementId != null && elementId.length() > 0 && htmlId != null
				&& htmlId.length() > 0 ? page.deleteElementValue(elementId, htmlId)
				: false;

	}
	
	/**
	 * 删除某个可滚动空间的数据 window.removePageData(overId) overId
	 * 需要删除可滚动空間的id
	 */
	public boolean jsFunction_removePageData(Object[] args) {
		HtmlPage page = this.glob_.getPageWindow();
		String overId = "";

		switch (args.length) {
		case 1:
			overId = JSUtil.getParamString(args, 0);
			break;
		}

		return overId != null && overId.length() > 0 ? page.deleteSavedValues(overId)
				: false;

	}
	
	/**
	 * 保存可滚动对象的弹出窗口的数据到js内存对象中
	 * 
	 * window.saveCtrlData(elementID,htmlId) elementID 需要保存的可滚动对象的名称 htmlId
	 * 需要保存的可滚动对象的ID
	 */
	public boolean jsFunction_saveCtrlData(Object[] args) {
		HtmlPage page = this.glob_.getPageWindow();
		String elementId = "";
		String htmlId = "";

		switch (args.length) {
		case 1:
			htmlId = JSUtil.getParamString(args, 0);
		case 2:
			elementId = JSUtil.getParamString(args, 0);
			htmlId = JSUtil.getParamString(args, 1);
			break;
		}

		// Returns false when elementId is empty; unlike loadCtrlData, an empty htmlId is still
		// passed to saveElementValue.
		return elementId != null && elementId.length() > 0 ? page
				.saveElementValue(elementId, htmlId) : false;

	}
	
	/**
	 * 保存所有可滚动空間的数据到js内存对象中 window.savePageData(overId) overId 需要保存的可滚动空間名称
	 */
	public boolean jsFunction_savePageData(Object[] args) {
		HtmlPage page = this.glob_.getPageWindow();
		String overId = "";

		switch (args.length) {
		case 1:
			overId = JSUtil.getParamString(args, 0);
			break;
		}

		// Saving requires a non-empty overId; otherwise false is returned and nothing is saved.
		return overId != null && overId.length() > 0 ? page
				.saveAllValues(overId) : false;

	}
	
	/**
	 * 将当前屏幕快照，写入指定文件
	 * 
	 * window.saveScreenTo("")
	 */
	public void jsFunction_saveScreenTo(Object[] args) {
		HtmlPage page = this.glob_.getPageWindow();
		if (args.length > 0) {
			String propertyValue = JSUtil.getParamString(args, 0);
			// The file name is resolved like any page URL, relative to the page's base URL and app
			// id.
			String fileName = StringUtil.buildUrl(page.appId, propertyValue, page.baseUrl,
					page.pushIdentifier, page.window);

			// 获取Canvas视图的BITMAP对象
			Bitmap captureBmp = GaeaManager.getInstance().getCanvasFor((HtmlPage) null).getCanvasBitmap();
			// 根据文件后缀名存放不同格式的图片
			if (captureBmp != null) {
				// try-with-resources closes the stream even when compress throws; write errors are
				// only printed, and a null bitmap writes nothing.
				try (FileOutputStream saveOutputStream = new FileOutputStream(
						fileName)) {

					// The format follows the extension: ".png" gives PNG, and anything else gives
					// JPEG at quality 100; PNG ignores the quality value.
					if (fileName.endsWith(".png")) {
						captureBmp.compress(Bitmap.CompressFormat.PNG, 100,saveOutputStream); 
					} else {
						captureBmp.compress(Bitmap.CompressFormat.JPEG, 100, saveOutputStream);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 滚动相对于当前高度一定距离
	 */
	public void jsFunction_scrollBy(Object[] args) {
		String scrolly = "";
		switch (args.length) {
		case 1:
			scrolly = JSUtil.getParamString(args, 0);
			break;
		}

		if (scrolly.length() > 0) {
			DragEvent request = new DragEvent();
			// 2: 按偏移滚动
			request.mode = 2;
			// The offset is parsed with a default of 0; only the one-argument form is read, so
			// other counts dispatch nothing.
			request.offset = StringUtil.parseDimension(scrolly, 0);
			request.page = this.glob_.getPageWindow();
			EventDispatcher.getInstance().dispatch(
					0, request,GaeaManager.getAppContext());
		}
	}

	/**
	 * 滚到当前窗口到底部(上部)或者滚到指定的位置
	 * 
	 * window.scrollTo(y) y 如果值为"bottom",表示滚到到窗口底部; 如果值为"top",表示滚到窗口顶部;如果值为"middle",表示滚到窗口中间；
	 * 可为具体数值，单位像素，那就是滚动当前窗口到指定的位置.
	 */
	public void jsFunction_scrollTo(Object[] args) {
		String scrolly = "";
		switch (args.length) {
		case 1:
			scrolly = JSUtil.getParamString(args, 0);
			break;
		}

		if (scrolly.length() > 0) {
			DragEvent request = new DragEvent();
			// 1: 滚动到指定位置
			request.mode = 1;
			request.page = this.glob_.getPageWindow();
			// Keywords are matched case-insensitively; any other text is treated as a position.
			if (scrolly.equalsIgnoreCase("bottom")) {
				request.direction = ScrollDirection.MoveDown;
			} else if (scrolly.equalsIgnoreCase("top")) {
				request.direction = ScrollDirection.MoveUP;
			} else if (scrolly.equalsIgnoreCase("middle")) {
				request.direction = ScrollDirection.MoveToCenter;
			} else {

				int offset;
				offset = StringUtil.parseDimension(scrolly, 0);
				// Negative positions are clamped, so "-20" scrolls to offset 0.
				request.offset = offset > 0 ? offset : 0;

			}

			EventDispatcher.getInstance().dispatch(0,request,GaeaManager.getAppContext());
		}
	}

	/**
	 * 滚动到当前窗口中的某一个Div元素的位置
	 */
	public void jsFunction_scrollToCtrl(Object[] args) {
		String divId = "";
		switch (args.length) {
		case 1:
			divId = JSUtil.getParamString(args, 0);
			break;
		}
		if (divId.length() > 0) {
			DragEvent request = new DragEvent();
			// 0: 滚动到指定控件
			request.mode = 0;
			// Scrolls to an element by its id; an empty id, or any argument count other than 1,
			// dispatches nothing.
			request.elementId = divId;
			request.page = this.glob_.getPageWindow();
			EventDispatcher.getInstance().dispatch(
					0, request,GaeaManager.getAppContext());
		}
	}
	
	public void jsFunction_scrollTopTo(Object[] args) {
		HtmlPage page = this.glob_.getPageWindow();
		String scrolly = "";
		
		switch (args.length) {
		case 2:
			// Case 2 has no break: after storing the callback on viewCache, it also reads the
			// position, just as case 1 does.
			if(args[1] instanceof Function){
				page.window.viewCache.page = page;
				page.window.viewCache.callback = (Function) args[1];
			}
		case 1:
			scrolly = JSUtil.getParamString(args, 0);
			break;
		}

		if (scrolly.length() > 0) {
			DragEvent request = new DragEvent();
			// 1: 滚动到指定位置
			request.mode = 1;
			request.page = page;
			if (scrolly.equalsIgnoreCase("bottom")) {
				request.direction = ScrollDirection.MoveDown;
			} else if (scrolly.equalsIgnoreCase("top")) {
				request.direction = ScrollDirection.MoveUP;
			} else if (scrolly.equalsIgnoreCase("middle")) {
				request.direction = ScrollDirection.MoveToCenter;
			} else {
				int offset;
				offset = StringUtil.parseDimension(scrolly, 0);
				// Same clamping as scrollTo: a parsed offset below zero is sent as 0.
				request.offset = offset > 0 ? offset : 0;
			}
			EventDispatcher.getInstance().dispatch(
					0, request,GaeaManager.getAppContext());
		}
		
	}

	/**
	 * 设置数组类型session
	 */
	public void jsFunction_setArraySession(Object[] args) {
		WindowManager2 manager=((PageManager)EventDispatcher.getInstance().getManager(0)).currentStack();
		String key = JSUtil.getParamString(args, 0);
		// Stores the script value as given under the key in the current stack's stateMap; this
		// needs at least two arguments.
		manager.stateMap.put(key,args[1]);
	}
	
	/**
	 * 当duration毫秒后,间隔执行一次function或expression 间隔计时器执行
	 * @return a timerId returned for timer
	 * 
	 * 
		var timeId;
		var initialTimeLeft = 10;
		function initCounter()
		{
		timeLeft = initialTimeLeft;
		timeId = window.setInterval("updateCounter()", 1000);
		}
		function updateCounter()
		{
		if(timeLeft > 0 )
		{
		var counter = util.get("counter");
		counter.text = timeLeft;
		timeLeft--;
		}
		else
		{
		window.clearInterval(timeId);
		window.alert('Lift Off');
		}
		}
	 * 
	 */
	public int jsFunction_setInterval(Object[] args) {
		final JSWindowValue glob_ = this.glob_;
		final Context ctx_ = glob_.getPageWindow().jsEngine.getContext();

		// Each call gets its own Timer, and so its own thread; the TimerTask only queues the real
		// work on StringUtil.uiHandler.
		Timer timer = new Timer();
			final Object javaScript = args[0];
			// The delay is the script number truncated to int, for example 1000.7 becomes 1000;
			// Timer.schedule rejects a period of zero or less.
			final int wait = (int) ctx_.toNumber(args[1]);

			TimerTask task = new TimerTask() {
				
				public void run() {
					//在主线程中运行
					final TimerTask timerTask = this;
					
					try {
					StringUtil.uiHandler.post(new Runnable() {
						public void run() {
							HtmlPage page_=glob_.getPageWindow();
							// When the page or its engine is gone, this run is skipped, but the
							// Timer keeps firing until it is cleared or onDestroyed runs.
							if(page_==null||page_.jsEngine==null)
								return;
							Context ctx = page_.jsEngine.getContext();
							
							try {
								// A String is evaluated in the page's global scope; a Function is
								// invoked through JScript.call.
								if (javaScript instanceof String) {
									
									String javaScriptFnc = (String)javaScript;
									ctx.evaluateString(page_.jsEngine.glob_, javaScriptFnc,
											"javaScript", 1, null);
								} else if (javaScript instanceof Function) {
									
									JScript.call((Function) javaScript);
								} else {
									win_alert(GaeaManager.getAppContext(), "setInterval" + ResUtil.getString("exmobi_jswindowvalue_paramsfail", GaeaManager.getAppContext())); 
									// Cancelling the task stops later runs, and the Timer is
									// stopped and removed from hashMapTime_.
									timerTask.cancel();
									glob_.stopTimer(timer);
								}
								
								// After each run, the page's root element is ticked.
								page_.getRootElement().tick();
								
							} catch (Exception e) {
								// Any failure shows an alert and stops the interval for good, both
								// by cancelling the task and by removing its Timer.
								win_alert(GaeaManager.getAppContext(), e.getMessage());
								e.printStackTrace();
								timerTask.cancel();
								glob_.stopTimer(timer);

							}
						}
					});

					} catch (Exception e) {
						win_alert(GaeaManager.getAppContext(), e.getMessage());
						e.printStackTrace();
						this.cancel();

					}
				}
			};

			// The pre-increment makes ids start at 101; the timer is stored under its id before
			// scheduling, so clearInterval can find it.
			glob_.hashMapTime_.put(++glob_.timerId, timer);

			// The first run comes after wait ms, and later runs follow every wait ms.
			timer.schedule(task, wait, wait);
			return glob_.timerId;
		

	}

	/**
	 * 设置当前页面的名字
	 */
	public void jsFunction_setName(Object[] args) {
		final String title = JSUtil.getParamString(args, 0);
		// Sets the title on this object's own page, not on glob_'s page.
		getPageWindow().setPageTitle(title);
	}
	
	/**
	 * 设置session
	 */
	public void jsFunction_setStringSession(Object[] args) {
		HtmlPage page = this.glob_.getPageWindow();
		// Nothing is stored when there is no page or when either value is null; getStringSession
		// reads the value back through page.getVariable.
		if(page==null||args[0]==null||args[1]==null){
			return;
		}
		String key = JSUtil.getParamString(args, 0);
		String value = JSUtil.getParamString(args, 1);
		page.setVariable(key, value);
		
	}

	/**
	 * 当duration毫秒后,执行一次function或expression(定时器)
	 * @return a timerId returned for timer
	 */
	public int jsFunction_setTimeout(Object[] args) {
		Timer timer = new Timer();
		
		final JSWindowValue glob_ = this.glob_;
		final HtmlPage page_ =  glob_.getPageWindow();
		
		final Object javaScript = args[0];
		
		// The delay is truncated to int; Timer.schedule rejects a negative delay, while 0 runs the
		// task as soon as possible.
		final int wait = (int) glob_.getPageWindow().jsEngine.getContext().toNumber(args[1]);

		TimerTask task = new TimerTask() {
			public void run() {
				StringUtil.uiHandler.post(new Runnable() {
					@Override
					public void run() {
						
						// The Timer is stopped first, on the UI thread, so its thread ends and its
						// id is freed even when the page has gone away.
						glob_.stopTimer(timer);
						// Both the page captured at scheduling time and the current page must
						// still have an engine, otherwise the callback is dropped.
						if(page_==null||page_.jsEngine==null||glob_.getPageWindow()==null||glob_.getPageWindow().jsEngine==null)
							return;
						
						Context ctx = glob_.getPageWindow().jsEngine
								.getContext();

						try {
							if (javaScript instanceof String) {

								String javaScriptFnc = (String) javaScript;
								// String code is evaluated against the global scope of the page
								// captured at scheduling time.
								ctx.evaluateString(page_.jsEngine.glob_, javaScriptFnc,
										"javaScript", 1, null);
							} else if (javaScript instanceof Function) {

								JScript.call((Function) javaScript);
							} else {
								win_alert(GaeaManager.getAppContext(), "setTimeout" + ResUtil.getString("exmobi_jswindowvalue_paramsfail", GaeaManager.getAppContext()));
							}

						} catch (Exception e) {
							win_alert(GaeaManager.getAppContext(), e.getMessage());
							e.printStackTrace();
						}
					}
				});

			}
		};
		// Each call creates its own Timer and therefore its own thread. The Timer is stopped and
		// its entry removed when the timeout fires, or earlier by clearTimeout, clearInterval or onDestroyed.
		glob_.hashMapTime_.put(++glob_.timerId, timer);

		// Runs once after the delay; the returned id works with both clearTimeout and
		// clearInterval.
		timer.schedule(task, wait);
		return glob_.timerId;
	}

	/**
	 * The capitalised and lower-case property names share the same cached objects, so
	 * window.Document and window.document are the same wrapper.
	 */
	public JSDocumentValue jsGet_Document() {
		return getDocument();
	}
	
	public JSLocalCacheValue jsGet_LocalCache(){
		return getLocalCache();
	}
	
	/**
	 * @return log
	 */
	public JSLogValue jsGet_Log()
	{
		// Shares the log field with jsGet_log, so both property spellings return one instance.
		if (log == null) {
			log = new JSLogValue();
		}
		return log;
	}
	
	public JSPluginManager jsGet_PluginManager()
	{
		if (pluginManager == null) {
			pluginManager = new JSPluginManager(this);
		}
		return pluginManager;
	}
	
	/**
	 * @return uaamanager
	 */
	public JSUaaManager jsGet_UaaManager()
	{
		if(uaaManager == null)
		{
			uaaManager = new JSUaaManager(this);
		}
		return uaaManager;
	}

	public JSUtil jsGet_Util()
	{
		if (util == null) {
			util = new JSUtil(this);
		}
		return util;
	}

		public String jsGet_defaultStatus() {
			return defaultStatus;
		}

		public JSDocumentValue jsGet_document() {
			return getDocument();
		}

		public String jsGet_id() {
			// Needs page_ to be set; after release this dereferences null.
			return page_.pendingUrl;
		}
	
		public JSLocalCacheValue jsGet_localCache(){
			return getLocalCache();
		}
	
		/**
		 * @return log
		 */
		public JSLogValue jsGet_log()
		{
			if (log == null)
			{
				log = new JSLogValue();
			}
			return log;
		}


	 /**
	 * @return name
	 */
	public String jsGet_name() {
		 return page_.getTitle();
	 }
		/**
		 * @return objName
		 */
		public String jsGet_objName() {
			return "window";
		}

		public JSWindowValue jsGet_openner()
		{

			JSWindowValue jsThis=null;
			// Without a script on the page, the result is null.
			if (this.getPageWindow().getScript() == null)
				{

				}
				else
				{
					// A cached opener is kept only if its window is still the global object of
					// some page in the current stack; the pages are compared by identity from the
					// top down.
					jsThis = this.getPageWindow().getScript().parentGlob_;
					
					boolean bOpenerIsClose = true;
					WindowManager2 wm = ((PageManager)EventDispatcher.getInstance().getManager(0)).currentStack();
					if (jsThis != null) { // 判断parent是否已经被释放
						ArrayList arrPage = wm.getPageStack();
						for (int i = arrPage.size() - 1; i >= 0; i--) {
							Object obj = arrPage.get(i);
							HtmlPage pageTop = (HtmlPage) obj;
							JSWindowValue tempThis = pageTop.getScript().getGlobalObj();
							if (tempThis == jsThis) {
								bOpenerIsClose = false;

								break;
							}
						}
					}

					// A stale opener is cleared from the script as well, so the next lookup starts
					// from the fallback search.
					if (bOpenerIsClose) { // 已经被释放需要重新取
						jsThis = null;
						this.getPageWindow().getScript().parentGlob_ = null;
					}

					if (jsThis == null) { // 如果没有opener 就给一个根据栈顶范围向下找的parent
						// The search starts at the stack top, unless this page's pendingRequestId
						// is set to a different index; at index 0 there is nothing below, so the
						// result is null.
						int upperIndex = wm.getTopIndex();

						if (this.page_.pendingRequestId >= 0
								&& this.page_.pendingRequestId != upperIndex) {
							upperIndex = this.page_.pendingRequestId;
						}

						if (upperIndex != 0) {
							ArrayList arrPage = wm.getPageStack();
							HtmlPage lastPage_ = null;

							boolean bFind = false;
							// Finds the first non-child page at or below upperIndex and takes the
							// nearest non-child page beneath it; for [A, B, C(child)] with
							// upperIndex 2, C is skipped, B is found, and A becomes the opener.
							for (int i = upperIndex; i >= 0 && !bFind; --i) {
								if (arrPage.get(i) instanceof ChildPage) {

								} else {
									int lowers = i - 1;
									if (lowers >= 0) { // 找第一层的非子窗口
										for (int j = lowers; j >= 0; --j) {
											if (arrPage.get(j) instanceof ChildPage) {

											} else {
												lastPage_ = (HtmlPage) arrPage.get(j);
												bFind = true;

												break;
											}
										}
									}
								}
							}

							// No opener is returned when nothing is found or when the found page
							// has one fixed appId.
							if (lastPage_ == null
									|| "home_exmobi@welmerex".equals(lastPage_.appId)) {

							} else {
								// The found window is cached as parentGlob_, so the next call
								// returns it through the identity check above while its page stays
								// in the stack.
								lastPage_.pendingRequestId = upperIndex - 1; // 下次向下一层找
								jsThis = lastPage_.getScript()
								.getWindowValue();
								this.getPageWindow().getScript().parentGlob_ = jsThis;
							}

						}

					}

				}
			
			
			return jsThis;
		}

		public JSWindowValue jsGet_self() {
			return this;
		}
	
		public JSUtil jsGet_util()
		{
			if (util == null)
			{
				util = new JSUtil(this);
			}
			return util;
		}
		
	/**
	 * @return window
	 */
	public JSWindowValue jsGet_window()
	{
		return this;
	}

	/**
	 * @param defaultStatus
	 */
	public void jsSet_defaultStatus(String defaultStatus) {
		this.defaultStatus = defaultStatus;
	}

	public void jsSet_name(String name)
	{
		// Needs page_ to be set; the name is the page title.
		page_.setPageTitle(name);
	}
	
	public void onDestroyed() {
		// Cancels every Timer and then drops the map; a second call finds it null and does
		// nothing.
		if(hashMapTime_ != null&&isClearTimer){
			for(Object tTimer : hashMapTime_.values()){
				Timer timer = (Timer)tTimer;
				timer.cancel();
			}
			isClearTimer = true;
			hashMapTime_.clear();
			hashMapTime_ = null;
		}
	}

	public void release() {
		// page_ is null afterwards, so members that dereference it directly, such as getId or
		// jsGet_name, can no longer be used.
		page_ = null;
		if (document != null) {
			document.release();
			document = null;
		}
	}

	private void stopTimer(Timer timer) {
		timer.cancel();
		if (hashMapTime_ != null) {
			// Removes by value, because callers hold only the Timer and not its id; the null check
			// covers calls made after onDestroyed.
			hashMapTime_.values().remove(timer);
		}
	}

	/**
	 * 弹出提示框
	 * 
	 * @param txt
	 */
	public void win_alert(android.content.Context ctx,String txt) {
		// Shows an info dialog titled with the localised tip text and with no callback.
		String tipText = ResUtil.getString("exmobi_res_msg_tip", ctx);

		StringUtil.showAlert(AlertType.ALERT_INFO,
				tipText, txt, "",
				null, 0, ctx);

	}

	public void setName(String value) {
		page_.setPageTitle(value);		
	}

	/**
	 * Counter shared by setTimeout and setInterval; it is pre-incremented, so the first id is 101
	 * and ids do not repeat within one window.
	 */
	private int timerId = 100;
	/**
	 * Maps an Integer timer id to its Timer; it is null after onDestroyed.
	 */
	private HashMap hashMapTime_;
	
	@Override
	public String toString() {
	
		return "[Object window]";
	}
 	

}
