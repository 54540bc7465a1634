package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer;
import standin.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldTest {

	/** Keys typed on the device's keyboard, through the window to the input box it opened. */
	static void type(GaeaAndroid main, String text) throws Exception {
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
			main.getWindow().getDecorView().dispatchKeyEvent(key);
		}
		Start.settle();
	}

	/**
	 * Each field tapped in turn takes the keys typed (the code field no more than its maxlength),
	 * the textarea is as high as its height, the time input's picker sets its time, and Send posts
	 * the typed values to the app server.
	 */
	@Test
	public void typedFieldsReachTheServer() throws Exception {
		AppServer server = new AppServer(new File("src/test/resources/apps"));
		try {
			GaeaAndroid main = Start.launch("fields");
			AppConfig.getInstance().port = server.port();
			HtmlPage page = StringUtil.getCurrentPage();
			Start.tap(main, page.findElement("name"));
			type(main, "Ann");
			Start.tap(main, page.findElement("code"));
			type(main, "abcdefgh");
			Start.tap(main, page.findElement("note"));
			type(main, "hello");
			assertEquals("Ann", page.findElement("name").getValue());
			assertEquals("abcde", page.findElement("code").getValue());
			assertEquals(StringUtil.dipToPx(120), page.findElement("note").bounds.height);

			Start.tap(main, page.findElement("at"));
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateTime(17, 45);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("17:45", page.findElement("at").getValue());

			Start.tap(main, Start.input(page, "Send"));
			for (int i = 0; i < 100 && server.received().isEmpty(); i++) {
				Thread.sleep(50);
				Start.settle();
			}
			LoopbackServer.Received form = server.received().get(0);
			assertEquals("FORMSUBMIT", form.header("cmd"));
			assertTrue(form.text().contains("name:Ann\0code:abcde\0note:hello\0at:17:45\0"));
		} finally {
			server.stop();
		}
	}

	/** Clear puts a typed field and a picked time back to the values the page gave them. */
	@Test
	public void clearPutsTheFieldsBack() throws Exception {
		GaeaAndroid main = Start.launch("fields");
		HtmlPage page = StringUtil.getCurrentPage();
		Start.tap(main, page.findElement("name"));
		type(main, "Ann");
		Start.tap(main, page.findElement("at"));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(17, 45);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Ann", page.findElement("name").getValue());
		Start.tap(main, Start.input(page, "Clear"));
		assertEquals("", page.findElement("name").getValue());
		assertEquals("09:30", page.findElement("at").getValue());
	}

	/** A time picker cancelled leaves the time as it was, and the next tap opens it again. */
	@Test
	public void aCancelledTimePickerOpensAgain() throws Exception {
		GaeaAndroid main = Start.launch("fields");
		PageView at = StringUtil.getCurrentPage().findElement("at");
		Start.tap(main, at);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(17, 45);
		picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Start.settle();
		assertEquals("09:30", at.getValue());
		Start.tap(main, at);
		assertTrue(ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing());
	}
}
