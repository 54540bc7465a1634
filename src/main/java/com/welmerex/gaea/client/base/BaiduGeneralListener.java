package com.welmerex.gaea.client.base;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.MKGeneralListener;
import com.welmerex.gaea.client.R;

/**
 * Told by the map manager whether the map key was taken. A refused key is logged and the user is
 * asked for a valid one: the map still shows, but its searches answer with an error.
 */
public class BaiduGeneralListener implements MKGeneralListener
{
	@Override
	public void onGetPermissionState(int state)
	{
		if (state != 0)
		{
			Log.e("GmapApiMan", "map key refused, state " + state);
			Context context = ClientApplication.getAppContext();
			if (context != null)
			{
				Toast.makeText(context, context.getString(R.string.exmobi_gmapapiman_input_key), Toast.LENGTH_LONG).show();
			}
		}
	}
}
