package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
public class DeviceListActivity extends Activity {
}
