package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.FormField;


/**
 * The answer to a form sent from script: the form's success and fail handlers (a function or a
 * handler text), and the status and text of the answer once it came.
 */
public class JSFormResponse extends JSBaseObject {

	private static final long serialVersionUID = -3084720519934437101L;

	private FormField form;
	private int status;
	private String responseText;

	public JSFormResponse() {
	}

	public JSFormResponse(FormField form) {
		this.form = form;
	}

	@Override
	public String getClassName() {
		return "FormResponse";
	}

	public FormField getForm() {
		return form;
	}

	/** The success handler's name, or null when the form has none. */
	public String getSuccess() {
		return form == null || form.getSuccessFunction().length() == 0 ? null : form.getSuccessFunction();
	}

	public String getSuccessStr() {
		return form == null ? null : form.getSuccessStrFunction();
	}

	/** The fail handler's name, or null when the form has none. */
	public String getFail() {
		return form == null || form.getFailFunction().length() == 0 ? null : form.getFailFunction();
	}

	public String getFailStr() {
		return form == null ? null : form.getFailStrFunction();
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String jsGet_objName() {
		return "formresponse";
	}

	public String jsGet_responseText() {
		return responseText;
	}

	public int jsGet_status() {
		return status;
	}
}
