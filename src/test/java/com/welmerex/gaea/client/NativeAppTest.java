package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.nativeapp.NativeAppDetialActivity;
import com.welmerex.gaea.client.nativeapp.NativeCategoryDetailActivity;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeAppTest {

	/**
	 * A native app the client knows of but has not downloaded: its detail screen's button fetches
	 * its package into nativeapps, the alert says so, and the detail and category screens then show
	 * it downloaded.
	 */
	@Test
	public void downloadFromTheDetailScreenLandsInNativeApps() throws Exception {
		AppServer server = new AppServer(new File("src/test/resources/apps"));
		try {
			ActivityController<DeskTopActivity> desktop = Start.desktop();
			AppConfig.getInstance().port = server.port();
			File pad = new File(AppConfig.getRootPath() + "nativeapps/pad");
			FileUtil.copyFile(new File("src/test/resources/apps/pad/config.xml"), new File(pad, "config.xml"));
			desktop.pause();
			ActivityController<NativeCategoryDetailActivity> category = Robolectric.buildActivity(NativeCategoryDetailActivity.class).setup();
			ListView list = (ListView) category.get().findViewById(StringUtil.getResourceId(category.get(), "R.id.exmobi_emp_category_detail_list"));
			assertTrue(String.valueOf(list.getItemAtPosition(0)).contains("未下载"));
			list.performItemClick(null, 0, 0);
			category.pause();
			NativeAppDetialActivity detail = Robolectric.buildActivity(NativeAppDetialActivity.class,
					Start.started(category.get(), NativeAppDetialActivity.class)).setup().get();
			TextView button = (TextView) detail.findViewById(StringUtil.getResourceId(detail, "R.id.exmobi_native_install_btn"));
			button.performClick();
			for (int i = 0; i < 100 && !"安装".contentEquals(button.getText()); i++) {
				Start.settle();
			}

			assertEquals("GETAPP", server.received().get(0).header("cmd"));
			assertTrue(new File(pad, "pad.apk").exists());
			assertFalse(new File(AppConfig.getRootPath() + "apps/pad").exists());
			assertEquals("安装", button.getText().toString());
			assertEquals("应用下载成功", ((AlertCustomDialog) ShadowDialog.getLatestDialog()).message);
			category.resume();
			assertFalse(String.valueOf(list.getItemAtPosition(0)).contains("未下载"));
		} finally {
			server.stop();
		}
	}
}
