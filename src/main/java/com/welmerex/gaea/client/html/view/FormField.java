package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.FormRequest;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.StyleAttributes;

import java.io.File;

/**
 * A form: the container of the controls whose values are sent together. getFormData collects the
 * name and value of every control in it; submit opens the form's link, to which the page adds
 * that data. The script functions called with the response are kept here for the request.
 */
public class FormField extends ContainerElement {

	/** Header fields sent with every form request that has none of its own. */
	public static FormData defaultHeaders;

	/** Whether a control of the form is being edited. */
	public boolean editing;
	public String successFunction = "";
	public String failFunction = "";
	public String successStrFunction = "";
	public String failStrFunction = "";

	public FormField(DomNode node) {
		super(node);
	}

	/** The names and values of the enabled controls of the form, in tree order. */
	public FormData getFormData() {
		FormData data = new FormData();
		collectControls(this, data);
		return data;
	}

	private static void collectControls(PageView container, FormData data) {
		int n = container.getChildCount();
		for (int i = 0; i < n; i++) {
			PageView child = container.getChild(i);
			if (child == null) {
				continue;
			}
			// a photo upload holds its cells but gives its photos itself
			if (child.getChildCount() > 0 && !(child instanceof PhotoContainerView)) {
				collectControls(child, data);
			} else {
				child.collectForm(data);
			}
		}
	}

	/**
	 * Sends the form to its link (onclick, href, else action): a script link runs on the page,
	 * any other goes to the data module as a form request, the form's url in its headers and
	 * the names and values of its controls as its fields, with the app and the target.
	 */
	public void submit() {
		String url = getHref();
		if (url.length() == 0 && attributes != null) {
			url = attributes.getString(StyleAttributes.getId("action"), "");
		}
		HtmlPage p = getPage();
		if (url.length() == 0 || executeScript(url) || p == null) {
			return;
		}
		FormRequest request = new FormRequest();
		request.appId = p.appId;
		request.headers.put("url", resolveUrl(url));
		request.params = getFormData();
		request.files = takeFiles(request.params);
		request.params.put("appid", p.appId);
		request.params.put("target", attributes != null ? attributes.getString(234, "") : "");
		EventDispatcher.getInstance().dispatch(1, request, GaeaManager.getAppContext());
	}

	/**
	 * Takes the files out of the fields: a "tempfilepath:" value (as a photo upload or a handsign
	 * gives it, a description after ".@%#*") goes to the files sent with the form as two entries,
	 * the file's name under "<field>.filename" and its path under "<field>.data=<length>".
	 */
	private static FormData takeFiles(FormData fields) {
		FormData files = new FormData();
		FormData rest = new FormData();
		for (int i = 0; i < fields.size(); i++) {
			String key = fields.keyAt(i);
			String value = fields.valueAt(i);
			if (value != null && value.startsWith("tempfilepath:")) {
				String path = value.substring("tempfilepath:".length());
				if (path.indexOf(".@%#*") >= 0) {
					path = path.substring(0, path.indexOf(".@%#*"));
				}
				File file = new File(path);
				files.add(key + ".filename", file.getName());
				files.add(key + ".data=" + file.length(), path);
			} else {
				rest.add(key, value);
			}
		}
		fields.clear();
		for (int i = 0; i < rest.size(); i++) {
			fields.add(rest.keyAt(i), rest.valueAt(i));
		}
		return files;
	}

	/** The form's link is where submit sends it: a tap on the form itself opens nothing. */
	@Override
	public boolean handleClickEvent() {
		return false;
	}

	@Override
	public void reset() {
		super.reset();
		for (int i = 0; i < children.size(); i++) {
			children.get(i).reset();
		}
		repaint();
	}

	public String getSuccessFunction() {
		return successFunction;
	}

	public String getFailFunction() {
		return failFunction;
	}

	public String getSuccessStrFunction() {
		return successStrFunction;
	}

	public String getFailStrFunction() {
		return failStrFunction;
	}

	@Override
	public void onAddedTo(PageView parent, Context context) {
		super.onAddedTo(parent, context);
		editing = false;
	}
}
