package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptObjectTest {

	/** The Tab button's script reads the Mail cell's index and tip text, then shows it a new tip. */
	@Test
	public void scriptReadsAndShowsATabCellsTip() throws Exception {
		GaeaAndroid main = Start.launch("objects");
		HtmlPage page = StringUtil.getCurrentPage();
		PageView mail = page.findElement("mail");
		assertFalse(hasTip(Start.screen(main), mail));
		Start.tap(main, Start.input(page, "Tab"));
		assertEquals("1 3", page.findElement("tab").getValue());
		assertTrue(hasTip(Start.screen(main), mail));
	}

	/** A folder zipped and unzipped reports success (0) to each callback; a missing zip reports failure (2). */
	@Test
	public void zipResultsReachTheCallbacks() throws Exception {
		GaeaAndroid main = Start.launch("objects");
		HtmlPage page = StringUtil.getCurrentPage();
		Start.tap(main, Start.input(page, "Zip"));
		Start.tap(main, Start.input(page, "Unzip missing"));
		assertEquals("zip 0;unzip 0;missing 2;", page.findElement("zip").getValue());
	}

	/** A switch's script object reads its link's target, "_blank" where the markup gives none, and sets it. */
	@Test
	public void scriptReadsAndSetsASwitchsTarget() throws Exception {
		GaeaAndroid main = Start.launch("objects");
		HtmlPage page = StringUtil.getCurrentPage();
		Start.tap(main, Start.input(page, "Aim"));
		assertEquals("_blank _self", page.findElement("aim").getValue());
	}

	/** A recording to res:voice.3gp is kept in the app's folder, where the audio player plays it. */
	@Test
	public void recordingLandsInTheAppsFolderAndPlays() throws Exception {
		GaeaAndroid main = Start.launch("objects");
		String voice = AppConfig.getRootPath() + "apps/objects/voice.3gp";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
		HtmlPage page = StringUtil.getCurrentPage();
		Start.tap(main, Start.input(page, "Record"));
		assertEquals(voice + " true", page.findElement("voice").getValue());
	}

	/** Whether the tip's red shows in the cell's top row. */
	private static boolean hasTip(Bitmap screen, PageView cell) {
		for (int x = cell.bounds.x; x < cell.bounds.x + cell.bounds.width; x++) {
			if (screen.getPixel(x, cell.bounds.y + 4) == 0xFFE53935) {
				return true;
			}
		}
		return false;
	}
}
