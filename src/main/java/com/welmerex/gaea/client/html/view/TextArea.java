package com.welmerex.gaea.client.html.view;

import android.content.Context;

/**
 * The multi-line native input the screen opens over a text area of the page.
 */
public class TextArea extends InputTextField {

	public TextArea(Context context) {
		super(context);
		setSingleLine(false);
	}
}
