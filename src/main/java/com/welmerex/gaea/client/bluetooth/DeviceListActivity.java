package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Lists the paired devices and, after a scan, the devices found nearby; the "type" extra, a
 * BluetoothClass major class, keeps only devices of that kind. The chosen device's address goes
 * back under m_Address, with the text to print ("mycontent") and whether a printer is driven
 * ("isCtrlP") as they came in.
 */
public class DeviceListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	public static String m_Address = "device_address";

	private BluetoothAdapter adapter;
	private ArrayAdapter pairedNames;
	private ArrayAdapter foundNames;
	private final ArrayList pairedDevices = new ArrayList();
	private final ArrayList foundDevices = new ArrayList();
	private int deviceType;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED && accepts(device)
						&& !foundDevices.contains(device)) {
					foundDevices.add(device);
					foundNames.add(label(device));
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_device_list"));
		setResult(RESULT_CANCELED);
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.deviceType = getIntent().getIntExtra("type", 0);
		int row = StringUtil.getResourceId(this, "R.layout.exmobi_device_name");
		this.pairedNames = new ArrayAdapter(this, row);
		this.foundNames = new ArrayAdapter(this, row);
		ListView paired = (ListView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_paired_devices"));
		paired.setAdapter(this.pairedNames);
		paired.setOnItemClickListener(this);
		ListView found = (ListView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_new_devices"));
		found.setAdapter(this.foundNames);
		found.setOnItemClickListener(this);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_button_scan")).setOnClickListener(this);
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(this.receiver, filter);
		if (this.adapter != null) {
			Set bonded = this.adapter.getBondedDevices();
			for (Iterator it = bonded.iterator(); it.hasNext();) {
				BluetoothDevice device = (BluetoothDevice) it.next();
				if (accepts(device)) {
					this.pairedDevices.add(device);
					this.pairedNames.add(label(device));
				}
			}
		}
	}

	private boolean accepts(BluetoothDevice device) {
		return this.deviceType == 0 || device.getBluetoothClass() == null
				|| device.getBluetoothClass().getMajorDeviceClass() == this.deviceType;
	}

	private static String label(BluetoothDevice device) {
		return device.getName() + "\n" + device.getAddress();
	}

	public void onClick(View v) {
		if (this.adapter == null) {
			return;
		}
		if (this.adapter.isDiscovering()) {
			this.adapter.cancelDiscovery();
		}
		this.foundDevices.clear();
		this.foundNames.clear();
		this.adapter.startDiscovery();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.adapter != null) {
			this.adapter.cancelDiscovery();
		}
		boolean fromPaired = parent.getId() == StringUtil.getResourceId(this, "R.id.exmobi_paired_devices");
		BluetoothDevice device = (BluetoothDevice) (fromPaired ? this.pairedDevices : this.foundDevices).get(position);
		Intent result = new Intent();
		result.putExtra(m_Address, device.getAddress());
		result.putExtra("isCtrlP", getIntent().getBooleanExtra("isCtrlPrinter", false));
		result.putExtra("mycontent", getIntent().getStringExtra("content"));
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.adapter != null) {
			this.adapter.cancelDiscovery();
		}
		unregisterReceiver(this.receiver);
	}
}
