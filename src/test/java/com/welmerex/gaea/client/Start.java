package com.welmerex.gaea.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start command: runs the launcher in Robolectric, the app's host, as a device would: the
 * launcher sets the client up and opens the home app (or the app given as -Dapp=ID) in the main
 * activity; the host creates the canvas surfaces, lets the app's own start sequence run to its
 * first page, prints that page and saves what the screen shows to target/start.png. A test's own
 * app under src/test/resources/apps/ is installed before the launch.
 *
 *   mvn -B -q test -Dtest=Start [-Dapp=sample]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** The main activity the launcher opened, with its canvases' surfaces created. */
	public static GaeaAndroid launch(String appId) throws Exception {
		if (System.getProperty("log") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		if (appId != null && appId.length() > 0) {
			// the client reads its settings (homeappid among them) once per process: first, so the app
			// given here stays the home app
			AppConfig.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication(), 0, false);
			AppConfig.homeAppId = appId;
			// a test's own app (src/test/resources/apps/<id>) is installed where the client keeps apps
			File own = new File("src/test/resources/apps/" + appId);
			if (own.isDirectory()) {
				com.welmerex.gaea.client.util.FileUtil.copyDir(own.getAbsolutePath(), AppConfig.getRootPath() + "apps/" + appId, null);
			}
		}
		ActivityController<WelcomActivity> welcome = Robolectric.buildActivity(WelcomActivity.class).setup();
		return open(started(welcome.get(), GaeaAndroid.class));
	}

	/**
	 * The launcher run with no home app (the settings' one dropped): the desktop it opens, with the
	 * test's own apps named here installed first.
	 */
	public static ActivityController<DeskTopActivity> desktop(String... own) throws Exception {
		if (System.getProperty("log") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		AppConfig.getInstance().init(RuntimeEnvironment.getApplication(), 0, false);
		AppConfig.homeAppId = "";
		for (String appId : own) {
			com.welmerex.gaea.client.util.FileUtil.copyDir(new File("src/test/resources/apps/" + appId).getAbsolutePath(), AppConfig.getRootPath() + "apps/" + appId, null);
		}
		ActivityController<WelcomActivity> welcome = Robolectric.buildActivity(WelcomActivity.class).setup();
		return Robolectric.buildActivity(DeskTopActivity.class, started(welcome.get(), DeskTopActivity.class)).setup();
	}

	/** The activity that from starts next, once it has started one of that class. */
	public static Intent started(Activity from, Class<?> type) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 400 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(from).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(25);
			}
		}
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new IllegalStateException(from + " opened " + next);
		}
		return next;
	}

	/** The main activity opened by that intent, with its canvases' surfaces created. */
	public static GaeaAndroid open(Intent next) throws Exception {
		GaeaAndroid main = Robolectric.buildActivity(GaeaAndroid.class, next).setup().get();
		for (GaeaCanvas canvas : canvases(main.getWindow().getDecorView())) {
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(canvas)).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, 0, AppConfig.getScreen().screenWidth, AppConfig.getScreen().screenHeight);
			}
		}
		settle();
		return main;
	}

	/** Runs what the main thread has queued, giving background work time to post back. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<GaeaCanvas> canvases(View view) {
		List<GaeaCanvas> found = new ArrayList<GaeaCanvas>();
		if (view instanceof GaeaCanvas) {
			found.add((GaeaCanvas) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(canvases(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	/** A finger's tap on the middle of a page view, through the window as the device delivers it. */
	public static void tap(Activity activity, com.welmerex.gaea.client.html.view.PageView view) throws InterruptedException {
		// taps are apart in time: the host's clock moves on as it would between them
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		int x = view.bounds.x + view.bounds.width / 2;
		int y = view.bounds.y + view.bounds.height / 2;
		long t = android.os.SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** A finger's tap at x, y of the window. */
	public static void tap(Activity activity, int x, int y) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		long t = android.os.SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** The back key pressed and released on the main activity, as the device delivers it. */
	public static void back(GaeaAndroid main) throws InterruptedException {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** The input of the page whose value (a button's word) is value. */
	public static com.welmerex.gaea.client.html.view.PageView input(com.welmerex.gaea.client.html.HtmlPage page, String value) {
		for (Object input : page.getElementsByTag("input")) {
			if (value.equals(((com.welmerex.gaea.client.html.view.PageView) input).getValue())) {
				return (com.welmerex.gaea.client.html.view.PageView) input;
			}
		}
		return null;
	}

	/** What the screen shows: each canvas, bottom first, painted by its own drawing code. */
	public static Bitmap screen(Activity activity) {
		int width = AppConfig.getScreen().screenWidth;
		int height = AppConfig.getScreen().screenHeight;
		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas screen = new Canvas(shot);
		// the window's background, with each surface laid over it as the compositor does
		screen.drawColor(Color.WHITE);
		for (GaeaCanvas canvas : canvases(activity.getWindow().getDecorView())) {
			if (canvas.getVisibility() == View.VISIBLE) {
				Bitmap surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				canvas.lockedCanvas = new Canvas(surface);
				canvas.drawCanvas(canvas.lockedCanvas);
				screen.drawBitmap(surface, 0, 0, null);
			}
		}
		return shot;
	}

	@Test
	public void start() throws Exception {
		GaeaAndroid main = launch(System.getProperty("app"));
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		screen(main).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		com.welmerex.gaea.client.html.HtmlPage page = com.welmerex.gaea.client.util.StringUtil.getCurrentPage();
		System.out.println("opened " + (page == null ? "no page" : page.appId + "/" + page.startUrl + " \"" + page.title + "\""));
		System.out.println("screen saved to " + png.getAbsolutePath());
	}
}
