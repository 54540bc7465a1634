/*
 * Sends cell and Wi-Fi data, or a latitude/longitude pair, to a web location service over HTTP and
 * reports the outcome to a Handler. locate and reverseGeocode first reset the shared fields:
 * handler, location, callback flag and status. They then run a blocking request and end with
 * notifyCallback, which posts one Message with the location in obj and the status in arg1. Before
 * each request a Timer is armed whose task runs on another thread, can abort the same httpClient
 * and httpPost, and may reach notifyCallback first. Whichever call arrives first decides what the
 * handler receives; later calls are ignored until the next reset.
 */
package com.welmerex.gaea.client.support.location;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.LogUtil;
import com.welmerex.gaea.client.util.location.CellInfo;
import com.welmerex.xloc.location.WifiAccessPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google定位器
 * 
 */
public class GoogleLocator {

    // 网络请求状态,0-没有异常(接口调用成功),1-服务器端错误异常,2-Socket超时异常,3-网络异常,4-不支持的定位类型,-1-其他.
    private Handler handler;
    /**
     * Public so the timeout tasks can shut it down; a new client is built for every request.
     */
    public DefaultHttpClient httpClient;
    /**
     * Milliseconds; used as the connect timeout, the socket timeout and the timer delay, each cast
     * to int.
     */
    private long timeout = 10000;
    /**
     * Stays -1 until locate or reverseGeocode starts a request.
     */
    public int status = -1;
    /**
     * Set by parseAddress or reverseGeocode; parseAddress returns it unchanged when it is
     * non-empty, which is why locate clears it first.
     */
    public String address = "";
    public HttpPost httpPost;
    // 保存定位结果数据
    Location location;
    /**
     * Set once a message has gone out, so the handler gets a single message per request even when
     * the timer thread and the caller both report.
     */
    private boolean callbackSent;
    public Timer timer;

    /**
     * Asks for fine accuracy at low power, allows cost, needs no altitude or bearing, and
     * considers only enabled providers; a null manager gives an empty string.
     */
    public static String selectBestProvider(LocationManager lm) {
        Criteria c = new Criteria();

        c.setAccuracy(Criteria.ACCURACY_FINE);
        c.setAltitudeRequired(false);
        c.setBearingRequired(false);
        c.setCostAllowed(true);
        c.setPowerRequirement(Criteria.POWER_LOW);

        String result = "";
        if (lm != null)
            result = lm.getBestProvider(c, true);

        return result;
    }

    /**
     * Synchronized so the check and set of callbackSent are atomic between the caller thread and
     * the timer thread. It relies on handler having been set by locate or reverseGeocode.
     */
    final synchronized void notifyCallback() {
        if (callbackSent) {
            return;
        }
        LogUtil.logInfo("google 定位回调");
        callbackSent = true;
        Message msg = new Message();
        msg.obj = location;
        msg.arg1 = status;
        handler.sendMessage(msg);

    }

    public int getStatus() {
        return status;
    }

    /**
     * Needs at least one cell, since cells.get(0) supplies the request header and the first tower.
     * It returns the parsed location, or null with status 1, 2 or 3 on a JSON, socket-timeout or
     * I/O failure. locFromCDMA is used only by the timeout task, and this method never calls
     * notifyCallback itself.
     */
    public Location requestCellLocation(ArrayList wifis, ArrayList cells,
            Location locFromCDMA) {
        this.status = 0;
        HttpEntity entity = null;
        BasicHttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = (int) timeout;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        int timeoutSocket = (int) timeout;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpConnectionParams.setSocketBufferSize(httpParameters, 1024);
        httpClient = new DefaultHttpClient(httpParameters);
        String proxyServer = AppConfig.getSettings().proxyHost;
        int proxyPort = AppConfig.getSettings().proxyPort;
        boolean running = AppConfig.getSettings().proxyEnabled;
        final HttpHost proxy;
        // On a "wap" network no proxy is used; otherwise the proxy from settings is used only when
        // it is enabled.
        if ("wap".equals(com.welmerex.gaea.client.config.AppConfig.networkType)) {
            proxy = null;
        } else {
            proxy = running ? new HttpHost(proxyServer, proxyPort, "http")
                    : null;
        }
        HttpHost target = null;
        // When a proxy is set, the request is executed against a target equal to the proxy, with
        // the proxy also set as the client's default route.
        if (proxy != null) {
            target = new HttpHost(proxyServer, proxyPort, "http");
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    proxy);
        }

        HttpResponse response = null;
        Location location = null;
        String result = "";

        JSONObject holder = null;
        JSONObject cellHolder = null;
        JSONObject cellInfo = null;
        JSONArray jarry = null;
        JSONObject wifiHolder = null;
        JSONObject wifiInfo = null;
        JSONArray jarrywifi = null;
        httpPost = new HttpPost(AppConfig.getSettings().locationUrl);
        holder = new JSONObject();
        try {
            holder.put("version", "1.1.0");
            holder.put("host", "maps.google.com");
            // Codes are stored as text and converted with StringUtil.toInt before they go into the
            // JSON.
            holder.put("home_mobile_country_code", StringUtil.toInt(
                    ((CellInfo) cells.get(0)).mobileCountryCode, 0));
            holder.put("home_mobile_network_code", StringUtil.toInt(
                    ((CellInfo) cells.get(0)).mobileNetworkCode, 0));
            holder.put("radio_type", ((CellInfo) cells.get(0)).radioType);
            holder.put("request_address", true);
            // Country code "460" selects "zh_CN" addresses; any other code, including an empty
            // one, selects "en_US".
            if ("460".equals(((CellInfo) cells.get(0)).mobileCountryCode)) {
                holder.put("address_language", "zh_CN");
            } else {
                holder.put("address_language", "en_US");
            }
            jarry = new JSONArray();
            cellHolder = new JSONObject();
            cellHolder.put("cell_id", ((CellInfo) cells.get(0)).cellId + "");
            cellHolder.put("mobile_country_code",
                    StringUtil.toInt(((CellInfo) cells.get(0)).mobileCountryCode, 0));
            cellHolder.put("mobile_network_code",
                    StringUtil.toInt(((CellInfo) cells.get(0)).mobileNetworkCode, 0));
            cellHolder.put("location_area_code", ((CellInfo) cells.get(0)).locationAreaCode);
            jarry.put(cellHolder);
            // Each further tower sends its own cell id but the first cell's area and operator
            // codes.
            if(cells.size() > 1){
            for (int i = 1; i<cells.size();i++) {
                cellInfo = new JSONObject();
                cellInfo.put("cell_id", ((CellInfo) cells.get(i)).cellId + "");
                cellInfo.put("location_area_code", ((CellInfo) cells.get(0)).locationAreaCode);
                cellInfo.put("mobile_country_code",
                        StringUtil.toInt(((CellInfo) cells.get(0)).mobileCountryCode, 0));
                cellInfo.put("mobile_network_code",
                        StringUtil.toInt(((CellInfo) cells.get(0)).mobileNetworkCode, 0));
                jarry.put(cellInfo);
            }
            }
            holder.put("cell_towers", jarry);

            // Only the first access point is sent, and only when its MAC is non-null, with a fixed
            // signal strength of 8 and age 0.
            if (wifis != null && !wifis.isEmpty() && ((WifiAccessPoint)wifis.get(0)).macAddress !=null) 
            {
                jarrywifi = new JSONArray();
                wifiHolder = new JSONObject();
                wifiHolder.put("mac_address", ((WifiAccessPoint)wifis.get(0)).macAddress+"");
                wifiHolder.put("signal_strength", 8);
                wifiHolder.put("age", 0);
                jarrywifi.put(wifiHolder);
                holder.put("wifi_towers", jarrywifi);
            }

            StringEntity se = new StringEntity(holder.toString());
            LogUtil.logInfo("Location send" + holder.toString());
            httpPost.setEntity(se);
            try {
                LogUtil.logInfo("请求经纬度，连接超时时间为：" + this.timeout);
                // The timer is armed just before the blocking execute. If it fires first, its task
                // aborts the post, the resulting exception is caught below, and the task's
                // callback has already gone out.
                timer = new Timer();
                ConnectionTimeoutTask timeoutTask = new ConnectionTimeoutTask(
                        this, locFromCDMA);
                timer.schedule(timeoutTask, this.timeout);
            } catch (Exception ex) {
                LogUtil.logInfo("Timer task 异常:" + ex.toString());
            }
            response = proxy != null ? httpClient.execute(target, httpPost) :
                httpClient.execute(httpPost);

            entity = response.getEntity();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    entity.getContent()));

            StringBuffer sb = new StringBuffer();

            for (String line = reader.readLine(); line != null; line = reader
                    .readLine()) {
                LogUtil.logInfo("Locaiton reseive" + line);
                sb.append(line);
            }

            result = sb.toString();
            double latitude = 0 , longitude = 0;
            float accurate = 0;
            // The response must hold a "location" object with latitude, longitude and accuracy;
            // accuracy is parsed from its string form.
            JSONObject json = new JSONObject(result);
            JSONObject json2 = (JSONObject) json.get("location");
            location = new Location(LocationManager.NETWORK_PROVIDER);
            latitude = (Double)json2.get("latitude");
            longitude = (Double)json2.get("longitude");
            
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(Float.parseFloat(json2.get("accuracy").toString()));
            location.setTime(System.currentTimeMillis());
            
            // A missing "address" key gives an empty address, and the parsed coordinates are kept.
            this.address = parseAddress(json2.optJSONObject("address"));

            this.status = 0;
            // 成功返，取消定时任务
            if (timer != null) {
                // Cancelled here on success; the finally block also cancels it on every failure
                // path.
                timer.cancel();
                timer = null;
            }
        } catch (JSONException e) {
            this.status = 1;
            LogUtil.logInfo(e.toString());
            return null;
        } catch (SocketTimeoutException e) {
            this.status = 2;
            LogUtil.logInfo(e.toString());
            return null;
        } catch (IOException e) {
            this.status = 3;
            LogUtil.logInfo(e.toString());
            return null;
        } finally {
            // Runs on every path, success included, so each client is shut down after one request
            // and the timer cannot fire afterwards.
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            httpClient.getConnectionManager().shutdown();
            if (timer != null) {
                LogUtil.logInfo("取消定时任务");
                timer.cancel();
                timer = null;
            }
        }

        // Returns the local result, not the location field that notifyCallback sends.
        return location;
    }

    /**
     * Returns "" for null and any already-set address as is; otherwise it joins country, region,
     * city, street and street number with no separators. A missing key makes get throw and keeps
     * only the parts read before it. For example, country "A" and region "B" with no "city" give
     * "AB".
     */
    public String parseAddress(JSONObject obj) {
        if (obj == null)
            return "";
        if (address != null && address.length() > 0)
            return address;

        String result;
        String country = "", region = "", city = "", street = "", street_num = "";
        try {
            country = (String) obj.get("country");
            region = (String) obj.get("region");
            city = (String) obj.get("city");
            street = (String) obj.get("street");
            street_num = (String) obj.get("street_number");

            if (country == null)
                country = "";
            if (region == null)
                region = "";
            if (city == null)
                city = "";
            if (street == null)
                street = "";
            if (street_num == null)
                street_num = "";

            result = String.format("%s%s%s%s%s", country, region, city, street,
                    street_num);
        } catch (Exception ex) {
            result = String.format("%s%s%s%s%s", country, region, city, street,
                    street_num);
        }

        return result;
    }

    /**
     * Takes effect for the next request that is started.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 根据经纬度请求位置信息
     * 
     * @param lat
     *            纬度
     * @param lng
     *            经度
     * @param handler
     *            回调函数
     */
    public void reverseGeocode(String lat, String lng, Handler handler) {
        // Resets the same shared state as locate but leaves address alone, since a successful
        // reply overwrites it.
        this.handler = handler;
        this.location = null;
        this.callbackSent = false;
        this.status = 0;
        HttpEntity entity = null;
        BasicHttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = (int) timeout;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        int timeoutSocket = (int) timeout;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpConnectionParams.setSocketBufferSize(httpParameters, 1024);
        httpClient = new DefaultHttpClient(httpParameters);
        String proxyServer = AppConfig.getSettings().proxyHost;
        int proxyPort = AppConfig.getSettings().proxyPort;
        boolean running = AppConfig.getSettings().proxyEnabled;
        String phoneMode = AppConfig.getDeviceInfo().phoneModel;
        final HttpHost proxy;
        // The proxy is skipped only on a "wap" network with one of the listed phone models; in
        // every other case the settings decide.
        if ("wap".equals(com.welmerex.gaea.client.config.AppConfig.networkType)
                && ((phoneMode != null && phoneMode.toUpperCase().contains(
                        "MT810")) || "OMS1_5"
                        .equalsIgnoreCase(phoneMode))) {
            proxy = null;
        } else {
            proxy = running ? new HttpHost(proxyServer, proxyPort, "http")
                    : null;
        }
        HttpHost target = null;
        if (proxy != null) {
            target = new HttpHost(proxyServer, proxyPort, "http");
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    proxy);
        }

        // lat and lng are put into the query as given, and the reply language is fixed to "zh_CN".
        httpPost = new HttpPost(
                "https://maps.google.com/maps/api/geocode/json?latlng=" + lat
                + "," + lng + "&language=zh_CN&sensor=true");
        try {
            LogUtil.logInfo("根据经纬度，查询位置：" + this.timeout);
            timer = new Timer();
            GeocodeTimeoutTask geocodeTimeout = new GeocodeTimeoutTask(
                    this);
            timer.schedule(geocodeTimeout, this.timeout);
        } catch (Exception ex) {
            LogUtil.logInfo("Timer task 异常:" + ex.toString());
        }
        try {
            HttpResponse response = null;
            response = proxy != null ? httpClient.execute(target, httpPost) :
                httpClient.execute(httpPost);
            entity = response.getEntity();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    entity.getContent()));

            StringBuffer sb = new StringBuffer();

            for (String line = reader.readLine(); line != null; line = reader
                    .readLine()) {
                LogUtil.logInfo("收到内容:" + line);
                sb.append(line);
            }

            String result = sb.toString();

            JSONObject json = new JSONObject(result);
            JSONArray results = json.getJSONArray("results");
            // The first result's formatted_address is used; an empty results array throws
            // JSONException, which gives status 1.
            JSONObject location = (JSONObject) results.get(0);
            address = (String) location.get("formatted_address");

            // The reported Location echoes the input coordinates with a fixed accuracy of 5000;
            // the reply supplies only the address.
            Location loc = new Location(LocationManager.NETWORK_PROVIDER);
            loc.setLatitude(Double.valueOf(lat));
            loc.setLongitude(Double.valueOf(lng));
            loc.setAccuracy(5000);
            loc.setTime(System.currentTimeMillis());

            // 成功返，取消定时任务
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            this.status = 0;
            this.location = loc;

            // The callback fires before the finally block shuts the client down.
            notifyCallback();
            return;

        } catch (JSONException e) {
            this.status = 1;
            LogUtil.logInfo(e.toString());
        } catch (SocketTimeoutException e) {
            this.status = 2;
            LogUtil.logInfo(e.toString());
        } catch (IOException e) {
            this.status = 3;
            LogUtil.logInfo(e.toString());
        } finally {
            httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            httpClient.getConnectionManager().shutdown();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        // On failure the handler receives a Location with no coordinates set, not null, so it must
        // check arg1 for the status.
        this.location = new Location(LocationManager.NETWORK_PROVIDER);
        notifyCallback();
    }

    /**
     * 根据基站信息请求位置信息
     * 
     * @param cells
     *            基站信息
     * @param handler
     *            回调函数
     */
    public void locate(ArrayList wifis, ArrayList cells, Handler handler) {

        this.handler = handler;
        this.location = null;
        this.callbackSent = false;
        this.status = 0;
        // Cleared so parseAddress builds a fresh address from this reply instead of returning the
        // previous one.
        this.address = "";

        // With no cells there is nothing to send, so status 4 is reported at once with a null
        // location.
        if (cells == null || cells.size() == 0) {
            // 非基站定位不支持的定位类型错误
            status = 4;
            notifyCallback();
            return;
        }
        CellInfo cell = (CellInfo) cells.get(0);

        if (cell != null && cell.radioType.equalsIgnoreCase("cdma")) {
            Location locFromCDMA = new Location(
                    LocationManager.NETWORK_PROVIDER);
            // Uses the same division as the collector, so a rawLatitude of 576000 gives 40.0; this
            // becomes the fallback if the request fails or times out.
            double lat = cell.rawLatitude * 1.0 / 14400;
            double lon = cell.rawLongitude * 1.0 / 14400;
            locFromCDMA.setLatitude(lat);
            locFromCDMA.setLongitude(lon);
            Location loc = requestCellLocation(wifis, cells, locFromCDMA);
            // On failure the fallback is sent with the status set by requestCellLocation. If the
            // timeout task already reported, this call does nothing.
            if (loc == null) {
                this.location = locFromCDMA;
                notifyCallback();
            } else {
                this.location = loc;
                this.status = 0;
                notifyCallback();
            }
        } else {
            // For non-CDMA cells a failed request sends null in obj, and arg1 carries the status.
            this.location = requestCellLocation(wifis, cells, null);
            notifyCallback();
        }
    }
}
