package com.welmerex.gaea.client.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.Toast;

import com.welmerex.gaea.client.util.StringUtil;

/**
 * A printer driven from scripts by its Bluetooth address: connect to it, print the text kept in
 * BluetoothHelper.content, and close the connection.
 */
public class BluetoothPrinter {
	/**
	 * Connects to the printer at address; a non-empty text becomes the text to print, and with
	 * printNow it is sent as soon as the connection stands.
	 */
	public static boolean connect(Context context, String address, String text, boolean printNow) {
		if (BluetoothHelper.adapter == null) {
			Toast.makeText(context, StringUtil.getResString(context, "R.string.exmobi_no_support_bluetooth"),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!BluetoothHelper.adapter.isEnabled()) {
			Toast.makeText(context, StringUtil.getResString(context, "R.string.exmobi_open_bluetooth"),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (text != null && text.length() > 0) {
			BluetoothHelper.content = text;
		}
		BluetoothDevice device = BluetoothHelper.adapter.getRemoteDevice(address);
		if (BluetoothHelper.service == null) {
			BluetoothHelper.service = new BluetoothService(context, BluetoothHelper.handler);
		}
		BluetoothHelper.service.connect(device);
		if (printNow) {
			BluetoothHelper.sendContent(context, BluetoothHelper.content);
		}
		return true;
	}

	/**
	 * Prints the kept text on the printer at address, connecting first when another device, or
	 * none, is connected.
	 */
	public static boolean print(Context context, String address) {
		if (!isConnectedTo(address)) {
			return connect(context, address, null, true);
		}
		return BluetoothHelper.sendContent(context, BluetoothHelper.content);
	}

	public static void close(Context context, String address) {
		if (isConnectedTo(address) || BluetoothHelper.service != null
				&& BluetoothHelper.service.getState() == BluetoothService.STATE_CONNECTING) {
			BluetoothHelper.service.stop();
			Toast.makeText(context, StringUtil.getResString(context, "R.string.exmobi_bluetooth_connclose"),
					Toast.LENGTH_SHORT).show();
		}
	}

	private static boolean isConnectedTo(String address) {
		BluetoothService service = BluetoothHelper.service;
		return service != null && service.getState() == BluetoothService.STATE_CONNECTED
				&& service.getDevice() != null && service.getDevice().getAddress().equalsIgnoreCase(address);
	}
}
