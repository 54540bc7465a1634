package com.welmerex.gaea.client.base;

import android.util.Log;

import com.baidu.mapapi.MKGeneralListener;

/**
 * Told by the map manager whether the map key was taken. A refused key is only logged: the map
 * still shows, but its searches answer with an error.
 */
public class BaiduGeneralListener implements MKGeneralListener
{
	@Override
	public void onGetPermissionState(int state)
	{
		if (state != 0)
		{
			Log.e("GmapApiMan", "map key refused, state " + state);
		}
	}
}
