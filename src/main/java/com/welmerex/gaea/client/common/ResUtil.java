package com.welmerex.gaea.client.common;

import android.content.Context;

import com.welmerex.gaea.client.config.AppConfig;

import java.util.HashMap;

/**
 * The client's built-in look: texts by resource name, the default colours and margins of the
 * views, and the fonts (CellMetrics) they measure with, made once per style and size. One
 * instance, reached under each of its names (instance, fonts, fontCache, ...).
 */
public class ResUtil {

	public static final ResUtil instance = new ResUtil();
	public static final ResUtil fonts = instance;
	public static final ResUtil fontCache = instance;
	public static final ResUtil fontFactory = instance;
	public static final ResUtil metricsFactory = instance;
	public static final ResUtil sizes = instance;

	public static final int COLOR_TEXT = ColorConst.TEXT;
	public static final int COLOR_HEADER = 0xFF2D7BD8;
	public static final int COLOR_INPUT_BG = ColorConst.WHITE;
	public static final int COLOR_INPUT_BORDER = 0xFFB0B0B0;
	public static final int COLOR_SELECTED = ColorConst.WHITE;
	public static final int COLOR_SELECTED_BG = 0xFF3B8FE8;

	public static final int textColor = ColorConst.TEXT;
	public static final int backgroundColor = ColorConst.WHITE;
	public static final int inputBackground = COLOR_INPUT_BG;
	public static final int borderColor = COLOR_INPUT_BORDER;
	public static final int defaultBorderType = COLOR_INPUT_BORDER;
	public static final int defaultColor = ColorConst.DEFAULT_LINE_COLOR;
	public static final int disabledColor = 0xFFE0E0E0;
	public static final int disabledTextColor = 0xFF999999;
	public static final int disabledBackgroundColor = 0xFFF0F0F0;
	public static final int toastBackground = 0xCC333333;
	public static final int titleBackgroundColor = COLOR_HEADER;
	public static final int dialogBackground = ColorConst.WHITE;
	public static final int buttonBackground = 0xFFF5F5F5;
	public static final int buttonAreaBackground = 0xFFEEEEEE;
	public static final int dividerColor = 0xFFDDDDDD;

	/**
	 * Text colours of an alert's title and button words (on its title strip and its light button
	 * area), and of its message (on the dialog's white), as AlertCustomDialog draws them.
	 */
	public static int titleMarginX = ColorConst.TEXT;
	public static int messageMarginX = ColorConst.TEXT;

	private final HashMap<Integer, CellMetrics> fontMap = new HashMap<Integer, CellMetrics>();

	public static ResUtil getInstance() {
		return instance;
	}

	private static int dp(int dp) {
		float density = AppConfig.getInstance().density;
		return Math.round(dp * (density > 0 ? density : 1.0f));
	}

	/**
	 * The text of the string resource of that name (case ignored, "R.string." may lead); the
	 * name itself when the client has no such text.
	 */
	public static String getString(String name, Context context) {
		if (name == null) {
			return "";
		}
		String key = name.startsWith("R.string.") ? name.substring(9) : name;
		key = key.toLowerCase();
		if (context == null) {
			return name;
		}
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id != 0 ? context.getString(id) : name;
	}

	/** The font of that style (Typeface bits) and pixel size, made once. */
	public synchronized CellMetrics getFont(int style, int size) {
		Integer key = Integer.valueOf((style << 16) ^ size);
		CellMetrics font = fontMap.get(key);
		if (font == null) {
			font = new CellMetrics(style, size);
			fontMap.put(key, font);
		}
		return font;
	}

	public CellMetrics createFont(int style, int size) {
		return getFont(style, size);
	}

	public CellMetrics createMetrics(int style, int size) {
		return getFont(style, size);
	}

	public CellMetrics getMetrics(int style, int size) {
		return getFont(style, size);
	}

	/** dp in pixels. */
	public int dipToPx(int dp) {
		return dp(dp);
	}

	public int getSize(int dp) {
		return dp(dp);
	}

	public int scaledSize(int dp) {
		return dp(dp);
	}

	public int getFontSize(int dp) {
		return dp(dp);
	}

	/** A text size in pixels with the user's font scale applied. */
	public int getScaledSize(int px) {
		Context context = com.welmerex.gaea.client.core.AppEnvironment.getContext();
		float scale = context != null ? context.getResources().getConfiguration().fontScale : 1.0f;
		return Math.round(px * scale);
	}
}
