/*
 * Owns the Baidu LocationClient and its BaiduLocationReceiver, which it registers on construction
 * and unregisters in stopClient. The receiver reads context from here and writes lastLocation back
 * here.
 */
package com.welmerex.xloc.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.welmerex.gaea.client.util.LogUtil;

/** 百度定位*/
public class BaiduLocator
{
	/** 百度定位监听器*/
	public BaiduLocationReceiver listener = null;

	Context context;
	public BDLocation lastLocation;
	public LocationClient client = null;
	private String result;
	
	public BaiduLocator(Context context)
	{
		this.client = new LocationClient(context);
		/** 创建监听器*/
		this.listener = new BaiduLocationReceiver(this);
		this.client.registerLocationListener(this.listener);
		// Assigned after registration, and the receiver reads it only when a callback arrives.
		this.context = context;
	}

	/** 停止监听*/
	public void stopClient()
	{
		// Only unregisters the listener; stopping the client is left to the caller, as
		// LocationController.release does first.
		if (this.client != null)
		{
			this.client.unRegisterLocationListener(this.listener);
		}
	}
	
	public void recordResult(String result)
	{
		try
		{
			this.result = result;
			LogUtil.writeLog("百度定位结果："+result);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
