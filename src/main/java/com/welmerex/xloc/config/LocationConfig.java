/*
 * Holds the tracking settings (server address, task, tenant and user ids, timeout, location type
 * and two timestamps) plus one ApplicationConfig with per-application schedule settings, and
 * round-trips them through a small XML file. load reads from Global's internal path, falling back
 * to the cache path, and overwrites only the fields whose elements are present. save writes the
 * same element names to both paths. Both methods take their paths from Global, so Global.init must
 * have set the directories and configFileName first. computeSignature combines Global's
 * identifiers with this config's ids.
 */
package com.welmerex.xloc.config;

import android.content.Context;

import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.xml.XmlElement;
import com.welmerex.gaea.client.util.xml.XmlElementList;
import com.welmerex.gaea.client.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public class LocationConfig
{
    public String ip;
    
    /**
     * An empty value means there is no backup host, and Global.getBackupServerUrl then uses ip.
     */
    public String backupIp = "";
    
    public String port;
    
    public boolean isStart;
    
    public String taskId = "";
    
    public String tenantId = "";
    
    public String userId = "";
    
    /**
     * Starts at 15, and load passes the same 15 to StringUtil.parseInt when reading the timeout
     * element.
     */
    public int timeout = 15;
    
    public int locationType = 1;
    
    /**
     * Never null after construction or load; load replaces it, while copyAppConfig writes into the
     * existing object.
     */
    public ApplicationConfig appConfig = new ApplicationConfig();
    
    /**
     * Stays 0 when the gpstime element is absent; load passes 0 to StringUtil.parseLong.
     * uploadTime is handled the same way.
     */
    public long gpsTime = 0;
    
    public long uploadTime = 0;
    
    /**
     * Fields not assigned here (backupIp, locationType, appConfig and the two timestamps) keep
     * their declaration values.
     */
    public LocationConfig() {
        ip = "";
        port = "";
        isStart = false;
        taskId = "";
        tenantId = "";
        userId = "";
        timeout = 15;
    }
    
    /**
     * Always returns a non-null config. If neither file can be opened or the XML does not parse,
     * the returned object holds only the constructor defaults. The internal path is tried before
     * the cache path.
     */
    public static LocationConfig load(Context context)
    {
        LocationConfig locConfig = new LocationConfig();
        
        InputStream in = FileUtil.openStream(Global.getInternalPath(), context);
        
        if(in==null)
        {
            in = FileUtil.openStream(Global.getCachePath(), context);
        }
        
        if (in != null)
        {
            XmlElement root = new XmlElement();
            XmlElement element = null;
            XmlElement child = null;
            
            // The stream is closed right after parsing, whether or not parsing succeeded; a
            // failure to close is ignored.
            boolean isParsed = root.parse(in);
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
            if (isParsed)
            {
                element = root.getChild("ip");
                if (element != null)
                {
                    locConfig.ip = element.getText();
                }
                
                element = root.getChild("backip");
                if (element != null)
                {
                    locConfig.backupIp = element.getText();
                }
                
                element = root.getChild("port");
                if (element != null)
                {
                    locConfig.port = element.getText();
                }
                
                // Only the text "true", in any letter case, turns isStart on; "yes" or "1" leave
                // it false.
                element = root.getChild("isstart");
                if (element != null)
                {
                    locConfig.isStart = "true".equalsIgnoreCase(element.getText());
                }
                
                element = root.getChild("taskid");
                if (element != null)
                {
                    locConfig.taskId = element.getText();
                }
                
                element = root.getChild("tenantid");
                if (element != null)
                {
                    locConfig.tenantId = element.getText();
                }
                
                element = root.getChild("userid");
                if (element != null)
                {
                    locConfig.userId = element.getText();
                }
                
                element = root.getChild("timeout");
                if (element != null)
                {
                    locConfig.timeout = StringUtil.parseInt(element.getText(), 15);
                }
                
                element = root.getChild("gpstime");
                if (element != null)
                {
                    locConfig.gpsTime = StringUtil.parseLong(element.getText(), 0);
                }
                
                element = root.getChild("uploadtime");
                if (element != null)
                {
                    locConfig.uploadTime = StringUtil.parseLong(element.getText(), 0);
                }
                
                element = root.getChild("locationtype");
                if (element != null)
                {
                    // Passes 1, the same value as the field's default.
                    locConfig.locationType = StringUtil.parseInt(element.getText(), 1);
                }
                
                // When there are no application elements, appConfig keeps the instance created by
                // the field initializer.
                XmlElementList children = root.getChildren("application");
                int len = children != null ? children.size() : 0;
                if (len > 0)
                {
                    // Only the first application element is read, even if several are present.
                    XmlElement ae = children.get(0);
                    
                    XmlElement xe_cellidfrequence = null;
                    if (ae != null)
                    {
                        // A fresh ApplicationConfig replaces the default one, so any of its fields
                        // whose element is absent keep the values ApplicationConfig itself starts
                        // with.
                        ApplicationConfig appConfig = new ApplicationConfig();
                        
                        // The application id comes from the element's id attribute, not from a
                        // child element.
                        appConfig.appId = ae.getAttribute("id");
                        xe_cellidfrequence = ae.getChild("cellidfrequence");
                        if (xe_cellidfrequence != null)
                        {
                            appConfig.cellIdFrequency = xe_cellidfrequence.getText();
                        }
                        
                        child = ae.getChild("gpsfrequence");
                        if (child != null)
                        {
                            appConfig.gpsFrequency = child.getText();
                        }
                        
                        child = ae.getChild("wififrequence");
                        if (child != null)
                        {
                            appConfig.wifiFrequency = child.getText();
                        }
                        child = ae.getChild("reportfrequence");
                        if (child != null)
                        {
                            appConfig.reportFrequency = child.getText();
                        }
                        
                        child = ae.getChild("weekfilter");
                        if (child != null)
                        {
                            appConfig.weekFilter = child.getText();
                        }
                        
                        child = ae.getChild("timefilter");
                        if (child != null)
                        {
                            appConfig.timeFilter = child.getText();
                        }
                        
                        child = ae.getChild("startdate");
                        if (child != null)
                        {
                            appConfig.startDate = child.getText();
                        }
                        
                        child = ae.getChild("enddate");
                        if (child != null)
                        {
                            appConfig.endDate = child.getText();
                        }
                        
                        child = ae.getChild("reportid");
                        if (child != null)
                        {
                            appConfig.reportId = child.getText();
                        }
                        
                        child = ae.getChild("gpstimeout");
                        if (child != null)
                        {
                            appConfig.gpsTimeout = child.getText();
                        }
                        
                        child = ae.getChild("iscanceled");
                        if (child != null)
                        {
                            // As with isstart, only "true" in any case sets isCanceled.
                            appConfig.isCanceled = "true".equalsIgnoreCase(child.getText());
                        }
                        
                        //在这里就只考虑只有一个任务在执行
                        locConfig.appConfig = appConfig;
                    }
                }
            }
        }
        
        return locConfig;
    }
    
    /**
     * Copies field by field into the existing appConfig instead of swapping the reference, so any
     * holder of that object sees the new values. reportTime is copied too, although load and save
     * do not handle it. isCanceled is not copied, so it keeps its current value. A null argument
     * does nothing.
     */
    public void copyAppConfig(ApplicationConfig appc)
    {
        if(appc != null)
        {
            appConfig.appId = appc.appId;
            appConfig.cellIdFrequency = appc.cellIdFrequency;
            appConfig.gpsFrequency = appc.gpsFrequency;
            appConfig.wifiFrequency = appc.wifiFrequency;
            appConfig.reportFrequency = appc.reportFrequency;
            appConfig.weekFilter = appc.weekFilter;
            appConfig.timeFilter = appc.timeFilter;
            appConfig.startDate = appc.startDate;
            appConfig.endDate = appc.endDate;
            appConfig.reportId = appc.reportId;
            appConfig.reportTime = appc.reportTime;
            appConfig.gpsTimeout = appc.gpsTimeout;
        }
    }
    
    /**
     * Builds the XML by appending each value with StringBuffer.append, using the element names
     * that load reads back. Booleans are written as "true" or "false", which load accepts through
     * its case-insensitive check.
     */
    public boolean save()
    {
        StringBuffer data = new StringBuffer();

        data.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
        data.append("<xlocconfig>\r\n");
        
        data.append("<ip>").append(ip).append("</ip>\r\n");
        data.append("<backip>").append(backupIp).append("</backip>\r\n");
        data.append("<port>").append(port).append("</port>\r\n");
        data.append("<isstart>").append(isStart).append("</isstart>\r\n");
        data.append("<taskid>").append(taskId).append("</taskid>\r\n");
        data.append("<userid>").append(userId).append("</userid>\r\n");
        data.append("<timeout>").append(timeout).append("</timeout>\r\n");
        data.append("<tenantid>").append(tenantId).append("</tenantid>\r\n");
        data.append("<gpstime>").append(gpsTime).append("</gpstime>\r\n");
        data.append("<uploadtime>").append(uploadTime).append("</uploadtime>\r\n");
        data.append("<locationtype>").append(locationType).append("</locationtype>\r\n");
        
        // The loop runs once when appConfig is set and not at all otherwise, so at most one
        // application element is written, matching load, which reads only the first.
        int itemCount =0;
        if(appConfig != null)
        {
            itemCount = 1;
        }
        
        for(int i = 0; i < itemCount; i++)
        {
            ApplicationConfig item = appConfig;
			// The id is written as an attribute, matching load's getAttribute("id").
			data.append("<").append("application").append(" id=\"").append(
                    item.appId).append("\">\r\n");
            data.append("<").append("cellidfrequence").append(">")
                    .append(item.cellIdFrequency).append("</").append(
                            "cellidfrequence").append(">\r\n");

            data.append("<").append("gpsfrequence").append(">")
                    .append(item.gpsFrequency).append("</").append(
                            "gpsfrequence").append(">\r\n");

            data.append("<").append("wififrequence").append(">")
                    .append(item.wifiFrequency).append("</").append(
                            "wififrequence").append(">\r\n");

            data.append("<").append("reportfrequence").append(">")
                    .append(item.reportFrequency).append("</").append(
                            "reportfrequence").append(">\r\n");

            data.append("<").append("weekfilter").append(">")
                    .append(item.weekFilter).append("</").append("weekfilter")
                    .append(">\r\n");

            data.append("<").append("timefilter").append(">")
                    .append(item.timeFilter).append("</").append("timefilter")
                    .append(">\r\n");

            data.append("<").append("startdate").append(">")
                    .append(item.startDate).append("</").append("startdate")
                    .append(">\r\n");

            data.append("<").append("enddate").append(">").append(item.endDate)
                    .append("</").append("enddate").append(">\r\n");

            data.append("<").append("reportid").append(">").append(item.reportId)
                    .append("</").append("reportid").append(">\r\n");

            data.append("<").append("gpstimeout").append(">")
                    .append(item.gpsTimeout).append("</").append(
                            "gpstimeout").append(">\r\n");

            data.append("<").append("iscanceled").append(">")
                    .append(item.isCanceled).append("</").append(
                            "iscanceled").append(">\r\n");
            
			data.append("</").append("application").append(">\r\n");
        }

        data.append("</xlocconfig>");
        
        // The internal copy is written first. A failure there is only logged and does not stop the
        // cache write.
        boolean res = FileUtil.writeFile(Global.getInternalPath(), data.toString());
        if(!res)
        {
            LogUtil.writeLog("failed to write loc config file to phone!");
        }
        res = FileUtil.writeFile(Global.getCachePath(), data.toString());
        
        if(!res)
        {
            LogUtil.writeLog("failed to write loc config file!");
        }
        
        // Reflects only the cache-path write; a failed internal write still returns true if the
        // cache write succeeds.
        return res;
    }
    
    /**
     * Example: subscriber "S", device "D", tenant "t1", user "u1" and task "k1" give
     * "S|D|t1|u1|k1" before StringUtil.encode. Null static identifiers become the text "null"
     * through string concatenation.
     */
    public String computeSignature()
    {
        return StringUtil.encode(Global.subscriberId + "|" + Global.deviceId + "|"
                + tenantId + "|" + userId + "|" + taskId);
    }
}
