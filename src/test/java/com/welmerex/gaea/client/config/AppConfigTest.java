package com.welmerex.gaea.client.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.welmerex.gaea.client.common.xml.XmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

	@Test
	public void settingsSurviveSaveAndReload() {
		Context context = RuntimeEnvironment.getApplication();
		AppConfig config = AppConfig.getInstance();
		config.init(context, 0, true);
		// The first start takes the bundled setting.xml.
		assertEquals("127.0.0.1", config.ip);
		assertEquals(8001, config.port);
		assertEquals("http://127.0.0.1:8001/process/c", config.getServerUrl());

		config.ip = "localhost";
		config.sslPort = 9443;
		config.useSsl = true;
		config.licenseKey = "k1";
		assertTrue(config.save());
		config.ip = "";
		config.licenseKey = "";
		config.init(context, 0, true);

		assertEquals("localhost", AppConfig.getSysConfig().host);
		assertEquals(9443, AppConfig.getConnectionSettings().serverPort);
		assertEquals("k1", AppConfig.getServerConfig().licenseKey);
		// Elements the client only reads stay in the file.
		assertTrue(XmlParser.parseFile(ClientSettings.SETTING_FILE, context).getChild("preloadapp") != null);
	}
}
