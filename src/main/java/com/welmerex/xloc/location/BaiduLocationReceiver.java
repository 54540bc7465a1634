/*
 * Receives Baidu location callbacks for the owning BaiduLocator and records the latest fix on it.
 * GPS and network fixes become LocationInfo rows in LocationDatabase. Coordinates are first copied
 * raw, then replaced by the CoordinateConverter output when that returns a two-element array. A
 * summary line goes to locator.recordResult for logging. Each row is stamped with the phone's
 * clock at the time the callback runs, not the fix time.
 */
package com.welmerex.xloc.location;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.welmerex.xloc.config.CoordinateConverter;
import com.welmerex.xloc.config.LocationInfo;
import com.welmerex.xloc.database.LocationDatabase;
import com.welmerex.gaea.client.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** 百度地图对象 返回百度地图定位数据*/
public class BaiduLocationReceiver implements BDLocationListener
{
	/** 百度地图对象*/
	final BaiduLocator locator;
	
	public BaiduLocationReceiver(BaiduLocator services)
	{
		// The locator is shared: this class writes its lastLocation field and reads its context
		// for conversion, system services and the database.
		locator = services;
	}

	@Override
	public void onReceivePoi(BDLocation location)
	{

	}

	@Override
	public void onReceiveLocation(BDLocation location)
	{
		/** 保存信息*/
		if (location == null)
		{
			//定位失败
			locator.lastLocation = null;
		}
		else
		{
			// Stored before any filtering, so cached fixes and error-type results also become the
			// locator's lastLocation.
			locator.lastLocation = location;
			//定位成功
			LocationInfo item = new LocationInfo();
			item.source = "";
			item.type = "cellid";
			item.signal = 0;
			item.latitude = String.valueOf((location.getLatitude()));
			item.longitude = String.valueOf((location.getLongitude()));
			
			//百度地图给的数据是国测局坐标系 进行纠偏
			double[] latlng = CoordinateConverter.convert(location.getLongitude(),location.getLatitude(), locator.context);
			// The converter result is read as [longitude, latitude]. If it is null or has another
			// length, the raw Baidu values set above stay in the row.
			if(latlng!=null && latlng.length==2)
			{
				LogUtil.writeLog("百度数据国测局纠偏后item.latitude="+latlng[1]+"item.longitude="+latlng[0]);
				item.latitude = String.valueOf(latlng[1]);
				item.longitude = String.valueOf(latlng[0]);
			}
			
			StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("    error code : ");
            sb.append(location.getLocType());
            sb.append("   latitude : ");
            sb.append(location.getLatitude());
            sb.append("  lontitude : ");
            sb.append(location.getLongitude());
            sb.append(" radius : ");
            sb.append(location.getRadius());
            // accuracy is the Baidu radius as text, and it is set for every location type.
            item.accuracy = String.valueOf((location.getRadius()));
            if (location.getLocType() == BDLocation.TypeGpsLocation)
            {
                sb.append(" speed : ");
                sb.append(location.getSpeed());
                sb.append(" satellite : ");
                sb.append(location.getSatelliteNumber());
            }
            else if (location.getLocType() == BDLocation.TypeNetWorkLocation)
            {
                sb.append(" addr : ");
                sb.append(location.getAddrStr());
                item.address = location.getAddrStr();
            }
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			// Stamped with the device clock when the callback runs, so location.getTime() only
			// reaches the log line.
			item.time = sdf.format(Calendar.getInstance().getTime());
			locator.recordResult(sb.toString());
            
            if(item.latitude!="" || item.longitude!="")
			{
				// Only GPS and network fix types are stored. A cached fix is only logged, and any
				// other type, including error codes, is dropped without a row.
				if (location.getLocType() == BDLocation.TypeGpsLocation||location.getLocType() == BDLocation.TypeNetWorkLocation)
				{
					//GPS或网络定位结果有效
					item.netOpen = "1";
					// gpsOpen reports whether the system GPS provider is switched on, whichever
					// source Baidu used for this fix. netOpen is fixed to "1" here.
					LocationManager locMan = (LocationManager) locator.context
		                    .getSystemService(Context.LOCATION_SERVICE);
		            if (locMan.isProviderEnabled(LocationManager.GPS_PROVIDER))
		            {
		                //GPS是开启的
		            	item.gpsOpen = "1";
		            }
		            else
		            {
		            	item.gpsOpen = "0";
		            }
		            // locationType "2" marks Baidu rows, as against the "0" written by GpsLocator.
		            item.locationType = "2";
		            LocationDatabase.getInstance(locator.context)
		            	.insertLocation(item, "CellID");
		            LogUtil.writeLog("百度数据有效，数据插入数据库");
				}
				else if(location.getLocType() == BDLocation.TypeCacheLocation)
				{
					LogUtil.writeLog("百度地图获取重复数据");
				}
			}
		}
	}
}
