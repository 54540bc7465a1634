package com.welmerex.gaea.client.base;

import android.app.Activity;
public class MailListActivity extends Activity {
}
