package com.welmerex.gaea.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;

/**
 * The surface of the custom alert dialog (layout exmobi_alert_custom_dialog): the dialog draws
 * its title, message and buttons on it.
 */
public class AlertCustomDialogLinearView extends LinearLayout {

	private AlertCustomDialog dialog;

	public AlertCustomDialogLinearView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public AlertCustomDialogLinearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/**
	 * The dialog draws from its own type, title and message; the view keeps the dialog.
	 */
	public void setAttribute(AlertType type, String title, String message, AlertCustomDialog dialog) {
		this.dialog = dialog;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dialog != null) {
			dialog.draw(canvas);
		}
	}
}
