package com.welmerex.xloc.request.model;

import com.welmerex.gaea.client.html.js.JsonLocationInfo;
import com.welmerex.xloc.config.ErrorMessages;
import com.welmerex.xloc.config.LocationInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/** 上报位置数据：一批本地保存的定位结果，回答为 TaskResponse */
public class UploadRequest extends ServiceRequest
{
    private final JsonLocationInfo info;
    
    public UploadRequest(JsonLocationInfo info, String url)
    {
        super(2, url, "upload");
        this.info = info;
    }
    
    @Override
    public byte[] getBody() throws Exception
    {
        JSONObject body = new JSONObject();
        body.put("client", ErrorMessages.clientType);
        body.put("subid", info.subid);
        body.put("tenantid", info.tenantId);
        body.put("userid", info.userId);
        body.put("appid", info.appId);
        body.put("loctype", info.locType);
        JSONArray locations = new JSONArray();
        int count = info.locations != null ? info.locations.size() : 0;
        for (int i = 0; i < count; i++)
        {
            LocationInfo l = (LocationInfo) info.locations.get(i);
            JSONObject item = new JSONObject();
            item.put("type", l.type);
            item.put("longitude", l.longitude);
            item.put("latitude", l.latitude);
            item.put("accuracy", l.accuracy);
            item.put("address", l.address);
            item.put("time", l.time);
            item.put("cellid", l.cellId);
            item.put("lac", l.lac);
            item.put("bssid", l.bssid);
            item.put("netopen", l.netOpen);
            item.put("gpsopen", l.gpsOpen);
            item.put("ltype", l.locationType);
            locations.put(item);
        }
        body.put("locations", locations);
        return body.toString().getBytes("UTF-8");
    }
    
    @Override
    public ResultResponse createResponse()
    {
        return new TaskResponse();
    }
}
