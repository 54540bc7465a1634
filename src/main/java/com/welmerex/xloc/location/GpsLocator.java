/*
 * Runs one timed location attempt through LocationManager, preferring the GPS provider and falling
 * back to the network provider. start arms a NetworkTimeoutTask and requests updates; onTimeout
 * stops updates and calls deliverResult. deliverResult builds a LocationInfo from lastLocation and
 * stores it in LocationDatabase when a latitude is present. It sends message 2000 to the handler
 * either way. The started flag lets only the first deliverResult after each start run, so one
 * attempt cannot report twice.
 */
package com.welmerex.xloc.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.config.LocationInfo;
import com.welmerex.xloc.database.LocationDatabase;
import com.welmerex.gaea.client.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;

public class GpsLocator
{
    /** 保存gps的信息数据*/
    Location lastLocation;
    /**
     * Copied into each LocationInfo.source, so rows can be told apart by caller.
     */
    private String sourceTag = "";
    private LocationManager locationManager;
    private String provider;
    private Context context = null;
    /**
     * True means a result was already delivered; start resets it to false.
     */
    private boolean started = false;
    /** 定位的超时时间*/
    public long timeout = 60000;
    /** 定位超时计时器*/
    private Timer timer = null;
    /** 定位间隔时间*/
    public long minTime = 0;
    private final LocationListener listener;
    private Handler handler;

    public GpsLocator(String sourceTag, String locationType, Context context, Handler handler, long timeOut)
    {
    	/** 创建GPS定位监听器*/
        this.listener = new GpsListener(this);
        this.sourceTag = sourceTag;
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.provider = LocationManager.GPS_PROVIDER;
        this.timeout = timeOut;
        this.handler = handler;
    }

    private void cancelTimer()
    {
        if (this.timer != null)
        {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /** 定位超时回调*/
    final void onTimeout()
    {
        stopUpdates();
        LogUtil.writeLog("GPS定位超时，执行callBackFun");
        deliverResult();
    }

    /** 进行GPS定位*/
    public void start()
    {
        if (this.provider != null)
        {
            if (this.timer == null)
            {
                this.timer = new Timer();
                // The timer is armed only when none exists. stopUpdates cancels and clears it, so
                // the next start schedules a fresh one.
                this.timer.schedule(new NetworkTimeoutTask(this), this.timeout);
            }
            this.started = false;
            requestUpdates();
        }
    }

    public void deliverResult()
    {
        if (this.started)
        {
            return;
        }
        LocationInfo item = new LocationInfo();
        item.source = this.sourceTag;

        String _provider = LocationManager.GPS_PROVIDER;
        if (this.lastLocation != null)
        {
            _provider = this.lastLocation.getProvider();
        }

        // With no fix yet the provider defaults to GPS, so an empty result is typed "gps". A fix
        // from the network provider is typed "cellid".
        if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(_provider))
        {
            item.type = "gps";
        }
        else
        {
        	LogUtil.writeLog("GPS定位provider采用cellid类型");
            item.type = "cellid";
        }

        item.signal = 0;
        item.longitude = String.valueOf(getLongitude());
        item.latitude = String.valueOf(getLatitude());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        item.time = sdf.format(Calendar.getInstance().getTime());
        
        // A missing fix yields 0 from the getters, which prints as "0.0". It is blanked here so
        // the validity check below treats it as no data.
        if("0.0".equalsIgnoreCase(item.longitude))
        {
        	item.longitude = "";
        }
        if("0.0".equalsIgnoreCase(item.latitude))
        {
        	item.latitude = "";
        }
        item.accuracy = getAccuracyText();

        // Set before the handler is notified, so any later call returns at once until start runs
        // again.
        this.started = true;
        if(item.latitude!="" && item.latitude!="0")
        {
        	item.gpsOpen = "1";
            if(LocalService.isNetworkConnected(this.context))
            {
            	item.netOpen = "1";
            }
            else
            {
            	item.netOpen = "0";
            }
            item.locationType = "0";
            LocationDatabase.getInstance(this.context).insertLocation(item, "GPS");
            Message msg = new Message();
            // The handler gets message 2000 on both paths; only the database row depends on the
            // fix being valid.
            msg.what=2000;
            LogUtil.writeLog("数据有效，GPS定位开始回调");
            this.handler.sendMessage(msg);
        }
        else
        {
        	Message msg = new Message();
            msg.what=2000;
            LogUtil.writeLog("数据无效，GPS定位开始回调");
            this.handler.sendMessage(msg);
        }
    }

    public void requestUpdates()
    {
        if (this.locationManager != null)
        {
            /** 得到名称*/
            this.provider = LocationManager.GPS_PROVIDER;
            /** 获取GPS设置*/
            boolean gpsEnabled = this.locationManager.isProviderEnabled(this.provider);
            if (gpsEnabled)
            {
                /** 进行定位*/
                this.locationManager.requestLocationUpdates(this.provider, this.minTime > 0 ? this.minTime : 6000, 0, listener);
            }
            else if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                LogUtil.writeLog("使用网络定位!");
                this.provider = LocationManager.NETWORK_PROVIDER;
                /** 进行定位*/
                this.locationManager.requestLocationUpdates(this.provider, this.minTime > 0 ? this.minTime : 6000, 0, this.listener);
            }
            else
            {
            	LogUtil.writeLog("GPS定位设置没有打开");
                try
                {
                    // With neither provider enabled the attempt finishes at once: onTimeout
                    // cancels the armed timer and delivers an empty result.
                    onTimeout();
                }
                catch (Exception e)
                {}
            }
        }
    }

    /** 停止GPS定位*/
    public void stopUpdates()
    {
        try
        {
            if (this.locationManager != null)
            {
                this.locationManager.removeUpdates(this.listener);
            }
        }
        catch (Exception e)
        {
            LogUtil.logError("PositionObject.stopUpdateLocation_Exception="
                    + e.getMessage());
        }
        // Timer cancellation runs even if removeUpdates throws, so a stopped attempt never fires
        // its timeout later.
        cancelTimer();
    }

    public double getLatitude()
    {
        return this.lastLocation != null ? this.lastLocation.getLatitude() : 0;
    }

    public double getLongitude()
    {
        return this.lastLocation != null ? this.lastLocation.getLongitude() : 0;
    }

    public String getAccuracyText()
    {
        // Gives an empty string when no fix exists, matching the blanked coordinates in
        // deliverResult.
        return this.lastLocation != null ? String.valueOf(this.lastLocation.getAccuracy()) : "";
    }
}
