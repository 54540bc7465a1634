package com.welmerex.xloc.request.model;

import com.welmerex.xloc.config.ApplicationConfig;

import org.json.JSONObject;

/**
 * 获取任务的回答：成功时 "task" 为任务配置，键与 xlocconfig.xml 的 application 节点相同。
 * Valid only when the task is there.
 */
public class TaskInfoResponse extends ResultResponse
{
    private ApplicationConfig taskConfig;
    
    public ApplicationConfig getTaskConfig()
    {
        return taskConfig;
    }
    
    @Override
    protected boolean read(JSONObject json) throws Exception
    {
        JSONObject task = json.optJSONObject("task");
        if (task == null)
        {
            return false;
        }
        ApplicationConfig config = new ApplicationConfig();
        config.appId = task.optString("id", "");
        config.cellIdFrequency = task.optString("cellidfrequence", "");
        config.gpsFrequency = task.optString("gpsfrequence", "");
        config.wifiFrequency = task.optString("wififrequence", "");
        config.reportFrequency = task.optString("reportfrequence", "");
        config.weekFilter = task.optString("weekfilter", "");
        config.timeFilter = task.optString("timefilter", "");
        config.startDate = task.optString("startdate", "");
        config.endDate = task.optString("enddate", "");
        config.reportId = task.optString("reportid", "");
        config.gpsTimeout = task.optString("gpstimeout", "");
        config.isCanceled = task.optBoolean("iscanceled", false);
        taskConfig = config;
        return true;
    }
    
    @Override
    public String toString()
    {
        return super.toString() + (taskConfig != null ? " task=" + taskConfig.appId : "");
    }
}
