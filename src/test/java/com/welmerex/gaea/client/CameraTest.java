package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

	/**
	 * Photo has the camera app take a picture into the app's folder; Pick hands the picture the
	 * album app returns, scaled to 100 wide, to the script's callback.
	 */
	@Test
	public void scriptTakesAPhotoAndPicksIt() throws Exception {
		GaeaAndroid main = Start.launch("device");
		// memory enough for the camera app (with less the client's own camera is used)
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 512L << 20;
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		HtmlPage page = StringUtil.getCurrentPage();

		Start.tap(main, Start.input(page, "Photo"));
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(AppConfig.getRootPath() + "apps/device/photo.jpg"), photo);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Files.write(photo.toPath(), jpeg.toByteArray());
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

		Start.tap(main, Start.input(page, "Pick"));
		IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Start.settle();
		String copy = page.findElement("status").getValue();
		assertEquals(AppConfig.getRootPath() + "data/tmp/photo.jpg", copy);
		assertEquals(100, BitmapFactory.decodeFile(copy).getWidth());
	}
}
