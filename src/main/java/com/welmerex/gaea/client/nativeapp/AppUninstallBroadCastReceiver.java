package com.welmerex.gaea.client.nativeapp;


public class AppUninstallBroadCastReceiver extends android.content.BroadcastReceiver {
}
