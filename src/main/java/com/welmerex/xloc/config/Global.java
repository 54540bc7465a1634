/*
 * Keeps process-wide location-tracking state in static fields: directory paths, the config file
 * name, device and subscriber identifiers, app identity, device model and the current
 * LocationConfig. getInstance(Context) creates the single instance and runs init, which creates
 * the cache and internal directories, reads the identifiers, sets configFileName to the device id
 * and only then calls LocationConfig.load. That order matters because load reads getInternalPath
 * and getCachePath. The server URLs are built from whichever LocationConfig was last loaded or
 * set.
 */
package com.welmerex.xloc.config;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.AppEnvironment;
import com.welmerex.gaea.client.util.AppCleaner;
import com.welmerex.gaea.client.util.LogUtil;

import java.io.File;

public class Global
{
	public static String baseDir = "";
	public static String cacheDir = "xloc/";
	public static String internalDir = "xloc/";
	public static String filesDir;
	
    public static String deviceId;
    
    public static String subscriberId;
    
	public static String pendingText = "";
	public static String pendingHost = "";
	public static String pendingPort = "";
	
	public static String appId = "";
	public static String appName = "";

	public static String deviceModel = "";
	
	public static String configFileName = "xlocconfig.xml";
	
	private static Global instance;

	private static LocationConfig locationConfig = null;

	/**
	 * Sets baseDir to the root path plus a separator; init later overwrites baseDir with the root
	 * path alone.
	 */
	private Global()
	{
		try
		{
			baseDir = AppConfig.getRootPath() + System.getProperty("file.separator");
		}
		catch (Exception e)
		{
			LogUtil.writeLog("Global_Global_Exception "+e.getMessage());
		}
	}

	/**
	 * Creates the instance without calling init, so the paths keep their "xloc/" defaults. Once an
	 * instance exists, getInstance(Context) returns it without running init.
	 */
	public static Global getInstance()
	{
		if (instance == null)
		{
			instance = new Global();
		}
		return instance;
	}
	
	public static Global getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new Global();
			instance.init(context);
		}
		return instance;
	}
	
	public static void setLocationConfig(LocationConfig config)
	{
		locationConfig = config;
	}
	
	public static String getCachePath()
	{
		return cacheDir + configFileName;
	}
	
	public static String getInternalPath()
	{
		return internalDir + configFileName;
	}
	
	public static LocationConfig getLocationConfig()
	{
		return locationConfig;
	}
	
	public static String getServerUrl()
	{
		if (locationConfig != null)
        {
            return "http://" + locationConfig.ip + ":" + locationConfig.port+"/services/xLocService";
        }
        else
        {
            return "";
        }
	}
	
	/**
	 * Uses the primary port with the backup host. When backupIp is empty it falls back to
	 * getServerUrl, so it also returns "" when no config exists.
	 */
	public static String getBackupServerUrl()
	{
		if (locationConfig != null && locationConfig.backupIp.length() > 0)
        {
            return "http://" + locationConfig.backupIp + ":" + locationConfig.port+"/services/xLocService";
        }
        else
        {
            return getServerUrl();
        }
	}
	
	/**
	 * A null context leaves all state unchanged. An exception is logged and skips every later
	 * step, so fields that follow it keep their earlier values.
	 */
	public synchronized void init(Context context)
    {
	    if(context == null)
	    {
	        return;
	    }
	    try
	    {
	        AppEnvironment.init(context);
	        baseDir = AppConfig.getRootPath();
	        cacheDir = baseDir + AppEnvironment.getAppDirName(context) + "/xloc/";
	        
	        // A plain file sitting at the directory path is deleted and replaced by a directory;
	        // mkdirs also creates any missing parents.
	        File dir = new File(cacheDir);
	        if (dir.exists())
	        {
	            if (!dir.isDirectory())
	            {
	                dir.delete();
	                dir.mkdirs();
	            }
	        }
	        else
	        {
	            dir.mkdirs();
	        }
	        
	        // The internal copy of the config goes under the app's private files directory,
	        // alongside the cache copy under the root path.
	        String tmpDir = context.getFilesDir() + System.getProperty("file.separator");
	        filesDir = tmpDir;
	        internalDir = filesDir + "xloc/";
	        File internaldir = new File(internalDir);
	        if (internaldir.exists())
	        {
	            if (!internaldir.isDirectory())
	            {
	                internaldir.delete();
	                internaldir.mkdirs();
	            }
	        }
	        else
	        {
	            internaldir.mkdirs();
	        }
	        
	        readDeviceId(context);
	        readSubscriberId(context);
	        
	        // Names the config file after the device id, so both getCachePath and getInternalPath
	        // depend on it; this must happen before LocationConfig.load.
	        configFileName = deviceId;
	        locationConfig = LocationConfig.load(context);
	        
	        appId = AppCleaner.getAppId(context);
	        appName = AppCleaner.getAppName(context);
	        
	        deviceModel = getDeviceModel();
	        
	        ErrorMessages.loadMessages(context);
	    }
	    catch(Exception ex)
	    {
	        LogUtil.writeLog("Global_init_Exception "+ex.getMessage());
	    }
	    
    }
	
	/**
	 * Stores the result in the static deviceId. A SecurityException is logged and leaves deviceId
	 * as it was. The fixed fallback replaces null only in the return value, not in the field.
	 */
	public String readDeviceId(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
        {
            try
            {
                deviceId = telephonyManager.getDeviceId();
            }
            catch (SecurityException e)
            {
                LogUtil.writeLog("Global_readDeviceId_Exception " + e.getMessage());
            }
        }
        return deviceId == null ? "1234567890123456" : deviceId;
    }

    /**
     * Works like readDeviceId, storing into the static subscriberId and using the same fallback
     * for the return value only.
     */
    public String readSubscriberId(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
        {
            try
            {
                subscriberId = telephonyManager.getSubscriberId();
            }
            catch (SecurityException e)
            {
                LogUtil.writeLog("Global_readSubscriberId_Exception " + e.getMessage());
            }
        }
        return subscriberId == null ? "1234567890123456" : subscriberId;
    }
    
    public String getDeviceModel()
    {
        return Build.MODEL.toLowerCase();
    }
    
}
