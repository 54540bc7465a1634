package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A field that takes a picture: a click opens the camera (type "camera") or the album (type
 * "album"), and the result comes back as the field's file path. savepath is the folder or file
 * the picture is kept in, filename the prefix of its name, width the width it is scaled to and
 * cacheimage whether it is also put in the album.
 */
public class CameraView extends PageView {

	/** 0 takes a picture with the camera, 1 picks one from the album. */
	public int sourceType;
	public int scaleWidth = -1;
	public String savePath = "";
	public String fileNamePrefix = "";
	private boolean saveToAlbum;

	public CameraView(DomNode node) {
		super(node);
		flags |= 1;
		if (attributes != null) {
			sourceType = attributes.getString(204, "camera").equalsIgnoreCase("album") ? 1 : 0;
			scaleWidth = attributes.getInt(336, -1);
			savePath = attributes.getString(267, "");
			fileNamePrefix = attributes.getString(357, "");
			saveToAlbum = getBoolAttr(attributes, 640, true, false);
		}
	}

	/** The name of a new picture: the prefix, the time it was taken and jpg. */
	public static String buildFileName(String prefix, int sourceType) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		return (prefix != null ? prefix : "") + (sourceType == 0 ? "camera_" : "album_") + time + ".jpg";
	}

	public int getRequestCode() {
		return viewId;
	}

	public boolean isSaveToAlbum() {
		return saveToAlbum;
	}

	@Override
	public void onAddedTo(PageView parent, Context context) {
		super.onAddedTo(parent, context);
		HtmlPage p = getPage();
		if (p != null && p.elementsByKey != null) {
			p.elementsByKey.put(Integer.valueOf(getRequestCode()), this);
		}
	}

	/** Opens the camera with a file to write to, or the album to pick from. */
	@Override
	public boolean handleClickEvent() {
		Activity activity = GaeaManager.getTopActivity();
		if (disabled || readOnly || activity == null) {
			return false;
		}
		Intent intent;
		if (sourceType == 0) {
			String folder = savePath.length() > 0 && !savePath.contains(".") ? resolvePath(savePath)
					: activity.getCacheDir().getAbsolutePath();
			File dir = new File(folder);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			File target = savePath.contains(".") ? new File(resolvePath(savePath))
					: new File(dir, buildFileName(fileNamePrefix, sourceType));
			AppConfig.photoUri = Uri.fromFile(target);
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, AppConfig.photoUri);
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		activity.startActivityForResult(intent, getRequestCode());
		return true;
	}
}
