package com.welmerex.gaea.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.CameraAlbumActivity;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.html.activity.ContinueCameraActivity;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {

	/**
	 * The photo upload's button offers the album; the two photos picked show in its slots (each a
	 * sliding item to scripts) and the upload's callback script runs; Send takes their files to
	 * the app server, whose answer page opens.
	 */
	@Test
	public void albumPhotosShowInTheSlotsAndReachTheServer() throws Exception {
		AppServer server = new AppServer(new File("src/main/assets/preload"));
		try {
			GaeaAndroid main = Start.launch("photo");
			AppConfig.getInstance().port = server.port();
			HtmlPage page = StringUtil.getCurrentPage();
			PhotoUploadView upload = (PhotoUploadView) page.findElement("photos");

			Start.tap(main, upload);
			choose(main, 1);
			IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(CameraAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
			Activity albumScreen = Robolectric.buildActivity(CameraAlbumActivity.class, album.intent).setup().get();
			for (String word : new String[] { "back", "center", "confirm" }) // the header's words, white on its blue
				assertEquals(Color.WHITE, ((TextView) albumScreen.findViewById(StringUtil.getResourceId(albumScreen, "R.id.exmobi_camera_" + word))).getCurrentTextColor());
			// what the album gives back: its own intent, with the pictures it saved into its folder
			ArrayList<String> picked = new ArrayList<String>();
			for (String name : new String[] { "a.jpg", "b.jpg" }) {
				picked.add(jpeg(new File(album.intent.getStringExtra("rootpath"), name)).getPath());
			}
			album.intent.putStringArrayListExtra("pathlist", picked);
			shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, album.intent);
			Start.settle();
			assertEquals("1 changed, 2 slots", page.findElement("changed").getValue());
			Start.tap(main, Start.input(page, "Slots"));
			assertEquals("2 slidingitem", page.findElement("status").getValue());

			Start.tap(main, Start.input(page, "Send"));
			for (int i = 0; i < 100 && StringUtil.getCurrentPage() == page; i++) {
				Thread.sleep(50);
				Start.settle();
			}
			assertEquals("FORMSUBMIT", server.received().get(0).header("cmd"));
			assertArrayEquals(Files.readAllBytes(new File(picked.get(0)).toPath()), server.uploads.get("a.jpg"));
			assertArrayEquals(Files.readAllBytes(new File(picked.get(1)).toPath()), server.uploads.get("b.jpg"));
			assertEquals("Form received", StringUtil.getCurrentPage().title);
		} finally {
			server.stop();
		}
	}

	/**
	 * The camera (the client's continuous one) adds its photo to the slots; a tap on a slot shows
	 * the preview, whose delete takes the photo out of them and out of the page's tag lookups; each
	 * change runs the callback script, which counts the slots.
	 */
	@Test
	public void cameraAddsAPhotoAndThePreviewDeletesIt() throws Exception {
		GaeaAndroid main = Start.launch("photo");
		HtmlPage page = StringUtil.getCurrentPage();
		PhotoUploadView upload = (PhotoUploadView) page.findElement("photos");

		Start.tap(main, upload);
		choose(main, 0);
		IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
		Activity camera = Robolectric.buildActivity(ContinueCameraActivity.class, shot.intent).setup().get();
		SurfaceView preview = (SurfaceView) camera.findViewById(StringUtil.getResourceId(camera, "R.id.exmobi_cameraSurfaceView"));
		((SurfaceHolder.Callback) camera).surfaceCreated(preview.getHolder());
		camera.findViewById(StringUtil.getResourceId(camera, "R.id.exmobi_takePhoto")).performClick();
		Camera device = ReflectionHelpers.getField(camera, "camera");
		shadowOf(device).invokeAutoFocusCallback(true, device);
		camera.findViewById(StringUtil.getResourceId(camera, "R.id.exmobi_btn_ok")).performClick();
		returnResult(main, shot, camera);
		assertEquals(1, upload.getPhotoCount());
		assertEquals("1 changed, 1 slots", page.findElement("changed").getValue());

		Start.tap(main, upload.getChild(0).getChild(0));
		IntentForResult shown = shadowOf(main).getNextStartedActivityForResult();
		Activity gallery = Robolectric.buildActivity(CameraPreviewActivity.class, shown.intent).setup().get();
		Start.settle();
		gallery.findViewById(StringUtil.getResourceId(gallery, "R.id.exmobi_delimage")).performClick();
		returnResult(main, shown, gallery);
		assertEquals(0, upload.getPhotoCount());
		assertEquals(0, upload.getChildCount());
		assertEquals("2 changed, 0 slots", page.findElement("changed").getValue());
	}

	private static File jpeg(File file) throws Exception {
		Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(file.getName().startsWith("a") ? 0xFFFF8000 : 0xFF0080FF);
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** A tap on row index of the option popup shown (its views lie from the popup's corner). */
	private static void choose(Activity main, int index) throws InterruptedException {
		HtmlPage popup = StringUtil.getCurrentPage();
		PageView options = (PageView) popup.getElementsByTag("option").get(0);
		int row = options.bounds.height / 2;
		int x = popup.screenRect.x + options.bounds.x + options.bounds.width / 2;
		int y = popup.screenRect.y + options.bounds.y + row * index + row / 2;
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		long t = android.os.SystemClock.uptimeMillis();
		View window = main.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
		Start.settle();
	}

	/** The result a finished screen set goes back to the main activity that started it. */
	private static void returnResult(Activity main, IntentForResult started, Activity screen) throws InterruptedException {
		ShadowActivity finished = shadowOf(screen);
		assertEquals(Activity.RESULT_OK, finished.getResultCode());
		shadowOf(main).receiveResult(started.intent, finished.getResultCode(), finished.getResultIntent());
		Start.settle();
	}
}
