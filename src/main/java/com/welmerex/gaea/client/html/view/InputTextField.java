package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import com.welmerex.gaea.client.common.PageNode;

/**
 * The one-line native input the screen opens over a text field of the page. Closing it with the
 * back key hands the text back to that field.
 */
public class InputTextField extends EditText {

	protected PageNode callBack;

	public InputTextField(Context context) {
		super(context);
	}

	/** The page element the input edits. */
	public void setCallBack(PageNode host) {
		this.callBack = host;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && callBack != null) {
			callBack.onInputDone(getText().toString(), null, getSelectionStart());
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
