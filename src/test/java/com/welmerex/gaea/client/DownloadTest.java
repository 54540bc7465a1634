package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.apps.DownloadManager;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.util.StringUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {

	/**
	 * A tap on a download link saves the app server's file, and the download manager's screen
	 * lists it among the finished files; a script's download is saved where the script says, and a
	 * same-named file downloaded before stays as it was; a file the server does not have is listed
	 * neither as finished nor as downloading.
	 */
	@Test
	public void downloadSavesTheServersFileAndTheManagerListsIt() throws Exception {
		AppServer server = new AppServer(new File("src/test/resources/apps"));
		try {
			GaeaAndroid main = Start.launch("dl");
			AppConfig.getInstance().port = server.port();
			HtmlPage page = StringUtil.getCurrentPage();
			DownloadManager manager = DownloadManager.getInstance(null);
			Start.tap(main, (PageView) page.getElementsByTag("a").get(0));
			for (int i = 0; i < 100 && manager.getCount(1) == 0; i++) {
				Thread.sleep(50);
				Start.settle();
			}
			assertEquals("DOWNLOAD", server.received().get(0).header("cmd"));
			File saved = new File(manager.getTask(1, 0).url);
			assertEquals("Quarterly report\nline two\n", new String(Files.readAllBytes(saved.toPath())));

			Start.tap(main, (PageView) page.getElementsByTag("a").get(2));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			DownLoadManagerActivity screen = Robolectric.buildActivity(DownLoadManagerActivity.class, next).setup().get();
			ListView done = (ListView) screen.findViewById(StringUtil.getResourceId(screen, "R.id.exmobi_downloaded_list"));
			ListView downloading = (ListView) screen.findViewById(StringUtil.getResourceId(screen, "R.id.exmobi_downloading_list"));
			TextView name = (TextView) done.getAdapter().getView(0, null, done)
					.findViewById(StringUtil.getResourceId(screen, "R.id.exmobi_downloaded_item_filename"));
			assertEquals("report.txt", name.getText().toString());

			File older = new File(AppConfig.getRootPath() + "data/download/notes.txt");
			Files.write(older.toPath(), "older notes\n".getBytes());
			Start.tap(main, (PageView) page.getElementsByTag("a").get(3));
			for (int i = 0; i < 100 && page.findElement("status").getValue().length() == 0; i++) {
				Thread.sleep(50);
				Start.settle();
			}
			assertEquals("saved", page.findElement("status").getValue());
			assertEquals("Notes for the script\n", new String(Files.readAllBytes(new File(AppConfig.getRootPath() + "apps/dl/notes.txt").toPath())));
			assertEquals("older notes\n", new String(Files.readAllBytes(older.toPath())));

			int finished = manager.getCount(1);
			Start.tap(main, (PageView) page.getElementsByTag("a").get(1));
			for (int i = 0; i < 100 && (server.received().size() < 3 || manager.getCount(0) > 0); i++) {
				Thread.sleep(50);
				Start.settle();
			}
			assertEquals(3, server.received().size());
			assertEquals(finished, done.getAdapter().getCount());
			assertEquals(0, downloading.getAdapter().getCount());
		} finally {
			server.stop();
		}
	}
}
