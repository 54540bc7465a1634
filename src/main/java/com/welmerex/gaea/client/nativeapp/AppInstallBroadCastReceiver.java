package com.welmerex.gaea.client.nativeapp;


public class AppInstallBroadCastReceiver extends android.content.BroadcastReceiver {
}
