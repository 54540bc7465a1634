package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.bluetooth.BluetoothPrint;
import com.welmerex.gaea.client.bluetooth.BluetoothService;
import com.welmerex.gaea.client.bluetooth.DeviceListActivity;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.InputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintTest {

	/** The print link's screen sends the text typed there to the printer chosen from the paired devices. */
	@Test
	public void printLinkSendsTheTextToTheChosenPrinter() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		GaeaAndroid main = Start.launch("device");
		Start.tap(main, (PageView) StringUtil.getCurrentPage().getElementsByTag("a").get(0));

		BluetoothPrint print = Robolectric.buildActivity(BluetoothPrint.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) print.findViewById(R.id.exmobi_contentprint)).setText("Receipt 42");
		print.findViewById(R.id.exmobi_buttonprint).performClick();
		IntentForResult choose = shadowOf(print).getNextStartedActivityForResult();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, choose.intent).setup().get();
		shadowOf((ListView) list.findViewById(R.id.exmobi_paired_devices)).performItemClick(0);
		shadowOf(print).receiveResult(choose.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

		InputStream sent = shadowOf(printer.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID)).getOutputStreamSink();
		for (int i = 0; i < 100 && sent.available() < 11; i++) {
			Thread.sleep(20);
		}
		byte[] bytes = new byte[sent.available()];
		sent.read(bytes);
		assertEquals("Receipt 42\n", new String(bytes, "GBK"));
	}
}
