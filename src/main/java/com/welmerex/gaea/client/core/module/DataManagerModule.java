/*
 * Routes this module's events to outgoing requests and turns the answers back into page openings,
 * previews, script callbacks and stored startup images. handleEvent picks a handler by event type.
 * Most request handlers record a PendingRequest with a fresh id in pendingRequests and then send a
 * request carrying that id to target 3 with aSend. When a ConnRequest answer arrives,
 * handleResponse finds its entry by id, acts on its requestType and pageType, and removes the
 * entry. pendingRequests is created only by the type-1 init event, so that event must come before
 * any handler that adds or looks up entries.
 */
package com.welmerex.gaea.client.core.module;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.DateTime;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.common.xml.ConfigNode;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.config.ConnectionSettings;
import com.welmerex.gaea.client.core.action.ActionRequest;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.action.BaseView;
import com.welmerex.gaea.client.core.event.CallbackDataEvent;
import com.welmerex.gaea.client.core.event.CallbackRequest;
import com.welmerex.gaea.client.core.event.ClientUpdateMessage;
import com.welmerex.gaea.client.core.action.ConnRequest;
import com.welmerex.gaea.client.core.action.LocalPageRequest;
import com.welmerex.gaea.client.core.event.DownloadRequest;
import com.welmerex.gaea.client.core.event.FileDataRequest;
import com.welmerex.gaea.client.core.event.FormRequest;
import com.welmerex.gaea.client.core.event.FormSubmitRequest;
import com.welmerex.gaea.client.core.event.HttpRequestData;
import com.welmerex.gaea.client.net.http.HttpRequest;
import com.welmerex.gaea.client.core.event.MultipartSubmitRequest;
import com.welmerex.gaea.client.core.event.OpenDataRequest;
import com.welmerex.gaea.client.core.event.OpenLinkRequest;
import com.welmerex.gaea.client.core.event.PageOpenRequest;
import com.welmerex.gaea.client.core.event.ResetAppEvent;
import com.welmerex.gaea.client.core.event.StartupImageRequest;
import com.welmerex.gaea.client.core.event.StatusMessage;
import com.welmerex.gaea.client.core.event.SubmitRequest;
import com.welmerex.gaea.client.core.event.UploadRequest;
import com.welmerex.gaea.client.core.event.UserInfoRequest;
import com.welmerex.gaea.client.core.event.ViewRequest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.DrawableLoader;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.FormField;
import com.welmerex.gaea.client.html.view.StartupImage;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Request entries live in pendingRequests until a ConnRequest with the same requestId is handled.
 * Requests sent without an entry, such as app info or submit events, never match in
 * handleResponse.
 */
public class DataManagerModule extends BaseView {
  public static int STATE_IDLE = 0;
  public static int STATE_LOADING = 1;
  public static int STATE_DONE = 2;
  public static int STATE_FAILED = 3;
  
  /**
   * Raw list of PendingRequest, null until handleModuleInit runs. Handlers append to it and
   * handleResponse removes from it, so its size is the number of requests still waiting for an
   * answer.
   */
  public ArrayList pendingRequests;
  
  @Override
  public short getModuleId() {
    return 1;
  }

  
  /**
   * Scans from the newest entry back to the oldest and returns the first index whose requestId
   * matches. If ids repeat, the latest entry wins. It returns -1 when nothing matches, and also
   * skips null slots.
   */
  private int findPendingIndex(int reqID) {
    for(int i=pendingRequests.size()-1; i>=0; i--) {
      PendingRequest req = (PendingRequest)pendingRequests.get(i);
      if(req!=null&&req.requestId==reqID) {
        return i;
      }
    }
    return -1;
  }
  

  // Error log //
  private void handleErrorLogResponse(FormSubmitRequest req) {
    // resp stays "" unless the body decodes. Nothing at all happens when the body is null or
    // empty, so neither the log deletion nor the error parsing runs.
    String resp = "";
    if(req.data!=null&&req.data.length>0) {
      try {
        resp = new String(req.data, "utf-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      // A 200 answer means the uploaded log was accepted, so the stored log file built from "data"
      // and "emperrorlog_" is removed. Any other status only has its body run through the error
      // parser.
      if(req.statusCode==200) {
    	  String path = StringUtil.buildDataPath("data", "emperrorlog_");
    	  File log = new File(path);
        if(log.exists()) {
        	log.delete();
        }
      }
      else {
    	if(resp!=null&&resp.length()>0){
    		StringUtil.parseErrorResponse(new String(resp), 
    		      new StringBuffer("-1") , new StringBuffer(), 
    		      new StringBuffer(), new StringBuffer());
    	}   
      }
    }
  }
  /**
   * Only requestType 529 carries work; every event returns true whatever its type.
   */
  private boolean handleErrorLogEvent(FormSubmitRequest req, Context context) {
    if(req.requestType==529) { 
      // response
      handleErrorLogResponse(req);
    } else if(req.requestType==28) { 
      // request
    }
    return true;
  }
  
  // About response //
  private boolean handleResponse(ConnRequest resp, Context context) {
    // An answer with no matching entry returns false and changes nothing. This includes
    // duplicates, because the first answer removes the entry.
    int idx = findPendingIndex(resp.requestId);
    if(idx>=0) {
      // special handling: code 23
      if(23==resp.requestType) {
        processResponseStatus(resp, context);
      }
      PendingRequest req = (PendingRequest)pendingRequests.get(idx);
      
      // handle response
      if(resp.requestType!=6 && 
          resp.requestType!=7 &&
          resp.requestType!=11) {
        if(resp.requestType==15) {
          // file data response
          String previewStr = resp.headers.get("filepreview");
          // The header map is read with lower-case keys, so "Content-Type" is lowered to
          // "content-type" before lookup.
          String mimeType = resp.headers.get("Content-Type".toLowerCase());
          String[] previewType = PreviewManager.getInstance().getPreviewTypes(previewStr);
          String filename = resp.params.get("filename");
          // Only plain text, images, XML and HTML are previewed inline. A file answer of
          // application/uixml+xml is instead opened as a page with the page id from the header.
          if(mimeType!=null && (mimeType.indexOf("text/plain")>=0 
              || mimeType.startsWith("image")
              || mimeType.indexOf("text/xml")>=0
              || mimeType.indexOf("text/html")>=0)) {
            PreviewManager.getInstance().showPreview(req, resp.data, 
                previewType, context, resp.previewMode, filename);
          } else if(mimeType!=null && mimeType.indexOf("application/uixml+xml")>=0){
            String xml = new String(resp.data);
            String pageID = resp.headers.get("pageid");
            OpenDataRequest opendata = new OpenDataRequest();
            opendata.content = xml;
            opendata.appId = req.appId;
            opendata.triggeredByAction = req.triggeredByAction;
            opendata.openType = req.target;
            
            if(pageID!=null && pageID.length()>0) {
              opendata.pageId = pageID;
            }
            opendata.pagePath = req.pagePath;
            aSend(0, opendata, context);
          }
        } else if(resp.requestType==26) {
          // download response
          String previewStr = resp.headers.get("filepreview");
          String mimeType = resp.headers.get("Content-Type".toLowerCase());
          String[] previewType = PreviewManager.getInstance().getPreviewTypes(previewStr);
          String filename = resp.params.get("filename");
          // A download answer shows a preview only for the same four content kinds; other content
          // gets no action here.
          if(mimeType!=null && (mimeType.indexOf("text/plain")>=0 
              || mimeType.startsWith("image")
              || mimeType.indexOf("text/xml")>=0
              || mimeType.indexOf("text/html")>=0)) {
            PreviewManager.getInstance().showDownloadPreview(req, resp.data, 
                previewType, resp.downloadInfo, context, resp.previewMode, filename);
          }
        } else if(resp.requestType==18) {
          notifyCallback(resp, req);
        } else if(resp.requestType==25) {
          handleStartupImageResponse(resp);
        }
      } else {
        // Page or TXT response
        int pageType = resp.pageType;
        // pageType 1 is a page body. A reload with page content goes through dispatchPageLoad.
        // Otherwise the body is opened as page XML unless the request asked for a view switch.
        if(pageType==1) {
          if(!req.isViewSwitch) {
            if(resp.isReload) {
              dispatchPageLoad(resp, req, context); 
            }else{
              String xml = new String(resp.data);
              String pageID = resp.headers.get("pageid");
              OpenDataRequest opendata = new OpenDataRequest();
              opendata.pageUrl = req.pageUrl;
              opendata.content = xml;
              opendata.appId = req.appId;
              opendata.triggeredByAction = req.triggeredByAction;
              opendata.openType = req.target;
              
              if(pageID!=null && pageID.length()>0) {
                opendata.pageId = pageID;
              }
              if(req.pushIdentifier!=null && req.pushIdentifier.length()>0){
                opendata.pushIdentifier = req.pushIdentifier;
              }
              if(req.channelId!=null && req.channelId.length()>0){
                opendata.channelId = req.channelId;
              }
              opendata.pagePath = req.pagePath;
              
              // When the request came from an action but the page is not active, the open is
              // posted through StringUtil.postOpenPage instead of being sent straight away.
              if(req.triggeredByAction && !StringUtil.isPageActive(GaeaManager.appContext)) {
                StringUtil.postOpenPage(opendata, context);
              } else {
                aSend(0, opendata, context);
              }
            }
          } else if(req.isViewSwitch) {
            // Page switch
            ViewRequest viewReq = new ViewRequest();
            viewReq.targetName = req.targetName;
            viewReq.ownerView = req.ownerView;
            viewReq.requestUrl = req.requestUrl;
            viewReq.data = resp.data;
            viewReq.appId = req.appId;
            viewReq.callbackType = req.callbackType;
            viewReq.callbackName = req.callbackName;
            viewReq.location = req.location;
            viewReq.extraData = resp.extraData;
            aSend(0, viewReq, context);
          } else if(req.isDataRequest) {
            // handle the data response
            String xml = new String(resp.data);
            String pageID = resp.headers.get("pageid");
            OpenDataRequest opendata = new OpenDataRequest();
            opendata.content = xml;
            opendata.appId = req.appId;
            opendata.triggeredByAction = req.triggeredByAction;
            // A data request always opens with type 0, not with the request's own target.
            opendata.openType = 0;
            if(pageID!=null && pageID.length()>0) {
              opendata.pageId = pageID.toString();
            }
            opendata.pagePath = req.pagePath;
            aSend(0, opendata, context);
          }
        } else if(!req.isViewSwitch && !req.isDataRequest) {
          if(pageType!=2 && pageType!=3 && pageType!=4 || !req.isViewSwitch && !req.isDataRequest) {
            if((pageType==2 || pageType==3 || pageType==4) && !req.isViewSwitch && resp.data.length>0) {
              String previewStr = resp.headers.get("filepreview");
              String mimeType = resp.headers.get("Content-Type".toLowerCase());
              String[] previewType = PreviewManager.getInstance().getPreviewTypes(previewStr);
              String filename = resp.params.get("filename");
              if(mimeType!=null && (mimeType.indexOf("text/plain")>=0 
                  || mimeType.startsWith("image")
                  || mimeType.indexOf("text/xml")>=0
                  || mimeType.indexOf("text/html")>=0)) {
                PreviewManager.getInstance().showPreview(req, resp.data, 
                    previewType, context, resp.previewMode, filename);
              }
            }
          } else {
            // Page switch
            ViewRequest viewReq = new ViewRequest();
            viewReq.targetName = req.targetName;
            viewReq.ownerView = req.ownerView;
            viewReq.requestUrl = req.requestUrl;
            viewReq.data = resp.data;
            viewReq.appId = req.appId;
            viewReq.callbackType = req.callbackType;
            viewReq.callbackName = req.callbackName;
            viewReq.location = req.location;
            viewReq.extraData = resp.extraData;
            aSend(0, viewReq, context);
          }
        } else {
          // Page switch
          ViewRequest viewReq = new ViewRequest();
          viewReq.targetName = req.targetName;
          viewReq.ownerView = req.ownerView;
          viewReq.requestUrl = req.requestUrl;
          viewReq.data = resp.data;
          viewReq.appId = req.appId;
          viewReq.callbackType = req.callbackType;
          viewReq.callbackName = req.callbackName;
          viewReq.location = req.location;
          viewReq.extraData = resp.extraData;
          aSend(0, viewReq, context);
        }
      }
      // The entry is removed whatever branch ran, so each pending request is answered at most
      // once.
      pendingRequests.remove(idx);

      return true;
    }
    return false;
  }
  
  //回调处理
  private boolean notifyCallback(ConnRequest resp,PendingRequest req){
  	// callbackType 2 sends the body back as a success callback and 3 as a failed one, both to the
  	// event id the request was registered with. Other values send nothing. The listener, if its
  	// view is still alive, gets the raw data as well.
  	if(req.callbackType==2){
      //callback
      ConnRequest callReq = new ConnRequest();
      callReq.data = resp.data;
      callReq.appId = req.appId;
      callReq.callbackKey = req.callbackKey;
      callReq.callbackType = 2;
      aSend(req.callbackEventId, callReq,GaeaManager.getAppContext());
  		}else if(req.callbackType==3){
      //callbackfailed
      ConnRequest callfailedReq = new ConnRequest();
      callfailedReq.data = resp.data;
      callfailedReq.appId = req.appId;
      callfailedReq.callbackKey = req.callbackKey;
      callfailedReq.callbackType = 3;
      callfailedReq.callbackName = req.callbackName;
      aSend(req.callbackEventId, callfailedReq,GaeaManager.getAppContext());
  	  }
		if((req.listener != null) &&ViewManager.getInstance().isViewAlive(req.listener)){
			CallbackDataEvent eventNP=new CallbackDataEvent();
			eventNP.data = resp.data;
			req.listener.handleEvent(eventNP, GaeaManager.getAppContext());				
		}
  	return true;	
  }

  private void dispatchPageLoad(ConnRequest resp,PendingRequest req,Context context) {
    // With page content present, the content becomes the page and the response body is passed as
    // its data. Without it, the whole response goes to its own listener when that view is alive.
    if(resp.pageContent!=null && resp.pageContent.length()>0) {
    String xml = new String(resp.data);
    String pageID = resp.headers.get("pageid");
    OpenDataRequest opendata = new OpenDataRequest();
    opendata.pageUrl = req.pageUrl;
    opendata.content = resp.pageContent;
    opendata.data = xml;
    opendata.appId = req.appId;
    opendata.triggeredByAction = req.triggeredByAction;
    opendata.openType = req.target;
    
    if(pageID!=null && pageID.length()>0) {
      opendata.pageId = pageID;
    }
    if(req.pushIdentifier!=null && req.pushIdentifier.length()>0){
      opendata.pushIdentifier = req.pushIdentifier;
    }
    if(req.channelId!=null && req.channelId.length()>0){
      opendata.channelId = req.channelId;
    }
    opendata.pagePath = req.pagePath;
    
    if(req.triggeredByAction && !StringUtil.isPageActive(GaeaManager.appContext)) {
      StringUtil.postOpenPage(opendata, context);
    } else {
      aSend(0, opendata, context);
    }
    }else{
   	 if(ViewManager.getInstance().isViewAlive(resp.listener)){
	    	resp.listener.handleEvent(resp, GaeaManager.getAppContext());		 
	     }
    }
  }
  
  // Evaluates the server status of a response and notifies the script callbacks //
  private int processResponseStatus(ConnRequest resp, Context context) {
    // code and message are filled by parseErrorResponse and feed both the JS info object and the
    // error dialog. A null body is parsed as "".
    String xml = resp.data!=null ? new String(resp.data) : "";
    StringBuffer code = new StringBuffer();
    StringBuffer message = new StringBuffer();
    boolean hasError = StringUtil.parseErrorResponse(xml, code, message, new StringBuffer(), new StringBuffer());
    // Server codes "1011" and "101" skip all status handling, callbacks and dialogs.
    if(!code.toString().equals("1011") && !code.toString().equals("101")) {
      // Status rule: a parsed error gives 500; otherwise any status except 404, 403 or 7001
      // becomes 200 and "0" is appended to code. So with no error and an empty code, info.status
      // later reads 0.
      if(hasError) {
        resp.statusCode = 500;
      } else if(resp.statusCode!=404 && resp.statusCode!=403 && resp.statusCode!=7001) {
        resp.statusCode = 200;
        code.append("0");
      } else {
        resp.statusCode = resp.statusCode;
      }
      // A dead page or a missing responseInfo returns before the dialog and progress steps below,
      // so neither is shown for that answer.
      if(resp.successCallback!=null || resp.failCallback!=null) {
        HtmlPage page = resp.page;
        if(!ViewManager.getInstance().isViewAlive(page)) {
          return 0;
        }
        JScript script = page.getScript();
        if(resp.responseInfo==null) {
          return 0;
        }
        JSResponseInfoValue info = resp.responseInfo;
        info.status = StringUtil.parseInt(code.toString(), -1);
        if(resp.data!=null) {
          info.responseText = new String(resp.data);
        }
        if(script!=null) {
          // The success callback gets the parsed code and the body. The fail callback instead gets
          // the numeric status and StringUtil.getLastErrorMessage(). Either call returns at once,
          // so no dialog follows.
          if(resp.statusCode==200) {
            if(resp.successCallback!=null) {
              script.callJSFunction(resp.successCallback, new Object[]{info});
              return 0;
            }
          } else if(resp.failCallback!=null) {
            info.status = resp.statusCode;
            info.responseText = StringUtil.getLastErrorMessage();
            script.callJSFunction(resp.failCallback, new Object[]{info});
            return 0;
          }
        }
      }
      // Reached when no callback took the answer. A 500 or 412 sends status message 26 and shows
      // the server error with the parsed message and code. A 200 or any other status outside 404,
      // 403 and 7001 dismisses the progress display.
      if(resp.statusCode!=200 && (resp.statusCode==500 || resp.statusCode==412)) {
        StatusMessage statusMessage = new StatusMessage();
        statusMessage.messageId = 26;
        aSend(0, statusMessage, context);
        StringUtil.showServerError(message.toString(), code.toString(), resp.appId, GaeaManager.getAppContext(), "");
      } else if(resp.statusCode!=404 && resp.statusCode!=403 && resp.statusCode!=7001) {
        StringUtil.dismissProgress(GaeaManager.getAppContext());
      }
    }
    return 0;
  }
  
  // Tasks from subtask request //
  private boolean handleSubRequest(CallbackRequest req) {
    // Registered as type 18 so that its answer in handleResponse goes to notifyCallback, which
    // needs the callback type, name, event id, key and listener stored here.
    PendingRequest pr = new PendingRequest();
    pr.requestId = StringUtil.nextRequestId();
    pr.ownerView = null;
    pr.targetName = null;
    pr.triggeredByAction = false;
    pr.isDataRequest = false;
    pr.target = -1;
    pr.requestType = 18;
    pr.appId = req.appId;
    pr.requestUrl = req.url;
    pr.pagePath = "";
    pr.isViewSwitch = false;
    pr.callbackType = req.callbackType;
    pr.callbackName = req.callbackName;
    pr.callbackEventId = req.callbackEventId;
    pr.callbackKey = req.callbackKey;
    pr.listener = req.listener;
    pendingRequests.add(pr);
    
    // The request is copied and given the pending id; only the copy is sent, so the answer can be
    // matched.
    CallbackRequest reqBase = new CallbackRequest(req);
    reqBase.requestId = pr.requestId;
    aSend(3, reqBase, GaeaManager.getAppContext());
    
    return true;
  }

  // handle cached page request //
  public boolean handleCachedPage(PageOpenRequest req, Context context) {
    // A null cache read returns false and sends nothing; any non-null content, even empty, opens a
    // page.
    String content = FileUtil.readPageCache(req.path, context);
    if(content!=null) {
      OpenDataRequest od = new OpenDataRequest();
      od.content = content;
      od.openType = req.target;
      od.triggeredByAction = req.triggeredByAction;
      od.appId = req.appId;
      od.pagePath = req.pagePath;
      od.openMode = req.openMode;
      od.pageUrl = req.path;
      od.pushIdentifier = req.pushIdentifier;
      od.channelId = req.channelId;
      if(od.triggeredByAction && !StringUtil.isPageActive(GaeaManager.appContext)) {
        StringUtil.postOpenPage(od, context);
      } else {
        aSend(0, od, context);
      }
      return true;
    }
    return false;
  }

  // local page: a link of a page to a page file of the app //
  private boolean handleLocalPage(LocalPageRequest req, Context context) {
    // Returns false and opens nothing when the file cannot be read.
    String content = FileUtil.readText(req.url, context);
    if(content==null || content.length()==0) {
      return false;
    }
    OpenDataRequest od = new OpenDataRequest();
    od.content = content;
    od.appId = req.appId;
    // The page's own path is the base its relative links resolve against.
    od.pageName = req.url;
    od.pageParam = req.url;
    // the query of the link: the page's parameters (window.getParameter)
    od.resources = req.params;
    od.openType = req.mode;
    od.newStack = req.isNew;
    od.pushIdentifier = req.pushIdentifier;
    od.channelId = req.channelId;
    aSend(0, od, context);
    return true;
  }

  // action request //
  private boolean handlePushRequest(ActionRequest req, Context context) {
    // 这里要给pending添加参数用来判断要处理什么数据
    PendingRequest pr = new PendingRequest();
    pr.requestId = StringUtil.nextRequestId();
    pr.ownerView = req.ownerView;
    pr.sourceUrl = req.sourceUrl;
    pr.targetName = req.targetName;
    pr.triggeredByAction = req.triggeredByAction;
    pr.isDataRequest = req.isDataRequest;
    pr.target = req.target;
    pr.requestType = req.requestType;
    pr.appId = req.appId;
    pr.requestUrl = req.url;
    pr.pagePath = req.pagePath;
    pr.isViewSwitch = req.isViewSwitch;
    pr.callbackName = req.callbackName;
    pr.callbackType = req.callbackType;
    // For a view switch the target location is the "url" parameter, and the ViewRequest built from
    // the answer carries it.
    if(pr.isViewSwitch) {
      pr.location = req.params.get("url");
    }
    if(req.params!=null) {
      String push = req.params.get("pushidentifier");
      String channel = req.params.get("channelid");
      pr.pageUrl = req.params.get("url");
      // Pages add pushidentifier and channelid only when they have them.
      if(push != null && push.length()>0) {
    	  pr.pushIdentifier = push;
      }
      if(channel != null && channel.length()>0) {
    	  pr.channelId = channel;
      }
    }

    pendingRequests.add(pr);
    // The same request id goes on the outgoing request so the answer can be matched to the entry
    // added just above.
    HttpRequest hr = new HttpRequest(req.appId, req.requestType);
    hr.params = req.params;
    hr.requestId = pr.requestId;
    hr.requestTag = req.requestTag;
    hr.requestGroup = req.requestGroup;
    hr.requestMode = req.requestMode;
    hr.isViewSwitch = req.isViewSwitch;
    hr.callbackName = req.callbackName;
    hr.callbackType = req.callbackType;
    hr.sourceUrl = req.sourceUrl;
    hr.targetName = req.targetName;
    hr.ownerView = req.ownerView;
    hr.postData = req.postData;
    hr.postFile = req.postFile;
    hr.callback = req.callback;
    hr.url = req.url;
    // an element that takes the answer's bytes (an image) gets them back on its page
    if(req.binaryResponse) {
      hr.page = req.page;
      hr.target = (PageView) req.listener;
    }

    aSend(3, hr, context);

    return true;
  }
  
  //应用初始化启动获取启动图片配置
  public boolean handleStartupImageResponse(ConnRequest reqEvent){
	  // Only a 200 answer is processed; other statuses skip both parsing and
	  // cleanOldStartupImages.
	  if(reqEvent.statusCode == 200){
		  String imageContent = new String(reqEvent.data);
		  Log.e("DataManagerModule", "handleGetClientStartupImageRsp@@##==="+imageContent);
		  //解析数据，存储启动图片数据
		  ArrayList<StartupImage> savedImages = null;
		  ConfigNode root = XmlParser.parse(imageContent);
		  if(root != null){
			  ArrayList<ConfigNode> imagesNode = root.getChildren("image");
			  if(imagesNode != null && imagesNode.size()>0){
				  ConnectionSettings appConfigData = AppConfig.getConnectionSettings();
				  String serverAddr = appConfigData.serverAddress;
				  int serverPort = appConfigData.serverPort;
				  for(int j=0;j<imagesNode.size();j++){
					  ConfigNode imgNode = imagesNode.get(j);
					  StartupImage imgBean = new StartupImage();
					  ConfigNode imgId = imgNode.getChild("id");
					  if(imgId != null){
						  imgBean.id = imgId.getText();
					  }
					  ConfigNode imgStarttime = imgNode.getChild("starttime");
					  if(imgStarttime != null){
						  imgBean.startTime = imgStarttime.getText();
					  }
					  ConfigNode imgEndtime = imgNode.getChild("endtime");
					  if(imgEndtime != null){
						  imgBean.endTime = imgEndtime.getText();
					  }
					  ConfigNode imgMsg = imgNode.getChild("msg");
					  if(imgMsg != null){
						  imgBean.message = imgMsg.getText();
					  }
					  ConfigNode urlConfigNode = imgNode.getChild("url");
					  if(urlConfigNode!=null){
						  String url = urlConfigNode.getText();
						  StringBuffer urlTemp = new StringBuffer();
						  urlTemp.append("http://").append(serverAddr).append(":").append(serverPort);
						  urlTemp.append("/").append(url);
						  //替换远程地址中非法字符
						  url = urlTemp.toString().replace("\\", "/");
						  imgBean.url = url;
					  }
					  
					  //图片数据存储处理
					  StartupImage savedImage = DrawableLoader.getInstance().findStartupImage(imgBean.id);
					  // Only ids not already stored are downloaded; an id already known keeps its
					  // earlier file and fields.
					  if(savedImage == null){
						  //存储数据
						  DrawableLoader.getInstance().addStartupImage(imgBean);
					      URL url = null; 
					      try {
					        url = new URL(imgBean.url); 
					      } catch (MalformedURLException e) {
					            e.printStackTrace();
					            DrawableLoader.getInstance().removeStartupImage(imgBean.id);
					            continue;
					      }
					      
					      HttpURLConnection conn = null;
					      try {
					        conn = (HttpURLConnection)url.openConnection();
					      } catch (IOException e) {
					            e.printStackTrace();
					            DrawableLoader.getInstance().removeStartupImage(imgBean.id);
					            continue;
					      }
					         
					      InputStream in = null;
					      FileOutputStream out = null;

					      String rtnFilePath = "";
					      try {
					    	  in = conn.getInputStream();
						      if(in != null){
						      // The file goes to sys:data/startupimg/<id>.jpg. The directory is
						      // created when missing and any old file of that name is replaced. If
						      // getInputStream gives null, rtnFilePath stays "" and that empty
						      // path is recorded.
						      rtnFilePath = StringUtil.resolvePath("sys:data/startupimg");
						      File tmpFileDir = new File(rtnFilePath);
						      if(!tmpFileDir.exists()){
						    	  tmpFileDir.mkdirs();
						      }
						      rtnFilePath = rtnFilePath + "/" + imgBean.id + ".jpg";
						      File tmpFile = new File(rtnFilePath);
						      // An id whose path resolves outside the startup-image directory
						      // raises an IOException, which goes through the same removal path as
						      // a failed download.
						      if(!isInsideDir(tmpFileDir, tmpFile)){
						    	  throw new IOException("Invalid startup image id: " + imgBean.id);
						      }
						      if(tmpFile.exists()){
						    	  tmpFile.delete();
						      }
						      out = new FileOutputStream(rtnFilePath);
						      int length = -1;
						      byte[] buffer = new byte[1024];
						      while ((length = in.read(buffer)) > 0) {
						            out.write(buffer, 0, length);
						      }
						      }
					      } catch (IOException e) {
					    	  //clean data and rebuild data
					    	  DrawableLoader.getInstance().removeStartupImage(imgBean.id);
					    	  e.printStackTrace();
					    	  continue;
					      }finally {
					          if (out != null) {
					              try {
					                  out.close();
					              } catch (IOException e) {
					              }
					          }
					          FileUtil.close(in);
					          if (conn != null) {
					              conn.disconnect();
					          }
					      }
					      
					      // The stored record is found again and updated with the local file path
					      // so it points at the downloaded file.
					      savedImage = DrawableLoader.getInstance().findStartupImage(imgBean.id);
					      if(savedImage != null){
					    	  savedImage.localPath = rtnFilePath;
					    	  DrawableLoader.getInstance().updateStartupImage(savedImage);
					      }
					  }
				  }
			  }
			  //清理数据
			  savedImages = DrawableLoader.getInstance().getStartupImages();
			  for(int i=0;i<savedImages.size();i++){
				  StartupImage eachSavedImage = savedImages.get(i);
				  boolean isExist = false;
				  for(int j=0;j<imagesNode.size();j++){
					  ConfigNode imgNode = imagesNode.get(j);
					  ConfigNode imgId = imgNode.getChild("id");
					  if(imgId == null){
						  // A node without an id is skipped; the scan goes on with the next node.
						  continue;
					  }
					  String imageId = imgId.getText();
					  if(imageId != null){
						  if(imageId.equalsIgnoreCase(eachSavedImage.id)){
							  isExist = true;
							  break;
						  }
					  }
				  }
				  if(!isExist){
					  //clean image
					  File cleanImage = new File(eachSavedImage.localPath);
					  if(cleanImage.exists()){
						  cleanImage.delete();
						  
						  String welcomeImagePath = AppConfig.getRootPath() + "data/welcomeimage/"+
					          eachSavedImage.id + ".jpg";
						  File welcomeImage = new File(welcomeImagePath);
						  if(welcomeImage.exists()){
							  welcomeImage.delete();
						  }
					  }
					  DrawableLoader.getInstance().removeStartupImage(eachSavedImage.id);
				  }
			  }
		  }
		  //根据配置，清理数据和设置数据
		  cleanOldStartupImages();
	  }
	  return true;
  }
  
  private static boolean isInsideDir(File dir, File file) throws IOException {
	  // Canonical paths resolve "..", and the separator is added before the prefix test. So
	  // "/d/startupimg2/x.jpg" does not count as inside "/d/startupimg", while
	  // "/d/startupimg/x.jpg" does.
	  String base = dir.getCanonicalPath();
	  String target = file.getCanonicalPath();
	  return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
  }
  
  // get startup image//
  public boolean handleStartupImageRequest(StartupImageRequest req) {
	// A missing address, a port of zero or less, or no server config sends client-update message
	// 1005 with a 5000 delay and no dialog. No startup-image request is made in that case.
	ConnectionSettings appConifgData = AppConfig.getConnectionSettings();
	String address = appConifgData.serverAddress;
	int port = appConifgData.serverPort;
	
    boolean isNeedStartTime = false;
    if(address.length() <= 0 || port <= 0){
    	isNeedStartTime = true;
    }
    
    if(!AppConfig.getInstance().hasServerConfig()){
    	isNeedStartTime = true;
    }
    
    if(isNeedStartTime){
		ClientUpdateMessage clientUpdateMessage =new ClientUpdateMessage();
		clientUpdateMessage.messageId = 1005;
		clientUpdateMessage.showDialog = false;
		clientUpdateMessage.delay = 5000;
		aSend(0,clientUpdateMessage,GaeaManager.getAppContext());
    }else if(AppConfig.getInstance().isStartupImageEnabled()){
	  // Sent only when startup images are enabled and startupImageRequested is false. The entry
	  // has just an id, and the type-25 answer is handled by handleStartupImageResponse.
	  if(isNeedStartTime || !AppConfig.getInstance().startupImageRequested){
		  Log.e("startupimg", "@@@@@@@@@@@startupimg###########=== isNeedStartTime==" + isNeedStartTime);
		  PendingRequest pr = new PendingRequest();
	      pr.requestId = StringUtil.nextRequestId();
	      
	      pendingRequests.add(pr);
	      
	      String strUrl = AppConfig.getInstance().portalAppId;
	      HttpRequest hr = new HttpRequest(strUrl,25);
	      hr.requestId = pr.requestId;
	      
	      aSend(3, hr,GaeaManager.getAppContext());
	  }
    }
    
    return true;
  }
  
  /**
   * Expired images (now past end time) are deleted along with their welcome copies and records.
   * Images not yet started are skipped. Among images in range, the one updated most recently is
   * chosen.
   */
  public void cleanOldStartupImages(){
	  ArrayList<StartupImage> savedImagesLogin = DrawableLoader.getInstance().getStartupImages();
	  //1.取出第一页面显示(在效期内，且差值最小的)
	  int curTime = new DateTime().getSeconds();
	  // maxDiffTime starts at the current time, so an in-range image counts only when its update
	  // time is above zero. For example, at now=1000 with update times 400 and 900 the differences
	  // are 600 and 100, and the image updated at 900 is chosen.
	  int maxDiffTime = curTime;
	  int diffTime = 0;
	  int outdateImgIndex = -1;
	  for(int i =0;i<savedImagesLogin.size();i++){
		  StartupImage eachSavedImage = savedImagesLogin.get(i);
		  DateTime startTime = DateTime.parseDate(eachSavedImage.startTime);
		  DateTime endTime = DateTime.parseEndDate(eachSavedImage.endTime);
		  DateTime updateTime = DateTime.parseDate(eachSavedImage.updateTime);
		  
		  int startTimeSeconds = startTime.getSeconds();
		  int endSeconds = endTime.getSeconds();
		  int updateSeconds = updateTime.getSeconds();
		  
		  if(curTime > endSeconds){
			  //outdate remove it
			  File oldImage = new File(eachSavedImage.localPath);
			  if(oldImage.exists()){
				  oldImage.delete();
				  
				  String welcomeImagePath = AppConfig.getRootPath() + "data/welcomeimage/"+
			          eachSavedImage.id + ".jpg";
				  File welcomeImage = new File(welcomeImagePath);
				  if(welcomeImage.exists()){
					  welcomeImage.delete();
				  }
			  }
				  
			  DrawableLoader.getInstance().removeStartupImage(eachSavedImage.id);
		  }else if(curTime < startTimeSeconds){
			  //只处理效期内的数据
			  continue;
		  }else{
			  diffTime = curTime - updateSeconds;
			  if(diffTime < maxDiffTime){
				  maxDiffTime = diffTime;
				  outdateImgIndex = i;
			  }
		  }
	  }
	  if(outdateImgIndex != -1){
		  //clean welcomeimage,cp nearest image
		  StartupImage eachSavedImage = savedImagesLogin.get(outdateImgIndex);
		  
		  File oldImage = new File(eachSavedImage.localPath);
		  if(oldImage != null && oldImage.exists()){
			  String welcomeImagePath = AppConfig.getRootPath() + "data/welcomeimage/"+
		        eachSavedImage.id + ".jpg";
			  File welcomeImage = new File(welcomeImagePath);
			  // If the chosen image has no welcome copy yet, every file in the welcome directory
			  // is deleted first. Its local file is then copied in under the same name, so at most
			  // that one image is left there.
			  if(!welcomeImage.exists()){
				  String welcomeImageDirPath =AppConfig.getRootPath() + "data/welcomeimage/";
				  File welcomeDir =  new File(welcomeImageDirPath);
				  if(welcomeDir.exists()){
					  File[] welcomeFiles = welcomeDir.listFiles();
					  if(welcomeFiles != null && welcomeFiles.length>0){
						  for(int k=0;k<welcomeFiles.length;k++){
							  welcomeFiles[k].delete();
						  }
					  }
				  }
				  FileUtil.copyFile(oldImage, new File(welcomeImageDirPath+oldImage.getName()));
			  }
		  }
	  }
  }
  

  // event dispatch //
  @Override
  public boolean handleEvent(AppPaths evt, Context context) {
    boolean v = true;
    // Returns the chosen handler's result. Unknown types return true.
    switch(evt.getEventType()) {
      case 1:
        v=handleModuleInit(evt, context);
        break;
      case 3:
        v=acknowledgeEvent();
        break;
      case PageOpenRequest.TYPE:
        v=handleCachedPage((PageOpenRequest)evt, context);
        break;
      case LocalPageRequest.TYPE:
        v=handleLocalPage((LocalPageRequest)evt, context);
        break;
      case ActionRequest.TYPE:
        v=handlePushRequest((ActionRequest)evt, context);
        break;
      case FormRequest.TYPE:
          v=handleWebRequest((FormRequest)evt, context);
          break;
      case ResetAppEvent.TYPE:
    	  v=handleAppInfoRequest((ResetAppEvent)evt, context);
    	  break;
      case ConnRequest.TYPE:
        v=handleResponse((ConnRequest)evt, context);
        break;
      case FileDataRequest.TYPE:
    	  v=handleHttpRequest((FileDataRequest)evt, context);
          break;
      case CallbackRequest.TYPE:          
        v=handleSubRequest((CallbackRequest)evt);
        break;
      case UserInfoRequest.TYPE:
    	  v=handleUserInfoRequest((UserInfoRequest)evt, context);
    	  break;
      case HttpRequestData.TYPE: {
        // an image preview's page: asked of the server as the page of the file it previews, the
        // answer going to the waiting preview; the page's type (loadPage's paramType, "0" for
        // the page as text) goes as the request's type
        HttpRequestData page = (HttpRequestData)evt;
        FileDataRequest file = new FileDataRequest();
        file.appId = page.appId;
        file.requestUrl = page.url;
        file.fileUrl = page.url;
        file.pageNumber = page.page;
        file.fileType = page.pageParam;
        file.charset = page.charset;
        v=handleHttpRequest(file, context);
        break;
      }
      case StartupImageRequest.TYPE:
    	  v=handleStartupImageRequest((StartupImageRequest)evt);
    	  break;
      case DownloadRequest.TYPE:
    	  v=handleDownloadRequest((DownloadRequest)evt, context);
    	  break;
      case UploadRequest.TYPE:
    	  v=handleUploadRequest((UploadRequest)evt, context);
    	  break;
      case OpenLinkRequest.TYPE: {
        // a page switch bar's page: its url with the page number, opened as the page's own link
        OpenLinkRequest link = (OpenLinkRequest)evt;
        // The page number is appended to the link's url as a query parameter. For example, "list"
        // with label "3" gives "list?currentpage=3", and a url that already has "?" gets
        // "&currentpage=3". openType must parse as a short.
        v=StringUtil.getCurrentPage().handleUrl(new PageLink(link.requestId + (link.requestId.indexOf('?')<0 ? "?" : "&") + "currentpage=" + link.pageLabel, Short.parseShort(link.openType), link.appId), null, false, context);
        break;
      }
      case FormSubmitRequest.TYPE: {
        v=handleErrorLogEvent((FormSubmitRequest)evt, context);
        break;
      }
      // Types 112 to 114 are forwarded unchanged to target 2 and report false.
      case 112:
      case 113:
      case 114:
        aSend(2, (SubmitRequest)evt, context);
        v=false;
        break;
      default:
        v=true;
        break;
    }
    
    return v;
  }
  
  // Webpage Request //
  private boolean handleWebRequest(FormRequest req, Context context) {
    // Missing params are replaced by an empty FormData so the lookups below do not need null
    // checks.
    if(req.params==null) {
      req.params = new FormData();
    }
    
    String url = req.headers.get("url");
    String appId = "";
    // The form's own "appid" is honoured only when form submission is enabled. An absent or empty
    // value falls back to the request's appId.
    if(AppConfig.getInstance().formSubmitEnabled) {
      appId = req.params.get("appid");
    }
    String target = req.params.get("target");
    if(appId==null || appId.length()<=0) {
      appId = req.appId;
    }
    PendingRequest pr = new PendingRequest();
    pr.requestId = StringUtil.nextRequestId();
    pr.pagePath = StringUtil.getUrlPath(url);
    pr.appId = appId;
    pr.target = StringUtil.parseTarget(target);
    if(req.params!=null) {
      String push = req.params.get("pushidentifier");
      if(push!=null && push.length()>0) {
    	  pr.pushIdentifier = push;
      }
      String channel = req.params.get("channelid");
      if(channel!=null && channel.length()>0) {
    	  pr.channelId = channel;
      }
    }

    pendingRequests.add(pr);
    
    // Multipart is used only with files present, form submission enabled and no "Range" parameter.
    // Otherwise a plain FormRequest copy is sent with the same pending id.
    if(req.files!=null && req.files.size()>0) {
      if(AppConfig.getInstance().formSubmitEnabled) {
        String range = req.params.get("Range");
        if(range==null || range.length()<=0) {
          // Files present: submit as multipart form
          MultipartSubmitRequest submit = new MultipartSubmitRequest();
          // The key is built before params, headers and files are moved to the submit request and
          // cleared on req, because buildFormKey reads req.headers and req.files.
          String formSubmitId = this.buildFormKey(req);
          // Add form content
          submit.params = req.params; req.params = null;
          submit.params.put("formsubmitid", formSubmitId);
          submit.params.put("appid", req.appId);
          // Add header
          submit.headers = req.headers; req.headers = null;
          // Add file items
          submit.files = req.files; req.files = null;
          submit.submitTarget = req.submitTarget;
          submit.callback = req.callback;
          submit.requestId = pr.requestId;
          aSend(3, submit, context);
          return true;
        }
      }
    }
    FormRequest webReq = new FormRequest(req);
    webReq.requestId = pr.requestId;
    webReq.callback = req.callback;
    aSend(3, webReq, context);
    
    return true;
  }
  
  // Calculate the hash string //
  public String buildFormKey(FormRequest req) {
    // Concatenates every header key and value, then every file entry. For odd-index entries whose
    // value is an existing file path, it also adds the file length. The MD5 of the result is the
    // key, so the same form with a changed file size gives a different key.
    StringBuffer str = new StringBuffer(500);
    // header
    for(int i=0; i<req.headers.size(); i++) {
      String key = req.headers.getKeyAt(i);
      String val = req.headers.getValueAt(i);
      str.append(key).append(val);
    }
    // data
    for(int i=0; i<req.files.size(); i++) {
      String key = req.files.getKeyAt(i);
      String val = req.files.getValueAt(i);
      str.append(key).append(val);
      if(i%2!=0) {
        File f = new File(val);
        if(f.exists()) {
          str.append(f.length());
        }
      }
    }
    String s = str.toString();
    return StringUtil.md5(s);
  }

  private boolean handleHttpRequest(FileDataRequest req, Context context) {
	      // An absent or empty page number defaults to "1" before the MD5 is taken, so it takes
	      // part in the cache lookup.
	      if(req.pageNumber==null || req.pageNumber.length()<=0) {
	        req.pageNumber = "1";
	      }
	      
          String MD5 = PreviewManager.getInstance().getRequestMd5(req);
	      // A file already cached under this MD5 is opened locally and no request is made. The
	      // method returns false on both paths.
	      if(PreviewManager.getInstance().openCachedFile(req,
	          MD5,context,req.fileName)) {
	        return false;
	      }
	      PendingRequest pr = new PendingRequest();
	      pr.requestId = StringUtil.nextRequestId();
	      pr.ownerView = null;
	      pr.targetName = null;
	      pr.triggeredByAction = false;
	      pr.isDataRequest = false;
	      pr.target = req.target;
	      pr.requestType = 15;
	      pr.appId = new String(req.appId);
	      pr.requestUrl = new String(req.requestUrl);
	      pr.pagePath = "";
	      pr.isViewSwitch = false;
	      pr.fileType = req.fileType;
	      pr.location = req.path;
	      pr.pageNumber = req.pageNumber;
	      pr.sourceUrl = req.fileUrl;
	      pr.md5 = MD5;
	      pr.viewParam = req.viewParam;
	      pr.callbackParam = req.callbackParam;
	      pr.srcFileUrl = req.srcFileUrl;//存储真实地址源地址
	      // Registered as type 15, so the answer goes through the file-data branch of
	      // handleResponse. The stored md5 and source url describe which file the answer belongs
	      // to.
	      pendingRequests.add(pr);
	      HttpRequest hr = new HttpRequest(req.appId, 15);
	      hr.contentType = 4;
	      hr.params.put("url", req.fileUrl);
	      hr.params.put("pagenum", req.pageNumber);
	      hr.params.put("type", req.fileType);
	      hr.params.put("method", req.method);
	      hr.params.put("charset", req.charset);
	      hr.params.put("md5", MD5);
	      hr.params.put("datatype", "1");
	      if(req.srcFileUrl!=null && req.srcFileUrl.length()>0){
	    	  hr.params.put("srcfileurl", req.srcFileUrl);
	    	  // The source url and its MD5 are sent only when a source url is given.
	    	  hr.params.put("srcfilemd5", StringUtil.md5(req.srcFileUrl));
	      }
	      if(req.fileName != null && req.fileName.length() > 0)
	        hr.params.put("filename", req.fileName);
	      if(req.path != null && req.path.length() > 0)
	        hr.params.put("path", req.path);
	      hr.charset = req.charset;
	      hr.requestId = pr.requestId;
	      hr.requestMode = 1;
	      hr.isViewSwitch = false;
	      hr.url = req.requestUrl;
	      // The request's own headers are moved over and cleared on req. Without them,
	      // FormField.defaultHeaders, when set, are used instead.
	      if(req.extraHeaders!=null) {
	    	  hr.extraHeaders = req.extraHeaders;
	        req.extraHeaders = null;
	      }else if(FormField.defaultHeaders!=null){
	    	  hr.extraHeaders = FormField.defaultHeaders;
	      }
	      if(req.showProgress) {
	        hr.showProgress = true;
	      } else {
	        hr.showProgress = false;
	      }
	      aSend(3, hr, context);
	      
		  return false;
  }
  
  private boolean handleUserInfoRequest(UserInfoRequest req,Context context){
	  PendingRequest pr = new PendingRequest();
	  pr.requestId=StringUtil.nextRequestId();
	  pendingRequests.add(pr);
	  // The owner view's app id is used only when that view is alive. Otherwise homeAppId is used,
	  // or the built-in default when homeAppId is empty.
	  String appkey = AppConfig.homeAppId!=null && AppConfig.homeAppId.length()>0 ? AppConfig.homeAppId : "home_exmobi@welmerex";
	  // a live owner view supplies its own app id
	  String requestKey = ViewManager.getInstance().isViewAlive(req.ownerView) ? req.ownerView.appId : appkey;
	  // Type 23 answers are run through processResponseStatus before dispatch, which uses the
	  // success and fail callbacks set here.
	  HttpRequest hr = new HttpRequest(requestKey,23);
	  hr.requestId=pr.requestId;
	  hr.showProgress=req.showProgress;
	  hr.params.put("ec", req.ecCode);
	  hr.params.put("name", req.userName);
	  hr.params.put("msisdn", req.msisdn);
	  hr.requestMode=1;
	  hr.ownerView=req.ownerView;
	  hr.successCallback=req.successCallback;
	  hr.failCallback=req.failCallback;
	  
	  hr.extraParams = req.extraParams;
	  aSend(3, hr, context);
	  
	  return true;
  }

  //下载文件
  private boolean handleDownloadRequest(DownloadRequest req,Context context){
	  if(req.pageNumber==null || req.pageNumber.length()<=0) {
	        req.pageNumber = "1";
	      }
	  String url = req.fileUrl;
	  // The MD5 is taken from the file url alone, unlike previews, whose MD5 comes from
	  // PreviewManager.getRequestMd5.
	  String MD5 = StringUtil.md5(url);
	  
      PendingRequest pr = new PendingRequest();
      pr.requestId = StringUtil.nextRequestId();
      pr.ownerView = null;
      pr.targetName = null;
      pr.triggeredByAction = false;
      pr.isDataRequest = false;
      pr.target = req.target;
      pr.requestType = 26;
      pr.appId = new String(req.appId);
      pr.requestUrl = new String(req.requestUrl);
      pr.pagePath = "";
      pr.isViewSwitch = false;
      pr.fileType = req.fileType;
      pr.location = req.path;
      pr.pageNumber = req.pageNumber;
      pr.sourceUrl = req.fileUrl;
      pr.md5 = MD5;
      pr.viewParam = req.viewParam;
      pr.callbackParam = req.callbackParam;
      pendingRequests.add(pr);
      HttpRequest hr = new HttpRequest(req.appId, 26);
      hr.contentType = 4;
      hr.params.put("url", req.fileUrl);
      hr.params.put("pagenum", req.pageNumber);
      hr.params.put("charset", req.charset);
      hr.params.put("md5", MD5);
      if(req.fileName != null && req.fileName.length() > 0){
    	  hr.params.put("filename", req.fileName);
      }
      if(req.path != null && req.path.length() > 0)
        hr.params.put("path", req.path);
      hr.requestId = pr.requestId;
      hr.requestMode = 1;
      hr.isViewSwitch = false;
      // storeMode is passed through, and the type-26 answer is shown as a download preview only
      // for text, image, XML or HTML content.
      hr.storeMode = req.storeMode;
      hr.url = req.requestUrl;
      if(req.extraHeaders!=null) {
    	  hr.extraHeaders = req.extraHeaders;
        req.extraHeaders = null;
      }
      if(req.showProgress) {
        hr.showProgress = true;
      } else {
        hr.showProgress = false;
      }
      aSend(3, hr, context);
	  return false;
  }
  
  //上传文件
  private boolean handleUploadRequest(UploadRequest req,Context context){
	  // In multipart mode the form's params become its files and the params are reset to just
	  // "appid". The form then goes through handleWebRequest as a multipart submit.
	  if(req.multipart) {
	    // a signature: its form's records (the file's name and path) go as the files of a form
	    req.form.appId = req.appId;
	    req.form.files = req.form.params;
	    req.form.params = new FormData();
	    req.form.params.put("appid", req.appId);
	    return handleWebRequest(req.form, context);
	  }
	  if(req.pageNumber==null || req.pageNumber.length()<=0) {
	        req.pageNumber = "1";
	      }
	  String url = req.fileUrl;
	  String MD5 = StringUtil.md5(url);
	  
      PendingRequest pr = new PendingRequest();
      pr.requestId = StringUtil.nextRequestId();
      pr.ownerView = null;
      pr.targetName = null;
      pr.triggeredByAction = false;
      pr.isDataRequest = false;
      pr.target = req.target;
      // Type 27 has no branch in handleResponse, so its answer only removes this entry.
      pr.requestType = 27;
      pr.appId = new String(req.appId);
      pr.requestUrl = new String(req.requestUrl);
      pr.pagePath = "";
      pr.isViewSwitch = false;
      pr.fileType = req.fileType;
      pr.location = req.path;
      pr.pageNumber = req.pageNumber;
      pr.sourceUrl = req.fileUrl;
      pr.md5 = MD5;
      pr.viewParam = req.viewParam;
      pr.callbackParam = req.callbackParam;
      pendingRequests.add(pr);
      HttpRequest hr = new HttpRequest(req.appId, 27);
      hr.contentType = 4;
      hr.params.put("url", req.fileUrl);
      hr.params.put("pagenum", req.pageNumber);
      hr.params.put("type",req.fileType);
      hr.params.put("method", req.method);
      hr.params.put("charset", req.charset);
      hr.params.put("md5", MD5);
      if(req.fileName != null && req.fileName.length() > 0)
        hr.params.put("filename", req.fileName);
      if(req.path != null && req.path.length() > 0)
        hr.params.put("path", req.path);
      hr.requestId = pr.requestId;
      hr.requestMode = 1;
      hr.isViewSwitch = false;
      hr.url = req.requestUrl;
      if(req.extraHeaders!=null) {
    	  hr.extraHeaders = req.extraHeaders;
        req.extraHeaders = null;
      }
      if(req.showProgress) {
        hr.showProgress = true;
      } else {
        hr.showProgress = false;
      }
      aSend(3, hr, context);
	  return false;
  }
  //get versioninfo by appid
  private boolean handleAppInfoRequest(ResetAppEvent req,Context context){
	  // No pending entry is added for this type-10 request. The payload moves to the request and
	  // is cleared on req.
	  HttpRequest hr = new HttpRequest(req.appId,10);
	  hr.appId = req.appId;
	  hr.params.put("appid", hr.appId);
	  hr.params.put("appversion", req.appVersion);
	  hr.payload = req.payload;
	  hr.callback = req.callback;
	  req.payload = null;
	  aSend(3, hr, context);
	  return true;
  }
  
  public boolean handleModuleInit(AppPaths evt,Context context){
	  // Creates the list only once, so a repeated init keeps the requests still waiting.
	  if(pendingRequests == null){
		  pendingRequests = new  ArrayList();
	  }
	  return true;
  }

  // nothing to do for this event
  private boolean acknowledgeEvent() {
	  return true;
  }
}
