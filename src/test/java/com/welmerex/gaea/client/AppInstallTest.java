package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.DemoAppManagerActivity;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppInstallTest {

	/**
	 * The app manager lists the server's apps; a tap on one installs it, and back on the desktop
	 * its icon opens its start page.
	 */
	@Test
	public void installFromTheServerThenOpen() throws Exception {
		AppServer server = new AppServer(new File("src/test/resources/apps"));
		try {
			ActivityController<DeskTopActivity> desktop = Start.desktop();
			AppConfig.getInstance().port = server.port();
			desktop.get().findViewById(StringUtil.getResourceId(desktop.get(), "R.id.exmobi_desktop_appmange")).performClick();
			desktop.pause();
			DemoAppManagerActivity manager = Robolectric.buildActivity(DemoAppManagerActivity.class,
					Start.started(desktop.get(), DemoAppManagerActivity.class)).setup().get();
			AdapterView<?> list = (AdapterView<?>) manager.findViewById(StringUtil.getResourceId(manager, "R.id.exmobi_pagetwo_appmange_list"));
			for (int i = 0; i < 100 && list.getCount() < 2; i++) {
				Start.settle();
			}
			assertEquals("GETAPPLIST", server.received().get(0).header("cmd"));
			int notes = position(list, "Notes");
			list.performItemClick(null, notes, notes);
			File app = new File(AppConfig.getRootPath() + "apps/notes");
			// the package's manifest is unpacked last
			for (int i = 0; i < 100 && !new File(app, "MANIFEST.data").exists(); i++) {
				Start.settle();
			}
			assertEquals("GETAPP", server.received().get(1).header("cmd"));
			assertTrue(new File(app, "index.xhtml").exists());

			manager.findViewById(StringUtil.getResourceId(manager, "R.id.exmobi_desktop_taskbar_goback_demo")).performClick();
			desktop.resume();
			AdapterView<?> grid = (AdapterView<?>) desktop.get().findViewById(StringUtil.getResourceId(desktop.get(), "R.id.exmobi_gridView"));
			notes = position(grid, "Notes");
			grid.performItemClick(null, notes, notes);
			Start.open(Start.started(desktop.get(), GaeaAndroid.class));
			HtmlPage start = StringUtil.getCurrentPage();
			assertEquals("notes", start.appId);
			assertEquals("Notes", start.title);
		} finally {
			server.stop();
		}
	}

	/** The row of the list whose name is name, -1 when none is. */
	static int position(AdapterView<?> list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (String.valueOf(list.getItemAtPosition(i)).contains("name=" + name)) {
				return i;
			}
		}
		return -1;
	}
}
