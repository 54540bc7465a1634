package com.welmerex.gaea.client.bluetooth;


public class BluetoothHelper {
}
