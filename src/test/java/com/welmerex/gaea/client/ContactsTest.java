package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {

	/** Contact's script adds a card to the address book and reads it back by the id it got. */
	@Test
	public void scriptAddsAContactAndReadsItBack() throws Exception {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		GaeaAndroid main = Start.launch("device");
		HtmlPage page = StringUtil.getCurrentPage();
		Start.tap(main, Start.input(page, "Contact"));
		assertEquals("Ann Lee 13800000000", page.findElement("status").getValue());
	}
}
