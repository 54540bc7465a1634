/*
 * Exposes a script object named LocTask that binds a location task, uploads stored coordinates in
 * batches and uploads the zipped location log. Each request runs on a RequestThread that is given
 * the shared mhandler, and handleMessage picks a branch from the message's what value: 5 for the
 * task query reply, 2 for the coordinate upload reply, 6 for the log upload reply, and 1. Replies
 * set isSuccess and successCode, which scripts read back through isSuccess and getMessageCode, and
 * then fire either onCallback or the function passed to the upload call. setTask keeps the prior
 * task, tenant, user and timeout in backconfig so a failed query can put them back.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.ZipUtil;
import com.welmerex.xloc.broadcast.LocTaskReceiver;
import com.welmerex.xloc.config.Global;
import com.welmerex.xloc.config.LocationConfig;
import com.welmerex.xloc.config.LocationInfo;
import com.welmerex.xloc.database.LocationDatabase;
import com.welmerex.gaea.client.util.LogUtil;
import com.welmerex.xloc.request.RequestThread;
import com.welmerex.xloc.request.model.MessageResponse;
import com.welmerex.xloc.request.model.QueryRequest;
import com.welmerex.xloc.request.model.ResultResponse;
import com.welmerex.xloc.request.model.TaskInfoResponse;
import com.welmerex.xloc.request.model.TaskResponse;
import com.welmerex.xloc.request.model.UploadLogRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * APP开发定位任务的JS 可以传递定位任务
 *
 */
public class JSLocTask extends JSBaseObject {
    private static final long serialVersionUID = 112319434315L;
    /**
     * Script function fired by executeonCallback, which only the replies to branches 1 and 5
     * reach; the upload branches use their own functions instead.
     */
    Function callback;
    /**
     * Set by jsFunction_uploadXLocImmediately and called once with the code and a message, when
     * the batch chain ends or fails.
     */
    Function uploadDataFunction;

    /**
     * Set by jsFunction_uploadXlocLog and called with the code and a message when the log upload
     * reply arrives.
     */
    Function uploadLogFunction;
    /**
     * Zip name under Global.cacheDir, deleted and rebuilt by every getLogPath call.
     */
    private static String logzipfilepath = "xloclog.zip";
    /**
     * Snapshot taken by setTask; while it is null, restoreBackConfig does nothing and a task reply
     * is never applied, because the check in branch 5 requires it.
     */
    LocationConfig backconfig;
    public JSLocTask() {
    }

    public JSLocTask(JSWindowValue glob, Object[] args) {
        // The constructor arguments are ignored; only the window object is kept.
        this.glob_ = glob;
        // the location library reads its settings once per process, also when no broadcast started it
        Global.getInstance(GaeaManager.getAppContext());
    }

    /**
     * Shared by all three request kinds, so a script reading it sees the outcome of whichever
     * reply was handled last.
     */
    boolean isSuccess = false;
    /**
     * Values set by the handler: 0 success, 1 server not reached, 2 reply missing, invalid or not
     * "0", 3 task received but config save failed.
     */
    int successCode = 0;

    /**
     * Receives every RequestThread reply: what selects the branch, arg1 is the status, and obj
     * holds the parsed response cast to the type that branch expects.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int cmdid = msg.what;
            // arg1为2001表示请求成功
            int code = msg.arg1;
            // A failed call reports code 1 through onCallback; a successful reply changes no state
            // and fires no callback.
            if (cmdid == 1) {
                if (code != 2001) {
                    isSuccess = false;
                    successCode = 1;
                    LogUtil.writeLog("和服务器通信失败!");
                    executeonCallback();
                } else {
                    ResultResponse info = (ResultResponse) msg.obj;
                    if (info != null && "0".equalsIgnoreCase(info.getResultCode())) {
                    }

                }

            } else if (cmdid == 5) {
                // 获取定位任务的返回
                if (code != 2001) {
                    // The in-memory config gets the previous task back before the script is told,
                    // so a later getTask shows the old binding.
                    restoreBackConfig();
                    isSuccess = false;
                    successCode = 1;
                    LogUtil.writeLog("和服务器通信失败!");
                    executeonCallback();
                } else {
                    LogUtil.writeLog("处理获取任务消息");
                    TaskInfoResponse info = (TaskInfoResponse) msg.obj;
                    if (info != null) {
                        LogUtil.writeLog("获取任务返回数据：" + info.toString());
                        // The new task is applied only when the reply is valid and setTask has
                        // captured backconfig; any other case falls through to the shared tail
                        // below with code 2.
                        if (info.isValid()
                                && backconfig != null) {
                            LocationConfig config = Global
                                    .getLocationConfig();
                            // The task settings from the reply are merged into the global config,
                            // which is then marked started and saved so the restarted service
                            // reads it.
                            config.copyAppConfig(info
                                    .getTaskConfig());
                            LogUtil.writeLog("开始保存设置和定位任务信息");
                            LogUtil.writeLog(config.toString());
                            config.isStart = true;
                            boolean ret = config.save();
                            isSuccess = ret;
                            if (ret) {
                                successCode = 0;
                                LogUtil.writeLog("重新启动定位服务");
                                // The service is stopped and started again only through the top
                                // activity; with none, nothing is restarted here.
                                Activity act = GaeaManager.getTopActivity();
                                if (act != null) {
                                    LocTaskReceiver.stopLocService(act);
                                    LocTaskReceiver.startLocService(act);
                                }
                            } else {
                                successCode = 3;
                                LogUtil.writeLog("保存设置和定位任务信息失败");
                                // When the save fails, only task, tenant, user and timeout are
                                // reverted and saved again; the app settings copied above stay in
                                // memory. The script then gets code 3.
                                config.taskId = backconfig.taskId;
                                config.tenantId = backconfig.tenantId;
                                config.userId = backconfig.userId;
                                config.timeout = backconfig.timeout;
                                config.save();
                                Activity act = GaeaManager.getTopActivity();
                                if (act != null) {
                                    LocTaskReceiver.stopLocService(act);
                                    LocTaskReceiver.startLocService(act);
                                }
                            }
                            executeonCallback();
                            // Returning here keeps the shared failure tail below from running
                            // after the callback.
                            return;
                        } else {
                            // The tail below sets the same code 2 again.
                            successCode = 2;
                            LogUtil.writeLog("解析任务内容失败：");
                        }
                    }
                    // Shared tail for a null or invalid task reply: restore the old binding,
                    // restart the service and report code 2.
                    restoreBackConfig();
                    Activity act = GaeaManager.getTopActivity();
                    if (act != null) {
                        LocTaskReceiver.stopLocService(act);
                        LocTaskReceiver.startLocService(act);
                    }
                    isSuccess = false;
                    successCode = 2;
                    executeonCallback();
                }
            }else if(cmdid == 2){
                // 立即上报数据的返回
                if(code != 2001) {
                    isSuccess = false;
                    successCode = 1;
                    LogUtil.writeLog("和服务器通信失败!");
                    if(uploadDataFunction!=null)
                        callbackFun(uploadDataFunction, successCode, ResUtil.getString("exmobi_jsloctask_connfail", GaeaManager.getTopActivity()));
                }
                else {

                    // The reply to a coordinate upload; each success removes a batch and sends the
                    // next one until the database is empty.
                    TaskResponse info = (TaskResponse)msg.obj;
                    if(info!=null) {
                        String resultcode = info.getResultCode();
                        // The arg1 test repeats the outer check; success also needs a valid reply
                        // whose result code is "0".
                        if (msg.arg1 == 2001
                                && info.isValid()
                                && "0".equalsIgnoreCase(resultcode)) {
                            // 表示数据上传成功
                            LocationInfo info2 = new LocationInfo();
                            // A LocationInfo with only signal set to 0 is passed to
                            // deleteOldestLocation once the server accepts the batch.
                            info2.signal = 0;
                            Activity act = GaeaManager.getTopActivity();
                            LocationDatabase.getInstance(act).deleteOldestLocation(info2);
                            LogUtil.writeLog("立即上报数据成功，删除数据本地上传数据库!!!");
                            int count = LocationDatabase.getInstance(act).getLocationCount();
                            if (count > 0) {
                                LogUtil.writeLog("有" + count + "条数据需要上传，继续上传数据");
                                // The next batch goes through the same handler, and the return
                                // keeps uploadDataFunction from firing until the database is empty
                                // or a reply fails.
                                uploadXLocImmediately(act);
                                return;
                            } else {
                                LogUtil.writeLog("立即上传数据完毕");
                                isSuccess = true;
                                successCode = 0;
                            }
                        } else {
                            // Server refusal or a malformed reply ends the chain with code 2 and
                            // the server's resultMessage.
                            isSuccess = false;
                            successCode = 2;
                            LogUtil.writeLog("服务器返回失败或返回格式错误");
                        }
                        if(uploadDataFunction!=null)
                            callbackFun(uploadDataFunction, successCode, info.resultMessage);
                    }
                    else {
                        // A successful status with no parsed body is reported as code 2 with a
                        // local failure string.
                        isSuccess = false;
                        successCode = 2;
                        if(uploadDataFunction!=null)
                            callbackFun(uploadDataFunction, successCode, ResUtil.getString("exmobi_jsloctask_uploadfail",GaeaManager.getTopActivity()));
                    }
                }
            } else if(cmdid == 6) {
                // 上传日志的返回
                if(code != 2001) {
                    isSuccess = false;
                    successCode = 1;
                    LogUtil.writeLog("和服务器通信失败!");
                    if(uploadLogFunction!=null)
                        callbackFun(uploadLogFunction, successCode, ResUtil.getString("exmobi_jsloctask_connfail", GaeaManager.getTopActivity()));
                }
                else {
                    // Same shape as the coordinate branch, but with no batch loop: one reply ends
                    // the log upload.
                    MessageResponse info = (MessageResponse)msg.obj;
                    if(info!=null) {
                        String resultcode = info.getResultCode();
                        if (msg.arg1 == 2001
                                && info.isValid()
                                && "0".equalsIgnoreCase(resultcode)) {
                            LogUtil.writeLog("日志上传成功");
                            isSuccess = true;
                            successCode = 0;
                        } else {
                            LogUtil.writeLog("服务器返回失败或返回格式错误");
                            isSuccess = false;
                            successCode = 2;
                        }
                        if(uploadLogFunction!=null)
                            callbackFun(uploadLogFunction, successCode, info.resultMessage);
                    }
                    else {
                        // No parsed body: code 2 with the local log upload failure string.
                        isSuccess = false;
                        successCode = 2;
                        if(uploadLogFunction!=null)
                            callbackFun(uploadLogFunction, successCode, ResUtil.getString("exmobi_jsloctask_loguploadfail", GaeaManager.getTopActivity()));
                    }

                }
            }
        }

    };

    /**
     * 回掉函数
     */
    final void callbackFun(Function fun, int errorCode, String result){
        try {
            // Passes the code and text as the function's two arguments; any exception from the
            // script is logged and dropped, so the handler keeps running.
            JScript.call(fun, errorCode, result);
        } catch (Exception e) {
            LogUtil.logError("jsupload.executeonCallback() = " + e.getMessage());
        }
    }
    /**
     * Puts back in memory the task, tenant, user and timeout that setTask captured, when there
     * is a capture; nothing is saved.
     */
    final void restoreBackConfig() {
        if (backconfig != null) {
            LocationConfig config = Global
                    .getLocationConfig();
            config.taskId = backconfig.taskId;
            config.tenantId = backconfig.tenantId;
            config.userId = backconfig.userId;
            config.timeout = backconfig.timeout;
        }
    }
    /**
     * 执行回调方法,不能在子线程访问UI,将该方法放到主线程中执行
     */
    final void executeonCallback() {
        LogUtil.logInfo("start to execute settask callback");
        if (this.callback == null) {
            LogUtil.logInfo("settask 回调函数为空");
        } else {
            // The function is called with no arguments, so the script reads the outcome through
            // isSuccess and getMessageCode.
            StringUtil.mainHandler.post(new Runnable() {
                public void run() {
                    try {
                        LogUtil.logInfo("start to call callback LocTask");
                        JScript.call(JSLocTask.this.callback);
                    } catch (Exception e) {
                        LogUtil.logError("JSSetTask.executeonCallback() = "
                                + e.getMessage());
                    }
                }
            });
            LogUtil.logError("JSLocTask executeonCallback");
        }
    }

    public static String getLogPath(){
        // Zips xlocLog.txt together with xlocLog.txt.1 when that exists, after deleting any
        // earlier zip, and returns the zip path. It returns an empty string when xlocLog.txt is
        // absent or zipping throws IOException.
        String file = Global.cacheDir + "xlocLog.txt";
        File path = new File(file);
        String backName = "";
        if(path.exists()){
            backName = Global.cacheDir + JSLocTask.logzipfilepath;
            File temp = new File(backName);
            if(temp.exists())
                temp.delete();
            // Capacity 2: the log and at most one rotated copy.
            List<File> list = new ArrayList<File>(2);
            list.add(path);
            file = Global.cacheDir + "xlocLog.txt.1";
            path = new File(file);
            if(path.exists())
                list.add(path);
            try {
                ZipUtil.zip(list, temp);
            } catch (IOException e) {
                backName = "";
            }
        }
        return backName;
    }
    public String getClassName() {
        return "LocTask";
    }

    public String getTask() {
        // Joins 14 fields of the live config with "|" (identity, task binding, then app settings)
        // and runs the result through StringUtil.encode; jsFunction_toString builds the same
        // string without encoding.
        StringBuilder sb = new StringBuilder();
        sb.append(Global.subscriberId).append("|");// 手机号
        sb.append(Global.deviceId).append("|");// 设备号
        sb.append(Global.getLocationConfig().tenantId).append("|");// 租户
        sb.append(Global.getLocationConfig().userId).append("|"); // 用户
        sb.append(Global.getLocationConfig().taskId).append("|");// 任务编号
        // 以下是配置信息
        sb.append(Global.getLocationConfig().appConfig.appId).append("|");
        sb.append(Global.getLocationConfig().appConfig.stpInterval).append("|");
        sb.append(Global.getLocationConfig().appConfig.jumpDistance).append("|");
        sb.append(Global.getLocationConfig().appConfig.postInterval).append("|");
        sb.append(Global.getLocationConfig().appConfig.slp).append("|");
        sb.append(Global.getLocationConfig().appConfig.sp).append("|");
        sb.append(Global.getLocationConfig().appConfig.spoint).append("|");
        sb.append(Global.getLocationConfig().appConfig.spointInterval).append("|");
        sb.append(Global.getLocationConfig().appConfig.noMoveCalRatio);
        return StringUtil.encode(sb.toString());
    }

    public String jsFunction_getLogPath(){
        return JSLocTask.getLogPath();
    }

    public int jsFunction_getMessageCode(){
        return successCode;
    }

    public String jsFunction_getTask() {
        return getTask();
    }

    public boolean jsFunction_isSuccess(){
        return isSuccess;
    }

    public void jsFunction_setLocationType(Object[] args){
        Integer type = JSUtil.getParamInteger(args, 0);
        // Only 0, 1 or 2 are stored and saved; null or any other value, such as 3, leaves the
        // config untouched.
        if (type!=null && type. intValue()>=0 && type.intValue()<=2){
            LocationConfig config = Global.getLocationConfig();
            config.locationType = type;
            config.save();
        }

    }

    public boolean jsFunction_setTask(Object[] args) {
        // Scripts pass user before tenant; the call below reorders them to match setTask's
        // parameters.
        String taskid = JSUtil.getParamString(args, 0);
        String userid = JSUtil.getParamString(args, 1);
        String tenantid = JSUtil.getParamString(args, 2);
        String timeout = JSUtil.getParamString(args, 3);
        LogUtil.writeLog("设置任务："+taskid+"|"+userid+"|"+tenantid+"|"+timeout);
        return setTask(taskid, tenantid, userid, timeout);
    }

    public boolean jsFunction_setTaskServer(Object[] args){
        boolean ret = false;
        String ip = JSUtil.getParamString(args, 0);
        String port = JSUtil.getParamString(args, 1);
        // Both ip and port are required; otherwise it returns false and nothing changes.
        if(ip!=null && port!=null){
            LogUtil.writeLog("设置服务器地址："+ip+":"+port);
            ret=setTaskServer(ip, port);
        }

        return ret;
    }

    public String jsFunction_toString() {
        StringBuilder s = new StringBuilder();

        s.append(Global.subscriberId).append("|");// 手机号
        s.append(Global.deviceId).append("|");// 设备号
        s.append(Global.getLocationConfig().tenantId).append("|");// 租户
        s.append(Global.getLocationConfig().userId).append("|"); // 用户
        s.append(Global.getLocationConfig().taskId).append("|");// 任务编号
        // 以下是配置信息
        s.append(Global.getLocationConfig().appConfig.appId).append("|");
        s.append(Global.getLocationConfig().appConfig.stpInterval).append("|");
        s.append(Global.getLocationConfig().appConfig.jumpDistance).append("|");
        s.append(Global.getLocationConfig().appConfig.postInterval).append("|");
        s.append(Global.getLocationConfig().appConfig.slp).append("|");
        s.append(Global.getLocationConfig().appConfig.sp).append("|");
        s.append(Global.getLocationConfig().appConfig.spoint).append("|");
        s.append(Global.getLocationConfig().appConfig.spointInterval).append("|");
        s.append(Global.getLocationConfig().appConfig.noMoveCalRatio);

        return s.toString();
    }

    /**
     * 立即上报数据
     */
    public void jsFunction_uploadXLocImmediately(Object[] obj) {
        // Acts only on exactly one Function argument; anything else starts no upload and fires no
        // callback.
        if(obj.length==1 && obj[0] instanceof Function){
            uploadDataFunction = (Function)obj[0];
            uploadXLocImmediately(GaeaManager.getTopActivity());
        }
    }

    public void jsFunction_uploadXlocLog(Object[] args){
        // The first argument is the callback; an empty or missing url falls back to
        // Global.getServerUrl(), and a missing cookie becomes an empty string.
        Function fun = (Function)args[0];
        String url = JSUtil.getParamString(args, 1);
        String cookie = JSUtil.getParamString(args, 2);
        this.uploadLogFunction = fun;
        if(url==null || url.length()==0)
            uploadXlocLog(Global.getServerUrl(), cookie==null?"":cookie);
        else
            uploadXlocLog(url, cookie==null?"":cookie);
    }
    /**
     * 获取默认的类名
     *
     * @return javascript代码中显示的类名
     */
    public String jsGet_className() {
        return "LocTask";
    }

    /**
     * 获取默认的类名
     *
     * @return javascript代码中显示的类名
     */
    public String jsGet_objName() {
        return "LocTask";
    }

    /**
     * 获取任务设置完成的回调函数
     *
     * @return Function
     */
    public Function jsGet_onCallback() {
        return this.callback;
    }

    /**
     * 设置任务设置完成的回调函数
     */
    public void jsSet_onCallback(Function paramFunction) {
        this.callback = paramFunction;
    }

    /**
     * 绑定定位任务
     */
    public boolean setTask(String taskId, String tenantId, String userId, String timeout) {
        // The four binding fields are copied from memory before the config is reloaded from
        // storage, so a failed reply can restore what was in memory.
        backconfig = new LocationConfig();
        backconfig.taskId = Global.getLocationConfig().taskId;
        backconfig.tenantId = Global.getLocationConfig().tenantId;
        backconfig.userId = Global.getLocationConfig().userId;
        backconfig.timeout = Global.getLocationConfig().timeout;
        // The stored config replaces the global one, and the new binding is then applied on top of
        // it in memory; saving waits until the reply proves valid.
        Global.setLocationConfig(LocationConfig.load(GaeaManager.getTopActivity()));
        Global.getLocationConfig().taskId = taskId;
        Global.getLocationConfig().tenantId = tenantId;
        Global.getLocationConfig().userId = userId;
        // 15 is the fallback value passed to StringUtil.parseInt for the timeout.
        Global.getLocationConfig().timeout = StringUtil.parseInt(timeout, 15);
        LogUtil.writeLog("setTask:"+taskId+";"+tenantId+";"+userId+";"+timeout);
        LogUtil.writeLog("开始去获取定位任务");
        isSuccess = false;
        // The reply reaches mhandler later, so the true returned below only means the query was
        // started; the real outcome arrives through onCallback.
        final QueryRequest request = new QueryRequest();
        RequestThread thread = new RequestThread(mhandler, request);
        thread.start();

        return true;
    }

    public boolean setTaskServer(String ip, String port) {
        // The new address goes both into a freshly loaded copy, which is saved, and into the live
        // global config; the return reflects only the save.
        LocationConfig config = LocationConfig.load(GaeaManager.getTopActivity());
        config.ip = ip;
        config.port = port;
        Global.getLocationConfig().ip=ip;
        Global.getLocationConfig().port=port;
        return config.save();
    }

    /**
     * 立即上报坐标数据
     */
    public void uploadXLocImmediately(final Context context) {
        new Thread() {
            public void run() {
                // Runs on its own thread and needs a non-empty subscriber, user and app id. If any
                // is empty, or nothing is stored, no request is sent and uploadDataFunction is
                // never called.
                Looper.prepare();
                String subid = Global.subscriberId;
                String userid = Global.getLocationConfig().userId;
                String appid = Global.getLocationConfig().appConfig.appId;
                // Cleared before each batch so the flag stays false until the last batch is
                // accepted.
                isSuccess  = false;

                if (StringUtil.isNotEmpty(subid) && StringUtil.isNotEmpty(userid) && StringUtil.isNotEmpty(appid)) {
                    int locationCount = LocationDatabase.getInstance(context).getLocationCount();
                    if (locationCount <= 0) {
                        LogUtil.writeLog("没有要上传的坐标数据");
                    } else {
                        // At most 20 of the oldest stored points go into one request.
                        List<LocationInfo> list = LocationDatabase.getInstance(context).getOldestLocation(20);
                        if (list == null) {
                            LogUtil.writeLog("待上传数据为空");
                        } else {
                            LogUtil.writeLog("上报数据到服务器");
                            JsonLocationInfo info = new JsonLocationInfo();
                            info.subid = subid; // 手机号
                            info.tenantId = Global.getLocationConfig().tenantId;
                            // The user id sent is tenant id followed by user id, e.g. tenant "t1"
                            // and user "u9" give "t1u9".
                            info.userId = info.tenantId + userid;
                            info.appId = Global.getLocationConfig().appConfig.appId; // 定位应用ID
                            info.locType = "1"; // 定位类型
                            info.locations = list;
                            com.welmerex.xloc.request.model.UploadRequest request = new com.welmerex.xloc.request.model.UploadRequest(
                                    info, Global.getServerUrl());
                            RequestThread thread = new RequestThread(mhandler, request);
                            thread.start();
                        }
                    }
                }
            }
        }.start();
    }
    public void uploadXlocLog(final String url, final String cookie){
        new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                // Runs on its own thread and rebuilds the zip first; when no zip file exists
                // afterwards, no request is sent and uploadLogFunction is never called.
                isSuccess = false;
                String filepath = getLogPath();
                File file = new File(filepath);
                if(file.exists()){
                    LogUtil.writeLog("开始上报日志");
                    UploadLogRequest request = new UploadLogRequest(url, cookie, filepath);
                    RequestThread thread = new RequestThread(mhandler, request);
                    thread.start();
                }
            }
        }.start();
    }



}
