package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
public class CustCameraActivity extends Activity {
}
