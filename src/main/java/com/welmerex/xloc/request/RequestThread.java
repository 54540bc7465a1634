package com.welmerex.xloc.request;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.util.LogUtil;
import com.welmerex.xloc.config.ErrorMessages;
import com.welmerex.xloc.config.Global;
import com.welmerex.xloc.request.model.ResultResponse;
import com.welmerex.xloc.request.model.ServiceRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 在后台线程里发送一个请求，结果以 Message 交给 handler：what 为请求的 command，arg1 为
 * SUCCESS（obj 为解析后的回答）或 FAILURE（obj 的 resultMessage 为错误提示）。
 * A request to the configured server that cannot reach it is sent once more to the backup server.
 */
public class RequestThread extends Thread
{
    public static final int SUCCESS = 2001;
    
    public static final int FAILURE = 2002;
    
    private final Handler handler;
    
    private final ServiceRequest request;
    
    public RequestThread(Handler handler, ServiceRequest request)
    {
        this.handler = handler;
        this.request = request;
    }
    
    @Override
    public void run()
    {
        ResultResponse response = request.createResponse();
        int code = FAILURE;
        try
        {
            String text;
            try
            {
                text = send(request.getUrl(request.url));
            }
            catch (IOException e)
            {
                String backup = Global.getBackupServerUrl();
                if (!request.url.equals(Global.getServerUrl()) || backup.equals(request.url))
                {
                    throw e;
                }
                LogUtil.writeLog("主服务器请求失败，改用备用服务器：" + e.getMessage());
                text = send(request.getUrl(backup));
            }
            if (text == null)
            {
                response.resultMessage = ErrorMessages.serverErrorMessage;
            }
            else
            {
                response.parse(text);
                code = SUCCESS;
            }
        }
        catch (SocketTimeoutException e)
        {
            response.resultMessage = ErrorMessages.timeoutMessage;
        }
        catch (UnknownHostException e)
        {
            response.resultMessage = ErrorMessages.unknownServerMessage;
        }
        catch (Exception e)
        {
            response.resultMessage = ErrorMessages.exceptionMessage;
            LogUtil.writeLog("请求定位服务器异常：" + e);
        }
        handler.sendMessage(handler.obtainMessage(request.command, code, 0, response));
    }
    
    /** The answer's text; null when the server answers with an error status. */
    private String send(String address) throws Exception
    {
        int timeout = Global.getLocationConfig() != null ? Global.getLocationConfig().timeout * 1000 : 15000;
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try
        {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", request.getContentType());
            if (request.cookie.length() > 0)
            {
                conn.setRequestProperty("Cookie", request.cookie);
            }
            OutputStream out = conn.getOutputStream();
            out.write(request.getBody());
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                LogUtil.writeLog("定位服务器返回错误：" + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
            {
                data.write(buffer, 0, n);
            }
            in.close();
            return new String(data.toByteArray(), "UTF-8");
        }
        finally
        {
            conn.disconnect();
        }
    }
}
