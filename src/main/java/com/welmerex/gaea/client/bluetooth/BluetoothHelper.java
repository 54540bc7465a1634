package com.welmerex.gaea.client.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.UnsupportedEncodingException;

/**
 * What the printing flow shares between its steps: the device's adapter, the connection, the
 * text to print, whether a printer is driven (ctrlPrinter) and the kind of device to offer (type,
 * a BluetoothClass major class; 0 offers every device). The handler tells the user how the
 * connection goes.
 */
public class BluetoothHelper {
	public static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	public static BluetoothService service = null;
	public static String content = "";
	public static boolean ctrlPrinter = false;
	public static int type = 0;
	/** Printers take text in the Chinese national encoding. */
	static final String CHARSET = "GBK";

	public static final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != BluetoothService.MESSAGE_STATE_CHANGE) {
				return;
			}
			Context context = GaeaManager.getAppContext();
			String name = null;
			switch (msg.arg1) {
			case BluetoothService.STATE_CONNECTED:
				name = "R.string.exmobi_bluetooth_connto";
				break;
			case BluetoothService.STATE_FAILED:
				name = "R.string.exmobi_bluetooth_connfail";
				break;
			default:
				break;
			}
			if (context != null && name != null) {
				Toast.makeText(context, StringUtil.getResString(context, name), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Sends the text through the connection, once it stands; false without a connection.
	 */
	public static boolean sendContent(Context context, String text) {
		if (service == null || text == null) {
			return false;
		}
		try {
			// A line feed at the end makes the printer print the last line.
			return service.write((text + "\n").getBytes(CHARSET));
		} catch (UnsupportedEncodingException e) {
			return service.write((text + "\n").getBytes());
		}
	}
}
