package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.activity.AppViewActivity;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUninstallTest {

	/**
	 * A long tap on an app of the desktop shows it; its uninstall button removes its files, the
	 * result alert's OK closes that screen and the desktop no longer lists the app.
	 */
	@Test
	public void uninstallRemovesTheFilesAndTheDesktopEntry() throws Exception {
		ActivityController<DeskTopActivity> desktop = Start.desktop("notes");
		File app = new File(AppConfig.getRootPath() + "apps/notes");
		AdapterView<?> grid = (AdapterView<?>) desktop.get().findViewById(StringUtil.getResourceId(desktop.get(), "R.id.exmobi_gridView"));
		int notes = AppInstallTest.position(grid, "Notes");
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, notes, notes);
		desktop.pause();
		ActivityController<AppViewActivity> view = Robolectric.buildActivity(AppViewActivity.class,
				Start.started(desktop.get(), AppViewActivity.class)).setup();
		view.get().findViewById(StringUtil.getResourceId(view.get(), "R.id.exmobi_widget_view_operate_uninstall")).performClick();
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
			Start.settle();
		}
		assertFalse(app.exists());

		// OK, at the foot of the result alert
		View alert = ShadowDialog.getLatestDialog().findViewById(StringUtil.getResourceId(view.get(), "R.id.exmobi_alert_customlinear"));
		long t = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			ShadowDialog.getLatestDialog().dispatchTouchEvent(MotionEvent.obtain(t, t, action, alert.getWidth() / 2, alert.getHeight() - 5, 0));
		}
		Start.settle();
		assertTrue(view.get().isFinishing());
		desktop.resume();
		assertEquals(-1, AppInstallTest.position(grid, "Notes"));
	}
}
