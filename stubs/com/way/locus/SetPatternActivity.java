/*
 * Stand-in for the pattern-lock library's set-pattern screen: the user draws a pattern on the 3x3
 * grid twice; when both agree and join enough points it is saved. The static fields carry the
 * caller's callback and page in, and the result (true once a pattern was saved) out, for the
 * project to report when its activity comes back.
 */
package com.way.locus;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class SetPatternActivity extends Activity implements LocusPassWordView.OnCompleteListener {

	/** The script function to call with the result; set by the caller before starting. */
	public static Object callback;
	/** The page that started the screen; set by the caller before starting. */
	public static Object page;
	/** True once the screen did what it was opened for. */
	public static Boolean result = Boolean.FALSE;

	/** How long a wrong pattern stays shown, in milliseconds. */
	static final long ERROR_SHOWN = 1000;

	protected final Handler handler = new Handler(Looper.getMainLooper());
	protected LocusPassWordView patternView;
	protected TextView tipView;
	private String firstPattern;

	/** The name of the screen's layout. */
	protected String layoutName() {
		return "exmobi_setpattern_layout";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		result = Boolean.FALSE;
		setContentView(resource(layoutName(), "layout"));
		setTitle(text("exmobi_setpattern_title"));
		patternView = (LocusPassWordView) findViewById(resource("mLocusPassWordView", "id"));
		tipView = (TextView) findViewById(resource("exmobi_tip", "id"));
		patternView.setOnCompleteListener(this);
		showTip(text(firstTip()), false);
	}

	/** The name of the tip shown first. */
	protected String firstTip() {
		return "exmobi_setpattern_tip";
	}

	/** The first pattern must be long enough; the second must repeat it. */
	@Override
	public void onComplete(String password) {
		if (firstPattern == null) {
			if (password.split(",").length < LocusPassWordView.getMinLength()) {
				showError(text("exmobi_setpattern_tip_short", LocusPassWordView.getMinLength()));
				return;
			}
			firstPattern = password;
			patternView.clearPassword();
			showTip(text("exmobi_setpattern_tip_again"), false);
		} else if (firstPattern.equals(password) && LocusPassWordView.savePassword(password)) {
			result = Boolean.TRUE;
			showTip(text("exmobi_setpattern_tip_success"), false);
			finish();
		} else {
			firstPattern = null;
			showError(text("exmobi_setpattern_tip_different"));
		}
	}

	/** Shows the tip in the error colour and the pattern as wrong, then clears the pattern. */
	protected void showError(String tip) {
		showTip(tip, true);
		patternView.markError();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				patternView.clearPassword();
			}
		}, ERROR_SHOWN);
	}

	protected void showTip(String tip, boolean error) {
		if (tipView == null) {
			return;
		}
		tipView.setText(tip);
		int color = resource(error ? "exmobi_setpattern_tips_color_error" : "exmobi_setpattern_tips_color_normal", "color");
		if (color != 0) {
			tipView.setTextColor(getResources().getColor(color));
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected int resource(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	protected String text(String name, Object... args) {
		int id = resource(name, "string");
		return id == 0 ? name : getString(id, args);
	}
}
