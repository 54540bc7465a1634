package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
public class NativeAppMarkActivity extends Activity {
}
