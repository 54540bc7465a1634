package com.welmerex.gaea.client.html.view.preview;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the viewer the system picks read a previewed file that PreviewManager keeps in the
 * app's private cache: content://<package>.preview/<name> reads the file of that name in the
 * preview folder, and nothing outside it.
 */
public class PreviewFileProvider extends ContentProvider {

	static Uri uriFor(File file, String packageName) {
		return Uri.parse("content://" + packageName + ".preview/" + Uri.encode(file.getName()));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File dir = new File(getContext().getCacheDir(), "preview");
		File file = new File(dir, uri.getLastPathSegment());
		if (!dir.equals(file.getParentFile())) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return StringUtil.getMimeType(new File(uri.getLastPathSegment()));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
