/*
 * Exposes device, contact, push-store, file, crypto, settings and page-navigation operations to
 * Rhino scripts through jsFunction_ methods, each reading its script arguments from an Object[]
 * through the getParam helpers, which yield null for a missing index. Relative paths from scripts
 * become absolute through StringUtil.getAbsolutePath, using the HtmlPage behind window_, or
 * StringUtil.getCurrentPage() when there is no window. Long or external work (zip, unzip, package
 * install, photo picking) reports back through static Function fields that a static callback
 * method invokes once and then clears, so a newer request replaces a pending one. Many methods
 * catch failures and return a default such as false, an empty string or an empty NativeArray.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import be.mirenia.swiftp.MainActivity;

import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.data.AppStatus;
import com.welmerex.gaea.client.common.ConnParams;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.db.DbHandle;
import com.welmerex.gaea.client.common.xml.ConfigNode;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.base.MailListActivity;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.CallLogUtil;
import com.welmerex.gaea.client.util.CallRecord;
import com.welmerex.gaea.client.util.AppCleaner;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.ApnInfo;
import com.welmerex.gaea.client.util.VcardManager;
import com.welmerex.gaea.client.util.ParamItem;
import com.welmerex.gaea.client.util.VcardInfo;
import com.welmerex.gaea.client.util.CryptoUtil;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.support.location.CellInfoCollector;
import com.welmerex.gaea.client.util.location.CellInfo;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.core.message.OpenUrlRequest;
import com.welmerex.gaea.client.core.event.OpenDataRequest;
import com.welmerex.gaea.client.core.action.DisplayMode;
import com.welmerex.gaea.client.core.event.ResetAppEvent;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.net.http.HttpRequest;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.task.RegisterRequest;
import com.welmerex.gaea.client.core.cache.CacheManager;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.WindowManager2;
import com.welmerex.gaea.client.apps.DownloadInfo;
import com.welmerex.gaea.client.apps.DownloadManager;
import com.welmerex.gaea.client.setting.ClientSetting;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.CustCameraActivity;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.ContainerElement;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.nativeapp.AppInstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.AppUninstallBroadCastReceiver;
import com.welmerex.gaea.client.nativeapp.NaiveShareClientActivity;
import com.welmerex.gaea.client.nativeapp.NativeAppMarkActivity;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.canvas.CanvasOptions;
import com.welmerex.gaea.client.bluetooth.BluetoothPrinter;
import com.welmerex.xpush.model.DirectPushRecord;
import com.welmerex.xpush.model.PushRecord;
import com.welmerex.xpush.config.PushConfig;
import com.welmerex.xpush.util.file.PushFileReader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.way.locus.DrawPatternActivity;
import com.way.locus.LocusPassWordView;
import com.way.locus.SetPatternActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script-visible utility object. The two window constructors bind window_ and the inherited glob_
 * to the same JSWindowValue. An instance built with no arguments has both unset, so methods that
 * dereference window_ without a check need a window-bound instance.
 */
public class JSUtil extends JSBaseObject {

  private static final long serialVersionUID = 112312321312L;

  public static final String tag = "JSUtil";
  
  /**
   * Window wrapper that supplies the current HtmlPage through getPageWindow(). Several methods,
   * such as download, installApk, open, readFile, unZip, zip and the aesFile pair, fall back to
   * StringUtil.getCurrentPage() or the default app id when it is null.
   */
  private JSWindowValue window_;

  /**
   * Camera kept open between jsFunction_startLight and jsFunction_closeLight. Because it is
   * static, one torch state is shared by every instance. closeLight resets it to null so the next
   * startLight opens the camera again.
   */
  private static Camera camera;
  
  /**
   * Script function registered by jsFunction_selectCameraPhoto and fired once by setPhotoPath with
   * the chosen path. A second selectCameraPhoto before the result arrives replaces it.
   */
  private static Function onCallback;

  /**
   * Hand-off slot for getAppDb. The matching window's database is stored here right before a
   * JSDateBaseValue is built with a null second argument, so the handle travels through this
   * shared static field rather than through the constructor.
   */
  public static DbHandle tempDataBase;

  /**
   * Pending script callback for the last installApk or uninstallApk call. It is overwritten on
   * every such call, even when the path or package name turns out empty, and is consumed by the
   * static ApkSuccessCallBack(String).
   */
  private static Function ApkSuccessCallBack;
  /**
   * Callback of the last jsFunction_zip request. zipFileCallBack invokes it with (result, error)
   * and then clears it.
   */
  static Function zipCallBack;
  /**
   * Callback of the last jsFunction_unZip request. unzipFileCallBack invokes it with (result,
   * error) and then clears it.
   */
  static Function unzipCallBack;
  /**
   * Photo width requested by the second argument of selectCameraPhoto; it is public so other code
   * can read it after the pick. It is reset to 0 at the start of each selectCameraPhoto and stays
   * 0 when the argument does not parse, so "640" gives 640 and "wide" gives 0.
   */
  public static int pwidth = 0;
	/**
	 * Success and error callbacks of createQrImage. They are stored on the instance and
	 * overwritten by each call on it. The error callback gets no arguments; the success callback
	 * gets the image path.
	 */
	Function successCallFun;
	Function  errorCallFun;
  
  /**
   * Leaves window_ and glob_ unset, so window-dependent functions need one of the other
   * constructors.
   */
  public JSUtil() {

  }

  /**
   * glob_ is the scope passed to the JS value objects this class creates, such as
   * JSAudioPlayerValue, JSDbValue and JSRecordWindowValue, so it is set to the same window.
   */
  public JSUtil(JSWindowValue window) {
    this.window_ = window;
    this.glob_ = window;
  }
  
  /**
   * Script-side constructor form. The extra arguments are not read, so it behaves like the
   * single-argument constructor.
   */
  public JSUtil(JSWindowValue window, Object[] args) {
  	this.window_ = window;
    this.glob_ = window; 	
  }

  @Override
  public String getClassName() {
    return tag;
  }

  /**
   * Static entry point for install and uninstall results. It passes the path as the single
   * argument to the pending callback, then clears the field unconditionally, so each registered
   * callback fires at most once.
   */
  public static void ApkSuccessCallBack(String path) {
    if (ApkSuccessCallBack != null) {
      Object[] args = { path };
      executeonCallback(ApkSuccessCallBack, null, args);
    }
    ApkSuccessCallBack = null;
  }

  /**
   * Runs a script callback through JScript.call. The scope parameter is not used, and a null
   * function is a no-op. Any exception from the script is logged under tag rather than rethrown,
   * so a failing callback never aborts the Java caller.
   */
  static void executeonCallback(Function callBackFun, Scriptable scope,
      Object[] args) {
    if (callBackFun != null) {
      try {
        JScript.call(callBackFun, args);
      } catch (Exception e) {
        Log.e(tag, "executeonCallback() " + e.getMessage());
      }
    }
  }

  // 拼接到SQL条件中的字符串需转义单引号
  private static String escapeSql(String value) {
    // Doubles each quote so the value stays inside one SQL string literal: it's becomes it''s, and
    // the clause then reads appid='it''s'. Null passes through unchanged.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Returns the argument at n only if Rhino passed it as a NativeArray. An index past the end, or
   * any other type including a plain JS object, gives null.
   */
  public static NativeArray getParamArray(Object[] args, int n) {
    NativeArray retValue = null;

    if (args.length <= n) {
      retValue = null;
    } else {
      Object value = args[n];

      if (value instanceof NativeArray) {
        retValue = (NativeArray) value;
      } else {
        retValue = null;
      }
    }

    return retValue;
  }

  /**
   * Only a boxed Boolean is accepted. A JS true arrives as Boolean and is returned, while the
   * string "true" or a number gives null, as does a missing index.
   */
  public static Boolean getParamBoolean(Object[] args, int n) {
    Boolean retValue = null;

    if (args.length <= n) {
      retValue = null;
    } else {
      Object value = args[n];

      if (value instanceof Boolean) {
        retValue = (Boolean) value;
      } else {
        retValue = null;
      }
    }

    return retValue;
  }

  /**
   * Returns the argument at n when it is a callable Function. Undefined, null, strings and missing
   * indexes all give null, which executeonCallback treats as no callback.
   */
  public static Function getParamFunction(Object[] args, int n) {
    Function retValue = null;

    if (args.length <= n) {
      retValue = null;
    } else {
      Object value = args[n];

      if (value instanceof Function) {
        retValue = (Function) value;
      } else {
        retValue = null;
      }
    }

    return retValue;
  }

  /**
   * Unlike the other getters, any present value is converted: Context.toNumber is applied and then
   * a cast truncates toward zero. So "12.9" gives 12, -3.7 gives -3, undefined (NaN) gives 0, and
   * values beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE. Null is returned only for a
   * missing index, so callers that unbox the result into an int need the argument to be present.
   */
  public static Integer getParamInteger(Object[] args, int n) {
    Integer retValue = null;

    if (args.length <= n) {
      retValue = null;
    } else {
      Object value = args[n];
      
      retValue = (int) Context.toNumber(value);
    }

    return retValue;
  }

  /**
   * Converts any present value with Context.toString, so the number 5 gives "5", JS null gives
   * "null" and undefined gives "undefined". Null comes back only for a missing index, which is why
   * some callers also compare against the text "undefined" or "null".
   */
  public static String getParamString(Object[] args, int n) {
    String retValue = null;

    if (args.length <= n) {
      retValue = null;
    } else {
      Object value = args[n];
      
      retValue = Context.toString(value);
    }

    return retValue;
  }

  /**
   * Delivers the picked photo path to the callback stored by selectCameraPhoto and then clears it,
   * so a second result without a new request is dropped.
   */
  public static void setPhotoPath(String path) {
    if (onCallback != null) {
      Object[] args = { path };
      executeonCallback(onCallback, null, args);
    }
    onCallback = null;
  }

  /**
   * Posts the callback to StringUtil's handler, so the script runs on that handler's thread
   * instead of the unzip worker. The field is read when the Runnable runs, not when it is posted,
   * and is cleared afterwards. jsFunction_unZip reports its own argument failures here with result
   * 1 and a null error.
   */
  static public void unzipFileCallBack(int result, String error) {
    StringUtil.getHandler().post(new Runnable() {
      public void run() {
        if (unzipCallBack != null) {
          Object[] args = { result, error };
          executeonCallback(unzipCallBack, null, args);
        }
        unzipCallBack = null;
      }

    });
  }

  /**
   * Same hand-off as unzipFileCallBack, but for zip results. jsFunction_zip uses result 1 with a
   * null error for its early failures.
   */
  static public void zipFileCallBack(int result, String error) {
    StringUtil.getHandler().post(new Runnable() {
      public void run() {
        if (zipCallBack != null) {
          Object[] args = { result, error };
          executeonCallback(zipCallBack, null, args);
        }
        zipCallBack = null;
      }

    });
  }

  /**
   * Renders contents with zxing into a bitmap. The writer gets a UTF-8 character-set hint, and the
   * resulting BitMatrix is read back for its actual width and height. Each set module becomes an
   * opaque black pixel and each clear one an opaque white pixel.
   */
  public Bitmap encodeAsBitmap(String contents, BarcodeFormat format,
	    int desiredWidth, int desiredHeight) throws WriterException {
	Hashtable<EncodeHintType, String> hints = null;
	String encoding = "UTF-8";
	if (encoding != null) {
	    hints = new Hashtable<EncodeHintType, String>(2);
	    hints.put(EncodeHintType.CHARACTER_SET, encoding);
	}
	MultiFormatWriter writer = new MultiFormatWriter();
	BitMatrix result = writer.encode(contents, format, desiredWidth,
		desiredHeight, hints);
	final int WHITE = 0xFFFFFFFF;
	final int BLACK = 0xFF000000;
	int width = result.getWidth();
	int height = result.getHeight();
	int[] pixels = new int[width * height];
	// Pixels are stored row by row at index y*width + x. For a 200-wide matrix, the module at x=3,
	// y=2 lands at index 403.
	for (int y = 0; y < height; y++) {
	    int offset = y * width;
	    for (int x = 0; x < width; x++) {
		pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
	    }
	}
	// ARGB_8888 keeps the full 32-bit colour values written above. setPixels copies the whole
	// array with a stride equal to width.
	Bitmap bitmap = Bitmap.createBitmap(width, height,
		Bitmap.Config.ARGB_8888);
	bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	return bitmap;
  }
	
	/**
	 * Script arguments are: text, image path, square size in pixels, success function, error
	 * function. The path is resolved against the page's root element before saving, while the
	 * success callback receives the path exactly as the script passed it. Size is unboxed, so the
	 * third argument must be present.
	 */
	public void jsFunction_createQrImage(Object[] jsParams) {
		String text = getParamString(jsParams, 0);
		String imagePath = getParamString(jsParams, 1);
		String absImagePath = window_.getPageWindow().rootElement.resolveUrl(imagePath);
		int size = getParamInteger(jsParams, 2);
		this.successCallFun = getParamFunction(jsParams, 3);
		this.errorCallFun = getParamFunction(jsParams, 4);
		try {
			Bitmap  bitmap = encodeAsBitmap(text, BarcodeFormat.QR_CODE, size, size);
			// The error callback is called with no arguments both here and when the encoder throws
			// WriterException; in either case nothing is written.
			if(bitmap==null){
				window_.getPageWindow().jsEngine.callJSFunction(errorCallFun, new Object[0]);
				return;
			}
			StringUtil.saveBitmap(bitmap, absImagePath);
		} catch (WriterException e) {
			window_.getPageWindow().jsEngine.callJSFunction(errorCallFun, new Object[0]);
			return;
		}
		// Reached only when encoding and StringUtil.saveBitmap both returned without exception.
		window_.getPageWindow().jsEngine.callJSFunction(successCallFun, new Object[]{imagePath});
	}
  
  
  /**
   * Maps each ParamItem from VcardManager.getGroups into a group object: its name field becomes
   * the id, value becomes the display name and enabled becomes isSystem. On an exception, the
   * entries converted so far are still returned.
   */
  public Object jsFunction_getGroups() {
    ArrayList lst = new ArrayList(0);
    Activity activity = GaeaManager.getTopActivity();
    try {
      ArrayList resultList = VcardManager.getGroups(activity);
      // 处理结果
      int nlen = resultList.size();
      for (int i = 0; i < nlen; i++) {
        // 取一条记录
        ParamItem vcardInfo = (ParamItem) resultList.get(i);
        JSVcardGroupInfoValue ji = new JSVcardGroupInfoValue();
        ji.jsSet_id(vcardInfo.name);
        ji.jsSet_name(vcardInfo.value);
        ji.jsSet_isSystem(vcardInfo.enabled);
        lst.add(ji);
      } // end for
    } catch (Exception e) {
      Log.e(tag, "jsFunction_getVcards() " + e.getMessage());
    }

    return new NativeArray(lst.toArray());
  }
  
  /**
   * Both arguments must be non-empty and the id must parse as an integer. StringUtil.parseInt
   * returns the -1 default for text like "abc", and a literal "-1" is rejected the same way.
   */
  public boolean jsFunction_setGroupName(Object[] jsParams) {
    boolean retValue = false;
    String groupId = getParamString(jsParams, 0);
    String groupName = getParamString(jsParams, 1);
    if ((groupId == null) || (groupId.length() <= 0)) {
      return retValue;
    }
    
    if ((groupName == null) || (groupName.length() <= 0)) {
      return retValue;
    }
    
    long gId = StringUtil.parseInt(groupId, -1);
    if (-1 == gId) {
      return retValue;
    }
    retValue = VcardManager.setGroupName(gId, groupName);
    
    return retValue;
  }
  
  /**
   * Deletes by display name. An empty or missing name returns false without calling VcardManager.
   */
  public boolean jsFunction_removeGroupByName(Object[] jsParams) {
    boolean retValue = false;
    String groupName = getParamString(jsParams, 0);
    if ((groupName == null) || (groupName.length() <= 0)) {
      return retValue;
    }
    
    retValue = VcardManager.removeGroupByName(groupName);
    
    return retValue;
  }
  
  /**
   * The id string is handed to VcardManager unparsed; only emptiness is checked here.
   */
  public boolean jsFunction_removeGroupById(Object[] jsParams) {
    boolean retValue = false;
    String groupId = getParamString(jsParams, 0);
    if ((groupId == null) || (groupId.length() <= 0)) {
      return retValue;
    }
    
    retValue = VcardManager.removeGroupById(groupId);
    
    return retValue;
  }
  
  /**
   * Returns the new group id as text, or "-1" when the name is empty or VcardManager.addGroup
   * throws. For example, a created id 12 is returned as "12".
   */
  public String jsFunction_addGroup(Object[] jsParams) {
    int retValue = -1;
    String groupName = getParamString(jsParams, 0);
    if ((groupName == null) || (groupName.length() <= 0)) {
      return retValue + "";
    }
    
    try {
      retValue = VcardManager.addGroup(groupName);
    } catch (Exception e) {
    }
    
    return retValue + "";
  }

  
	/**
	 * Builds a VcardInfo from the script contact and creates it in the groups named by the second
	 * argument. It returns VcardManager's id string, or "" on an exception. The first argument is
	 * cast before the try, so it must be a JSVcardValue.
	 */
	public String jsFunction_addNewVcard(Object[] jsParams) {
		String retValue = "";
		JSVcardValue retOutputJSValue = (JSVcardValue) jsParams[0];
		String groupNames = getParamString(jsParams, 1);
		if (retOutputJSValue == null) {
			return retValue;
		}
		try {
			VcardInfo vi = new VcardInfo();
			vi.name = retOutputJSValue.jsGet_name();
			vi.phone = retOutputJSValue.jsGet_phone();
			vi.mobile = retOutputJSValue.jsGet_mobile();
			vi.email = retOutputJSValue.jsGet_email();
			vi.address = retOutputJSValue.jsGet_address();
			vi.birthday = retOutputJSValue.jsGet_birthday();
			vi.company = retOutputJSValue.jsGet_company();
			// Typed entries override the scalar getters read above, and each other in list order.
			// Type "1" is phone, "2" mobile, "3" workPhone, "4" homeFax, "5" workFax, "6"
			// otherFax, "7" carPhone and "0" otherPhone; empty or unknown types are skipped. Two
			// entries of type "2" leave the later value in mobile.
			if (retOutputJSValue.phones != null && retOutputJSValue.phones.size() > 0) {
				String phoneType = "";
				for (int i = 0; i < retOutputJSValue.phones.size(); i++) {
					phoneType = ((JSVcardPhoneInfoValue) retOutputJSValue.phones.get(i)).jsGet_type();
					if(null != phoneType && phoneType.length() >0){
						if (phoneType.equals("1")) {
							vi.phone = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						} else if (phoneType.equals("2")) {
							vi.mobile = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						} else if (phoneType.equals("3")) {
							vi.workPhone = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						} else if (phoneType.equals("4")) {
							vi.homeFax = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						} else if (phoneType.equals("5")) {
							vi.workFax = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						} else if (phoneType.equals("6")) {
							vi.otherFax = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						} else if (phoneType.equals("7")) {
							vi.carPhone = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						} else if (phoneType.equals("0")) {
							vi.otherPhone = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						}
					}
				}
			}
			// Email types map "1" to email, "2" to homeEmail, "3" to workEmail and "0" to
			// otherEmail, with later list entries winning. getNewVcard and the other readers emit
			// the same codes, so a read-modify-write keeps each address in its slot.
			if (retOutputJSValue.emails != null
					&& retOutputJSValue.emails.size() > 0) {
				String emailType = "";
				for (int i = 0; i < retOutputJSValue.emails.size(); i++) {
					emailType = ((JSVcardEmailInfoValue) retOutputJSValue.emails.get(i)).jsGet_type();
					if(null != emailType && emailType.length() >0){
						if (emailType.equals("1")) {
							vi.email = ((JSVcardEmailInfoValue) retOutputJSValue.emails
									.get(i)).jsGet_value();
						} else if (emailType.equals("2")) {
							vi.homeEmail = ((JSVcardEmailInfoValue) retOutputJSValue.emails
									.get(i)).jsGet_value();
						} else if (emailType.equals("3")) {
							vi.workEmail = ((JSVcardEmailInfoValue) retOutputJSValue.emails
									.get(i)).jsGet_value();
						} else if (emailType.equals("0")) {
							vi.otherEmail = ((JSVcardEmailInfoValue) retOutputJSValue.emails
									.get(i)).jsGet_value();
						}
					}
				}
			}
			retValue = VcardManager.addNewVcard(vi, groupNames);
		} catch (Exception e) {
		}
		return retValue;
	}
  
	/**
	 * Same field mapping as jsFunction_addNewVcard, but it stores through VcardManager.addVcard
	 * and reports a boolean. Any exception during mapping or saving yields false.
	 */
	public boolean jsFunction_addVcard(Object[] jsParams) {
		boolean retValue = false;
		JSVcardValue retOutputJSValue = (JSVcardValue) jsParams[0];
		String groupNames = getParamString(jsParams, 1);
		if (retOutputJSValue == null) {
			return retValue;
		}
		try {
			VcardInfo vi = new VcardInfo();
			vi.name = retOutputJSValue.jsGet_name();
			vi.phone = retOutputJSValue.jsGet_phone();
			vi.mobile = retOutputJSValue.jsGet_mobile();
			vi.email = retOutputJSValue.jsGet_email();
			vi.address = retOutputJSValue.jsGet_address();
			vi.birthday = retOutputJSValue.jsGet_birthday();
			vi.company = retOutputJSValue.jsGet_company();
			// Same phone type-code table as in addNewVcard and setNewVcard; the three copies have
			// to change together when a phone type is added.
			if (retOutputJSValue.phones != null && retOutputJSValue.phones.size() > 0) {
				String phoneType = "";
				for (int i = 0; i < retOutputJSValue.phones.size(); i++) {
					phoneType = ((JSVcardPhoneInfoValue) retOutputJSValue.phones.get(i)).jsGet_type();
					if(null != phoneType && phoneType.length() >0){
						if (phoneType.equals("1")) {
							vi.phone = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						} else if (phoneType.equals("2")) {
							vi.mobile = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						} else if (phoneType.equals("3")) {
							vi.workPhone = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						} else if (phoneType.equals("4")) {
							vi.homeFax = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						} else if (phoneType.equals("5")) {
							vi.workFax = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						} else if (phoneType.equals("6")) {
							vi.otherFax = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						} else if (phoneType.equals("7")) {
							vi.carPhone = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						} else if (phoneType.equals("0")) {
							vi.otherPhone = ((JSVcardPhoneInfoValue) retOutputJSValue.phones
									.get(i)).jsGet_value();
						}
					}
				}
			}
			// Email codes match those of addNewVcard.
			if (retOutputJSValue.emails != null
					&& retOutputJSValue.emails.size() > 0) {
				String emailType = "";
				for (int i = 0; i < retOutputJSValue.emails.size(); i++) {
					emailType = ((JSVcardEmailInfoValue) retOutputJSValue.emails.get(i)).jsGet_type();
					if(null != emailType && emailType.length() >0){
						if (emailType.equals("1")) {
							vi.email = ((JSVcardEmailInfoValue) retOutputJSValue.emails
									.get(i)).jsGet_value();
						} else if (emailType.equals("2")) {
							vi.homeEmail = ((JSVcardEmailInfoValue) retOutputJSValue.emails
									.get(i)).jsGet_value();
						} else if (emailType.equals("3")) {
							vi.workEmail = ((JSVcardEmailInfoValue) retOutputJSValue.emails
									.get(i)).jsGet_value();
						} else if (emailType.equals("0")) {
							vi.otherEmail = ((JSVcardEmailInfoValue) retOutputJSValue.emails
									.get(i)).jsGet_value();
						}
					}
				}
			}
			retValue = VcardManager.addVcard(vi, groupNames);
		} catch (Exception e) {
		}
		return retValue;
	}

  /**
   * Both ids must be non-empty and numeric. parseInt's -1 default rejects non-numeric text before
   * VcardManager.addVcardToGroup is called.
   */
  public boolean jsFunction_addVcardToGroup(Object[] jsParams) {
    boolean retValue = false;
    String vcardId = getParamString(jsParams, 0);
    String groupId = getParamString(jsParams, 1);
    if ((vcardId == null) || (vcardId.length() <= 0)) {
      return retValue;
    }
    
    if ((groupId == null) || (groupId.length() <= 0)) {
      return retValue;
    }
    
    long vId = StringUtil.parseInt(vcardId, -1);
    if (-1 == vId) {
      return retValue;
    }
    
    int gId = StringUtil.parseInt(groupId, -1);
    if (-1 == gId) {
      return retValue;
    }
    
    retValue = VcardManager.addVcardToGroup(vId, gId);
    
    return retValue;
  }

  /**
   * Mirror of addVcardToGroup with the same validation; here both ids are parsed into int
   * variables.
   */
  public boolean jsFunction_removeVcardFromGroup(Object[] jsParams) {
    boolean retValue = false;
    String vcardId = getParamString(jsParams, 0);
    String groupId = getParamString(jsParams, 1);
    if ((vcardId == null) || (vcardId.length() <= 0)) {
      return retValue;
    }
    
    if ((groupId == null) || (groupId.length() <= 0)) {
      return retValue;
    }
    
    int vId = StringUtil.parseInt(vcardId, -1);
    if (-1 == vId) {
      return retValue;
    }
    
    int gId = StringUtil.parseInt(groupId, -1);
    if (-1 == gId) {
      return retValue;
    }
    
    retValue = VcardManager.removeVcardFromGroup(vId, gId);
    
    return retValue;
  }

  
  /**
   * Passes the raw id, which is null when no argument was given. Exceptions are logged and
   * reported as false.
   */
  public boolean jsFunction_removeNewVcard(Object[] jsParams) {
    boolean retValue = false;
    String id = getParamString(jsParams, 0);

    try {
      retValue = VcardManager.removeNewVcard(id);
    } catch (Exception e) {
      Log.e(tag, "jsFunction_removeVcard() " + e.getMessage());
    }

    return retValue;
  }

  // 删除联系人
  public boolean jsFunction_removeVcard(Object[] jsParams) {
    // VcardManager errors are logged under the removeVcard label and give false.
    boolean retValue = false;
    String uid = getParamString(jsParams, 0);

    try {
      retValue = VcardManager.removeVcard(uid);
    } catch (Exception e) {
      Log.e(tag, "jsFunction_removeVcard() " + e.getMessage());
    }

    return retValue;
  }

  // 设置联系人
  public boolean jsFunction_setVcard(Object[] jsParams) {
    // Updates contacts whose name equals the first argument. Each match gets the non-null script
    // fields copied over, VcardManager.removeVcard(id) runs, and then each edited copy is saved
    // again. With no match or no id, a new contact is inserted instead. The second argument must
    // be a JSVcardValue.
    boolean retValue = false;
    String id = getParamString(jsParams, 0);
    JSVcardValue retOutputJSValue = (JSVcardValue) jsParams[1];
    try {
      ArrayList resultList = VcardManager.getVcards(GaeaManager.getTopActivity());
      boolean isExit = false;
      ArrayList matched = new ArrayList();

      // The full list is loaded once and matched by name, not by record id, so two contacts with
      // the same name are both edited and re-saved.
      for (int i = 0; i < resultList.size(); i++) {
        VcardInfo value = (VcardInfo) resultList.get(i);
        String name = retOutputJSValue.jsGet_name();
        String mobile = retOutputJSValue.jsGet_mobile();
        String phone = retOutputJSValue.jsGet_phone();
        String address = retOutputJSValue.jsGet_address();
        String email = retOutputJSValue.jsGet_email();

        // 如果找到联系人
        if (id != null && value != null && value.name != null
            && id.equals(value.name)) {
          if (name != null) {
            value.name = name;
          }
          if (phone != null) {
            value.phone = phone;
          }
          if (mobile != null) {
            value.mobile = mobile;
          }
          if (address != null) {
            value.address = address;
          }
          if (email != null) {
            value.email = email;
          }
          isExit = true;
          matched.add(value);
        }
      }

      // Removal comes before the saves, so the edited copies are written after the old entry is
      // removed. retValue is reset here and ends up reflecting only the last saveVcard result.
      if (id != null && isExit) {
        VcardManager.removeVcard(id);
        retValue = false;

        for (int i = 0; i < resultList.size(); i++) {
          VcardInfo value = (VcardInfo) resultList.get(i);
          // 如果找到联系人
          if (matched.contains(value)) {
            String uid = VcardManager.saveVcard(value);
            retValue = uid.length() > 0;
          }
        }
      } else {
        // The insert branch stores the script's mobile value in the phone field; the phone getter
        // is not used here.
        VcardInfo vi = new VcardInfo();
        vi.name = retOutputJSValue.jsGet_name();
        vi.phone = retOutputJSValue.jsGet_mobile();
        vi.address = retOutputJSValue.jsGet_address();
        vi.email = retOutputJSValue.jsGet_email();

        retValue = VcardManager.insertVcard(vi);
      }

    } catch (Exception e) {
      retValue = false;
    }

    return retValue;
  }

  /**
   * With a non-empty id, it loads the stored contact, copies every field, overlays non-empty
   * script values and typed lists, and saves through VcardManager.setNewVcard with the id parsed
   * as an int (-1 if not numeric). Without an id, or when anything on that path throws, the
   * contact is created through jsFunction_addNewVcard with no group names. Returns the resulting
   * id string, or "".
   */
  public String jsFunction_setNewVcard(Object[] jsParams) {
    String id = getParamString(jsParams, 0);
    JSVcardValue retOutputJSValue = (JSVcardValue) jsParams[1];
    String retValue;
    if ((id != null) && (id.length() > 0)) {
      try {
        VcardInfo vi = new VcardInfo();
        String name = retOutputJSValue.jsGet_name();
        String mobile = retOutputJSValue.jsGet_mobile();
        String phone = retOutputJSValue.jsGet_phone();
        String address = retOutputJSValue.jsGet_address();
        String email = retOutputJSValue.jsGet_email();
        String birthday = retOutputJSValue.jsGet_birthday();
        // 先取出原有联系人信息，再用传入的值覆盖
        VcardInfo old = VcardManager.getNewVcard(id);
        vi.name = old.name;
        vi.phone = old.phone;
        vi.mobile = old.mobile;
        vi.carPhone = old.carPhone;
        vi.workPhone = old.workPhone;
        vi.homeFax = old.homeFax;
        vi.workFax = old.workFax;
        vi.otherPhone = old.otherPhone;
        vi.otherFax = old.otherFax;
        vi.email = old.email;
        vi.homeEmail = old.homeEmail;
        vi.workEmail = old.workEmail;
        vi.otherEmail = old.otherEmail;
        vi.address = old.address;
        vi.birthday = old.birthday;
        vi.company = old.company;
        // Empty strings count as absent, so a script cannot clear a stored field through these
        // scalar properties; the stored value stays.
        if (name != null && name.length() > 0) {
          vi.name = name;
        }
        if (phone != null && phone.length() > 0) {
          vi.phone = phone;
        }
        if (mobile != null && mobile.length() > 0) {
          vi.mobile = mobile;
        }
        if (address != null && address.length() > 0) {
          vi.address = address;
        }
        if (email != null && email.length() > 0) {
          vi.email = email;
        }
        if (birthday != null && birthday.length() > 0) {
          vi.birthday = birthday;
        }
        // Typed lists are applied after the scalar overlay, so a type "2" entry wins over the
        // mobile property.
        if (retOutputJSValue.phones != null && retOutputJSValue.phones.size() > 0) {
          String phoneType = "";
          for (int i = 0; i < retOutputJSValue.phones.size(); i++) {
            phoneType = ((JSVcardPhoneInfoValue) retOutputJSValue.phones.get(i)).jsGet_type();
            if (null != phoneType && phoneType.length() > 0) {
              if (phoneType.equals("1")) {
                vi.phone = ((JSVcardPhoneInfoValue) retOutputJSValue.phones.get(i)).jsGet_value();
              } else if (phoneType.equals("2")) {
                vi.mobile = ((JSVcardPhoneInfoValue) retOutputJSValue.phones.get(i)).jsGet_value();
              } else if (phoneType.equals("3")) {
                vi.workPhone = ((JSVcardPhoneInfoValue) retOutputJSValue.phones.get(i)).jsGet_value();
              } else if (phoneType.equals("4")) {
                vi.homeFax = ((JSVcardPhoneInfoValue) retOutputJSValue.phones.get(i)).jsGet_value();
              } else if (phoneType.equals("5")) {
                vi.workFax = ((JSVcardPhoneInfoValue) retOutputJSValue.phones.get(i)).jsGet_value();
              } else if (phoneType.equals("6")) {
                vi.otherFax = ((JSVcardPhoneInfoValue) retOutputJSValue.phones.get(i)).jsGet_value();
              } else if (phoneType.equals("7")) {
                vi.carPhone = ((JSVcardPhoneInfoValue) retOutputJSValue.phones.get(i)).jsGet_value();
              } else if (phoneType.equals("0")) {
                vi.otherPhone = ((JSVcardPhoneInfoValue) retOutputJSValue.phones.get(i)).jsGet_value();
              }
            }
          }
        }
        if (retOutputJSValue.emails != null && retOutputJSValue.emails.size() > 0) {
          String emailType = "";
          for (int i = 0; i < retOutputJSValue.emails.size(); i++) {
            emailType = ((JSVcardEmailInfoValue) retOutputJSValue.emails.get(i)).jsGet_type();
            if (null != emailType && emailType.length() > 0) {
              if (emailType.equals("1")) {
                vi.email = ((JSVcardEmailInfoValue) retOutputJSValue.emails.get(i)).jsGet_value();
              } else if (emailType.equals("2")) {
                vi.homeEmail = ((JSVcardEmailInfoValue) retOutputJSValue.emails.get(i)).jsGet_value();
              } else if (emailType.equals("3")) {
                vi.workEmail = ((JSVcardEmailInfoValue) retOutputJSValue.emails.get(i)).jsGet_value();
              } else if (emailType.equals("0")) {
                vi.otherEmail = ((JSVcardEmailInfoValue) retOutputJSValue.emails.get(i)).jsGet_value();
              }
            }
          }
        }
        retValue = VcardManager.setNewVcard(vi, StringUtil.parseInt(id, -1));
      } catch (Exception e) {
        // A null stored contact makes old.name throw, so this fallback also covers ids that no
        // longer exist; the contact is then created fresh from the script value.
        retValue = retOutputJSValue != null ? jsFunction_addNewVcard(new Object[]{retOutputJSValue, ""}) : "";
      }
    } else {
      retValue = retOutputJSValue != null ? jsFunction_addNewVcard(new Object[]{retOutputJSValue, ""}) : "";
    }
    return retValue;
  }
  
  /**
   * Converts the stored contact into a JSVcardValue. Each non-empty phone and email field becomes
   * a typed entry using the same codes addNewVcard reads, so the object can be edited and passed
   * back to setNewVcard. Returns null when the id argument is missing, when VcardManager finds
   * nothing, or on any exception.
   */
  public Object jsFunction_getNewVcard(Object[] jsParams) {
    String id = getParamString(jsParams, 0);
    JSVcardValue rtnValue = null;
    if ((id == null) || (id.length() < 0)) {
    	return rtnValue;
	}
    
    try {
		VcardInfo info = VcardManager.getNewVcard(id);
		
		if(info != null){
			rtnValue = new JSVcardValue();
			rtnValue.jsSet_name(info.name);
			rtnValue.jsSet_id(info.id);
			
			// The mobile property is first filled from phone and then replaced by mobile when that
			// exists, so it shows mobile if present and phone otherwise.
			if(info.phone != null &&info.phone.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				rtnValue.jsSet_mobile(info.phone);
				jsViv.jsSet_type("1");
				jsViv.jsSet_value(info.phone);
				rtnValue.phones.add(jsViv);
			}
			
			if(info.mobile != null &&info.mobile.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				rtnValue.jsSet_mobile(info.mobile);
				jsViv.jsSet_type("2");
				jsViv.jsSet_value(info.mobile);
				rtnValue.phones.add(jsViv);
				rtnValue.jsSet_mobile(info.mobile);
			}
			
			if(info.workPhone != null &&info.workPhone.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				jsViv.jsSet_type("3");
				jsViv.jsSet_value(info.workPhone);
				rtnValue.phones.add(jsViv);
			}
			
			if(info.homeFax != null &&info.homeFax.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				jsViv.jsSet_type("4");
				jsViv.jsSet_value(info.homeFax);
				rtnValue.phones.add(jsViv);
			}
			
			if(info.workFax != null &&info.workFax.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				jsViv.jsSet_type("5");
				jsViv.jsSet_value(info.workFax);
				rtnValue.phones.add(jsViv);
			}
			
			if(info.otherFax != null &&info.otherFax.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				jsViv.jsSet_type("6");
				jsViv.jsSet_value(info.otherFax);
				rtnValue.phones.add(jsViv);
			}
			
			if(info.carPhone != null &&info.carPhone.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				jsViv.jsSet_type("7");
				jsViv.jsSet_value(info.carPhone);
				rtnValue.phones.add(jsViv);
			}
			
			if(info.otherPhone != null &&info.otherPhone.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				jsViv.jsSet_type("0");
				jsViv.jsSet_value(info.otherPhone);
				rtnValue.phones.add(jsViv);
			}

			if(info.email != null&&info.email.length()>0){
				JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
				jsViv.jsSet_type("1");
				jsViv.jsSet_value(info.email);
				rtnValue.emails.add(jsViv);

			}
			
			if(info.homeEmail != null&&info.homeEmail.length()>0){
				JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
				jsViv.jsSet_type("2");
				jsViv.jsSet_value(info.homeEmail);
				rtnValue.emails.add(jsViv);
			}
			
			if(info.workEmail != null&&info.workEmail.length()>0){
				JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
				jsViv.jsSet_type("3");
				jsViv.jsSet_value(info.workEmail);
				rtnValue.emails.add(jsViv);
			}
			
			if(info.otherEmail != null&&info.otherEmail.length()>0){
				JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
				jsViv.jsSet_type("0");
				jsViv.jsSet_value(info.otherEmail);
				rtnValue.emails.add(jsViv);
			}
			
			if(info.address != null&&info.address.length()>0){
				rtnValue.jsSet_address(info.address);
			}
			
			if(info.email != null&&info.email.length()>0){
				rtnValue.jsSet_email(info.email);
			}
			
			if(info.birthday != null&&info.birthday.length()>0){
				rtnValue.jsSet_birthday(info.birthday);
			}
			
			if(info.company != null&&info.company.length()>0){
            	rtnValue.jsSet_company(info.company);
            }
			
			// Group info is attached only with a non-empty groupId. isSystem is true exactly when
			// groupIsSystem is the text "true"; a null groupIsSystem throws here, and the catch
			// turns that into a null result.
			if(info.groupId != null&&info.groupId.length()>0){
				JSVcardGroupInfoValue jsgv = new JSVcardGroupInfoValue();
				jsgv.jsSet_id(info.groupId);
				jsgv.jsSet_name(info.groupName);
				if(info.groupIsSystem.equals("true")){
					jsgv.jsSet_isSystem(true);
				}else{
					jsgv.jsSet_isSystem(false);
				}
				rtnValue.jsSet_groupInfo(jsgv);
			} 		
		}
	} catch (Exception e) {
		return null;
	}
    
	return rtnValue;
  }
  
  /**
   * Looks a contact up by name and always returns a JSVcardValue. It is empty when the argument is
   * missing, when no contact is found, or when the stored name differs from the argument.
   * Exceptions are swallowed, so a failure midway returns a partly filled object.
   */
  public Object jsFunction_getVcard(Object[] jsParams) {
    String id = getParamString(jsParams, 0);
    JSVcardValue rtnValue = new JSVcardValue();
    if (id == null) {
    	return rtnValue;
	}
    
    try {
		VcardInfo info = VcardManager.getVcard(id);
		
		// Copying happens only when the stored name equals the argument exactly, case included.
		if(info != null && id!=null &&id.equals(info.name)){
			rtnValue.jsSet_id(info.id);
			rtnValue.jsSet_name(info.name);
			
			if(info.phone != null && info.phone.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				rtnValue.jsSet_mobile(info.phone);
				jsViv.jsSet_type("1");
				jsViv.jsSet_value(info.phone);
				rtnValue.phones.add(jsViv);
			}
			
			if(info.mobile != null && info.mobile.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				rtnValue.jsSet_mobile(info.mobile);
				jsViv.jsSet_type("2");
				jsViv.jsSet_value(info.mobile);
				rtnValue.phones.add(jsViv);
				rtnValue.jsSet_mobile(info.mobile);
			}
			
			if(info.workPhone != null && info.workPhone.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				jsViv.jsSet_type("3");
				jsViv.jsSet_value(info.workPhone);
				rtnValue.phones.add(jsViv);
			}
			
			if(info.homeFax != null && info.homeFax.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				jsViv.jsSet_type("4");
				jsViv.jsSet_value(info.homeFax);
				rtnValue.phones.add(jsViv);
			}
			
			if(info.workFax != null && info.workFax.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				jsViv.jsSet_type("5");
				jsViv.jsSet_value(info.workFax);
				rtnValue.phones.add(jsViv);
			}
			
			if(info.otherFax != null && info.otherFax.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				jsViv.jsSet_type("6");
				jsViv.jsSet_value(info.otherFax);
				rtnValue.phones.add(jsViv);
			}
			
			if(info.carPhone != null && info.carPhone.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				jsViv.jsSet_type("7");
				jsViv.jsSet_value(info.carPhone);
				rtnValue.phones.add(jsViv);
			}
			
			if(info.otherPhone != null && info.otherPhone.length()>0){
				JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
				jsViv.jsSet_type("0");
				jsViv.jsSet_value(info.otherPhone);
				rtnValue.phones.add(jsViv);
			}

			if(info.email != null&&info.email.length()>0){
				JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
				jsViv.jsSet_type("1");
				jsViv.jsSet_value(info.email);
				rtnValue.emails.add(jsViv);

			}
			
			if(info.homeEmail != null&&info.homeEmail.length()>0){
				JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
				jsViv.jsSet_type("2");
				jsViv.jsSet_value(info.homeEmail);
				rtnValue.emails.add(jsViv);
			}
			
			if(info.workEmail != null&&info.workEmail.length()>0){
				JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
				jsViv.jsSet_type("3");
				jsViv.jsSet_value(info.workEmail);
				rtnValue.emails.add(jsViv);
			}
			
			if(info.otherEmail != null&&info.otherEmail.length()>0){
				JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
				jsViv.jsSet_type("0");
				jsViv.jsSet_value(info.otherEmail);
				rtnValue.emails.add(jsViv);
			}
			
			if(info.address != null&&info.address.length()>0){
				rtnValue.jsSet_address(info.address);
			}
			
			if(info.email != null&&info.email.length()>0){
				rtnValue.jsSet_email(info.email);
			}
			
			if(info.birthday != null&&info.birthday.length()>0){
				rtnValue.jsSet_birthday(info.birthday);
			}
			
			if(info.company != null&&info.company.length()>0){
            	rtnValue.jsSet_company(info.company);
            }
			
			if(info.groupId != null&&info.groupId.length()>0){
				JSVcardGroupInfoValue jsgv = new JSVcardGroupInfoValue();
				jsgv.jsSet_id(info.groupId);
				jsgv.jsSet_name(info.groupName);
				if(info.groupIsSystem.equals("true")){
					jsgv.jsSet_isSystem(true);
				}else{
					jsgv.jsSet_isSystem(false);
				}
				rtnValue.jsSet_groupInfo(jsgv);
			} 		
		}
	} catch (Exception e) {
	}
    
	return rtnValue;
  }
  
  /**
   * With exactly one argument, it is taken as a group id; with none or several, all contacts are
   * listed. Each VcardInfo is converted as in getVcard, with id, name, typed phones and emails,
   * address, birthday, company and group. A failure partway is logged, and the contacts converted
   * so far are returned.
   */
  public Object jsFunction_getVcards(Object[] jsParams) {
    ArrayList lst = new ArrayList(0);
    String groupId = null;
    if (jsParams != null
		&& jsParams.length != 0) {
			if (jsParams.length == 1) {
				groupId = getParamString(jsParams, 0);
			} else {
				new NativeArray(0);
			}
		}
    
    Activity activity = GaeaManager.getTopActivity();
    ArrayList resultList = null;
    // "undefined" is what getParamString produces for a JS undefined argument, so it is treated
    // like no group.
    if((groupId != null)&&(groupId.length()>0)&& !(groupId.equalsIgnoreCase("undefined"))){
    	resultList = VcardManager.getVcardsByGroup(activity, groupId);
    }else{//获取全部联系人
    	resultList = VcardManager.getVcards(activity);
    }

    try {
      // 处理结果
      int nlen = resultList.size();

      for (int i = 0; i < nlen; i++) {
        // 取一条记录
        VcardInfo vcardInfo = (VcardInfo) resultList.get(i);
        // 创建联系人对象
        JSVcardValue ji = new JSVcardValue();
        ji.jsSet_id(vcardInfo.id);
        ji.jsSet_name(vcardInfo.name);
        
        // The mobile property holds mobile when present and phone otherwise, as in getNewVcard.
        if(vcardInfo.phone != null &&vcardInfo.phone.length()>0){
			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
			ji.jsSet_mobile(vcardInfo.phone);
			jsViv.jsSet_type("1");
			jsViv.jsSet_value(vcardInfo.phone);
			ji.phones.add(jsViv);
		}
		
		if(vcardInfo.mobile != null &&vcardInfo.mobile.length()>0){
			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
			ji.jsSet_mobile(vcardInfo.mobile);
			jsViv.jsSet_type("2");
			jsViv.jsSet_value(vcardInfo.mobile);
			ji.phones.add(jsViv);
			ji.jsSet_mobile(vcardInfo.mobile);
		}
		
		if(vcardInfo.workPhone != null &&vcardInfo.workPhone.length()>0){
			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
			jsViv.jsSet_type("3");
			jsViv.jsSet_value(vcardInfo.workPhone);
			ji.phones.add(jsViv);
		}
		
		if(vcardInfo.homeFax != null &&vcardInfo.homeFax.length()>0){
			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
			jsViv.jsSet_type("4");
			jsViv.jsSet_value(vcardInfo.homeFax);
			ji.phones.add(jsViv);
		}
		
		if(vcardInfo.workFax != null &&vcardInfo.workFax.length()>0){
			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
			jsViv.jsSet_type("5");
			jsViv.jsSet_value(vcardInfo.workFax);
			ji.phones.add(jsViv);
		}
		
		if(vcardInfo.otherFax != null &&vcardInfo.otherFax.length()>0){
			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
			jsViv.jsSet_type("6");
			jsViv.jsSet_value(vcardInfo.otherFax);
			ji.phones.add(jsViv);
		}
		
		if(vcardInfo.carPhone != null &&vcardInfo.carPhone.length()>0){
			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
			jsViv.jsSet_type("7");
			jsViv.jsSet_value(vcardInfo.carPhone);
			ji.phones.add(jsViv);
		}
		
		if(vcardInfo.otherPhone != null &&vcardInfo.otherPhone.length()>0){
			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
			jsViv.jsSet_type("0");
			jsViv.jsSet_value(vcardInfo.otherPhone);
			ji.phones.add(jsViv);
		}

		if(vcardInfo.email != null&&vcardInfo.email.length()>0){
			JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
			jsViv.jsSet_type("1");
			jsViv.jsSet_value(vcardInfo.email);
			ji.emails.add(jsViv);
		}
		
		if(vcardInfo.homeEmail != null&&vcardInfo.homeEmail.length()>0){
			JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
			jsViv.jsSet_type("2");
			jsViv.jsSet_value(vcardInfo.homeEmail);
			ji.emails.add(jsViv);
		}
		
		if(vcardInfo.workEmail != null&&vcardInfo.workEmail.length()>0){
			JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
			jsViv.jsSet_type("3");
			jsViv.jsSet_value(vcardInfo.workEmail);
			ji.emails.add(jsViv);
		}
		
		if(vcardInfo.otherEmail != null&&vcardInfo.otherEmail.length()>0){
			JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
			jsViv.jsSet_type("0");
			jsViv.jsSet_value(vcardInfo.otherEmail);
			ji.emails.add(jsViv);
		}
	
		if(vcardInfo.address != null&&vcardInfo.address.length()>0){
			ji.jsSet_address(vcardInfo.address);
		}
		
		if(vcardInfo.email != null&&vcardInfo.email.length()>0){
			ji.jsSet_email(vcardInfo.email);
		}
		
		if(vcardInfo.birthday != null&&vcardInfo.birthday.length()>0){
			ji.jsSet_birthday(vcardInfo.birthday);
		}
		
		if(vcardInfo.company != null&&vcardInfo.company.length()>0){
        	ji.jsSet_company(vcardInfo.company);
        }
		
		// Same group conversion as getNewVcard; groupIsSystem must be non-null when a groupId
		// exists.
		if(vcardInfo.groupId != null&&vcardInfo.groupId.length()>0){
			JSVcardGroupInfoValue jsgv = new JSVcardGroupInfoValue();
			jsgv.jsSet_id(vcardInfo.groupId);
			jsgv.jsSet_name(vcardInfo.groupName);
			if(vcardInfo.groupIsSystem.equals("true")){
				jsgv.jsSet_isSystem(true);
			}else{
				jsgv.jsSet_isSystem(false);
			}
			ji.jsSet_groupInfo(jsgv);
		}
        
        lst.add(ji);
      } // end for
    } catch (Exception e) {
      Log.e(tag, "jsFunction_getVcards() " + e.getMessage());
    }

    return new NativeArray(lst.toArray());
  }
  
  /**
   * Searches by name and keeps entries whose name contains the query, case-sensitively, so "Li"
   * keeps "Lisa" and "Bili" but not "lisa". A missing argument returns an empty Java ArrayList
   * instead of a NativeArray. Errors are printed, and the matches gathered so far are returned.
   */
  public Object jsFunction_getVcardsByName(Object[] jsParams) {
    String name = getParamString(jsParams, 0);

    ArrayList lst = new ArrayList(0);

    if (name == null) {
      return lst;
    }

    try {
      ArrayList resultList = VcardManager.getVcardsByName(name);

      // 处理结果
      int nlen = resultList.size();

      for (int i = 0; i < nlen; i++) {
        // 取一条记录
        VcardInfo vcardInfo = (VcardInfo) resultList.get(i);

        // This contains() check runs on every row VcardManager.getVcardsByName returned and keeps
        // only those whose stored name holds the query.
        if (name != null && (vcardInfo.name).contains(name)) {
          // 创建联系人对象
          JSVcardValue ji = new JSVcardValue();
          
          if(vcardInfo.id != null && vcardInfo.id.length()>0) {
       		  ji.jsSet_id(vcardInfo.id);
       	  }
          
          if(vcardInfo.phone != null &&vcardInfo.phone.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			ji.jsSet_mobile(vcardInfo.phone);
      			jsViv.jsSet_type("1");
      			jsViv.jsSet_value(vcardInfo.phone);
      			ji.phones.add(jsViv);
      		}
      		
      		if(vcardInfo.mobile != null &&vcardInfo.mobile.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			ji.jsSet_mobile(vcardInfo.mobile);
      			jsViv.jsSet_type("2");
      			jsViv.jsSet_value(vcardInfo.mobile);
      			ji.phones.add(jsViv);
      			ji.jsSet_mobile(vcardInfo.mobile);
      			// The name is set here when a mobile exists, and again below whenever it is
      			// non-empty, so a contact with a name always carries it.
      			ji.jsSet_name(vcardInfo.name);
      		}
      		
      		if(vcardInfo.workPhone != null &&vcardInfo.workPhone.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			jsViv.jsSet_type("3");
      			jsViv.jsSet_value(vcardInfo.workPhone);
      			ji.phones.add(jsViv);
      		}
      		
      		if(vcardInfo.homeFax != null &&vcardInfo.homeFax.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			jsViv.jsSet_type("4");
      			jsViv.jsSet_value(vcardInfo.homeFax);
      			ji.phones.add(jsViv);
      		}
      		
      		if(vcardInfo.workFax != null &&vcardInfo.workFax.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			jsViv.jsSet_type("5");
      			jsViv.jsSet_value(vcardInfo.workFax);
      			ji.phones.add(jsViv);
      		}
      		
      		if(vcardInfo.otherFax != null &&vcardInfo.otherFax.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			jsViv.jsSet_type("6");
      			jsViv.jsSet_value(vcardInfo.otherFax);
      			ji.phones.add(jsViv);
      		}
      		
      		if(vcardInfo.carPhone != null &&vcardInfo.carPhone.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			jsViv.jsSet_type("7");
      			jsViv.jsSet_value(vcardInfo.carPhone);
      			ji.phones.add(jsViv);
      		}
      		
      		if(vcardInfo.otherPhone != null &&vcardInfo.otherPhone.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			jsViv.jsSet_type("0");
      			jsViv.jsSet_value(vcardInfo.otherPhone);
      			ji.phones.add(jsViv);
      		}

      		if(vcardInfo.email != null&&vcardInfo.email.length()>0){
      			JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
      			jsViv.jsSet_type("1");
      			jsViv.jsSet_value(vcardInfo.email);
      			ji.emails.add(jsViv);
      		}
      		
      		if(vcardInfo.homeEmail != null&&vcardInfo.homeEmail.length()>0){
      			JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
      			jsViv.jsSet_type("2");
      			jsViv.jsSet_value(vcardInfo.homeEmail);
      			ji.emails.add(jsViv);
      		}
      		
      		if(vcardInfo.workEmail != null&&vcardInfo.workEmail.length()>0){
      			JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
      			jsViv.jsSet_type("3");
      			jsViv.jsSet_value(vcardInfo.workEmail);
      			ji.emails.add(jsViv);
      		}
      		
      		if(vcardInfo.otherEmail != null&&vcardInfo.otherEmail.length()>0){
      			JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
      			jsViv.jsSet_type("0");
      			jsViv.jsSet_value(vcardInfo.otherEmail);
      			ji.emails.add(jsViv);
      		}
      		
      		if(vcardInfo.address != null&&vcardInfo.address.length()>0){
      			ji.jsSet_address(vcardInfo.address);
      		}
      		
      		if(vcardInfo.email != null&&vcardInfo.email.length()>0){
      			ji.jsSet_email(vcardInfo.email);
      		}
      		
      		if(vcardInfo.birthday != null&&vcardInfo.birthday.length()>0){
      			ji.jsSet_birthday(vcardInfo.birthday);
      		}
      		
      		if(vcardInfo.company != null&&vcardInfo.company.length()>0){
            	ji.jsSet_company(vcardInfo.company);
            }
      		
      		if(vcardInfo.name != null&&vcardInfo.name.length()>0){
      			ji.jsSet_name(vcardInfo.name);
      		}
      		
      		if(vcardInfo.groupId != null&&vcardInfo.groupId.length()>0){
      			JSVcardGroupInfoValue jsgv = new JSVcardGroupInfoValue();
      			jsgv.jsSet_id(vcardInfo.groupId);
      			jsgv.jsSet_name(vcardInfo.groupName);
      			if(vcardInfo.groupIsSystem.equals("true")){
      				jsgv.jsSet_isSystem(true);
      			}else{
      				jsgv.jsSet_isSystem(false);
      			}
      			ji.jsSet_groupInfo(jsgv);
      		}
        	
          lst.add(ji);
        }
      } // end for
    } catch (Exception e) {
      e.printStackTrace();
    }

    return new NativeArray(lst.toArray());
  }

  /**
   * Loads every contact and keeps those whose phone or mobile contains the query as a substring,
   * so "555" matches a mobile of "0555123". Work, car, fax and other numbers are not searched. A
   * missing argument returns an empty Java ArrayList.
   */
  public Object jsFunction_getVcardsByPhone(Object[] jsParams) {
    String phone = getParamString(jsParams, 0);

    ArrayList lst = new ArrayList(0);

    if (phone == null) {
      return lst;
    }

    Activity activity = GaeaManager.getTopActivity();

    try {
      ArrayList resultList = VcardManager.getVcards(activity);

      // 处理结果
      int nlen = resultList.size();

      for (int i = 0; i < nlen; i++) {
        // 取一条记录
        VcardInfo vcardInfo = (VcardInfo) resultList.get(i);

        if ((phone != null && vcardInfo.phone != null && vcardInfo.phone.contains(phone))
            || (vcardInfo.mobile != null && vcardInfo.mobile.contains(phone))) {
          // 创建联系人对象
          JSVcardValue ji = new JSVcardValue();
          
          if(vcardInfo.id != null && vcardInfo.id.length()>0) {
       		  ji.jsSet_id(vcardInfo.id);
       	  }
          
          if(vcardInfo.name != null && vcardInfo.name.length()>0) {
        	  ji.jsSet_name(vcardInfo.name);
          }
          
          if(vcardInfo.phone != null &&vcardInfo.phone.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			ji.jsSet_mobile(vcardInfo.phone);
      			jsViv.jsSet_type("1");
      			jsViv.jsSet_value(vcardInfo.phone);
      			ji.phones.add(jsViv);
      		}
      		
      		if(vcardInfo.mobile != null &&vcardInfo.mobile.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			ji.jsSet_mobile(vcardInfo.mobile);
      			jsViv.jsSet_type("2");
      			jsViv.jsSet_value(vcardInfo.mobile);
      			ji.phones.add(jsViv);
      			ji.jsSet_mobile(vcardInfo.mobile);
      		}
      		
      		if(vcardInfo.workPhone != null &&vcardInfo.workPhone.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			jsViv.jsSet_type("3");
      			jsViv.jsSet_value(vcardInfo.workPhone);
      			ji.phones.add(jsViv);
      		}
      		
      		if(vcardInfo.homeFax != null &&vcardInfo.homeFax.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			jsViv.jsSet_type("4");
      			jsViv.jsSet_value(vcardInfo.homeFax);
      			ji.phones.add(jsViv);
      		}
      		
      		if(vcardInfo.workFax != null &&vcardInfo.workFax.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			jsViv.jsSet_type("5");
      			jsViv.jsSet_value(vcardInfo.workFax);
      			ji.phones.add(jsViv);
      		}
      		
      		if(vcardInfo.otherFax != null &&vcardInfo.otherFax.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			jsViv.jsSet_type("6");
      			jsViv.jsSet_value(vcardInfo.otherFax);
      			ji.phones.add(jsViv);
      		}
      		
      		if(vcardInfo.carPhone != null &&vcardInfo.carPhone.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			jsViv.jsSet_type("7");
      			jsViv.jsSet_value(vcardInfo.carPhone);
      			ji.phones.add(jsViv);
      		}
      		
      		if(vcardInfo.otherPhone != null &&vcardInfo.otherPhone.length()>0){
      			JSVcardPhoneInfoValue jsViv = new JSVcardPhoneInfoValue();
      			jsViv.jsSet_type("0");
      			jsViv.jsSet_value(vcardInfo.otherPhone);
      			ji.phones.add(jsViv);
      		}

      		if(vcardInfo.email != null&&vcardInfo.email.length()>0){
      			JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
      			jsViv.jsSet_type("1");
      			jsViv.jsSet_value(vcardInfo.email);
      			ji.emails.add(jsViv);
      		}
      		
      		if(vcardInfo.homeEmail != null&&vcardInfo.homeEmail.length()>0){
      			JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
      			jsViv.jsSet_type("2");
      			jsViv.jsSet_value(vcardInfo.homeEmail);
      			ji.emails.add(jsViv);
      		}
      		
      		if(vcardInfo.workEmail != null&&vcardInfo.workEmail.length()>0){
      			JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
      			jsViv.jsSet_type("3");
      			jsViv.jsSet_value(vcardInfo.workEmail);
      			ji.emails.add(jsViv);
      		}
      		
      		if(vcardInfo.otherEmail != null&&vcardInfo.otherEmail.length()>0){
      			JSVcardEmailInfoValue jsViv = new JSVcardEmailInfoValue();
      			jsViv.jsSet_type("0");
      			jsViv.jsSet_value(vcardInfo.otherEmail);
      			ji.emails.add(jsViv);
      		}
      		
      		if(vcardInfo.address != null&&vcardInfo.address.length()>0){
      			ji.jsSet_address(vcardInfo.address);
      		}
      		
      		if(vcardInfo.email != null&&vcardInfo.email.length()>0){
      			ji.jsSet_email(vcardInfo.email);
      		}
      		
      		if(vcardInfo.birthday != null&&vcardInfo.birthday.length()>0){
      			ji.jsSet_birthday(vcardInfo.birthday);
      		}
      		
      		if(vcardInfo.company != null&&vcardInfo.company.length()>0){
            	ji.jsSet_company(vcardInfo.company);
            }
      		
      		if(vcardInfo.groupId != null&&vcardInfo.groupId.length()>0){
      			JSVcardGroupInfoValue jsgv = new JSVcardGroupInfoValue();
      			jsgv.jsSet_id(vcardInfo.groupId);
      			jsgv.jsSet_name(vcardInfo.groupName);
      			if(vcardInfo.groupIsSystem.equals("true")){
      				jsgv.jsSet_isSystem(true);
      			}else{
      				jsgv.jsSet_isSystem(false);
      			}
      			ji.jsSet_groupInfo(jsgv);
      		}       	      		
          lst.add(ji);
        }
      } // end for
    } catch (Exception e) {
      e.printStackTrace();
    }

    return new NativeArray(lst.toArray());
  }

  // 获取当前应用ID
  public String jsFunction_getAppId() {
    // Service 0 of the EventDispatcher is the PageManager. Returns the appId of its current
    // window, or null when no window is current.
    WindowManager2 mgr = ((PageManager) EventDispatcher.getInstance()
        .getService(0))
        .getCurrentWindow();
    return mgr == null ? null : mgr.appId;
  }

  // 获取当前应用的保存路径
  public String jsFunction_getAppPath() {
    // Builds <root>apps/<appId> from the page behind window_, with no trailing separator; it
    // requires a window-bound instance.
    return AppConfig.getRootPath() + "apps/"
        + window_.getPageWindow().appId;
  }

  // 根据应用ID，获取应用的私有数据库
  public JSDateBaseValue jsFunction_getAppDb(Object[] jsParams) {
    // Walks the window stack from the top (highest index) down and uses the first window with this
    // appId that has an open database; a matching window without one is skipped. The handle goes
    // into the static tempDataBase before the wrapper is built. Returns null when no window
    // qualifies.
    String appId = getParamString(jsParams, 0);
    PageManager pmgr = (PageManager) EventDispatcher.getInstance()
        .getService(0);
    for (int i = pmgr.getStackCount() - 1; i >= 0; i--) {
      WindowManager2 windowManager = (WindowManager2) pmgr.getStacks()
          .get(i);
      if (windowManager.appId.equals(appId)) {
        if (windowManager.appDatabase != null) {
          tempDataBase = windowManager.appDatabase;
          JSDateBaseValue value = new JSDateBaseValue(glob_, null);
          return value;
        }
      }
    }
    return null;
  }

  // 获取设备上应用的信息
  public Object jsFunction_getApplicationInfos() {
    // Every installed entry is marked LOCALSETUPED before being wrapped, which writes that status
    // into the ConnParams objects filled by StringUtil.loadInstalledApps.
    ArrayList lst = new ArrayList();
    try {
      ArrayList<ConnParams> apps = new ArrayList<ConnParams>();
      StringUtil.loadInstalledApps(apps);

      int iSize = apps.size();
      for (int iTmp = 0; iTmp < iSize; iTmp++) {
        JSApplicationValue jsAppValue = new JSApplicationValue();
        jsAppValue.info_ = apps.get(iTmp);
        jsAppValue.info_.status = AppStatus.LOCALSETUPED;
        lst.add(jsAppValue);
      }
    } catch (Exception e) {
      Log.e(tag, "jsFunction_getApplicationInfos() " + e.getMessage());
    }
    return new NativeArray(lst.toArray());
  }

  /**
   * Each call creates a separate player object bound to glob_.
   */
  public JSAudioPlayerValue jsFunction_getAudioPlayer() {
    return new JSAudioPlayerValue(glob_);
  }

  // 获取DOM内容区域域的高度值
  public int jsFunction_getBodyHeight() {
    // Scans the root element's direct children for the first view of type 3 and returns its bounds
    // height, converted from pixels to dip; 0 when absent. getHeaderHeight and getFooterHeight use
    // the same scan with other type codes.
    int result = 0;
    ContainerElement rootView = (ContainerElement) (window_.getPageWindow().rootElement);
    for (int i = 0; i < rootView.children.size(); i++) {
      PageView pv = rootView.children.get(i);
      if (pv.getViewType() == 3) {
        result = ((ContainerElement) pv).getBounds().height;
        break;
      }
    }
    return StringUtil.pxToDip(result);
  }

  /**
   * The call type is read only when exactly one argument is given. A missing value unboxes null,
   * and the NullPointerException is swallowed, leaving type 0. Each CallRecord's number, name,
   * start, end and type are copied into a JS value.
   */
  public Object jsFunction_getCallRecords(Object[] jsParams) {

    int iType = 0;
    if (jsParams.length == 1) {
      try {
        iType = getParamInteger(jsParams, 0).intValue();
      } catch (Exception e) {
      }
    }

    ArrayList lst = new ArrayList();

    try {
      ArrayList dbResults = CallLogUtil.getCallRecords(iType);

      int iSize = dbResults.size();

      for (int i = 0; i < iSize; i++) {
        CallRecord record = (CallRecord) dbResults.get(i);
        JSCallRecordValue callRecord = new JSCallRecordValue();
        callRecord.jsSet_phoneNumber(record.phoneNumber);
        callRecord.jsSet_name(record.name);
        callRecord.jsSet_startTime(record.startTime);
        callRecord.jsSet_endTime(record.endTime);
        callRecord.jsSet_callType(record.callType);
        lst.add(callRecord);
      }
    } catch (Exception e) {
      Log.e(tag, "jsFunction_getCallRecords() " + e.getMessage());
    }

    return new NativeArray(lst.toArray());
  }

  // 获取基站信息
  public Object jsFunction_getCellIdInfo() {
    // Returns the first collected cell with a non-negative cellId. When none qualifies or
    // collection fails, an unfilled JSCellIdInfo is returned rather than null.
    JSCellIdInfo cellIdInfoVal = new JSCellIdInfo();
    try {
      ArrayList cellInfolst = CellInfoCollector.getInstance()
          .collectCells(GaeaManager.getAppContext());
      if ((cellInfolst != null) && (cellInfolst.size() > 0)) {
        int nCellSize = cellInfolst.size();
        for (int nLoop = 0; nLoop < nCellSize; nLoop++) {
          if ((((CellInfo) cellInfolst.get(nLoop)).cellId) >= 0) {
            // 设置赋值基站信息
            cellIdInfoVal.setCellIdInfo((CellInfo) cellInfolst.get(nLoop));
            break;
          }
        }

      }
    } catch (Exception e) {
      Log.e(tag, "jsFunction_getCellIdInfo() " + e.getMessage());
    }
    return cellIdInfoVal;
  }

  // 获取当前客户端的ID
  public String jsFunction_getClientId() {
    return StringUtil.getClientId();
  }

  // 获取剪贴板内容
  public String jsFunction_getClipboardContent() {
    // Uses the text-only android.text.ClipboardManager and returns "" rather than null when the
    // clipboard holds no text.
    ClipboardManager cm = (ClipboardManager) GaeaManager.appContext
        .getSystemService("clipboard");
    CharSequence textcs = cm.getText();
    return ((textcs != null) && (textcs.length() > 0)) ? textcs.toString() : "";
  }

  /**
   * Without arguments, asks NetworkUtil whether a connection is up with no type filter. With
   * exactly one, the value is parsed as a number and truncated, so "1.0" checks type 1. Text that
   * does not parse is logged, the type filter is dropped and itype stays -1. No top activity gives
   * false.
   */
  public boolean jsFunction_getConnectState(Object[] jsParams) {
    boolean retValue = false;
    Activity activity = GaeaManager.getTopActivity();
    if (activity == null) {
      return retValue;
    }

    boolean istate = false;
    int itype = -1;
    try {
      if (jsParams.length == 1) {
        istate = true;
        String svalue = getParamString(jsParams, 0);
        itype = (int) Double.parseDouble(svalue.trim());
      }
    } catch (NumberFormatException e) {
      Log.e(tag, "jsFunction_getConnectState() " + e.getMessage());
      istate = false;
    }

    retValue = NetworkUtil.isConnected(activity, istate, itype);

    return retValue;
  }

  // 获取网络类型
  public int jsFunction_getConnectionType() {
    // Returns 2 when NetworkUtil reports type 0 connected, otherwise 1 when type 1 is connected,
    // otherwise 0. GaeaManager.appContext is cast to Activity here, so it must hold one.
    int retValue = 0;
    boolean isType0Connected = NetworkUtil.isConnected(((Activity)GaeaManager.appContext), true, 0);

    if (isType0Connected) {
      retValue = 2;
    } else {
      boolean isType1Connected = NetworkUtil.isConnected(((Activity)GaeaManager.appContext), true, 1);
      if (isType1Connected) {
        retValue = 1;
      }
    }

    return retValue;
  }

  // 根据应用ID，获取应用的数据库
  public JSDbValue jsFunction_getDB(Object[] jsParams) {
    // Opens the named application database only when its id equals the current window's appId.
    // Without an argument the id is "", which matches only an empty appId. Returns null on a
    // mismatch or when StringUtil.openDatabase gives null. A current window is required.
    JSDbValue retOutputJSValue = null;
    String appId = "";
    switch (jsParams.length) {
      case 1:
        appId = getParamString(jsParams, 0);
        break;

    }

    WindowManager2 winMgrTemp = ((PageManager) EventDispatcher.getInstance()
        .getService(0))
        .getCurrentWindow();
    if (winMgrTemp.appId.equals(appId)) {
      DbHandle dbHandle = StringUtil.openDatabase(appId);
      if (dbHandle != null) {
        retOutputJSValue = new JSDbValue(glob_, dbHandle);
      }
    }
    return retOutputJSValue;
  }

  // 获取设备类型
  public String jsFunction_getDeviceType() {
    return AppConfig.getInstance().getDeviceType();
  }

  public String jsFunction_getApn() {
    return AppConfig.getInstance().getApn(GaeaManager.getAppContext());
  }

  /**
   * Returns "" when there is no top activity or AppCleaner throws.
   */
  public String jsFunction_getApnTypes() {
    Activity activity = GaeaManager.getTopActivity();
    String retValue;
    if (activity == null) {
      retValue = "";
    } else {
      try {
        retValue = AppCleaner.getApnTypes(activity);
      } catch (Exception e) {
        Log.e(tag, "jsFunction_getApnTypes() " + e.getMessage());
        retValue = "";
      }
    }
    return retValue;
  }

  /**
   * Only the name of each ApnInfo is exposed; ids stay on the Java side, where getSelectApn and
   * setSelectApn use them.
   */
  public Object jsFunction_getApns() {
    ArrayList lst = new ArrayList();
    try {
      ArrayList apns = AppCleaner.getApnList(GaeaManager.getAppContext());
      for (int i = 0; i < apns.size(); i++) {
        lst.add(((ApnInfo) apns.get(i)).name);
      }
    } catch (Exception e) {
      Log.e(tag, "jsFunction_getApns() " + e.getMessage());
    }
    return new NativeArray(lst.toArray());
  }

  /**
   * Counts stored push records for an app and channel pair; both must be non-empty or 0 is
   * returned. With appId "it's" and channel "news", the filter is where appid='it''s' AND
   * channel='news'. Store errors are logged and count as 0.
   */
  public int jsFunction_getAllPushNumberByAC(Object[] jsParams) {
	  String appId = getParamString(jsParams, 0);
      String channel = getParamString(jsParams, 1);
      int	  pushInfoNum=0;
      if (appId != null && appId.length() > 0) {
		   if(channel != null && channel.length() > 0){
			   try {
	               String sqlWhere = "where " + "appid='" + escapeSql(appId) + "'" + " AND channel='" + escapeSql(channel) + "'";
	               pushInfoNum =PushConfig.store.countPushInfos(sqlWhere);
	            } catch (Exception e) {
	               Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
	            }
		   }
      }

      return	pushInfoNum;
  }

  /**
   * Per-app count with the same quoting; an empty id returns 0.
   */
  public int jsFunction_getAllPushNumberByApp(Object[] jsParams) {
      String appId = getParamString(jsParams, 0);
      int	  pushInfoNum=0;
      if (appId != null && appId.length() > 0) {
			   try {
	               String sqlWhere = "where " + "appid='" + escapeSql(appId) + "'";
	               pushInfoNum =PushConfig.store.countPushInfos(sqlWhere);
	            } catch (Exception e) {
	               Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
	            }
      }

      return	pushInfoNum;
  }

  /**
   * Per-channel count; 0 for an empty channel or a store error.
   */
  public int jsFunction_getAllPushNumberByChannel(Object[] jsParams) {
	  String channel = getParamString(jsParams, 0);
      int	  pushInfoNum=0;
	  if (channel != null && channel.length() > 0) {
		   try {
               String sqlWhere = "where " + "channel='" + escapeSql(channel) + "'";
               pushInfoNum =PushConfig.store.countPushInfos(sqlWhere);
            } catch (Exception e) {
               Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
            }
	   }
      return	pushInfoNum;
  }

  /**
   * Returns the direct push whose recordid matches. The wrapper holds the last row of the result,
   * and null is returned when the query finds none. A store exception is logged and leaves an
   * empty wrapper rather than null.
   */
  public JSDirectPushInfo jsFunction_getDirectPushInfo(Object[] jsParams) {
	  String recordId = getParamString(jsParams, 0);
	  JSDirectPushInfo pushInfo=new JSDirectPushInfo();
      try {
    	  String sqlWhere = "where " + "recordid='" + escapeSql(recordId) + "'";
         ArrayList mailList = PushConfig.store.queryDirectPushInfos(sqlWhere);
         if(mailList.size()>0){
       	  for (int i = 0; i < mailList.size(); i++) {
       		pushInfo.pushInfo=(DirectPushRecord)mailList.get(i);
       	  }
         }else{
        	 pushInfo=null;
         }
         	
            } catch (Exception e) {
               Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
            }

      return	pushInfo;
  }

  /**
   * An empty filter string is passed straight to queryDirectPushInfos, and each returned record is
   * wrapped in its own JSDirectPushInfo.
   */
  public Object jsFunction_getDirectPushInfos() {

     ArrayList lstPushInfos = new ArrayList();
     try {
        ArrayList records = PushConfig.store.queryDirectPushInfos("");
        int iSize = records.size();
        for (int loop = 0; loop < iSize; loop++) {
           JSDirectPushInfo pushInfo = new JSDirectPushInfo();
           pushInfo.pushInfo=(DirectPushRecord) records.get(loop);
           lstPushInfos.add(pushInfo);
        }
     } catch (Exception e) {
        Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
     }
     return new NativeArray(lstPushInfos.toArray());
  }

  /**
   * A single argument selects the list as mapped below; the value 2 lists in-progress tasks before
   * completed ones, and other values give an empty array. With no argument or a null jsParams,
   * type stays 0.
   */
  public Object jsFunction_getDownloadInfos(Object[] jsParams) {
    ArrayList lst = new ArrayList();
    DownloadManager manager = DownloadManager.getInstance((DbHandle) null);
    int type = 0;
    if (jsParams != null) {
      switch (jsParams.length) {
        case 1:
          type = getParamInteger(jsParams, 0);
          break;
        default:
          type = 0;
          break;
      }
    }
    // Both task lists are cleared and reloaded from local files while holding manager.lock. Other
    // code that locks the same object therefore never sees them half rebuilt, and the result
    // reflects what loadLocalFiles finds now.
    synchronized (manager.lock) {
      manager.completedTasks.clear();
      manager.downloadingTasks.clear();
      manager.loadLocalFiles(GaeaManager.getAppContext());
      ArrayList finished = manager.completedTasks;
      ArrayList downloading = manager.downloadingTasks;
      // 0: 正在下载; 1: 已完成; 2: 全部
      switch (type) {
        case 0:
          for (int i = 0; i < downloading.size(); i++) {
            JSDownloadInfo info = new JSDownloadInfo();
            info.downloadInfo_ = (DownloadInfo) downloading.get(i);
            lst.add(info);
          }
          break;
        case 1:
          for (int i = 0; i < finished.size(); i++) {
            JSDownloadInfo info = new JSDownloadInfo();
            info.downloadInfo_ = (DownloadInfo) finished.get(i);
            lst.add(info);
          }
          break;
        case 2:
          for (int i = 0; i < downloading.size(); i++) {
            JSDownloadInfo info = new JSDownloadInfo();
            info.downloadInfo_ = (DownloadInfo) downloading.get(i);
            lst.add(info);
          }
          for (int i = 0; i < finished.size(); i++) {
            JSDownloadInfo info = new JSDownloadInfo();
            info.downloadInfo_ = (DownloadInfo) finished.get(i);
            lst.add(info);
          }
          break;
        default:
          break;
      }
    }
    return new NativeArray(lst.toArray());
  }

  public String jsFunction_getEsn() {
    return AppConfig.getInstance().esn;
  }

  public int jsFunction_getFooterHeight() {
    int result = 0;
    ContainerElement rootView = (ContainerElement) (window_.getPageWindow().rootElement);
    for (int i = 0; i < rootView.children.size(); i++) {
      PageView pv = rootView.children.get(i);
      if (pv.getViewType() == 15) {
        result = ((ContainerElement) pv).getBounds().height;
        break;
      }
    }
    return StringUtil.pxToDip(result);
  }

  // 获取GPS的状态（打开或关闭）
  public boolean jsFunction_getGpsState() {
    // False when there is no top activity or no LocationManager; jsFunction_isGpsOpen returns this
    // same value.
    Activity activity = GaeaManager.getTopActivity();
    if (activity == null) {
      return false;
    } else {
      LocationManager locationManager = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
      if (locationManager == null) {
        return false;
      } else {
        return (locationManager
            .isProviderEnabled(LocationManager.GPS_PROVIDER)) ? true : false;
      }
    }
  }

  public int jsFunction_getHeaderHeight() {
    int result = 0;
    ContainerElement rootView = (ContainerElement) (window_.getPageWindow().rootElement);
    for (int i = 0; i < rootView.children.size(); i++) {
      PageView pv = rootView.children.get(i);
      if (pv.getViewType() == 14) {
        result = ((ContainerElement) pv).getBounds().height;
        break;
      }
    }
    return StringUtil.pxToDip(result);
  }

  // 根据ID获取指定Group对像
  public JSHtmlGroupValue jsFunction_getHtmlGroupById(Object[] jsParams) {
    // Scans the page stack from the bottom (index 0) and returns the first page whose pendingUrl
    // equals the id, ignoring case. Null for an empty id or no match.
    String nId = getParamString(jsParams, 0);
    if ((nId == null) || (nId.length() <= 0)) {
      return null;
    }
    ArrayList list = window_.getPageWindow().window.getPageStack();
    int nlen = list.size();
    for (int i = 0; i < nlen; i++) {
      HtmlPage page = (HtmlPage) list.get(i);
      if (page.pendingUrl.equalsIgnoreCase(nId)) {
        return new JSHtmlGroupValue(page);
      }
    }
    return null;
  }

  // 获取运营商相关信息
  public String jsFunction_getImsi() {
    // The IMSI is loaded lazily into AppConfig; while it stays null, each call tries loadImsi
    // again.
    if (AppConfig.getInstance().imsi == null) {
      AppConfig.getInstance().loadImsi(GaeaManager.appContext);
    }
    return AppConfig.getInstance().imsi;
  }

  public String jsFunction_getLanguage(Object[] jsParams) {
    return AppConfig.getInstance().getLanguage(GaeaManager.getAppContext());
  }

  // 获取当前操作系统的MAC地址
  public String jsFunction_getMac(Object[] jsParams) {
    return AppConfig.getInstance().getMac(GaeaManager.getAppContext());
  }

  // 根据包名获取应用版本号
  public String jsFunction_getNativeVersion(Object[] jsParams) {
    // Returns null when the name is empty or PackageManager throws NameNotFoundException.
    String sVersion = null;
    String appName = getParamString(jsParams, 0);

    if ((appName == null) || (appName.length() <= 0)) {

      return sVersion;
    }
    try {
      PackageManager pm = GaeaManager.getAppContext().getPackageManager();
      PackageInfo packageInfo = pm.getPackageInfo(appName, 16384);
      if (packageInfo != null) {
        sVersion = packageInfo.versionName;// 版本名
      }

    } catch (PackageManager.NameNotFoundException e) {
      Log.e(tag, "getSoftwareVersion() " + e.getMessage());
    }

    return sVersion;
  }

  /**
   * Same checks as getGpsState, but for the network location provider.
   */
  public boolean jsFunction_getNetGpsState() {
    Activity activity = GaeaManager.getTopActivity();
    if (activity == null) {
      return false;
    } else {
      LocationManager locationManager = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
      if (locationManager == null) {
        return false;
      } else {
        return (locationManager
            .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) ? true
            : false;
      }
    }
  }

  // 获取当前可用的ip地址
  public String jsFunction_getNetIp() {
    // Returns the first non-loopback IPv4 address in interface enumeration order, so with several
    // active interfaces the result depends on that order. Returns "" when none exists or
    // enumeration fails.
    String sip = "";
    try {
      Enumeration<NetworkInterface> en = NetworkInterface
          .getNetworkInterfaces();
      while (en.hasMoreElements()) {

        NetworkInterface intf = en.nextElement();

        Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

        while (enumIpAddr.hasMoreElements()) {
          InetAddress inetAddress = enumIpAddr.nextElement();
          if (!inetAddress.isLoopbackAddress()
              && inetAddress instanceof Inet4Address) {
            sip = inetAddress.getHostAddress();
            return sip;
          }
        }
      }
    } catch (Exception e) {
      Log.e(tag, "jsFunction_getNetIp() " + e.getMessage());
    }

    return sip;
  }
  
  public String jsFunction_getOs() {
    return "android";
  }

  public String jsFunction_getOsVersion() {
    return AppConfig.getInstance().osVersion;
  }

  public String jsFunction_getPhoneModel() {
    return AppConfig.getInstance().phoneModel;
  }

  /**
   * Exactly one non-empty argument is treated as XML for StringUtil.exitWithXml. Any other call,
   * including one with two arguments, goes through StringUtil.exitApp with no request.
   */
  public void jsFunction_exit(Object[] jsParams) {
    String xml = "";
    switch (jsParams.length) {
      case 1:
        xml = getParamString(jsParams, 0);
        break;
    }
    if ((xml != null) && (xml.length() > 0)) {
      StringUtil.exitWithXml(xml, GaeaManager.getAppContext());
    } else {
      StringUtil.exitApp((OpenUrlRequest)null, GaeaManager.getAppContext());
    }
  }

  /**
   * Arguments are ignored; it always uses exitApp with a null request.
   */
  public void jsFunction_exitNoAsk(Object[] jsParams) {
    StringUtil.exitApp((OpenUrlRequest) null, GaeaManager.getAppContext());
  }

  /**
   * With no argument, it plays the system notification_sound setting; with one, a script path
   * resolved against the current page's root element. Other counts leave the path empty and
   * nothing plays. prepare() runs synchronously on the calling thread, the player releases itself
   * on completion, and errors are ignored.
   */
  public void jsFunction_beep(Object[] jsParams) {
    String soundPath = "";
    switch (jsParams.length) {
      case 0:
        soundPath = Settings.System.getString(GaeaManager.appContext.getContentResolver(), "notification_sound");
        break;
      case 1:
        soundPath = StringUtil.getCurrentPage().rootElement.resolveUrl((String) jsParams[0]);
        break;
    }
    if ((soundPath != null) && (soundPath.length() > 0)) {
      try {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(soundPath);
        player.prepare();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          public void onCompletion(MediaPlayer mp) {
            mp.release();
          }
        });
        player.start();
      } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
      }
    }
  }

  /**
   * Opens the URL with an ACTION_VIEW intent started from the top activity.
   */
  public void jsFunction_browser(Object[] jsParams) {
    String url = getParamString(jsParams, 0);
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    GaeaManager.getTopActivity().startActivity(intent);
  }

  /**
   * A script of the form script:popmenu(id) runs on the element with that id. For
   * script:popmenu(menu1), the id starts at index 15 after the parenthesis and ends before the
   * next ')', giving menu1. The element must exist, have a menu and be view type 76; otherwise
   * nothing happens. Any other script is dispatched as event 2 in an OpenUrlRequest.
   */
  public void jsFunction_execScript(Object[] jsParams) {
    String script = getParamString(jsParams, 0);
    if ((script != null) && script.startsWith("script:popmenu(") && (window_ != null)) {
      HtmlPage page = window_.getPageWindow();
      // 取出括号中的控件ID
      int start = script.indexOf('(') + 1;
      PageView view = page.findElement(script.substring(start, script.indexOf(')', start)));
      if (view != null && view.getMenu() != null && view.getViewType() == 76) {
        SelectView.isPopupShowing = false;
        view.executeScript(script);
      }
    } else {
      Activity activity = GaeaManager.getTopActivity();
      OpenUrlRequest request = new OpenUrlRequest();
      request.url = script;
      EventDispatcher.getInstance().dispatch(2, request, activity);
    }
  }

  /**
   * Script arguments are: url, save path, success function, error function, and a show-dialog flag
   * that defaults to true. Nothing happens for an empty url, and no callback fires then. The
   * request is dispatched as event 3; the flag controls both the progress dialog and
   * notifyOnFinish.
   */
  public void jsFunction_download(Object[] jsParams) {
    boolean showDialog = true;
    String url = getParamString(jsParams, 0);
    String savePath = getParamString(jsParams, 1);
    Function successFun = getParamFunction(jsParams, 2);
    Function errorFun = getParamFunction(jsParams, 3);
    Boolean visible = getParamBoolean(jsParams, 4);
    if ((url != null) && (url.length() > 0)) {
      if (visible != null) {
        showDialog = visible;
      }
      HtmlPage page;
      if (window_ != null) {
        page = window_.getPageWindow();
      } else {
        page = StringUtil.getCurrentPage();
      }
      // The file name is the text after the last '/', cut to 128 characters. A url ending in
      // /a/report.pdf gives report.pdf, while a url ending in '/' gives an empty name.
      String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
      if (fileName != null && fileName.length() > 128) {
        fileName = fileName.substring(0, 128);
      }
      String absSavePath = StringUtil.getAbsolutePath(page.appId, savePath, page.baseUrl, page.pushIdentifier, page.window);
      HttpRequest request = new HttpRequest(page.appId, 9);
      request.params.add("appid", page.appId);
      request.params.add("url", url);
      // The page's charset is forwarded when set; otherwise utf-8 is sent.
      if (page.charset.length() > 0) {
        request.params.add("charset", page.charset);
      } else {
        request.params.add("charset", "utf-8");
      }
      request.fileName = "";
      request.displayMode = DisplayMode.ShowNcView;
      request.showDialog = showDialog;
      request.notifyOnFinish = showDialog;
      request.configType = 5;
      request.successCallback = successFun;
      request.errorCallback = errorFun;
      request.savePath = absSavePath;
      request.fileName = request.fileName + fileName;
      request.offset = 0;
      EventDispatcher.getInstance().dispatch(3, request, GaeaManager.getAppContext());
    }
  }

  /**
   * Returns "" when the instance has no window or the path is empty; otherwise it applies the same
   * resolution the file functions use.
   */
  public String jsFunction_getAbsolutePath(Object[] jsParam) {
    String szPath = getParamString(jsParam, 0);

    if ((window_ != null) && (szPath != null) && (szPath.length() > 0)) {
      szPath = StringUtil.getAbsolutePath(window_.getPageWindow().appId, szPath,
          window_.getPageWindow().baseUrl, window_.getPageWindow().pushIdentifier,
          window_.getPageWindow().window);
    } else {
      szPath = "";
    }
    return szPath;
  }

  /**
   * Counts unread records (isreaded='0') for an app and channel pair; both must be non-empty.
   */
  public int jsFunction_getNoReadPushNumberByAC(Object[] jsParams) {
	  String appId = getParamString(jsParams, 0);
      String channel = getParamString(jsParams, 1);
      int	  pushInfoNum=0;
      if (appId != null && appId.length() > 0) {
		   if(channel != null && channel.length() > 0){
			   try {
	               String sqlWhere = "where " + "appid='" + escapeSql(appId) + "'" + " AND channel='" + escapeSql(channel) + "'"+ " AND isreaded='0'";
	               pushInfoNum =PushConfig.store.countPushInfos(sqlWhere);
	            } catch (Exception e) {
	               Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
	            }
		   }
      }

      return	pushInfoNum;
  }

  /**
   * Unread count per app, with the same quoting and 0 on error.
   */
  public int jsFunction_getNoReadPushNumberByApp(Object[] jsParams) {
      String appId = getParamString(jsParams, 0);
      int	  pushInfoNum=0;
      if (appId != null && appId.length() > 0) {
			   try {
	               String sqlWhere = "where " + "appid='" + escapeSql(appId) + "'"+ " AND isreaded='0'";
	               pushInfoNum =PushConfig.store.countPushInfos(sqlWhere);
	            } catch (Exception e) {
	               Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
	            }
      }

      return	pushInfoNum;
  }

  /**
   * Unread count per channel, with the same quoting and 0 on error.
   */
  public int jsFunction_getNoReadPushNumberByChannel(Object[] jsParams) {
	  String channel = getParamString(jsParams, 0);
      int	  pushInfoNum=0;
	  if (channel != null && channel.length() > 0) {
		   try {
               String sqlWhere = "where " + "channel='" + escapeSql(channel) + "'"+ " AND isreaded='0'";
               pushInfoNum =PushConfig.store.countPushInfos(sqlWhere);
            } catch (Exception e) {
               Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
            }
	   }
      return	pushInfoNum;
  }

  /**
   * Returns timeoutSeconds from the client setting; jsFunction_setPushFrequency writes the same
   * field.
   */
  public long jsFunction_getPushFrequency() {
	  return AppConfig.getSetting().timeoutSeconds;
  }

  /**
   * Reads the pushEnabled flag that jsFunction_setPushStatus writes.
   */
  public boolean jsFunction_getPushStatus() {
    return AppConfig.getSetting().pushEnabled;
  }

  /**
   * The empty filter string is passed straight to queryPushInfos, and each returned record is
   * wrapped in a JSPushInfo.
   */
  public Object jsFunction_getPushInfos() {

     ArrayList lstPushInfos = new ArrayList();
     try {
    	 ArrayList records = PushConfig.store.queryPushInfos("");
        int iSize = records.size();
        for (int loop = 0; loop < iSize; loop++) {
           JSPushInfo pushInfo = new JSPushInfo();
           pushInfo.pushInfo=(PushRecord) records.get(loop);
           lstPushInfos.add(pushInfo);
        }
     } catch (Exception e) {
        Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
     }
     return new NativeArray(lstPushInfos.toArray());
  }

  /**
   * Channel and appId must both be non-empty, otherwise an empty array is returned; each matching
   * row becomes a JSPushInfo.
   */
  public Object jsFunction_getPushInfosByAC(Object[] jsParams) {
	  String appId = getParamString(jsParams, 0);
      String channel = getParamString(jsParams, 1);
      ArrayList lstPushInfos = new ArrayList();
      if(channel != null && channel.length() > 0){
    	  if(appId != null && appId.length() > 0){
    		  try {
				  String sqlWhere = "where " + "appid='" + escapeSql(appId) + "'" + " AND channel='" + escapeSql(channel) + "'";
	              ArrayList mailList = PushConfig.store.queryPushInfos(sqlWhere);
	              for (int i = 0; i < mailList.size(); i++) {
	            	  JSPushInfo pushInfo= new JSPushInfo();
	            	  pushInfo.pushInfo=(PushRecord)mailList.get(i);
	            	  lstPushInfos.add(pushInfo);
	              }

	             }catch (Exception e) {
	                Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
	             }
    	  }
      }

      return	new NativeArray(lstPushInfos.toArray());
  }

  /**
   * Per-app listing; an empty id or a store error gives an empty array.
   */
  public Object jsFunction_getPushInfosByApp(Object[] jsParams) {
	  String appId = getParamString(jsParams, 0);
      ArrayList lstPushInfos = new ArrayList();
	  if(appId != null && appId.length() > 0){
		  try {
	    	  String sqlWhere = "where " + "appid='" + escapeSql(appId) + "'";
	          ArrayList mailList = PushConfig.store.queryPushInfos(sqlWhere);
	          for (int i = 0; i < mailList.size(); i++) {
	        	  JSPushInfo pushInfo= new JSPushInfo();
	        	  pushInfo.pushInfo=(PushRecord)mailList.get(i);
	        	  lstPushInfos.add(pushInfo);
	          }

	         }catch (Exception e) {
	            Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
	         }
	   }
      return	new NativeArray(lstPushInfos.toArray());
  }

  /**
   * Per-channel listing; an empty channel or a store error gives an empty array.
   */
  public Object jsFunction_getPushInfosByChannel(Object[] jsParams) {
	  String channel = getParamString(jsParams, 0);
      ArrayList lstPushInfos = new ArrayList();
	  if(channel != null && channel.length() > 0){
		  try {
	    	  String sqlWhere = "where " + "channel='" + escapeSql(channel) + "'";
	          ArrayList mailList = PushConfig.store.queryPushInfos(sqlWhere);
	          for (int i = 0; i < mailList.size(); i++) {
	        	  JSPushInfo pushInfo= new JSPushInfo();
	        	  pushInfo.pushInfo=(PushRecord)mailList.get(i);
	        	  lstPushInfos.add(pushInfo);
	          }

	         }catch (Exception e) {
	            Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
	         }
	   }
      return	new NativeArray(lstPushInfos.toArray());
  }

  /**
   * Returns fresh copies holding only type and parameter, so scripts that change the returned
   * objects leave the list from StringUtil.getPushTypes untouched.
   */
  public Object jsFunction_getPushTypes() {
    ArrayList types = StringUtil.getPushTypes();
    ArrayList lst = new ArrayList(0);
    for (int i = 0; i < types.size(); i++) {
      JSPushTypeInfoValue type = (JSPushTypeInfoValue) types.get(i);
      JSPushTypeInfoValue copy = new JSPushTypeInfoValue();
      copy.type = type.type;
      copy.parameter = type.parameter;
      lst.add(copy);
    }
    return new NativeArray(lst.toArray());
  }
  
  public String jsFunction_getPushidentifier() {
      return	StringUtil.getCurrentPage().pushIdentifier;
  }
  
  /**
   * Counts read records (isreaded='1') for an app and channel pair. Read and unread counts for the
   * same pair add up to getAllPushNumberByAC only if isreaded holds just those two values.
   */
  public int jsFunction_getReadPushNumberByAC(Object[] jsParams) {
	  String appId = getParamString(jsParams, 0);
      String channel = getParamString(jsParams, 1);
      int	  pushInfoNum=0;
      if (appId != null && appId.length() > 0) {
		   if(channel != null && channel.length() > 0){
			   try {
	               String sqlWhere = "where " + "appid='" + escapeSql(appId) + "'" + " AND channel='" + escapeSql(channel) + "'"+ " AND isreaded='1'";
	               pushInfoNum =PushConfig.store.countPushInfos(sqlWhere);
	            } catch (Exception e) {
	               Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
	            }
		   }
      }

      return	pushInfoNum;
  }

  /**
   * Read count per app.
   */
  public int jsFunction_getReadPushNumberByApp(Object[] jsParams) {
      String appId = getParamString(jsParams, 0);
      int	  pushInfoNum=0;
      if (appId != null && appId.length() > 0) {
			   try {
	               String sqlWhere = "where " + "appid='" + escapeSql(appId) + "'"+ " AND isreaded='1'";
	               pushInfoNum =PushConfig.store.countPushInfos(sqlWhere);
	            } catch (Exception e) {
	               Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
	            }
      }

      return	pushInfoNum;
  }

  /**
   * Read count per channel.
   */
  public int jsFunction_getReadPushNumberByChannel(Object[] jsParams) {
	  String channel = getParamString(jsParams, 0);
      int	  pushInfoNum=0;
	  if (channel != null && channel.length() > 0) {
		   try {
               String sqlWhere = "where " + "channel='" + escapeSql(channel) + "'"+ " AND isreaded='1'";
               pushInfoNum =PushConfig.store.countPushInfos(sqlWhere);
            } catch (Exception e) {
               Log.e(tag, "jsFunction_getPushInfos() " + e.getMessage());
            }
	   }
      return	pushInfoNum;
  }

  public JSRecordWindowValue jsFunction_getRecord() {
    return new JSRecordWindowValue(glob_);
  }

  public JSRegisterInfo jsFunction_getRegister() {
    return new JSRegisterInfo();
  }

  public int jsFunction_getScreenHeight() {
    return AppConfig.getInstance().getScreenHeight();
  }

  /**
   * Rounded to the nearest int, so a 24.6 px bar reports 25.
   */
  public int jsFunction_getNotifyBarHeight() {
    return Math.round(AppConfig.getInstance().notifyBarHeight);
  }

  // 获取屏幕模式
  public String jsFunction_getScreenOrientation() {
    // Returns "land" when AppConfig marks the screen as landscape, otherwise "port".
    if (AppConfig.getInstance().isLandscape){
      return "land";
    }else{
      return "port";
    }
  }

  public int jsFunction_getScreenWidth() {
    return AppConfig.getInstance().screenWidth;
  }

  // 得到当前所用的apn名称
  public String jsFunction_getSelectApn() {
    // Finds the APN whose numeric id equals the selected id. Ids that do not parse become -1, and
    // a selected id of -1 never matches. If several entries match, the last one's name is kept.
    // Returns "" when nothing matches or on error.
    String retValue = "";
    try {
      Activity activity = GaeaManager.getTopActivity();
      long selectedApnID = AppCleaner.getSelectedApnId(activity);

      ArrayList apns = AppCleaner.getApnList(activity);
      for (int i = 0; i < apns.size(); i++) {
        if ((selectedApnID == StringUtil.parseInt(
            ((ApnInfo) apns.get(i)).id, -1)) && (selectedApnID != -1)) {
          retValue = ((ApnInfo) apns.get(i)).name;
        }
      }
    } catch (Exception e) {
      Log.e(tag, "jsFunction_getSelectApn() " + e.getMessage());
    }
    return retValue;
  }

  // 获取当前选中的推送类型
  public String jsFunction_getSelectedPushType() {
    return AppConfig.getSetting().selectedPushType;
  }

  // 获取推送服务器的信息
  public Object jsFunction_getServiceInfo() {
    // The fallback url is the gateway url when logged in, else the configured server url. When
    // PushConfig.pnsUrl is still empty, the push server version, url and subscription flag are
    // first loaded from the host package's SharedPreferences into the static PushConfig fields.
    // The returned url is pnsUrl when non-empty, else the fallback.
    ClientSetting config = AppConfig.getSetting();
    StringBuilder urlb = new StringBuilder();
    if (config.isLoggedIn) {
      urlb.append(config.gatewayUrl);
    } else {
      urlb.append(AppConfig.getInstance()
          .getServerUrl());
    }
    JSPushServiceInfoValue serviceInfo = new JSPushServiceInfoValue();

    if ((PushConfig.pnsUrl == null) ||(PushConfig.pnsUrl.length() <= 0) ) {
      SharedPreferences pfs =
              StringUtil.getCurrentPage().hostContext.getSharedPreferences(StringUtil.getCurrentPage().hostContext.getPackageName(), 0);
      PushConfig.serverVersion = pfs.getString("pushServerVersion", "");
      String apnPnsUrl = "";
      if (AppConfig.apnName != null && AppConfig.apnName.length() > 0) {
          apnPnsUrl = pfs.getString("apnPnsUrl" + AppConfig.apnName, "");
      }

      // A url stored under "apnPnsUrl" plus the current APN name takes precedence over the general
      // "pushPNSUrl" key; with APN name X, the key apnPnsUrlX is tried first.
      if (apnPnsUrl.length() > 0) {
          PushConfig.pnsUrl = apnPnsUrl;
      } else {
          PushConfig.pnsUrl = pfs.getString("pushPNSUrl", "");
      }

      PushConfig.subscribed = pfs.getBoolean("pushSubscribed", false);
    }
    serviceInfo.pushserviceurl =	((PushConfig.pnsUrl==null) || (PushConfig.pnsUrl.length() == 0))? urlb.toString() :PushConfig.pnsUrl;
    serviceInfo.isSubscribed= PushConfig.subscribed;

    return serviceInfo;
  }

  public JSSettingInfo jsFunction_getSetting() {
    return new JSSettingInfo();
  }

  /**
   * Unlike the header and footer scans, this reads the view's viewHeight field rather than its
   * bounds.
   */
  public int jsFunction_getTitleHeight() {
    int result = 0;
    ContainerElement rootView = (ContainerElement) (window_.getPageWindow().rootElement);
    for (int i = 0; i < rootView.children.size(); i++) {
      PageView pv = rootView.children.get(i);
      if (pv.getViewType() == 35) {
        result = pv.viewHeight;
        break;
      }
    }
    return StringUtil.pxToDip(result);
  }

  public String jsFunction_getVersion() {
    // Cached in the static AppConfig.version after the first lookup.
    if (AppConfig.version == null) {
      AppConfig.version = AppConfig.getInstance().getVersion(GaeaManager.appContext);
    }
    return AppConfig.version;
  }

  // 获取当前应用得窗口对象
  public JSWindowValue jsFunction_getWindowById(Object[] jsParams) {
    // Scans the page stack from index 0. Pages whose lastKeyCode is 31 are treated as HtmlPage2
    // containers, and their main, left and right sub-pages are matched before the container's own
    // pendingUrl. Matching ignores case; the first hit is wrapped in a new JSWindowValue, or null
    // is returned.
    String nId = getParamString(jsParams, 0);
    if ((nId == null) || (nId.length() <= 0)) {
      return null;
    }
    ArrayList list = window_.getPageWindow().window.getPageStack();
    int nlen = list.size();
    for (int i = 0; i < nlen; i++) {
      HtmlPage page = (HtmlPage) list.get(i);

      if (page.lastKeyCode == 31) {
        HtmlPage2 page2 = (HtmlPage2) page;
        if (page2.mainPage != null
            && page2.mainPage.pendingUrl.equalsIgnoreCase(nId)) {
          return new JSWindowValue(page2.mainPage);
        }
        if (page2.leftPage != null
            && page2.leftPage.pendingUrl.equalsIgnoreCase(nId)) {
          return new JSWindowValue(page2.leftPage);
        }
        if (page2.rightPage != null
            && page2.rightPage.pendingUrl.equalsIgnoreCase(nId)) {
          return new JSWindowValue(page2.rightPage);
        }

      }

      if (page.pendingUrl.equalsIgnoreCase(nId)) {
        return new JSWindowValue(page);
      }
    }
    return null;
  }

  // 获取当前应用可用得窗口得高度值
  public int jsFunction_getWindowHeight() {
    // Window size is taken in pixels from StringUtil and converted to dip, the same unit as the
    // height getters.
    return StringUtil.pxToDip(StringUtil.getWindowHeight());
  }

  public int jsFunction_getWindowWidth() {
    return StringUtil.pxToDip(StringUtil.getWindowWidth());
  }

  /**
   * Navigates back to a page on the current window's stack by id. Exactly one argument is read,
   * and the stack is searched from the top. Every page above the target is stopped, destroyed and
   * removed, and the target is restarted and shown. Nothing happens when the id is empty or not
   * found.
   */
  public void jsFunction_goHtmlPageById(Object[] jsParams) {
    String nId = "";
    switch (jsParams.length) {
      case 1:
        nId = getParamString(jsParams, 0);
        break;

    }
    if ((nId == null) || (nId.length() <= 0)) {
      return;
    }
    WindowManager2 windowManager = window_.getPageWindow().window;
    if (windowManager == null) {
      return;
    }
    ArrayList pageItems = windowManager.getPageStack();
    if (pageItems == null) {
      return;
    }

    if (windowManager != null) {
      int preTopIndex = windowManager.getPageCount() - 1;
      int idxOftarget = -1;
      HtmlPage target = null;
      ArrayList list = windowManager.getPageStack();
      int nlen = list.size();
      // As assigned below: -1 means the stack page itself matched, 0 its mainPage, 1 its leftPage
      // and 2 its rightPage.
      int pageType = -1; // 0: nextPage; 1: prePage; 2: parentPage
      for (int i = nlen - 1; i >= 0; i--) {
        HtmlPage page = (HtmlPage) list.get(i);

        if (page.pendingUrl.equalsIgnoreCase(nId)) {
          idxOftarget = i;
          target = page;
          pageType = -1;
          break;
        } else if (page instanceof HtmlPage2) {
          HtmlPage2 page2 = (HtmlPage2) page;
          if (page2.mainPage != null
              && page2.mainPage.pendingUrl.equalsIgnoreCase(nId)) {
            idxOftarget = i;
            target = page2;
            pageType = 0;
            break;
          }
          if (page2.leftPage != null
              && page2.leftPage.pendingUrl.equalsIgnoreCase(nId)) {
            idxOftarget = i;
            target = page2;
            pageType = 1;
            break;
          }
          if (page2.rightPage != null
              && page2.rightPage.pendingUrl.equalsIgnoreCase(nId)) {
            idxOftarget = i;
            target = page2;
            pageType = 2;
            break;
          }

        }
      }

      if (idxOftarget != -1) {
        boolean isModal = true;
        // Pages are popped from the top down. isModal ends up as the modal state of the lowest
        // page removed, the one just above the target, and stays true when nothing was above it.
        for (int i = list.size() - 1; i > idxOftarget; i--) {
          HtmlPage page = (HtmlPage) list.get(i);
          if (page != null) {
            isModal = StringUtil.isModalPage(page);
            page.onStop2(false);
            page.onDestroy2();
            list.remove(i);
          }
        }
        // The top index is set only after all removals, so it points at the target.
        windowManager.setTopIndex(list.size() - 1);
        target.onStart2(2, false);
        if (target != null) {
          // The switch view is hidden only when the page just above the target was not modal.
          if (!isModal) {
            GaeaManager.getInstance().hideSwitchView();
          }
          target.resetAnimations();
          target.refreshElements();
        }
        // When the target has a canvas, a switch with no history, zero rotation and zero offset
        // redraws it. The canvas switch manner is then cleared and the zoom reset to 0.
        if (GaeaManager.getInstance().getCanvasFor(target) != null) {
          CanvasOptions options = new CanvasOptions();
          options.rotation = 0;
          options.offsetX = 0;
          NavigationEvent event = new NavigationEvent();
          event.options = options;
          event.url = null;
          event.page = target;
          event.addHistory = false;
          event.switchMode = 1;
          GaeaManager.getInstance()
              .switchPage(event);

          GaeaManager.getInstance()
              .getCanvasFor(target)
              .setSwitchManner(null);

          target.zoomLevel = 0;

          // For a sub-page match, the container is then asked to show the matching panel with
          // argument 4.
          if (pageType == 1) {
            ((HtmlPage2) target).requestShowLeft(4);
          } else if (pageType == 2) {
            ((HtmlPage2) target).requestShowRight(4);
          } else if (pageType == 0) {
            ((HtmlPage2) target).showMain(4);
          }

        }

      }
    }
  }

  /**
   * Restores the full screen height in AppConfig, the main canvas and the switch canvas when one
   * exists. It then hides the soft keyboard using the top activity's decor view token and clears
   * GaeaManager.keyboardShown. A top activity is required.
   */
  public void jsFunction_hideSip() {
    AppConfig.getInstance().setScreenHeight(ScreenView.fullHeight);
    GaeaManager.getInstance()
        .getCanvasFor((HtmlPage) null)
        .setCanvasSize(ScreenView.fullHeight);
    if(GaeaManager.getSwitchCanvas()!=null){
    	GaeaManager.getSwitchCanvas().setCanvasSize(ScreenView.fullHeight);
	}
    Activity activity=GaeaManager.getTopActivity();
    InputMethodManager imm = (InputMethodManager) activity
        .getSystemService("input_method");
    imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
        .getWindowToken(), 0);
    GaeaManager.keyboardShown = false;
  }

  /**
   * Resolves the package path, registers a new AppInstallBroadCastReceiver for package added and
   * replaced broadcasts, then opens the file with StringUtil.openFile. Registration errors are
   * ignored and the file is still opened. Each call registers another receiver.
   */
  public void jsFunction_installApk(Object[] jsParams) {
    String pkgPath = getParamString(jsParams, 0);
    ApkSuccessCallBack = getParamFunction(jsParams, 1);
    if ((pkgPath != null) && (pkgPath.length() > 0)) {
      HtmlPage page;
      if (window_ != null) {
        page = window_.getPageWindow();
      } else {
        page = StringUtil.getCurrentPage();
      }
      pkgPath = StringUtil.getAbsolutePath(page.appId, pkgPath,
          page.baseUrl, page.pushIdentifier, page.window);
      AppInstallBroadCastReceiver appInstallBroadCast = new AppInstallBroadCastReceiver();
      appInstallBroadCast.fromScript = true;
      IntentFilter intentFilter = new IntentFilter(
          Intent.ACTION_PACKAGE_ADDED);
      // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
      // them.
      intentFilter.addDataScheme("package");
      intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
      try {
        GaeaManager.getAppContext().registerReceiver(appInstallBroadCast,
            intentFilter);
      } catch (Exception e) {

      }
      StringUtil.openFile(pkgPath, GaeaManager.getAppContext());
    }
  }

  /**
   * Starts the system uninstall screen for the package, then registers a receiver for
   * package-removed broadcasts that knows the package name and has its callback enabled. Any
   * exception, including one from startActivity, ends the call silently, and the receiver is then
   * not registered.
   */
  public void jsFunction_uninstallApk(Object[] jsParams) {
    String packageName = getParamString(jsParams, 0);
    ApkSuccessCallBack = getParamFunction(jsParams, 1);
    if ((packageName != null) && (packageName.length() > 0)) {
      Uri uri = Uri.parse("package:" + packageName);
      Intent intent = new Intent(Intent.ACTION_DELETE, uri);
      try {
        GaeaManager.getAppContext().startActivity(intent);
        AppUninstallBroadCastReceiver receiver = new AppUninstallBroadCastReceiver();
        receiver.callbackEnabled = true;
        receiver.packageName = packageName;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        GaeaManager.getAppContext().registerReceiver(receiver, intentFilter);
      } catch (Exception e) {
      }
    }
  }

  // 判断是否安装对应应用, jsParams[0]:包名
  public boolean jsFunction_isAppInstalled(Object[] jsParams) {
    // False for an empty name; otherwise StringUtil.isAppInstalled decides.
    boolean retIsInstalled = false;
    String packageName = getParamString(jsParams, 0);
    if ((packageName != null) && (packageName.length() > 0)) {
      retIsInstalled = StringUtil.isAppInstalled(packageName);
    }
    return retIsInstalled;
  }

  public boolean jsFunction_isGpsOpen() {
    return jsFunction_getGpsState();
  }

  // 获取当前版本是否符合新推送协议
  public boolean jsFunction_isNewPushType() {
    // Reloads the server version and subscription flag from SharedPreferences into PushConfig.
    // Returns true when the first character of the version is a digit of 4 or more: "4.2" gives
    // true, "3.9" false, and "10.0" false since only the 1 is read. A first character that is not
    // a digit throws NumberFormatException.
    SharedPreferences pfs = StringUtil.getCurrentPage().hostContext.getSharedPreferences(StringUtil.getCurrentPage().hostContext.getPackageName(), 0);
    PushConfig.serverVersion = pfs.getString("pushServerVersion", "");
    PushConfig.subscribed = pfs.getBoolean("pushSubscribed", false);
    boolean ret = (PushConfig.serverVersion != null && PushConfig.serverVersion.length() != 0 && PushConfig.serverVersion.length() > 0 && (Integer
			.parseInt(PushConfig.serverVersion.substring(0, 1)) >= 4));
    return ret;
  }

  public boolean jsFunction_isPattern() {
    return LocusPassWordView.isPatternSupport();
  }

  public boolean jsFunction_isSetPatternPassword() {
    return LocusPassWordView.isPasswordSet();
  }

  public void jsFunction_enablePattern() {
    LocusPassWordView.setPatternSupport(true);
  }

  /**
   * Disabling also resets the stored pattern password through LocusPassWordView.
   */
  public void jsFunction_disablePattern() {
    LocusPassWordView.setPatternSupport(false);
    LocusPassWordView.resetPassword();
  }

  public int jsFunction_getPatternCheckNumber() {
    return LocusPassWordView.getCheckNumber();
  }

  public int jsFunction_getPatternMinLength() {
    return LocusPassWordView.getMinLength();
  }

  public int jsFunction_getPatternTimeout() {
    return LocusPassWordView.getTimeout();
  }

  /**
   * The argument is unboxed and must be present; the boolean result comes from LocusPassWordView.
   */
  public boolean jsFunction_setPatternCheckNumber(Object[] jsParams) {
    return LocusPassWordView.setCheckNumber(getParamInteger(jsParams, 0).intValue());
  }

  public void jsFunction_setPatternForgetUrl(Object[] jsParams) {
    LocusPassWordView.setForgetUrl(getParamString(jsParams, 0));
  }

  /**
   * The argument is unboxed and must be present; LocusPassWordView decides whether the length is
   * accepted.
   */
  public boolean jsFunction_setPatternMinLength(Object[] jsParams) {
    return LocusPassWordView.setMinLength(getParamInteger(jsParams, 0).intValue());
  }

  public void jsFunction_setPatternTimeout(Object[] jsParams) {
    // Values from 1 to 30 are applied; 0, negatives and values above 30 are ignored silently. The
    // argument must be present.
    int timeout = getParamInteger(jsParams, 0);
    if (timeout > 0 && timeout <= 30) {
      LocusPassWordView.setTimeout(timeout);
    }
  }

  public String jsFunction_md5(Object[] jsParams) {
    return StringUtil.md5(getParamString(jsParams, 0));
  }

  /**
   * Opens a resolved local file with an external app. A missing file shows one toast and a failure
   * to open shows another. GaeaManager.getAppContext() is cast to Activity for the toasts.
   */
  public void jsFunction_open(Object[] jsParams) {
    String szPath = getParamString(jsParams, 0);

    if ((szPath != null) && (szPath.length() > 0)) {
      HtmlPage page;
      if (window_ != null) {
        page = window_.getPageWindow();
      } else {
        page = StringUtil.getCurrentPage();
      }
      szPath = StringUtil.getAbsolutePath(page.appId,
          szPath, page.baseUrl, page.pushIdentifier, page.window);
      File f = new File(szPath);
      if (f.exists()) {
        try {
          StringUtil.openFileWithApp(f);
        } catch (Exception e) {
          Activity activity = (Activity) GaeaManager.getAppContext();
          String resultMsg = ResUtil
              .getString("exmobi_utils_noinstalloffice",
                  activity);
          Toast toast = Toast.makeText(activity, resultMsg, Toast.LENGTH_LONG);
          toast.show();
        }
      } else {
        Activity activity = (Activity) GaeaManager.getAppContext();
        String resultMsg = ResUtil
            .getString("exmobi_res_msg_linkfilenotexist",
                (activity));
        Toast toast = Toast.makeText(activity, resultMsg, Toast.LENGTH_LONG);
        toast.show();
      }
    }
  }

  public void jsFunction_openAdminSelectedAppUI() {
    android.content.Context context = GaeaManager.appContext;
    Intent i = new Intent();
    i.setClass(context, NativeAppMarkActivity.class);
    context.startActivity(i);
  }

  public void jsFunction_openApnSetting() {
    StringUtil.openApnSettings();
  }

  /**
   * Selects the first APN whose name equals the argument, passing its id parsed as an int (-1 if
   * not numeric). No match leaves the selection unchanged.
   */
  public void jsFunction_setSelectApn(Object[] jsParams) {
    String apnName = getParamString(jsParams, 0);
    try {
      Activity activity = GaeaManager.getTopActivity();
      ArrayList apns = AppCleaner.getApnList(activity);
      for (int i = 0; i < apns.size(); i++) {
        if (apnName != null && apnName.equals(((ApnInfo) apns.get(i)).name)) {
          AppCleaner.setSelectedApn(StringUtil.parseInt(((ApnInfo) apns.get(i)).id, -1), activity);
          return;
        }
      }
    } catch (Exception e) {
      Log.e(tag, "jsFunction_setSelectApn() " + e.getMessage());
    }
  }

  /**
   *
   * @param jsParams[0]
   *          表示要打开的应用的appid
   */
  public void jsFunction_openApp(Object[] jsParams) {
    // Opens the application, then copies each key and value from the optional second-argument
    // array into the resourceMap of whichever window is current after openApp returns. Every array
    // element must be a JSParameterInfo.
    String appId = getParamString(jsParams, 0);
    NativeArray params = getParamArray(jsParams, 1);
    if ((appId != null) && (appId.length() > 0)) {
      StringUtil.openApp(appId,
          GaeaManager.appContext);
      if ((params != null) && (params.getLength() > 0)) {
        WindowManager2 windowMgr = ((PageManager) EventDispatcher.getInstance()
            .getService(0))
            .getCurrentWindow();
        for (int i = 0; i < params.getLength(); i++) {
          JSParameterInfo param = (JSParameterInfo) params.get(i);
          windowMgr.resourceMap.put(param.key,
              param.value);
        }
      }
    }
  }

  // 打开图片预览页面
  public boolean jsFunction_openImageContent(Object[] jsParams) {

    // Decodes the base64 argument into a fixed temporary file, tempimage.png under the tmp system
    // path, after deleting any previous one. It then opens an image preview page that points at
    // it, dispatched as event 0 and kept out of history. Returns false only when writing fails.
    // Since the name is fixed, each call replaces the previous preview image.
    boolean retValue = true;
    String format = getParamString(jsParams, 0);

    // 保存位置
    String savePicPath = StringUtil.getSysPath("tmp") + "/tempimage.png";

    File imageFile = new File(savePicPath);
    if (imageFile.exists()) {
      imageFile.delete();
    }
    try {
      imageFile.createNewFile();
      byte[] imageByteArray = StringUtil.base64DecodeBytes(format);
      FileOutputStream fout = new FileOutputStream(imageFile);
      fout.write(imageByteArray);
      fout.close();

    } catch (FileNotFoundException e) {
      e.printStackTrace();
      retValue = false;
      return retValue;
    } catch (IOException e) {
      e.printStackTrace();
      retValue = false;
      return retValue;
    }
    // The generated page has a hidden title, a zero-margin body holding a single-page imgpreview
    // for sys:data/tmp/tempimage.png, and a hidden menu bar.
    StringBuffer gaeaML = new StringBuffer(100);
    gaeaML.append("<html>\r\n");
    String tabName = ResUtil.getString("exmobi_res_msg_priview", GaeaManager.appContext);
    gaeaML.append("<head>\r\n");
    gaeaML.append("<meta content=\"charset=");
    gaeaML.append("UTF-8");
    gaeaML.append("\"/>");

    gaeaML.append("<title show=\"false\" >").append(tabName).append("</title>");
    gaeaML.append("</head>\r\n");
    gaeaML.append("<body style=\"margin:0;padding:0\">\r\n");

    gaeaML.append("<imgpreview ");
    int nTotalPageCount = 1;
    gaeaML.append("curpage=\"").append(1).append("\" ");
    gaeaML.append("totalpage=\"").append(nTotalPageCount).append("\" ");
    gaeaML.append("filepath=\"").append("sys:data/tmp/tempimage.png")
    .append("\" ");
    gaeaML.append(" />").append("</body>").append("<menubar show=\"false\" />").append("</html>");

    String contentString = gaeaML.toString();

    OpenDataRequest openDataRequest = new OpenDataRequest();
    openDataRequest.addToHistory = false;
    openDataRequest.content = contentString;
    openDataRequest.openType = 1;
    EventDispatcher
        .getInstance()
        .dispatch(0, openDataRequest, GaeaManager.getAppContext());

    return retValue;
  }

  /**
   * Needs at least three arguments: the push id first and the attachment file name third; the
   * second is not read. The record must exist for the numeric id, and the file must be at <push
   * root>newpushfile/<id>/<name>. Each failure shows an alert instead of opening.
   */
  public void jsFunction_openPushAttachment(Object[] params) {

    if ((params == null) || (params.length < 3)) {
       String exmobi_res_msg_tip = ResUtil.getString("exmobi_res_msg_tip",
             GaeaManager.appContext);
       String resultMsg = ResUtil.getString("exmobi_jsutil_requestparamfail",
             GaeaManager.appContext);

       StringUtil.showAlert(AlertType.ALERT_INFO, exmobi_res_msg_tip,
             resultMsg, "", null, 0, GaeaManager.appContext);
       return;
    }
    String pushId = getParamString(params,0);
    String fileName = getParamString(params,2);

    if(PushConfig.store.getPushRecord(StringUtil.parseInt(pushId,-1)) ==null){
        String exmobi_res_msg_tip = ResUtil.getString("exmobi_res_msg_tip",
              GaeaManager.appContext);
        String resultMsg = ResUtil.getString("exmobi_res_msg_linkfilenotexist",
              GaeaManager.appContext);

        StringUtil.showAlert(AlertType.ALERT_INFO, exmobi_res_msg_tip,
              resultMsg, "", null, 0, GaeaManager.appContext);
        return;
    }
    String filePath = StringUtil.getPushFileRoot()
    	    + "newpushfile/" + pushId+"/"+fileName;
    File f = new File(filePath);

    if (f.exists())
    {
    	StringUtil.openFile(filePath, GaeaManager.appContext);
    }else{
        String exmobi_res_msg_tip = ResUtil.getString("exmobi_res_msg_tip",
              GaeaManager.appContext);
        String resultMsg = ResUtil.getString("exmobi_res_msg_linkfilenotexist",
              GaeaManager.appContext);

        StringUtil.showAlert(AlertType.ALERT_INFO, exmobi_res_msg_tip,
              resultMsg, "", null, 0, GaeaManager.appContext);
    }
  }

  /**
   * Returns a NativeArray of the file names in the push record's attachment directory, possibly
   * empty. When arguments are short, the record is missing or the directory does not exist, it
   * returns "" after an alert, so scripts must handle both return types.
   */
  public Object jsFunction_getPushAttachment(Object[] params) {
	  if ((params == null) || (params.length < 2)) {
		       String exmobi_res_msg_tip = ResUtil.getString("exmobi_res_msg_tip",
		             GaeaManager.appContext);
		       String resultMsg = ResUtil.getString("exmobi_jsutil_requestparamfail",
		             GaeaManager.appContext);

		       StringUtil.showAlert(AlertType.ALERT_INFO, exmobi_res_msg_tip,
		             resultMsg, "", null, 0, GaeaManager.appContext);
		       return "";
		    }

	  	String pushId = getParamString(params,0);
	    if(PushConfig.store.getPushRecord(StringUtil.parseInt(pushId,-1)) ==null){
	        String exmobi_res_msg_tip = ResUtil.getString("exmobi_res_msg_tip",
	              GaeaManager.appContext);
	        String resultMsg = ResUtil.getString("exmobi_res_msg_linkfilenotexist",
	              GaeaManager.appContext);

	        StringUtil.showAlert(AlertType.ALERT_INFO, exmobi_res_msg_tip,
	              resultMsg, "", null, 0, GaeaManager.appContext);
	        return "";
	    }else{
	    	String filePath = StringUtil.getPushFileRoot()+"newpushfile/" + pushId;
	    	File f = new File(filePath);
	    	if(f.exists()&&f.isDirectory()){
		    	File[] files = f.listFiles();
		    	 String[] fileNames = null;
		    	 if (files.length > 0){
		    		 fileNames = new String[files.length];
		    	 }else{
		    		 fileNames = new String[0];
		    	 }
		    	 for (int i = 0; i < files.length; i++)
		    	 {
		    		 fileNames[i] = files[i].getName();
		    	 }
		    	 return new NativeArray(fileNames);
	    	}else{
		        String exmobi_res_msg_tip = ResUtil.getString("exmobi_res_msg_tip",
		              GaeaManager.appContext);
		        String resultMsg = ResUtil.getString("exmobi_res_msg_linkfilenotexist",
		              GaeaManager.appContext);

		        StringUtil.showAlert(AlertType.ALERT_INFO, exmobi_res_msg_tip,
		              resultMsg, "", null, 0, GaeaManager.appContext);
		    return "";
	    	}
	    }
  }

  /**
   * Opens a stored push by index, reading the record array by position: 4 push id, 7 app id, 3
   * title, 1 content, 9 extra. The record is marked read first; an app id of "false" deletes it
   * and shows title and content in an alert. Otherwise the content opens as a page or an open:
   * url, kept out of history. The index argument must be present.
   */
  public void jsFunction_openPushPage(Object[] jsParams) {

	  int pushIndex = getParamInteger(jsParams, 0);
     String sSpaceName = getParamString(jsParams, 1);
	  OpenDataRequest dataResr = new OpenDataRequest();
     OpenUrlRequest h = null;
     String[] cursorRecords = PushConfig.store.getPushRecord(pushIndex);

     if (cursorRecords != null) {
         String pushId = cursorRecords[4];
         PushConfig.store.markAsRead(pushId);
         String appId = cursorRecords[7];
         if (appId != null && "false".equals(appId)) {
            PushConfig.store.deletePushInfo(pushId);
            String title=cursorRecords[3];
            String content=cursorRecords[1];
            StringUtil.showAlert(AlertType.ALERT_INFO, title, content, "", null, 0, GaeaManager.appContext);
            return;
         }

         dataResr.spaceName = sSpaceName;
         dataResr.content = cursorRecords[1];
         if (cursorRecords[4] != null) {
            dataResr.pushIdentifier = dataResr.pushId = cursorRecords[4];
            dataResr.identifierKey = "pushidentifier";
            // indexOf("push:") > 0 requires the marker after the start. "open:push:main.xhtml"
            // reads main.xhtml, the text after the last ':', from <root>newpushfile/<id>/. Content
            // that begins with push: is left as plain content. A read failure keeps the original
            // content.
            if( dataResr.content.indexOf("push:")>0 && dataResr.content.endsWith(".xhtml")){
            	//推送页面 解析文件进行显示
            	try{
                String js = PushFileReader.read(AppConfig.getRootPath()
                		+ "newpushfile/"+dataResr.pushId + "/" + dataResr.content.substring(dataResr.content.lastIndexOf(":")+1));
                 dataResr.content= js;
            	}catch(Exception e){
            		Log.e("push", "open:push: read fail");
            	}
            }else if( dataResr.content.indexOf("push:")>0 ){
            	// Other push: content becomes an open: url into the same folder;
            	// "open:push:doc.pdf" opens <root>newpushfile/<id>/doc.pdf through event 2 instead
            	// of event 0.
            	String js = AppConfig.getRootPath()
                		+ "newpushfile/"+dataResr.pushId + "/" + dataResr.content.substring(dataResr.content.lastIndexOf(":")+1);
                h = new OpenUrlRequest();
	            h.url = "open:" + js;
            }
         }
         if (cursorRecords[9] != null && cursorRecords[9].length() > 0)
         {
            dataResr.pushExtra = cursorRecords[9];
         }
         dataResr.addToHistory = false;
         dataResr.openType = 1;
         if(h==null){
        	 EventDispatcher.getInstance().dispatch(0,
                       dataResr, GaeaManager.getAppContext());
         }else{
        	 EventDispatcher.getInstance().dispatch(2, h, GaeaManager.getAppContext());
         }
     }
  }

  /**
   * The callback and page are passed to SetPatternActivity through its static fields before it
   * starts. Nothing happens when pattern support is off.
   */
  public void jsFunction_openSetPattern(Object[] jsParams) {
    if(LocusPassWordView.isPatternSupport()){
      SetPatternActivity.callback = getParamFunction(jsParams, 0);
      SetPatternActivity.page = window_.getPageWindow();
      Intent intent = new Intent(GaeaManager.getTopActivity(),SetPatternActivity.class);
      GaeaManager.getTopActivity()
          .startActivity(intent);
    }

  }

  /**
   * Requires both pattern support and a saved password. DrawPatternActivity receives the callback
   * and page through static fields.
   */
  public void jsFunction_openPattern(Object[] jsParams) {
    if(LocusPassWordView.isPatternSupport() &&  LocusPassWordView.isPasswordSet()){
      DrawPatternActivity.callback = getParamFunction(jsParams, 0);
      DrawPatternActivity.page = window_.getPageWindow();
      DrawPatternActivity.launch(GaeaManager.getTopActivity());
    }

  }

  /**
   * One argument is the message body with no recipient; two are recipient then body. Values are
   * stringified with String.valueOf, so a JS number becomes its text. The system composer opens,
   * and nothing is sent here.
   */
  public void jsFunction_openSms(Object[] jsParams) {
    Activity activity = GaeaManager.getTopActivity();
    if (activity == null) {
      return;
    }

    String receiver = "";
    String content = "";
    if (jsParams.length == 1) {
      content = String.valueOf(jsParams[0]);
    } else if (jsParams.length == 2) {
      receiver = String.valueOf(jsParams[0]);
      content = String.valueOf(jsParams[1]);
    }

    if (content == null) {
      content = "";
    }

    if (receiver == null) {
      receiver = "";
    }

    Uri smsUri = Uri.parse("smsto:" + receiver);

    Intent it = new Intent(Intent.ACTION_SENDTO, smsUri);
    it.putExtra("sms_body", content);
    activity.startActivity(it);

  }
  
	/**
	 * Opens the argument as a video URI with any matching player. The path is not resolved, and
	 * failures are only printed.
	 */
	public void jsFunction_openStreamingMedia(Object[] jsParams) {
	    String mediaFilePath = getParamString(jsParams, 0);
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    Uri uri = Uri.parse(mediaFilePath); 
	    intent.setDataAndType(uri,"video/*");
	    try {
	    	GaeaManager.appContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

  public void jsFunction_openSystemContact() {
    Activity activity = GaeaManager.getTopActivity();
    if (activity == null) {
      return;
    }

    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW,
          ContactsContract.Contacts.CONTENT_URI));
    } catch (Exception e) {
      Log.e(tag, "jsFunction_openSystemContact() " + e.getMessage());
    }
  }

  /**
   * Opens the dialer with an empty tel: URI, so no number is prefilled.
   */
  public void jsFunction_openSystemDial() {
    Activity activity = GaeaManager.getTopActivity();
    if (activity == null) {
      return;
    }

    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
          .parse("tel:")));
    } catch (Exception e) {
      Log.e(tag, "jsFunction_openSystemDial() " + e.getMessage());
    }
  }

  // 调用系统短信发送短信
  public void jsFunction_openSystemSms(Object[] jsParams) {
    // Unlike openSms, a single argument here is the recipient. Recipients separated by '|' are
    // rewritten with ';', so "111|222" becomes smsto:111;222, and the composer opens with the
    // body.
    Activity activity = GaeaManager.getTopActivity();
    if (activity == null) {
      return;
    }

    String receiver = "";
    String content = "";
    if (jsParams.length == 1) {
      receiver = String.valueOf(jsParams[0]);
    } else if (jsParams.length == 2) {
      receiver = String.valueOf(jsParams[0]);
      content = String.valueOf(jsParams[1]);
    }

    if (content == null) {
      content = "";
    }

    if (receiver == null) {
      receiver = "";
    } else {
      receiver = receiver.replaceAll("\\|", ";");
    }

    Uri smsUri = Uri.parse("smsto:" + receiver);

    Intent it = new Intent(Intent.ACTION_SENDTO, smsUri);
    it.putExtra("sms_body", content);
    activity.startActivity(it);

  }

  // 根据路径打开视频播放窗口，传入参数jsParams[0]表示路径
  public void jsFunction_openVideo(Object[] jsParams) {
    String szPath = getParamString(jsParams, 0);
    HtmlPage page = window_.getPageWindow();
    szPath = StringUtil.getAbsolutePath(page.appId, szPath, page.baseUrl, page.pushIdentifier, page.window);
    if (!szPath.startsWith("http://")
        && !szPath.startsWith("ftp://")
        && !szPath.startsWith("https://")
        && !szPath.startsWith("rtsp://")) {
      try {
        // setReadable(true, false) grants read access to all users, so an external player can read
        // a file kept in app storage.
        new File(szPath).setReadable(true, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction(android.content.Intent.ACTION_VIEW);
      File file = new File(szPath);
      String type = StringUtil.getMimeType(file);
      intent.setDataAndType(Uri.fromFile(file), type);
      try {
        GaeaManager.appContext.startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.parse(szPath),
          "video/*");
      try {
        GaeaManager.appContext.startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void jsFunction_openVideoPlayer(Object[] jsParams) {
  }

  /**
   * Returns min + random*(max-min), truncated toward zero; with min 1 and max 10 the result is 1
   * to 9, never 10. Both arguments are unboxed and must be present.
   */
  public int jsFunction_random(Object[] jsParams) {
    int min = getParamInteger(jsParams, 0);
    int max = getParamInteger(jsParams, 1);
    double rd = Math.random() * (max - min) + min;
    return (int) rd;
  }

  /**
   * With a window, the path is resolved for that page; without one, against the default app id.
   * FileUtil.readFile appends into the buffer, whose text is returned.
   */
  public String jsFunction_readFile(Object[] jsParams) {
    String szPath = getParamString(jsParams, 0);
    StringBuffer retSb = new StringBuffer(1024);
    String defaultAppId = AppConfig.getInstance().defaultAppId;
    if (window_ != null) {
      HtmlPage page = window_.getPageWindow();
      szPath = StringUtil.getAbsolutePath(page.appId,
          szPath, page.baseUrl, page.pushIdentifier, page.window);
    } else {
      HtmlPage page = StringUtil.getCurrentPage();
      szPath = StringUtil.getAppAbsolutePath(defaultAppId, szPath,
          page.baseUrl, page.pushIdentifier);
    }
    FileUtil.readFile(szPath, retSb);
    String js_string = retSb.toString();
    return js_string;
  }

  /**
   * Reads ip and ports from setting.xml and compares them with the script settings. Nothing
   * changes when the ip matches ignoring case, the SSL flag equals the current one, the normal
   * port matches, and either the SSL ports match or SSL is off in the script or current settings.
   * Otherwise session, cookie and gateway urls are cleared, the new values written, applySetting
   * called and the configuration saved.
   */
  public void jsFunction_saveSetting(Object[] jsParams) {
    JSSettingInfo sets = (JSSettingInfo) jsParams[0];
    ClientSetting old = AppConfig.getSetting();
    String configF = AppConfig.getRootPath() + "data/sys/setting.xml";
    ConfigNode node = XmlParser.parse(configF,
        GaeaManager.getAppContext());
    if (node != null) {
      String ip = node.getChild("ip").getText();
      ConfigNode t = node.getChild("port");
      String port = t.getChild("normalport").getText();
      String port_ssl = t.getChild("sslport").getText();
      boolean changed = true;
      if (ip.equalsIgnoreCase(sets.jsGet_ip())
          && sets.jsGet_isssl() == old.useSsl
          && port.equalsIgnoreCase(sets.jsGet_port())
          && ((port_ssl.equalsIgnoreCase(sets.jsGet_sslport())) || (!sets
          .jsGet_isssl()) || (!old.useSsl))) {
        changed = false;
      }
      if (changed) {
        ClientSetting config = AppConfig.getSetting();
        config.sessionId = "";
        config.cookie = "";
        config.gatewayUrl = "";
        config.gatewaySslUrl = "";
        config.ip = sets.jsGet_ip();
        // Ports that do not parse fall back to 8001 and 8443; appId and servicePort copy the new
        // ip and port.
        config.port = StringUtil
            .parseInt(sets.jsGet_port(), 8001);
        config.sslPort = StringUtil.parseInt(
            sets.jsGet_sslport(), 8443);
        config.useSsl = sets.jsGet_isssl();
        config.cacheTime = "" + sets.jsGet_cachetime();
        config.appId = config.ip;
        config.servicePort = config.port;
        StringUtil.applySetting(old, changed);
        AppConfig.getInstance().save();
      }
    }
  }

  /**
   * The media scan of the resolved path runs on a new thread. The call returns true at once,
   * before the scan finishes and regardless of its outcome.
   */
  public boolean jsFunction_saveToAlbum(Object[] jsParams) {
    String tmpStrBuf = getParamString(jsParams, 0);
    HtmlPage page = window_.getPageWindow();
    final String filePath = StringUtil.getAbsolutePath(page.appId,
        tmpStrBuf, page.baseUrl, page.pushIdentifier,
        window_.getPageWindow().window);
    new Thread(new Runnable() {
      public void run() {
        MediaScannerConnection
            .scanFile(
                GaeaManager.getAppContext(),
                new String[] { filePath },
                null, null);
      }
    }).start();

    return true;
  }

  /**
   * Opens the system gallery picker with request code 1912; the chosen path later reaches the
   * script through setPhotoPath. The first argument must be a Function or undefined, otherwise the
   * cast throws. A second argument sets pwidth after numeric parsing, so "320.7" gives 320. The
   * current page's pageLink is cleared.
   */
  public void jsFunction_selectCameraPhoto(Object[] jsParams) {
    pwidth = 0;
    if (jsParams.length == 1) {
      String r = String.valueOf(jsParams[0]);
      boolean isOk = (r != null) && (r.length() > 0)
          && (!"undefined".equalsIgnoreCase(r));
      if (isOk) {
        onCallback = (Function) jsParams[0];
      }
    } else if (jsParams.length == 2) {
      String r = String.valueOf(jsParams[0]);
      boolean isOk = (r != null) && (r.length() > 0)
          && (!"undefined".equalsIgnoreCase(r));
      if (isOk) {
        onCallback = (Function) jsParams[0];
      }
      try {
        pwidth = (int) Double.parseDouble(getParamString(
            jsParams, 1));
      } catch (Exception e) {
        pwidth = 0;
      }
    }
    Intent intent = new Intent(Intent.ACTION_PICK,
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    GaeaManager.getTopActivity()
        .startActivityForResult(intent, 1912);
    StringUtil.getCurrentPage().pageLink = null;
  }

  /**
   * Sends directly through SmsManager to each comma-separated recipient after trimming, so "111,
   * 222" sends twice. All parts share one broadcast PendingIntent with action SMS_SEND. True means
   * every send call returned, not that messages were delivered. An exception shows a toast and
   * returns false, possibly after some recipients were already sent.
   */
  public boolean jsFunction_sendSms(Object[] jsParams) {
    boolean retSendMsg = false;
    String receiver = getParamString(jsParams, 0);
    String content = getParamString(jsParams, 1);
    if ((receiver == null) || (receiver.trim().length() <= 0)) {
      return retSendMsg;
    }

    if ((content == null) || (content.trim().length() <= 0)) {
      return retSendMsg;
    }
    Activity activity = GaeaManager.getTopActivity();
    if (activity == null) {
      return retSendMsg;
    }
    StringUtil.getCurrentPage().pageLink = null;

    PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0, new Intent(
        "SMS_SEND"), 0);
    try {
      SmsManager smsManager = SmsManager.getDefault();
      ArrayList<String> sendToTelList = new ArrayList<String>();
      StringUtil.split(receiver, ',', sendToTelList);
      int tmpCount = sendToTelList.size();

      for (int i = 0; i < tmpCount; i++) {
        // Content longer than 70 characters is split with divideMessage and each part is sent
        // separately; 70 or fewer goes in one call.
        if (content.length() > 70) {
          for (String text : smsManager.divideMessage(content)) {
            smsManager.sendTextMessage(
                sendToTelList.get(i).trim(), null, text, sentPI,
                null);
          }
        } else {
          smsManager.sendTextMessage(
              sendToTelList.get(i).trim(), null, content, sentPI,
              null);
        }
      }
      retSendMsg = true;

    } catch (Exception e) {
      e.printStackTrace();
      Toast toast = Toast.makeText(activity,ResUtil.getString(
              "exmobi_smsreceiver_sendsmsfail", activity),
              Toast.LENGTH_LONG);
      toast.show();
    }
    return retSendMsg;
  }

  /**
   * Stores the frequency in timeoutSeconds and returns whether AppConfig.save succeeded. The
   * argument must be present.
   */
  public boolean jsFunction_setPushFrequency(Object[] jsParams) {
    int frequency = getParamInteger(jsParams, 0);
    AppConfig.getSetting().timeoutSeconds = frequency;
    return AppConfig.getInstance().save();
  }

  /**
   * Only the exact text "true" enables push; "TRUE", "1" or any other non-empty value disables it.
   * A missing or empty value returns false and saves nothing.
   */
  public boolean jsFunction_setPushStatus(Object[] jsParams) {
    boolean retValue = true;
    String status = getParamString(jsParams, 0);
    if ((status != null) && (status.length() > 0)) {
      AppConfig.getSetting().pushEnabled = "true".equals(status);
      AppConfig.getInstance().save();
    } else {
      retValue = false;
    }
    return retValue;
  }

  /**
   * Requires setting.xml to parse. The registration info and the success and error functions are
   * taken by argument count. User, password and code are stored in the client setting and saved
   * before a RegisterRequest for the current page is dispatched as event 1. Without info, nothing
   * is sent.
   */
  public void jsFunction_setRegister(Object[] jsParams) {
    if (XmlParser.parse(AppConfig.getRootPath() + "data/sys/setting.xml", GaeaManager.getAppContext()) == null) {
      return;
    }
    JSRegisterInfo info = null;
    Function successFun = null;
    Function errorFun = null;
    // 参数类型不符时，已取到的参数保留，其余按空处理
    try {
      switch (jsParams.length) {
        case 1:
          info = (JSRegisterInfo) jsParams[0];
          break;
        case 2:
          info = (JSRegisterInfo) jsParams[0];
          successFun = (Function) jsParams[1];
          break;
        case 3:
          info = (JSRegisterInfo) jsParams[0];
          successFun = (Function) jsParams[1];
          errorFun = (Function) jsParams[2];
          break;
        default:
          break;
      }
    } catch (Exception e) {
    }
    HtmlPage page = StringUtil.getCurrentPage();
    if (info != null) {
      JSResponseInfoValue response = new JSResponseInfoValue();
      ClientSetting oaSet = info.oaSet;
      ClientSetting setting = AppConfig.getSetting();
      setting.regUser = oaSet.regUser;
      setting.regPassword = oaSet.regPassword;
      setting.regCode = oaSet.regCode;
      AppConfig.setSetting(setting);
      AppConfig.getInstance().save();
      RegisterRequest request = new RegisterRequest();
      request.code = oaSet.regCode;
      request.password = oaSet.regPassword;
      request.user = oaSet.regUser;
      request.onSuccess = successFun;
      request.onError = errorFun;
      request.page = page;
      request.response = response;
      request.fromScript = true;
      ViewManager.getInstance().prepareForPage(page);
      EventDispatcher.getInstance().dispatch(1, request, GaeaManager.getAppContext());
    }
  }

  /**
   * Maps a 0-10 scale onto stream 2's range: with a maximum of 7, volume 5 gives round(3.5) = 4.
   * Values outside 0-10 are ignored. GaeaManager.getAppContext() must be an Activity.
   */
  public void jsFunction_setVolume(Object[] jsParams) {
    int volume = getParamInteger(jsParams, 0);
    if (volume >= 0 && volume <= 10) {
      try {
        AudioManager audioManager = (AudioManager) ((Activity) GaeaManager.getAppContext()).getSystemService("audio");
        audioManager.setStreamVolume(2,
            (int) Math.round(audioManager.getStreamMaxVolume(2) / 10.0 * volume), 1);
      } catch (Exception e) {
        Log.e(tag, "jsFunction_setVolume() " + e.getMessage());
      }
    }
  }

  /**
   * An empty share url shows one alert and "-1" shows another; anything else opens
   * NaiveShareClientActivity. shareClientUrl must not be null.
   */
  public void jsFunction_shareClientToFriends() {
    String shareUrl = AppConfig.getInstance().shareClientUrl;
    if (shareUrl.length() == 0) {
      StringUtil.showAlert(AlertType.ALERT_INFO, ResUtil.getString("EXMOBI_RES_MSG_TIP", GaeaManager.appContext),
          ResUtil.getString("exmobi_jsutil_noapp", GaeaManager.appContext), "", null, 0, GaeaManager.appContext);
    } else if (shareUrl.equals("-1")) {
      StringUtil.showAlert(AlertType.ALERT_INFO, ResUtil.getString("EXMOBI_RES_MSG_TIP", GaeaManager.appContext),
          ResUtil.getString("exmobi_jsutil_servernoshare", GaeaManager.appContext), "", null, 0, GaeaManager.appContext);
    } else {
      GaeaManager.appContext.startActivity(new Intent(GaeaManager.appContext, NaiveShareClientActivity.class));
    }
  }

  public void jsFunction_shell(String command, String args) {
  }

  /**
   * Takes two to five arguments as strings for ActivityHelper.launch, leaving unused slots null;
   * the fifth is a result callback unless it is undefined. Any other count shows a parameter
   * alert. A launch result of -1 shows the same alert; otherwise the callback gets the result and
   * the current page's pageLink is cleared.
   */
  public void jsFunction_startActivity(Object[] jsParams) {
    HtmlPage page = StringUtil.getCurrentPage();
    String[] tmpStr = new String[4];
    Function callback = null;
    double mode = 0.0;
    switch (jsParams.length) {
      case 2:
        tmpStr[0] = String.valueOf(jsParams[0]);
        tmpStr[1] = String.valueOf(jsParams[1]);
        break;
      case 3:
        tmpStr[0] = String.valueOf(jsParams[0]);
        tmpStr[1] = String.valueOf(jsParams[1]);
        tmpStr[2] = String.valueOf(jsParams[2]);
        break;
      case 4:
        tmpStr[0] = String.valueOf(jsParams[0]);
        tmpStr[1] = String.valueOf(jsParams[1]);
        tmpStr[2] = String.valueOf(jsParams[2]);
        tmpStr[3] = String.valueOf(jsParams[3]);
        break;
      case 5: {
        tmpStr[0] = String.valueOf(jsParams[0]);
        tmpStr[1] = String.valueOf(jsParams[1]);
        tmpStr[2] = String.valueOf(jsParams[2]);
        tmpStr[3] = String.valueOf(jsParams[3]);
        String r = String.valueOf(jsParams[4]);
        if (r != null && !"undefined".equalsIgnoreCase(r)) {
          callback = (Function) jsParams[4];
        }
        break;
      }
      default: {
        String exmobi_res_msg_tip = ResUtil.getString("exmobi_res_msg_tip", GaeaManager.appContext);
        StringUtil.showAlert(AlertType.ALERT_INFO, exmobi_res_msg_tip,
            ResUtil.getString("exmobi_jsutil_requestparamfail", GaeaManager.appContext), "", null, 0, GaeaManager.appContext);
        return;
      }
    }
    if (jsParams.length == 4 || jsParams.length == 5) {
      try {
        // The fourth argument is the mode: "1" gives 1.0 and launches with false. Anything else,
        // including text that does not parse, launches with true.
        mode = Double.valueOf(tmpStr[3].trim());
      } catch (Exception e) {
        Log.e(tag, "jsFunction_startActivity() " + e.getMessage());
        mode = 0.0;
      }
    }
    int nRet;
    if (mode == 1.0) {
      nRet = ActivityHelper.launch(GaeaManager.appContext, tmpStr, false);
    } else {
      nRet = ActivityHelper.launch(GaeaManager.appContext, tmpStr, true);
    }
    if (nRet == -1) {
      String exmobi_res_msg_tip = ResUtil.getString("exmobi_res_msg_tip", GaeaManager.appContext);
      StringUtil.showAlert(AlertType.ALERT_INFO, exmobi_res_msg_tip,
          ResUtil.getString("exmobi_jsutil_requestparamfail", GaeaManager.appContext), "", null, 0, GaeaManager.appContext);
    } else {
      if (callback != null) {
        executeonCallback(callback, this, new Object[]{nRet});
      }
      page.pageLink = null;
    }
  }

  public boolean jsFunction_startApnSetting() {
    StringUtil.openApnSettings();
    return true;
  }

  // 開始升級伺服應用的更新程式
  public void jsFunction_startAppUpdate() {
    // Reads the version element of the page's config.xml and posts a ResetAppEvent without a
    // prompt to the main handler, which dispatches it as event 1. A missing, empty or unparsable
    // file does nothing.
    HtmlPage page;
    if (window_ != null) {
      page = window_.getPageWindow();
    } else {
      page = StringUtil.getCurrentPage();
    }
    String storePath = StringUtil
        .getAppFilePath(page.appId, "config.xml");
    File file = new File(storePath);
    if (file.exists()) {
      if (file.length() > 0) {
        ConfigNode root = XmlParser.parse(
            storePath, GaeaManager.getAppContext());
        if (root != null) {
          String svalue = root.getChild("version").getText();
          final ResetAppEvent resetAppEvt = new ResetAppEvent(
                page.appId, svalue);
          resetAppEvt.showPrompt = false;
          StringUtil.mainHandler.post(new Runnable() {
            public void run() {
              EventDispatcher.getInstance().dispatch(1, resetAppEvt, GaeaManager.getAppContext());
            }
          });
        }
      }
    }
  }
  
	/**
	 * Arguments are: type, file name, quality, save-to-album flag. "video" and "videoaudio" start
	 * video capture with request code 1919 and quality 0 for "low", else 1, keeping the path in
	 * AppConfig.videoPath. Anything else captures a photo into AppConfig.photoUri with request
	 * code 1906. Returns true when the intent was started without exception.
	 */
	public boolean jsFunction_startCamera(Object[] jsParams) {
		boolean retValue = false;
		String fileName = null;
		boolean saveAlbum = false;
		String fileType = null;
		fileType = getParamString(jsParams, 0);
		fileName = getParamString(jsParams, 1);
		String arg = getParamString(jsParams, 2);
		if (jsParams.length > 3 && getParamBoolean(jsParams, 3) != null) {
			saveAlbum = getParamBoolean(jsParams, 3).booleanValue();
		}
		
		// The client setting saveToAlbum forces the flag on, regardless of the fourth argument.
		boolean isSelectAlbum = AppConfig.getSetting().saveToAlbum;
		
		if(isSelectAlbum){
			saveAlbum = true;
		}
		
		try {
			final Activity activity = (Activity) GaeaManager.getAppContext();

			// When ActivityHelper.getAvailableMemory reports 50 or less, a toast is posted and the
			// custom camera path is chosen below.
			int surSDK = ActivityHelper.getAvailableMemory(activity);
			if (surSDK <= 50) {
				try {
					StringUtil.mainHandler.post(new Runnable() {
						public void run() {
							Toast toast = Toast.makeText(activity, "照片或视频格式错误", Toast.LENGTH_SHORT);
							toast.show();
						}
					});
				} catch (Exception e) {
				}
			}

			// The file name is always resolved against the default app id, not the calling page.
			String filePath = StringUtil.getAppAbsolutePath(AppConfig.getInstance().defaultAppId,
					fileName, "", "");
			if (fileType != null
					&& (fileType.equalsIgnoreCase("video") || fileType
							.equalsIgnoreCase("videoaudio"))) {
				AppConfig.videoPath = filePath;
				Intent intent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,
						"low".equals(arg) ? 0 : 1);
				activity.startActivityForResult(intent,
						1919);
			} else {
				Intent takePictureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				final File file = new File(filePath);
				// This scan runs on the target path before any capture, in parallel with the
				// camera start.
				new Thread(new Runnable() {
					public void run() {
						MediaScannerConnection.scanFile(
								GaeaManager.appContext,
								new String[] { file.getAbsolutePath() },
								null, null);
					}
				}).start();

				// A name containing a dot is used as the photo file. Otherwise it is taken as a
				// folder, and /tmp plus StringUtil.formatDate output plus .jpg is appended, with
				// double slashes collapsed, so folder "pics/" gives "pics/tmp<time>.jpg". The file
				// name must be non-null here.
				if (fileName.indexOf(".") > -1) {
					AppConfig.photoUri = Uri.fromFile(file);
				} else {
					filePath += "/tmp"
							+ StringUtil
									.formatDate("%d%02d%02d%02d%02d%02d")
							+ ".jpg";
					filePath = filePath.replace("//", "/");
					AppConfig.photoUri = Uri
							.fromFile(new File(filePath));
				}

				// The custom camera is used for low memory, when the useCustomCamera setting is
				// on, or for three listed phone models; it receives the path, pwidth 0 and the
				// album flag in a Bundle. Otherwise the system camera writes to photoUri through
				// EXTRA_OUTPUT.
				boolean flag = AppConfig.getSetting().useCustomCamera;
				if ((surSDK <= 50)
						|| (flag)
						|| (AppConfig.getInstance().phoneModel
								.equalsIgnoreCase("huawei c8813"))
						|| (AppConfig.getInstance().phoneModel
								.equalsIgnoreCase("7266"))
						|| (AppConfig.getInstance().phoneModel
								.equalsIgnoreCase("7260a"))) {
					Intent mIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("path", filePath);
					bundle.putInt("pwidth", 0);
					bundle.putBoolean("savealbum", saveAlbum);

					mIntent.setClass(activity,
							CustCameraActivity.class);
					mIntent.putExtras(bundle);
					activity.startActivityForResult(mIntent,
							1906);
				} else {
					takePictureIntent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							AppConfig.photoUri);
					if (activity != null) {
						activity.startActivityForResult(
								takePictureIntent,
								1906);
					}
				}
			}
			retValue = true;
		} catch (Exception e) {
			Log.e("JSUtil", "jsFunction_startCamera(): " + e.getMessage());
		}
		return retValue;
	}
  
  /**
   * Posts a type-12 HttpRequest to the main handler, which dispatches it as event 3.
   */
  public void jsFunction_startClientUpdate() {
	  final HttpRequest httpRequest_ = new HttpRequest("home_exmobi@welmerex",
             12);
     StringUtil.mainHandler.post(new Runnable() {
        public void run() {
           if (httpRequest_ != null) {
                 EventDispatcher.getInstance().dispatch(3, httpRequest_,
                	 GaeaManager.getAppContext());
           }
        }
     });
  }

  /**
   * True once the wireless settings screen was started; false without a top activity or when the
   * start fails.
   */
  public boolean jsFunction_startConnectSetting() {
    boolean btemp = false;
    Activity activity = GaeaManager.getTopActivity();
    if (activity == null) {
      return btemp;
    }

    try {
      String action = Settings.ACTION_WIRELESS_SETTINGS;
      activity.startActivity(new Intent(action));
      btemp = true;
    } catch (Exception e) {
      Log.e(tag, "jsFunction_startConnectSetting() " + e.getMessage());
    }
    return btemp;
  }

  /**
   * GaeaManager.appContext must be an Activity for this start.
   */
  public void jsFunction_startEmail() {
    Intent intent = new Intent(GaeaManager.appContext, MailListActivity.class);
    ((Activity) GaeaManager.appContext).startActivity(intent);
  }

  /**
   * True once the location settings screen was started; false without a top activity or on
   * failure.
   */
  public boolean jsFunction_startGpsSetting() {
    boolean btemp = false;
    Activity activity = GaeaManager.getTopActivity();
    if (activity == null) {
      return btemp;
    }

    try {
      String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
      activity.startActivity(new Intent(action));
      btemp = true;
    } catch (Exception e) {
      Log.e(tag, "jsFunction_startGpsSetting() " + e.getMessage());
    }
    return btemp;
  }

  // 启用手电筒
  public void jsFunction_startLight(Object[] jsParams) {
    // Opens the camera on first use and keeps it in the static field, then sets torch flash mode
    // and starts the preview. Failures are ignored.
    try {
      if (camera == null) {
        camera = Camera.open();
      }
      Camera.Parameters parameters = camera.getParameters();
      parameters.setFlashMode("torch");
      camera.setParameters(parameters);
      camera.startPreview();
    } catch (Exception e) {
    }
  }

  /**
   * Starts the imported MainActivity from the application context.
   */
  public void jsFunction_startWifiServer() {
   Intent intent = new Intent(GaeaManager.appContext, MainActivity.class);
   GaeaManager.appContext.startActivity(intent);
  }

  /**
   * Ignores blank input and the text "null", which getParamString yields for a JS null. A tel:
   * prefix is added when missing, so "123" becomes tel:123. ACTION_CALL places the call without
   * showing the dialer; the SecurityException raised without call permission is only logged.
   */
  public void jsFunction_tel(Object[] jsParams) {

    String tel = getParamString(jsParams, 0);
    if ((tel == null) || (tel.trim().equals("")) || (tel.equals("null"))) {
      return;
    }
    if (!tel.startsWith("tel:")) {
      tel = "tel:" + tel;
    }
    try {
      Uri uri = Uri.parse(tel);
      Intent intent = new Intent(Intent.ACTION_CALL, uri);
      GaeaManager.appContext.startActivity(intent);
    } catch (SecurityException e) {
      Log.e(tag, "jsFunction_tel() " + e.getMessage());
    } catch (Exception e) {
      Log.e(tag, "jsFunction_tel() " + e.getMessage());
    }
  }

  /**
   * Arguments are: archive path, destination folder, callback. A missing path reports failure 1
   * through unzipFileCallBack. Both paths are resolved, and the destination gets a trailing '/'.
   * The folder is created with mkdir, which makes only the last level. Extraction runs on a new
   * thread in UnzipRunnable.
   */
  public void jsFunction_unZip(Object[] jsParam) {
    String srcPath = getParamString(jsParam, 0);
    String dstDir = getParamString(jsParam, 1);
    unzipCallBack = getParamFunction(jsParam, 2);
    if ((srcPath == null)
        || (dstDir == null)) {
      // 解压失败
      unzipFileCallBack(1, null);
      return;
    }

    HtmlPage page;
    if (window_ != null) {
      page = window_.getPageWindow();
    } else {
      page = StringUtil.getCurrentPage();
    }
    srcPath = StringUtil.getAbsolutePath(page.appId,
        srcPath, page.baseUrl, page.pushIdentifier, page.window);
    dstDir = StringUtil.getAbsolutePath(page.appId, dstDir,
        page.baseUrl, page.pushIdentifier, page.window) + "/";
    if ((srcPath.length() <= 0) || (dstDir.length() <= 0)) {
      // 解压失败
      unzipFileCallBack(1, null);
      return;
    }
    final String finalSrcPath = srcPath;
    final String finalDstDir = dstDir;
    File dstDirFile = new File(finalDstDir);
    if (!dstDirFile.exists()) {
      dstDirFile.mkdir();
    }
    unzipCallBack = getParamFunction(jsParam, 2);

    try {
      new Thread(new UnzipRunnable(this, finalDstDir, finalSrcPath)).start();
    } catch (Exception e) {

    }

  }

  public String jsFunction_unescapexml(Object[] jsParams) {
    return StringUtil.unescapeXml(getParamString(jsParams, 0));
  }

  /**
   * Without a second argument, or with any value other than 1, the text is encoded as gb2312; 1
   * selects utf-8. For example, "a b" becomes a+b in either encoding, while non-ASCII characters
   * encode differently in the two.
   */
  public String jsFunction_urlEncode(Object[] jsParams) {
    String text = getParamString(jsParams, 0);
    Integer encodeType = getParamInteger(jsParams, 1);
    String retValue;
    if (encodeType == null) {
      retValue = "";
      try {
        retValue = URLEncoder.encode(text, "gb2312");
      } catch (UnsupportedEncodingException e) {
      }
    } else {
      try {
        retValue = encodeType.intValue() == 1 ? URLEncoder.encode(text, "utf-8")
            : URLEncoder.encode(text, "gb2312");
      } catch (UnsupportedEncodingException e) {
        Log.e(tag, "jsFunction_urlEncode() " + e.getMessage());
        try {
          retValue = URLEncoder.encode(text, "gb2312");
        } catch (UnsupportedEncodingException e2) {
          Log.e(tag, "jsFunction_urlEncode() " + e2.getMessage());
          retValue = "";
        }
      }
    }
    return retValue;
  }

  /**
   * Vibrates for 500 ms through the vibrator system service.
   */
  public void jsFunction_vibrate() {
    ((Vibrator) GaeaManager.appContext.getSystemService("vibrator")).vibrate(500L);
  }

  /**
   * The key is the first argument and the ciphertext the second, while CryptoUtil.aesDecrypt takes
   * data then key. Returns null on any failure rather than "".
   */
  public String jsFunction_aesDecode(Object[] jsParams) {
    String key = getParamString(jsParams, 0);
    String data = getParamString(jsParams, 1);
    String PlainText = "";

    try {
      PlainText = CryptoUtil.aesDecrypt(data, key);
    } catch (Exception e) {
      Log.e(tag, "jsFunction_aesDecode() " + e.getMessage());
      PlainText = null;
    }
    return PlainText;
  }

  /**
   * Key first, cleartext second, and CryptoUtil.aesEncrypt takes them in that same order, unlike
   * aesDecrypt. Returns null on failure.
   */
  public String jsFunction_aesEncode(Object[] jsParams) {
    String key = getParamString(jsParams, 0);
    String cleartext = getParamString(jsParams, 1);

    String encryptedStr = null;

    try {
      encryptedStr = CryptoUtil.aesEncrypt(key,
          cleartext);
    } catch (Exception e) {
      Log.e(tag, "jsFunction_aesEncode() " + e.getMessage());
      encryptedStr = null;
    }
    return encryptedStr;
  }

  /**
   * Arguments are: key file path, output file path, cleartext; all must be non-empty or false is
   * returned. Paths resolve against the page when there is a window, else against the default app
   * id. The text is turned into bytes with the platform default charset before
   * CryptoUtil.encryptFile.
   */
  public boolean jsFunction_aesFileEncode(Object[] jsParams) {
    boolean success = false;
    String keyFilePath = getParamString(jsParams, 0);
    String ValueFilePath = getParamString(jsParams, 1);
    String cleartext = getParamString(jsParams, 2);

    if (cleartext==null||cleartext.length() <= 0) {
      return success;
    }

    if((keyFilePath == null)||(keyFilePath.length() <= 0)){
      return success;
    }

    if((ValueFilePath == null)||(ValueFilePath.length() <= 0)){
      return success;
    }

    String defaultAppId = AppConfig.getInstance().defaultAppId;
    String keyPath = null;
    String valueFilePath = null;
    if (window_ != null) {
      HtmlPage page = window_.getPageWindow();
      keyPath = StringUtil.getAbsolutePath(page.appId, keyFilePath,
          page.baseUrl, page.pushIdentifier, page.window);
      valueFilePath = StringUtil.getAbsolutePath(page.appId,
          ValueFilePath, page.baseUrl, page.pushIdentifier, page.window);
    } else {
      HtmlPage page = StringUtil.getCurrentPage();
      keyPath = StringUtil.getAppAbsolutePath(defaultAppId, keyFilePath,
          page.baseUrl, page.pushIdentifier);
      valueFilePath = StringUtil.getAppAbsolutePath(defaultAppId, ValueFilePath,
          page.baseUrl, page.pushIdentifier);
    }

    try {
      byte[] byteDate = cleartext.getBytes();
      success = CryptoUtil.encryptFile(byteDate, keyPath,
          valueFilePath);
    } catch (Exception e) {
      e.printStackTrace();
      success = false;
    }
    return success;

  }

  /**
   * Counterpart of aesFileEncode with the same argument checks and path resolution; the third
   * argument's bytes go to CryptoUtil.decryptFile.
   */
  public boolean jsFunction_aesFileDecode(Object[] jsParams) {
    boolean success = false;
    String keyFilePath = getParamString(jsParams, 0);
    String ValueFilePath = getParamString(jsParams, 1);
    String text = getParamString(jsParams, 2);

    if (text==null||text.length() <= 0) {
      return success;
    }

    if((keyFilePath == null)||(keyFilePath.length() <= 0)){
      return success;
    }

    if((ValueFilePath == null)||(ValueFilePath.length() <= 0)){
      return success;
    }

    String defaultAppId = AppConfig.getInstance().defaultAppId;
    String keyPath = null;
    String valueFilePath = null;
    if (window_ != null) {
      HtmlPage page = window_.getPageWindow();
      keyPath = StringUtil.getAbsolutePath(page.appId, keyFilePath,
          page.baseUrl, page.pushIdentifier, page.window);
      valueFilePath = StringUtil.getAbsolutePath(page.appId, ValueFilePath,
          page.baseUrl, page.pushIdentifier, page.window);
    } else {
      HtmlPage page = StringUtil.getCurrentPage();
      keyPath = StringUtil.getAppAbsolutePath(defaultAppId, keyFilePath,
          page.baseUrl, page.pushIdentifier);
      valueFilePath = StringUtil.getAppAbsolutePath(defaultAppId, ValueFilePath,
          page.baseUrl, page.pushIdentifier);
    }

    try {
      byte[] encryptByteText = text.getBytes();
      success = CryptoUtil.decryptFile(encryptByteText, keyPath,
          valueFilePath);
    } catch (Exception e) {
      e.printStackTrace();
      success = false;
    }
    return success;

  }

  /**
   * Arguments are cleartext, then key. The trimmed key must be 16, 24 or 32 characters and is
   * encoded as UTF-8, so ASCII keys give that many bytes. A wrong length shows an alert and
   * returns "", while missing arguments or a crypto failure return null. The cipher bytes are
   * returned as base64.
   */
  public String jsFunction_aesbase64Encode(Object[] jsParams) {

    String cleartext = getParamString(jsParams, 0);
    String key = getParamString(jsParams, 1);

    String encryptedStr = null;
    if((cleartext == null)||(key == null)){
      return encryptedStr;
    }

    try {
      String tempkey = key.trim();
      if((tempkey.length() !=16)&&(tempkey.length() !=24)&&(tempkey.length() !=32)){
        Activity activity=(Activity) GaeaManager.getAppContext();
        String exmobi_res_msg_tip = ResUtil.getString("exmobi_res_msg_tip",
        	    activity);
    	String resultMsg = ResUtil.getString("res_msg_aeserror",
        	    (activity));
	    StringUtil.showAlert(AlertType.ALERT_INFO, exmobi_res_msg_tip, resultMsg,
	        "", null, 0, activity);
        return "";
      }
      byte[] KeyByte = tempkey.getBytes("UTF-8");
      byte[] cleartextByte = cleartext.getBytes("UTF-8");
      byte[] encryByte = CryptoUtil.encryptBytes(KeyByte, cleartextByte);
      encryptedStr = StringUtil.encodeBase64Bytes(encryByte);
    } catch (Exception e) {
      Log.e(tag, "jsFunction_aesbase64Encode() " + e.getMessage());
      encryptedStr = null;
    }
    return encryptedStr;
  }

  public String jsFunction_base64Decode(Object[] jsParams) {
    String value = getParamString(jsParams, 0);
    return StringUtil.base64Decode(value);
  }

  public String jsFunction_base64Encode(Object[] jsParams) {
    String value = getParamString(jsParams, 0);
    return StringUtil.base64Encode(value);
  }

  /**
   * Arguments are base64 ciphertext, then key, with the same key-length rule and alert as
   * aesbase64Encode. The decoded bytes are decrypted and turned into text with the platform
   * default charset. Returns null on missing arguments or failure.
   */
  public String jsFunction_base64aesDecode(Object[] jsParams) {
    String ciphertext = getParamString(jsParams, 0);
    String key = getParamString(jsParams, 1);
    String deciphertext = null;
    if((ciphertext== null)||(key == null)){
      return null;
    }

    try {
      String tempkey = key.trim();
      if((tempkey.length() !=16)&&(tempkey.length() !=24)&&(tempkey.length() !=32)){
        Activity activity=(Activity) GaeaManager.getAppContext();
	    String exmobi_res_msg_tip = ResUtil.getString("exmobi_res_msg_tip",
	    		activity);
		String resultMsg = ResUtil.getString("res_msg_aeserror",
				(activity));
		StringUtil.showAlert(AlertType.ALERT_INFO, exmobi_res_msg_tip, resultMsg,
		        "", null, 0, activity);
        return "";
      }
      byte[] KeyByte = tempkey.getBytes("UTF-8");
      byte[] encryByte = StringUtil.base64DecodeBytes(ciphertext);
      byte[] cleartextByte = CryptoUtil.decryptBytes(KeyByte,
          encryByte);
      deciphertext = new String(cleartextByte);
    } catch (Exception e) {
      Log.e(tag, "jsFunction_base64aesDecode() " + e.getMessage());
      deciphertext = null;
    }
    return deciphertext;
  }


  /**
   * Two arguments overwrite the file. With three, the third is parsed as a number and truncated,
   * so "1" or "1.9" append and "0" overwrites. Other counts return false. The path resolves
   * against the default app id, not the calling page, and the file is created if missing. Returns
   * false when creating or writing throws.
   */
  public boolean jsFunction_writeFile(Object[] jsParams) {

    String filePath = null;
    String content = null;
    boolean append = false;

    switch (jsParams.length) {
    case 2:

      filePath = String.valueOf(jsParams[0]);
      content = String.valueOf(jsParams[1]);

      break;
    case 3:

      filePath = String.valueOf(jsParams[0]);
      content = String.valueOf(jsParams[1]);
      String appendString = String.valueOf(jsParams[2]);
      int bAppend = (int) Double.parseDouble(appendString);
      append = (bAppend == 1) ? true : false;

      break;
    default:
      return false;
    }

    String defaultAppId = AppConfig.getInstance().defaultAppId;
    HtmlPage tmpPage = StringUtil.getCurrentPage();
    String realPath = null;
    realPath = StringUtil.getAppAbsolutePath(defaultAppId, filePath,
        tmpPage.baseUrl, tmpPage.pushIdentifier);

    File file = new File(realPath);
    boolean success = true;
    BufferedWriter output = null;
    try {
      if (!file.exists()) {

        file.createNewFile();

      }

      output = new BufferedWriter( new FileWriter(file,append));
      output.write(content);

    } catch (Exception e) {
      Log.e(tag, "jsFunction_writeFile() " + e.getMessage());
      success = false;
    } finally {
      if (output != null) {
      try {
        output.close();
      } catch (IOException e) {
        Log.e(tag, "jsFunction_writeFile() " + e.getMessage());
      }
    }
    }
    return success;
  }

  // 根据用户传入的打包路径与待打包到路径参数，打包相关文件
  public void jsFunction_zip(Object[] jsParams) {

    // Arguments are: archive path to create, source path, callback. Failure 1 is reported when
    // either path is missing, the resolved archive path is empty, or a regular file already exists
    // there. Otherwise ZipRunnable runs on a new thread with the store and source paths.
    final String savePackPath = getParamString(jsParams, 0);
    final String packTargetPath = getParamString(jsParams, 1);
    zipCallBack = getParamFunction(jsParams, 2);
    if ((packTargetPath == null)
        || (savePackPath == null)) {
      zipFileCallBack(1, null);
      return;
    }

    HtmlPage activity;
    if (window_ != null) {
      activity = window_.getPageWindow();
    } else {
      activity = StringUtil.getCurrentPage();
    }
    String targetPath = StringUtil.getAbsolutePath(activity.appId,
        packTargetPath, activity.baseUrl,
        activity.pushIdentifier, activity.window);
    String storePath = StringUtil.getAbsolutePath(
        activity.appId, savePackPath, activity.baseUrl,
        activity.pushIdentifier, activity.window);
    if (storePath.length() <= 0) {

      zipFileCallBack(1, null);
      return;
    }

    File f = new File(storePath);
    if (f.isFile() && f.exists()) {
      zipFileCallBack(1, null);
      return;
    }

    zipCallBack = getParamFunction(jsParams, 2);
    final String finalTargetPath = targetPath;
    final String finalStorePath = storePath;
    try {
      new Thread(new ZipRunnable(this, finalStorePath, finalTargetPath)).start();

    } catch (Exception e) {

    }

  }

  /**
   * Finds the direct push with the same arguments and parses its pushId as the notification id (-1
   * if not numeric). It then cancels that notification and removes it from the store. Nothing
   * happens when the push is not found or its id is empty.
   */
  public void jsFunction_clearDirectNotification(Object[] jsParams){
	  
	  JSDirectPushInfo pushInfo = jsFunction_getDirectPushInfo(jsParams);
	  if (pushInfo == null) {
		  return;
	  }
	  String nID = pushInfo.jsGet_pushId();
	if ((nID != null) && (nID.length() > 0)) {
		int notifyID = StringUtil.parseInt(nID, -1);
		NotificationManager m_NotificationManager = (NotificationManager) GaeaManager
				.appContext.getSystemService(
						android.content.Context.NOTIFICATION_SERVICE);
		m_NotificationManager.cancel(notifyID);
		PushConfig.store.removeNotification(notifyID);
	  }
  }
  
  /**
   * Cancels every notification of this app through NotificationManager.cancelAll before the
   * store's records are cleared.
   */
  public void jsFunction_clearNotifications() {
    NotificationManager m_NotificationManager = (NotificationManager)GaeaManager.appContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    m_NotificationManager.cancelAll();
    
    // 清除数据库纪录
    PushConfig.store.clearNotifications();
  }

  /**
   * Empties the download folder configured in AppConfig and returns FileUtil's result.
   */
  public boolean jsFunction_clearDownload() {
    String szPath = AppConfig.getInstance().getDownloadPath();
    return FileUtil.clearFolder(szPath);
  }

  /**
   * Always reports true, since CacheManager.clearCache gives no result.
   */
  public boolean jsFunction_cleanCache() {
    CacheManager.clearCache(GaeaManager.appContext);
    return true;
  }

  // 把一个字符串复制到剪切板上
  public boolean jsFunction_copyToClipboard(Object[] jsParams) {
    // Uses the text ClipboardManager and always returns true.
    String content = getParamString(jsParams, 0);
    ClipboardManager cm = (ClipboardManager) GaeaManager.appContext.getSystemService("clipboard");
    cm.setText(content);
    return true;
  }

  /**
   * Needs a window-bound instance and a non-empty path. The resolved folder is removed with
   * FileUtil.deleteFolder; returns false when it does not exist.
   */
  public boolean jsFunction_deleteFolder(Object[] jsParams) {
    boolean retValue = false;
    String path = getParamString(jsParams, 0);

    if (((path == null) || (path.length() <= 0)) || (window_ == null)) {
      return retValue;
    }
    HtmlPage page = window_.getPageWindow();
    path = StringUtil.getAbsolutePath(page.appId, path, page.baseUrl, page.pushIdentifier, page.window);
    File f = new File(path);
    if (f.exists()) {
      retValue = FileUtil.deleteFolder(f);
    }

    return retValue;
  }

  /**
   * Cancels the notification whose id is the resource id of the push logo drawable, then deletes
   * the record and returns the store's result. A top activity is required.
   */
  public boolean jsFunction_deletePushInfo(Object[] jsParams){
    String recordId = getParamString(jsParams, 0);
    Activity activity = GaeaManager.getTopActivity();
    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(StringUtil.getResourceId(GaeaManager.getAppContext(), "R.drawable.exmobi_xpush_logo"));
    return PushConfig.store.deletePushInfo(recordId);
  }

   /**
    * True exactly when deleteAllPushInfos returns 0.
    */
   public boolean jsFunction_deletePushInfos(){
     return PushConfig.store.deleteAllPushInfos()==0;
   }
  
  /**
   * The first argument must be a Java String address; it is connected with an empty second value
   * and a false flag.
   */
  public void jsFunction_startPrinter(Object[] args) {
     String btDevAdress = (String) args[0];
     BluetoothPrinter.connect(GaeaManager.getAppContext(), btDevAdress, "", false);
   }
  
  /**
   * The first argument must be a Java String address, as in startPrinter.
   */
  public void jsFunction_closePrinter(Object[] args) {
     String btDevAdress = (String) args[0];
     BluetoothPrinter.close(GaeaManager.getAppContext(),
           btDevAdress);
  }
  
  /**
   * Prints to the device at the String address given first.
   */
  public void jsFunction_printer(Object[] args){
   String btDevAdress = (String) args[0];
   BluetoothPrinter.print(GaeaManager.getAppContext(), btDevAdress);
  }
  
  /**
   * Stops the preview, releases the camera and nulls the field so the next startLight opens it
   * again. Does nothing when no camera is held.
   */
  public void jsFunction_closeLight(Object[] jsParams) {
    try {
      if (camera != null) {
        camera.stopPreview();
        camera.release();
        camera = null;
      }
    } catch (Exception e) {
    }
  }
}
