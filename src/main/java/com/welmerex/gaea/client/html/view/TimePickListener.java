/*
 * Receives the time picked in a TimePickerDialog and stores the hour and minute on the owning
 * view. It then updates the view's time text, repaints the view and clears its dialog reference.
 */
package com.welmerex.gaea.client.html.view;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class TimePickListener implements TimePickerDialog.OnTimeSetListener {
	final TimeInputView owner;
	
	TimePickListener(TimeInputView owner){
		this.owner = owner;
	}
	@Override
	public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
		
		owner.hour = hourOfDay;
		owner.minute = minute;
		owner.updateTimeText();
		owner.repaint();
		owner.timePickerDialog = null;
		
	}
}
