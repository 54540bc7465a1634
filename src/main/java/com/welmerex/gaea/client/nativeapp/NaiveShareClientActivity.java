package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * Recommends the client to others: the message is shown, and the share button hands it to the
 * apps of the device that can send text.
 */
public class NaiveShareClientActivity extends Activity implements View.OnClickListener {
	private String message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_native_client_share"));
		this.message = ResUtil.getString("exmobi_nativeclientshare_downloadapp", this) + " "
				+ ResUtil.getString("exmobi_app_name", this);
		((TextView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_text"))).setText(this.message);
		findViewById(StringUtil.getResourceId(this, "R.id.exmobi_native_share")).setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, this.message);
		startActivity(Intent.createChooser(send, ResUtil.getString("exmobi_nativeclientshare_share", this)));
	}
}
