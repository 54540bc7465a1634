package com.welmerex.xloc.request.model;

import com.welmerex.xloc.config.ErrorMessages;
import com.welmerex.xloc.config.Global;

import org.json.JSONObject;

/**
 * 获取定位任务：以当前配置的签名（手机号|设备号|租户|用户|任务，见 LocationConfig.computeSignature）
 * 向定位服务器询问任务，回答为 TaskInfoResponse。
 */
public class QueryRequest extends ServiceRequest
{
    public QueryRequest()
    {
        super(5, Global.getServerUrl(), "querytask");
    }
    
    @Override
    public byte[] getBody() throws Exception
    {
        JSONObject body = new JSONObject();
        body.put("client", ErrorMessages.clientType);
        body.put("sign", Global.getLocationConfig().computeSignature());
        return body.toString().getBytes("UTF-8");
    }
    
    @Override
    public ResultResponse createResponse()
    {
        return new TaskInfoResponse();
    }
}
