package com.welmerex.gaea.client.html.js;

import android.media.MediaRecorder;
import android.util.Log;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * The sound recorder of script (util.getRecord()). recordwindowholder is the recorder that is
 * recording, so that an incoming or outgoing call can stop it.
 */
public class JSRecordWindowValue extends JSBaseObject {

	private static final long serialVersionUID = 6718905238044627911L;

	public static JSRecordWindowValue recordwindowholder;

	private MediaRecorder recorder;
	private String path;

	public JSRecordWindowValue() {
	}

	public JSRecordWindowValue(JSWindowValue glob) {
		this.glob_ = glob;
	}

	@Override
	public String getClassName() {
		return "Record";
	}

	public boolean isRecord() {
		return recorder != null;
	}

	/**
	 * Stops the recording and keeps what was recorded so far.
	 */
	public void stopRecord() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				Log.e("JSRecordWindowValue", "stopRecord(): " + e.getMessage());
			}
			recorder.release();
			recorder = null;
		}
		if (recordwindowholder == this) {
			recordwindowholder = null;
		}
	}

	/**
	 * start(path): records the microphone into the file (3gp, AMR). Returns false when the
	 * recorder cannot start.
	 */
	public boolean jsFunction_start(Object[] args) {
		String file = JSUtil.getParamString(args, 0);
		if (file == null || file.length() == 0) {
			return false;
		}
		if (recordwindowholder != null) {
			recordwindowholder.stopRecord();
		}
		HtmlPage page = glob_ != null ? glob_.getPageWindow() : null;
		path = page == null ? file : StringUtil.getAbsolutePath(page.appId, file, page.baseUrl,
				page.pushIdentifier, page.window);
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			recordwindowholder = this;
			return true;
		} catch (Exception e) {
			Log.e("JSRecordWindowValue", "start(): " + e.getMessage());
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			return false;
		}
	}

	/**
	 * Stops recording and returns the file recorded into.
	 */
	public String jsFunction_stop() {
		stopRecord();
		return path;
	}

	public boolean jsGet_isRecord() {
		return isRecord();
	}

	public String jsGet_objName() {
		return "record";
	}

	public String jsGet_path() {
		return path;
	}
}
