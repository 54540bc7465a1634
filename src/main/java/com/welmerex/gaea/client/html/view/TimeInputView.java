package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.TimePickerDialog;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.dom.DomNode;

import java.util.Calendar;

/**
 * A time input: it shows its time as HH:mm and a click opens the system time picker.
 */
public class TimeInputView extends TextFieldView {

	public int hour;
	public int minute;
	public TimePickerDialog timePickerDialog;

	public TimeInputView(DomNode node) {
		super(node);
		Calendar now = Calendar.getInstance();
		hour = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);
		String v = value != null ? value.trim() : "";
		int colon = v.indexOf(':');
		if (colon > 0) {
			try {
				int parsedHour = Integer.parseInt(v.substring(0, colon).trim());
				minute = Integer.parseInt(v.substring(colon + 1).trim());
				hour = parsedHour;
			} catch (NumberFormatException e) {
				// the current time stays
			}
		}
		updateTimeText();
	}

	/** Writes the time into the value as HH:mm. */
	public void updateTimeText() {
		applyValue((hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute);
	}

	@Override
	public boolean handleClickEvent() {
		Activity activity = GaeaManager.getTopActivity();
		if (disabled || readOnly || activity == null || (timePickerDialog != null && timePickerDialog.isShowing())) {
			return false;
		}
		timePickerDialog = new TimePickerDialog(activity, new TimePickListener(this), hour, minute, true);
		timePickerDialog.show();
		return true;
	}
}
