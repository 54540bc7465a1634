package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
public class NaiveShareClientActivity extends Activity {
}
