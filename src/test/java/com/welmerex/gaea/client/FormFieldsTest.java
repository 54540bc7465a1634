package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;

import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.FormField;
import com.welmerex.gaea.client.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormFieldsTest {

	/**
	 * A form's fields keep every ticked box of a name, in order; an unticked, disabled or nameless
	 * box and a switch that is off send nothing; an unticked push channel goes as unpush_channel.
	 */
	@Test
	public void repeatedNamesAreKept() throws Exception {
		Start.launch("boxes");
		HtmlPage page = StringUtil.getCurrentPage();
		FormData data = ((FormField) page.findElement("boxes")).getFormData();
		StringBuilder fields = new StringBuilder();
		for (int i = 0; i < data.size(); i++) {
			fields.append(data.keyAt(i)).append('=').append(data.valueAt(i)).append(' ');
		}
		assertEquals("tag=a tag=d push_channel=news unpush_channel=sport push_channel=music light=on ", fields.toString());
	}
}
