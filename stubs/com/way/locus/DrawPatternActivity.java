/*
 * Stand-in for the pattern-lock library's check-pattern screen: the user draws the saved pattern to
 * pass. After as many wrong patterns in a row as the check number, the grid is locked for the
 * timeout. It shares the set-pattern screen's callback, page and result fields; the result is true
 * once the right pattern was drawn. The "forgot pattern" link opens the forget address.
 */
package com.way.locus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class DrawPatternActivity extends SetPatternActivity {

	private int failures = 0;

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, DrawPatternActivity.class));
	}

	@Override
	protected String layoutName() {
		return "exmobi_drawpattern_activity";
	}

	@Override
	protected String firstTip() {
		return "exmobi_setpattern_tip_input";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView forget = (TextView) findViewById(resource("exmobi_tip_forget", "id"));
		if (forget != null) {
			final String url = LocusPassWordView.getForgetUrl();
			forget.setVisibility(url.length() > 0 ? View.VISIBLE : View.GONE);
			forget.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					result = Boolean.FALSE;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					finish();
				}
			});
		}
	}

	@Override
	public void onComplete(String password) {
		if (LocusPassWordView.verifyPassword(password)) {
			result = Boolean.TRUE;
			finish();
			return;
		}
		failures++;
		int left = LocusPassWordView.getCheckNumber() - failures;
		if (left > 0) {
			showError(text("exmobi_setpattern_tip_error", left));
			return;
		}
		final int timeout = LocusPassWordView.getTimeout();
		showError(text("exmobi_setpattern_tip_time", timeout));
		patternView.setInputEnabled(false);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				failures = 0;
				patternView.setInputEnabled(true);
				showTip(text("exmobi_setpattern_tip_input"), false);
			}
		}, timeout * 1000L);
	}
}
