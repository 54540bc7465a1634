package com.welmerex.xloc.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.html.js.JsonLocationInfo;
import com.welmerex.gaea.client.support.location.GoogleLocator;
import com.welmerex.gaea.client.util.LogUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.location.CellInfo;
import com.welmerex.xloc.config.ApplicationConfig;
import com.welmerex.xloc.config.Global;
import com.welmerex.xloc.config.LocationConfig;
import com.welmerex.xloc.config.LocationInfo;
import com.welmerex.xloc.database.LocationDatabase;
import com.welmerex.xloc.location.CellInfoCollector;
import com.welmerex.xloc.location.GpsLocator;
import com.welmerex.xloc.location.LocationController;
import com.welmerex.xloc.location.WifiAccessPoint;
import com.welmerex.xloc.location.WifiScanner;
import com.welmerex.xloc.request.RequestThread;
import com.welmerex.xloc.request.model.ResultResponse;
import com.welmerex.xloc.request.model.UploadRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 定位服务。LocTaskReceiver 在开机、解锁和定时广播时启动它，每次启动执行一轮定位任务：
 * 任务已开始、未取消且在执行时段内时，到了定位频率就按定位方式（0 GPS，1 基站和WIFI，2 百度）定位一次，
 * 结果存入 LocationDatabase；到了上报频率就把保存的结果每批20条上报服务器；然后定好下一轮的闹钟并停止。
 */
public class LocalService extends Service
{
    /** 定位结束（GpsLocator 发的消息号），接着上报 */
    private static final int MSG_LOCATED = 2000;
    
    /** GoogleLocator 的回调（它发的消息没有设置 what） */
    private static final int MSG_CELL_DONE = 0;
    
    /** RequestThread 上报位置的回答（UploadRequest 的 command） */
    private static final int MSG_UPLOADED = 2;
    
    /** 没有定位频率时，两轮之间的间隔，与开机后的定时广播相同 */
    private static final long DEFAULT_INTERVAL = 120 * 1000;
    
    private boolean running = false;
    
    private LocationController baiduController;
    
    private GoogleLocator cellLocator;
    
    private CellInfo cell;
    
    private String bssid = "";
    
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_LOCATED)
            {
                upload();
            }
            else if (msg.what == MSG_CELL_DONE)
            {
                if (msg.obj != null)
                {
                    Location loc = (Location) msg.obj;
                    saveCellLocation(loc.getLatitude(), loc.getLongitude(), String.valueOf(loc.getAccuracy()),
                            cellLocator.address, true);
                }
                else
                {
                    LogUtil.writeLog("基站定位失败，状态：" + msg.arg1);
                }
                upload();
            }
            else if (msg.what == MSG_UPLOADED)
            {
                onUploaded(msg.arg1, (ResultResponse) msg.obj);
            }
        }
    };
    
    /** 是否有可用的网络连接 */
    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Global.getInstance(this);
        LocationConfig config = Global.getLocationConfig();
        if (running)
        {
            return START_NOT_STICKY;
        }
        if (config == null || !config.isStart || config.appConfig.isCanceled
                || !isInSchedule(config.appConfig, Calendar.getInstance()))
        {
            LogUtil.writeLog("没有要执行的定位任务");
            stopSelf();
            return START_NOT_STICKY;
        }
        running = true;
        long now = System.currentTimeMillis();
        if (now - config.gpsTime >= minutes(locationFrequency(config)))
        {
            config.gpsTime = now;
            config.save();
            locate(config);
        }
        else
        {
            upload();
        }
        return START_NOT_STICKY;
    }
    
    private void locate(LocationConfig config)
    {
        long timeout = StringUtil.parseInt(config.appConfig.gpsTimeout, config.timeout) * 1000L;
        LogUtil.writeLog("开始定位，定位方式：" + config.locationType);
        if (config.locationType == 0)
        {
            new GpsLocator(config.appConfig.appId, "0", this, handler, timeout).start();
        }
        else if (config.locationType == 2)
        {
            baiduController = new LocationController(this);
            baiduController.setOptions(true, 0);
            baiduController.requestLocation();
            // 百度定位的结果由 BaiduLocationReceiver 存库，到时间后结束
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    baiduController.release();
                    baiduController = null;
                    upload();
                }
            }, timeout);
        }
        else
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    locateByCell();
                }
            }.start();
        }
    }
    
    /** 在后台线程：读取基站和WIFI，先查本地基站缓存，没有再向定位服务查询 */
    private void locateByCell()
    {
        ArrayList cells = null;
        try
        {
            cells = CellInfoCollector.getInstance().collectCells(this);
        }
        catch (RuntimeException e)
        {
            LogUtil.writeLog("读取基站信息失败：" + e);
        }
        ArrayList wifis = WifiScanner.scanWifi(this);
        bssid = wifis != null ? ((WifiAccessPoint) wifis.get(0)).macAddress : "";
        cell = cells != null && cells.size() > 0 ? (CellInfo) cells.get(0) : null;
        cellLocator = new GoogleLocator();
        if (cell != null)
        {
            LocationInfo cached = LocationDatabase.getInstance(this).findCell(String.valueOf(cell.cellId),
                    String.valueOf(cell.locationAreaCode));
            if (cached != null)
            {
                LogUtil.writeLog("基站位置取自本地缓存：" + cell.cellId);
                saveCellLocation(StringUtil.parseDouble(cached.latitude, 0), StringUtil.parseDouble(cached.longitude, 0),
                        cached.accuracy, cached.address, false);
                handler.sendEmptyMessage(MSG_LOCATED);
                return;
            }
        }
        cellLocator.locate(wifis, cells, handler);
    }
    
    private void saveCellLocation(double latitude, double longitude, String accuracy, String address, boolean cache)
    {
        LocationInfo item = new LocationInfo();
        item.type = "cellid";
        item.signal = 0;
        item.cellId = String.valueOf(cell.cellId);
        item.lac = String.valueOf(cell.locationAreaCode);
        item.radioType = cell.radioType;
        item.bssid = bssid == null ? "" : bssid;
        item.latitude = String.valueOf(latitude);
        item.longitude = String.valueOf(longitude);
        item.accuracy = accuracy;
        item.address = address == null ? "" : address;
        item.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        item.netOpen = isNetworkConnected(this) ? "1" : "0";
        LocationManager locMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        item.gpsOpen = locMan != null && locMan.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "1" : "0";
        item.locationType = "1";
        LocationDatabase db = LocationDatabase.getInstance(this);
        db.insertLocation(item, "CellID");
        if (cache)
        {
            item.cellSuffix = item.lac;
            db.insertCell(item);
            db.trimCells();
        }
    }
    
    /** 到了上报频率就上报保存的定位结果，否则结束这一轮 */
    private void upload()
    {
        LocationConfig config = Global.getLocationConfig();
        if (System.currentTimeMillis() - config.uploadTime < minutes(config.appConfig.reportFrequency))
        {
            finish();
            return;
        }
        sendBatch();
    }
    
    private void sendBatch()
    {
        LocationConfig config = Global.getLocationConfig();
        List<LocationInfo> list = LocationDatabase.getInstance(this).getOldestLocation(20);
        if (list == null || list.isEmpty())
        {
            LogUtil.writeLog("没有要上传的坐标数据");
            finish();
            return;
        }
        LogUtil.writeLog("上报" + list.size() + "条数据到服务器");
        JsonLocationInfo info = new JsonLocationInfo();
        info.subid = Global.subscriberId;
        info.tenantId = config.tenantId;
        info.userId = config.tenantId + config.userId;
        info.appId = config.appConfig.appId;
        info.locType = "1";
        info.locations = list;
        new RequestThread(handler, new UploadRequest(info, Global.getServerUrl())).start();
    }
    
    private void onUploaded(int code, ResultResponse response)
    {
        if (code == RequestThread.SUCCESS && response.isValid() && "0".equals(response.getResultCode()))
        {
            LocationDatabase db = LocationDatabase.getInstance(this);
            db.deleteOldestLocation(new LocationInfo());
            if (db.getLocationCount() > 0)
            {
                sendBatch();
                return;
            }
            LogUtil.writeLog("数据上报完毕");
            LocationConfig config = Global.getLocationConfig();
            config.uploadTime = System.currentTimeMillis();
            config.save();
        }
        else
        {
            LogUtil.writeLog("数据上报失败：" + response.resultMessage);
        }
        finish();
    }
    
    /** 定好下一轮的闹钟，停止服务 */
    private void finish()
    {
        running = false;
        LocationConfig config = Global.getLocationConfig();
        long interval = minutes(locationFrequency(config));
        Intent intent = new Intent(this, LocTaskReceiver.class);
        intent.setAction(getApplicationInfo().packageName + "com.welmerex.xloc.calling");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (interval > 0 ? interval : DEFAULT_INTERVAL),
                PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        stopSelf();
    }
    
    private static String locationFrequency(LocationConfig config)
    {
        return config.locationType == 2 ? config.appConfig.cellIdFrequency : config.appConfig.gpsFrequency;
    }
    
    private static long minutes(String frequency)
    {
        return StringUtil.parseLong(frequency, 0) * 60 * 1000;
    }
    
    /**
     * 是否在任务的执行时段内：startDate 到 endDate（含），weekFilter 中的星期（1 为星期一），
     * timeFilter 中的某个时间段（HH:mm-HH:mm，逗号分隔）。空的条件不限制。
     */
    static boolean isInSchedule(ApplicationConfig app, Calendar now)
    {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
        if (app.startDate.length() > 0 && today.compareTo(app.startDate) < 0
                || app.endDate.length() > 0 && today.compareTo(app.endDate) > 0)
        {
            return false;
        }
        if (app.weekFilter.length() > 0)
        {
            int day = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            if (!("," + app.weekFilter.replace(" ", "") + ",").contains("," + day + ","))
            {
                return false;
            }
        }
        if (app.timeFilter.length() == 0)
        {
            return true;
        }
        String time = new SimpleDateFormat("HH:mm").format(now.getTime());
        for (String range : app.timeFilter.split(","))
        {
            String[] ends = range.split("-");
            if (ends.length == 2 && time.compareTo(ends[0].trim()) >= 0 && time.compareTo(ends[1].trim()) <= 0)
            {
                return true;
            }
        }
        return false;
    }
}
