/*
 * Hands the results of activities started for a result back to the script pages and JavaScript
 * holders that asked for them, and builds the canvas and screen views the host activity shows.
 * onActivityResult2 first offers each result to the PageManager (manager 0). If that manager is
 * absent or does not take the result, it switches on the request code: camera, Weibo, video,
 * barcode decode, Bluetooth and gallery codes each have a handler, and any other code goes to the
 * page element whose key equals the code. The camera and decode holders are one-shot: they are set
 * before the activity starts, used by one result, then cleared; AppConfig.photoUri is read and
 * cleared the same way. initMainScreen or one of the map attach methods must run before the canvas
 * and view getters return anything but null, and each of them also builds the overlay.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.amap.mapapi.map.MapView;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.ResourceHelper;
import com.welmerex.gaea.client.bluetooth.BluetoothHelper;
import com.welmerex.gaea.client.bluetooth.BluetoothService;
import com.welmerex.gaea.client.bluetooth.DeviceListActivity;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.ImageUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.action.KeyEvent2;
import com.welmerex.gaea.client.core.action.KillTimeLevel;
import com.welmerex.gaea.client.core.action.KillTimerEvent;
import com.welmerex.gaea.client.core.app.LifecycleState;
import com.welmerex.gaea.client.core.event.FileResultEvent;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.core.event.PageManager;
import com.welmerex.gaea.client.core.event.WindowManager2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeHolder;
import com.welmerex.gaea.client.html.js.JSUtil;
import com.welmerex.gaea.client.html.js.JSWeiboInfo;
import com.welmerex.gaea.client.html.view.CameraView;
import com.welmerex.gaea.client.html.view.HandwritingView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.StyledInputView;
import com.welmerex.gaea.client.html.view.StyledLineView;
import com.welmerex.gaea.client.view.ViewEventHandler;
import com.welmerex.gaea.client.view.canvas.CanvasOptions;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class ActivityResultHandler {
	/**
	 * Host context. initMainScreen, both map attach methods and request 1911 cast it to Activity,
	 * so it must be one.
	 */
	private Context context;
	/**
	 * Main canvas and screen pair, filled by initMainScreen or by a map attach method called with
	 * a null map view.
	 */
	private GaeaCanvas mainCanvas = null;
	private ScreenView mainScreen = null;
	/**
	 * Map canvas and screen pair, filled by a map attach method given a map view, or the canvas
	 * alone by getOrCreateCanvas.
	 */
	private GaeaCanvas mapCanvas = null;
	private View mapScreen = null;
	/**
	 * Overlay pair, rebuilt on every call to initOverlayScreen.
	 */
	private GaeaCanvas overlayCanvas = null;
	private ScreenView overlayScreen = null;
    /**
     * One-shot receivers. Each is set before its activity is launched, called by the matching
     * result and then set back to null, so a later result cannot reach an old holder.
     */
    private JSDecodeHolder decodeHolder = null;
    private JSCameraWindowHolder cameraWindowHolder = null;
	public ActivityResultHandler(Context context){
		this.context = context;
	}
	/**
	 * Finds the element keyed by requestCode, first in the current page and then, for an
	 * HtmlPage2, in its main, left and right sub-pages in that order; the first match wins. It
	 * then handles the result according to the element's view type.
	 */
	private void dispatchViewResult(int requestCode,Intent data){
		PageManager pageMgr = (PageManager) EventDispatcher.getInstance().getManager(0);
		HtmlPage page = pageMgr.currentStack().getCurrentPage();
		PageView aView = (PageView) page.elementsByKey.get(requestCode);

		if (aView == null){
			if(page instanceof HtmlPage2){
				HtmlPage2 page2 = (HtmlPage2) page;
				if (page2.mainPage != null
						&& page2.mainPage.elementsByKey
								.get(requestCode) != null) {
					aView = (PageView) page2.mainPage.elementsByKey
							.get(requestCode);
				} else if (page2.leftPage != null
						&& page2.leftPage.elementsByKey
								.get(requestCode) != null) {
					aView = (PageView) page2.leftPage.elementsByKey
							.get(requestCode);
				} else if (page2.rightPage != null
						&& page2.rightPage.elementsByKey
								.get(requestCode) != null) {
					aView = (PageView) page2.rightPage.elementsByKey
							.get(requestCode);
				}
			}
		}
		// A code that matches no element is dropped without a log.
		if (aView == null)
			return;
		if (aView instanceof CameraView) {
			CameraView camV = (CameraView) aView;
			boolean  result = true;
			// The element is handled only when its own request code equals the incoming one.
			if (requestCode == camV.getRequestCode()) {
				// A sourceType of 0 reads the photo from the file named by AppConfig.photoUri. Any
				// other value reads a picked item through the content URI in data.
				if (camV.sourceType == 0) {
					int scalewidth = camV.scaleWidth;
					try {
						if(AppConfig.photoUri == null){
							return;
						}
						String photoPath = AppConfig.photoUri.getPath();
						if(photoPath == null){
							return;
						}
						// Cleared only after a usable path is found, so a later result does not
						// process the same capture again.
						AppConfig.photoUri = null;
						File file = new File(photoPath);
						if (file.exists()) {
							// A scale width of -1 means no scaling. Otherwise compressImage writes
							// over the same path, and a failure only shows a toast that includes
							// the file length in bytes.
							if(scalewidth != -1){
								if (!ImageUtil
										.compressImage(photoPath, scalewidth,
												photoPath)) {
									Toast.makeText(
											context,
											ResourceHelper.getString("exmobi_gaeaprocess_imgscalefail", context)
													+ file.length()
													+ ResourceHelper.getString("exmobi_gaeaprocess_settingcamera", context),
											Toast.LENGTH_LONG).show();
								}
							}else {
								File newFileName = new File(photoPath);
								if (!file.renameTo(newFileName)) {
									result &= FileUtil.moveFile(file,
											newFileName);
								}
							}
							// The element gets the path even when compression failed.
							camV.setFilePath(photoPath);

							if (camV.isSaveToAlbum())
								StringUtil.saveToAlbum(
										photoPath,
										GaeaManager.getAppContext());
						} 
					} catch (Exception ex) {
						Log.e("GaeaProcessor",
								"handleViewRequest():CameraView "
										+ ex.getMessage());
					}
					if (!result)
						Log.e("GaeaProcessor",
								"Some file opreation are failed!");
				} else {
					ContentResolver cr = context
							.getContentResolver();
					if (cr == null) {
						Log.e("GaeaProcessor",
								"handleViewRequest(): cr and/or Global.photoUri is NULL!");
						return;
					}
					// A null data gives a null cursor, which logs and returns.
					Cursor cursor = data == null ? null : cr.query(data.getData(),
							null, null, null, null);
					if (cursor == null) {
						Log.e("GaeaProcessor",
								"handleViewRequest(): cursor is NULL!");
						return;
					}
					// Takes column 1 of the first row as the file path, so the provider must
					// return that column in that position.
					cursor.moveToFirst();
					String photoPath = cursor.getString(1);
					cursor.close();
					File file = new File(photoPath);
					if (file.exists()) {
						String newname = CameraView
								.buildFileName(camV.fileNamePrefix,
										camV.sourceType);
						File newFileName = null;
						// A savePath containing a dot is treated as a full file name. Otherwise it
						// is a directory: it is created if missing and the name comes from
						// buildFileName. For example, "/sd/pics/" joined with "/" gives
						// "/sd/pics//x.jpg", and the replace step turns that into
						// "/sd/pics/x.jpg".
						if (camV.savePath.contains(".")) {
							newFileName = new File(
									camV.savePath);
							photoPath = camV.savePath;
						} else {
							File df = new File(
									camV.savePath);
							if (!df.exists())
								df.mkdirs();
							newFileName = new File((camV.savePath
									+ "/" + newname)
									.replace("//", "/"));
							photoPath = (camV.savePath + "/" + newname)
									.replace("//", "/");
						}
						// renameTo can fail, for instance across mount points, so
						// FileUtil.moveFile serves as the fallback.
						if (!file.renameTo(newFileName))
							result &= FileUtil.moveFile(file,
									newFileName);
						camV.setFilePath(photoPath);
						if (camV.isSaveToAlbum())
							StringUtil.saveToAlbum(
									photoPath,
									GaeaManager.getAppContext());
					}
				}

			}
		} else if (aView instanceof StyledInputView) {
			CharSequence styledText = null;

			String filterStyle = "";
			StyledInputView ipv = (StyledInputView) aView;
			// The "styled" extra becomes plain text, and an empty string when data or the extra is
			// missing.
			if (data != null)
				styledText = data
						.getCharSequenceExtra("styled");
			if (styledText != null) {
				filterStyle = styledText.toString();
			}
			if (ipv != null) {
				ipv.setStyledText(filterStyle);
			}
		} else if (aView instanceof StyledLineView) {
			CharSequence styledText = null;
			String filterStyle = "";
			StyledLineView ipv = (StyledLineView) aView;
			if (data != null)
				styledText = data
						.getCharSequenceExtra("styled");
			if (styledText != null) {
				filterStyle = styledText.toString();
				try {
					// Keeps the text from the last newline onward, newline included: "ab\ncd"
					// becomes "\ncd". Text with no newline stays whole.
					if (filterStyle.lastIndexOf("\n") != -1)
						filterStyle = filterStyle.substring( filterStyle.lastIndexOf("\n"));			
				} catch (Exception ex) {
					filterStyle = "";
				}
			}

			ipv.setStyledText(filterStyle);
		} else if (aView instanceof HandwritingView) {
			// The handwriting screen's picture, saved where its "file" names.
			FileResultEvent result = new FileResultEvent();
			// success is true only when the "file" extra is present, and the view receives the
			// event either way.
			result.path = data != null ? data.getStringExtra("file") : null;
			result.success = result.path != null;
			aView.handleEvent(result, context);
		} else if (aView instanceof PhotoUploadView) {
			PhotoUploadView photo = (PhotoUploadView) aView;
			if (data == null)
				return;
			// The directory is set before refresh and the callback script runs after it, so the
			// script sees the reloaded listing.
			photo.setDirectory(false, data.getExtras().getString("dir"));
			photo.refresh();
			photo.runCallbackScript();
		}
	}
	
	/**
	 * Connects to the device picked in DeviceListActivity. The caller checks that data is not
	 * null, but the extras bundle is used unchecked.
	 */
	private void handleBluetoothResult(int requestCode,Intent data){
		Bundle b = data.getExtras();
		final String address = b.getString(DeviceListActivity.m_Address);
		final boolean isCtrlP = b.getBoolean("isCtrlP");
		final String content = b.getString("mycontent");
		BluetoothDevice device = BluetoothHelper.adapter.getRemoteDevice(address);
		// Get a BluetoothSocket for a connection with the
        // given BluetoothDevice
		UUID MY_UUID =  UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
        
        try {
			device.createRfcommSocketToServiceRecord(
			    MY_UUID);
		} catch (IOException e) {
			e.printStackTrace();
		}
        // The service is created once and reused, and connect is called on it for every result.
        if(BluetoothHelper.service == null){
        	BluetoothHelper.service = new BluetoothService(context, BluetoothHelper.handler);
     	}
     	BluetoothHelper.service.connect(device);
     	// The "isCtrlP" flag decides between sending the stored content and only showing a toast.
     	if(isCtrlP){
     		BluetoothHelper.sendContent(context, content);
     	} else {
     		Toast.makeText(context, StringUtil.getResString(context, "R.string.exmobi_open_bluetooth"),
				Toast.LENGTH_SHORT).show();
     	}
	}
	/**
	 * Passes the scanned text to decodeHolder with success always true, even when the text is
	 * empty, together with the current local time formatted as "yyyy-MM-dd HH:mm:ss".
	 * setDecodeHolder must have been called first.
	 */
	private void handleDecodeResult(int requestCode,Intent data){
		CharSequence content = null;
		if (data != null)
			content = data
					.getCharSequenceExtra("styled");
		String contentStr = "";
		if (content != null) {
			contentStr = content.toString();
		}
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		decodeHolder.afterReturn(true, contentStr,
				formatter.format(calendar.getTime()));
		decodeHolder = null;
	}
	/**
	 * Handles request codes 1905 and 1906. The photo URI is consumed here even when the file turns
	 * out to be missing.
	 */
	private void handleCameraResult(int requestCode,Intent data){
		if(AppConfig.photoUri == null){
			return;
		}
		String photoPath = AppConfig.photoUri.getPath();
		AppConfig.photoUri = null;
		if(photoPath == null){
			return;
		}
		
		boolean ret = false;
		File file = new File(photoPath);
		if(file.exists()){
			// Saves to the album when either the holder asks for it or the global setting is on.
			if(((cameraWindowHolder!=null && cameraWindowHolder.savealbum) || AppConfig.getInstance().savePhotoToAlbum)){
				StringUtil.saveToAlbum(photoPath, GaeaManager.getAppContext());				
			}
			// Resizes in place only a non-empty file, and only when the holder gives a positive
			// width.
			if(file.length()>0 && cameraWindowHolder!=null){
				if(cameraWindowHolder.dstWidth>0)
					ImageUtil.resizeImage(photoPath, cameraWindowHolder.dstWidth, photoPath);
			}
			// ret reflects only that the file exists, not whether the resize worked.
			ret = true;
		}
		// Only 1905 notifies and clears the holder. For 1906 the file is processed and the holder
		// is kept.
		if(cameraWindowHolder != null && requestCode == 1905){
			cameraWindowHolder.afterReturn(ret, photoPath);
			cameraWindowHolder=null;
		}
	}
	
	/**
	 * Creates the map canvas on the first call only. Later calls return the same canvas even when
	 * given a different context.
	 */
	public GaeaCanvas getOrCreateCanvas(Context canvasContext){
		if(mapCanvas == null){
			this.mapCanvas = new GaeaCanvas(canvasContext, false);
		}
		return mapCanvas;
	}
	/**
	 * Order matters: the app context is set first, the canvas is built and registered as the main
	 * view, then the overlay is built, the activity is pushed, the lifecycle state is set, and the
	 * screen size is refreshed after the orientation flag is recorded.
	 */
	public void initMainScreen(){
		GaeaManager.setAppContext(context);
		mainCanvas = new GaeaCanvas(context, false);
		mainCanvas.initView();
		mainCanvas.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mainScreen = ScreenView.createCanvasScreen(context, mainCanvas);
        GaeaManager.getInstance().setMainView(mainScreen);
        GaeaManager.setMainCanvas(mainCanvas);
        this.initOverlayScreen(context);
        GaeaManager.pushActivity((Activity) context);
        GaeaManager.getInstance().setLifecycleState(LifecycleState.onCreate);

        // Any orientation other than portrait or landscape leaves isLandscape unchanged.
        int ori  = context.getResources().getConfiguration().orientation;
        if(ori == Configuration.ORIENTATION_PORTRAIT){
        	AppConfig.getGlobal().isLandscape = false;
        }else if(ori == Configuration.ORIENTATION_LANDSCAPE){
        	AppConfig.getGlobal().isLandscape = true;
        }
        GaeaManager.getInstance().updateScreenSize(0);
	}
	
	/**
	 * resultCode is not read. The handlers detect a cancelled activity only through a null data or
	 * a missing file.
	 */
	public void onActivityResult2(int requestCode, int resultCode, Intent data){
		PageManager pageMgr = (PageManager) EventDispatcher.getInstance().getManager(0);
		if(pageMgr == null || !pageMgr.dispatchActivityResult(requestCode, data)){
			switch (requestCode) {
			case 1905:
			case 1906:{
				this.handleCameraResult(requestCode, data);
				break;
			}
			case 1920: {
				if (data == null)
					break;
				Bundle b = data.getExtras();
				JSWeiboInfo.weiboInfo.WeiboCallBack(b);
				break;
			}
			case 1921: {
				if (data == null)
					break;
				Bundle b = data.getExtras();
				JSWeiboInfo.weiboInfo.WeiboBindCallBack(b);
				break;
			}
			case 1908: {
	
				// A missing or blank media directory reports failure to the holder.
				if (AppConfig.mediaDir == null
						|| AppConfig.mediaDir.trim()
								.length() == 0) {
					cameraWindowHolder.afterReturn(
							false, "");
					cameraWindowHolder = null;
					break;
				}
				// The name is mediaDir + "tmp" + six time fields + ".3gp". No separator is added,
				// so mediaDir must end with one: "/m/" gives "/m/tmp" followed by the time digits
				// and ".3gp".
				String sstr = "%d%02d%02d%02d%02d%02d";
				String currTime = StringUtil.formatNow(sstr);
				StringBuilder strBud = new StringBuilder();
				strBud.append(AppConfig.mediaDir);
				strBud.append("tmp");
				strBud.append(currTime);
				strBud.append(".3gp");
				ContentResolver cr = context
						.getContentResolver();
				if (cr == null) {
					Log.e("GaeaProcessor",
							"handleViewRequest(): cr and/or Global.photoUri is NULL!");
					break;
				}
				Cursor cursor = data == null ? null : cr.query(data.getData(),
						null, null, null, null);
				if (cursor == null) {
					Log.e("GaeaProcessor",
							"handleViewRequest(): cursor is NULL!");
					cameraWindowHolder.afterReturn(
							false, "");
					cameraWindowHolder = null;
					break;
				}
				cursor.moveToFirst();
				// Column 1 of the first row is again taken as the source path.
				String photoPath = cursor.getString(1);
				cursor.close();
				File file = new File(photoPath);
				if (!file.exists()) {
					cameraWindowHolder.afterReturn(
							false, "");
					cameraWindowHolder = null;
					break;
				}
				File newFile = new File(
						strBud.toString());
				// The move result is not checked, and the holder is told true with the new path.
				if (!file.renameTo(newFile)) {
					FileUtil.moveFile(file,
							newFile);
				}
				cameraWindowHolder.afterReturn(
						true, strBud.toString());
				cameraWindowHolder = null;
				break;
			}
			case 1909:{
				handleDecodeResult(requestCode, data);
				break;
			}
			case 1910:{
				if (data != null)
					handleBluetoothResult(requestCode, data);
				break;
			}
			// Replaces any existing Bluetooth service, then opens the device list with the printer
			// flag, content and type from BluetoothHelper. Its result comes back as request 1910.
			case 1911:{				
				BluetoothHelper.service = new BluetoothService(context, BluetoothHelper.handler);
				Intent intent = new Intent(context, DeviceListActivity.class);
				intent.putExtra("isCtrlPrinter",	BluetoothHelper.ctrlPrinter);
				intent.putExtra("content",	BluetoothHelper.content);
				intent.putExtra("type",  BluetoothHelper.type);
				((Activity)context).startActivityForResult(intent, 1910);
				break;
			}
			// Picks a gallery image. The path comes from the DATA column when the provider answers
			// the query, and from the URI path otherwise. When JSUtil.pwidth is positive, the
			// image is resized into the app's data/tmp folder.
			case 1912: {
				String photoPath = null;
				Uri localUri = data == null ? null : data.getData();
			
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = localUri == null ? null : context.getContentResolver().query(localUri, proj, null, null, null);
				if (cursor != null) {
					int col_data_ind = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					
					// With an empty cursor, setPhotoPath is not called at all.
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					    photoPath = cursor.getString(col_data_ind);
					    if(photoPath != null && photoPath.length() > 0){
					    	if(JSUtil.pwidth > 0){
								// Keeps only the last path segment: "/a/b/c.jpg" becomes the root
								// path + "data/tmp/c.jpg", and photoPath becomes whatever
								// resizeImage returns.
								String targetFileName = AppConfig.getRootPath() + "data/tmp/" + photoPath.substring(photoPath.lastIndexOf('/') + 1);
								photoPath = ImageUtil.resizeImage(photoPath, JSUtil.pwidth, targetFileName);
							}
					    }else {
					    	photoPath = "";	
					    }
					    JSUtil.setPhotoPath(photoPath);
					} 
					cursor.close();
				
				}else if(localUri != null && (!localUri.getPath().equals("")) && localUri.getPath().length() > 0){			
					photoPath = localUri.getPath();
					if(photoPath.startsWith("file://")){
						photoPath = photoPath.substring(7);
					}
					if(photoPath != null && photoPath.length() > 0){
						if(JSUtil.pwidth > 0){
							String targetFileName = AppConfig.getRootPath() + "data/tmp/" + photoPath.substring(photoPath.lastIndexOf('/') + 1);
							photoPath = ImageUtil.resizeImage(photoPath, JSUtil.pwidth, targetFileName);
						}
					}
					JSUtil.setPhotoPath(photoPath);
				}
				break;
			}
			
			// Same naming and move as 1908, but with no holder to notify. Every failure ends
			// silently.
			case 1919 : {					
				String dirpath2= AppConfig.mediaDir;
				if (dirpath2 == null
						|| dirpath2.trim()
								.length() == 0)
					break;
				String sstr = "%d%02d%02d%02d%02d%02d";
				String currTime = StringUtil.formatNow(sstr);
				StringBuilder strBud = new StringBuilder();
				strBud.append(dirpath2);
				strBud.append("tmp");
				strBud.append(currTime);
				strBud.append(".3gp");
				ContentResolver cr = context
						.getContentResolver();
				if (cr == null) {
					break;
				}
				Cursor cursor = data == null ? null : cr.query(data.getData(),
						null, null, null, null);
				if (cursor == null) {
					break;
				}
				cursor.moveToFirst();
				String photoPath = cursor.getString(1);
				cursor.close();
				File file = new File(photoPath);
				if (file.exists()) {
					File newFile = new File(
							strBud.toString());
					if (!file.renameTo(newFile)) {
						FileUtil.moveFile(file,
								newFile);
					}
				}
				break;
				
			}
			// Any other code is routed to the page element keyed by that code.
			default:{
				Log.i("GaeaProcessor","onActivityResult(): handleViewRequest is invoked,requestCode = " + requestCode);  
				this.dispatchViewResult(requestCode, data);
				break;
			}
		
			}
						
		}
	}
	
	/**
	 * Shows the main view again, posts a kill of all normal timers, records the new orientation
	 * and raises orientationChanged for later consumers.
	 */
	public void onConfigurationChanged( Configuration newConfig){	
		GaeaManager.getInstance().showMainView();
		KillTimerEvent  ps = new KillTimerEvent(0,
				KillTimeLevel.KILLTIMELEVEL_KILLALLNORMALTIME);
		ViewEventHandler.getInstance()
				.post(ps);
		
        int ori  = context.getResources().getConfiguration().orientation;
        if(ori == Configuration.ORIENTATION_PORTRAIT){
        	AppConfig.getGlobal().isLandscape = false;
        }else if(ori == Configuration.ORIENTATION_LANDSCAPE){
        	AppConfig.getGlobal().isLandscape = true;
        }
        
		AppConfig.getGlobal().orientationChanged = true;
	}
	
	/**
	 * With a null map view this builds the same main screen as initMainScreen, without the
	 * orientation step. With a map view it wraps the view and the map canvas in a screen and makes
	 * that the activity's content view.
	 */
	public void attachAmapView(MapView mapView){
		GaeaManager.setAppContext(context);
		if(mapView == null) {
			mainCanvas = new GaeaCanvas(context, false);
			mainCanvas.initView();
			mainCanvas.getHolder().setFormat(PixelFormat.TRANSPARENT);
	        mainScreen = ScreenView.createCanvasScreen(context, mainCanvas);
	        GaeaManager.getInstance().setMainView(mainScreen);
	        GaeaManager.setMainCanvas(mainCanvas);
	        this.initOverlayScreen(context);
	        GaeaManager.pushActivity((Activity) context);
		
		} else {
			mapCanvas = new GaeaCanvas(context, false);
			mapCanvas.initView();
			mapCanvas.getHolder().setFormat(PixelFormat.TRANSPARENT);
	        mapScreen = ScreenView.createGmapScreen(context, mapCanvas, mapView);
	        ((Activity)context).setContentView(mapScreen);
	        GaeaManager.getInstance().setMainView((ScreenView) mapScreen);
	        GaeaManager.setMainCanvas(mapCanvas);
	        this.initOverlayScreen(context);
	        // Toggles WindowManager2.activity. The first map activity is recorded and pushed. The
	        // next one pops the earlier map activity, pushes itself and clears the field, so the
	        // two branches alternate.
	        if(WindowManager2.activity == null){
	        	WindowManager2.activity = (Activity)context;
	        	GaeaManager.pushActivity((Activity) context);
	        	
	        }else{
	        	GaeaManager.popMapActivity();
	        	GaeaManager.pushActivity((Activity) context);
	        	WindowManager2.activity = null;
	        }        
	        // The map canvas switch manner is set to alpha 1 and rotation 0.
	        CanvasOptions options = new CanvasOptions();
			  options.alpha = 1;
			  options.rotation = 0;
			  mapCanvas.setSwitchManner(options);
		}
		
		GaeaManager.getInstance().setLifecycleState(LifecycleState.onCreate);

        int ori  = context.getResources().getConfiguration().orientation;
        GaeaManager.getInstance().updateScreenSize(0);
	}
	
	/**
	 * Baidu counterpart of attachAmapView. Here the map view is also added as a child of the
	 * screen and the screen is marked input-active.
	 */
	public void attachBaiduMapView(com.baidu.mapapi.map.MapView mapView){
		GaeaManager.setAppContext(context);
		if(mapView == null) {
			mainCanvas = new GaeaCanvas(context, false);
			mainCanvas.initView();
			mainCanvas.getHolder().setFormat(PixelFormat.TRANSPARENT);
	        mainScreen = ScreenView.createCanvasScreen(context, mainCanvas);
	        GaeaManager.getInstance().setMainView(mainScreen);
	        GaeaManager.setMainCanvas(mainCanvas);
	        this.initOverlayScreen(context);
	        GaeaManager.pushActivity((Activity) context);
		
		} else {
			mapCanvas = new GaeaCanvas(context, false);
			mapCanvas.initView();
			mapCanvas.getHolder().setFormat(PixelFormat.TRANSPARENT);
	        mapScreen = ScreenView.createMapScreen(context, mapCanvas, mapView);	      
	        ((ScreenView) mapScreen).mapView = mapView;
	        ((ScreenView) mapScreen).inputActive = true;
	        // AbsoluteLayout params in the order width, height, x, y: a 10×10 box at (-10, -10),
	        // just outside the top-left corner.
	        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(10, 10, -10, -10);
	        ((ScreenView) mapScreen).addView(mapView, params);
	        GaeaManager.getInstance().setMainView((ScreenView) mapScreen);
	        GaeaManager.setMainCanvas(mapCanvas);
	        this.initOverlayScreen(context);
	        if(WindowManager2.activity == null){
	        	WindowManager2.activity = (Activity)context;
	        	GaeaManager.pushActivity((Activity) context);
	        	
	        }else{
	        	GaeaManager.popMapActivity();
	        	GaeaManager.pushActivity((Activity) context);
	        	WindowManager2.activity = null;
	        }        
	        CanvasOptions options = new CanvasOptions();
			  options.alpha = 1;
			  options.rotation = 0;
			  mapCanvas.setSwitchManner(options);
		}
		GaeaManager.getInstance().setLifecycleState(LifecycleState.onCreate);

        int ori  = context.getResources().getConfiguration().orientation;
        GaeaManager.getInstance().updateScreenSize(0);
	}
	
	/**
	 * Must be called before launching the camera or video activity; a later call replaces any
	 * holder not yet used.
	 */
	public void setCameraWindowHolder(JSCameraWindowHolder cameraWindowHolder ){
		this.cameraWindowHolder = cameraWindowHolder;
	}
	
	public void setDecodeHolder(JSDecodeHolder decodeHolder ){
		this.decodeHolder = decodeHolder;
	}
	
	  /**
	   * Returns true for key codes 4, 82 and 19 through 23 and false for every other code. The
	   * listed cases fall through past the end of the switch to the final return.
	   */
	  public boolean isSystemKey(int keyCode, KeyEvent keyEvent)
	  {
	    switch (keyCode)
	    {
	    default:
	      return false;
	    case 4:
	    case 82:
	    case 19:
	    case 20:
	    case 21:
	    case 22:
	    case 23:
	    }
	    return true;
	  }
	  
	public GaeaCanvas getMainCanvas(){
		return this.mainCanvas;
	}
	
	  /**
     * Creates the transparent overlay canvas drawn on top of the main screen.
     */
    public void initOverlayScreen(Context canvasContext){
    	this.overlayCanvas = new GaeaCanvas(canvasContext, true);
		this.overlayCanvas.initView();
		// Z-order on top together with a translucent pixel format lets this surface draw above the
		// main canvas while its clear areas stay see-through.
		this.overlayCanvas.setZOrderOnTop(true);
		this.overlayCanvas.getHolder().setFormat(PixelFormat.TRANSLUCENT);
         this.overlayScreen = ScreenView.createCanvasScreen(context, this.overlayCanvas);
        // The overlay is registered with GaeaManager as both its map view and its switch canvas.
        GaeaManager.getInstance().setMapView(this.overlayScreen);
        GaeaManager.setSwitchCanvas(this.overlayCanvas);
    }
    
    /**
     * Consumes only the back, volume, D-pad and menu keys; every other key returns false with no
     * dispatch. Within 1000 ms of GaeaManager.lastBackTime, or while keyboardShown is set, the key
     * is swallowed: the flag is cleared, and in landscape a NavigationEvent switches the page. For
     * example, a key press 400 ms after the stored time never reaches the dispatcher. Otherwise a
     * KeyEvent2 carrying the code is dispatched to manager 0.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent){
    	boolean result = false;
    	switch(keyCode)
	      {
	    case KeyEvent.KEYCODE_BACK:
	    case KeyEvent.KEYCODE_VOLUME_DOWN:
	    case KeyEvent.KEYCODE_VOLUME_UP:
	    case KeyEvent.KEYCODE_DPAD_UP:
	    case KeyEvent.KEYCODE_DPAD_DOWN:
	    case KeyEvent.KEYCODE_DPAD_LEFT:
	    case KeyEvent.KEYCODE_DPAD_RIGHT:
	    case KeyEvent.KEYCODE_DPAD_CENTER:
	    case KeyEvent.KEYCODE_MENU:
	      result = true;
	     if(System.currentTimeMillis() - GaeaManager.lastBackTime < 1000 
	   		||GaeaManager.keyboardShown
	   		){
	    	 GaeaManager.keyboardShown = false;

	     	if(AppConfig.getGlobal().isLandscape){
				  NavigationEvent event = new NavigationEvent();
				  GaeaManager.getInstance().switchPage(event);
			     }
	     	return true;
		      }
	     
	     GaeaManager.keyboardShown = false;
	      KeyEvent2 ke = new KeyEvent2();
	      ke.code = keyCode;
	      EventDispatcher.getInstance().dispatch(0, ke, this.context);
	      break;
	      }
    	return result;
    }
    
    public GaeaCanvas getOverlayCanvas(){
    	return this.overlayCanvas;
    }

    public View getMainScreenView(){
    	return this.mainScreen;
    }
    
    public View getOverlayScreenView(){
    	return this.overlayScreen;
    }
    public View getMapScreenView(){
    	return this.mapScreen;
    }
    /**
     * Restarts the current page with onStart2(2, true), skipping quietly when the manager, stack
     * or page is missing.
     */
    public void refreshPage (){
		 PageManager pm = (PageManager) EventDispatcher.getInstance().getManager(0);
		 if(pm != null){
			 WindowManager2 wm = pm.currentStack();
			 if(wm != null){
				 HtmlPage hp = wm.getCurrentPage();
				 if(hp != null){
					 hp.onStart2(2, true);
				 }
			 }
		 }
    }
    
    /**
     * Resumes the current page, with the same null checks as refreshPage.
     */
    public void resumePage(){
		 PageManager pm = (PageManager) EventDispatcher.getInstance().getManager(0);
		 if(pm != null){
			 WindowManager2 wm = pm.currentStack();
			 if(wm != null){
				 HtmlPage hp = wm.getCurrentPage();
				 if(hp != null){
					 hp.onResume2();
				 }
			 }
		 }
    }
    
    /**
     * Destroys the main and overlay canvases only; the map canvas is not touched.
     */
    public void releaseCanvases(){
    	 if(mainCanvas != null)
    		 mainCanvas.destroy();
         if(overlayCanvas != null)
        	 overlayCanvas.destroy();
    }
    
}
