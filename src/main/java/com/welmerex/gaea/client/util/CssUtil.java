/*
 * Turns CSS-style text into Android values. Colors come from decimal numbers, six-digit "#" or
 * "0x" hex, "rgb(...)" or a fixed name table. Sizes and lengths come from "dp", "em", size
 * keywords or plain numbers, and image paths come from "url(...)". The color and size parsers
 * return the caller's default when the text is null, empty or not recognized. parseSize clamps dp
 * values to 10–160 and converts them to pixels through ResUtil. parseLength returns numbers
 * unconverted and scales em values and keywords by a given base font size.
 */
package com.welmerex.gaea.client.util;

import android.graphics.Color;
import android.util.Log;

import com.welmerex.gaea.client.common.ColorConst;
import com.welmerex.gaea.client.common.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CssUtil {

	public static int UNSET = -1;
	public static int DEFAULT_SIZE = 8;
	public static int ZERO = 0;
	public static int STATE_NONE = 0;
	public static int STATE_ONE = 1;
	public static String TAG = "CSSUtil";
	public static ArrayList valueList = new ArrayList();
	/**
	 * Lower-case names mapped to ARGB ints; lookups are case-sensitive and shared by isColor and
	 * getNamedColor.
	 */
	public static HashMap colorNames = new HashMap();
	static {
		colorNames.put("black", ColorConst.BLACK);
		colorNames.put("silver", ColorConst.SILVER);
		colorNames.put("gray", -7829368);
		colorNames.put("white", -1);
		colorNames.put("red", -65536);
		colorNames.put("green", -16711936);
		colorNames.put("yellow", -256);
		colorNames.put("blue", -16776961);
		colorNames.put("transparent", 0);
		colorNames.put("darkgray", -12303292);
		colorNames.put("lightgray", -3355444);
		colorNames.put("cyan", -16711681);
		colorNames.put("magenta", -65281);
	}

	/**
	 * Rewrites "0x" as "#" so Color.parseColor accepts it, for example "0xff0000" becomes
	 * "#ff0000"; unparseable text is logged and the default is returned.
	 */
	public static int parseColor2(String colorVal, int defaultColor) {
		int color = defaultColor;
		if (colorVal == null || colorVal.trim().length() == 0) {
			return color;
		}

		try {
			colorVal = colorVal.replace("0x", "#");
			color = Color.parseColor(colorVal);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "parseColor(): Error, Color String = " + colorVal);
		}

		return color;
	}

	public static int parseColorValue(String colorVal, int defaultColor,
			boolean containAlpha) {
		int color = defaultColor;
		int r, g, b;
		if (colorVal == null) {
			return color;
		}

		if (colorVal.trim().length() > 0) {
	
			try {
				// A decimal string is taken as the color int itself, so "-1" gives -1.
				color = Integer.parseInt(colorVal);
				return color;
			} catch (NumberFormatException e) {
				String hex = null;
				if (colorVal.startsWith("#")) {
					hex = colorVal.substring(1);
				} else if (colorVal.startsWith("0x")) {
					hex = colorVal.substring(2);
				} else if (colorVal.startsWith("rgb")) {
					color = StringUtil.parseRgbColor(colorVal, defaultColor);
					return color;
				}
				// Only exactly six hex digits pass: "#ff8000" gives r=255, g=128, b=0 with opaque
				// alpha from Color.rgb; other lengths fall through to the name lookup.
				if (hex != null && hex.length() == 6) {
					for (int i = 0; i < 6; i++) {
						if (StringUtil.isHexChar(hex.charAt(i)) == false) {
							return color;
						}
					}
					int intVal = Integer.parseInt(hex, 16);
					r = (intVal >> 16) & 0xFF;
					g = (intVal >> 8) & 0xFF;
					b = intVal & 0xFF;
					color = Color.rgb(r, g, b);
					return color;
				} else {
					color = getNamedColor(colorVal, defaultColor, containAlpha);
				}
			}
		}

		return color;
	}

	/**
	 * Uses the same hex and name checks as parseColorValue, but does not accept decimal or rgb()
	 * forms.
	 */
	public static boolean isColor(String colorVal) {
		boolean result = true;
		if (colorVal ==null || colorVal.length() == 0) {
			return false;
		}

		String hex = null;
		if (colorVal.startsWith("#")) {
			hex = colorVal.substring(1);
		} else if (colorVal.startsWith("0x")) {
			hex = colorVal.substring(2);
		}
		if (hex != null && hex.length() == 6) {
			for (int i = 0; i < 6; i++) {
				if (StringUtil.isHexChar(hex.charAt(i)) == false) {
					return false;
				}
			}
		} else {
			Integer color = (Integer) colorNames.get(colorVal);
			if (color == null) {
				return false;
			}
		}
		return result;
	}

	public static int parseSize(String sizeTxt, int defaultSize,
			boolean containMinSize) {
		int length = defaultSize;
		if (sizeTxt != null && sizeTxt.length() > 0) {
			// "200dp" is clamped to 160 dp before ResUtil turns it into pixels.
			if (sizeTxt.endsWith("dp")) {
				length = StringUtil
						.parseInt(sizeTxt.replaceAll("dp", ""), defaultSize);
				int limitLength = length < 10 ? 10
						: (length > 160 ? 160 : length);
				length = ResUtil.getInstance().dipToPx(limitLength);
			} else if (sizeTxt.endsWith("em")) {
				// em values and the keywords give scale factors (1.5, 1.0, 0.8) that
				// StringUtil.emToFontSize converts, honouring containMinSize.
				double value = StringUtil.parseEmValue(sizeTxt, 1.0);
				length = StringUtil.emToFontSize(value, containMinSize);

			} else if (sizeTxt.equals("large")) {
				length = StringUtil.emToFontSize(1.5, containMinSize);
			} else if (sizeTxt.equals("normal")) {
				length = StringUtil.emToFontSize(1.0, containMinSize);
			} else if (sizeTxt.equals("small")) {
				length = StringUtil.emToFontSize(0.8, containMinSize);
			} else if (StringUtil.isNumeric(sizeTxt)) {
				length = StringUtil.parseInt(sizeTxt, defaultSize);
				int limitLength = length < 10 ? 10
						: (length > 160 ? 160 : length);
				length = ResUtil.getInstance().dipToPx(limitLength);
			}
		}
		return length;
	}

	public static int parseLength(String sizeTxt, int defaultSize,
			int baseFontSize) {
		int length = defaultSize;
		if (sizeTxt != null && sizeTxt.length() > 0) {
			// The dp test uses the original text, so only a lower-case "dp" suffix counts; the em
			// and keyword tests use the trimmed lower-case copy.
			String lcaseSizeTxt = sizeTxt.trim().toLowerCase();
			// Unlike parseSize, dp values are neither clamped nor converted to pixels.
			if (sizeTxt.endsWith("dp")) {
				length = StringUtil
						.parseInt(sizeTxt.replaceAll("dp", ""), defaultSize);
			} else if (lcaseSizeTxt.endsWith("em")) {
				// The factor is clamped to 0.8–4. With base 16, "2em" gives 32, "10em" gives 64,
				// and unparseable text gives 0.8, so (int)(12.8 + 0.5) = 13.
				String txt = lcaseSizeTxt.replaceAll("em", "");
				float d = 0.8f;
				try {
					d = Float.parseFloat(txt);
					if (d < 0.8f) {
						d = 0.8f;
					} else if (d > 4) {
						d = 4;
					}
				} catch (NumberFormatException e) {
					d = 0.8f;
				}
				length = (int) (baseFontSize * d + 0.5f);
			} else if (lcaseSizeTxt.equals("large")) {
				length = (int) (baseFontSize * 1.5f + 0.5f);
			} else if (lcaseSizeTxt.equals("normal")) {
				length = (int) (baseFontSize * 1.0f + 0.5f);
			} else if (lcaseSizeTxt.equals("small")) {
				length = (int) (baseFontSize * 0.8f + 0.5f);
			} else if (StringUtil.isNumeric(lcaseSizeTxt)) {
				length = StringUtil.parseInt(lcaseSizeTxt, defaultSize);
			}
		} else {
			length = defaultSize;
		}
		return length;
	}

	/**
	 * Without "url(", backslashes become slashes. With it, the text between "url(" and the first
	 * ")" is returned without one matching pair of quotes, so url('a/b.png') gives a/b.png; with
	 * no ")" the result is "".
	 */
	public static String parseUrl(String URL) {
		if (URL == null || URL.length() <= 0) {
			return "";
		}

		String uri = "";
		int start = URL.indexOf("url(");
		if (start == -1) {
			uri = URL.replaceAll("\\\\", "/");

		} else {
			int rp = URL.indexOf(")");
			if (rp != -1) {
				start = start + 4;
				if ((URL.charAt(start) == '\'' && URL.charAt(rp - 1) == '\'')
						|| (URL.charAt(start) == '"' && URL.charAt(rp - 1) == '"')) {
					start = start + 1;
					rp = rp - 1;
				}
				uri = URL.substring(start, rp);
			}
		}
		return uri;
	}


	/**
	 * The transparent entry (0) is returned only when containAlpha is true; otherwise the default
	 * is used.
	 */
	private static int getNamedColor(String colorName, int defaultColor,
			boolean containAlpha) {
		Integer color = (Integer) colorNames.get(colorName);
		if (color != null && (color.intValue() != 0 || containAlpha)) {
			return color.intValue();
		} else {
			return defaultColor;
		}
	}

}
