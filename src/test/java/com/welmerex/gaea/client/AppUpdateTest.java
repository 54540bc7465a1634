package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUpdateTest {

	/**
	 * The app asks the server for its latest version (Util.startAppUpdate); the server has a
	 * newer one, and with incremental updates the client fetches the files that differ from its
	 * manifest and puts them over the old ones, keeping the files the app made itself. The result's
	 * alert gives the page back: after its OK a second tap asks the server again.
	 */
	@Test
	public void newerVersionOnTheServerReachesTheClient() throws Exception {
		File served = new File("target/served-apps");
		copy(new File("src/test/resources/apps/notes"), new File(served, "notes"), "1.0.0", "2.0.0");
		AppServer server = new AppServer(served);
		server.updatePolicy = "2";
		try {
			GaeaAndroid main = Start.launch("notes");
			File app = new File(AppConfig.getRootPath() + "apps/notes");
			Files.write(new File(app, "MANIFEST.data").toPath(), "config.xml\t0\nindex.xhtml\t0\n".getBytes());
			Files.write(new File(app, "saved.txt").toPath(), "kept".getBytes());
			AppConfig.getRuntimeConfig().incrementalUpdate = true;
			AppConfig.getInstance().port = server.port();
			Start.tap(main, Start.input(StringUtil.getCurrentPage(), "Update"));
			// the files come in the diff's order, the page after the config
			for (int i = 0; i < 100 && !read(new File(app, "index.xhtml")).contains("Notes 2.0.0"); i++) {
				Start.settle();
			}
			assertEquals("QUERYLATESTAPP", server.received().get(0).header("cmd"));
			assertEquals("GETAPP", server.received().get(1).header("cmd"));
			assertEquals("1", server.received().get(1).header("gettype"));
			assertTrue(read(new File(app, "config.xml")).contains("<version>2.0.0</version>"));
			assertTrue(read(new File(app, "index.xhtml")).contains("Notes 2.0.0"));
			assertEquals("kept", read(new File(app, "saved.txt")));

			for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertCustomDialog); i++) {
				Start.settle();
			}
			Dialog alert = ShadowDialog.getLatestDialog();
			// OK is the strip along the dialog's bottom
			View box = alert.findViewById(StringUtil.getResourceId(main, "R.id.exmobi_alert_customlinear"));
			long t = SystemClock.uptimeMillis();
			alert.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box.getWidth() / 2, box.getHeight() - 10, 0));
			alert.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, box.getWidth() / 2, box.getHeight() - 10, 0));
			Start.settle();
			assertEquals("Notes", StringUtil.getCurrentPage().title);
			Start.tap(main, Start.input(StringUtil.getCurrentPage(), "Update"));
			for (int i = 0; i < 100 && server.received().size() < 3; i++) {
				Start.settle();
			}
			assertEquals("QUERYLATESTAPP", server.received().get(2).header("cmd"));
		} finally {
			server.stop();
		}
	}

	/** Copies the files of an app's folder, each with was replaced by now. */
	static void copy(File from, File to, String was, String now) throws Exception {
		to.mkdirs();
		for (File f : from.listFiles()) {
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			Files.write(new File(to, f.getName()).toPath(), text.replace(was, now).getBytes(StandardCharsets.UTF_8));
		}
	}

	static String read(File f) throws Exception {
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}
}
