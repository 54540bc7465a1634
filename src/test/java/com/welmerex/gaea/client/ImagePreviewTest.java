package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.core.module.PendingRequest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ControlItem;
import com.welmerex.gaea.client.html.view.ImagePreview;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AppServer;
import standin.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewTest {

	/** The app server, which the preview asks for its pages (the next one as it opens). */
	private AppServer server;

	@Before
	public void startServer() throws Exception {
		server = new AppServer(new File("src/test/resources/apps"));
		AppConfig.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication(), 0, false);
		AppConfig.getInstance().port = server.port();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** An image preview paints its background in its own place: the words above it stay on screen. */
	@Test
	public void previewLeavesTheViewsAboveItShown() throws Exception {
		GaeaAndroid main = Start.launch("preview");
		PageView above = (PageView) StringUtil.getCurrentPage().getElementsByTag("div").get(0);
		Bitmap screen = Start.screen(main);
		boolean words = false;
		for (int y = above.bounds.y; y < above.bounds.bottom() && !words; y++) {
			for (int x = above.bounds.x; x < above.bounds.right() && !words; x++) {
				int c = screen.getPixel(x, y);
				words = Color.red(c) < 0x80 && Color.green(c) < 0x80 && Color.blue(c) < 0x80;
			}
		}
		assertTrue(words);
	}

	/** Two fingers moving apart on the preview zoom its image in: more of the screen shows it. */
	@Test
	public void pinchZoomsTheImageIn() throws Exception {
		GaeaAndroid main = Start.launch("preview");
		Rect2 r = ((PageView) StringUtil.getCurrentPage().getElementsByTag("imagepreview").get(0)).bounds;
		int before = green(Start.screen(main));
		int x = r.x + r.width / 2, y = r.y + r.height / 2;
		long t = SystemClock.uptimeMillis();
		View window = main.getWindow().getDecorView();
		window.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 1, x, y, 20));
		window.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, x, y, 20));
		for (int i = 1; i <= 10; i++) {
			window.dispatchTouchEvent(fingers(t + 20 * i, MotionEvent.ACTION_MOVE, 2, x, y, 20 + 10 * i));
			Start.settle();
		}
		window.dispatchTouchEvent(fingers(t + 240, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, x, y, 120));
		window.dispatchTouchEvent(fingers(t + 260, MotionEvent.ACTION_UP, 1, x, y, 120));
		Start.settle();
		assertTrue(green(Start.screen(main)) > before);
	}

	/** A touch of n fingers at t, half px left and right of x, y. */
	private static MotionEvent fingers(long t, int action, int n, int x, int y, int half) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = i == 0 ? x - half : x + half;
			at[i].y = y;
			at[i].pressure = 1;
		}
		return MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The pixels of the first image's green. */
	private static int green(Bitmap screen) {
		int n = 0;
		for (int y = 0; y < screen.getHeight(); y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				n += screen.getPixel(x, y) == 0xFF20A040 ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * Next turns the preview to its second image, which the app server sends (PREVIEW, page 2),
	 * drawn in the middle of the preview: the first image green, the second blue; its page list's
	 * first row turns back to the first.
	 */
	@Test
	public void nextShowsTheSecondImageFromTheServer() throws Exception {
		GaeaAndroid main = Start.launch("preview");
		ImagePreview preview = (ImagePreview) StringUtil.getCurrentPage().getElementsByTag("imagepreview").get(0);
		Rect2 r = preview.bounds;
		int x = r.x + r.width / 2, y = r.y + r.height / 2;
		assertEquals(0xFF20A040, Start.screen(main).getPixel(x, y));

		// a tap shows the bars; next is drawn fourth in the bottom one
		Start.tap(main, x, y);
		// the preview takes the height left below the words, its bottom bar on the screen
		assertTrue(r.bottom() <= Start.screen(main).getHeight());
		Rect2 next = ((ControlItem) preview.controlItems.get(3)).bounds;
		Start.tap(main, r.x + next.x + next.width / 2, r.y + next.y + next.height / 2);
		for (int i = 0; i < 20 && Start.screen(main).getPixel(x, y) != 0xFF2040D0; i++) {
			Start.settle();
		}
		assertEquals(0xFF2040D0, Start.screen(main).getPixel(x, y));
		LoopbackServer.Received asked = server.received().get(0);
		assertEquals("PREVIEW", asked.header("cmd"));
		assertTrue(asked.text().contains("url:http://apps.invalid/preview/doc\0pagenum:2\0"));
		// the page number lists the pages in a popup; a tap on the first row turns back to it
		Rect2 number = ((ControlItem) preview.controlItems.get(2)).bounds;
		Start.tap(main, r.x + number.x + number.width / 2, r.y + number.y + number.height / 2);
		HtmlPage popup = StringUtil.getCurrentPage();
		PageView list = (PageView) popup.getElementsByTag("option").get(0);
		Start.tap(main, popup.screenRect.x + list.bounds.x + list.bounds.width / 2,
				popup.screenRect.y + list.bounds.y + list.bounds.height / 4);
		for (int i = 0; i < 20 && Start.screen(main).getPixel(x, y) != 0xFF20A040; i++) {
			Start.settle();
		}
		assertEquals(0xFF20A040, Start.screen(main).getPixel(x, y));
		// back on page 1 the bar keeps its six buttons, and the last still asks the page as text
		assertEquals(6, preview.controlItems.size());
		Rect2 toText = ((ControlItem) preview.controlItems.get(5)).bounds;
		Start.tap(main, r.x + toText.x + toText.width / 2, r.y + toText.y + toText.height / 2);
		for (int i = 0; i < 20 && server.received().size() < 3; i++) {
			Start.settle();
		}
		assertTrue(server.received().get(2).text().contains("pagenum:1\0type:0\0"));
	}

	/**
	 * In the preview's reload mode (switchmode 0) the bar's last button asks the server for the
	 * page shown as text: PREVIEW of page 1 with type 0, where its pages are asked with type 1.
	 */
	@Test
	public void toTextAsksTheServerForThePageAsText() throws Exception {
		GaeaAndroid main = Start.launch("preview");
		ImagePreview preview = (ImagePreview) StringUtil.getCurrentPage().getElementsByTag("imagepreview").get(0);
		Rect2 r = preview.bounds;
		Start.tap(main, r.x + r.width / 2, r.y + r.height / 2);
		Rect2 toText = ((ControlItem) preview.controlItems.get(5)).bounds;
		Start.tap(main, r.x + toText.x + toText.width / 2, r.y + toText.y + toText.height / 2);
		for (int i = 0; i < 20 && server.received().size() < 2; i++) {
			Start.settle();
		}
		assertTrue(server.received().get(0).text().contains("pagenum:2\0type:1\0"));
		assertTrue(server.received().get(1).text().contains("pagenum:1\0type:0\0"));
	}

	/**
	 * A preview that comes while no preview screen waits goes to the system's viewer, as a link
	 * that viewer may read though the file is kept in the app's private cache.
	 */
	@Test
	public void aPreviewWithNoScreenGoesToAViewerThatCanReadIt() throws Exception {
		GaeaAndroid main = Start.launch("preview");
		PreviewManager.getInstance().currentPreview = null;
		PendingRequest req = new PendingRequest();
		req.md5 = "note";
		PreviewManager.getInstance().showPreview(req, "Words".getBytes("UTF-8"), new String[0], main, 0, "note.txt");
		Intent viewer = shadowOf(main).getNextStartedActivity();
		assertEquals("content", viewer.getData().getScheme());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		BufferedReader in = new BufferedReader(new InputStreamReader(main.getContentResolver().openInputStream(viewer.getData())));
		assertEquals("Words", in.readLine());
	}
}
