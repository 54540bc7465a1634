/*
 * Runs as a fully transparent activity that hands each incoming intent, with itself as the o
 * listener, to wxApi. The h callback turns resp.e into a result, stores it on the static
 * JSWeixinInfo.weiXinInfo and fires its text callback. Both callbacks then make the top Gaea
 * activity visible and finish this one.
 */
package com.welmerex.gaea.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.html.js.JSWeixinInfo;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.g;
import com.tencent.mm.sdk.openapi.h;
import com.tencent.mm.sdk.openapi.j;
import com.tencent.mm.sdk.openapi.o;
import com.tencent.mm.sdk.openapi.p;

public class WXEntryActivity extends Activity implements o
{
    /**
     * Taken from JSWeixinInfo.weiXinInfo.api when that is set, so both share one object; onCreate
     * must assign it before onNewIntent uses it.
     */
    private b wxApi;

    private void handleLaunchRequest(p request)
    {
    }

    private void handleMessageRequest()
    {

    }

    @Override
    public void a(h resp)
    {
        // Stays -1 unless resp.e is 0: a value of 0 gives result 0, and any other value gives -1.
        int result = -1;
        switch (resp.e)
        {
            case 0:
                result = 0;
                break;
        }
        if(JSWeixinInfo.weiXinInfo != null)
        {
        	JSWeixinInfo.weiXinInfo.result = result;
        	JSWeixinInfo.weiXinInfo.executeOnTextCallback();
        }
        if(GaeaManager.getTopActivity() != null)
        {
        	GaeaManager.getTopActivity().setVisible(true);
        }
        finish();
    }
    
    @Override
    public void a(j req)
    {
        switch (req.a())
        {
            case 3:
                handleMessageRequest();
                break;
            case 4:
                // The cast relies on requests whose a() returns 4 being p instances.
                handleLaunchRequest((p) req);
                break;
        }
        if(GaeaManager.getTopActivity() != null)
        {
        	GaeaManager.getTopActivity().setVisible(true);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    	ActivityHelper.initActivity(this);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Alpha 0 makes the whole window transparent, so the user keeps seeing the activity
        // beneath.
        layoutParams.alpha = 0f;
        window.setAttributes(layoutParams);
        
        if(JSWeixinInfo.weiXinInfo != null && JSWeixinInfo.weiXinInfo.api != null)
        {
        	wxApi = JSWeixinInfo.weiXinInfo.api;
        }
        else
        {
        	wxApi = g.a(this, JSWeixinInfo.APPID, false);
        }
        wxApi.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent rather than the launch one.
        setIntent(intent);
        wxApi.a(intent, this);
    }
}
