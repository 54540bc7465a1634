/*
 * Wraps a BaiduLocator for callers. setOptions configures the Baidu client, requestLocation starts
 * it and asks for a fix, and release stops and unregisters everything; results arrive through
 * BaiduLocationReceiver, not through return values.
 */
package com.welmerex.xloc.location;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/** 定位方式的管理*/
public class LocationController
{
    private BaiduLocator locationHelper = null;
    private LocationClient client = null;

    public LocationController(Context context)
    {
        // A null context leaves both fields null, making every later call a no-op.
        if (context != null)
        {
            this.locationHelper = new BaiduLocator(context);
            this.client = this.locationHelper.client;
        }
    }

    public int requestLocation()
    {
        // Returns 1 when there is no client or it has not started; otherwise it passes back the
        // client's own request code.
        int result = 1;
        /** 开启监听并且开始定位*/
        if (this.client != null)
        {
            this.client.start();
            if (this.client != null && this.client.isStarted())
            {
                result = this.client.requestLocation();
            }
        }
        return result;
    }

    /** 设置定位参数信息*/
    public void setOptions(boolean setOpenGps, int scanSpan)
    {
        if (this.client != null)
        {
            // Options take effect only through setLocOption at the end. The gcj02 coordinate type
            // chosen here is what BaiduLocationReceiver later passes through CoordinateConverter.
            LocationClientOption option = new LocationClientOption();
            /** 是否让百度获取GPS数据*/
            option.setOpenGps(setOpenGps);
            option.setAddrType("all");
            /** 返回数据的坐标系gcj02*/
            option.setCoorType("gcj02");
            /** 设置扫描频率*/
            option.setScanSpan(scanSpan);
            /** 设置定位优先级：网络优先*/
            option.setPriority(LocationClientOption.NetWorkFirst);
            /** 应用定位参数*/
            this.client.setLocOption(option);
        }
    }

    /** 释放所有资源*/
    public void release()
    {
        /** 关闭监听停止定位*/
        if (this.client != null)
        {
            // The client is stopped before the listener is unregistered. Afterwards both fields
            // are null, so this controller cannot be started again.
            this.client.stop();
        }
        if (this.locationHelper != null)
        {
            this.locationHelper.stopClient();
        }
        this.client = null;
        this.locationHelper = null;
    }
}
