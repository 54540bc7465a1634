package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welmerex.gaea.client.base.ActivityResultHandler;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * The print screen of "script:print": the text to print, and a button that sends it to a
 * printer. Bluetooth is switched on if needed (request 1911), a printer is chosen in
 * DeviceListActivity (request 1910), and the text goes out once it is connected; both results
 * are handled by an ActivityResultHandler, as in the page activities.
 */
public class BluetoothPrint extends Activity implements View.OnClickListener {
	private ActivityResultHandler controller;
	private EditText contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_printscreen"));
		this.controller = new ActivityResultHandler(this);
		this.contentView = (EditText) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_contentprint"));
		this.contentView.setText(BluetoothHelper.content);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_buttonprint")).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (BluetoothHelper.adapter == null) {
			Toast.makeText(this, StringUtil.getResString(this, "R.string.exmobi_no_support_bluetooth"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		BluetoothHelper.content = this.contentView.getText().toString();
		BluetoothHelper.ctrlPrinter = true;
		if (BluetoothHelper.adapter.isEnabled()) {
			this.controller.onActivityResult2(1911, RESULT_OK, null);
		} else {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1911);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			this.controller.onActivityResult2(requestCode, resultCode, data);
		}
	}
}
