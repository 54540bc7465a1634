/*
 * Stops a running recording of the shared record window when a call starts. For an outgoing-call
 * broadcast it checks at once and returns. For any other broadcast it checks the phone's call
 * state and acts only when the phone is ringing. Errors while stopping are caught and logged, so
 * the receiver does not throw.
 */
package com.welmerex.gaea.client.core.tel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.welmerex.gaea.client.html.js.JSRecordWindowValue;
import com.welmerex.gaea.client.util.LogUtil;

/**
 * 录音时来电的处理广播
 */
public class TeleReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
			try {
				if (JSRecordWindowValue.recordwindowholder != null) {
					if (JSRecordWindowValue.recordwindowholder.isRecord()) {
						// 取消当前录音
						JSRecordWindowValue.recordwindowholder.stopRecord();
					}
				}
			} catch (Exception e) {
				LogUtil.logError("stoprecord error when record is working and a outcall.");
			}
			return;
		}
		// 来电等待状态
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Idle and off-hook states fall through the switch and leave the recording running.
		switch (tm.getCallState()) {
		case TelephonyManager.CALL_STATE_RINGING:
			try {
				if (JSRecordWindowValue.recordwindowholder != null) {
					if (JSRecordWindowValue.recordwindowholder.isRecord()) {
						// 取消当前录音
						JSRecordWindowValue.recordwindowholder.stopRecord();
					}
				}
			} catch (Exception e) {
				LogUtil.logError("stoprecord error when record is working and a incall.");
			}
			break;
		}
	}
}
