package com.welmerex.gaea.client.apps;

import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.db.DbHandle;
import com.welmerex.gaea.client.net.http.HttpMethod;
import com.welmerex.gaea.client.net.http.HttpRequest;
import com.welmerex.gaea.client.common.xml.ConfigNode;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.core.action.ActionMessage;
import com.welmerex.gaea.client.core.action.AlertInfo;
import com.welmerex.gaea.client.core.action.BaseView;
import com.welmerex.gaea.client.core.action.CancelMessage;
import com.welmerex.gaea.client.core.event.ClientUpdateMessage;
import com.welmerex.gaea.client.core.action.ConnRequest;
import com.welmerex.gaea.client.core.action.DisplayMode;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.FormRequest;
import com.welmerex.gaea.client.core.event.FormSubmitRequest;
import com.welmerex.gaea.client.core.event.OpenDataRequest;
import com.welmerex.gaea.client.core.action.PendingAction;
import com.welmerex.gaea.client.core.action.PendingMessage;
import com.welmerex.gaea.client.core.action.RequestFinishedMessage;
import com.welmerex.gaea.client.core.event.SubmitRequest;
import com.welmerex.gaea.client.core.action.TransferState;
import com.welmerex.gaea.client.core.action.UpdateScriptRequest;
import com.welmerex.gaea.client.core.event.ViewRequest;
import com.welmerex.gaea.client.core.conn.ConnManager;
import com.welmerex.gaea.client.core.conn.DownloadConnManager;
import com.welmerex.gaea.client.core.conn.HttpConnManager;
import com.welmerex.gaea.client.core.conn.PollConnManager;
import com.welmerex.gaea.client.core.conn.VersionResult;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSFormResponse;
import com.welmerex.gaea.client.html.js.JSResponseInfoValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.FormField;
import com.welmerex.gaea.client.html.view.PageHost;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.launch.startup.task.StartupTask;
import com.welmerex.gaea.client.settings.ServerConfig;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.AttachmentManager;
import com.welmerex.gaea.client.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;
import org.mozilla.javascript.Function;

public class HttpReqInfo {
    public int serverIndex;
    public int requestId;
    public int requestType;
    public JSONObject jsonBody;
    public int requestFlags;
    public int messageType;
    public String appId;
    public String appName;
    public String targetName;
    public FormData extraHeaders;
    public BaseView requestTarget;
    public HtmlPage scriptEngine;
    public Function failCallback;
    public Function successCallback;
    public int encodingType;
    public boolean isRetry;
    public boolean isSilent;
    public boolean handled;
    public boolean cacheable;
    public String tokenValue;
    public ConnParams clientParams;
    public boolean isBackgroundApp;
    public boolean isNotify;
    public String extraInfo;
    public String extraData;
    public int receivedBytes;
    public boolean isLoading;
    public PageView pageView;
    public boolean isNoDialog;
    public boolean isVerified;
    public int port;
    public HttpMethod method;
    public ArrayList itemList;
    public int downloadMode;
    public FormData formHeaders;
    public FormData formFields;
    public FormData params;
    public byte[] responseBody;
    public boolean isRanged;
    public JSFormResponse formResponse;
    public byte[] requestData;
    public boolean needsAuth;
    public int resultCode;
    public String localFilePath;
    public String localPath;
    public String savePath;
    public boolean isSimpleMode;
    public Object pendingMessage;
    public int taskId;
    public PageHost viewHost;
    public boolean isViewAttached;
    public HashMap attrMap;
    public HttpRequest connection;
    public String redirectUrl;
    public int subStage;
    public boolean paused;
    public int stage;
    public boolean isProgressEnabled;
    public boolean isLocal;
    public boolean isAsync;
    public boolean isRetrying;
    public FormRequest formRequest;
    public String cacheKey;
    public PageView parentView;
    public int rangeStart;
    public int rangeTotal;
    public String fileName;
    public boolean isEnabled;
    public boolean isFinished;
    public DisplayMode viewMode;
    public boolean isDone;
    public boolean isCanceled;
    public JSResponseInfoValue responseInfo;
    public int timeoutSeconds;
    public String responseText;
    public int errorCode;

    public HttpReqInfo() {
        this.itemList = new ArrayList();
        this.attrMap = new HashMap();
        this.pageView = null;
        this.downloadMode = 0;
        this.requestData = null;
        this.pendingMessage = null;
        this.extraInfo = "";
        this.isSimpleMode = false;
        this.isLoading = false;
        this.isNoDialog = false;
        this.isLocal = false;
        this.isRetrying = false;
        this.isAsync = false;
        this.taskId = 0;
        this.params = new FormData();
        this.isViewAttached = false;
        this.connection = null;
        this.encodingType = -1;
        this.stage = 0;
        this.redirectUrl = "";
        this.paused = false;
        final EventDispatcher dispatcher = EventDispatcher.getInstance();
        final PageManager pageManager = (PageManager)dispatcher.getModule(0);
        if (pageManager != null) {
            this.viewHost = pageManager.rootView;
        }
        this.localPath = "";
        this.fileName = "";
        this.isDone = false;
        this.isCanceled = false;
        this.subStage = 1;
        this.parentView = null;
        this.scriptEngine = null;
        this.cacheKey = "";
        this.method = HttpMethod.GET;
        this.port = 80;
        this.isVerified = false;
        this.formRequest = null;
        this.rangeStart = 0;
        this.rangeTotal = 0;
        this.isRanged = false;
        this.responseBody = null;
        this.responseText = "";
        this.requestTarget = null;
        this.successCallback = null;
        this.failCallback = null;
        this.isProgressEnabled = true;
        this.responseInfo = null;
        this.timeoutSeconds = 0;
        this.isNotify = false;
        this.extraData = "";
        this.isBackgroundApp = false;
        this.isFinished = false;
        this.isEnabled = true;
    }

    private void handleConnResult(final VersionResult versionResult) {
        if (versionResult.alertMode != null && (versionResult.alertMode.equals("0") || versionResult.alertMode.equals("2"))) {
            final AlertInfo alertInfo = new AlertInfo(AlertType.ALERT_INFO, ResUtil.getString("EXMOBI_RES_MSG_TIP", GaeaManager.getAppContext()), versionResult.message, null, "", null);
            alertInfo.modal = true;
            alertInfo.appId = this.appId;
            EventDispatcher.getInstance().getModule(3).aSend(0, alertInfo, GaeaManager.getAppContext());
        }
        else if ("1".equals(versionResult.alertMode) && versionResult.serverAddresses != null) {
            final ServerConfig serverConfig = AppConfig.getServerConfig();
            if (serverConfig != null) {
                final String address = serverConfig.useSsl ? (String.valueOf(serverConfig.host) + ":" + serverConfig.sslPort) : (String.valueOf(serverConfig.host) + ":" + serverConfig.port);
                if (versionResult.serverAddresses.indexOf(address) < 0) {
                    final AlertInfo alertInfo2 = new AlertInfo(AlertType.ALERT_INFO, ResUtil.getString("EXMOBI_RES_MSG_TIP", GaeaManager.getAppContext()), versionResult.message, null, "", null);
                    alertInfo2.modal = true;
                    alertInfo2.appId = this.appId;
                    EventDispatcher.getInstance().getModule(3).aSend(0, alertInfo2, GaeaManager.getAppContext());
                }
            }
        }
    }

    static void dispatchConnResult(final HttpReqInfo info, final VersionResult versionResult) {
        info.handleConnResult(versionResult);
    }

    private void decompressFile(final String s) {
        final StringBuffer sb = new StringBuffer();
        sb.append(s);
        final int lastIndex = sb.toString().lastIndexOf(46);
        if (lastIndex >= 0) {
            final String prefix = sb.substring(0, lastIndex);
            sb.delete(0, sb.length());
            sb.append(prefix);
            sb.append(".gzip");
        }
        if (FileUtil.decompressFile(s, sb.toString(), GaeaManager.appContext)) {
            final File file = new File(sb.toString());
            if (!file.renameTo(new File(s))) {
                FileUtil.copyFile(new File(sb.toString()), new File(s));
            }
        }
    }

    private void handleLatestAppResponse(final Context context) {
        if (this.encodingType == 1 && this.responseBody != null && this.responseBody.length > 0) {
            this.responseBody = FileUtil.gunzip(this.responseBody);
        }
        if (this.stage == 6) {
            final String content = new String(this.responseBody);
            String message = null;
            final ConfigNode root = XmlParser.parse(content);
            if (root != null) {
                final ConfigNode versionNode = root.getChild("latestversion");
                final ConfigNode messageNode = root.getChild("msg");
                if (versionNode != null) {
                    final String latestVersion = versionNode.getText();
                    if (messageNode != null) {
                        message = messageNode.getText();
                    }
                    final ConfigNode config = XmlParser.parseFile(StringUtil.getAppFilePath(this.appId, "config.xml"), context);
                    if (config != null) {
                        final int compare = StringUtil.compareVersion(latestVersion, config.getChild("version").getText());
                        if (compare > 0 && (latestVersion == null || latestVersion.length() > 0) && compare > 0) {
                            final ConfigNode policyNode = root.getChild("updatepolicy");
                            if (policyNode != null && policyNode.getText() != null && policyNode.getText().equals("2")) {
                                final String script = new StringBuffer().append("script:srvmng.update?id=").append(this.appId).append(".@%#*").append(latestVersion).toString();
                                final UpdateScriptRequest updateRequest = new UpdateScriptRequest();
                                updateRequest.url = script;
                                updateRequest.appId = this.appId;
                                updateRequest.silent = true;
                                EventDispatcher.getInstance().getModule(3).aSend(2, updateRequest, GaeaManager.appContext);
                                return;
                            }
                            final StringBuffer sb = new StringBuffer();
                            if (message != null && message.length() > 0) {
                                sb.append(message);
                                sb.append("\r\n");
                            }
                            else {
                                sb.append(ResUtil.getString("EXMOBI_RES_MSG_NEWINFOTIP", GaeaManager.getAppContext())).append("\r\n");
                            }
                            final String text = sb.toString();
                            final String url = new StringBuffer().append("script:srvmng.update?id=").append(this.appId).append(".@%#*").append(latestVersion).toString();
                            final AlertType infoType = AlertType.ALERT_INFO;
                            final AlertType alertType = policyNode != null && policyNode.getText() != null && policyNode.getText().equals("3") ? AlertType.ALERT_ASK : infoType;
                            final AlertInfo alertInfo = new AlertInfo(alertType, ResUtil.getString("exmobi_res_msg_ask", GaeaManager.getAppContext()), text, url, "", null);
                            alertInfo.modal = true;
                            alertInfo.appId = this.appId;
                            EventDispatcher.getInstance().getModule(3).aSend(0, alertInfo, context);
                            return;
                        }
                    }
                }
            }
        }
        else if (this.pendingMessage != null && this.stage == -1) {
            if (this.isSimpleMode) {
                final PendingAction pendingAction = (PendingAction)this.pendingMessage;
                EventDispatcher.getInstance().getModule(3).aSend(1, pendingAction, context);
            }
            else {
                final PendingMessage pending = (PendingMessage)this.pendingMessage;
                EventDispatcher.getInstance().getModule(3).aSend(1, pending, context);
            }
            this.pendingMessage = null;
        }
        if (AppConfig.getSettings().updatePending != null && AppConfig.getSettings().updatePending.equals("1")) {
            StartupTask.execute(GaeaManager.getAppContext(), false);
            AppConfig.getSettings().updatePending = "";
        }
    }

    private void handleDownloadComplete(final Context context) {
        if (this.stage == -1 || this.stage == 6) {
            final String content = new String(this.responseBody);
            final OpenDataRequest openDataRequest = new OpenDataRequest();
            openDataRequest.content = content;
            openDataRequest.openType = 1;
            openDataRequest.fromCache = false;
            EventDispatcher.getInstance().getModule(3).aSend(0, openDataRequest, context);
            DownloadManager.getInstance((DbHandle) null).removeTask(this.taskId, context);
        }
        else if (this.stage == 5) {
            if (this.encodingType == 1) {
                this.decompressFile(this.localPath);
            }
            DownloadManager.getInstance((DbHandle) null).deleteTask(this.cacheKey);
            final int lastIndex = this.localPath.lastIndexOf(92);
            if (lastIndex > 0) {
                final String value = this.params.get("version");
                final StringBuffer sb = new StringBuffer();
                sb.append("ExMobi_version_").append(value);
                this.fileName = sb.append(".apk").toString();
                final String substring = this.localPath.substring(0, lastIndex);
                final StringBuffer sb2 = new StringBuffer();
                sb2.append(substring).append("/").append(this.fileName);
                final String replaced = sb2.toString().replace("\\\\", "/");
                sb2.delete(0, sb2.length());
                final String string = sb2.append(replaced).toString();
                final File file = new File(string);
                if (file.exists()) {
                    file.delete();
                }
                final File file2 = new File(this.localPath);
                if (file2.exists() && file2.renameTo(file)) {
                    this.localPath = string;
                }
            }
            ((ConnManager)EventDispatcher.getInstance().getModule(3)).updateFilePath = this.localPath;
            final ActionMessage actionMessage = new ActionMessage(4);
            EventDispatcher.getInstance().getModule(3).aSend(3, actionMessage, context);
        }
    }

    private void resendRequest(final Context context) {
        this.deliverResponse(context);
    }

    private void handleExitClient(final Context context) {
        final ConnManager connManager = (ConnManager)EventDispatcher.getInstance().getModule(3);
        connManager.connecting = false;
        if (connManager.updateFilePath != null && connManager.updateFilePath.length() > 0) {
            HttpConnManager.getInstance().closeAll();
            DownloadConnManager.getInstance().closeAll();
            PollConnManager.getInstance().closeAll();
            HttpConnManager.getInstance().stopped = true;
            DownloadConnManager.getInstance().stopped = true;
            PollConnManager.getInstance().stopped = true;
            StringUtil.installApk(connManager.updateFilePath);
            connManager.updateFilePath = "";
            EventDispatcher.getInstance().exitApp(context);
        }
        else if (connManager.exitMode == 2) {
            EventDispatcher.getInstance().dispatch(3, new ActionMessage(2), GaeaManager.getAppContext());
        }
        else {
            EventDispatcher.getInstance().dispatch(3, new ActionMessage(1), GaeaManager.getAppContext());
        }
    }

    private void dispatchAppList() {
        try {
            if (this.downloadMode == 2) {
                this.saveStreamToFile(DownloadManager.TYPE_ZIP);
            }
            else if (this.downloadMode == 1) {
                this.readResponseBody();
            }
        }
        finally {}
    }

    private void handleResponseBody(final Context context) {
        if (this.stage == -1 || this.stage == 6) {
            if (this.responseBody != null) {
                if (this.subStage == 5) {
                    if (this.failCallback != null) {
                        StringUtil.getCurrentPage().getScript().callJSFunction(this.failCallback, new Object[] { "" });
                    }
                    else {
                        final String content = new String(this.responseBody);
                        final OpenDataRequest openDataRequest = new OpenDataRequest();
                        openDataRequest.content = content;
                        openDataRequest.openType = 1;
                        openDataRequest.fromCache = false;
                        EventDispatcher.getInstance().getModule(3).aSend(0, openDataRequest, context);
                    }
                }
                else {
                    final String content = new String(this.responseBody);
                    if (content == null || content.length() <= 0) {
                        final String message = ResUtil.getString("exmobi_res_msg_responsefail", GaeaManager.getAppContext());
                        final AlertInfo alertInfo = new AlertInfo(AlertType.ALERT_INFO, ResUtil.getString("EXMOBI_RES_MSG_TIP", GaeaManager.getAppContext()), message, "", "", null);
                        alertInfo.modal = true;
                        EventDispatcher.getInstance().getModule(3).aSend(0, alertInfo, context);
                        return;
                    }
                    final OpenDataRequest openDataRequest2 = new OpenDataRequest();
                    openDataRequest2.content = content;
                    openDataRequest2.openType = 1;
                    openDataRequest2.fromCache = false;
                    EventDispatcher.getInstance().getModule(3).aSend(0, openDataRequest2, context);
                }
                DownloadManager.getInstance((DbHandle) null).removeTask(this.taskId, context);
                this.responseBody = null;
            }
        }
        else if (this.stage == 5) {
            if (this.encodingType == 1) {
                this.decompressFile(this.localPath);
            }
            if (this.subStage == 2) {
                final String string = this.fileName.toString();
                this.localPath = AttachmentManager.getInstance(context).saveFile(this.localPath, string);
                AttachmentManager.getInstance(context).addRecord(this.cacheKey.toString(), this.localPath);
                DownloadManager.getInstance((DbHandle) null).deleteTask(this.cacheKey);
                this.fileName = string;
                if (!new File(this.localPath).exists()) {
                    AttachmentManager.getInstance(context).refresh();
                    StringUtil.showDialog(AlertType.ALERT_INFO, ResUtil.getString("exmobi_res_msg_tip", GaeaManager.getAppContext()), ResUtil.getString("exmobi_httpreqinfo_openfail", GaeaManager.getAppContext()), "", null, 0, context);
                }
                else {
                    StringUtil.openFile(this.localPath, context);
                }
            }
            else if (this.subStage == 3) {
                final ViewRequest viewRequest = new ViewRequest();
                viewRequest.pageView = this.parentView;
                viewRequest.page = this.scriptEngine;
                viewRequest.targetName = this.targetName;
                viewRequest.data = this.responseBody;
                viewRequest.appId = this.appId;
                EventDispatcher.getInstance().dispatch(0, viewRequest, context);
            }
            else {
                DownloadManager.getInstance((DbHandle) null).moveToCompleted(this.taskId, context);
                if (this.subStage == 5) {
                    DownloadManager.getInstance((DbHandle) null).deleteTask(this.cacheKey);
                    this.fileName = DownloadManager.getInstance((DbHandle) null).getTask(1, 0).folder;
                    this.finishDownload(false);
                }
            }
        }
        else if (this.stage == 1) {
            DownloadManager.getInstance((DbHandle) null).removeTask(this.taskId, context);
            if (this.subStage == 5) {
                if (this.failCallback != null) {
                    StringUtil.getCurrentPage().getScript().callJSFunction(this.failCallback, new Object[] { "" });
                }
                else {
                    final OpenDataRequest openDataRequest3 = new OpenDataRequest();
                    openDataRequest3.content = new String(this.responseBody);
                    openDataRequest3.openType = 1;
                    openDataRequest3.fromCache = false;
                    EventDispatcher.getInstance().getModule(3).aSend(0, openDataRequest3, context);
                }
            }
            else {
                final OpenDataRequest openDataRequest4 = new OpenDataRequest();
                openDataRequest4.content = new String(this.responseBody);
                openDataRequest4.openType = 1;
                openDataRequest4.fromCache = false;
                EventDispatcher.getInstance().getModule(3).aSend(0, openDataRequest4, context);
            }
            this.responseBody = null;
        }
    }

    private int readResponseBody() {
        try {
            try {
                final byte[] buf = new byte[4096];
                final ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(4096);
                this.receivedBytes = 0;
                do {
                    final int read = this.connection.responseStream.read(buf);
                    if (read <= 0) {
                        final byte[] data = byteArrayBuffer.toByteArray();
                        if (data != null) {
                            this.responseBody = data;
                        }
                        this.connection.responseStream.close();
                        this.connection.responseStream = null;
                        return 200;
                    }
                    byteArrayBuffer.append(buf, 0, read);
                    this.receivedBytes = read + this.receivedBytes;
                    this.connection.request.onProgress(this.receivedBytes, this.connection.contentLength, TransferState.RevcData, GaeaManager.getAppContext());
                } while (!this.connection.aborted);
                return 17;
            }
            catch (IOException ex) {
                StringUtil.showAlert(10, GaeaManager.getAppContext());
                this.connection.responseStream.close();
                this.connection.responseStream = null;
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return 16;
    }

    private void handleDownloadResponse() {
        try {
            if (this.stage == -1) {
                this.readResponseBody();
            }
            else if (this.stage == 5) {
                this.saveStreamToFile(DownloadManager.TYPE_APK);
            }
        }
        finally {}
    }

    private void handleDownloadStream() {
        try {
            if (this.stage == -1 || this.stage == 1) {
                this.readResponseBody();
            }
            else if (this.stage == 5) {
                if (this.subStage == 3) {
                    this.readResponseBody();
                }
                else {
                    String s = DownloadManager.TYPE_DATA;
                    if (this.subStage == 2) {
                        s = DownloadManager.TYPE_SOFTWARE;
                    }
                    else if (this.subStage == 1) {
                        s = DownloadManager.TYPE_DATA;
                        StringUtil.mainHandler.post(new PostDelayedTask(this));
                    }
                    else if (this.subStage == 5) {
                        s = DownloadManager.TYPE_DATA;
                    }
                    else {
                        s = String.valueOf(this.subStage);
                    }
                    this.saveStreamToFile(s);
                }
            }
            else {
                this.readResponseBody();
            }
        }
        finally {}
    }

    private void readFormResponse() {
        this.readResponseBody();
    }

    private void readUrlResponse() {
        this.readResponseBody();
    }

    private void sendStartupRequest() {
        this.deliverResponse(GaeaManager.getAppContext());
    }

    private void sendSignatureRequest() {
        this.deliverResponse(GaeaManager.getAppContext());
    }

    public void handleAppResponse(final Context context) {
        if (this.downloadMode == 2) {
            this.stage = 9;
            if (this.encodingType == 1) {
                this.decompressFile(this.localPath);
            }
            final String s = StringUtil.getDataPath("tmp", "appinfo.dat");
            final File file = new File(s);
            if (!file.exists()) {
                FileUtil.createFile(s);
            }
            final File file2 = new File(s);
            if (file2.exists()) {
                file2.delete();
            }
            if (new File(this.localPath).exists()) {
                StringUtil.copyFile(this.localPath, s);
            }
            DownloadManager.getInstance((DbHandle) null).deleteTask(this.cacheKey);
            this.localFilePath = s;
            this.deliverResponse(context);
        }
        else if (this.downloadMode == 1) {
            this.stage = 11;
            this.deliverResponse(context);
        }
    }

    public void handleLatestClientResponse() {
        if (this.isVerified) {
            if (this.responseBody != null && this.responseBody.length >= 0) {
                if (this.encodingType == 1 && this.responseBody.length > 0) {
                    this.responseBody = FileUtil.gunzip(this.responseBody);
                }
                this.messageType = 2;
                String string = "";
                try {
                    string = new String(this.responseBody, "utf-8");
                }
                catch (UnsupportedEncodingException ex) {
                    Log.e("HttpReqInfo", "recvQueryLatestClientComplete(): " + ex.getMessage());
                }
                ((ConnManager)EventDispatcher.getInstance().getModule(3)).clientChecked = true;
                final VersionResult versionResult = new VersionResult();
                LogUtil.e(string);
                if (StringUtil.parseVersionResult(this.connection.getResponseHeaders().get("interfaceversion"), string, versionResult)) {
                    AppConfig.getSettings().setChecked(true);
                    final ServerConfig serverConfig = AppConfig.getServerConfig();
                    if (versionResult.success) {
                        serverConfig.licenseKey = versionResult.licenseKey;
                        serverConfig.licenseUser = versionResult.licenseUser;
                        serverConfig.licenseDate = versionResult.licenseDate;
                        serverConfig.licenseExpiry = versionResult.licenseExpiry;
                        serverConfig.licensed = true;
                        if (versionResult.extraConfig.length() > 0) {
                            AppConfig.getSettings().extraConfig = versionResult.extraConfig;
                        }
                    }
                    else {
                        serverConfig.licenseKey = "";
                        serverConfig.licenseUser = "";
                        serverConfig.licenseDate = "";
                        serverConfig.licenseExpiry = "";
                        serverConfig.licensed = false;
                        serverConfig.proxyHost = "";
                        serverConfig.proxyPort = 0;
                        serverConfig.proxyEnabled = false;
                        serverConfig.proxyAuth = false;
                        serverConfig.proxyUser = "";
                        serverConfig.proxyPassword = "";
                        serverConfig.proxyType = 0;
                    }
                    AppConfig.saveServerConfig(serverConfig);
                    final ClientUpdateMessage clientUpdateMessage = new ClientUpdateMessage();
                    clientUpdateMessage.what = 1005;
                    clientUpdateMessage.repeat = false;
                    clientUpdateMessage.delay = 1000;
                    EventDispatcher.getInstance().dispatch(0, clientUpdateMessage, GaeaManager.getAppContext());
                }
                if (StringUtil.compareVersion(AppConfig.getSettings().getVersion(GaeaManager.appContext), versionResult.latestVersion) < 0) {
                    this.isRetrying = true;
                    this.deliverResponse(GaeaManager.getAppContext());
                }
                StringUtil.getHandler().post(new ShowErrorAlertTask(this, versionResult));
            }
        }
        else {
            this.deliverResponse(GaeaManager.getAppContext());
        }
        this.responseBody = null;
        StartupTask.execute(GaeaManager.getAppContext(), true);
    }

    public void handleAppListResponse(final Context context) {
        this.messageType = 1;
        if (this.connection != null && this.connection.aborted) {
            return;
        }
        final SubmitRequest submitRequest = new SubmitRequest();
        submitRequest.messageId = 112;
        submitRequest.requestId = this.requestId;
        submitRequest.appId = this.appId;
        submitRequest.requestType = this.requestType;
        submitRequest.messageType = this.messageType;
        submitRequest.requestData = this.requestData;
        submitRequest.stage = this.stage;
        submitRequest.localFilePath = this.localFilePath;
        submitRequest.resultCode = this.resultCode;
        submitRequest.requestTarget = this.requestTarget;
        submitRequest.scriptEngine = this.scriptEngine;
        submitRequest.successCallback = this.successCallback;
        submitRequest.failCallback = this.failCallback;
        submitRequest.responseInfo = this.responseInfo;
        submitRequest.tokenValue = this.tokenValue;
        submitRequest.remote = !this.isLocal;
        FormData headers;
        if (this.connection != null) {
            headers = this.connection.getResponseHeaders();
        }
        else {
            headers = new FormData();
        }
        for (int i = 0; i < headers.size(); ++i) {
            submitRequest.headers.put(headers.keyAt(i), headers.valueAt(i));
        }
        if (this.encodingType == 1 && this.responseBody != null && this.responseBody.length > 0) {
            submitRequest.body = FileUtil.gunzip(this.responseBody);
        }
        else {
            submitRequest.body = this.responseBody;
        }
        ((ConnManager)EventDispatcher.getInstance().getModule(3)).aSend(submitRequest.messageType, submitRequest, context);
        this.responseBody = null;
    }

    public void handleClientInfoResponse() {
        if (this.responseBody != null && this.responseBody.length >= 0) {
            if (this.encodingType == 1 && this.responseBody.length > 0) {
                this.responseBody = FileUtil.gunzip(this.responseBody);
            }
            String string;
            try {
                string = new String(this.responseBody, "utf-8");
            }
            catch (UnsupportedEncodingException ex) {
                Log.e("HttpReqInfo", "recvQueryLatestClientComplete(): " + ex.getMessage());
                string = "";
            }
            final VersionResult versionResult = new VersionResult();
            if (StringUtil.parseVersionResult(this.connection.getResponseHeaders().get("interfaceversion"), string, versionResult) && versionResult.success) {
                final ServerConfig serverConfig = AppConfig.getServerConfig();
                if (versionResult.licenseKey.length() > 0) {
                    serverConfig.licenseKey = versionResult.licenseKey;
                }
                if (versionResult.licenseUser.length() > 0) {
                    serverConfig.licenseUser = versionResult.licenseUser;
                }
                if (versionResult.licenseDate.length() > 0) {
                    serverConfig.licenseDate = versionResult.licenseDate;
                }
                if (versionResult.licenseExpiry.length() > 0) {
                    serverConfig.licenseExpiry = versionResult.licenseExpiry;
                }
                serverConfig.licensed = true;
                AppConfig.saveServerConfig(serverConfig);
                AppConfig.getSettings().save();
            }
            this.responseBody = null;
        }
    }

    public void handleFormSubmitStatResponse() {
        if (this.responseBody != null && this.responseBody.length >= 0) {
            if (this.encodingType == 1 && this.responseBody.length > 0) {
                this.responseBody = FileUtil.gunzip(this.responseBody);
            }
            String string;
            try {
                string = new String(this.responseBody, "utf-8");
            }
            catch (UnsupportedEncodingException ex) {
                Log.e("HttpReqInfo", "recvQueryLatestClientComplete(): " + ex.getMessage());
                string = "";
            }
            final ConfigNode root = XmlParser.parse(string);
            ConfigNode lengthNode;
            String range;
            if (root != null && (lengthNode = root.getChild("receivedlength")) != null) {
                range = lengthNode.getText();
                Log.e("jdoe---===recvQueryFormSubmitStatComplete===range", range);
            }
            else {
                range = "-1";
            }
            final FormRequest formRequest = new FormRequest();
            formRequest.headers = this.formHeaders;
            formRequest.fields = this.formFields;
            formRequest.extraFields = this.extraHeaders;
            formRequest.needsAuth = this.needsAuth;
            formRequest.formResponse = this.formResponse;
            formRequest.headers.put("Range", range);
            EventDispatcher.getInstance().dispatch(1, formRequest, GaeaManager.getAppContext());
            this.responseBody = null;
        }
    }

    public void deliverFormSubmitResponse(final Context context) {
        if (this.connection != null && this.connection.aborted) {
            return;
        }
        final FormSubmitRequest formSubmitRequest = new FormSubmitRequest();
        formSubmitRequest.requestId = this.requestId;
        formSubmitRequest.appId = this.appId;
        formSubmitRequest.requestType = this.requestType;
        formSubmitRequest.messageType = this.messageType;
        formSubmitRequest.requestData = this.requestData;
        formSubmitRequest.stage = this.stage;
        formSubmitRequest.localFilePath = this.localFilePath;
        formSubmitRequest.resultCode = this.resultCode;
        formSubmitRequest.requestTarget = this.requestTarget;
        formSubmitRequest.scriptEngine = this.scriptEngine;
        formSubmitRequest.successCallback = this.successCallback;
        formSubmitRequest.failCallback = this.failCallback;
        formSubmitRequest.responseInfo = this.responseInfo;
        FormData headers;
        if (this.connection != null) {
            headers = this.connection.getResponseHeaders();
        }
        else {
            headers = new FormData();
        }
        for (int i = 0; i < headers.size(); ++i) {
            formSubmitRequest.headers.put(headers.keyAt(i), headers.valueAt(i));
        }
        if (this.encodingType == 1 && this.responseBody != null && this.responseBody.length > 0) {
            formSubmitRequest.body = FileUtil.gunzip(this.responseBody);
        }
        else {
            formSubmitRequest.body = this.responseBody;
        }
        ((ConnManager)EventDispatcher.getInstance().getModule(3)).aSend(formSubmitRequest.messageType, formSubmitRequest, context);
        this.responseBody = null;
    }

    public void handleUrlResponse() {
        // The bytes of a view's own request (an image) go to that view, not to a page.
        if (this.isNoDialog && this.parentView != null) {
            final ViewRequest viewRequest = new ViewRequest();
            viewRequest.target = this.parentView;
            viewRequest.page = this.scriptEngine;
            viewRequest.sessionKey = this.scriptEngine.sessionKey;
            viewRequest.data = this.responseBody;
            viewRequest.appId = this.appId;
            EventDispatcher.getInstance().dispatch(0, viewRequest, GaeaManager.getAppContext());
            return;
        }
        if (!this.isNoDialog && this.stage == -1) {
            this.stage = 1;
        }
        this.deliverResponse(GaeaManager.getAppContext());
    }

    public void handleStartupImageResponse(final Context context) {
        this.deliverResponse(context);
    }

    public void handleFormSubmitResponse() {
        if (this.connection != null && this.connection.aborted) {
            return;
        }
        if (-1 == this.stage) {
            this.stage = 1;
        }
        if ((this.formResponse != null && this.formResponse.getSuccess() != null) || (this.formResponse != null && this.formResponse.getSuccessStr() != null && this.formResponse.getSuccessStr().length() > 0)) {
            this.viewHost.dismiss();
            if (this.encodingType == 1 && this.responseBody != null && this.responseBody.length > 0) {
                this.responseBody = FileUtil.gunzip(this.responseBody);
            }
            if (this.responseBody != null && this.responseBody.length > 0) {
                this.formResponse.setResponseText(new String(this.responseBody));
            }
            this.formResponse.setStatus(200);
            final FormField form = this.formResponse.getForm();
            if (this.formResponse.getSuccess() != null) {
                if (form != null) {
                    final JScript script = form.getPage().getScript();
                    if (script != null) {
                        script.callJSFunction(form.getSuccessFunction(), new Object[] { this.formResponse });
                    }
                }
            }
            else if (form != null) {
                final JScript script2 = form.getPage().getScript();
                if (script2 != null) {
                    script2.callJSFunction(form.getSuccessStrFunction(), new Object[] { this.formResponse });
                }
            }
        }
        else {
            this.deliverResponse(GaeaManager.getAppContext());
        }
    }

    public int checkResponseHeaders() {
        int n = 200;
        if (this.requestType == 9) {
            final FormData headers = this.connection.getResponseHeaders();
            final String contentType = headers.get("Content-Type".toLowerCase());
            final String disposition = headers.get("Content-Disposition".toLowerCase());
            final String contentRange = headers.get("content-range");
            if (contentType != null && disposition != null && contentType.indexOf("application/octet-stream") >= 0 && disposition.length() > 0) {
                if (contentRange != null && contentRange.length() > 0) {
                    String type = DownloadManager.TYPE_DATA;
                    if (this.subStage == 2) {
                        type = DownloadManager.TYPE_SOFTWARE;
                    }
                    final int[] range = DownloadManager.getInstance((DbHandle) null).parseContentRange(contentRange, 0, 0);
                    final int start = range[0];
                    final int end = range[1];
                    if (!DownloadManager.getInstance((DbHandle) null).checkFile2(this.cacheKey, type, start, end, 9)) {
                        this.rangeStart = 0;
                        this.rangeTotal = 0;
                        this.isRanged = false;
                        return 20;
                    }
                }
                else {
                    final String url = this.params.get("url");
                    String type2 = "";
                    if (this.serverIndex == 1) {
                        type2 = DownloadManager.TYPE_DATA;
                    }
                    else if (this.serverIndex == 3) {
                        type2 = DownloadManager.TYPE_SOFTWARE;
                    }
                    if (type2 != null) {
                        final CacheRecord record = DownloadManager.getInstance((DbHandle) null).findTask(url, type2);
                        if (record != null) {
                            final File file = new File(record.filePath);
                            if (file.exists()) {
                                file.delete();
                            }
                            this.rangeStart = 0;
                            this.rangeTotal = 0;
                            this.isRanged = false;
                            DownloadManager.getInstance((DbHandle) null).deleteTask(url);
                        }
                    }
                }
                final int index = disposition.indexOf("filename=");
                if (index >= 0) {
                    final String name = new File(StringUtil.normalizeFileName(StringUtil.decodeFileName(disposition.substring(index + "filename=".length()).toString()))).getName();
                    if (this.subStage != 3) {
                        this.fileName = name;
                        this.localPath = DownloadManager.getInstance((DbHandle) null).findFilePath(this.taskId, this.cacheKey, name);
                    }
                }
                return 200;
            }
        }
        else {
            if (this.requestType == 6) {
                final String contentType2 = this.connection.getResponseHeaders().get("Content-Type".toLowerCase());
                if (contentType2 != null && contentType2.indexOf("application/octet-stream") >= 0 && !this.isNoDialog) {
                    return 18;
                }
                return 200;
            }
            if (this.requestType == 4) {
                final FormData headers2 = this.connection.getResponseHeaders();
                final String contentType3 = headers2.get("Content-Type".toLowerCase());
                final String disposition2 = headers2.get("Content-Disposition".toLowerCase());
                final String contentRange2 = headers2.get("content-range");
                if (contentRange2 == null || contentRange2.length() <= 0) {
                    final String version = this.params.get("version");
                    final String clientType = DownloadManager.TYPE_APK;
                    final StringBuffer sb = new StringBuffer();
                    final ServerConfig serverConfig = AppConfig.getServerConfig();
                    sb.append(serverConfig.host).append('_').append(serverConfig.port).append("gaeaclientdownload").append('_');
                    sb.append(version);
                    final String string = sb.toString();
                    final CacheRecord record2 = DownloadManager.getInstance((DbHandle) null).findTask(string, clientType);
                    if (record2 != null) {
                        final File file2 = new File(record2.filePath);
                        if (file2.exists()) {
                            file2.delete();
                        }
                        this.rangeStart = 0;
                        this.rangeTotal = 0;
                        this.subStage = 1;
                        this.isRanged = false;
                        DownloadManager.getInstance((DbHandle) null).deleteTask(sb.toString());
                    }
                }
                if (contentRange2 != null && contentRange2.length() > 0) {
                    final String clientType2 = DownloadManager.TYPE_APK;
                    final int[] range2 = DownloadManager.getInstance((DbHandle) null).parseContentRange(contentRange2, 0, 0);
                    final int start2 = range2[0];
                    final int end2 = range2[1];
                    if (!DownloadManager.getInstance((DbHandle) null).checkFile2(this.cacheKey, clientType2, start2, end2, 9)) {
                        this.rangeStart = 0;
                        this.rangeTotal = 0;
                        this.subStage = 1;
                        this.isRanged = false;
                        return 20;
                    }
                }
                if (contentType3 == null || disposition2 == null || contentType3.indexOf("application/octet-stream") < 0 || disposition2.length() <= 0) {
                    return 200;
                }
                final int index2 = disposition2.indexOf("filename=");
                if (index2 >= 0) {
                    this.fileName = StringUtil.decodeFileName(disposition2.substring(index2 + "filename=".length()).toString());
                    final String clientType3 = DownloadManager.TYPE_APK;
                    this.localPath = DownloadManager.getInstance((DbHandle) null).getCachePath(this.cacheKey, this.taskId, clientType3);
                    return 200;
                }
                return 200;
            }
            else {
                if (this.requestType == 5 && this.downloadMode == 2) {
                    final String contentRange3 = this.connection.getResponseHeaders().get("content-range");
                    if (contentRange3 != null && contentRange3.length() > 0) {
                        final String appType = DownloadManager.TYPE_ZIP;
                        final int[] range3 = DownloadManager.getInstance((DbHandle) null).parseContentRange(contentRange3, 0, 0);
                        final int start3 = range3[0];
                        final int end3 = range3[1];
                        if (!DownloadManager.getInstance((DbHandle) null).checkFile2(this.cacheKey, appType, start3, end3, 5)) {
                            this.rangeStart = 0;
                            this.rangeTotal = 0;
                            this.isRanged = false;
                            this.subStage = 1;
                            return 20;
                        }
                    }
                    else {
                        final String version2 = this.params.get("version");
                        final String appid = this.params.get("appid");
                        final String appType2 = DownloadManager.TYPE_ZIP;
                        final StringBuffer sb2 = new StringBuffer();
                        final ServerConfig serverConfig2 = AppConfig.getServerConfig();
                        sb2.append(serverConfig2.host).append('_').append(serverConfig2.port).append(appid).append('_');
                        sb2.append(version2);
                        final String string2 = sb2.toString();
                        final CacheRecord record3 = DownloadManager.getInstance((DbHandle) null).findTask(string2, appType2);
                        if (record3 != null) {
                            final File file3 = new File(record3.filePath);
                            if (file3.exists()) {
                                file3.delete();
                            }
                            this.rangeStart = 0;
                            this.rangeTotal = 0;
                            this.subStage = 1;
                            this.isRanged = false;
                            DownloadManager.getInstance((DbHandle) null).deleteTask(sb2.toString());
                        }
                    }
                    return 200;
                }
            }
        }
        return n;
    }

    public void buildDirectRequest() {
        this.connection.initialize();
        this.connection.setMethod(this.method);
        for (int i = 0; i < this.params.size(); ++i) {
            this.connection.addHeader(this.params.keyAt(i), this.params.valueAt(i));
        }
        if (this.responseBody != null && this.responseBody.length > 0) {
            ByteArrayEntity entity = null;
            if (this.responseBody != null) {
                entity = new ByteArrayEntity(this.responseBody);
            }
            this.connection.setEntity(entity);
        }
        this.connection.setUrl(this.cacheKey);
    }

    public void processResumeSubmit() {
        final String range = this.formHeaders.get("Range");
        if (range != null && range.length() >= 0) {
            final int start = StringUtil.parseInt(range, 0);
            if (start >= 0) {
                final String submitId = this.formHeaders.get("formsubmitid");
                if (submitId.length() > 0) {
                    final String string = AppConfig.getRootPath() + "data/tmp/" + submitId;
                    final File file = new File(string);
                    if (isInsideFolder(AppConfig.getRootPath() + "data/tmp/", string) && file.exists()) {
                        final long length = file.length();
                        Log.e("jdoe222333###@@==processResumeSubmit= submitId==", "submitId==" + submitId + "time!!" + System.currentTimeMillis());
                        final StringBuffer sb = new StringBuffer();
                        sb.append("bytes ").append(start).append('-').append(length - 1L).append('/').append(length);
                        this.connection.addHeader("formsubmitid", submitId);
                        this.connection.addHeader("Content-Range", sb.toString());
                        Log.e("jdoe222333###@@==processResumeSubmit= tmp==", "tmp==" + sb.toString() + "time!!" + System.currentTimeMillis());
                    }
                }
            }
        }
    }

    private void saveStreamToFile(final String s) {
        try {
            if (this.localPath == null || this.localPath.length() <= 0) {
                this.localPath = DownloadManager.getInstance((DbHandle) null).getCachePath(this.cacheKey, this.taskId, s);
            }
            final File file = new File(this.localPath);
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    return;
                }
            }
            else {
                final CacheRecord record = DownloadManager.getInstance((DbHandle) null).findTask(this.cacheKey, s);
                if (record != null) {
                    this.connection.contentLength = record.totalSize;
                    this.receivedBytes = (int)file.length();
                }
                else {
                    file.delete();
                    if (!file.createNewFile()) {
                        return;
                    }
                }
            }
            try {
                final FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                try {
                    final byte[] buf = new byte[4096];
                    this.receivedBytes = 0;
                    int read;
                    while ((read = this.connection.responseStream.read(buf)) > 0) {
                        this.receivedBytes += read;
                        fileOutputStream.write(buf, 0, read);
                        if (this.isBackgroundApp) {
                            this.connection.request.onProgress(this.receivedBytes, this.connection.contentLength, TransferState.BGappDataRevc, GaeaManager.getAppContext());
                        }
                        else {
                            this.connection.request.onProgress(this.receivedBytes, this.connection.contentLength, TransferState.RevcData, GaeaManager.getAppContext());
                        }
                    }
                }
                catch (IOException ex) {
                    StringUtil.showAlert(10, GaeaManager.getAppContext());
                    fileOutputStream.close();
                    this.connection.responseStream.close();
                    this.hideLoadingView();
                    if (this.requestType == 9 && this.subStage == 5) {
                        this.finishDownload(true);
                    }
                    throw ex;
                }
                finally {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                        this.connection.responseStream.close();
                        this.connection.responseStream = null;
                    }
                }
            }
            catch (Exception ex) {
                try {
                    if (this.connection.responseStream != null) {
                        this.connection.responseStream.close();
                        this.connection.responseStream = null;
                    }
                    throw ex;
                }
                catch (IOException closeEx) {
                    throw ex;
                }
            }
        }
        catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public void buildRawRequest() {
        this.connection.initialize();
        this.connection.setRequestId(this.serverIndex);
        for (int i = 0; i < this.params.size(); ++i) {
            this.connection.addHeader(this.params.keyAt(i), this.params.valueAt(i));
        }
        if (this.responseBody != null) {
            final ByteArrayEntity entity = new ByteArrayEntity(this.responseBody);
            this.connection.setEntity(entity);
        }
        else if (this.jsonBody != null) {
            final ByteArrayEntity entity = new ByteArrayEntity(this.jsonBody.toString().getBytes());
            this.connection.setEntity(entity);
        }
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setPaused(final boolean paused) {
        this.paused = paused;
    }

    public void buildRequest() {
        this.connection.initialize();
        this.connection.setRequestId(this.serverIndex);
        final ServerConfig serverConfig = AppConfig.getServerConfig();
        int width;
        int height;
        if (AppConfig.getSettings().screenSize != null) {
            width = AppConfig.getSettings().screenSize.width;
            height = AppConfig.getSettings().screenSize.height;
        }
        else {
            width = AppConfig.getSettings().getScreenWidth();
            height = AppConfig.getSettings().getScreenHeight();
        }
        final String imsi = AppConfig.getSettings().imsi;
        final String esn = AppConfig.getSettings().esn;
        final String clientId = StringUtil.getClientId();
        this.connection.addHeader("User-Agent", "GAEA-Client");
        this.connection.addHeader("Connection", "close");
        boolean acceptGzip = true;
        if (this.requestType == 5) {
            final String value = this.params.get("action");
            if (value != null && value.equals("2")) {
                acceptGzip = false;
            }
        }
        else if (this.requestType == 4 || this.requestType == 9) {
            acceptGzip = false;
        }
        if (acceptGzip) {
            this.connection.addHeader("Accept-Encoding", "gzip");
        }
        if (AppConfig.getSettings().demoMode) {
            this.connection.addHeader("name", "");
        }
        else if (serverConfig.userName != null && serverConfig.userName.length() > 0) {
            this.connection.addHeader("$name", StringUtil.encode(serverConfig.userName));
            this.connection.addHeader("encname", StringUtil.encode(serverConfig.userName));
        }
        else {
            this.connection.addHeader("name", "");
        }
        this.connection.addHeader("msisdn", serverConfig.msisdn);
        if (AppConfig.getSettings().demoMode) {
            this.connection.addHeader("$ec", StringUtil.encode("fiberhomedemo"));
        }
        else if (serverConfig.ecCode != null && serverConfig.ecCode.length() > 0) {
            this.connection.addHeader("$ec", StringUtil.encode(serverConfig.ecCode));
            this.connection.addHeader("encec", StringUtil.encode(serverConfig.ecCode));
        }
        else {
            this.connection.addHeader("ec", "");
        }
        if (serverConfig.pin != null && serverConfig.pin.length() > 0) {
            this.connection.addHeader("pin", serverConfig.pin);
        }
        String imsiValue;
        if (imsi.length() == 0 && AppConfig.getSettings().platform.toLowerCase().contains("sdk")) {
            imsiValue = "100000000000004";
        }
        else {
            imsiValue = imsi;
        }
        this.connection.addHeader("imsi", imsiValue);
        this.connection.addHeader("mac", AppConfig.getSettings().getMac(GaeaManager.getAppContext()));
        this.connection.addHeader("Accept-Language", AppConfig.getSettings().getLanguage(GaeaManager.getAppContext()));
        String esnValue;
        if (esn != null && esn.length() != 0) {
            esnValue = esn;
        }
        else {
            esnValue = "s00000000000004";
        }
        this.connection.addHeader("esn", esnValue);
        this.connection.addHeader("os", AppConfig.getSettings().os);
        this.connection.addHeader("platformid", AppConfig.getSettings().platform.toLowerCase());
        this.connection.addHeader("clientversion", StringUtil.getClientVersion(GaeaManager.appContext));
        this.connection.addHeader("osversion", AppConfig.getSettings().getOsVersion());
        this.connection.addHeader("dpi", AppConfig.getSettings().getDpi());
        this.connection.addHeader("devicetype", AppConfig.getSettings().getDeviceType());
        if (AppConfig.getSettings().extraHeaders.size() > 0) {
            for (int i = 0; i < AppConfig.getSettings().extraHeaders.size(); ++i) {
                this.connection.addHeader(AppConfig.getSettings().extraHeaders.keyAt(i), AppConfig.getSettings().extraHeaders.valueAt(i));
            }
        }
        this.connection.addHeader("clientid", clientId);
        this.connection.addHeader("screenwidth", String.valueOf(width));
        this.connection.addHeader("screenheight", String.valueOf(height));
        if (AppConfig.getSettings().cookie != null && AppConfig.getSettings().cookie.length() > 0) {
            this.connection.addHeader("Cookie", AppConfig.getSettings().cookie);
        }
        switch (this.requestType) {
            case 3: {
                this.connection.addHeader("cmd", "EXITCLIENT");
                break;
            }
            case 6: {
                this.connection.addHeader("cmd", "URLREQ");
                final String url = this.params.get("url");
                final String appid = this.params.get("appid");
                final String charset = this.params.get("charset");
                if (appid != null && !appid.equalsIgnoreCase("home_exmobi@welmerex")) {
                    this.connection.addHeader("appid", appid.toLowerCase());
                }
                final String pushId = this.params.get("pushidentifier");
                if (pushId != null && pushId.length() > 0) {
                    this.connection.addHeader("pushidentifier", pushId);
                }
                final String channelId = this.params.get("channelid");
                if (channelId != null && channelId.length() > 0) {
                    this.connection.addHeader("channelid", channelId);
                }
                final StringBuffer sb = new StringBuffer();
                sb.append("url").append(":").append(url).append("\u0000");
                if (charset != null && charset.length() > 0) {
                    sb.append("charset").append(':').append(charset).append("\u0000");
                }
                else {
                    sb.append("charset").append(':').append("GB2312").append("\u0000");
                }
                sb.append("method").append(':').append("1").append("\u0000");
                ByteArrayEntity entity = null;
                if (sb != null) {
                    entity = new ByteArrayEntity(sb.toString().getBytes());
                }
                this.connection.setEntity(entity);
                break;
            }
            case 7: {
                this.connection.addHeader("cmd", "FORMSUBMIT");
                if (this.formHeaders != null) {
                    final String formUrl = this.formHeaders.get("url");
                    if (formUrl != null && formUrl.length() > 0) {
                        this.connection.addHeader("url", formUrl);
                    }
                    final String pushId2 = this.formHeaders.get("pushidentifier");
                    if (pushId2 != null && pushId2.length() > 0) {
                        this.connection.addHeader("pushidentifier", pushId2);
                    }
                    final String channelId2 = this.formHeaders.get("channelid");
                    if (channelId2 != null && channelId2.length() > 0) {
                        this.connection.addHeader("channelid", channelId2);
                    }
                }
                final StringBuffer fields = new StringBuffer();
                for (int j = 0; j < this.formFields.size(); ++j) {
                    String key = this.formFields.keyAt(j);
                    final String value2 = this.formFields.valueAt(j);
                    if (key.indexOf(36) >= 0) {
                        key = key.replace("$", "$dollar");
                    }
                    if (key.indexOf(58) >= 0) {
                        key = key.replace(":", "$colon");
                    }
                    fields.append(key).append(':').append(value2 != null ? value2 : "").append("\u0000");
                    if (key.equals("appid") && value2 != null && !value2.equalsIgnoreCase("home_exmobi@welmerex")) {
                        this.connection.addHeader("appid", value2.toLowerCase());
                    }
                }
                // the form's files follow as records: a name, then the bytes of the file whose
                // key ("<field>.data=<length>") tells their length
                final java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
                final byte[] text = fields.toString().getBytes();
                body.write(text, 0, text.length);
                final FormData files = this.formRequest != null ? this.formRequest.files : null;
                for (int j = 0; files != null && j < files.size(); ++j) {
                    final byte[] record = (j % 2 != 0) ? FileUtil.readFile(files.valueAt(j), GaeaManager.getAppContext())
                            : files.valueAt(j).getBytes();
                    final byte[] key = (files.keyAt(j) + ":").getBytes();
                    body.write(key, 0, key.length);
                    if (record != null) {
                        body.write(record, 0, record.length);
                    }
                    body.write(0);
                }
                this.connection.setEntity(new ByteArrayEntity(body.toByteArray()));
                this.processResumeSubmit();
                break;
            }
            case 9: {
                this.connection.addHeader("cmd", "DOWNLOAD");
                final String url2 = this.params.get("url");
                final String appid2 = this.params.get("appid");
                final String charset2 = this.params.get("charset");
                String name = this.params.get("filename");
                if (name == null || name.length() <= 0) {
                    name = this.fileName;
                }
                if (url2 != null && url2.length() > 0) {
                    String type = "0";
                    if (this.subStage == 2) {
                        type = "3";
                    }
                    final String string = url2.toString();
                    final CacheRecord record = DownloadManager.getInstance((DbHandle) null).findTask(string, type);
                    if (record != null) {
                        final StringBuffer sb2 = new StringBuffer();
                        sb2.append("bytes=");
                        sb2.append(record.downloadedSize).append('-');
                        this.connection.addHeader("Range", sb2.toString());
                        this.rangeStart = record.downloadedSize;
                        this.rangeTotal = record.totalSize;
                        this.localPath = record.filePath;
                        this.isRanged = true;
                    }
                    this.cacheKey = url2;
                }
                if (appid2 != null && !appid2.equals("home_exmobi@welmerex")) {
                    this.connection.addHeader("appid", appid2);
                }
                final StringBuffer sb3 = new StringBuffer();
                sb3.append("url").append(":").append(url2).append("\u0000");
                if (charset2 != null && charset2.length() > 0) {
                    sb3.append("charset").append(':').append(charset2).append("\u0000");
                }
                else {
                    sb3.append("charset").append(':').append("GB2312").append("\u0000");
                }
                if (name != null && name.length() > 0) {
                    if (!name.equals("temp.data")) {
                        sb3.append("filename").append(':').append(name).append("\u0000");
                    }
                }
                ByteArrayEntity entity2 = null;
                if (sb3 != null) {
                    entity2 = new ByteArrayEntity(sb3.toString().getBytes());
                }
                this.connection.setEntity(entity2);
                break;
            }
            case 529: {
                this.connection.addHeader("cmd", "ERRORLOGUPLOAD");
                ByteArrayEntity entity3 = null;
                if (this.jsonBody != null) {
                    entity3 = new ByteArrayEntity(this.jsonBody.toString().getBytes());
                    this.connection.setEntity(entity3);
                    break;
                }
                break;
            }
            case 100: {
                this.connection.addHeader("cmd", "GETAPPCATEGORYLIST");
                ByteArrayEntity entity4 = null;
                if (this.jsonBody != null) {
                    entity4 = new ByteArrayEntity(this.jsonBody.toString().getBytes());
                    this.connection.setEntity(entity4);
                    break;
                }
                break;
            }
            case 101: {
                this.connection.addHeader("cmd", "GETCATEGORYAPPLIST");
                ByteArrayEntity entity5 = null;
                if (this.jsonBody != null) {
                    entity5 = new ByteArrayEntity(this.jsonBody.toString().getBytes());
                    this.connection.setEntity(entity5);
                    break;
                }
                break;
            }
            case 102: {
                this.connection.addHeader("cmd", "GETOFFICEAPPLIST");
                ByteArrayEntity entity6 = null;
                if (this.jsonBody != null) {
                    entity6 = new ByteArrayEntity(this.jsonBody.toString().getBytes());
                    this.connection.setEntity(entity6);
                    break;
                }
                break;
            }
            case 4: {
                this.connection.addHeader("cmd", "DOWNLOAD");
                final String version = this.params.get("version");
                final StringBuffer sb4 = new StringBuffer();
                final ServerConfig serverConfig2 = AppConfig.getServerConfig();
                sb4.append(serverConfig2.host).append('_').append(serverConfig2.port).append("gaeaclientdownload").append('_');
                this.cacheKey = sb4.append(version).toString();
                final String key2 = this.cacheKey;
                final CacheRecord record2 = DownloadManager.getInstance((DbHandle) null).findTask(key2, "1");
                if (record2 != null) {
                    final StringBuffer sb5 = new StringBuffer();
                    sb5.append("bytes=");
                    sb5.append(record2.downloadedSize).append('-');
                    this.connection.addHeader("Range", sb5.toString());
                    this.isRanged = true;
                    this.rangeStart = record2.downloadedSize;
                    this.rangeTotal = record2.totalSize;
                }
                else {
                    final String path = DownloadManager.getInstance((DbHandle) null).getCachePath(this.cacheKey, this.taskId, "1");
                    final File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                final StringBuffer sb6 = new StringBuffer();
                sb6.append("url");
                sb6.append(":").append(this.params.get("url")).append("\u0000");
                ByteArrayEntity entity7 = null;
                if (sb6 != null) {
                    entity7 = new ByteArrayEntity(sb6.toString().getBytes());
                }
                this.connection.setEntity(entity7);
                break;
            }
            case 5: {
                final String action = this.params.get("action");
                if (action != null) {
                    if (action.equalsIgnoreCase("2")) {
                        final String version2 = this.params.get("version");
                        final String appid3 = this.params.get("appid");
                        final String nativeFlag = this.params.get("native");
                        if (nativeFlag != null && nativeFlag.endsWith("1")) {
                            this.connection.addHeader("native", nativeFlag);
                            this.connection.addHeader("nativeurl", this.params.get("nativeurl"));
                        }
                        final StringBuffer sb7 = new StringBuffer();
                        final ServerConfig serverConfig3 = AppConfig.getServerConfig();
                        sb7.append(serverConfig3.host).append('_').append(serverConfig3.port).append(appid3).append('_');
                        this.cacheKey = sb7.append(version2).toString();
                        final CacheRecord record3 = DownloadManager.getInstance((DbHandle) null).findTask(this.cacheKey, "2");
                        if (record3 != null) {
                            final StringBuffer sb8 = new StringBuffer();
                            sb8.append("bytes=");
                            sb8.append(record3.downloadedSize).append('-');
                            this.connection.addHeader("Range", sb8.toString());
                            this.isRanged = true;
                            this.rangeTotal = record3.totalSize;
                            this.rangeStart = record3.downloadedSize;
                        }
                        this.downloadMode = 2;
                        this.connection.addHeader("cmd", "GETAPP");
                        if (appid3 != null && !appid3.equals("home_exmobi@welmerex")) {
                            this.connection.addHeader("appid", appid3);
                        }
                        final String appInfoPath = StringUtil.getDataPath("download", "appinfo.dat");
                        final File file2 = new File(appInfoPath);
                        if (file2.exists()) {
                            file2.delete();
                        }
                        final String getType = this.params.get("gettype");
                        if (getType != null && getType.length() > 0) {
                            this.connection.addHeader("gettype", getType);
                        }
                        final String manifestPath = this.params.get("manifes.data.path");
                        if (manifestPath != null && manifestPath.length() > 0) {
                            final byte[] manifest = FileUtil.readFile(manifestPath, GaeaManager.getAppContext());
                            ByteArrayEntity entity8 = null;
                            if (manifest != null) {
                                entity8 = new ByteArrayEntity(manifest);
                            }
                            this.connection.setEntity(entity8);
                            break;
                        }
                        break;
                    }
                    else {
                        this.downloadMode = 1;
                        this.connection.addHeader("cmd", "GETAPPLIST");
                        this.connection.addHeader("pagesize", "-1");
                        this.connection.addHeader("pagenumber", "-1");
                    }
                }
                break;
            }
            case 8: {
                this.connection.addHeader("cmd", "AJAXREQ");
                final String pushId3 = this.params.get("pushidentifier");
                if (pushId3 != null && pushId3.length() > 0) {
                    this.connection.addHeader("pushidentifier", pushId3);
                }
                final String channelId3 = this.params.get("channelid");
                if (channelId3 != null && channelId3.length() > 0) {
                    this.connection.addHeader("channelid", channelId3);
                }
                final StringBuffer sb9 = new StringBuffer();
                for (int k = 0; k < this.params.size(); ++k) {
                    final String key3 = this.params.keyAt(k);
                    final String value3 = this.params.valueAt(k);
                    if (key3.equals("appid")) {
                        if (value3 != null && !value3.equals("home_exmobi@welmerex")) {
                            this.connection.addHeader("appid", value3.toLowerCase());
                        }
                    }
                    else {
                        sb9.append(key3).append(":").append(value3).append("\u0000");
                    }
                }
                if (this.responseBody != null && this.responseBody.length > 0) {
                    sb9.append("content").append(":").append(new String(this.responseBody)).append("\u0000");
                }
                ByteArrayEntity entity9 = null;
                if (sb9 != null) {
                    entity9 = new ByteArrayEntity(sb9.toString().getBytes());
                }
                if (entity9 != null) {
                    this.connection.setEntity(entity9);
                    break;
                }
                break;
            }
            case 10: {
                this.connection.addHeader("cmd", "QUERYLATESTAPP");
                if (this.appId != null && !this.appId.equalsIgnoreCase("home_exmobi@welmerex")) {
                    this.connection.addHeader("appid", this.appId.toLowerCase());
                }
                final String appVersion = this.params.get("appversion");
                this.connection.addHeader("appversion", appVersion);
                break;
            }
            case 12: {
                this.connection.addHeader("cmd", "QUERYLATESTCLIENT");
                this.connection.addHeader("clientconfigurl", AppConfig.getServerConfig().host);
                break;
            }
            case 14: {
                this.connection.addHeader("cmd", "EXITAPP");
                if (this.appId != null && !this.appId.equalsIgnoreCase("home_exmobi@welmerex")) {
                    this.connection.addHeader("appid", this.appId.toLowerCase());
                    break;
                }
                break;
            }
            case 15: {
                this.connection.addHeader("cmd", "PREVIEW");
                this.connection.addHeader("appid", this.appId);
                final String pushId4 = this.params.get("pushidentifier");
                if (pushId4 != null && pushId4.length() > 0) {
                    this.connection.addHeader("pushidentifier", pushId4);
                }
                final String channelId4 = this.params.get("channelid");
                if (channelId4 != null && channelId4.length() > 0) {
                    this.connection.addHeader("channelid", channelId4);
                }
                // the file and its page to preview (url, pagenum, ...) as records
                final StringBuffer sb15 = new StringBuffer();
                for (int l = 0; l < this.params.size(); ++l) {
                    sb15.append(this.params.keyAt(l)).append(':').append(this.params.valueAt(l) != null ? this.params.valueAt(l) : "").append("\u0000");
                }
                this.connection.setEntity(new ByteArrayEntity(sb15.toString().getBytes()));
                if (this.formRequest != null) {
                    final FormData fields = this.formRequest.fields;
                    for (int l = 0; l < fields.size(); ++l) {
                        String key4 = fields.keyAt(l);
                        final String value4 = fields.valueAt(l);
                        if (key4.indexOf(36) >= 0) {
                            key4 = key4.replace("$", "$dollar");
                        }
                        if (key4.indexOf(58) >= 0) {
                            key4 = key4.replace("$", "$colon");
                        }
                        if (key4.equals("appid") && value4 != null && !value4.equals("home_exmobi@welmerex")) {
                            this.connection.addHeader("appid", value4);
                        }
                    }
                    break;
                }
                break;
            }
            case 17: {
                this.connection.addHeader("cmd", "EXITPUSHPROCESS");
                this.connection.addHeader("appid", this.appId);
                break;
            }
            case 26: {
                this.connection.addHeader("cmd", "SIGNATURE");
                this.connection.addHeader("appid", this.appId);
                if (this.formRequest != null) {
                    final FormData fields2 = this.formRequest.fields;
                    for (int n3 = 0; n3 < fields2.size(); ++n3) {
                        String key5 = fields2.keyAt(n3);
                        final String value5 = fields2.valueAt(n3);
                        if (key5.indexOf(36) >= 0) {
                            key5 = key5.replace("$", "$dollar");
                        }
                        if (key5.indexOf(58) >= 0) {
                            key5 = key5.replace("$", "$colon");
                        }
                        if (key5.equals("appid") && value5 != null && !value5.equals("home_exmobi@welmerex")) {
                            this.connection.addHeader("appid", value5);
                        }
                    }
                }
                break;
            }
            case 27: {
                this.connection.addHeader("cmd", "SIGNATURESUBMIT");
                this.connection.addHeader("appid", this.appId);
                if (this.formRequest != null) {
                    final FormData fields3 = this.formRequest.fields;
                    for (int n4 = 0; n4 < fields3.size(); ++n4) {
                        String key6 = fields3.keyAt(n4);
                        final String value6 = fields3.valueAt(n4);
                        if (key6.indexOf(36) >= 0) {
                            key6 = key6.replace("$", "$dollar");
                        }
                        if (key6.indexOf(58) >= 0) {
                            key6 = key6.replace("$", "$colon");
                        }
                        if (key6.equals("appid") && value6 != null && !value6.equals("home_exmobi@welmerex")) {
                            this.connection.addHeader("appid", value6);
                        }
                    }
                }
                break;
            }
            case 22: {
                this.connection.addHeader("cmd", "QUERYLATESTCLIENT");
                this.connection.addHeader("clientconfigurl", AppConfig.getServerConfig().host);
                break;
            }
            case 23: {
                this.connection.addHeader("cmd", "USERREGISTER");
                break;
            }
            case 24: {
                this.connection.addHeader("cmd", "QUERYFORMSUBMITSTAT");
                final String submitId = this.formHeaders.get("formsubmitid");
                Log.e("jdoe@@@##", "submitId====Command_QueryFormSubmitStat==" + submitId);
                this.connection.addHeader("formsubmitid", submitId);
                break;
            }
            case 25: {
                this.connection.addHeader("cmd", "GETCLIENTSTARTUPIMAGE");
                break;
            }
            case 28: {
                this.connection.addHeader("cmd", "NORMALLOGUPLOAD");
                ByteArrayEntity entity10 = null;
                if (this.jsonBody != null) {
                    entity10 = new ByteArrayEntity(this.jsonBody.toString().getBytes());
                    this.connection.setEntity(entity10);
                    break;
                }
                break;
            }
        }
    }

    public void dispatchResponse(int n) {
        if (this.isRetrying) {
            this.isRetrying = false;
            return;
        }

        try {
            final ConnManager connManager = (ConnManager)EventDispatcher.getInstance().getModule(3);
            connManager.connecting = true;
            connManager.interrupted = false;

            if (this.stage == 0) {
                final FormData headers = this.connection.getResponseHeaders();
                final String contentType = headers.get("Content-Type".toLowerCase());
                final String encoding = headers.get("Content-Encoding".toLowerCase());
                this.stage = StringUtil.getContentType(contentType);
                if (encoding != null && encoding.equals("gzip")) {
                    this.encodingType = 1;
                } else {
                    this.encodingType = 0;
                }
            }

            switch (this.requestType) {
                case 4: {
                    this.handleDownloadResponse();
                    break;
                }
                case 5: {
                    this.dispatchAppList();
                    break;
                }
                case 6: {
                    this.readUrlResponse();
                    break;
                }
                case 7: {
                    this.readFormResponse();
                    break;
                }
                case 8:
                case 10:
                case 12:
                case 15:
                case 18:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 100:
                case 101:
                case 102:
                case 529: {
                    this.readResponseBody();
                    break;
                }
                case 9: {
                    this.handleDownloadStream();
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    public void onRequestFinished(final int statusCode, final Context context) {
        this.setPaused(true);
        if (this.connection == null || !this.connection.aborted) {
            if (this.isViewAttached) {
                this.viewHost.dismiss();
            }
            if (statusCode != 200 && this.requestType != 23 && this.requestType != 25 && this.requestType != 529) {
                if (this.requestType == 9) {
                    DownloadManager.instance.removeDownloading(this.taskId);
                }
                if (this.formResponse != null && this.requestType == 7) {
                    if (this.formResponse.getFail() != null || this.formResponse.getFailStr() != null && this.formResponse.getFailStr().length() > 0) {
                        this.viewHost.dismiss();
                        if (this.responseBody != null && this.responseBody.length >= 0) {
                            if (this.encodingType == 1 && this.responseBody.length > 0) {
                                this.responseBody = FileUtil.gunzip(this.responseBody);
                            }
                            this.formResponse.setResponseText(new String(this.responseBody));
                            this.formResponse.setStatus(statusCode);
                            final FormField form = this.formResponse.getForm();
                            if (this.formResponse.getFail() != null) {
                                if (form != null && form.getPage() != null && form.getPage().getScript() != null) {
                                    form.getPage().getScript().callJSFunction(form.getFailFunction(), new Object[] { this.formResponse });
                                }
                                return;
                            }
                            if (form != null && form.getPage() != null && form.getPage().getScript() != null) {
                                form.getPage().getScript().callJSFunction(form.getFailStrFunction(), new Object[] { this.formResponse });
                                return;
                            }
                        }
                        return;
                    }
                }
                else {
                    if (this.requestType == 9 && this.subStage == 5 && this.failCallback != null) {
                        final JScript script = StringUtil.getCurrentPage().getScript();
                        if (script != null) {
                            script.callJSFunction(this.failCallback, new Object[] { "" });
                        }
                        return;
                    }
                    if (this.isNoDialog) {
                        final ViewRequest viewRequest = new ViewRequest();
                        viewRequest.target = this.parentView;
                        viewRequest.page = this.scriptEngine;
                        viewRequest.sessionKey = this.scriptEngine.sessionKey;
                        viewRequest.targetName = this.targetName;
                        viewRequest.data = null;
                        viewRequest.appId = this.appId;
                        viewRequest.extraInfo = this.extraInfo;
                        EventDispatcher.getInstance().dispatch(0, viewRequest, context);
                        return;
                    }
                    if (this.requestType == 8) {
                        if (this.responseBody != null && this.encodingType == 1 && this.responseBody.length > 0) {
                            this.responseBody = FileUtil.gunzip(this.responseBody);
                        }
                        final ConnRequest connRequest = new ConnRequest();
                        connRequest.requestId = this.requestId;
                        connRequest.requestType = this.requestType;
                        connRequest.requestData = this.responseBody;
                        connRequest.body = this.responseBody;
                        connRequest.stage = -1;
                        connRequest.resultCode = statusCode;
                        connRequest.requestFlags = this.requestFlags;
                        ConnManager.getInstance().aSend(2, connRequest, context);
                        return;
                    }
                }
                if (this.responseBody != null && this.responseBody.length >= 0) {
                    if (this.encodingType == 1 && this.responseBody.length > 0) {
                        this.responseBody = FileUtil.gunzip(this.responseBody);
                    }
                    final String content = new String(this.responseBody);
                    final StringBuffer code = new StringBuffer("-1");
                    final StringBuffer message = new StringBuffer();
                    if (StringUtil.parseErrorResponse(content, code, message, new StringBuffer(), new StringBuffer())) {
                        if (this.requestType == 15 && (code.toString().equals("5013") || code.toString().equals("5014")
                                || code.toString().equals("5015"))) {
                            StringUtil.handleServerError(message.toString(), code.toString(), this.appId, GaeaManager.getAppContext(), this.params);
                            return;
                        }
                        if (!this.isNoDialog && this.requestType != 10) {
                            StringUtil.showServerError(message.toString(), code.toString(), this.appId, GaeaManager.getAppContext(), "");
                        }
                        if (this.requestType == 12) {
                            final ServerConfig serverConfig = AppConfig.getServerConfig();
                            serverConfig.licenseKey = AppConfig.getSettings().getLicenseKey();
                            AppConfig.saveServerConfig(serverConfig);
                            AppConfig.getSettings().save();
                        }
                        return;
                    }
                }
            }
            this.resultCode = statusCode;
            if (this.isRetrying) {
                this.isRetrying = false;
            }
            else {
                switch (this.requestType) {
                    case 3:
                        this.handleExitClient(context);
                        return;
                    case 4:
                        this.handleDownloadComplete(context);
                        break;
                    case 5:
                        this.handleAppResponse(context);
                        break;
                    case 6:
                        this.handleUrlResponse();
                        break;
                    case 7:
                        this.handleFormSubmitResponse();
                        break;
                    case 8:
                        this.resendRequest(context);
                        break;
                    case 9:
                        this.handleResponseBody(context);
                        break;
                    case 10:
                        this.handleLatestAppResponse(context);
                        break;
                    case 12:
                        this.handleLatestClientResponse();
                        break;
                    case 15:
                    case 26:
                    case 27:
                        this.sendSignatureRequest();
                        break;
                    case 18:
                        this.sendStartupRequest();
                        break;
                    case 22:
                        this.handleClientInfoResponse();
                        break;
                    case 23:
                        this.deliverResponse(context);
                        break;
                    case 24:
                        this.handleFormSubmitStatResponse();
                        break;
                    case 25:
                        this.handleStartupImageResponse(context);
                        break;
                    case 28:
                    case 529:
                        this.handleLogUploadResponse(context);
                        break;
                    case 100:
                    case 101:
                    case 102:
                        this.handleAppListResponse(context);
                        break;
                    default:
                        break;
                }
                if (this.requestType == 3 || this.requestType == 14) {
                    final RequestFinishedMessage finishedMessage = new RequestFinishedMessage(this.serverIndex);
                    finishedMessage.code = 17;
                    finishedMessage.taskId = this.taskId;
                    EventDispatcher.getInstance().dispatch(3, finishedMessage, context);
                }
            }
        }
    }

    public void onProgress(int receivedSize, int total, TransferState transferState, Context context) {
        final String contentRange = this.connection.getResponseHeaders().get("content-range".toLowerCase());
        if (contentRange != null && contentRange.length() > 0) {
            final int rangePos = DownloadManager.getInstance((DbHandle) null).parseContentRange(contentRange, 0, total)[0];
        }
        if (this.requestType == 9) {
            if (this.subStage == 2 || this.subStage == 5) {
                if ((this.isViewAttached && !this.viewHost.silent) || this.subStage == 5) {
                    if (this.isProgressEnabled) {
                        int n5;
                        if (this.isRanged && transferState == TransferState.RevcData) {
                            n5 = this.rangeStart + receivedSize;
                        }
                        else {
                            if (transferState == TransferState.RevcData) {
                                this.rangeStart = receivedSize;
                                this.rangeTotal = total;
                            }
                            n5 = receivedSize;
                        }
                        if (((PageManager)EventDispatcher.getInstance().getModule(0)).isPending()) {
                            StringUtil.mainHandler.post(new ViewDrawRunnable(this, n5, total, transferState, context));
                        }
                    }
                    if (this.subStage == 5 && transferState == TransferState.RevcData) {
                        DownloadManager.getInstance((DbHandle) null).postProgress(this.taskId, receivedSize, total, context);
                    }
                }
            }
            else if (this.subStage != 3 && transferState == TransferState.RevcData) {
                DownloadManager.getInstance((DbHandle) null).postProgress(this.taskId, receivedSize, total, context);
            }
        }
        else if (this.isViewAttached && !this.viewHost.silent) {
            if ((this.requestType == 5 && this.downloadMode == 2) || this.requestType == 4) {
                if (this.isRanged && (transferState == TransferState.RevcData || transferState == TransferState.BGappDataRevc)) {
                    receivedSize += this.rangeStart;
                    total = this.rangeTotal;
                }
                else if (transferState == TransferState.RevcData || transferState == TransferState.BGappDataRevc) {
                    this.rangeStart = receivedSize;
                    this.rangeTotal = total;
                }
            }
            if (((PageManager)EventDispatcher.getInstance().getModule(0)).isPending()) {
                StringUtil.mainHandler.post(new ViewDrawLaterRunnable(this, receivedSize, total, transferState, context));
            }
        }
    }

    public void hideLoadingView() {
        this.isLoading = false;
        final EventDispatcher dispatcher = EventDispatcher.getInstance();
        final PageManager pageManager = (PageManager)dispatcher.getModule(0);
        if (this.viewHost != null) {
            if (!pageManager.isPending()) {
                return;
            }
            final PageHost rootView = pageManager.rootView;
            pageManager.viewMode = DisplayMode.ShowNormal;
            StringUtil.mainHandler.post(new ViewRefreshRunnable(this, rootView));
        }
        dispatcher.dispatch(3, new CancelMessage(this.taskId), GaeaManager.getAppContext());
    }

    public void deliverResponse(final Context context) {
        if (this.connection != null && this.connection.aborted) {
            return;
        }
        final ConnRequest connRequest = new ConnRequest();
        connRequest.async = this.isAsync;
        connRequest.requestId = this.requestId;
        connRequest.appId = this.appId;
        connRequest.requestType = this.requestType;
        connRequest.messageType = this.messageType;
        connRequest.requestData = this.requestData;
        connRequest.stage = this.stage;
        connRequest.redirectUrl = this.redirectUrl;
        connRequest.localFilePath = this.localFilePath;
        connRequest.requestFlags = this.requestFlags;
        connRequest.errorCode = this.errorCode;
        connRequest.resultCode = this.resultCode;
        connRequest.requestTarget = this.requestTarget;
        connRequest.scriptEngine = this.scriptEngine;
        connRequest.successCallback = this.successCallback;
        connRequest.failCallback = this.failCallback;
        connRequest.responseInfo = this.responseInfo;
        connRequest.extraInfo = this.extraInfo;
        connRequest.notify = this.isNotify;
        connRequest.extraData = this.extraData;
        connRequest.backgroundApp = this.isBackgroundApp;
        connRequest.params = this.params;
        FormData headers;
        if (this.connection != null) {
            headers = this.connection.getResponseHeaders();
        }
        else {
            headers = new FormData();
        }
        for (int i = 0; i < headers.size(); ++i) {
            connRequest.headers.put(headers.keyAt(i), headers.valueAt(i));
        }
        if (this.params.containsKey("native")) {
            connRequest.headers.put("native", this.params.get("native"));
        }
        if (this.encodingType == 1 && this.responseBody != null && this.responseBody.length > 0) {
            connRequest.body = FileUtil.gunzip(this.responseBody);
        }
        else {
            connRequest.body = this.responseBody;
        }
        if (this.requestType == 12) {
            StringUtil.getHandler().post(new SendRequestTask(this, connRequest, context));
        }
        else {
            ((ConnManager)EventDispatcher.getInstance().getModule(3)).aSend(connRequest.messageType, connRequest, context);
        }
        this.responseBody = null;
    }

    public void handleLogUploadResponse(final Context context) {
        this.messageType = 1;
        this.deliverFormSubmitResponse(context);
    }

    public void startRequest(Context context) {
        new ImageLoadThread(this, context).start();
    }

    public int startConnection(final Context context) {
        connection.prepareClient();
        return this.connection.send(context);
    }

    public void setConnection(final HttpRequest connection) {
        this.connection = connection;
        this.connection.request = this;
    }

    public void showLoadingView(final boolean f) {
        this.isLoading = true;
        final EventDispatcher dispatcher = EventDispatcher.getInstance();
        final PageManager pageManager = (PageManager)dispatcher.getModule(0);
        if (this.viewHost != null && pageManager.isPending()) {
            final PageHost rootView = pageManager.rootView;
            rootView.silent = f;
            this.isViewAttached = true;
            rootView.taskId = this.taskId;
            rootView.closed = false;
            pageManager.viewMode = DisplayMode.ShowNcView;
            TransferState transferState = TransferState.ConnectServer;
            if (this.requestType == 7) {
                transferState = TransferState.FormSubimt;
            }
            rootView.updateProgress(0, 0, transferState, GaeaManager.getAppContext());
        }
    }

    public void finishDownload(final boolean b) {
        if (b) {
            StringUtil.getHandler().post(new ScriptCallRunnable(this));
        }
        else {
            if (this.savePath != null && this.savePath.length() > 0) {
                final File file = new File(this.savePath);
                final String string = AppConfig.getRootPath() + "data/download/" + this.fileName;
                final File file2 = new File(string);
                if (isInsideFolder(AppConfig.getRootPath() + "data/download/", string) && file2.exists()) {
                    if (file.exists()) {
                        file.delete();
                    }
                    if (FileUtil.copyFile(file2, file)) {
                        if (this.successCallback != null) {
                            JScript.call(this.successCallback, new Object[] { this.savePath });
                        }
                        file2.delete();
                        return;
                    }
                }
            }
            else {
                final String string2 = AppConfig.getRootPath() + "data/download/" + this.fileName;
                if (isInsideFolder(AppConfig.getRootPath() + "data/download/", string2) && new File(string2).exists()) {
                    if (this.successCallback != null) {
                        JScript.call(this.successCallback, new Object[] { string2 });
                    }
                    return;
                }
            }
            if (this.failCallback != null) {
                JScript.call(this.failCallback, new Object[] { "" });
            }
        }
    }

    // Tells whether a path lies within the given folder.
    private static boolean isInsideFolder(final String base, final String path) {
        try {
            final String basePath = new File(base).getCanonicalPath();
            final String target = new File(path).getCanonicalPath();
            return target.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        }
        catch (IOException ex) {
            return false;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
