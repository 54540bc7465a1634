package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
public class ContinueCameraActivity extends Activity {
}
