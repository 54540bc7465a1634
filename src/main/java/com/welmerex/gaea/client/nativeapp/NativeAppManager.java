package com.welmerex.gaea.client.nativeapp;


public class NativeAppManager {
}
