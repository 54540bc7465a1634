/*
 * Sends a request over Apache HttpClient and routes the outcome into the app. send picks
 * sendAndNotify or executeAndNotify, and both run execute. execute works out the URL and the
 * Cookie header, then sendRequest chooses an https scheme or a proxy and posts the headers and
 * entity. parseResponse reads the status, headers and body stream and stores the cookie, license
 * and feature flags in AppConfig; a failure goes to reportError, which resends, opens a view or
 * dispatches an ErrorEvent. initialize must run before addHeader, setUrl or execute, and
 * prepareClient or resetClient must have created httpClient; httpParams is static and shared by
 * all instances.
 */
package com.welmerex.gaea.client.net.http;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.apps.HttpReqInfo;
import com.welmerex.gaea.client.apps.TrustAllSSLSocketFactory;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.action.ConnRequest;
import com.welmerex.gaea.client.core.action.DisplayMode;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.event.ContentTypeInfo;
import com.welmerex.gaea.client.core.event.ErrorEvent;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.OpenDataRequest;
import com.welmerex.gaea.client.core.event.ResponseAck;
import com.welmerex.gaea.client.core.event.ViewRequest;
import com.welmerex.gaea.client.core.conn.ConnManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.xpush.config.PushConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.mozilla.javascript.Function;

/**
 * Runs one HTTP exchange for an HttpReqInfo. execute returns 200 on success, 17 when aborted, 10
 * on timeouts, 23 on transport failures, and 9, 15, 100 or a checkResponseType code otherwise.
 * It is also the request that the modules send to the connection module (3): what to fetch
 * (app, request type, url, values), where the answer goes (callbacks, view, file) and how it
 * shows (progress, dialog).
 */
public class HttpRequest extends AppPaths {
    /**
     * Created by prepareClient or resetClient; abort replaces it with a new client on the shared
     * httpParams.
     */
    protected DefaultHttpClient httpClient = null;
    /**
     * Set by sendRequest and cleared in its finally block, so abort can only cancel a post while a
     * send is under way.
     */
    protected HttpPost httpPost = null;
    /**
     * Cleared at the start of each sendRequest; null afterwards means no answer came back, which
     * execute treats as a transport failure (23).
     */
    private HttpResponse response;
    /**
     * The HTTP status read by parseResponse, overwritten by execute with 9, 15, 17 or the
     * checkResponseHeaders code on failure; StatusNotifier reports it later.
     */
    int statusCode;
    private String method;
    /** The address set by setUrl for a request of its own; empty sends to the app server. */
    private String targetUrl = "";
    /**
     * Created by initialize and null before it; execute, addHeader and sendRequest all use it
     * directly.
     */
    private HashMap headers;
    /**
     * Cleared after every send, so a body set by setEntity goes out once.
     */
    private HttpEntity requestEntity;
    private HttpEntity responseEntity = null;
    /**
     * Header names are lowercased by parseHeaders, so lookups must use lowercase keys.
     */
    private FormData responseHeaders;
    public int requestId;
    public boolean aborted;
    public HttpReqInfo request;
    /**
     * -1 after initialize; otherwise the entity length cast to int, with -1 meaning the length is
     * unknown.
     */
    public int contentLength;
    public byte[] buffer = new byte[0];
    /**
     * Left open by parseResponse for whoever consumes the body.
     */
    public InputStream responseStream = null;

    public String appId = "";
    public int requestType;
    /**
     * Sent again by reportError when the failed request is handed back to a connection module.
     */
    public String url = "";
    public FormData params = new FormData();
    public FormData extraHeaders;
    public Object extraParams;
    public Object payload;
    public byte[] postData;
    public String postFile;
    public String charset = "";
    public int contentType;
    public String basePath = "";
    public String sessionKey = "";
    public String sourceUrl = "";
    public String targetName = "";
    public String requestTag = "";
    public String requestGroup = "";
    public int requestMode;
    public int storeMode;
    public int flags;
    public int offset;
    public boolean isViewSwitch;
    public boolean nativeApp;
    public boolean showProgress;
    public boolean showDialog;
    public boolean notifyOnFinish;
    public DisplayMode displayMode;
    /** Where a downloaded file goes and under what name. */
    public String savePath = "";
    public String fileName = "";
    public String callbackName = "";
    public int callbackType;
    public Function callback;
    public Function successCallback;
    public Function failCallback;
    public Function errorCallback;
    /** The view or page the answer is for, and who is told of it. */
    public Object ownerView;
    public HtmlPage page;
    public Object listener;
    /** What a failed transfer reports on: the module (connType) and the request it resends. */
    public String name = "";
    public int connType;
    public String filePath = "";
    public int option;
    public int fileMode;
    public int rangeEnd;
    public String encoding = "";
    /** 1: postData goes gzip-compressed. */
    public int encodeType;
    /**
     * Together with requestType 9, the value 5 makes reportError call failCallback instead of
     * dispatching an ErrorEvent.
     */
    public int configType;
    /** A failure shows a view: viewUrl in target. */
    public boolean openView;
    public String viewUrl = "";
    public com.welmerex.gaea.client.html.view.PageView target;
    /**
     * When set, a failure takes the offline path in reportError even for request types outside its
     * list.
     */
    public boolean offlineMode;
    /**
     * Only with requestType 12 does this let loadLocalResponse serve the start page from local
     * resources.
     */
    public boolean offlineStart;
    /** Set to skip the next send once. */
    public boolean skipSend;

    /**
     * Leaves headers null, so initialize must be called before the request is used.
     */
    public HttpRequest() {
    }

    /** A request of requestType (the command) for the app appId. */
    public HttpRequest(String appId, int requestType) {
        this.appId = appId;
        this.requestType = requestType;
    }

    /**
     * Starts at 0, which HttpClient treats as no read timeout until setSoTimeout is called.
     */
    private static int soTimeout;
    /**
     * One parameter set for every client this class creates, so a change made here affects all
     * requests.
     */
    public static HttpParams httpParams = new BasicHttpParams();
    static {
        // 15 * 1000 gives a 15000 ms connect limit; a slower connect throws
        // ConnectTimeoutException, which execute reports as 10.
        HttpConnectionParams.setConnectionTimeout(httpParams, 15 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
    }
    private static TrustAllSSLSocketFactory socketFactory = null;
    
    /**
     * Moves "url" and "filename" to "$url" and "$filename" with URL-encoded values, changing the
     * map in place. A second pass finds no plain keys, so repeated sends do not encode twice.
     * Values must be Strings or the cast throws, which execute reports as 23.
     */
    private HashMap encodeUrlParams(HashMap headers)
    {
        if(headers.containsKey("url")){
            String urlEncode=StringUtil.urlEncode((String)headers.get("url"));
            headers.remove("url");
            headers.put("$url", urlEncode);
        }
        if(headers.containsKey("filename")){
            String urlEncode=StringUtil.urlEncode((String)headers.get("filename"));
            headers.remove("filename");
            headers.put("$filename", urlEncode);
        }
        return headers;
    }
    
    private void parseHost(String host) {
        int colon = host.indexOf(":");
        if (colon >= 0) {
            int portStart = colon + 1;
        }
    }
    
    private boolean loadLocalResponse(Context context) {
        boolean ret = false;
        if (requestType == 12
                && offlineStart) {
            String inipath = StringUtil.getAppFilePath(request.appId,
                    "config.xml");
            ConnParams connParams = StringUtil.loadConnParams(inipath, context);
            if (connParams != null) {
                if (connParams.serverUrl.startsWith("http://")) {
                    if (connParams.startPage.length() > 0
                            && connParams.startPage.startsWith("res:")){
                        // substring(4) drops the "res:" prefix, so "res:index.html" becomes
                        // "index.html".
                        String filepath = StringUtil.getResourcePath(request.appId,connParams.startPage.substring(4), "", null);
                        OpenDataRequest odr = new OpenDataRequest();
                        odr.local = true;
                        odr.appId  = request.appId;
                        StringBuffer buf = new StringBuffer();
                        FileUtil.readText(filepath, buf);
                        odr.content = buf.toString();
                        StringUtil.handler.post(new ResultPoster(this,
                                odr, context));
                    }else
                        ret = true;
                }
            }
        }
        return ret;
    }
    private boolean isAborted() {
        if (aborted) return true;
        return false;
    }
    /**
     * Returns 17 once aborted; otherwise it keeps an existing client or creates one, and returns
     * 200.
     */
    public int prepareClient() {
        if (aborted) return 17;
        
        if (httpClient == null) {
            httpClient = new DefaultHttpClient(httpParams);
        }
        
        return 200;
    }
    public int execute(Context context) {
        int errcode = 200;
        try {
            // skipSend is used up here; the notify methods treat the returned 0 as a failure and
            // send an ack with errorCode 19.
            if (skipSend) {
                skipSend = false;
                return 0; 
            }
            
            // requestType 15 uses the upload URL, and a non-empty targetUrl overrides both choices
            // below.
            String url = AppConfig.getInstance().getUrl(requestType);
            int command_ = requestType;
            
            if(requestType == 15) {
                url = AppConfig.getInstance().getUploadUrl();
            }
            else {
                // An EXITCLIENT command clears the stored login token and user before the request
                // goes out.
                if(headers.get("cmd") != null
                        && ((String)headers.get("cmd")).equalsIgnoreCase("EXITCLIENT") ) {
                    AppConfig.getSettings().loginToken ="";
                    AppConfig.getSettings().loginUser = "";
                }
            }
            // A request built with its own address goes there rather than to the app server.
            if (targetUrl.length() > 0) {
                url = targetUrl;
            }
            
            // The stored cookie goes in as a header, because sendRequest turns off the client's
            // cookie store.
            if (AppConfig.getInstance().cookie != null && AppConfig.getInstance().cookie.length() > 0){
                headers.put("Cookie", AppConfig.getInstance().cookie);
            }
            
            Log.e("========== http ========","===== command_= " + command_);
            
            // With clearCookieOnLogin set and no valid session, commands 10, 4, 12, 5 and 22 are
            // sent without the old cookie; parseResponse also ignores Set-Cookie for the same
            // list.
            if(AppConfig.getSettings().clearCookieOnLogin
                  && !AppConfig.getInstance().sessionValid
                  && (10 == command_
                              || 4 == command_
                              || 12 == command_
                              || 5 == command_
                              || 22 == command_)){
                headers.remove("Cookie");
           }
            
            
            // The return value is not read. A non-200 status still leaves response set, so
            // parseResponse keeps the real code in statusCode. The -1 from a failed https setup
            // leaves response null and ends as 23.
            sendRequest(method, url, headers, requestEntity, true);
            requestEntity = null;
            if (isAborted()) {
                errcode = 17;
            } else if (response == null) {
                request.setPaused(true);
                reportError(11, context);
                if (request.isLoading) {
                    request.hideLoadingView();
                }
                errcode = 23;
            } else {
                // parseResponse returns 200, 15 or 17 here; any failing code is also copied into
                // statusCode for later readers.
                errcode = parseResponse();
                if (errcode != 200) {
                	if (errcode == 9) {
                		setStatusCode(9);
                		errcode = 9;
                	} else if (errcode == 17) {
                		setStatusCode(17);
                		errcode = 17;
                	} else {
                		setStatusCode(15);
                		errcode = 15;
                	}
                } else {
                	// HttpReqInfo can reject an answer by its headers, and its code is returned as
                	// it is.
                	errcode = request.checkResponseHeaders();
                	if (errcode != 200) {
                		setStatusCode(errcode);
                	} else {
                        request.dispatchResponse(statusCode);
                        // For command 12, onRequestFinished runs on this thread, and an HTTP
                        // status other than 200 returns 100. Other commands post StatusNotifier to
                        // the handler, so the callback runs on the handler's thread.
                        if (command_ == 12) {
                            request.onRequestFinished(statusCode, context);
                            if (statusCode != 200) {
                                return 100;
                            }
                        } else {
                            StringUtil.handler.post(new StatusNotifier(this,context));
                        }
                        errcode = 200;
                	}
                }
            }
            
        } catch (ConnectTimeoutException e) {
            request.setPaused(true);
            reportError(10, context);
            if (request.isLoading) {
                request.hideLoadingView();
            }
            errcode = 10;
        } catch (SocketTimeoutException e) {
            request.setPaused(true);
            reportError(10, context);
            if (request.isLoading) {
                request.hideLoadingView();
            }
            errcode = 10;
        } catch (ClientProtocolException e) {
            request.setPaused(true);
            reportError(11, context);
            if (request.isLoading) {
                request.hideLoadingView();
            }
            errcode = 23;
        } catch (InterruptedIOException e) {
            request.setPaused(true);
            reportError(16, context);
            if (request.isLoading) {
                request.hideLoadingView();
            }
            errcode = 23;
        } catch (SocketException e) {
            request.setPaused(true);
            reportError(10, context);
            if (request.isLoading) {
                request.hideLoadingView();
            }
            errcode = 23;
        } catch (IllegalStateException e) {
            request.setPaused(true);
            reportError(11, context);
            if (request.isLoading) {
                request.hideLoadingView();
            }
            errcode = 23;
        } catch (Exception e) {
            request.setPaused(true);
            reportError(11, context);
            if (request.isLoading) {
                request.hideLoadingView();
            }
            errcode = 23;
            e.printStackTrace();
        }
        
        return  errcode;
    }
    /**
     * Dispatches a ResponseAck to module 3 on both success and failure. Codes 18, 20, 9, 23 and
     * 100 pass through unchanged, and 17 passes only if the request was aborted; anything else
     * becomes 19. A timeout, for example, returns 10 from execute and gives an ack with errorCode
     * 19.
     */
    public int executeAndNotify(Object param, Context context) {
        HttpRequest request = (HttpRequest)param;
        int errcode = request.execute(context);
        if (errcode != 200) {
            ResponseAck ack = new ResponseAck(request.requestId);
            if (errcode == 17 && request.aborted) {
                ack.errorCode = 17;
            }
            else if(errcode == 18) {
                ack.errorCode = 18;
            }
            else if(errcode == 20) {
                ack.errorCode = 20;
            }
            else if(errcode == 9) {
                ack.errorCode = 9;
            }
            else if(errcode == 23) {
                ack.errorCode = 23;
            }
            else if(errcode == 100) {
                ack.errorCode = 100;
            }
         	else {
                ack.errorCode = 19;
            }
            ack.taskId = request.request.taskId;
            ack.command = this.requestType;
            EventDispatcher.getInstance().dispatch(3, ack, context);
        }
        if(errcode == 200){
              ResponseAck ack = new ResponseAck(request.requestId);
              ack.command = request.requestType;
              ack.taskId = request.request.taskId;
              EventDispatcher.getInstance().dispatch(3, ack, context);
        }
        return errcode;
    }
    /**
     * Returns 0 on HTTP 200, or the status code otherwise. It returns -1 if the https scheme
     * cannot be registered. Timeouts, interruptions and protocol errors propagate.
     */
    public int sendRequest(String method, String url, HashMap headers,
            HttpEntity entity, boolean timed) throws IOException {
        response = null;
        HttpHost proxy = null;
        
        // https uses the platform SSLSocketFactory on the configured httpsPort, registered again
        // on each send, and never goes through a proxy.
        if(url.startsWith("https://")){
            int port = AppConfig.getSettings().httpsPort;
            try {
                Scheme sch = new Scheme("https", SSLSocketFactory.getSocketFactory(), port); 
                httpClient.getConnectionManager().getSchemeRegistry().register(sch);
            }catch (Exception e) {
                return -1;
            }
        }else{
            // For plain http the configured proxy applies when useApn is set; otherwise a 3gwap or
            // uniwap APN uses a fixed host on port 80.
            String strProxyUrl = AppConfig.getSettings().proxyUrl;
            int nProxyPort = AppConfig.getSettings().proxyPort;
            boolean useApn = AppConfig.getSettings().useApn;
            String modelType = AppConfig.getInstance().phoneModel;  
                    
            // Some device models on the "wap" APN never use the configured proxy
            if (!("wap".equals(AppConfig.apnType)
                    && (modelType != null && modelType.toUpperCase().contains("MT810")
                            || "OMS1_5".equalsIgnoreCase(modelType)))
                    && useApn) {
                // The proxy is used both as the target of execute and as the client's default
                // route; the finally block removes the route parameter so the next send starts
                // without it.
                proxy = new HttpHost(strProxyUrl, nProxyPort, "http");
                HttpHost proxyHost = new HttpHost(strProxyUrl, nProxyPort, "http");   
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
            }else
                 if(AppConfig.apnType != null && AppConfig.apnType.length() > 0
                         && (AppConfig.apnType.equalsIgnoreCase("3gwap") || AppConfig.apnType.equalsIgnoreCase("uniwap")) ) {        
                       proxy = new HttpHost("10.0.0.172", 80, "http");
                       HttpHost proxyHost = new HttpHost("10.0.0.172", 80, "http");   
                       httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
                 }
        }
        
        
        // Every send is built as an HttpPost on the full URL, whatever method is passed in.
        httpPost = new HttpPost(url);
        encodeUrlParams(this.headers);
        for (Iterator it = this.headers.entrySet().iterator(); it.hasNext();) {
            Map.Entry en = (Map.Entry) it.next();
            httpPost.addHeader((String) en.getKey(), (String) en.getValue());
        }
        // With no entity the post goes out with an empty body.
        if (entity != null) {
            httpPost.setEntity(entity);
        }
        try {
        	// Cookies are sent through the request headers
        	httpClient.setCookieStore(null);  
            if (proxy != null) {
                response = httpClient.execute(proxy, httpPost);
            } else {
                response = httpClient.execute(httpPost);
            }
            // A non-200 code is returned but response stays set for parseResponse.
            int code = response.getStatusLine().getStatusCode();
            if (code != HttpStatus.SC_OK)
                return code;
        } catch (ClientProtocolException e) {
            throw e;
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (InterruptedIOException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } finally {
            httpPost = null;
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
        return 0;
    }
    /**
     * Names are lowercased, so callers look up "set-cookie" or "license" in lowercase.
     */
    public FormData parseHeaders(HttpResponse response) {
        FormData headers = new FormData();
        Header[] hs = response.getAllHeaders();
        int count = hs.length;
        for (int i = 0; i < count; i++) {
            headers.put(hs[i].getName().toLowerCase(), hs[i]
                    .getValue());
        }
        return headers;
    }
    /**
     * Writes the static value and the shared httpParams, so the new read timeout applies to every
     * request, not only this one.
     */
    public void setSoTimeout(int msec) {
        soTimeout = msec;
        HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
    }
    /**
     * Does nothing once aborted. The branches are tried in order: type 8 resends, then openView
     * shows a view, then type 23 resends, then the offline types, then type 9 with configType 5;
     * so a type 23 request with openView set shows the view. The local statusCode is 404, or 403
     * with no network.
     */
    public void reportError(int error, Context context) {
        if(aborted) return;
        int statusCode = HttpStatus.SC_NOT_FOUND;
         if (!StringUtil.isNetworkAvailable(context))
            statusCode = HttpStatus.SC_FORBIDDEN;
        if (requestType == 8) {
            ConnRequest req = new ConnRequest();
            req.url = url;
            req.command = requestType;
            req.name = name;
            req.sequence = -1;
            req.statusCode = statusCode;
            // postData is compressed only when encodeType is 1 and it is not empty; otherwise it
            // goes back as it is, null included.
            if(encodeType == 1){
	            if (postData!=null && postData.length >0){
					req.data = FileUtil.encode(postData);
	            }else{
	            	req.data = postData;
	            }
            }else{
            	req.data = postData;
            }
				
            req.appId = request.appId;
			req.appName = request.appName;
            // Handed to module 2 with sequence -1 and the 404 or 403 status worked out above.
            ConnManager.getInstance().aSend(2, req, context);
        } else if (openView) {
            ViewRequest view = new ViewRequest();
            view.url = viewUrl;
            view.page = page;
            view.target = target;
            view.data = null;
            view.appId = request.appId;
            EventDispatcher.getInstance().dispatch(0, view, context);
        } else if (requestType == 23) {
            ConnRequest req = new ConnRequest();
            req.url = url;
            req.command = requestType;
            req.name = name;

            req.fileName = request.fileName;

            req.appId = request.appId;
            req.connType = connType;
            req.filePath = filePath;
            
            req.appName = request.appName;

            req.params = request.params;
            req.option = option;
            req.page = page;

            req.successCallback = request.successCallback;
            req.failCallback = request.failCallback;

        	req.extraInfo = request.extraInfo;

            req.fileMode = fileMode;
            req.rangeStart = request.rangeStart;
            req.rangeEnd = rangeEnd;
            req.encoding = encoding;
        	
            req.sequence = -1;
            req.statusCode = 7001;
        	
            if(encodeType == 1){
	            if (postData!=null && postData.length >0){
					req.data = FileUtil.encode(postData);
	            }else{
	            	req.data = postData;
	            }
            }else{
            	req.data = postData;
            }
				
            req.appId = request.appId;
			req.appName = request.appName;
            
            ConnManager connManager = (ConnManager) EventDispatcher.getInstance().getModule(3);
            connManager.aSend(connType, req, context);
        } else if (offlineMode 
                || (requestType == 3
                        || requestType  == 14
                        || requestType  == 12
                        || requestType  == 10
                        || requestType  == 25)) {
            request.setPaused(true);
            // The request stays paused either way; the ErrorEvent goes out only when
            // loadLocalResponse returns true.
            if(loadLocalResponse(context)) {
	            ErrorEvent mEvent = new ErrorEvent(error);
	            mEvent.appId = request.appId;
	            EventDispatcher.getInstance().dispatch(3, mEvent, context);
            }
        } else if(requestType == 9 && configType == 5){
            // failCallback gets one empty-string argument and runs on the request's page, or on
            // the current page when page is null.
            if(request.failCallback != null){
                HtmlPage curPage =  page;
                if(curPage == null){
                    curPage = StringUtil.getCurrentPage();
                }
                curPage.getScript().callJSFunction(request.failCallback, new Object[]{""});
            }else{
                ErrorEvent mEvent = new ErrorEvent(error);
                mEvent.appId = request.appId;
                EventDispatcher.getInstance().dispatch(3, mEvent, context);
            }          
        
        }else {
            ErrorEvent mEvent = new ErrorEvent(error);
            mEvent.appId = request.appId;
            EventDispatcher.getInstance().dispatch(3, mEvent, context);
        }
    }
    /**
     * Types 9, 15, 26 and 27 go through sendAndNotify and return 0 whatever the outcome; the rest
     * return executeAndNotify's code.
     */
    public int send(Context context) {
        if (requestType == 9 || requestType == 15
                    || requestType == 26 || requestType == 27) {
            sendAndNotify(this, context);
            return 0;
        } else
            return executeAndNotify(this, context);
    }
    /**
     * Sends nothing if the request is already aborted. An ack goes to module 3 only on failure: 17
     * when aborted or returned, 20 and 23 as they are, and 19 otherwise. It uses the app context
     * rather than the one passed in.
     */
    public int sendAndNotify(Object param, Context context) {
        HttpRequest request = (HttpRequest)param;
        if (!request.isAborted()) {
            int errcode = request.execute(context);
            if (errcode != 200) {
                ResponseAck ack = new ResponseAck(request.requestId);
                if (errcode != 17 && !request.aborted) {
                    if (errcode == 20) {
                        ack.errorCode = 20;
                        ack.taskId = request.request.taskId;
                    } else if(errcode == 23) {
                        ack.errorCode = 23;
                    }else {
                        ack.errorCode = 19;
                    }
                } else {
                    ack.errorCode = 17;
                }
                ack.taskId = request.request.taskId;
                EventDispatcher.getInstance().dispatch(3, ack, GaeaManager.getAppContext());
            }
        }
        return 0;
    }
    /**
     * A null method also becomes "post".
     */
    public void setMethod(HttpMethod method) {
        if (method == HttpMethod.GET)
            this.method = "get";
        else
            this.method = "post";
    }
    public void setUrl(String url) {
        targetUrl = url;
        if(url.startsWith("https://")){
          
        }
        int colon = url.indexOf("://");
        int start = (colon >= 4 && colon <= 5 ? colon + 3 : 0);
        int slash = url.indexOf('/', start);
        if (slash < 0) {
            parseHost(url.substring(start));
        } else {
            parseHost(url.substring(start, slash));
        }
    }
    /**
     * Needs initialize first; a second value under the same name replaces the first.
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
    public void setEntity(HttpEntity entity) {
        requestEntity = entity;
    }
    /**
     * The flag makes execute, parseResponse and prepareClient return 17 and keeps reportError
     * silent; resetClient then stops the connection.
     */
    public void abort() {
        aborted = true;
        resetClient();
    }
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
    /**
     * Shuts down the old client's connections, builds a new client on the shared params, aborts
     * any post still in flight and pauses the request.
     */
    public void resetClient() {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
        httpClient = new DefaultHttpClient(httpParams);
        
        if (httpPost != null)
            httpPost.abort();
        httpPost = null;
        if (request != null)
            request.setPaused(true);    
    }
    public void setRequestId(int requestId) {
        this.requestId = requestId;        
    }
    /**
     * Resets per-request state before reuse; httpClient, response and statusCode are kept.
     */
    public void initialize() {
        aborted = false;
        contentLength = -1;
        headers = new HashMap();
        responseHeaders = new FormData();
        requestId = -1;
        targetUrl = "";
    }
    /**
     * Returns 17 if aborted, 15 with no response, 15 on any exception while reading, and 200
     * otherwise. It leaves the body stream open in responseStream and updates global AppConfig
     * state from the headers.
     */
    public int parseResponse() {
        if (aborted) {
            return 17; 
        }
        if (response == null) {
            return 15; 
        }

        responseEntity = response.getEntity();
        statusCode = response.getStatusLine().getStatusCode();
        responseHeaders = parseHeaders(response);
        try {
            responseStream = responseEntity.getContent();
            contentLength = (int) responseEntity.getContentLength();
            {
                ContentTypeInfo rq = new ContentTypeInfo();
                rq.contentType = StringUtil.parseContentType(responseHeaders
                        .get("Content-Type".toLowerCase()));
            }
            String cookie = responseHeaders.get("Set-Cookie".toLowerCase());
            
            if(AppConfig.getSettings().clearCookieOnLogin
                      && !AppConfig.getInstance().sessionValid
                      && (10 == requestType
                                  || 4 == requestType
                                  || 12 == requestType
                                  || 5 == requestType
                                  || 22 == requestType)){
                cookie = "";
            }
            
            Log.e("========== http ========","===== command_= " + requestType);
            
            long begintime = System.currentTimeMillis();
            // Request type 3 never stores a cookie.
            if (cookie != null && cookie.length() > 0 && requestType != 3) {
                // Keep only the name=value part of the cookie
                int semicolon = cookie.indexOf(";");
                // Only the part before the first ';' is kept, e.g. "SID=abc; Path=/" gives
                // "SID=abc". A cookie with no ';' is stored whole.
                if (semicolon != 0) {
                	String str_temp = semicolon > 0 ? cookie.substring(0, semicolon) : cookie;

                    // The stored value becomes the Cookie header of later sends, and PushConfig
                    // saves it with the time it was received.
                    AppConfig.getInstance().setCookie(str_temp); 
                    Log.e("Http", "recvHttpHead(): get cookie");
                    if (AppConfig.getInstance().cookie != null) {
                        PushConfig.instance.saveCookie(AppConfig.getInstance().cookie, begintime);
                    }
                }

            } else if (requestType != 3){
                
            }   
            String val = responseHeaders.get("license");
            if (val != null && val.length() > 0) {
                AppConfig.getInstance().license = val;   
            }
            String acceptFeature = responseHeaders.get("accept-feature");
            String logUpload = responseHeaders.get("logupload");
            if(logUpload != null && logUpload.length() > 0) {
                AppConfig.getInstance().logUpload = logUpload;   
            }
            // Features are split on ';' and compared without regard to case, so
            // "tcppush;BreakpointUpload" sets tcpPush and breakpointUpload. These flags are only
            // ever set to true here; a later response without them leaves them as they are.
            if (acceptFeature != null && acceptFeature.length() > 0) {
                AppConfig.getInstance().acceptFeature = acceptFeature;
                ArrayList<String> featureList = StringUtil.split(acceptFeature, ';');
                int count = featureList.size();
                String feature;
                for(int i=0; i<count ;i++) {
                    feature = featureList.get(i);
                    if(feature.equalsIgnoreCase("breakpointupload")) {
                        AppConfig.getInstance().breakpointUpload = true;
                    }
                    if(feature.equalsIgnoreCase("appdiffupdate")) {
                        AppConfig.getInstance().appDiffUpdate = true;
                    }
                    if(feature.equalsIgnoreCase("tcppush")) {
                        AppConfig.getInstance().tcpPush = true;
                    }
                }
            }
        } catch (IllegalStateException e) {
            return 15;
        } catch (IOException e) {
            return 15;
        } catch(Exception e){
            return 15;
        }
         
        return 200;
    }
    
    /**
     * Empty after initialize until parseResponse fills it; the keys are lowercase.
     */
    public FormData getResponseHeaders() {
        return responseHeaders;
    }

    

}
