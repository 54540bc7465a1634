package com.welmerex.gaea.client.core.task;

import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.html.HtmlPage;
import org.mozilla.javascript.Function;

/**
 * Registers the user with the server; the script callbacks get the answer.
 */
public class RegisterRequest extends AppPaths {
	public static final int TYPE = 82;
	public String code;
	public String user;
	public String password;
	public Function onSuccess;
	public Function onError;
	public HtmlPage page;
	public Object response;
	public boolean fromScript;

	public RegisterRequest() {
		super(TYPE);
	}
}
