package com.welmerex.xloc.config;

/**
 * 定位任务的应用配置：服务器下发的任务（xlocconfig.xml 的 application 节点）。
 * The frequencies are minutes between runs ("" or "0": every time the service starts); the
 * filters say when the task runs: weekFilter the days ("1,2,3,4,5", 1 is Monday), timeFilter the
 * hours ("08:00-12:00,13:30-18:00"), startDate and endDate (yyyy-MM-dd) the period; gpsTimeout is
 * the seconds a fix may take.
 */
public class ApplicationConfig
{
    public String appId = "";
    
    public String cellIdFrequency = "";
    
    public String gpsFrequency = "";
    
    public String wifiFrequency = "";
    
    public String reportFrequency = "";
    
    public String weekFilter = "";
    
    public String timeFilter = "";
    
    public String startDate = "";
    
    public String endDate = "";
    
    public String reportId = "";
    
    public String reportTime = "";
    
    public String gpsTimeout = "";
    
    public boolean isCanceled = false;
    
    /** 轨迹参数：服务器下发，原样回报 */
    public String stpInterval = "";
    
    public String jumpDistance = "";
    
    public String postInterval = "";
    
    public String slp = "";
    
    public String sp = "";
    
    public String spoint = "";
    
    public String spointInterval = "";
    
    public String noMoveCalRatio = "";
}
