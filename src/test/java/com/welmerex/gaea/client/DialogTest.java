package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogTest {

	/** A script's confirm shows its dialog with words on it: the title on its strip, the message, OK and Cancel. */
	@Test
	public void confirmShowsItsWords() throws Exception {
		GaeaAndroid main = Start.launch("dialogs");
		Start.tap(main, Start.input(StringUtil.getCurrentPage(), "Delete"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());

		View box = dialog.findViewById(StringUtil.getResourceId(main, "R.id.exmobi_alert_customlinear"));
		Bitmap drawn = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
		box.draw(new Canvas(drawn));
		int h = drawn.getHeight();
		// words are dark pixels: in the title strip, in the message under it, on the buttons
		assertTrue("title", dark(drawn, 0, h / 4));
		assertTrue("message", dark(drawn, h / 4, h * 3 / 4));
		assertTrue("buttons", dark(drawn, h * 3 / 4, h));
	}

	/** A button's script that calls a missing function alerts its error with the page's file and the script it ran, no "null". */
	@Test
	public void scriptErrorNamesItsScript() throws Exception {
		GaeaAndroid main = Start.launch("dialogs");
		Start.tap(main, Start.input(StringUtil.getCurrentPage(), "Broken"));
		String message = ((AlertCustomDialog) ShadowDialog.getLatestDialog()).message;
		assertTrue(message, message.contains("missing()") && !message.contains("null"));
	}

	/** An error in a page's script that follows a script file is alerted at the page's line, not in the file. */
	@Test
	public void scriptErrorAfterAScriptFileNamesThePageLine() throws Exception {
		GaeaAndroid main = Start.launch("jslines");
		Start.tap(main, Start.input(StringUtil.getCurrentPage(), "Broken"));
		String message = ((AlertCustomDialog) ShadowDialog.getLatestDialog()).message;
		String line = main.getString(StringUtil.getResourceId(main, "R.string.exmobi_res_msg_jserrorlinenumber"));
		assertTrue(message, message.contains(line + "6") && !message.contains("lib.js"));
	}

	/** A script's AES key of a wrong length alerts in words, not the name of its message. */
	@Test
	public void aesKeyLengthAlertsInWords() throws Exception {
		GaeaAndroid main = Start.launch("dialogs");
		Start.tap(main, Start.input(StringUtil.getCurrentPage(), "AES"));
		String message = ((AlertCustomDialog) ShadowDialog.getLatestDialog()).message;
		assertEquals(main.getString(StringUtil.getResourceId(main, "R.string.res_msg_aeserror")), message);
	}

	private static boolean dark(Bitmap b, int top, int bottom) {
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				if (Color.alpha(c) > 200 && Color.red(c) < 0x80 && Color.green(c) < 0x80 && Color.blue(c) < 0x80) {
					return true;
				}
			}
		}
		return false;
	}
}
