package com.welmerex.xloc.request.model;

/**
 * 发往定位服务器的请求。RequestThread 把 getBody() POST 到 getUrl()，用 createResponse() 解析回答，
 * 再以 command 为消息号通知调用者。The action names the request to the server:
 * "&lt;url&gt;?action=querytask".
 */
public abstract class ServiceRequest
{
    /** 回调消息号：5 获取任务，2 上报位置，6 上传日志 */
    public final int command;
    
    public String url;
    
    public String cookie = "";
    
    private final String action;
    
    protected ServiceRequest(int command, String url, String action)
    {
        this.command = command;
        this.url = url == null ? "" : url;
        this.action = action;
    }
    
    /** base with the action added; RequestThread passes the backup server's address here */
    public String getUrl(String base)
    {
        return base + (base.indexOf('?') < 0 ? "?" : "&") + "action=" + action;
    }
    
    public String getContentType()
    {
        return "application/json; charset=UTF-8";
    }
    
    public abstract byte[] getBody() throws Exception;
    
    public abstract ResultResponse createResponse();
}
