package com.welmerex.gaea.client.html;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.dom.PageLink;
import com.welmerex.gaea.client.html.js.JsCallBack;

import java.util.ArrayList;

/**
 * An alert on the page stack: a page whose root type is "alert", or a message that
 * WindowManager2.showAlertDialog puts over the top page. A message alert shows its dialog when the
 * page starts (or at once through show); when the dialog goes, the page leaves the stack, then
 * the script callback runs, or else handleConfirm follows the alert's link.
 */
public class ChildPage extends HtmlPage
{
	public AlertType alertType;
	public String content;
	public boolean isModal;
	/** Text of the OK button; the dialog's own when empty. */
	public String buttonText;
	/** Set for the licence alert, which has no link. */
	public boolean showLicense;
	/** The link OK follows when there is no script callback. */
	public ArrayList links = new ArrayList();
	/** The script's OK and cancel callbacks, if any. */
	public JsCallBack dialogOptions;
	public AlertCustomDialog dialog;
	/** Set once the dialog is gone, so closing the page plays no closing animation of its own. */
	public boolean closeAnimated;

	public ChildPage()
	{
		super();
		alertType = AlertType.ALERT_INFO;
		content = "";
		buttonText = "";
	}

	public ChildPage(String appId, String startUrl, String baseUrl, short mode)
	{
		super(appId, startUrl, baseUrl);
		displayMode = mode;
		alertType = AlertType.ALERT_INFO;
		content = "";
		buttonText = "";
	}

	/**
	 * Makes the dialog of a message alert. A modal alert can not be cancelled; the others close
	 * on back as a cancel.
	 */
	public void prepare()
	{
		Context context = GaeaManager.getAppContext();
		dialog = new AlertCustomDialog(context, alertType, content, title, "");
		dialog.setDismissable(!isModal);
		dialog.setCancelable(!isModal);
		if (buttonText != null && buttonText.length() > 0) {
			dialog.setSubtext(buttonText);
		}
		dialog.setClickListener(new DialogOkClickListener(this, context));
		dialog.setOnCancelListener(new DialogCancelListener(this, context));
		isTransparent = true;
	}

	public void show(Context context)
	{
		if (dialog == null) {
			prepare();
		}
		dialog.show();
	}

	@Override
	public void onStart2(int startMode, boolean silent)
	{
		super.onStart2(startMode, silent);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * The dialog is gone: the alert page leaves its window's stack.
	 */
	public void afterDialogDismiss(Context context)
	{
		closeAnimated = true;
		ClosePageRequest request = new ClosePageRequest();
		request.page = this;
		EventDispatcher.getInstance().dispatch(0, request, context);
	}

	/**
	 * OK without a script callback follows the alert's link from the page under the alert.
	 */
	public void handleConfirm(Context context)
	{
		if (links.isEmpty()) {
			return;
		}
		HtmlPage page = window != null && window.getTopPage() != null ? window.getTopPage() : this;
		page.handleUrl((PageLink) links.get(0), null, false, context);
	}

	/**
	 * Cancel without a script callback only drops the alert's link.
	 */
	public void handleCancel()
	{
		links.clear();
	}
}
