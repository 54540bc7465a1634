/*
 * Decodes, samples and rewrites image files, and looks up images in the device's external
 * MediaStore. decodeSampledBitmap first reads only the bounds, then uses calculateSampleSize to
 * pick a sample size that keeps the decoded image near a pixel budget. It then decodes, retrying
 * with coarser sampling if memory runs out. The two query methods read the MediaStore image table
 * through the context's ContentResolver and close their cursors. resizeImage narrows a file to a
 * given width and writes it out.
 */
package com.welmerex.gaea.client.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageUtil {
	/**
	 * The lower bound is the smallest factor keeping w*h/f² within maxNumOfPixels: 4000x3000 with
	 * 1,000,000 gives ceil(sqrt(12)) = 4. The upper bound keeps both sides at least minSideLength,
	 * and a value of -1 for either means no limit.
	 */
	private static int computeInSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the two bounds conflict, the pixel limit wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	public static int calculateSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		// Up to 8, the size rounds up to a power of two (3 → 4, 5 → 8); above 8, it rounds up to a
		// multiple of 8 (9 → 16, 17 → 24).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	public static Bitmap decodeSampledBitmap(String pathName, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		// Only the pixel budget counts here; an 800x600 request allows 480,000 pixels.
		int minSideLength = -1;
		int maxNumOfPixels = reqWidth * reqHeight;
		options.inSampleSize = calculateSampleSize(options, minSideLength,
				maxNumOfPixels);
		options.inJustDecodeBounds = false;
		Bitmap imgBitmap = null;
		try {
			imgBitmap = BitmapFactory.decodeFile(pathName, options);
		} catch (OutOfMemoryError e) {
			try {
				options.inSampleSize += 2;
				imgBitmap = BitmapFactory.decodeFile(pathName, options);
			} catch (OutOfMemoryError e2) {
				try {
					options.inSampleSize += 4;
					imgBitmap = BitmapFactory.decodeFile(pathName, options);
				} catch (OutOfMemoryError e3) {
					LogUtil.logError("内存溢出!");
				}
			}
		}
		return imgBitmap;
	}

	/**
	 * Returns the DATA column (the file path) for the given _ID, or null when there is no cursor
	 * or no matching row.
	 */
	public static String getImagePathById(Context context, String imgId) {
		String imgPath = null;
		String[] projection = { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA };
		String selection = MediaStore.Images.ImageColumns._ID + "=?";
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				selection, new String[] { imgId }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				imgPath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			}
			cursor.close();
		}
		return imgPath;
	}

	/**
	 * Lists external images with the highest ID first, as maps with the keys "image_id", "path"
	 * and "name"; the list is empty when there are no rows.
	 */
	public static ArrayList getAllImages(Context context) {
		ArrayList albList = new ArrayList();
		ContentResolver mContentResolver = context.getContentResolver();
		String[] projections = { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.DISPLAY_NAME, };

		Cursor cur = mContentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections,
				null, null, MediaStore.Images.ImageColumns._ID + " desc");
		if (cur.moveToFirst()) {
			int columnIdColumn = cur
					.getColumnIndex(MediaStore.Images.ImageColumns._ID);
			int datalColumn = cur
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			int photoname = cur
					.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
			do {
				String columnId = cur.getInt(columnIdColumn) + "";
				String data = cur.getString(datalColumn);
				String name = cur.getString(photoname);
				HashMap albMap = new HashMap();
				albMap.put("image_id", columnId);
				albMap.put("path", data);
				albMap.put("name", name);
				albList.add(albMap);
			} while (cur.moveToNext());
			LogUtil.logInfo("原图个数=" + albList.size());
		}
		cur.close();
		return albList;
	}

	/**
	 * Writes the image at srcPath to dstPath, narrowed to width pixels when it is wider (the
	 * height follows the ratio); PNG for a ".png" target, else JPEG. The two paths may be the
	 * same. Returns dstPath, or null when the image cannot be read or written.
	 */
	public static String resizeImage(String srcPath, int width, String dstPath) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || width <= 0) {
			return null;
		}
		// Keeps the aspect ratio, so 4000x3000 at width 1000 gives 750; the long product avoids
		// int overflow, and the result is at least 1.
		int height = Math.max((int) ((long) bounds.outHeight * width / bounds.outWidth), 1);
		// The largest power-of-two sampling that still leaves the image at least width wide.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// For 4000 wide at width 1000: 2000 ≥ 1000 gives 2, 1000 ≥ 1000 gives 4, and 500 stops, so
		// sample 4 decodes exactly 1000 wide with no scaling.
		while (bounds.outWidth / (options.inSampleSize * 2) >= width) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		// A source that decodes no wider than width is written at its own size.
		if (bitmap.getWidth() > width) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			bitmap.recycle();
			bitmap = scaled;
		}
		// Creates missing folders; a bare file name has no parent.
		File parent = new File(dstPath).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		boolean png = dstPath.toLowerCase().endsWith(".png");
		try {
			FileOutputStream out = new FileOutputStream(dstPath);
			try {
				// The quality of 85 applies to JPEG; PNG is lossless and ignores it.
				bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 85, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			LogUtil.logError("resizeImage: " + e.getMessage());
			return null;
		} finally {
			// Once decoding succeeds, the bitmap is recycled on every path, whether the write
			// succeeds or fails.
			bitmap.recycle();
		}
		return dstPath;
	}

	/** resizeImage that tells only whether the image was written. */
	public static boolean compressImage(String srcPath, int width, String dstPath) {
		return resizeImage(srcPath, width, dstPath) != null;
	}
}
