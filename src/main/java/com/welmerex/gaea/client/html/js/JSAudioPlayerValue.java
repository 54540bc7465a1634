package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.StringUtil;

/**
 * The audio player of script (util.getAudioPlayer()). All players share audioplayerholder, so
 * one sound plays at a time; the page that started it stops it when it closes.
 */
public class JSAudioPlayerValue extends JSBaseObject {

	private static final long serialVersionUID = -5320913624474201874L;

	public static JSAudioPlayerHolder audioplayerholder;

	public JSAudioPlayerValue() {
	}

	public JSAudioPlayerValue(JSWindowValue glob) {
		this.glob_ = glob;
	}

	@Override
	public String getClassName() {
		return "AudioPlayer";
	}

	/**
	 * play(path) or play(path, loop); the path is resolved like the page's other files.
	 */
	public boolean jsFunction_play(Object[] args) {
		String path = JSUtil.getParamString(args, 0);
		Boolean loop = JSUtil.getParamBoolean(args, 1);
		if (path == null || path.length() == 0) {
			return false;
		}
		HtmlPage page = glob_ != null ? glob_.getPageWindow() : null;
		if (page != null) {
			path = StringUtil.getAbsolutePath(page.appId, path, page.baseUrl, page.pushIdentifier,
					page.window);
		}
		if (audioplayerholder == null) {
			audioplayerholder = new JSAudioPlayerHolder();
		}
		if (page != null) {
			page.setAudioPlayer(audioplayerholder);
		}
		return audioplayerholder.play(path, loop != null && loop.booleanValue());
	}

	public void jsFunction_pause() {
		if (audioplayerholder != null) {
			audioplayerholder.pause();
		}
	}

	public void jsFunction_resume() {
		if (audioplayerholder != null) {
			audioplayerholder.resume();
		}
	}

	public void jsFunction_stop() {
		if (audioplayerholder != null) {
			audioplayerholder.stop();
		}
	}

	public String jsGet_objName() {
		return "audioplayer";
	}

	/**
	 * 0 nothing loaded, 1 playing, 2 paused, 3 stopped.
	 */
	public int jsGet_status() {
		return audioplayerholder == null ? JSAudioPlayerHolder.MEDIA_NONE : audioplayerholder.getStatus();
	}
}
