package com.welmerex.xloc.request.model;

import org.json.JSONObject;

/**
 * 定位服务器的回答：{"resultcode":"0","resultmessage":"..."}，resultcode "0" 为成功。
 * isValid is true once the answer has been read as such.
 */
public class ResultResponse
{
    public String resultCode = "";
    
    public String resultMessage = "";
    
    protected boolean valid = false;
    
    public String getResultCode()
    {
        return resultCode;
    }
    
    public boolean isValid()
    {
        return valid;
    }
    
    /** false when text is no such answer */
    public boolean parse(String text)
    {
        try
        {
            JSONObject json = new JSONObject(text);
            resultCode = json.optString("resultcode", "");
            resultMessage = json.optString("resultmessage", "");
            valid = read(json);
        }
        catch (Exception e)
        {
            valid = false;
        }
        return valid;
    }
    
    /** 子类读取自己的内容 */
    protected boolean read(JSONObject json) throws Exception
    {
        return true;
    }
    
    @Override
    public String toString()
    {
        return "resultcode=" + resultCode + " resultmessage=" + resultMessage;
    }
}
