package com.welmerex.xloc.request.model;

import java.io.File;
import java.nio.file.Files;

/** 上传定位日志：POST 日志压缩包（JSLocTask.getLogPath），带上页面给的 cookie，回答为 MessageResponse */
public class UploadLogRequest extends ServiceRequest
{
    private final String filePath;
    
    public UploadLogRequest(String url, String cookie, String filePath)
    {
        super(6, url, "uploadlog");
        this.cookie = cookie == null ? "" : cookie;
        this.filePath = filePath;
    }
    
    @Override
    public String getContentType()
    {
        return "application/zip";
    }
    
    @Override
    public byte[] getBody() throws Exception
    {
        return Files.readAllBytes(new File(filePath).toPath());
    }
    
    @Override
    public ResultResponse createResponse()
    {
        return new MessageResponse();
    }
}
