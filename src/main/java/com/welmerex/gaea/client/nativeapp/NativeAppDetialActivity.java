package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
public class NativeAppDetialActivity extends Activity {
}
