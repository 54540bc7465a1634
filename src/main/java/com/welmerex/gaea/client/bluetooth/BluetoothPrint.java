package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
public class BluetoothPrint extends Activity {
}
