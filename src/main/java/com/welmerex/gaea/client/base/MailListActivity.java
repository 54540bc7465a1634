package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail apps of the device, for a script's startEmail: the chosen one opens to write a new
 * mail. Without any, the user is asked to set up a mail account.
 */
public class MailListActivity extends Activity implements AdapterView.OnItemClickListener {
	private List mailApps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.init(this);
		setContentView(StringUtil.getResourceId(this, "R.layout.exmobi_maillist"));
		PackageManager pm = getPackageManager();
		this.mailApps = pm.queryIntentActivities(newMail(), 0);
		if (this.mailApps.isEmpty()) {
			Toast.makeText(this, StringUtil.getResString(this, "R.string.exmobi_mailistactivity_setaccount"),
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		ArrayList names = new ArrayList();
		for (int i = 0; i < this.mailApps.size(); i++) {
			names.add(((ResolveInfo) this.mailApps.get(i)).loadLabel(pm).toString());
		}
		ListView list = (ListView) findViewById(StringUtil.getResourceId(this, "R.id.exmobi_lv"));
		list.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
	}

	private static Intent newMail() {
		return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ResolveInfo app = (ResolveInfo) this.mailApps.get(position);
		Intent intent = newMail();
		intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
		startActivity(intent);
		finish();
	}
}
