/*
 * Stand-in for the pattern-lock library's pattern view: a 3x3 grid of points that the user joins
 * with a finger; the points touched, in order, are the pattern. Its static part keeps the settings
 * and the saved pattern (as a SHA-256 digest) in the app's shared preferences.
 */
package com.way.locus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class LocusPassWordView extends View {

	/** Told the pattern once the finger is lifted. */
	public interface OnCompleteListener {
		void onComplete(String password);
	}

	static final String PREFS = "locus_pattern";
	static final int DEFAULT_CHECK_NUMBER = 5;
	static final int DEFAULT_MIN_LENGTH = 4;
	static final int DEFAULT_TIMEOUT = 30;

	private final List<Integer> chosen = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener listener;
	private boolean error = false;
	private boolean enabledInput = true;
	private float fingerX = -1, fingerY = -1;

	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	/** Shows the drawn pattern in the error colour until it is cleared. */
	public void markError() {
		error = true;
		invalidate();
	}

	public void clearPassword() {
		chosen.clear();
		error = false;
		fingerX = fingerY = -1;
		invalidate();
	}

	/** While off, touches are ignored. */
	public void setInputEnabled(boolean enabled) {
		this.enabledInput = enabled;
	}

	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int point) {
		return (getWidth() - cell() * 3) / 2 + cell() * (point % 3 + 0.5f);
	}

	private float centerY(int point) {
		return (getHeight() - cell() * 3) / 2 + cell() * (point / 3 + 0.5f);
	}

	/** The point under x/y, or -1; a point is hit within a third of a cell of its centre. */
	int pointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i), dy = y - centerY(i);
			if (dx * dx + dy * dy <= cell() * cell() / 9) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabledInput) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPassword();
			// fall through: the first point may be under the finger
		case MotionEvent.ACTION_MOVE:
			int p = pointAt(event.getX(), event.getY());
			if (p >= 0 && !chosen.contains(p)) {
				chosen.add(p);
			}
			fingerX = event.getX();
			fingerY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			fingerX = fingerY = -1;
			invalidate();
			if (!chosen.isEmpty() && listener != null) {
				listener.onComplete(patternText());
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** The pattern as the points' numbers joined, e.g. "0,1,2,5". */
	String patternText() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chosen.size(); i++) {
			sb.append(i > 0 ? "," : "").append(chosen.get(i));
		}
		return sb.toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int line = color("exmobi_setpattern_line_color", Color.rgb(40, 150, 240));
		int lineColor = error ? color("exmobi_setpattern_tips_color_error", Color.RED) : line;
		float r = cell() / 6;
		paint.setStrokeWidth(r / 3);
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < 9; i++) {
			paint.setColor(chosen.contains(i) ? lineColor : Color.LTGRAY);
			canvas.drawCircle(centerX(i), centerY(i), r, paint);
		}
		paint.setColor(lineColor);
		for (int i = 1; i < chosen.size(); i++) {
			canvas.drawLine(centerX(chosen.get(i - 1)), centerY(chosen.get(i - 1)),
					centerX(chosen.get(i)), centerY(chosen.get(i)), paint);
		}
		if (!chosen.isEmpty() && fingerX >= 0) {
			int last = chosen.get(chosen.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		for (int p : chosen) {
			canvas.drawCircle(centerX(p), centerY(p), r / 3, paint);
		}
	}

	private int color(String name, int fallback) {
		int id = getResources().getIdentifier(name, "color", getContext().getPackageName());
		return id != 0 ? getResources().getColor(id) : fallback;
	}

	// ---- settings and the saved pattern ----

	/** The application, found without a Context handed in: the settings are static. */
	static Context appContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("no application", e);
		}
	}

	static SharedPreferences prefs() {
		return appContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean isPatternSupport() {
		return prefs().getBoolean("support", false);
	}

	public static void setPatternSupport(boolean support) {
		prefs().edit().putBoolean("support", support).commit();
	}

	public static boolean isPasswordSet() {
		return prefs().getString("password", null) != null;
	}

	public static void resetPassword() {
		prefs().edit().remove("password").commit();
	}

	/** Saves the pattern; false when it joins fewer points than the minimum length. */
	static boolean savePassword(String pattern) {
		if (pattern == null || pattern.split(",").length < getMinLength()) {
			return false;
		}
		prefs().edit().putString("password", digest(pattern)).commit();
		return true;
	}

	static boolean verifyPassword(String pattern) {
		String saved = prefs().getString("password", null);
		return saved != null && pattern != null && saved.equals(digest(pattern));
	}

	private static String digest(String pattern) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(pattern.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Wrong patterns allowed in a row before the input is locked for the timeout. */
	public static int getCheckNumber() {
		return prefs().getInt("checkNumber", DEFAULT_CHECK_NUMBER);
	}

	/** Takes 1 to 10; false for any other number, which is not kept. */
	public static boolean setCheckNumber(int number) {
		if (number < 1 || number > 10) {
			return false;
		}
		prefs().edit().putInt("checkNumber", number).commit();
		return true;
	}

	/** The fewest points a pattern must join. */
	public static int getMinLength() {
		return prefs().getInt("minLength", DEFAULT_MIN_LENGTH);
	}

	/** Takes 1 to 9; false for any other number, which is not kept. */
	public static boolean setMinLength(int length) {
		if (length < 1 || length > 9) {
			return false;
		}
		prefs().edit().putInt("minLength", length).commit();
		return true;
	}

	/** Seconds the input stays locked once the wrong patterns reach the check number. */
	public static int getTimeout() {
		return prefs().getInt("timeout", DEFAULT_TIMEOUT);
	}

	public static void setTimeout(int seconds) {
		prefs().edit().putInt("timeout", seconds).commit();
	}

	/** The address the "forgot pattern" link opens; none when empty. */
	public static String getForgetUrl() {
		return prefs().getString("forgetUrl", "");
	}

	public static void setForgetUrl(String url) {
		prefs().edit().putString("forgetUrl", url == null ? "" : url).commit();
	}
}
