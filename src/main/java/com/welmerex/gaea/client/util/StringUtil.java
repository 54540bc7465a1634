package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.welmerex.gaea.client.apps.AppInfo;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.common.CellMetrics;
import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.Size;
import com.welmerex.gaea.client.common.db.DbHandle;
import com.welmerex.gaea.client.common.xml.ConfigNode;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.AppEnvironment;
import com.welmerex.gaea.client.core.action.CloseAnimation;
import com.welmerex.gaea.client.core.action.OpenAnimation;
import com.welmerex.gaea.client.core.conn.VersionResult;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.OpenDataRequest;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.WindowManager2;
import com.welmerex.gaea.client.core.message.OpenUrlRequest;
import com.welmerex.gaea.client.core.url.UrlParser;
import com.welmerex.gaea.client.core.url.UrlType;
import com.welmerex.gaea.client.data.AppStatus;
import com.welmerex.gaea.client.html.DisplayStyle;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.CameraAlbumActivity;
import com.welmerex.gaea.client.html.activity.ContinueCameraActivity;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.js.JSPushTypeInfoValue;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.view.ImageInfo;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.SystemImage;
import com.welmerex.gaea.client.setting.ClientSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The client's shared helpers: text, numbers and URLs; sizes in dp, em and screen pixels; paths
 * under the root folder and the apps' folders; resources by name; the current page and app; the
 * main-thread handler; opening files, apps and alerts.
 */
public class StringUtil {

	private static final String TAG = "StringUtil";

	/** The main thread's handler; handler and uiHandler are the same one. */
	public static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static final Handler handler = mainHandler;

	public static final Handler uiHandler = mainHandler;

	/** The size of 1em, in dp. */
	private static final int EM_DP = 16;

	/** The screen the "px" sizes of pages are drawn for; they scale to the real screen. */
	private static final int DESIGN_WIDTH = 320;

	private static final int DESIGN_HEIGHT = 480;

	private static int requestId = 0;

	private static long activeTime = System.currentTimeMillis();

	private static String lastErrorMessage = "";

	public static Handler getHandler() {
		return mainHandler;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static Handler getUiHandler() {
		return mainHandler;
	}

	/** The per-app state: the app shown now (appId) and the client's context and root. */
	public static AppEnvironment getInstance() {
		return AppEnvironment.getInstance();
	}

	/** Makes appId the app shown now. */
	public static void setCurrentApp(String appId, Context context) {
		if (context != null && AppEnvironment.getContext() == null) {
			AppEnvironment.init(context);
		}
		AppEnvironment.getInstance().appId = appId != null ? appId : "";
	}

	// ---------------------------------------------------------------- text and numbers

	public static boolean isNotEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}

	/** True for a plain decimal number, with an optional sign and point: "12", "-1.5". */
	public static boolean isNumeric(String s) {
		if (s == null) {
			return false;
		}
		return s.trim().matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)");
	}

	public static boolean isHexChar(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	/** The number in s (decimals are cut), or def when s holds none. */
	public static int parseInt(String s, int def) {
		if (s == null) {
			return def;
		}
		s = s.trim();
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public static int toInt(String s, int def) {
		return parseInt(s, def);
	}

	public static long parseLong(String s, long def) {
		if (s == null) {
			return def;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static float parseFloat(String s, float def) {
		if (s == null) {
			return def;
		}
		try {
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static double parseDouble(String s, double def) {
		if (s == null) {
			return def;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The parts of s between the separators, trimmed; empty parts are dropped. */
	public static ArrayList<String> split(String s, char separator) {
		ArrayList<String> list = new ArrayList<String>();
		split(s, separator, list);
		return list;
	}

	public static void split(String s, char separator, ArrayList<String> list) {
		if (s == null) {
			return;
		}
		int start = 0;
		while (start <= s.length()) {
			int end = s.indexOf(separator, start);
			if (end < 0) {
				end = s.length();
			}
			String part = s.substring(start, end).trim();
			if (part.length() > 0) {
				list.add(part);
			}
			start = end + 1;
		}
	}

	public static ArrayList<String> splitList(String s, char separator) {
		return split(s, separator);
	}

	/** Lines in text: the number of line breaks. */
	public static int countLines(String text) {
		if (text == null) {
			return 0;
		}
		int n = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				n++;
			}
		}
		return n;
	}

	/**
	 * Compares dotted versions part by part as numbers: negative, 0 or positive as a is below,
	 * equal to or above b.
	 */
	public static int compareVersion(String a, String b) {
		return FileUtil.compareVersion(a, b);
	}

	public static float stepUp(float value, float step) {
		return Math.min(1.0f, value + step);
	}

	public static float stepDown(float value, float step) {
		return Math.max(0.0f, value - step);
	}

	public static String md5(String s) {
		if (s == null) {
			s = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				sb.append(Character.forDigit((digest[i] >> 4) & 0xF, 16))
						.append(Character.forDigit(digest[i] & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** A key for a record, the same for the same text: its md5. */
	public static String getHashKey(String s) {
		return md5(s);
	}

	/** The key a photo record is stored under: the md5 of its path. */
	public static String getRecordKey(String path) {
		return md5(path);
	}

	/** A key no other request has: time and a random part. */
	public static String createRequestKey() {
		return Long.toHexString(System.currentTimeMillis()) + Integer.toHexString(new Random().nextInt(0x10000));
	}

	public static synchronized int nextRequestId() {
		return ++requestId;
	}

	// ---------------------------------------------------------------- encodings

	/** The UTF-8 bytes of s in Base64, as the server headers carry names. */
	public static String encode(String s) {
		return base64Encode(s);
	}

	public static String base64Encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return new String(Base64Codec.encode(s.getBytes("UTF-8")), "US-ASCII");
		} catch (Exception e) {
			return "";
		}
	}

	public static String base64Decode(String s) {
		byte[] data = base64DecodeBytes(s);
		try {
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static byte[] base64DecodeBytes(String s) {
		if (s == null) {
			return new byte[0];
		}
		try {
			return Base64Codec.decode(s.trim().getBytes("US-ASCII"));
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public static byte[] decodeBase64(String s) {
		return base64DecodeBytes(s);
	}

	public static String encodeBase64Bytes(byte[] data) {
		try {
			return new String(Base64Codec.encode(data), "US-ASCII");
		} catch (Exception e) {
			return "";
		}
	}

	public static String urlEncode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** A file name from a content-disposition header: quotes dropped, %XX decoded. */
	public static String decodeFileName(String name) {
		if (name == null) {
			return "";
		}
		name = name.trim();
		int semi = name.indexOf(';');
		if (semi >= 0) {
			name = name.substring(0, semi).trim();
		}
		if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
			name = name.substring(1, name.length() - 1);
		}
		try {
			return URLDecoder.decode(name, "UTF-8");
		} catch (Exception e) {
			return name;
		}
	}

	/** A name fit for a file: characters a file system refuses become '_'. */
	public static String normalizeFileName(String name) {
		return FileUtil.toSafeName(name);
	}

	/** The name a cached copy of a file goes under. */
	public static String toCacheFileName(String name) {
		return FileUtil.toSafeName(name);
	}

	public static String toFileName(String name) {
		return FileUtil.toSafeName(name);
	}

	/** s with every regular-expression character escaped, to match it literally. */
	public static String escapeRegex(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public static String escapeXml(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String unescapeXml(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	// ---------------------------------------------------------------- dates

	/** The time now written with a C-style pattern of %d fields: year, month, day, h, m, s. */
	public static String formatDate(String format) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		return String.format(format, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
				c.get(java.util.Calendar.DAY_OF_MONTH), c.get(java.util.Calendar.HOUR_OF_DAY),
				c.get(java.util.Calendar.MINUTE), c.get(java.util.Calendar.SECOND));
	}

	public static String formatNow(String format) {
		return formatDate(format);
	}

	/** The time now as "yyyy-MM-dd HH:mm:ss", the form parseDate reads. */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static int getCurrentSeconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** A "yyyy-MM-dd HH:mm:ss" time; the epoch when it can't be read. */
	public static Date parseDate(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
		} catch (Exception e) {
			return new Date(0);
		}
	}

	/** A size in bytes for people: "512B", "1.5KB", "2.3MB". */
	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		if (bytes < 1024 * 1024) {
			return String.format("%.1fKB", bytes / 1024.0);
		}
		if (bytes < 1024L * 1024 * 1024) {
			return String.format("%.1fMB", bytes / (1024.0 * 1024));
		}
		return String.format("%.1fGB", bytes / (1024.0 * 1024 * 1024));
	}

	public static void refreshActiveTime() {
		activeTime = System.currentTimeMillis();
	}

	// ---------------------------------------------------------------- sizes

	private static float density() {
		float d = AppConfig.getInstance().density;
		return d > 0 ? d : 1.0f;
	}

	/** dp to screen pixels. */
	public static int dp(int dp) {
		return Math.round(dp * density());
	}

	public static int dipToPx(int dp) {
		return dp(dp);
	}

	public static int dip2px(int dp) {
		return dp(dp);
	}

	public static int dipToPixels(int dp) {
		return dp(dp);
	}

	public static int dpToPx(int dp) {
		return dp(dp);
	}

	public static int dipToPxX(int dp) {
		return dp(dp);
	}

	public static int dipToPxY(int dp) {
		return dp(dp);
	}

	/**
	 * The pixel size of em ems (1em = 16dp, the text size), by which the column chart sizes its
	 * fonts, bars and gaps (dipToPx(1.0, context) is one em).
	 */
	public static int dipToPx(double em, Context context) {
		return scaledSize(em, 1.0);
	}

	public static int pxToDip(int px) {
		return Math.round(px / density());
	}

	/** A text size in pixels as a TextView takes it, in sp. */
	public static float getTextSize(int px) {
		return px / density();
	}

	/** A page's "px" across, scaled from the design width to the screen's. */
	public static int scaleWidth(int px) {
		return px * AppConfig.getInstance().screenWidth / DESIGN_WIDTH;
	}

	/** A page's "px" down, scaled from the design height to the screen's. */
	public static int scaleHeight(int px) {
		return px * AppConfig.getInstance().screenHeight / DESIGN_HEIGHT;
	}

	/** The height that keeps width:height at w:h for the given width. */
	public static int scaleHeight(int w, int h, int width) {
		return w > 0 ? width * h / w : 0;
	}

	public static int scaleX(int px) {
		return scaleWidth(px);
	}

	public static int scaleY(int px) {
		return scaleHeight(px);
	}

	public static int scale(int px) {
		return scaleWidth(px);
	}

	public static int scaleSize(int px) {
		return scaleWidth(px);
	}

	public static int scaleLength(int px) {
		return scaleWidth(px);
	}

	public static int scaleFont(int px) {
		return scaleWidth(px);
	}

	/** em times zoom, the factor a page's zoom gives a size. */
	public static double applyZoom(double em, double zoom) {
		return em * zoom;
	}

	/** A font size in pixels: em ems (1em = 16dp) at zoom. */
	public static int scaledSize(double em, double zoom) {
		return (int) Math.round(em * dp(EM_DP) * zoom);
	}

	public static int scaleFont(double em, double zoom) {
		return scaledSize(em, zoom);
	}

	public static int scaleFontSize(double em, double zoom) {
		return scaledSize(em, zoom);
	}

	public static int scaleFactor(double em, double zoom) {
		return scaledSize(em, zoom);
	}

	public static int scale(double em, double zoom) {
		return scaledSize(em, zoom);
	}

	/** em ems in pixels, at least 10dp when containMinSize is set. */
	public static int emToFontSize(double em, boolean containMinSize) {
		int px = scaledSize(em, 1.0);
		if (containMinSize && px < dp(10)) {
			px = dp(10);
		}
		return px;
	}

	public static int emToPixels(double em, boolean containMinSize) {
		return emToFontSize(em, containMinSize);
	}

	/** The ems in "1.5em" (a bare number is taken as ems); def when there is no number. */
	public static double parseEmValue(String value, double def) {
		if (value == null) {
			return def;
		}
		String v = value.trim().toLowerCase();
		int i = v.indexOf("em");
		if (i >= 0) {
			v = v.substring(0, i);
		}
		return parseDouble(v, def);
	}

	/** A length in pixels: "2em" is 2 x unit, where unit is the pixels of 1em; "12" is 12. */
	public static double parseEm(String value, int unit) {
		if (value == null || value.trim().length() == 0) {
			return 0;
		}
		String v = value.trim().toLowerCase();
		if (v.endsWith("em")) {
			return parseEmValue(v, 0) * unit;
		}
		if (v.endsWith("px")) {
			v = v.substring(0, v.length() - 2);
		}
		return parseDouble(v, 0);
	}

	/** A font length: ems ("0.9em") at zoom, in pixels; a plain number is pixels. */
	public static double parseLength(String value, double zoom) {
		if (value != null && value.trim().toLowerCase().endsWith("em")) {
			return parseEmValue(value, 1.0) * dp(EM_DP) * zoom;
		}
		return parseDouble(value, 0);
	}

	/**
	 * A CSS length in pixels: "px" scaled to the screen (across when horizontal), "dp", "em" of
	 * fontSize, "%" of base, a bare number as dp; def when value is empty or not a number.
	 */
	public static int parseLength(String value, int base, boolean horizontal, int fontSize, int def) {
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		String v = value.trim().toLowerCase();
		if (v.endsWith("px")) {
			int px = parseInt(v.substring(0, v.length() - 2), def);
			return horizontal ? scaleWidth(px) : scaleHeight(px);
		}
		if (v.endsWith("dp")) {
			return dp(parseInt(v.substring(0, v.length() - 2), def));
		}
		if (v.endsWith("em")) {
			return (int) Math.round(parseEmValue(v, 1.0) * fontSize);
		}
		if (v.endsWith("%")) {
			return (int) (base * parseDouble(v.substring(0, v.length() - 1), 0) / 100);
		}
		if (!isNumeric(v)) {
			return def;
		}
		return dp(parseInt(v, def));
	}

	/** A script's offset: "12" and "12dp" are dp, "12px" pixels. */
	public static int parseDimension(String value, int def) {
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		String v = value.trim().toLowerCase();
		if (v.endsWith("px")) {
			return parseInt(v.substring(0, v.length() - 2), def);
		}
		if (v.endsWith("dp")) {
			v = v.substring(0, v.length() - 2);
		}
		if (!isNumeric(v)) {
			return def;
		}
		return dp(parseInt(v, def));
	}

	/** A text size kept between 10dp and 40dp. */
	public static int normalizeTextSize(int px) {
		return Math.max(dp(10), Math.min(dp(40), px));
	}

	/** How far a border of that width reaches into its box: half of it. */
	public static int borderOffset(int borderWidth) {
		return borderWidth / 2;
	}

	public static int getBorderWidth(int borderWidth) {
		return borderOffset(borderWidth);
	}

	public static int toBorderWidth(int borderWidth) {
		return borderOffset(borderWidth);
	}

	public static int scalePadding(int padding) {
		return borderOffset(padding);
	}

	/** The height of one line of text in that font. */
	public static int getFontHeight(CellMetrics metrics) {
		Paint paint = new Paint();
		setTextPaint(metrics.style, metrics.size, null, paint);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		return fm.descent - fm.ascent;
	}

	/**
	 * Sets paint to the text style (Typeface style bits: 1 bold, 2 italic) and size in pixels, in
	 * the typeface font (the default one when null).
	 */
	public static void setTextPaint(int style, int size, Typeface font, Paint paint) {
		Typeface base = font != null ? font : Typeface.DEFAULT;
		paint.setTypeface(Typeface.create(base, style & (Typeface.BOLD | Typeface.ITALIC)));
		paint.setTextSize(size);
		paint.setAntiAlias(true);
	}

	public static int getScreenWidth() {
		return AppConfig.getInstance().screenWidth;
	}

	public static int getScreenHeight() {
		return AppConfig.getInstance().screenHeight;
	}

	public static int screenWidth() {
		return getScreenWidth();
	}

	public static int screenHeight() {
		return getScreenHeight();
	}

	public static int getMaxWidth() {
		return getScreenWidth();
	}

	public static int getMaxHeight() {
		return getScreenHeight();
	}

	/** The area pages are drawn in. */
	public static int getWindowWidth() {
		return AppConfig.getInstance().getViewWidth();
	}

	public static int getWindowHeight() {
		return AppConfig.getInstance().getViewHeight();
	}

	public static int getClientWidth() {
		return getWindowWidth();
	}

	public static int getDefaultWidth() {
		return getWindowWidth();
	}

	public static int getDefaultHeight() {
		return getWindowHeight();
	}

	/** The width a view takes by default: the window's. */
	public static int getDefaultSize() {
		return getWindowWidth();
	}

	/**
	 * A popup's size from a script's spec "w*h" (also "w,h" or "wxh", after an optional
	 * "relative:"): each a percentage of the screen, "px" pixels or dp; a missing side is 3/4 of
	 * the screen.
	 */
	public static Size computeSize(String spec, int screenWidth, int screenHeight) {
		Size size = new Size(screenWidth * 3 / 4, screenHeight * 3 / 4);
		if (spec == null) {
			return size;
		}
		String s = spec.trim().toLowerCase();
		int colon = s.indexOf(':');
		if (colon >= 0) {
			s = s.substring(colon + 1);
		}
		String[] parts = s.split("[*,]|(?<!p)x");
		if (parts.length > 0 && parts[0].trim().length() > 0) {
			size.width = sideLength(parts[0].trim(), screenWidth, size.width);
		}
		if (parts.length > 1 && parts[1].trim().length() > 0) {
			size.height = sideLength(parts[1].trim(), screenHeight, size.height);
		}
		return size;
	}

	private static int sideLength(String v, int full, int def) {
		if (v.endsWith("%")) {
			return (int) (full * parseDouble(v.substring(0, v.length() - 1), 75) / 100);
		}
		int n = parseDimension(v, -1);
		return n > 0 ? Math.min(n, full) : def;
	}

	/** rect fitted inside box, keeping w:h, centred. */
	public static Rect2 fitRect(Rect2 box, int w, int h) {
		Rect2 r = new Rect2(box);
		if (w <= 0 || h <= 0 || box.width <= 0 || box.height <= 0) {
			return r;
		}
		if (box.width * h > box.height * w) {
			r.width = box.height * w / h;
			r.height = box.height;
		} else {
			r.width = box.width;
			r.height = box.width * h / w;
		}
		r.x = box.x + (box.width - r.width) / 2;
		r.y = box.y + (box.height - r.height) / 2;
		return r;
	}

	/**
	 * The frame of a popup menu of rows items (or height rows when above 0), centred on the
	 * screen: 48dp a row, a 48dp title unless noTitle, as wide as the screen less 32dp up to
	 * 320dp.
	 */
	public static void computePopupRect(Rect2 rect, int rows, int height, boolean noTitle, Object owner) {
		int screenWidth = AppConfig.getInstance().screenWidth;
		int screenHeight = AppConfig.getInstance().getAvailableHeight();
		int width = Math.min(screenWidth - dp(32), dp(320));
		int h = height > 0 ? height : dp(48) * Math.max(rows, 1) + (noTitle ? 0 : dp(48));
		h = Math.min(h, screenHeight - dp(32));
		rect.width = width;
		rect.height = h;
		rect.x = (screenWidth - width) / 2;
		rect.y = (screenHeight - h) / 2;
	}

	public static void applyRect(Rect2 rect, int rows, int height, boolean noTitle, Object owner) {
		computePopupRect(rect, rows, height, noTitle, owner);
	}

	public static void layoutMenuFrame(Rect2 rect, int rows, int height, boolean noTitle, Object owner) {
		computePopupRect(rect, rows, height, noTitle, owner);
	}

	public static void layoutPopPage(Rect2 rect, int rows, int height, boolean noTitle, Object owner) {
		computePopupRect(rect, rows, height, noTitle, owner);
	}

	public static void getPixels(Rect2 rect, int rows, int height, boolean noTitle, Object owner) {
		computePopupRect(rect, rows, height, noTitle, owner);
	}

	/**
	 * A toast's place from "location:x,y" (dp): false with pt set to x,y; true, meaning centred,
	 * for "center" or anything that is not two numbers.
	 */
	public static boolean parseLocation(String value, Point3 pt) {
		if (value == null) {
			return true;
		}
		String v = value.trim();
		if (v.startsWith("location:")) {
			v = v.substring("location:".length()).trim();
		}
		String[] parts = v.split(",");
		if (parts.length != 2 || !isNumeric(parts[0]) || !isNumeric(parts[1])) {
			return true;
		}
		pt.x = parseInt(parts[0], 0);
		pt.y = parseInt(parts[1], 0);
		return false;
	}

	/** "rgb(r,g,b)" or "rgba(r,g,b,a)" (a from 0 to 1) as a color; def when it doesn't parse. */
	public static int parseRgbColor(String value, int def) {
		if (value == null) {
			return def;
		}
		int open = value.indexOf('(');
		int close = value.lastIndexOf(')');
		if (open < 0 || close < open) {
			return def;
		}
		String[] parts = value.substring(open + 1, close).split(",");
		if (parts.length < 3) {
			return def;
		}
		int r = parseInt(parts[0], -1);
		int g = parseInt(parts[1], -1);
		int b = parseInt(parts[2], -1);
		if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
			return def;
		}
		int a = 255;
		if (parts.length > 3) {
			a = (int) Math.round(Math.max(0, Math.min(1, parseDouble(parts[3], 1))) * 255);
		}
		return Color.argb(a, r, g, b);
	}

	/** A background fill mode: 2 "repeat", 3 "center", 1 "stretch" and anything else. */
	public static int parseFillMode(String mode) {
		String m = mode == null ? "" : mode.trim().toLowerCase();
		if (m.equals("repeat")) {
			return 2;
		}
		if (m.equals("center")) {
			return 3;
		}
		return 1;
	}

	// ---------------------------------------------------------------- link targets

	private static final String[] TARGETS = { "_self", "_blank", "_parent", "_top" };

	/** A link target's code: _self 0, _blank 1, _parent 2, _top 3; anything else 1. */
	public static short parseTarget(String name) {
		if (name != null) {
			for (short i = 0; i < TARGETS.length; i++) {
				if (TARGETS[i].equalsIgnoreCase(name.trim())) {
					return i;
				}
			}
		}
		return 1;
	}

	public static short toTarget(String name) {
		return parseTarget(name);
	}

	public static short getTargetFlag(String name) {
		return parseTarget(name);
	}

	/** A switch keeps its target by these two: the code of a name, and the name of a code. */
	public static short toCharsetCode(String name) {
		return parseTarget(name);
	}

	/** The target name of a code; "_blank" for any other. */
	public static String toCharsetName(short code) {
		return code >= 0 && code < TARGETS.length ? TARGETS[code] : "_blank";
	}

	public static boolean isTargetName(String name) {
		if (name != null) {
			for (int i = 0; i < TARGETS.length; i++) {
				if (TARGETS[i].equalsIgnoreCase(name.trim())) {
					return true;
				}
			}
		}
		return false;
	}

	public static String targetName(short code) {
		return code >= 0 && code < TARGETS.length ? TARGETS[code] : "_blank";
	}

	/** A link to url in appId opened at the named target. */
	public static PageLink createLink(String target, String url, String appId) {
		return new PageLink(url, parseTarget(target), appId);
	}

	// ---------------------------------------------------------------- paths and URLs

	/** The folder of an installed app: root/apps/appId/. */
	private static String appDir(String appId) {
		return AppConfig.getRootPath() + "apps/" + (appId == null ? "" : appId) + "/";
	}

	/** root/apps/appId/name. */
	public static String getAppPath(String appId, String name) {
		return appDir(appId) + trimSlashes(name);
	}

	public static String getAppFilePath(String appId, String name) {
		return getAppPath(appId, name);
	}

	public static String getFilePath(String appId, String name) {
		return getAppPath(appId, name);
	}

	public static String combinePath(String appId, String name) {
		return getAppPath(appId, name);
	}

	/** root/nativeapps/appId/name. */
	public static String getNativeAppPath(String appId, String name) {
		return AppConfig.getRootPath() + "nativeapps/" + appId + "/" + trimSlashes(name);
	}

	/**
	 * A file of the client's folders: the folders apps, nativeapps and any path with a "/" sit
	 * under the root, others ("tmp", "sys", "db", "download") under root/data.
	 */
	public static String getPath(String dir, String name) {
		dir = trimSlashes(dir);
		String base = dir.equals("apps") || dir.equals("nativeapps") || dir.indexOf('/') >= 0
				|| dir.startsWith("data") ? dir : "data/" + dir;
		return AppConfig.getRootPath() + base + "/" + trimSlashes(name);
	}

	/** root/data/dir. */
	public static String getDataPath(String dir) {
		return AppConfig.getRootPath() + "data/" + trimSlashes(dir);
	}

	public static String getDataPath(String dir, String name) {
		return getPath(dir, name);
	}

	public static String getSysPath(String dir) {
		return getDataPath(dir);
	}

	public static String getSubDirectory(String dir) {
		return getDataPath(dir);
	}

	/** root/path, for a path under the root such as "data/handwriting". */
	public static String getFullPath(String path) {
		return AppConfig.getRootPath() + trimSlashes(path);
	}

	/** root/dir/prefix: a file name start under a data folder. */
	public static String buildDataPath(String dir, String prefix) {
		return AppConfig.getRootPath() + trimSlashes(dir) + "/" + prefix;
	}

	/** Push files (newpushfile/...) sit directly under the root. */
	public static String getPushFileRoot() {
		return AppConfig.getRootPath();
	}

	/** A path as FileUtil takes it ("sys:", "file://", root-relative) made absolute. */
	public static String resolvePath(String path) {
		return FileUtil.resolvePath(path);
	}

	/**
	 * Where a page's link or file leads. Network and script addresses stay as they are;
	 * "file://x" is x, "sys:x" root/x, "res:x" the app's folder/x; any other path is taken
	 * from the page: in its push folder (root/newpushfile/pushId) when it came by push, else
	 * beside base (the page's own path or web address), else in the app's folder.
	 */
	public static String resolveUrl(String appId, String url, Object base, String pushId, Object window) {
		if (url == null || url.length() == 0) {
			return "";
		}
		if (appId == null || appId.length() == 0) {
			// no app named (such as an unset default app): the app shown now
			appId = AppEnvironment.getInstance().appId;
		}
		String lower = url.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("ftp://")
				|| lower.startsWith("sftp://") || lower.startsWith("script:") || lower.startsWith("data:")
				|| lower.startsWith("cache@") || lower.startsWith("assets:")) {
			return url;
		}
		// a command link (download@..., tel:, close ...) names no file
		UrlType kind = UrlParser.parse(url, new StringBuffer());
		if (kind != UrlType.URL_FILE && kind != UrlType.URL_SYSFILE) {
			return url;
		}
		if (lower.startsWith("file://") || lower.startsWith("sys:")) {
			return FileUtil.resolvePath(url);
		}
		if (lower.startsWith("res:")) {
			return appDir(appId) + trimSlashes(url.substring(4).replace('\\', '/'));
		}
		url = url.replace('\\', '/');
		if (url.startsWith("/")) {
			if (base instanceof String && ((String) base).toLowerCase().startsWith("http")) {
				try {
					return new java.net.URI((String) base).resolve(url).toString();
				} catch (Exception e) {
					return url;
				}
			}
			return FileUtil.resolvePath(url);
		}
		String dir;
		if (pushId != null && pushId.length() > 0) {
			dir = AppConfig.getRootPath() + "newpushfile/" + pushId + "/";
		} else if (base instanceof String && ((String) base).toLowerCase().startsWith("http")) {
			try {
				return new java.net.URI((String) base).resolve(url).toString();
			} catch (Exception e) {
				return url;
			}
		} else if (base instanceof String && ((String) base).length() > 0) {
			String b = FileUtil.resolvePath(resolveUrl(appId, (String) base, null, null, null));
			dir = b.endsWith("/") ? b : b.substring(0, b.lastIndexOf('/') + 1);
		} else {
			dir = appDir(appId);
		}
		return normalize(dir + url);
	}

	public static String buildUrl(String appId, String url, Object base, String pushId, Object window) {
		return resolveUrl(appId, url, base, pushId, window);
	}

	public static String getAbsolutePath(String appId, String path, Object base, String pushId, Object window) {
		return resolveUrl(appId, path, base, pushId, window);
	}

	public static String getAppAbsolutePath(String appId, String path, Object base, String pushId) {
		return resolveUrl(appId, path, base, pushId, null);
	}

	public static String getResourcePath(String appId, String path, Object base, String pushId) {
		return resolveUrl(appId, path, base, pushId, null);
	}

	public static String resolvePath(String appId, String path, Object base, String pushId, Object window) {
		return resolveUrl(appId, path, base, pushId, window);
	}

	/** path with "." and ".." parts worked out. */
	private static String normalize(String path) {
		String[] parts = path.split("/");
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals("..")) {
				if (out.size() > 1) {
					out.remove(out.size() - 1);
				}
			} else if (!parts[i].equals(".") && (parts[i].length() > 0 || i == 0)) {
				out.add(parts[i]);
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < out.size(); i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(out.get(i));
		}
		return sb.toString();
	}

	private static String trimSlashes(String s) {
		if (s == null) {
			return "";
		}
		s = s.replace('\\', '/');
		while (s.startsWith("/")) {
			s = s.substring(1);
		}
		while (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/** The path of a URL without its query or fragment. */
	public static String getUrlPath(String url) {
		if (url == null) {
			return "";
		}
		int end = url.length();
		int q = url.indexOf('?');
		int h = url.indexOf('#');
		if (q >= 0) {
			end = q;
		}
		if (h >= 0 && h < end) {
			end = h;
		}
		return url.substring(0, end);
	}

	/**
	 * Puts the query parameters of url into params (names lowercased, values decoded) and
	 * returns url without them.
	 */
	public static String parseUrlParams(String url, Map params) {
		if (url == null) {
			return "";
		}
		int q = url.indexOf('?');
		if (q < 0) {
			return url;
		}
		putQuery(url.substring(q + 1), params, null);
		return url.substring(0, q);
	}

	/** Puts "a=1&b=2" (an optional leading "?") into params. */
	public static void parseQuery(String query, FormData params) {
		putQuery(query, null, params);
	}

	private static void putQuery(String query, Map map, FormData form) {
		if (query == null) {
			return;
		}
		if (query.startsWith("?")) {
			query = query.substring(1);
		}
		String[] pairs = query.split("&");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].length() == 0) {
				continue;
			}
			int eq = pairs[i].indexOf('=');
			String key = (eq >= 0 ? pairs[i].substring(0, eq) : pairs[i]).trim().toLowerCase();
			String value = eq >= 0 ? pairs[i].substring(eq + 1) : "";
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// A value that is not URL-encoded is kept as it is.
			}
			if (map != null) {
				map.put(key, value);
			} else if (form != null) {
				form.put(key, value);
			}
		}
	}

	/** The extension of a path, lowercased, without the dot; "" when it has none. */
	public static String getFileExt(String path) {
		String name = FileUtil.getFileName(path);
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
	}

	/** The kind of file a name is: image, audio, video, text, doc, zip, apk or other. */
	public static String getFileExtType(String name) {
		String ext = getFileExt(name);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (ext.equals("apk")) {
			return "apk";
		}
		if (ext.equals("zip") || ext.equals("rar") || ext.equals("gz") || ext.equals("7z")) {
			return "zip";
		}
		if (ext.equals("doc") || ext.equals("docx") || ext.equals("xls") || ext.equals("xlsx")
				|| ext.equals("ppt") || ext.equals("pptx") || ext.equals("pdf")) {
			return "doc";
		}
		if (mime != null) {
			int slash = mime.indexOf('/');
			String kind = mime.substring(0, slash);
			if (kind.equals("image") || kind.equals("audio") || kind.equals("video") || kind.equals("text")) {
				return kind;
			}
		}
		return "other";
	}

	/** The icon the file browser shows for a kind of file ("dir", "image"...). */
	public static String getTypeIcon(String type) {
		return "sys:res/img/filebrowser/" + (type == null || type.length() == 0 ? "other" : type) + ".png";
	}

	public static String getNavigateIcon(String name) {
		return getTypeIcon(name);
	}

	/** The MIME type of a file from its extension, "*&#47;*" when unknown. */
	public static String getMimeType(File file) {
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExt(file.getName()));
		return mime != null ? mime : "*/*";
	}

	/** The MIME type of a Content-Type header: its part before ";", lowercased. */
	private static String mimeType(String header) {
		if (header == null) {
			return "";
		}
		int semi = header.indexOf(';');
		return (semi >= 0 ? header.substring(0, semi) : header).trim().toLowerCase();
	}

	/**
	 * How an answer of that Content-Type is taken: -1 a page to show (html, xhtml, none given),
	 * 6 XML data, 1 other text read into memory, 5 a file to save.
	 */
	public static int getContentType(String header) {
		String type = mimeType(header);
		if (type.length() == 0 || type.indexOf("html") >= 0 || type.indexOf("uixml") >= 0) {
			return -1;
		}
		if (type.endsWith("/xml")) {
			return 6;
		}
		if (type.startsWith("text/") || type.indexOf("json") >= 0 || type.indexOf("javascript") >= 0) {
			return 1;
		}
		return 5;
	}

	public static int parseContentType(String header) {
		return getContentType(header);
	}

	/** How a script's address opens: 0 as a page, 1 as a file to fetch. */
	public static int getOpenMode(String path) {
		String ext = getFileExt(getUrlPath(path));
		if (ext.length() == 0 || ext.equals("xhtml") || ext.equals("html") || ext.equals("htm")
				|| ext.equals("uixml") || ext.equals("xml") || ext.equals("jsp") || ext.equals("php")
				|| ext.equals("asp") || ext.equals("aspx")) {
			return 0;
		}
		return 1;
	}

	// ---------------------------------------------------------------- resources by name

	/** The id of "R.type.name" (e.g. "R.string.exmobi_ok") in the client's resources; 0 if none. */
	public static int getResourceId(Context context, String name) {
		if (context == null || name == null) {
			return 0;
		}
		String[] parts = name.split("\\.");
		if (parts.length != 3) {
			return 0;
		}
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}

	public static int getResId(Context context, String name) {
		return getResourceId(context, name);
	}

	/** The text of "R.string.name"; "" when there is none. */
	public static String getResString(Context context, String name) {
		int id = getResourceId(context, name);
		return id != 0 ? context.getString(id) : "";
	}

	// ---------------------------------------------------------------- apps and settings

	/**
	 * An app from its config.xml element (or an app element of the server's list): child
	 * elements (or attributes) appid, name, title, version, description, vendor, author,
	 * license, icon, smallicon, mainicon, homepage, startpage, serverurl, pagetitle,
	 * displaymode, debug, visible, systemapp, loadingstyle. Icons become paths in the app's
	 * folder.
	 */
	public static ConnParams parseAppConfig(ConfigNode node, Context context) {
		ConnParams app = new ConnParams();
		app.appId = value(node, "appid", "");
		app.name = value(node, "name", app.appId);
		app.appName = app.name;
		app.title = value(node, "title", app.name);
		app.pageTitle = value(node, "pagetitle", app.title);
		app.version = value(node, "version", "");
		app.appVersion = app.version;
		app.description = value(node, "description", "");
		app.vendor = value(node, "vendor", "");
		app.author = value(node, "author", "");
		app.license = value(node, "license", "");
		app.icon = value(node, "icon", "");
		app.homePage = value(node, "homepage", "");
		app.startPage = value(node, "startpage", "");
		app.serverUrl = value(node, "serverurl", "");
		app.displayMode = parseInt(value(node, "displaymode", "0"), 0);
		app.debug = "true".equalsIgnoreCase(value(node, "debug", "false"));
		app.visible = !"false".equalsIgnoreCase(value(node, "visible", "true"));
		app.systemApp = "true".equalsIgnoreCase(value(node, "systemapp", "false"));
		app.loadingStyle = "true".equalsIgnoreCase(value(node, "loadingstyle", "false"));
		app.iconPath = iconPath(app.appId, app.icon);
		app.smallIconPath = iconPath(app.appId, value(node, "smallicon", app.icon));
		app.mainIconPath = iconPath(app.appId, value(node, "mainicon", app.icon));
		return app;
	}

	private static String value(ConfigNode node, String name, String def) {
		ConfigNode child = node.getChild(name);
		if (child != null) {
			return child.getText();
		}
		String attr = node.getAttribute(name);
		return attr != null ? attr : def;
	}

	private static String iconPath(String appId, String icon) {
		if (icon == null || icon.length() == 0) {
			return "";
		}
		return resolveUrl(appId, icon, null, null, null);
	}

	/** The app described by the config.xml at path, or null when it can't be read. */
	public static ConnParams readAppConfig(String path, Context context) {
		ConfigNode root = XmlParser.parseFile(path, context);
		if (root == null) {
			return null;
		}
		ConnParams app = parseAppConfig(root, context);
		root.release();
		return app;
	}

	public static ConnParams parseConfig(String path, Context context) {
		return readAppConfig(path, context);
	}

	public static ConnParams loadConnParams(String path, Context context) {
		return readAppConfig(path, context);
	}

	/** The name and start page of the app whose config.xml is at path, or null. */
	public static AppInfo loadAppInfo(String path, Context context) {
		ConnParams app = readAppConfig(path, context);
		if (app == null) {
			return null;
		}
		AppInfo info = new AppInfo();
		info.appName = app.name;
		info.startPage = app.startPage;
		return info;
	}

	/**
	 * Adds every app installed under root/apps and root/nativeapps (a folder with a readable
	 * config.xml) to list, as installed here (AppStatus.LOCALSETUPED).
	 */
	public static void loadLocalApps(ArrayList list) {
		String[] dirs = { "apps", "nativeapps" };
		for (int d = 0; d < dirs.length; d++) {
			File[] folders = new File(AppConfig.getRootPath() + dirs[d]).listFiles();
			if (folders == null) {
				continue;
			}
			for (int i = 0; i < folders.length; i++) {
				File config = new File(folders[i], "config.xml");
				if (!folders[i].isDirectory() || !config.isFile()) {
					continue;
				}
				ConnParams app = readAppConfig(config.getAbsolutePath(), null);
				if (app != null && app.appId.length() > 0) {
					app.status = AppStatus.LOCALSETUPED;
					list.add(app);
				}
			}
		}
	}

	public static void loadInstalledApps(ArrayList<ConnParams> list) {
		loadLocalApps(list);
	}

	/** The database of an app: root/data/db/appId.db3, opened (created when missing). */
	public static DbHandle openDatabase(String appId) {
		DbHandle db = new DbHandle();
		if (!db.open(appId + ".db3", true, "", "", appId)) {
			return null;
		}
		return db;
	}

	/**
	 * Makes the changed server settings take effect: a new address drops the session and the
	 * cookie, which belonged to the old server.
	 */
	public static void applySetting(ClientSetting setting, boolean changed) {
		AppConfig config = AppConfig.getInstance();
		if (setting != null && setting != config) {
			config.copyFrom(setting);
		}
		if (changed) {
			config.sessionValid = false;
			config.isLoggedIn = false;
			config.sessionId = "";
			config.cookie = "";
		}
	}

	/** The ways the client can get pushed messages: polling, and TCP when the server offers it. */
	public static ArrayList getPushTypes() {
		ArrayList list = new ArrayList();
		JSPushTypeInfoValue poll = new JSPushTypeInfoValue();
		poll.type = "poll";
		poll.parameter = String.valueOf(AppConfig.getSetting().timeoutSeconds);
		list.add(poll);
		if (AppConfig.getInstance().tcpPush) {
			JSPushTypeInfoValue tcp = new JSPushTypeInfoValue();
			tcp.type = "tcp";
			tcp.parameter = "";
			list.add(tcp);
		}
		return list;
	}

	/** The id the client gives servers: the device's Android id, or its esn. */
	public static String getClientId() {
		Context context = AppEnvironment.getContext();
		String id = null;
		if (context != null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (id == null || id.length() == 0) {
			id = AppConfig.getInstance().esn;
		}
		return id != null ? id : "";
	}

	public static String getClientVersion(Context context) {
		return AppConfig.getInstance().getVersion(context);
	}

	/**
	 * Puts the client's identity headers into params (with device set: esn, clientid,
	 * clientversion, osversion, platformid, screen size) and, with session set, its cookie.
	 */
	public static void addCommonHeaders(FormData params, boolean device, boolean session) {
		AppConfig config = AppConfig.getInstance();
		if (device) {
			params.put("esn", config.esn);
			params.put("clientid", getClientId());
			params.put("clientversion", AppConfig.clientVersion);
			params.put("osversion", config.osVersion);
			params.put("platformid", config.getPlatformId());
			params.put("screenwidth", String.valueOf(config.screenWidth));
			params.put("screenheight", String.valueOf(config.screenHeight));
		}
		if (session && config.cookie != null && config.cookie.length() > 0) {
			params.put("Cookie", config.cookie);
		}
	}

	// ---------------------------------------------------------------- server answers

	/**
	 * Reads a server fault, &lt;fault&gt;&lt;code/&gt;&lt;message/&gt;&lt;detail/&gt;&lt;url/&gt;&lt;/fault&gt;
	 * (faultcode and faultstring also read): true with the buffers set to its parts, false and
	 * the buffers untouched when xml is no fault. The message is kept for getLastErrorMessage.
	 */
	public static boolean parseErrorResponse(String xml, StringBuffer code, StringBuffer message,
			StringBuffer detail, StringBuffer url) {
		ConfigNode root = XmlParser.parse(xml);
		if (root == null || !"fault".equalsIgnoreCase(root.getName())) {
			return false;
		}
		set(code, value(root, "code", value(root, "faultcode", "")));
		set(message, value(root, "message", value(root, "faultstring", "")));
		set(detail, value(root, "detail", ""));
		set(url, value(root, "url", ""));
		lastErrorMessage = message.toString();
		return true;
	}

	private static void set(StringBuffer buffer, String value) {
		buffer.setLength(0);
		buffer.append(value);
	}

	/** The message of the last server fault read. */
	public static String getLastErrorMessage() {
		return lastErrorMessage;
	}

	/**
	 * Reads the server's answer to the client's version check:
	 * &lt;client&gt;&lt;result&gt;true&lt;/result&gt;&lt;latestversion/&gt;&lt;msg/&gt;&lt;alertmode/&gt;
	 * &lt;servers/&gt;&lt;extraconfig/&gt;&lt;error/&gt;&lt;license key user date expiry/&gt;&lt;/client&gt;.
	 * False when body is no such XML.
	 */
	public static boolean parseVersionResult(String interfaceVersion, String body, VersionResult result) {
		ConfigNode root = XmlParser.parse(body);
		if (root == null || "fault".equalsIgnoreCase(root.getName())) {
			return false;
		}
		result.success = "true".equalsIgnoreCase(value(root, "result", "false"));
		result.latestVersion = value(root, "latestversion", "");
		result.message = value(root, "msg", "");
		result.alertMode = value(root, "alertmode", "");
		result.serverAddresses = value(root, "servers", "");
		result.extraConfig = value(root, "extraconfig", "");
		result.errorMessage = value(root, "error", "");
		ConfigNode license = root.getChild("license");
		result.licenseKey = license != null ? value(license, "key", "") : "";
		result.licenseUser = license != null ? value(license, "user", "") : "";
		result.licenseDate = license != null ? value(license, "date", "") : "";
		result.licenseExpiry = license != null ? value(license, "expiry", "") : "";
		return true;
	}

	// ---------------------------------------------------------------- pages and windows

	private static PageManager pageManager() {
		return (PageManager) EventDispatcher.getInstance().getManager(0);
	}

	/** The page on top of the current window, or null before any page is open. */
	public static HtmlPage getCurrentPage() {
		PageManager pm = pageManager();
		WindowManager2 window = pm != null ? pm.currentStack() : null;
		return window != null ? window.getTopPage() : null;
	}

	public static HtmlPage getCurrentHtmlPage() {
		return getCurrentPage();
	}

	/** For a page container, the page it shows now; any other page itself. */
	public static HtmlPage resolvePage(HtmlPage page) {
		if (page instanceof HtmlPage2) {
			HtmlPage2 container = (HtmlPage2) page;
			HtmlPage shown = null;
			switch (container.historyDepth) {
			case 0:
				shown = container.mainPage;
				break;
			case 1:
				shown = container.leftPage;
				break;
			case 2:
				shown = container.rightPage;
				break;
			default:
				break;
			}
			if (shown != null) {
				return shown;
			}
		}
		return page;
	}

	/** A page an Android activity of its own shows instead of the page canvas. */
	public static boolean isNativePage(Object page) {
		return page instanceof HtmlPage && ((HtmlPage) page).targetClass != null;
	}

	/** A page that holds the input while it is open (it has a modal element). */
	public static boolean isModalPage(HtmlPage page) {
		return page != null && page.modalElement != null;
	}

	/** Whether opening or closing the page animates: transitions are on and it is a plain page. */
	public static boolean needsTransition(HtmlPage page) {
		AppConfig config = AppConfig.get();
		return page != null && config.transitionEnabled && config.defaultOpenAnimation != null
				&& !isNativePage(page) && !page.isTransparent;
	}

	/** Whether the home page is to be shown again when the app over it closes. */
	public static boolean shouldShowPage(HtmlPage page) {
		return page != null && page.isVisible;
	}

	/**
	 * The code of an open animation named in a page ("fadein", "slideleft", "slideright",
	 * "slidebottom", "slidetop", "zoom"), or -1 for an unknown name.
	 */
	public static int parseOpenAnimation(String name) {
		for (OpenAnimation a : OpenAnimation.values()) {
			if (a.name().equalsIgnoreCase("SWITCH_" + name)) {
				return a.code;
			}
		}
		return -1;
	}

	/** The code of a close animation ("fadeout", "slideleft"...), or -1. */
	public static int parseCloseAnimation(String name) {
		for (CloseAnimation a : CloseAnimation.values()) {
			if (a.name().equalsIgnoreCase("SWITCH_" + name)) {
				return a.code;
			}
		}
		return -1;
	}

	/** Draws the page view again. */
	public static void refreshScreen() {
		GaeaManager.getInstance().refreshMainView();
	}

	/** Lays out and draws the current window's top page again (after its app changed). */
	public static void refreshPage(Activity activity) {
		PageManager pm = pageManager();
		WindowManager2 window = pm != null ? pm.currentStack() : null;
		if (window != null) {
			window.refreshTopPage();
		}
		refreshScreen();
	}

	/** Lays out and draws the home window's top page again (after apps were installed). */
	public static void refreshHome(Context context, boolean repaint) {
		PageManager pm = pageManager();
		WindowManager2 home = pm != null ? pm.findStack(AppConfig.homeAppId) : null;
		if (home == null && pm != null) {
			home = pm.currentStack();
		}
		if (home != null) {
			home.refreshTopPage();
		}
		if (repaint) {
			refreshScreen();
		}
	}

	public static void dismissProgress(Context context) {
		PageManager pm = pageManager();
		if (pm != null && pm.rootView != null) {
			pm.rootView.dismissProgress();
		}
	}

	public static void dismissLoading() {
		dismissProgress(GaeaManager.getAppContext());
	}

	/** Closes the soft keyboard of the top activity. */
	public static void hideSoftInput() {
		Activity activity = GaeaManager.getTopActivity();
		if (activity == null) {
			return;
		}
		View focus = activity.getCurrentFocus();
		View view = focus != null ? focus : activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		GaeaManager.keyboardShown = false;
	}

	/** Takes the focus from the focused view and closes the keyboard. */
	public static void clearFocus() {
		Activity activity = GaeaManager.getTopActivity();
		View focus = activity != null ? activity.getCurrentFocus() : null;
		if (focus != null) {
			focus.clearFocus();
		}
		hideSoftInput();
	}

	/** The main activity is the one that shows the page canvas. */
	public static boolean isMainActivity(Context context) {
		return context instanceof GaeaAndroid;
	}

	public static boolean isMainActivity(Activity activity) {
		return activity instanceof GaeaAndroid;
	}

	/** Whether pages can be shown now: the main activity is on top. */
	public static boolean isPageActive(Context context) {
		return isMainActivity(GaeaManager.getTopActivity());
	}

	/** Whether the client's process is the one the user sees. */
	public static boolean isForeground(Context context) {
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am != null ? am.getRunningAppProcesses() : null;
		if (list == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.processName.equals(context.getPackageName())) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/** Map start-up is never skipped: the client declares no map SDK service that could tell it to. */
	public static boolean isMapInitSkipped() {
		return false;
	}

	/** Opens the page once the main activity is back on top. */
	public static void postOpenPage(final OpenDataRequest request, final Context context) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (isPageActive(context)) {
					EventDispatcher.getInstance().dispatch(0, request, context);
				} else {
					mainHandler.postDelayed(this, 500);
				}
			}
		});
	}

	/** Brings the client to the front and opens the page it received while in the background. */
	public static void showOpenData(OpenDataRequest request, Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(intent);
		}
		postOpenPage(request, context);
	}

	// ---------------------------------------------------------------- alerts

	/**
	 * Shows an alert over the pages: its kind, title, message, the script or URL OK runs and the
	 * callback told the answer; dismissable 1 lets a tap outside close it.
	 */
	public static void showAlert(AlertType type, String title, String message, String command,
			JsCallBack callback, int dismissable, Context context) {
		PageManager pm = pageManager();
		if (pm != null) {
			pm.postOpenRequest(type, title, message, command, callback, "", context, dismissable != 0);
		}
	}

	public static void showAlert(AlertType type, String title, String message, String command, Context context) {
		showAlert(type, title, message, command, null, 0, context);
	}

	public static void showDialog(AlertType type, String title, String message, String command,
			JsCallBack callback, int dismissable, Context context) {
		showAlert(type, title, message, command, callback, dismissable, context);
	}

	/** Shows a prepared message: 10 is a failed network transfer. */
	public static void showAlert(int message, Context context) {
		String text = message == 10 ? "exmobi_error_socket_except" : "exmobi_error";
		showAlert(AlertType.ALERT_INFO, ResUtil.getString("exmobi_res_msg_tip", context),
				ResUtil.getString(text, context), "", null, 0, context);
	}

	/** Tells the user the server's error: its message, or the code when there is none. */
	public static void showServerError(String message, String code, String appId, Context context, String command) {
		String text = message != null && message.length() > 0 ? message
				: ResUtil.getString("exmobi_error", context) + " (" + code + ")";
		showAlert(AlertType.ALERT_INFO, ResUtil.getString("exmobi_res_msg_tip", context), text,
				command, null, 0, context);
	}

	/** An upload's server error: shown like any other server error. */
	public static void handleServerError(String message, String code, String appId, Context context, FormData params) {
		showServerError(message, code, appId, context, "");
	}

	// ---------------------------------------------------------------- leaving, files, apps

	/** Leaves the client (the request, when given, is not needed to do so). */
	public static void exitApp(OpenUrlRequest request, Context context) {
		GaeaManager.exitApp(context);
	}

	/** Shows the page a script gives to leave with (an exit prompt of its own). */
	public static void exitWithXml(String xml, Context context) {
		OpenDataRequest request = new OpenDataRequest();
		request.content = xml;
		EventDispatcher.getInstance().dispatch(0, request, context);
	}

	/** What is left to do before the process ends: notifications go, temporary files too. */
	public static void shutdown(Context context, boolean clearTemp) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
		if (clearTemp) {
			FileUtil.delete(getDataPath("tmp"));
		}
	}

	/** Drops the files an app cached: root/data/cache/appId. */
	public static void clearAppCache(String appId, Context context) {
		FileUtil.delete(getDataPath("cache/" + appId));
	}

	public static boolean copyFile(String from, String to) {
		return FileUtil.copyFile(from, to);
	}

	/** Opens a web address in the device's browser. */
	public static void openUrl(String url, Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "openUrl(): " + e.getMessage());
		}
	}

	/** Opens a local file in the app the device has for its type (an installer for an apk). */
	public static boolean openFile(String path, Context context) {
		File file = new File(FileUtil.resolvePath(path));
		if (!file.exists()) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), getFileExt(file.getName()).equals("apk")
					? "application/vnd.android.package-archive" : getMimeType(file));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "openFile(): " + e.getMessage());
			return false;
		}
	}

	public static boolean openFileWithApp(File file) {
		return openFile(file.getAbsolutePath(), GaeaManager.getAppContext());
	}

	public static boolean installApk(String path) {
		return openFile(path, GaeaManager.getAppContext());
	}

	/** Starts the Android app with that package name. */
	public static boolean openApp(String packageName, Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return false;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	public static boolean isAppInstalled(String packageName) {
		try {
			GaeaManager.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openApnSettings() {
		Context context = GaeaManager.getAppContext();
		Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Whether external storage is there to write to. */
	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static boolean isNetworkOk() {
		return isNetworkAvailable(GaeaManager.getAppContext());
	}

	// ---------------------------------------------------------------- pictures

	/** Writes the bitmap as a PNG file; false on failure. */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		File file = FileUtil.createFile(path);
		if (file == null) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			Log.e(TAG, "saveBitmap(): " + e.getMessage());
			return false;
		} finally {
			FileUtil.close(out);
		}
	}

	/** Adds a copy of the picture to the device's photo album. */
	public static boolean saveToAlbum(String path, Context context) {
		try {
			byte[] data = FileUtil.readFile(path, context);
			if (data == null) {
				return false;
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null) {
				return false;
			}
			OutputStream out = context.getContentResolver().openOutputStream(uri);
			if (out == null || data == null) {
				return false;
			}
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "saveToAlbum(): " + e.getMessage());
			return false;
		}
	}

	/**
	 * Takes photos into dir for an upload view with the client's continuous camera; its result,
	 * the files taken, comes back under the view's request code with dir, which the view loads.
	 */
	public static void openCamera(Context context, Object options, PageView view, String dir, int limit,
			int count, boolean multiple, boolean compress) {
		Intent intent = new Intent(context, ContinueCameraActivity.class);
		intent.putExtra("path", dir);
		intent.putExtra("dir", dir);
		startForResult(context, intent, view.requestCode);
	}

	/**
	 * Picks photos from the album for an upload view: up to limit, count already chosen, copied
	 * into dir; the result comes back under the view's request code with dir, which the view loads.
	 */
	public static void openAlbum(Context context, Object options, int limit, PageView view, String dir,
			PageView current, int count) {
		Intent intent = new Intent(context, CameraAlbumActivity.class);
		intent.putExtra("nums", limit);
		intent.putExtra("selectnums", count);
		intent.putExtra("rootpath", dir);
		intent.putExtra("dir", dir);
		intent.putExtra("pwidth", 0);
		intent.putExtra("leftextcolor", Color.WHITE);
		intent.putExtra("rightextcolor", Color.WHITE);
		intent.putExtra("centertextcolor", Color.WHITE);
		startForResult(context, intent, view.requestCode);
	}

	private static void startForResult(Context context, Intent intent, int requestCode) {
		Activity activity = context instanceof Activity ? (Activity) context : GaeaManager.getTopActivity();
		if (activity != null) {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Sets up image for the picture name of a view: a name resolves against the view's page and
	 * is still to load; no name falls back to the built-in picture sys (when there is one).
	 */
	public static void loadImage(String name, ImageInfo image, PageView view, SystemImage sys) {
		image.loaded = false;
		if (name == null || name.trim().length() == 0) {
			image.path = "";
			image.useDefault = sys != null;
			image.defaultPath = sys != null ? getSystemImagePath(sys) : "";
		} else {
			image.useDefault = false;
			image.path = view.resolveUrl(name.trim());
		}
	}

	public static void parseImage(String name, ImageInfo image, PageView view, SystemImage sys) {
		loadImage(name, image, view, sys);
	}

	/** Where a built-in picture is: the bundled asset res/img/system/name.png. */
	public static String getSystemImagePath(SystemImage sys) {
		return FileUtil.resolvePath("assets:/res/img/system/" + sys.name().toLowerCase() + ".png");
	}

	/**
	 * How a page opened over others shows, from its address's query: width and height (dp or
	 * "%" of the screen), position ("normal" centres, "top", "right", "bottom", "left",
	 * "owndefine" at x,y, "position" by top/bottom/left/right, all dp), fullscreen, fixed,
	 * scale.
	 */
	public static void fetchPageInfo(String pageUrl, boolean background, int mode, DisplayStyle style) {
		HashMap params = new HashMap();
		parseUrlParams(pageUrl, params);
		Size size = computeSize(params.get("width") + "*" + params.get("height"),
				AppConfig.getInstance().screenWidth, AppConfig.getInstance().screenHeight);
		style.width = params.containsKey("width") ? size.width : -1;
		style.height = params.containsKey("height") ? size.height : -1;
		if (params.containsKey("position")) {
			style.position = (String) params.get("position");
		}
		style.x = parseDimension((String) params.get("x"), 0);
		style.y = parseDimension((String) params.get("y"), 0);
		style.top = parseDimension((String) params.get("top"), -1);
		style.bottom = parseDimension((String) params.get("bottom"), -1);
		style.left = parseDimension((String) params.get("left"), -1);
		style.right = parseDimension((String) params.get("right"), -1);
		style.fullScreen = "true".equalsIgnoreCase((String) params.get("fullscreen"));
		style.fixedSize = "true".equalsIgnoreCase((String) params.get("fixed"));
		style.scale = parseDouble((String) params.get("scale"), style.scale);
	}
}
